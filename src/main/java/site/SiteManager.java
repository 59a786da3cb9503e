/*
 * Holds the current site's home URL and theme in static fields shared across the process, along
 * with listeners for site change errors. reset clears the URL and theme but keeps every registered
 * listener.
 */
package site;

import java.util.concurrent.CopyOnWriteArrayList;

import errors.SiteError;
import hello.HomeScreenCache;

/**
 * State of the loaded site; hello fills it.
 */
public final class SiteManager {

    public interface SiteChangeListener {
        void onSiteChangeError(SiteError error);
    }

    public static final String DEFAULT = "default";
    /**
     * Copy-on-write, so listeners can be added or removed while another thread iterates the list.
     */
    public static final CopyOnWriteArrayList<SiteChangeListener> listeners = new CopyOnWriteArrayList<>();
    /** Starts as the home URL remembered from an earlier run. */
    public static String homeUrl = HomeScreenCache.get();
    public static SiteTheme theme;

    public static void reset() {
        homeUrl = null;
        theme = null;
    }

    public static SiteTheme getTheme() {
        return theme;
    }
}
