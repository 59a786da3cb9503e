/*
 * Keeps one home URL in the app's preferences under a single key.
 */
package hello;

import config.AppConfig;

/**
 * Remembers the last loaded home URL so that an offline start can show it.
 */
public final class HomeScreenCache {

    private static final String KEY = "homeScreenUrl";

    public static String get() {
        // Null until put has run once.
        return AppConfig.getPreferences().getString(KEY, null);
    }

    public static boolean contains(String url) {
        // equals is called on url, so url must not be null; a null stored value just gives false.
        return url.equals(get());
    }

    public static void put(String url) {
        AppConfig.getPreferences().edit().putString(KEY, url).apply();
    }
}
