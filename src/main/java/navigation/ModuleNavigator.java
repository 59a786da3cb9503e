package navigation;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import modolabs.kurogo.activity.ModuleActivity;
import za.ac.up.m.R;

public final class ModuleNavigator {

    /** The fragment shown in the module container. */
    public static Fragment getModule(ModuleActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.module_container);
    }

    /** Back to the previous page, or closes the activity when there is none. */
    public static void goBack(ModuleActivity activity) {
        FragmentManager manager = activity.getSupportFragmentManager();
        if (manager.getBackStackEntryCount() > 0) {
            manager.popBackStack();
        } else {
            activity.finish();
        }
    }
}
