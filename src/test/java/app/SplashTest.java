/*
 * Robolectric tests that launch ModuleActivity against the stub server and check what the splash
 * stage does with the hello response: the themed home page, the offline cache, location query
 * parameters, error codes and launch links. Each test serves a hello body, launches, and then
 * polls with Server.waitUntil for the module, a dialog or a started activity to appear. Static
 * site state and recorded requests are cleared before each test, and any hello work is waited out
 * before the activity is destroyed.
 */
package app;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.content.Intent.ACTION_VIEW;
import static android.location.LocationManager.GPS_PROVIDER;
import static navigation.ModuleNavigator.getModule;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.location.*;
import android.net.*;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import app.fragment.*;
import hello.*;
import injection.SiteComponentFactory;
import localhost.StubServer;
import modolabs.kurogo.activity.*;
import modolabs.kurogo.application.KurogoApplication;
import server.ServerConfig;
import site.SiteManager;
import za.ac.up.m.R;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * homeUrl is relative to the server: onlineHome expects it joined to ServerConfig.baseUrl,
     * white as the web background, and '#003366' back as 0xff003366 from SiteManager.getTheme.
     */
    static String HELLO = "{'homeUrl':'/home.html','theme':{'backgroundColor':'#ffffff','toolbarColor':'#003366'}}";
    final Context x = KurogoApplication.instance;
    /**
     * This holds the most recently launched controller. end calls c.destroy() without a null
     * check, so every test must launch at least once.
     */
    ActivityController<ModuleActivity> c;

    @Before
    public void reset() {
        // These are static, so without clearing them the previous test's site, listeners, running
        // flag or recorded requests would carry into this one.
        SiteManager.reset();
        SiteManager.listeners.clear();
        HelloState.running = false;
        StubServer.requests.clear();
    }

    @After
    public void end() throws Exception {
        // Any hello fetch still running is waited out first, so its work does not outlive the
        // activity or overlap the next test's reset.
        Server.waitUntil(() -> !HelloState.running);
        c.destroy();
    }

    ModuleActivity launch(Intent intent) {
        // Only one ModuleActivity stays alive, and c.get() always refers to the newest launch;
        // tests that launch several times rely on this.
        if (c != null) c.destroy();
        return (c = Robolectric.buildActivity(ModuleActivity.class, intent).setup()).get();
    }

    // hello (no location access) -> themed home
    @Test
    public void onlineHome() throws Exception {
        Server.serve("hello", HELLO);
        Server.serve("home.html", "<p>home</p>");
        ModuleActivity a = launch(null);
        Server.waitUntil(() -> getModule(a) instanceof InterceptingWebFragment);
        var web = shadowOf((WebView) getModule(a).getView().findViewById(R.id.web_wview));
        assertEquals(ServerConfig.baseUrl + "/home.html", web.getLastLoadedUrl());
        assertEquals(0xffffffff, web.getBackgroundColor());
        assertEquals(0xff003366, SiteManager.getTheme().toolbarColor);
        // Without location permission, hello is the first request and carries no query.
        assertEquals("/hello", StubServer.requests.get(0));
    }

    // offline: cached home, else splash stays
    @Test
    public void offline() throws Exception {
        // No active network info makes the app see itself as offline.
        shadowOf(x.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // This sets homeUrl and caches it in one step. With a cached home, launch shows the web
        // fragment at once, so no wait is needed.
        HomeScreenCache.put(SiteManager.homeUrl = "/home.html");
        assertTrue(getModule(launch(null)) instanceof InterceptingWebFragment);
        // Once the site state and cache are cleared, the activity should stay on splash and send
        // nothing to the server.
        SiteManager.reset();
        HomeScreenCache.put(null);
        launch(null);
        Server.waitUntil(() -> getModule(c.get()) instanceof SplashFragment && StubServer.requests.isEmpty());
    }

    // location in hello; null asks tracker again
    @Test
    public void location() throws Exception {
        // A 404 hello keeps the app on splash; this test only inspects the query strings of the
        // requests.
        Server.serve("hello", null);
        shadowOf(KurogoApplication.instance).grantPermissions(ACCESS_FINE_LOCATION);
        var m = shadowOf(x.getSystemService(LocationManager.class));
        m.setProviderEnabled(GPS_PROVIDER, true);
        Location l = new Location(GPS_PROVIDER);
        l.setLatitude(1.5);
        l.setLongitude(2.5);
        m.setLastKnownLocation(GPS_PROVIDER, l);
        ModuleActivity a = launch(null);
        // The last known GPS fix, latitude 1.5 and longitude 2.5, is sent with lon before lat.
        Server.waitUntil(() -> StubServer.requests.contains("/hello?lon=2.5&lat=1.5"));
        ((SplashFragment) getModule(a)).onLocationReceived(null);
        // After null is passed to onLocationReceived, a new fix at latitude 3.5 must produce
        // another hello carrying lat=3.5.
        l.setLatitude(3.5);
        m.simulateLocation(l);
        Server.waitUntil(() -> StubServer.requests.toString().contains("lat=3.5"));
    }

    // 113 nothing, 114 page, 5 retry dialog, 9 asks
    @Test
    public void siteErrors() throws Exception {
        Server.serve("hello", null);
        launch(null);
        Server.waitUntil(() -> !HelloState.running);
        // A missing hello response shows no dialog.
        assertNull(ShadowDialog.getLatestDialog());
        Server.serve("hello", "{'error':{'code':114,'title':'T','detail':'<b>D</b>'}}");
        launch(null);
        Server.waitUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        // Robolectric does not start activities itself, so ErrorActivity is built from the intent
        // the splash started.
        var e = Robolectric.buildActivity(ErrorActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        assertEquals("T", "" + ((TextView) e.findViewById(R.id.error_title)).getText());
        // The detail is wrapped in a minimal HTML page whose title is the error title.
        assertEquals("<html><head><title>T</title></head><body><b>D</b></body></html>",
                shadowOf((WebView) e.findViewById(R.id.error_html)).getLastLoadData().data);
        Server.serve("hello", "{'error':{'code':5,'title':'','detail':''}}");
        launch(null);
        Server.waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        var d = (AlertDialog) ShadowDialog.getLatestDialog();
        // For code 5, the empty title and detail from the server are replaced by the app's own
        // connection strings.
        assertEquals(x.getString(R.string.error_connection_not_established),
                "" + ((TextView) d.findViewById(R.id.alertTitle)).getText());
        assertEquals(x.getString(R.string.error_connection_not_established_detail),
                "" + ((TextView) d.findViewById(android.R.id.message)).getText());
        int n = StubServer.requests.size();
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // All three conditions together show that the positive button dismissed the dialog and
        // retried hello. They also show that the retry, still answered with code 5, raised a fresh
        // dialog.
        Server.waitUntil(() -> ShadowDialog.getLatestDialog() != d && !d.isShowing() && StubServer.requests.size() > n);
        var d2 = (AlertDialog) ShadowDialog.getLatestDialog();
        d2.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Server.waitUntil(() -> !d2.isShowing());
        Server.serve("hello", "{'error':{'code':9}}");
        launch(null);
        Server.waitUntil(() -> !HelloState.running);
        // Code 9 makes the activity request fine location permission.
        assertEquals(ACCESS_FINE_LOCATION, shadowOf(c.get()).getLastRequestedPermission().requestedPermissions[0]);
    }

    // launch link instead of home (external: browser), once
    @Test
    public void launchLink() throws Exception {
        Server.serve("hello", HELLO);
        String page = ServerConfig.baseUrl + "/page.html";
        // A VIEW intent for a page on the site opens that page in place of the home URL.
        ModuleActivity a = launch(new Intent(ACTION_VIEW, Uri.parse(page)));
        Server.waitUntil(() -> getModule(a) instanceof InterceptingWebFragment);
        assertEquals(page, ((InterceptingWebFragment) getModule(a)).getModuleUrl());
        launch(new Intent(ACTION_VIEW, Uri.parse(page + "?external=1")));
        Server.waitUntil(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        Intent browser = shadowOf(c.get()).getNextStartedActivity();
        // Action and data are joined so one assertion checks that the browser intent repeats the
        // link unchanged.
        assertEquals(ACTION_VIEW + page + "?external=1", browser.getAction() + browser.getDataString());
        // A site change event sends the app back to splash. The null peek shows the external link
        // was not sent to the browser a second time.
        SiteComponentFactory.INSTANCE.get(null).siteRepository().siteEvents.setValue(new SiteChangeEvent("a", "b"));
        Server.waitUntil(() -> getModule(c.get()) instanceof SplashFragment
                && shadowOf(c.get()).peekNextStartedActivity() == null);
    }
}
