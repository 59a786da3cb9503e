/*
 * Provides the shared lifecycle for module screens that show content in a WebView. Subclasses
 * supply the layout, the view model key and how a link is loaded, while this class wires up event
 * observers, the chrome client, theming and the bottom bar. onCreateView inflates the layout
 * through LayoutBinder with a view model keyed by getModuleUrl() and subscribes to the WebEvents
 * streams for the view's lifetime. onViewCreated uses webView without a null check, so it must
 * already be assigned by then. The pause, resume and destroy callbacks forward to the WebView,
 * dispatch pagehide and pageshow DOM events through firePageEvent, and finally release the bottom
 * bar and destroy the WebView.
 */
package app.fragment;

import android.animation.ObjectAnimator;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewDatabase;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import binding.LayoutBinder;
import hello.HttpAuth;
import helpers.WebEvents;
import logging.Logger;
import modolabs.kurogo.activity.ModuleActivity;
import modolabs.kurogo.application.KurogoApplication;
import modolabs.kurogo.views.BottomBarLoader;
import network.ConnectivityMonitor;
import site.SiteManager;
import site.SiteTheme;
import store.IndexedObserver;
import urls.Link;
import web.JsInterceptor;
import web.ModuleChromeClient;
import za.ac.up.m.R;

/**
 * Base implementation for module web fragments
 */
public abstract class BaseWebFragment extends Fragment {

    public static final int DEFAULT_STATE = 0;

    /**
     * Shared with subclasses. onViewCreated calls into it unguarded, while onPause, onResume,
     * onDestroy, onDestroyView and the script and credential helpers check for null first.
     */
    public WebView webView;
    public ConnectivityMonitor connectivity;
    /**
     * Set in onViewCreated from the platform short animation time and used as the length of the
     * offline refresh-button spin.
     */
    public int animationDuration;
    public SwipeRefreshLayout swipeRefresh;
    /**
     * When non-null at onViewCreated it is published on KurogoApplication, and onDestroyView
     * clears that reference only if it still points at this instance.
     */
    public BottomBarLoader bottomBarLoader;
    public boolean pendingLoad = false;
    public String referer = null;

    //region Lifecycle Methods

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        // onCreate is final, so subclasses cannot skip the options-menu registration or the
        // connectivity lookup that the refresh button relies on.
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        connectivity = KurogoApplication.instance.connectivity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {

        FragmentActivity activity = getActivity();
        // Returning null here means no view is created, so the Fragment framework does not call
        // onViewCreated for this pass.
        if (activity == null || inflater == null || container == null) {
            return null;
        }

        // The view model is scoped to the activity and keyed by getModuleUrl(), so fragments with
        // the same key in one activity share a single WebViewModel instance.
        WebViewModel model = new ViewModelProvider(activity).
                get(this.getModuleUrl(), WebViewModel.class);
        View layoutWrapper =
                LayoutBinder.inflate(container.getContext(),
                        this.getLayoutResId(), model,
                        container, null);

        WebEvents manager = WebEvents.INSTANCE;
        // Observers are bound to getViewLifecycleOwner(), so they stop receiving events when this
        // view is destroyed and are registered afresh on the next onCreateView.
        manager.loadRequests.observe(getViewLifecycleOwner(), new WebFragmentObserver(this, 0));
        manager.toolbarImages.observe(getViewLifecycleOwner(), new IndexedObserver(this, 3));
        manager.errorEvents.observe(getViewLifecycleOwner(), new WebFragmentObserver(this, 1));

        return layoutWrapper;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        if (view == null) {
            return;
        }

        // getActivity() is cast to ModuleActivity without a check, so this fragment has to be
        // hosted by a ModuleActivity.
        ModuleChromeClient chromeClient = new
                ModuleChromeClient((ModuleActivity)getActivity());
        webView.setWebChromeClient(chromeClient);
        animationDuration = getResources().getInteger(android.R.integer.config_shortAnimTime);
        SiteTheme theme = SiteManager.getTheme();
        // Without a site theme the WebView keeps its default background.
        if (theme != null) {
            webView.setBackgroundColor(theme.backgroundColor);
        }

        if (getActivity() != null) {
            ((ModuleActivity)getActivity()).getToolbar().setTag(R.string.refresh, null);
        }

        //attach bottom bar to the application without attaching it in xml
        if (bottomBarLoader != null) {
            KurogoApplication.instance.bottomBarLoader = bottomBarLoader;
            // The loader starts hidden and in offline indicator mode until other code changes it.
            bottomBarLoader.setVisibility(View.GONE);
            bottomBarLoader.setIndicatorMode(BottomBarLoader.IndicatorMode.Offline);
            bottomBarLoader.setRefreshButtonListener((button) -> {
                // Reloads only when connected. When offline, a tap just spins the refresh button
                // once from 0 to 360 degrees over animationDuration, leaving the WebView
                // untouched.
                if (connectivity.isConnected()) {
                    webView.reload();
                } else {
                    //display same refresh animation as in the bottomBar
                    ObjectAnimator rotation =
                            ObjectAnimator.ofFloat(
                                    bottomBarLoader.findViewById(R.id.bottomBarRefreshButton),
                                    "rotation", 0f, 360f);
                    rotation.setDuration(animationDuration).start();
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView == null) { return; }
        webView.onPause();
        // "pagehide" is sent after the WebView is paused. firePageEvent still sends it only when
        // isAdded() is true.
        firePageEvent("pagehide");
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
            // pageshow and the interceptor script are only sent while the fragment is added;
            // firePageEvent also checks isAdded() itself.
            if (isAdded()) {
                firePageEvent("pageshow");

                //inject the intercept header script
                if (this instanceof InterceptingWebFragment) {
                    // For InterceptingWebFragment subclasses the intercept header script is
                    // evaluated again on every resume, not only on the first page load.
                    webView.evaluateJavascript(
                            JsInterceptor.getInterceptHeader(), null);
                }
            }

        }

        FragmentActivity activity = getActivity();
        if (activity instanceof ModuleActivity) {
            // Hides the activity's module loading indicator on each resume when the host is a
            // ModuleActivity.
            activity.findViewById(
                    R.id.module_loading_indicator).setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.stopLoading();
        }
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Compared by identity, so a loader that another fragment published later is left in
        // place.
        if (KurogoApplication.instance.bottomBarLoader == bottomBarLoader) {
            KurogoApplication.instance.bottomBarLoader = null;
        }
        if (webView != null) {
            webView.destroy();
        }
    }

    //endregion


    //region: Class Methods

    public abstract void loadContent(Link details);

    /**
     * Layout resource inflated for this fragment.
     */
    public abstract int getLayoutResId();

    /**
     * Key of the view model used by this fragment.
     */
    public abstract String getModuleUrl();

    /**
     * generic approach replaces fireClickEvent, fireHoverEvent for now
     */
    public final void firePageEvent(final String event) {

        // Builds a script that creates a generic DOM Event, non-bubbling and non-cancelable, and
        // dispatches it on window. For example, "pageshow" produces evt.initEvent('pageshow',
        // false, false). The name is placed between single quotes in the script text exactly as
        // given.
        if (isAdded()) {
            if (webView !=null) {
                webView.evaluateJavascript(
                    "var evt = document.createEvent('Event');\n" +
                        "evt.initEvent('" + event + "', false, false);\n" +
                        "window.dispatchEvent(evt);" , null);
            }
        }
    }

    /**
     * Store site credentials for HTTP authentication
     */
    public final void setHttpCredentials(String user, String password) {

        // On API 26 and later the credentials go to the shared WebViewDatabase. Older versions
        // store them on this fragment's WebView, and nothing is stored there if webView is null.
        // The stored username and password come from HttpAuth.credentials, while this method's two
        // arguments fill the platform call's host and realm positions.
        if (Build.VERSION.SDK_INT >=
                Build.VERSION_CODES.O) {

            WebViewDatabase.getInstance(getContext()).
                setHttpAuthUsernamePassword(user, password,
                        HttpAuth.credentials.username,
                            HttpAuth.credentials.password);
        } else if (webView != null) {
            webView.setHttpAuthUsernamePassword(user, password,
                    HttpAuth.credentials.username,
                    HttpAuth.credentials.password);
        }
    }

    public final void setReferer(String referer) {

        Logger.debug("Set referer to: " + referer);
        this.referer = referer;
    }

    public final void applyToolbarBackground(Bitmap bitmap, SiteTheme theme) {

        // access action bar from fragment
        FragmentActivity activity = getActivity();
        AppCompatActivity appCompatActivity;
        // Any host that is not a ModuleActivity leaves appCompatActivity null, and the method
        // returns without changing anything.
        if (activity instanceof ModuleActivity) {
            appCompatActivity = ((ModuleActivity) activity);
        } else {
            appCompatActivity = null;
        }

        if (appCompatActivity == null) {

            return;
        }

        ActionBar actionBar = appCompatActivity.getSupportActionBar();
        if (actionBar == null) {

            return;
        }

        // A missing theme also leaves the toolbar unchanged, even when a bitmap is given, because
        // both branches below need theme.toolbarColor.
        if (theme == null) {

            return;
        }

        // apply background to activity toolbar
        if (bitmap != null) {
            // LayerDrawable draws its layers in array order, so the toolbar-colored rectangle sits
            // beneath the centered bitmap and fills whatever part of the bar the image does not
            // cover.
            BitmapDrawable drawable = new BitmapDrawable(getResources(), bitmap);
            drawable.setGravity(Gravity.CENTER);
            ShapeDrawable scrim = new ShapeDrawable(new RectShape());
            scrim.getPaint().setColor(theme.toolbarColor);
            LayerDrawable layers =
                new LayerDrawable(
                    new Drawable[] { scrim, drawable });
            actionBar.setBackgroundDrawable(layers);
        } else {
            // apply base color if no background image is provided
            actionBar.setBackgroundDrawable(new ColorDrawable(
                    theme.toolbarColor));
        }
    }

    //endregion
}
