/*
 * Tests InterceptingWebFragment after ModuleActivity has been routed to "/page". They cover URL
 * loading, view model tagging, fragment reuse when the same route is opened again, toolbar
 * backgrounds from a page icon or from the theme, the error refresh button with and without a
 * network, and the JavaScript run on pause and resume. open pins a known theme, opens the page
 * through UrlRouter, and drains the looper so the fragment transaction has committed before the
 * fragment and its shadow WebView are captured.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import app.fragment.InterceptingWebFragment;
import app.fragment.WebViewModel;
import hello.HelloState;
import kgo.KgoUrlCreator;
import modolabs.kurogo.activity.ModuleActivity;
import navigation.ModuleNavigator;
import navigation.UrlRouter;
import server.ServerConfig;
import site.SiteManager;
import site.SiteTheme;
import web.JsInterceptor;
import za.ac.up.m.R;

@RunWith(RobolectricTestRunner.class)
public class WebTest {

    private ActivityController<ModuleActivity> c;
    private ModuleActivity a;
    private InterceptingWebFragment f;
    private ShadowWebView w;
    private final String url = ServerConfig.baseUrl + "/page";

    @Before
    public void open() {
        SiteManager.reset();
        HelloState.running = false;
        // The second argument is the toolbar color that webFragmentCalls expects back from
        // applyToolbarBackground.
        SiteManager.theme = new SiteTheme(1, 0xff112233);
        c = Robolectric.buildActivity(ModuleActivity.class).setup();
        a = c.get();
        UrlRouter.open(a, KgoUrlCreator.create("/page"));
        // Fragment navigation is posted to the main looper, so without this drain getModule would
        // not yet return the web fragment.
        shadowOf(getMainLooper()).idle();
        f = (InterceptingWebFragment) ModuleNavigator.getModule(a);
        w = shadowOf(f.webView);
    }

    @Test
    public void webPageFragment() {
        assertEquals(url, w.getLastLoadedUrl());
        // The view model is keyed by the page URL, and the same instance is stored on the
        // fragment's view under R.id.web_view_model.
        assertSame(new ViewModelProvider(a).get(url, WebViewModel.class), f.requireView().getTag(R.id.web_view_model));
        assertEquals(View.GONE, a.findViewById(R.id.module_loading_indicator).getVisibility());
        // Reopening the same route after navigating away keeps the same fragment and loads the
        // page URL again.
        f.webView.loadUrl("about:blank");
        UrlRouter.open(a, KgoUrlCreator.create("/page"));
        shadowOf(getMainLooper()).idle();
        assertSame(f, ModuleNavigator.getModule(a));
        assertEquals(url, w.getLastLoadedUrl());

        w.getWebChromeClient().onReceivedIcon(f.webView, Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        // A received page icon turns the toolbar background into a LayerDrawable.
        assertTrue(a.getToolbar().getBackground() instanceof LayerDrawable);

        // -2 is WebViewClient.ERROR_HOST_LOOKUP; it should show the bottom bar and its refresh
        // button.
        w.getWebViewClient().onReceivedError(f.webView, -2, "", url);
        View refresh = f.bottomBarLoader.findViewById(R.id.bottomBarRefreshButton);
        assertEquals(View.VISIBLE, f.bottomBarLoader.getVisibility());
        assertEquals(View.VISIBLE, refresh.getVisibility());
        refresh.performClick();
        assertEquals(1, w.getReloadInvocations());
        // Without a network, refresh does not reload; after one second of animation the button has
        // turned a full 360 degrees.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        refresh.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, w.getReloadInvocations());
        assertEquals(360f, refresh.getRotation(), 0);

        c.pause();
        // Pausing the activity runs script that dispatches 'pagehide'. Resuming runs the intercept
        // header script again as the last script evaluated.
        assertTrue(w.getLastEvaluatedJavascript().contains("'pagehide'"));
        c.resume();
        assertEquals(JsInterceptor.getInterceptHeader(), w.getLastEvaluatedJavascript());
    }

    @Test
    public void webFragmentCalls() {
        // The referer set before loadContent is sent as the Referer header of the next load.
        f.setReferer("http://r");
        f.loadContent(KgoUrlCreator.create("/p2"));
        assertEquals(ServerConfig.baseUrl + "/p2", w.getLastLoadedUrl());
        assertEquals("http://r", w.getLastAdditionalHttpHeaders().get("Referer"));
        // With a null first argument, the toolbar gets a plain ColorDrawable in the theme's
        // toolbar color.
        f.applyToolbarBackground(null, SiteManager.theme);
        assertEquals(0xff112233, ((ColorDrawable) a.getToolbar().getBackground()).getColor());
    }
}
