/*
 * Site error fixed at code 114, which HelloRequest builds when the server reports 114.
 */
package errors;

/**
 * A site error the server sends as a page to show (code 114).
 */
public class TemplateError extends SiteError {

    /**
     * Only title and detail are passed; the code always comes from here.
     */
    public TemplateError(String title, String detail) {
        super(114, title, detail);
    }
}
