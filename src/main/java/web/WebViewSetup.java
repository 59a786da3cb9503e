/*
 * Enables what page scripts need: JavaScript, which objects added with addJavascriptInterface also
 * depend on, and DOM storage, without which localStorage and sessionStorage are unavailable.
 */
package web;

import android.webkit.WebSettings;
import android.webkit.WebView;

import modolabs.kurogo.activity.ModuleActivity;

public final class WebViewSetup {

    /** Turns on JavaScript and DOM storage. */
    public static void configure(ModuleActivity activity, WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
