/*
 * Stores a URL string that is resolved once at construction, so every later read returns the
 * absolute form.
 */
package urls;

import android.net.Uri;

import java.net.URI;

/**
 * A URL given as text; a relative one is resolved against the server's base URL.
 */
public class StringKgoUrl extends Link {

    private final String url;

    public StringKgoUrl(String url, String appUrl, String baseUrl, String applicationId) {
        // A URL with a scheme is kept as given; otherwise java.net.URI rules apply, so with a base
        // path ending in /a/b, "c" becomes /a/c and "/c" becomes /c on the base host.
        this.url = Uri.parse(url).isAbsolute() ? url : URI.create(baseUrl).resolve(url).toString();
    }

    public String getScheme() {
        return Uri.parse(url).getScheme();
    }

    @Override
    public String toUrlString() {
        return url;
    }
}
