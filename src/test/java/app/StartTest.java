/*
 * Smoke test: the application object has its dependencies and records the launched ModuleActivity
 * as current, and the splash fragment is visible with its busy animation running.
 */
package app;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.fragment.SplashFragment;
import modolabs.kurogo.activity.ModuleActivity;
import modolabs.kurogo.application.KurogoApplication;
import za.ac.up.m.R;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void appStartsToSplashWithBusyAnimation() {
        KurogoApplication app = KurogoApplication.instance;
        assertNotNull(app.dependencies);
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class).setup().get();

        assertSame(activity, app.currentActivity);
        // If the splash fragment was never added, findFragmentByTag gives null and this fails with
        // a NullPointerException rather than an assertion message.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(SplashFragment.TAG).isVisible());
        // The cast also requires splashBusyBox's background to be an AnimationDrawable.
        assertTrue(((AnimationDrawable) activity.findViewById(R.id.splashBusyBox).getBackground()).isRunning());
    }
}
