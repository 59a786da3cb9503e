/*
 * Static access to settings: the manifest's application meta-data and the private "kurogo"
 * preferences, both reached through the application instance. It also stores a persistent set of
 * denied permissions.
 */
package config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashSet;
import java.util.Set;

import modolabs.kurogo.application.KurogoApplication;
import za.ac.up.m.R;

/**
 * The app's settings: the manifest's application meta-data and the app's preferences.
 */
public class AppConfig {

    private static final String DENIED_PERMISSIONS = "deniedPermissions";

    public static Bundle getMetaData() {
        Context context = KurogoApplication.instance;
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            // Null when the package is not found; metaData is also null when the manifest declares
            // none.
            return null;
        }
    }

    public static SharedPreferences getPreferences() {
        return KurogoApplication.instance.getSharedPreferences("kurogo", Context.MODE_PRIVATE);
    }

    public static Set<String> getDeniedPermissions() {
        // Gives the stored set, or a new empty set when none is stored. The returned set must not
        // be changed in place.
        return getPreferences().getStringSet(DENIED_PERMISSIONS, new HashSet<>());
    }

    public static void addDeniedPermission(String permission) {
        // The set is copied because SharedPreferences forbids editing the set it returned. Adding
        // a permission that is already present leaves the stored set unchanged.
        Set<String> denied = new HashSet<>(getDeniedPermissions());
        denied.add(permission);
        // apply writes to disk in the background; later reads in this process already see the new
        // set.
        getPreferences().edit().putStringSet(DENIED_PERMISSIONS, denied).apply();
    }

    public static String getAppName() {
        return KurogoApplication.instance.getString(R.string.app_name);
    }

    public static String getCallbackScheme() {
        // Reads the CallbackScheme meta-data entry; null when the key is absent.
        return getMetaData().getString("CallbackScheme");
    }
}
