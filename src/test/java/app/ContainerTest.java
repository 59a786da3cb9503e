/*
 * Checks with Robolectric that the application's dependency container wires the app together. The
 * tests cover the startup singletons, routes and bridge calls becoming page states, and server
 * callbacks choosing between web page and login. They also cover location requests answered from
 * the device and content handler lists. Because requests are handled on coroutines, the tests wait
 * for a subscriber before emitting and poll results with waitUntil.
 */
package app;

import static android.Manifest.permission.*;
import static app.Server.waitUntil;
import static navigation.ModuleNavigator.getModule;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import actions.CompositeActionHandler;
import android.location.*;
import app.fragment.*;
import config.*;
import content.ContentStack;
import contentactions.PageRequestAction;
import fragments.FragmentCallbacks;
import kgo.KgoUrlCreator;
import modolabs.kurogo.activity.ModuleActivity;
import modolabs.kurogo.application.KurogoApplication;
import org.junit.*;
import org.robolectric.*;
import pages.ServerRequest;
import tracking.Tracking;

@org.junit.runner.RunWith(RobolectricTestRunner.class)
public class ContainerTest {
    dependencies.EntryPointDependenciesImpl d;

    @Before
    public void setUp() {
        hello.HelloState.running = true;
        d = KurogoApplication.instance.dependencies;
    }

    /**
     * Opens a relative page in a fresh activity and waits until the intercepting web fragment is
     * the shown module, so callers can use its web view.
     */
    ModuleActivity page() throws Exception {
        var a = Robolectric.buildActivity(ModuleActivity.class).setup().get();
        a.openUrl("/page", false);
        waitUntil(() -> getModule(a) instanceof InterceptingWebFragment);
        return a;
    }

    /**
     * Returns the title only when the current page state is for URL u, so an older or different
     * request yields null rather than a false match.
     */
    String title(String u) {
        var e = d.getPageStateController().getPageStates().getValue();
        return e != null && e.getRequest().getUrl().equals(u) ? e.getOptions().getTitle() : null;
    }

    @Test // the app starts the container
    public void starts() throws Exception {
        // The container's monitor must be the one the application registered, so activity events
        // reach the container.
        assertSame(d.getActivityLifecycleMonitor(), KurogoApplication.activityTracker);
        assertNotNull(Services.INSTANCE.getProvider());
        // Startup must have turned tracking on and handed it the container's own bridge.
        assertTrue(Tracking.INSTANCE.getEnabled());
        assertSame(d.getWebViewBridge(), Tracking.INSTANCE.getWebViewBridgeProvider().invoke());
        assertNotNull(d.provideMainController());
        var a = Robolectric.buildActivity(ModuleActivity.class).setup().get();
        // awaitActivity is a suspend function called from Java: the lambda gets the scope and
        // continuation, and runBlocking returns the activity just built.
        assertSame(a, kotlinx.coroutines.BuildersKt.runBlocking(kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                (s, c) -> d.getActivityLifecycleMonitor().awaitActivity(c)));
    }

    @Test // routes become page requests, no title as ""
    public void routes() throws Exception {
        var q = d.provideApiSession().getRoutes();
        waitUntil(() -> q.getSubscriptionCount().getValue() > 0);
        // A null title comes out as an empty string in the page options, which is what the wait
        // checks.
        q.tryEmit(new ServerRequest("/r", "/r", null));
        waitUntil(() -> "".equals(title("/r")));
    }

    @Test // a login URL shows login; another reaches the page
    public void callbacks() throws Exception {
        var a = page();
        var cb = Services.INSTANCE.getCallbacks().getOnServerCallback();
        var u = KgoUrlCreator.create("/next").toUrlString();
        // A non-login server URL loads straight into the current web view, with no fragment
        // callback left pending.
        cb.invoke(new ServerRequest(u, u, null));
        assertEquals(u, shadowOf(((BaseWebFragment) getModule(a)).webView).getLastLoadedUrl());
        assertFalse(FragmentCallbacks.INSTANCE.isPending());
        // A URL starting with the login prefix, here with a query added, switches the module to
        // LoginFragment.
        u = preferences.ServerUrls.LOGIN_URL_PREFIX + "?r=1";
        cb.invoke(new ServerRequest(u, u, null));
        waitUntil(() -> getModule(a) instanceof LoginFragment);
        assertFalse(FragmentCallbacks.INSTANCE.isPending());
    }

    @Test // bridge requests, asking only without a session; web views get the bridge
    public void bridge() throws Exception {
        var a = page();
        var b = d.getWebViewBridge();
        // The same bridge instance is registered as AppBridge on the page's web view.
        assertSame(b, shadowOf(((BaseWebFragment) getModule(a)).webView).getJavascriptInterface("AppBridge"));
        // The product is positive only when both flows have at least one collector.
        waitUntil(() -> b.getPermissionRequests().getSubscriptionCount().getValue()
                * b.getPageRequests().getSubscriptionCount().getValue() > 0);
        b.openPage("/b", "T");
        waitUntil(() -> "T".equals(title("/b")));
        // With no session cookie yet, CAMERA leads to a system permission request.
        b.requestPermissions(CAMERA);
        waitUntil(() -> shadowOf(a).getLastRequestedPermission() != null);
        // Once a cookie exists for the base URL, READ_CONTACTS is recorded as denied without a new
        // prompt, so the last requested permission is still CAMERA.
        android.webkit.CookieManager.getInstance().setCookie(server.ServerConfig.baseUrl, "s=1");
        b.requestPermissions(READ_CONTACTS);
        waitUntil(() -> AppConfig.getDeniedPermissions().contains(READ_CONTACTS));
        assertEquals(CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test // location requests get the device location
    public void location() throws Exception {
        var q = d.provideApiSession().getLocationRequests();
        waitUntil(() -> q.getSubscriptionCount().getValue() > 0);
        var l = new Location("gps");
        var p = KurogoApplication.instance;
        // Permission and a cached GPS fix are set, so the request is answered with that exact
        // Location object.
        shadowOf(p).grantPermissions(ACCESS_FINE_LOCATION);
        shadowOf(p.getSystemService(LocationManager.class)).setLastKnownLocation("gps", l);
        var r = new location.LocationRequest();
        q.tryEmit(r);
        waitUntil(() -> r.getLocation().isCompleted());
        assertSame(l, r.getLocation().getCompleted());
    }

    @Test // content actions first; PageRequestAction only with a listener
    public void handlers() {
        // One stack gets a page request listener and the other gets null.
        var w = d.createContentHandlers(new ContentStack(), e -> null);
        var o = d.createContentHandlers(new ContentStack(), null);
        var h = w.getActions().getHandlers();
        var c = ((CompositeActionHandler) h.get(0)).getHandlers();
        // Two top-level handlers with content actions first; with a listener, PageRequestAction
        // sits at index 8, and without one the content list is one handler shorter.
        assertEquals(2, h.size());
        assertTrue(c.get(8) instanceof PageRequestAction);
        assertEquals(c.size() - 1, ((CompositeActionHandler) o.getActions().getHandlers().get(0)).getHandlers().size());
        assertNotSame(w.getPageRequestTracker(), o.getPageRequestTracker());
    }
}
