/*
 * Shows a yes/no dialog that offers to turn on biometric login for one authority. The title and
 * message depend on whether the device can authenticate, either through biometrics or, when device
 * credentials are allowed, through a secure lock screen. Choosing yes starts EncryptServiceV23
 * with the authority and the login token api. Each dismissal then reports the stored return url to
 * the caller held in the static callbackRef. newInstance must be used to create the dialog,
 * because it fills both the arguments and callbackRef.
 */
package app.fragment;

import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.biometric.BiometricManager;
import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

import auth.AuthApiHandler;
import biometric.BiometricHelper;
import biometric.BiometricSettings;
import config.AppConfig;
import dialog.BaseDialogFragment;
import logging.Logger;
import modolabs.kurogo.login.EncryptServiceV23;
import server.ServerConfig;
import ui.DismissOptions;
import util.Extensions;
import za.ac.up.m.R;

public class BiometricOptInDialog extends BaseDialogFragment implements DialogInterface.OnClickListener {
    public static final String TAG = BiometricOptInDialog.class.getSimpleName();

    public BiometricOptInDialog() {
    }

    /**
     * The authority is stored under the TAG key. The callback goes into the shared static field
     * rather than the arguments, so calling this again replaces the callback for any dialog still
     * showing.
     */
    public static BiometricOptInDialog newInstance(String authority, String loginTokenApi, String returnUrl, AuthApiHandler.Callback caller) {
        BiometricOptInDialog frag = new BiometricOptInDialog();
        Bundle args = new Bundle();
        args.putString(TAG, authority);
        args.putString("loginTokenAPI", loginTokenApi);
        args.putString("returnURL", returnUrl);
        frag.setArguments(args);
        callbackRef = new WeakReference<>(caller);
        return frag;
    }

    /**
     * Static and shared by every instance, and null until the first newInstance call. The weak
     * reference returns null once the caller has been collected, and onDismiss then only logs an
     * error.
     */
    public static WeakReference<AuthApiHandler.Callback> callbackRef = null;

    /**
     * Concatenates the authority with the host of ServerConfig.baseUrl, with no separator. For
     * example, authority "sso" and host "h" give "ssoh". LoginFragment builds the same key to
     * delete these preferences on logout.
     */
    public static String buildPrefKey(String authority) {
        return authority + Uri.parse(ServerConfig.baseUrl).getHost();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.applyDefaults();
        this.setDialogTheme(dialogTheme);
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // Only the two buttons set in onCreateDialog are handled, and any other value is ignored.
        switch(which) {
            case DialogInterface.BUTTON_POSITIVE:
                // The arguments come from newInstance and are restored with the fragment, so the
                // authority and token api are still present after recreation.
                Bundle params = this.getArguments();
                Context context = this.getContext();
                String authority = params.getString(TAG);
                String loginTokenApi = params.getString("loginTokenAPI");

                // The service receives the authority under an extra named after the service class,
                // and the token api under "loginTokenAPI".
                Intent intent = new Intent(context, EncryptServiceV23.class);
                intent.putExtra("EncryptServiceV23", authority);
                intent.putExtra("loginTokenAPI", loginTokenApi);
                Logger.debug("starting service EncryptServiceV23");
                context.startService(intent);
                // Dismissing leads to onDismiss, which reports back to the caller after the
                // service has been started.
                Extensions.dismiss(this, DismissOptions.Mode.DEFAULT);
                break;
            case DialogInterface.BUTTON_NEGATIVE:
                Extensions.dismiss(this, DismissOptions.Mode.DEFAULT);
                break;
        }

    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        Logger.debug("dismiss listener");
        // callbackRef is null when the system restored this dialog without newInstance. This runs
        // for yes, no and cancel alike and always passes true.
        if(callbackRef != null && callbackRef.get() != null) {
            callbackRef.get().onReturn(this.getArguments().getString("returnURL"), true);
        } else {
            Logger.error("calling object is null");
        }

    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        // The dialog returned by the superclass is discarded, and the one built below is used
        // instead.
        super.onCreateDialog(savedInstanceState);
        Logger.debug("create dialog");

        int messageId;
        CharSequence title;
        Context context = this.getContext();
        // Without a context the capability check cannot run, so the generic opt-in text is used.
        if(context != null) {
            BiometricHelper helper = new BiometricHelper(context);
            BiometricSettings settings = Extensions.getBiometricSettings(context);
            boolean canAuthenticate;
            // If biometrics succeed, canAuthenticate is true. Otherwise it is true only when
            // device credentials are allowed and the KeyguardManager reports a secure device. A
            // missing KeyguardManager counts as false.
            if (helper.biometricManager.getValue().canAuthenticate() != BiometricManager.BIOMETRIC_SUCCESS) {
                // Without biometrics a secure lock screen can be used if device credentials are allowed
                if (settings.deviceCredentialAllowed) {
                    KeyguardManager manager = ContextCompat.getSystemService(helper.context, KeyguardManager.class);
                    canAuthenticate = manager != null && manager.isDeviceSecure();
                } else {
                    canAuthenticate = false;
                }
            } else {
                canAuthenticate = true;
            }

            if(canAuthenticate) {
                title = this.getResources().getString(R.string.biometric_challenge_authentication_title_format, AppConfig.getAppName());
                messageId = R.string.biometric_challenge_optin_prompt;
            } else {
                title = this.getString(R.string.opt_title);
                messageId = R.string.opt_body;
            }
        } else {
            title = this.getString(R.string.opt_title);
            messageId = R.string.opt_body;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(title);
        builder.setMessage(messageId);
        // Being cancelable lets back or an outside tap close the dialog without onClick, so no
        // service starts, but the dismiss path still runs.
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.no, this);
        builder.setPositiveButton(R.string.yes, this);
        builder.setOnDismissListener(this);
        return builder.create();
    }
}
