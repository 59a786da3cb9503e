/*
 * Checks with Robolectric the login flow: loading a login page from the server into LoginFragment,
 * and handling login results that arrive as callback-scheme URLs. Each test starts from a reset
 * site, a stopped hello state, an empty request log and a fresh activity. The callback test covers
 * the opt-in after login, stored credentials on cancel and on success, and the client taking only
 * callback URLs. It also covers failure redirects, a success without its target, and a login task
 * run without a host.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

import app.fragment.BiometricOptInDialog;
import app.fragment.InterceptingWebFragment;
import app.fragment.LoginFragment;
import config.AppConfig;
import hello.HelloState;
import kgo.KgoUrlCreator;
import localhost.StubServer;
import modolabs.kurogo.activity.ModuleActivity;
import navigation.ModuleNavigator;
import navigation.UrlRouter;
import server.ServerConfig;
import site.SiteManager;
import za.ac.up.m.R;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    private ActivityController<ModuleActivity> c;
    private ModuleActivity a;

    @Before
    public void start() {
        // These are static, so without resetting them, site fields, the hello flag and the logged
        // requests would carry over between tests.
        SiteManager.reset();
        HelloState.running = false;
        StubServer.requests.clear();
        c = Robolectric.buildActivity(ModuleActivity.class).setup();
        a = c.get();
    }

    /**
     * Runs pending main-thread work, then returns the web view of the shown module, which must be
     * an InterceptingWebFragment.
     */
    private WebView page() {
        shadowOf(getMainLooper()).idle();
        return ((InterceptingWebFragment) ModuleNavigator.getModule(a)).webView;
    }

    @Test
    public void loginPage() throws Exception {
        Server.serve("login.html", "<html>Login</html>");
        UrlRouter.open(a, KgoUrlCreator.create("/login.html"));
        shadowOf(getMainLooper()).idle();
        LoginFragment f = (LoginFragment) ModuleNavigator.getModule(a);
        // The page is fetched and loaded as data with the server URL as its base, so relative
        // links in it resolve against the server.
        Server.waitUntil(() -> shadowOf(f.webView).getLastLoadDataWithBaseURL() != null);
        assertEquals("<html>Login</html>", shadowOf(f.webView).getLastLoadDataWithBaseURL().data);
        assertEquals(ServerConfig.baseUrl + "/login.html", shadowOf(f.webView).getLastLoadDataWithBaseURL().baseUrl);
        // loadContent(null) fetches the page again, so the log then holds two requests for it.
        f.loadContent(null);
        Server.waitUntil(() -> Collections.frequency(StubServer.requests, "/login.html") == 2);
        // After a pause and resume, the fragment evaluates script that refers to the pageshow
        // event.
        c.pause().resume();
        assertTrue(shadowOf(f.webView).getLastEvaluatedJavascript().contains("'pageshow'"));

        // A LoginFragment added without arguments shows the generic error toast.
        a.getSupportFragmentManager().beginTransaction().replace(R.id.module_container, new LoginFragment()).commitNow();
        assertEquals(a.getString(R.string.generic_error_description), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginCallback() {
        String cb = "upmobile://login?_kgologin_success=1&_kgologin_authority=a&_kgologin_success_url=/next";
        String key = BiometricOptInDialog.buildPrefKey("a");
        SharedPreferences prefs = AppConfig.getPreferences();
        // A login success with a return API shows the biometric opt-in dialog.
        LoginFragment.handleLoginResult(a, cb + "&_kgologin_action=login&_kgologin_return_api=/token");
        shadowOf(getMainLooper()).idle();
        assertNotNull(a.getSupportFragmentManager().findFragmentByTag(BiometricOptInDialog.TAG));
        // A token and IV stored under the authority's key let the next steps show what removes
        // them.
        prefs.edit().putString(key, "t").putString("EncryptServiceV23" + key, "e").commit();

        // A cancel result leaves the stored entries in place.
        LoginFragment.handleLoginResult(a, cb + "&_kgologin_action=cancel");
        assertTrue(prefs.contains(key));
        WebViewClient client = shadowOf(page()).getWebViewClient();
        // The web view client leaves ordinary URLs to the web view and takes callback URLs.
        assertFalse(client.shouldOverrideUrlLoading(page(), "http://x"));
        assertTrue(client.shouldOverrideUrlLoading(page(), cb));
        // The plain success callback removes both stored entries and loads the success URL under
        // the base URL.
        assertFalse(prefs.contains(key) || prefs.contains("EncryptServiceV23" + key));
        assertEquals(ServerConfig.baseUrl + "/next", shadowOf(page()).getLastLoadedUrl());
        // UrlRouter.fromLogin is left false after the redirect.
        assertFalse(UrlRouter.fromLogin);

        // A failure result loads its failure URL under the base URL.
        LoginFragment.handleLoginResult(a, "upmobile://login?_kgologin_failure_url=/fail");
        assertEquals(ServerConfig.baseUrl + "/fail", shadowOf(page()).getLastLoadedUrl());
        // A success with neither a success URL nor a return API shows the generic error and
        // finishes the activity.
        LoginFragment.handleLoginResult(a, "upmobile://login?_kgologin_success=1&_kgologin_action=login");
        assertEquals(a.getString(R.string.generic_error_description), ShadowToast.getTextOfLatestToast());
        assertTrue(a.isFinishing());

        // A task built with a fresh, unattached fragment and a null second argument returns null
        // and marks itself cancelled.
        LoginFragment.LoginTask detached = new LoginFragment.LoginTask(new LoginFragment(), null, cb);
        assertNull(detached.doInBackground(new Object[0]));
        assertTrue(detached.isCancelled());
    }
}
