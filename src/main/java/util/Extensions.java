/*
 * Static helpers for biometric settings and dialog dismissal. Settings are read fresh from
 * meta-data on each call, and dismissal always allows state loss whatever mode is passed.
 */
package util;

import android.content.Context;

import androidx.fragment.app.DialogFragment;

import biometric.BiometricSettings;
import config.AppConfig;
import ui.DismissOptions;

public class Extensions {

    /**
     * Reads the biometric settings from the application meta-data; device credentials are
     * allowed only when "BiometricDeviceCredentialAllowed" is true.
     */
    public static BiometricSettings getBiometricSettings(Context context) {
        BiometricSettings settings = new BiometricSettings();
        // getBoolean gives false for a missing key, so an absent entry disallows device
        // credentials.
        settings.deviceCredentialAllowed = AppConfig.getMetaData().getBoolean("BiometricDeviceCredentialAllowed");
        return settings;
    }

    public static void dismiss(DialogFragment dialog, DismissOptions.Mode mode) {
        // dismissAllowingStateLoss does not throw after the activity has saved its state; the
        // dismissal can then be lost if the activity is recreated.
        dialog.dismissAllowingStateLoss();
    }
}
