/*
 * Reads a login callback's parameters and decides whether to show the biometric opt-in dialog. It
 * keeps a static callback that the dialog uses to reopen the success URL through the activity.
 * Nothing is shown if no token api is named, or if the authority already has a stored preference
 * key. The dialog itself is shown on the UI thread.
 */
package auth;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import app.fragment.BiometricOptInDialog;
import modolabs.kurogo.activity.ModuleActivity;
import params.UrlParams;

/**
 * Handles the return api named in a login callback.
 */
public class AuthApiHandler {

    /** Told the URL to open once the return api is done. */
    public interface Callback {
        void onReturn(String url, boolean success);
    }

    // BiometricOptInDialog holds its caller weakly; this keeps the latest one alive.
    private static Callback returnCallback;

    /**
     * Offers biometric sign-in for the login token api "_kgologin_return_api" when no token is
     * stored yet for the authority. The dialog opens the success URL when it closes.
     *
     * @return whether the dialog is shown
     */
    public static boolean handleReturnApi(Fragment module, ModuleActivity activity, Bundle params, SharedPreferences prefs) {
        String tokenApi = params.getString("_kgologin_return_api");
        String authority = params.getString("_kgologin_authority");
        // A second callback for an authority whose key was already written returns false and shows
        // nothing. A missing token api also returns false.
        if (tokenApi == null || prefs.contains(BiometricOptInDialog.buildPrefKey(authority))) {
            return false;
        }
        // Each call replaces the previous callback, so only the latest dialog's caller is kept
        // reachable. The success flag is ignored, and the URL opens with false as openUrl's second
        // argument.
        returnCallback = (url, success) -> activity.openUrl(url, false);
        BiometricOptInDialog dialog = BiometricOptInDialog.newInstance(authority, tokenApi,
                UrlParams.get(params, "_kgologin_success_url"), returnCallback);
        // The login callback arrives on a background thread.
        activity.runOnUiThread(() -> dialog.show(activity.getSupportFragmentManager(), BiometricOptInDialog.TAG));
        // Returns true as soon as the show is queued, before the dialog actually appears.
        return true;
    }
}
