/*
 * Forwards each icon the web view reports to WebEvents.toolbarImages. Every call overwrites the
 * previous value, so a page that reports several icons leaves only the last.
 */
package web;

import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import helpers.WebEvents;
import modolabs.kurogo.activity.ModuleActivity;

/**
 * Posts page icons to WebEvents.toolbarImages.
 */
public class ModuleChromeClient extends WebChromeClient {

    public ModuleChromeClient(ModuleActivity activity) {
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        WebEvents.toolbarImages.setValue(icon);
    }
}
