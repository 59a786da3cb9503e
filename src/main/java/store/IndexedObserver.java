/*
 * Observes bitmaps for one indexed slot of a web fragment. Only slot 3 reacts, passing the image
 * to the fragment's toolbar background together with the current site theme, which is null after
 * SiteManager.reset.
 */
package store;

import android.graphics.Bitmap;

import androidx.lifecycle.Observer;

import app.fragment.BaseWebFragment;
import site.SiteManager;

/**
 * Hands toolbar images (index 3) to a web fragment.
 */
public class IndexedObserver implements Observer<Bitmap> {

    private final BaseWebFragment fragment;
    private final int index;

    public IndexedObserver(BaseWebFragment fragment, int index) {
        this.fragment = fragment;
        this.index = index;
    }

    @Override
    public void onChanged(Bitmap bitmap) {
        if (index == 3) {
            fragment.applyToolbarBackground(bitmap, SiteManager.getTheme());
        }
    }
}
