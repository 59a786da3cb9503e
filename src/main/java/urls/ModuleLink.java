/*
 * Wraps an Android Uri as a link, giving back its text and testing which query parameters it
 * carries.
 */
package urls;

import android.net.Uri;

/**
 * A link given to the app from outside, e.g. in the launch intent.
 */
public class ModuleLink extends Link {

    private final Uri uri;

    public ModuleLink(Uri uri) {
        this.uri = uri;
    }

    public boolean hasParameter(String name) {
        // Only presence counts: for a query ?id=1, hasParameter("id") is true and
        // hasParameter("x") is false.
        return uri.getQueryParameter(name) != null;
    }

    @Override
    public String toUrlString() {
        return uri.toString();
    }
}
