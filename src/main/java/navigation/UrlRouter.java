package navigation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.fragment.BaseWebFragment;
import app.fragment.InterceptingWebFragment;
import app.fragment.LoginFragment;
import helpers.WebEvents;
import http.HttpResponse;
import modolabs.kurogo.activity.ModuleActivity;
import preferences.ServerUrls;
import urls.Link;
import za.ac.up.m.R;

/**
 * Shows pages in the module container.
 */
public final class UrlRouter {

    /** Set when the next open comes from the login page, which then leaves the back stack. */
    public static boolean fromLogin;

    /**
     * Shows the link's page: a login URL in a LoginFragment, any other in an InterceptingWebFragment.
     * A page already on screen gets the link through WebEvents.loadRequests instead.
     */
    public static void open(ModuleActivity activity, Link link) {
        String url = link.toUrlString();
        Class<? extends BaseWebFragment> type = url.startsWith(ServerUrls.LOGIN_URL_PREFIX)
                ? LoginFragment.class : InterceptingWebFragment.class;
        Fragment shown = ModuleNavigator.getModule(activity);
        boolean login = fromLogin;
        fromLogin = false;
        if (type.isInstance(shown) && url.equals(((BaseWebFragment) shown).getModuleUrl())) {
            WebEvents.loadRequests.setValue(link);
            // not sticky: a page opened later does not get this request
            WebEvents.loadRequests.setValue(null);
            return;
        }
        FragmentManager manager = activity.getSupportFragmentManager();
        // a page opened from a page goes on the back stack; one from the splash does not
        boolean stack = shown instanceof BaseWebFragment;
        if (login) {
            stack = manager.getBackStackEntryCount() > 0;
            if (stack) {
                manager.popBackStack();
            }
        }
        Bundle args = new Bundle();
        args.putString("url", url);
        FragmentTransaction transaction = manager.beginTransaction()
                .replace(R.id.module_container, type, args);
        if (stack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    /** The response as {body, url}. */
    public static String[] readPage(HttpResponse response) {
        return new String[] { response.body, response.url };
    }
}
