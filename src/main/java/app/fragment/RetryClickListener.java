/*
 * Handles the retry button. It sets a retry flag on the splash fragment and then reports the
 * dialog as dismissed.
 */
package app.fragment;

import android.content.DialogInterface;

/**
 * Retry button of the site error dialog: closes it and runs hello again.
 */
public class RetryClickListener implements DialogInterface.OnClickListener {

    private final SplashFragment fragment;

    public RetryClickListener(SplashFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The flag is already set by the time onRetryDialogDismissed runs.
        fragment.retryPending = true;
        fragment.onRetryDialogDismissed(dialog);
    }
}
