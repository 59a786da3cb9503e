/*
 * Lets the web view load every URL itself except those whose scheme matches the configured
 * callback scheme. Those are passed, with the activity, to LoginFragment instead of being loaded.
 * A load error is published to a shared value and cleared at once.
 */
package web;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.fragment.LoginFragment;
import config.AppConfig;
import helpers.WebEvents;
import modolabs.kurogo.activity.ModuleActivity;

/**
 * Ends the login flow on callback-scheme URLs and reports failed page loads to WebEvents.errorEvents.
 */
public class KurogoWebViewClient extends WebViewClient {

    private final ModuleActivity activity;

    public KurogoWebViewClient(ModuleActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The comparison ignores case, so an upper-case scheme still matches; a URL without a
        // scheme gives null, which never matches.
        if (!AppConfig.getCallbackScheme().equalsIgnoreCase(Uri.parse(url).getScheme())) {
            return false;
        }
        LoginFragment.handleLoginResult(activity, url);
        // Returning true tells the web view not to load the callback URL itself.
        return true;
    }

    /** Called for main-frame errors only. */
    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // The failing URL is set first, so observers watching at this moment receive it.
        WebEvents.errorEvents.setValue(failingUrl);
        // not sticky: a page opened later starts without the error
        WebEvents.errorEvents.setValue(null);
    }
}
