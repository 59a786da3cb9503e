/*
 * Loads a login page into a web view on a background task, and intercepts urls that use the app's
 * callback scheme to finish the login. handleLoginResult reads the callback's parameters. After a
 * successful logout it deletes the stored biometric preferences, lets AuthApiHandler handle return
 * api calls, and otherwise opens the success or failure url on the UI thread. Url building depends
 * on KgoUrlCreator having been initialised, and createUrl throws if it has not.
 */
package app.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import auth.AuthApiHandler;
import auth.AuthHttpClient;
import config.AppConfig;
import http.HttpResponse;
import kgo.KgoUrlCreator;
import logging.Logger;
import modolabs.kurogo.activity.ModuleActivity;
import navigation.ModuleNavigator;
import navigation.UrlRouter;
import params.UrlParams;
import urls.Link;
import urls.StringKgoUrl;
import web.KurogoWebViewClient;
import web.WebViewSetup;
import za.ac.up.m.R;

public class LoginFragment extends BaseWebFragment {

    /**
     * Runs off the main thread. A null result means nothing is shown, and cancelling makes
     * onPostExecute skip the result entirely.
     */
    public final static class LoginTask extends PageLoadTask {
        public LoginTask(LoginFragment fragment, String referer, String url) {
            super(fragment, referer, url);
        }

        @Override
        public final String[] doInBackground(Object[] objects) {
            Logger.debug("login fragment task");

            LoginFragment fragment = (LoginFragment) fragmentRef.get();
            // A gone fragment or an empty url cancels the task, so no page is handed on.
            if (fragment == null || TextUtils.isEmpty(url)) {
                cancel(true);
                return null;
            }

            // createUrl throws if KgoUrlCreator lacks appUrl or baseUrl, so that initialisation
            // must happen before the task runs.
            StringKgoUrl kgoUrl = createUrl(url);
            if (kgoUrl == null) {
                return null;
            }

            // A callback to the server finishes the login instead of loading a page
            String scheme = kgoUrl.getScheme();
            // The scheme comparison ignores case, so "MyApp" matches a configured "myapp".
            if (scheme != null && scheme.equalsIgnoreCase(AppConfig.getCallbackScheme())) {
                ModuleActivity activity = (ModuleActivity) fragment.getActivity();
                // A detached fragment has no activity to finish the login on.
                if (activity == null) {
                    cancel(true);
                    return null;
                }
                // This runs on the background thread. handleLoginResult posts its own navigation
                // to the UI thread.
                handleLoginResult(activity, url);
                Logger.debug("server callback to fragment");
                return null;
            }

            // Replaces the task's url with the resolved string form before fetching.
            url = kgoUrl.toUrlString();
            HttpResponse response = AuthHttpClient.fetch(fragment.getContext(), url);

            // A null response cancels the task and falls through to return null below.
            if (response == null) {
                Logger.verbose("login fragment returned null: " + url);
                cancel(true);
            } else if (response.isRedirect()) {
                // The redirect body is not rendered. The response is closed here because nothing
                // else will close it.
                response.close();
                return null;
            } else {
                // A non-successful status is only logged, and its body is still read and shown.
                if (!response.isSuccessful()) {
                    Logger.warn("login response not successful " + response.code);
                }
                Logger.debug("login fragment loading response");

                // The page is read before close, because the body comes from the open response.
                String[] page = UrlRouter.readPage(response);
                response.close();
                return page;
            }
            return null;
        }

        @Override
        public final void onPostExecute(String[] result) {
            Logger.verbose("post-execute");
            // Only a result that is not cancelled and not null reaches the base class handling.
            if (isCancelled()) return;

            if (result != null) {
                super.onPostExecute(result);
            }
        }
    }

    /**
     * Handles the server's login callback url: clears stored credentials after a logout,
     * hands return api calls to the auth handler and otherwise opens the success or failure url.
     *
     * @param activity
     * @param url
     */
    public static void handleLoginResult(
        final ModuleActivity activity,
        String url) {

        // Both the action and the success flag come from the callback url's query parameters.
        Bundle callbackParams = UrlParams.parse(url);
        final boolean isLoggedIn = UrlParams.isSuccess(callbackParams);

        final Link loginNextAction;

        if ("cancel".equals(callbackParams.get("_kgologin_action"))) {
            Logger.info("login cancel");

        } else if (!(callbackParams.containsKey("_kgologin_action") && "login".equals(callbackParams.getString("_kgologin_action"))) && isLoggedIn) {
            // This branch runs when the action is neither "cancel" nor "login", including when it
            // is absent, and the callback reports success. That case is treated as a logout. A
            // "login" action with success skips the deletion.
            Logger.info("logout success");

            SharedPreferences.Editor ed = AppConfig.getPreferences().edit();
            // Uses the same key as the biometric opt-in dialog. Both that key and its
            // "EncryptServiceV23"-prefixed form are removed. apply writes asynchronously.
            String key = BiometricOptInDialog.buildPrefKey(callbackParams.getString("_kgologin_authority"));

            ed.remove(key)
                .remove("EncryptServiceV23" + key)
                .apply();
        }

        // This applies only when the parameter is present and the handler returns true. The
        // original callback url is then reopened, and the success or failure routing below is
        // skipped.
        if (callbackParams.containsKey("_kgologin_return_api") && AuthApiHandler.handleReturnApi(ModuleNavigator.getModule(activity), activity, callbackParams, AppConfig.getPreferences())) {
            Logger.debug("internal api call out of server callback");
            activity.openUrl(url, false);
            return;
        }

        // If the chosen parameter yields null, createUrl returns null, and the runnable shows an
        // error toast and navigates back.
        if (isLoggedIn) {
            String nextURL = UrlParams.get(callbackParams, "_kgologin_success_url");
            loginNextAction = createUrl(nextURL);

        } else {
            Logger.warn("auth api call failed?!?");
            String nextURL = UrlParams.get(callbackParams, "_kgologin_failure_url");
            loginNextAction = createUrl(nextURL);
        }

        // The caller may be the background login task, so toast and navigation are posted to the
        // UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loginNextAction == null) {
                    Logger.error("empty login return param");
                    Toast.makeText(activity, R.string.generic_error_description, Toast.LENGTH_SHORT).show();
                    ModuleNavigator.goBack(activity);

                } else {
                    Logger.error("finish callback " + loginNextAction.toUrlString());
                    // The static router flag is set just before open, so it is in place when open
                    // runs.
                    UrlRouter.fromLogin = true;
                    UrlRouter.open(activity, loginNextAction);
                }
            }
        });
    }

    // Builds a url from the KgoUrlCreator settings; these must have been initialised first
    private static StringKgoUrl createUrl(String url) {
        // This check runs before the null test, so even a null url throws when the creator is not
        // initialised.
        if (KgoUrlCreator.appUrl == null || KgoUrlCreator.baseUrl == null) {
            throw sneakyThrow(new Exception("KgoUrlCreator.init() must be called before calling create()"));
        }
        if (url == null) {
            return null;
        }
        return new StringKgoUrl(url, KgoUrlCreator.appUrl, KgoUrlCreator.baseUrl, KgoUrlCreator.applicationId);
    }

    // Throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast is erased at runtime, so the checked Exception propagates without a throws
        // clause. The RuntimeException return type lets callers write "throw sneakyThrow(...)".
        throw (T) thrown;
    }

    /**
     * Filled from the "url" argument in onViewCreated, and reused by loadContent for reloads.
     */
    public String url;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // When the base class creates no view, the web view and loader are not looked up.
        if(rootView == null) { return null; }

        this.webView = rootView.findViewById(R.id.login_wview);
        this.bottomBarLoader = rootView.findViewById(R.id.login_bottomBarLoader);

        return rootView;
    }

    public KurogoWebViewClient webClient;

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ModuleActivity activity = (ModuleActivity) getActivity();
        if (activity != null) {
            WebViewSetup.configure(activity, webView);
        }

        webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        // The client is created even when the activity is null, in which case the WebViewSetup
        // step has been skipped.
        this.webClient = new KurogoWebViewClient(activity);
        webView.setWebViewClient(this.webClient);

        Bundle args = getArguments();
        boolean hasUrl = false;

        if (args != null && args.containsKey("url")) {
            this.url = args.getString("url");
            hasUrl = true;

            if (activity != null) {
                activity.showBottomLoader();
            }

            new LoginTask(this, referer, this.url).execute();

            if (activity != null) {
                activity.hideBottomLoader();
            }
            Logger.debug("login fragment view created");

        } else {
            Logger.error("Login Fragment has no url parameter");
        }

        // A missing "url" argument shows a generic error, and no task is started.
        if (!hasUrl) {
            Toast.makeText(getContext(), R.string.generic_error_description, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public final String getModuleUrl() {
        // Used only when there are no arguments. Arguments without "url" make Bundle.getString
        // return null.
        String moduleUrl = "OKLoginFragment";
        Bundle args = getArguments();
        if(args != null) {
            moduleUrl = args.getString("url");
        }

        return moduleUrl;
    }

    /**
     * The Link parameter is ignored, and the stored url is fetched again. A null stored url makes
     * the task cancel itself.
     */
    @Override
    public final void loadContent(Link url) {
        FragmentActivity activity = getActivity();
        boolean isModule = activity instanceof ModuleActivity;
        if (isModule) {
            ((ModuleActivity) activity).showBottomLoader();
        }

        new LoginTask(this, referer, this.url).execute();

        if (isModule) {
            ((ModuleActivity) activity).hideBottomLoader();
        }
        Logger.debug("reload page");
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.fragment_login;
    }
}
