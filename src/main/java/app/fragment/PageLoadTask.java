/*
 * Subclasses do the background fetch. onPostExecute writes the {body, url} result into the
 * fragment's web view, and only does so if the fragment and its web view still exist.
 */
package app.fragment;

import android.os.AsyncTask;

import java.lang.ref.WeakReference;

/**
 * Fetches a page off the UI thread and shows it, as {body, url}, in the fragment's web view.
 */
public abstract class PageLoadTask extends AsyncTask<Object, Void, String[]> {

    /**
     * Held weakly so a task still running does not keep its fragment reachable; get() gives null
     * once the fragment is collected.
     */
    protected final WeakReference<BaseWebFragment> fragmentRef;
    protected final String referer;
    protected String url;

    protected PageLoadTask(BaseWebFragment fragment, String referer, String url) {
        this.fragmentRef = new WeakReference<>(fragment);
        this.referer = referer;
        this.url = url;
    }

    @Override
    protected void onPostExecute(String[] page) {
        BaseWebFragment fragment = fragmentRef.get();
        if (fragment != null && fragment.webView != null) {
            // page[1] is used both as the base URL, so relative links resolve against it, and as
            // the history URL. For example, {html, u} renders html as if it had been loaded from
            // u.
            fragment.webView.loadDataWithBaseURL(page[1], page[0], "text/html", "UTF-8", page[1]);
        }
    }
}
