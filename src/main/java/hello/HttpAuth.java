package hello;

/**
 * Site credentials for HTTP authentication in web views.
 */
public final class HttpAuth {

    public static final class Credentials {
        public String username;
        public String password;
    }

    public static Credentials credentials = new Credentials();
}
