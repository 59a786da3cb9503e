/*
 * Closes a dialog from its cancel button, using the dialog given at construction.
 */
package app.fragment;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Cancel button of the site error dialog: closes it.
 */
public class CancelClickListener implements DialogInterface.OnClickListener {

    /**
     * onClick dismisses this dialog, not the DialogInterface it is passed.
     */
    private final AlertDialog dialog;

    public CancelClickListener(SplashFragment fragment, AlertDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(DialogInterface clicked, int which) {
        dialog.dismiss();
    }
}
