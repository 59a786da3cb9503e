/*
 * Drives app startup from the splash screen. It posts a default site change event, observes the
 * site store, and then runs the hello request that loads the site (optionally after a background
 * location lookup), shows a cached home screen when offline, or only logs when neither is
 * possible. Location results flow into onLocationReceived, which reruns hello with location
 * parameters, falls back to a hello without location, or asks LocationTracker for a location with
 * this fragment as the listener. onSiteChangeError routes failures by code to a permission prompt,
 * an error activity or a retry dialog. goHome moves on to the home screen or to a launch-intent
 * link at most once per splash view, and retryPending, set in onPause, decides whether dismissing
 * the retry dialog runs hello again.
 */
package app.fragment;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import config.AppConfig;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.GlobalScope;
import dependencies.SiteComponent;
import errors.SiteError;
import errors.TemplateError;
import geo.LocationProviders;
import hello.HelloRequest;
import hello.HelloState;
import hello.HomeScreenCache;
import hello.SiteChangeEvent;
import helpers.DialogFactory;
import helpers.PermissionCallback;
import helpers.PermissionHelper;
import injection.SiteComponentFactory;
import links.IntentLinks;
import logging.Logger;
import modolabs.kurogo.activity.ErrorActivity;
import modolabs.kurogo.activity.ModuleActivity;
import modolabs.kurogo.application.KurogoApplication;
import navigation.HomeScreen;
import navigation.Navigator;
import site.LocationTracker;
import site.SiteManager;
import store.SiteStore;
import store.SiteStores;
import tasks.LocationFetchTask;
import urls.ModuleLink;
import za.ac.up.m.R;

/**
 * Splash Fragment
 */
public class SplashFragment extends Fragment implements SiteManager.SiteChangeListener, LocationListener {

    public static String TAG = SplashFragment.class.getSimpleName();
    /**
     * Resolved once, when the fragment is constructed, from the application instance.
     */
    public final SiteComponent siteComponent = SiteComponentFactory.INSTANCE.get(KurogoApplication.instance);
    /**
     * Set on every pause and consumed by onRetryDialogDismissed, which runs hello again only when
     * it is true and then clears it.
     */
    public boolean retryPending = false;
    /**
     * Passed to PermissionHelper.request when a site change error calls for location permission;
     * both outcomes lead to requestDeviceLocation.
     */
    public PermissionHandler permissionCallback = new PermissionHandler(this);

    // region Lifecycle Methods

    @Nullable
    @Override
    public final View onCreateView(@NonNull final LayoutInflater inflater,
                             @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {

        return inflater.inflate(R.layout.splash, container, false);
    }

    @Override
    public final void onViewCreated(@NonNull final View view, @Nullable final Bundle savedInstanceState) {

        // requireActivity() throws if the fragment is detached, and the cast assumes the host is a
        // ModuleActivity.
        ModuleActivity activity = (ModuleActivity) requireActivity();

        //site change callback
        SiteChangeEvent siteChangeEvent = new SiteChangeEvent(SiteManager.DEFAULT, SiteManager.DEFAULT);
        // A DEFAULT-to-DEFAULT change is posted to the repository's siteEvents, and the same event
        // object is handed to SiteStores.observe together with the activity and a
        // SiteChangeObserver.
        siteComponent.siteRepository().siteEvents.setValue(siteChangeEvent);
        SiteStore siteStore = siteComponent.siteStore();
        SiteStores.observe(siteStore, activity, siteChangeEvent,
                new SiteChangeObserver(this, siteStore, activity));

        //load site with Hello service
        startHelloOrCache();
    }

    @Override
    public final void onPause() {
        super.onPause();
        Logger.debug("splash fragment, pause");
        // Marks that the fragment went through a pause, so a later dismissal of the retry dialog
        // starts a new hello.
        retryPending = true;
    }

    @Override
    public final void onDestroyView() {
       super.onDestroyView();
       // Removes this fragment from SiteManager's listeners so site change callbacks stop reaching
       // it once its view is gone.
       SiteManager.listeners.remove(SplashFragment.this);
    }

    // endregion

    // region Custom Methods

    /**
     * Run hello or use cached homescreen for site load
     */
    public final void startHelloOrCache() {

        // The online path needs both a context and connectivity; otherwise the cached home screen
        // path is tried.
        if (getContext() != null && KurogoApplication.isOnline(getContext())) {

            Logger.debug("splash fragment, run hello");

            boolean shouldHandleLocation = false;
            Context context = getContext();
            if (context != null) {
                LocationManager locationManager =
                        (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                // Location comes first only when the shouldCheckLocationBeforeHello argument is
                // true or missing (having no arguments at all counts as true), fine location is
                // granted, a LocationManager exists and LocationProviders reports a provider
                // enabled.
                if ((getArguments() == null || getArguments()
                        .getBoolean("shouldCheckLocationBeforeHello", true)) &&
                        PermissionHelper.isGranted(context, ACCESS_FINE_LOCATION) &&
                        locationManager != null &&
                        LocationProviders.isEnabled(locationManager)) {

                    shouldHandleLocation = true;
                }
            }

            if (shouldHandleLocation) {
                //look up the device location in the background before running hello
                // Fetches the device location in the background; SplashLocationCallback is handed
                // the result. This path does not check HelloState.running, unlike the branch
                // below.
                BuildersKt.launch(GlobalScope.INSTANCE, EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT,
                        new LocationFetchTask(new SplashLocationCallback(this), getContext(), 10_000L, null));
            } else if (!HelloState.running) {
                // Without a location step, hello starts only when HelloState.running is false, so
                // an in-flight hello is not started twice from here.
                new HelloRequest(this).execute();
            }
        } else if (!TextUtils.isEmpty(SiteManager.homeUrl) && HomeScreenCache.contains(SiteManager.homeUrl)) {
            //replace current screen with cached homescreen
            HomeScreen.show((ModuleActivity)getActivity());
            Logger.warn("load home screen from cache");
        } else {
            // Offline with no cached home screen, nothing else happens on this path, but the busy
            // animation below still starts.
            Logger.debug("splash fragment, empty cache");
        }

        // Runs after every branch when an activity is attached: it clears the toolbar's
        // loginLoader tag and starts the busy animation. The background of splashBusyBox is cast
        // to AnimationDrawable, so that view must use one.
        if (getActivity() != null) {

            ((ModuleActivity)getActivity()).getToolbar().setTag(R.id.loginLoader, null);
            AnimationDrawable busyBox =
                    (AnimationDrawable) getActivity().findViewById(R.id.splashBusyBox).getBackground();
            busyBox.start();
        }
    }

    //continue on to home screen
    public final void goHome(final ModuleActivity activity) {
        //skip if this request was already handled
        if (activity.findViewById(R.id.splashBackground) == null ||
                activity.findViewById(R.id.splashBackground).getTag() != null ||
                TextUtils.isEmpty(SiteManager.homeUrl)) {

            // Returns when the splash background view is gone, when an earlier call already tagged
            // it, or when no home URL is known yet.
            return;
        }
        Logger.debug("go home");
        // Tagging the background marks the request as handled, so a repeated goHome for the same
        // view stops at the check above.
        activity.findViewById(R.id.splashBackground).setTag(Boolean.TRUE);
        HomeScreen.requested = true;
        // A link carried by the launch intent takes precedence over the home screen. It is opened
        // with the third argument true unless the link has an "external" parameter.
        ModuleLink defaultURL = IntentLinks.fromIntent(activity.getIntent());
        if (defaultURL != null) {
            Navigator.open(activity, defaultURL, !defaultURL.hasParameter("external"));
        } else {
            HomeScreen.show(activity);
        }
    }

    /**
     * Request new hello with updated user location
     */
    public final void onLocationReceived(final Location location) {

        // Cases are checked in order. With no usable activity the method stops. Without location
        // access, one hello is sent without location. With a location, SiteManager is reset and
        // hello is rerun with location params. With a null location, LocationTracker is asked for
        // one.
        ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity == null || activity.isFinishing()) {

            return;
        } else if (!PermissionHelper.hasLocationAccess(activity)) {
            resendHelloWithoutLocation(activity);
        } else if (location != null) {
            Logger.debug("Splash has location, another hello request");
            SiteManager.reset();
            Logger.debug("updating site with known location");
            // This hello is bound to the application's current activity rather than to this
            // fragment.
            new HelloRequest(KurogoApplication.instance.currentActivity, LocationTracker.helloParams(location))
                .execute();
        } else {
            Logger.debug("Splash calls for location to finish hello request");
            LocationTracker.getInstance().requestLocation(getActivity(), this);
            // Continuous tracking also starts when the app metadata sets AppRequiresGeolocation to
            // true and tracking is not already running.
            if (AppConfig.getMetaData() != null && AppConfig.getMetaData().
                    getBoolean("AppRequiresGeolocation", false) &&
                    !LocationTracker.getInstance().isTracking()) {

                LocationTracker.getInstance().startTracking();
            }
        }
    }

    @Override
    public final void onLocationChanged(Location location) {
        // Location updates from LocationTracker come back through this callback and take the same
        // path as the background lookup result.
        onLocationReceived(location);
    }

    public final void requestDeviceLocation() {
        Logger.debug("Splash fragment, get device location");
        //here the fragment may be detached,
        //don't let it crash but don't assume location was retrieved either
        ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity != null && !activity.isFinishing()) {
            // Asks for a location only when both hasLocationAccess and fine location permission
            // hold. Otherwise LocationPrompt is posted to the UI thread to continue without
            // location.
            if (PermissionHelper.hasLocationAccess(activity) &&
                    PermissionHelper.isGranted(activity, ACCESS_FINE_LOCATION)) {

                LocationTracker.getInstance().requestLocation(activity, this);
            } else {
                getActivity().runOnUiThread(new LocationPrompt(this, activity));
            }
        } else {
            Logger.debug("hello callback, null context");
        }
    }

    // endregion

    // region Static Class Methods

    /**
     * Do one more, last ditch attempt with no location
     */
    public static void resendHelloWithoutLocation(final ModuleActivity activity) {
        Logger.debug("no permission, resending hello without location");
        // Static so that LocationPrompt and onLocationReceived can call it with an activity; a
        // missing or finishing activity sends nothing.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new HelloRequest(activity, LocationTracker.helloParams(null)).execute();
        Logger.debug("make request, hello without location");
    }

    // endregion

    // region Interface Implementations

    /**
     * Handles site change errors
     */
    @Override
    public final void onSiteChangeError(SiteError errorResponse) {

        Logger.debug("site change error: " + errorResponse.toString());
        final ModuleActivity cachedActivity = (ModuleActivity) getActivity();
        if (cachedActivity == null || cachedActivity.isFinishing()) {

            return;
        }

        // Code 113 is only logged. Code 9 starts the location permission flow, a TemplateError
        // with code 114 opens ErrorActivity, and every other error shows a retry dialog unless a
        // hello is running.
        if (errorResponse.code == 113) {
            Logger.warn("not connected error");
            return;
        } else if (errorResponse.code == 9) {

            cachedActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Goes home without location when the context is gone or fine location is in
                    // AppConfig's denied set, but only if the system would not show a permission
                    // rationale; otherwise the checks below run.
                    if (getContext() == null ||
                            AppConfig.getDeniedPermissions().contains(ACCESS_FINE_LOCATION)) {
                        if (!cachedActivity.shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                            Logger.warn("location denied");
                            goHome(cachedActivity);
                            return;
                        }
                    }
                    // Without the permission it is requested, and permissionCallback handles the
                    // answer. If the permission is already granted, the flow goes home instead.
                    if (!PermissionHelper.isGranted(cachedActivity, ACCESS_FINE_LOCATION)) {
                        //user previously denied permission but did not ask to not be asked
                        Logger.info("site change callback, request location permission");

                        PermissionHelper.request((AppCompatActivity) getActivity(),
                                ACCESS_FINE_LOCATION, permissionCallback);
                    } else {
                        Logger.warn("location denied");
                        goHome(cachedActivity);
                    }
                }

            });
        } else if (errorResponse instanceof TemplateError &&
                    errorResponse.code == 114) {
            Logger.warn("template for error");
            String errorURL = KurogoApplication.errorUrl;
            Logger.debug("launching error activity: " + errorResponse.title);
            Intent errorIntent = new Intent(cachedActivity, ErrorActivity.class);
            errorIntent.putExtra("LayoutResource", R.layout.activity_error);
            if (errorResponse.title != null) {
                errorIntent.putExtra("error_title", errorResponse.title);
            }
            // The page is built from the title and the detail, each skipped when null. For
            // example, title "Down" with detail "Try later" gives
            // <html><head><title>Down</title></head><body>Try later</body></html>.
            StringBuilder errorMessage = new StringBuilder("<html><head><title>");
            if (errorResponse.title != null) {
                errorMessage.append(errorResponse.title);
            }
            errorMessage.append("</title></head><body>");
            if (errorResponse.getDetail() != null) {

                errorMessage.append(errorResponse.getDetail());
            }
            errorMessage.append("</body></html>");
            errorIntent.putExtra("error_html", errorMessage.toString());
            Navigator.startActivity(cachedActivity, errorIntent, 0);
        } else {

            cachedActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // No dialog is shown while HelloState.running is true.
                    if (HelloState.running) {

                        return;
                    }
                    // An empty title or detail falls back to the generic
                    // connection-not-established strings.
                    String title = errorResponse.title;
                    if (TextUtils.isEmpty(errorResponse.title)) {
                        title = getString(R.string.error_connection_not_established);
                    }
                    String message = errorResponse.getDetail();
                    if (TextUtils.isEmpty(errorResponse.getDetail())) {
                        message = getString(R.string.error_connection_not_established_detail);
                    }
                    AlertDialog dialog =
                        DialogFactory.create(getActivity(), title, message);
                    // Retry and cancel each get a listener bound to this fragment; the cancel
                    // listener also receives the dialog itself.
                    dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.common_retry),
                            new RetryClickListener(SplashFragment.this));
                    dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(android.R.string.cancel),
                            new CancelClickListener(SplashFragment.this, dialog));
                    dialog.show();
                }
            });
        }
    }

    /**
     * Dismisses the retry dialog and runs hello again if a retry is pending.
     */
    public final void onRetryDialogDismissed(DialogInterface dialog) {
        dialog.dismiss();
        // A retry runs only if retryPending was set in onPause(). Clearing it after execute means one
        // dismissal triggers at most one new hello.
        if (getActivity() != null && isAdded() && retryPending) {
            new HelloRequest(this).execute();
            retryPending = false;
            Logger.info("retry");
        }
    }

    // endregion

    // region Static Class Members

    /**
     * Continues without location when location access is not available.
     */
    private static class LocationPrompt implements Runnable {

        /**
         * run() checks the fragment's current attachment, but resends hello with the activity
         * captured when the prompt was posted.
         */
        @NonNull
        private final SplashFragment splashFragment;

        private final ModuleActivity cachedActivity;

        LocationPrompt(@NonNull SplashFragment splashFragment,
          ModuleActivity cachedActivity){

            this.splashFragment = splashFragment;
            this.cachedActivity = cachedActivity;
        }

        @Override
        public void run() {

            // Skips the fallback hello if the fragment has lost its activity, the activity is
            // finishing, or the fragment is no longer added.
            if (splashFragment.getActivity() == null ||
                    splashFragment.getActivity().isFinishing() ||
                    !splashFragment.isAdded()) {
                return;
            }
            resendHelloWithoutLocation(cachedActivity);
        }
    }

    /**
     * Looks up the device location once the permission request is answered.
     */
    private static class PermissionHandler implements PermissionCallback {

        @NonNull
        private final SplashFragment splashFragment;

        private PermissionHandler(@NonNull SplashFragment splashFragment) {

            this.splashFragment = splashFragment;
        }

        /**
         * Granted and denied both go to requestDeviceLocation, which checks the permissions itself
         * and resends hello without location when they are missing.
         */
        @Override
        public void onGranted(@NonNull String permission) {

            splashFragment.requestDeviceLocation();
        }

        @Override
        public void onDenied(@NonNull String permission) {

            splashFragment.requestDeviceLocation();
        }
    }

    // endregion
}
