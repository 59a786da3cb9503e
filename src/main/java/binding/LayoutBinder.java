/*
 * Inflates a layout and stores a view model on its root view as a keyed tag, so code holding the
 * view can read the model back.
 */
package binding;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModel;

import za.ac.up.m.R;

public final class LayoutBinder {

    /**
     * Inflates a layout (not attached to parent) and tags its root with the model under R.id.web_view_model.
     */
    public static View inflate(Context context, int layoutResId, ViewModel model, ViewGroup parent,
                               LifecycleOwner owner) {
        // With attachToRoot false, parent only supplies layout params, and the caller must add the
        // view itself.
        View root = LayoutInflater.from(context).inflate(layoutResId, parent, false);
        // A keyed tag leaves the root's other tags alone; read it back with
        // getTag(R.id.web_view_model).
        root.setTag(R.id.web_view_model, model);
        return root;
    }
}
