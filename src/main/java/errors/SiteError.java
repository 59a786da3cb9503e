/*
 * Error value with a numeric code, a title and a fixed detail; code and title stay writable.
 */
package errors;

/**
 * An error reported while loading the site (hello).
 */
public class SiteError {

    public int code;
    public String title;
    private final String detail;

    public SiteError(int code, String title, String detail) {
        this.code = code;
        this.title = title;
        this.detail = detail;
    }

    public final String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        // For example, the code 113 error that HelloRequest builds with null title and detail
        // prints "113 null: null".
        return code + " " + title + ": " + detail;
    }
}
