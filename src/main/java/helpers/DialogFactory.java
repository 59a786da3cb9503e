package helpers;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

public final class DialogFactory {

    /** @return a dialog with the given texts, not shown yet */
    public static AlertDialog create(Activity activity, String title, String message) {
        return new AlertDialog.Builder(activity).setTitle(title).setMessage(message).create();
    }
}
