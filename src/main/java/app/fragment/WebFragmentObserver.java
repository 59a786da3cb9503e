/*
 * One observer class serves two LiveData streams of a web fragment. The index given at
 * construction tells them apart.
 */
package app.fragment;

import android.view.View;

import androidx.lifecycle.Observer;

import modolabs.kurogo.views.BottomBarLoader;
import urls.Link;

/**
 * Hands WebEvents to a web fragment: index 0 load requests (a Link), index 1 error events.
 */
public class WebFragmentObserver implements Observer<Object> {

    private final BaseWebFragment fragment;
    /**
     * 0 selects the load stream; any other value is treated as the error stream.
     */
    private final int index;

    public WebFragmentObserver(BaseWebFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onChanged(Object event) {
        // null only clears the sticky value once an event is delivered
        if (event == null) {
            return;
        }
        if (index == 0) {
            // The cast assumes stream 0 only carries Link values; anything else throws
            // ClassCastException.
            fragment.loadContent((Link) event);
        } else if (fragment.bottomBarLoader != null) {
            fragment.bottomBarLoader.setVisibility(View.VISIBLE);
            fragment.bottomBarLoader.setIndicatorMode(BottomBarLoader.IndicatorMode.Offline);
        }
    }
}
