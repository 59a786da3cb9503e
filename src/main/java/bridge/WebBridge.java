/*
 * Runs BridgeResult scripts in one web view. The work is posted to the main thread, so callers may
 * be on any thread.
 */
package bridge;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

/**
 * Answers a web view's page from native code.
 */
public class WebBridge {

    private final WebView webView;

    public WebBridge(WebView webView) {
        this.webView = webView;
    }

    /** Runs the result's script in the page, on the main thread that web views live on. */
    public final void sendResult(BridgeResult result) {
        // No result callback is passed, so the script's return value is discarded.
        new Handler(Looper.getMainLooper()).post(() -> webView.evaluateJavascript(result.toJavaScript(), null));
    }
}
