/*
 * Subscribes an observer to a repository's site events for a lifecycle owner, skipping the one
 * event the caller already knows.
 */
package store;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.Observer;

import hello.SiteChangeEvent;

public final class SiteStores {

    /** Passes the owner's observer every site event after {@code initial}. */
    public static void observe(SiteStore store, LifecycleOwner owner, SiteChangeEvent initial,
            Observer<SiteChangeEvent> observer) {
        store.repository.siteEvents.observe(owner, event -> {
            // Compared by reference: an equal but distinct event still passes, and with a null
            // initial every non-null event passes.
            if (event != initial) {
                observer.onChanged(event);
            }
        });
    }
}
