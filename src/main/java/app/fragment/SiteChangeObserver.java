/*
 * LiveData observer that sends the splash fragment home through the activity each time a site
 * change event is delivered. The event's old and new sites are not read.
 */
package app.fragment;

import androidx.lifecycle.Observer;

import hello.SiteChangeEvent;
import modolabs.kurogo.activity.ModuleActivity;
import store.SiteStore;

/**
 * Goes home when a site change arrives; goHome itself skips a site that is not loaded yet.
 */
public class SiteChangeObserver implements Observer<SiteChangeEvent> {

    private final SplashFragment fragment;
    /**
     * Passed to goHome on every event.
     */
    private final ModuleActivity activity;

    public SiteChangeObserver(SplashFragment fragment, SiteStore store, ModuleActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public void onChanged(SiteChangeEvent event) {
        fragment.goHome(activity);
    }
}
