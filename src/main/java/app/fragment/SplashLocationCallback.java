/*
 * Moves a location result from whatever thread it arrives on to the splash fragment on the main
 * thread.
 */
package app.fragment;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;

/**
 * Hands the location fetched before hello to the splash fragment on the main thread.
 */
public class SplashLocationCallback {

    private final SplashFragment fragment;

    public SplashLocationCallback(SplashFragment fragment) {
        this.fragment = fragment;
    }

    /** @param location the fix, or null when none came in time */
    public final void onLocationFetched(final Location location) {
        // A new main-looper Handler is made on each call. Because the work is posted,
        // onLocationReceived runs later, even when the caller is already on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> fragment.onLocationReceived(location));
    }
}
