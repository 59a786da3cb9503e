/*
 * Base dialog with a default theme field and helpers that make it cancelable and set its style.
 */
package dialog;

import androidx.fragment.app.DialogFragment;

import za.ac.up.m.R;

/**
 * The app's dialogs: cancelable and styled with the theme they are given.
 */
public class BaseDialogFragment extends DialogFragment {

    protected int dialogTheme = R.style.AppTheme;

    public final void applyDefaults() {
        setCancelable(true);
    }

    public final void setDialogTheme(int theme) {
        // setStyle only takes effect if it is called before the fragment's dialog is created.
        setStyle(STYLE_NORMAL, theme);
    }
}
