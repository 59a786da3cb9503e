/*
 * Runs the hello request that loads the site and spreads its result. execute marks HelloState as
 * running and fetches on a new thread. The parsed answer, or null on a network or parse failure,
 * is posted to the main thread, where apply clears the flag. No answer, or an answer with an
 * error, goes to every SiteManager listener. Success stores the home URL and theme in SiteManager,
 * caches the URL and sends a SiteChangeEvent with the old and new sites. Each constructor first
 * registers the splash fragment as a listener.
 */
package hello;

import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

import app.fragment.SplashFragment;
import errors.SiteError;
import errors.TemplateError;
import http.HttpResponse;
import injection.SiteComponentFactory;
import modolabs.kurogo.application.KurogoApplication;
import server.ServerConfig;
import site.SiteManager;
import site.SiteTheme;

/**
 * Loads the site from the server's hello service: GET baseUrl/hello, on a background thread;
 * the answer is applied on the main thread.
 */
public class HelloRequest {

    /**
     * Empty for the plain hello; each entry becomes one query parameter.
     */
    private final Map<String, String> params;

    /** Hello without location; the fragment hears of site errors. */
    public HelloRequest(SplashFragment fragment) {
        params = Collections.emptyMap();
        // addIfAbsent skips a fragment that is already listed, so it hears each error once.
        SiteManager.listeners.addIfAbsent(fragment);
    }

    /** @param params query parameters, e.g. lat and lon; the activity's splash hears of site errors */
    public HelloRequest(FragmentActivity activity, Map<String, String> params) {
        this.params = params;
        // Found by tag; when no splash is shown, no listener is added.
        Fragment splash = activity.getSupportFragmentManager().findFragmentByTag(SplashFragment.TAG);
        if (splash != null) {
            SiteManager.listeners.addIfAbsent((SplashFragment) splash);
        }
    }

    public final void execute() {
        // Set on the calling thread before the worker starts, so a check right after execute
        // already sees true.
        HelloState.running = true;
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            JSONObject answer;
            try {
                answer = new JSONObject(fetch());
            } catch (IOException | JSONException e) {
                answer = null;
            }
            // A final copy, because the lambda can only capture effectively final locals.
            JSONObject result = answer;
            main.post(() -> apply(result));
        }).start();
    }

    private String fetch() throws IOException {
        // For example, params {lat=1, lon=2} give baseUrl/hello?lat=1&lon=2, with each value
        // URL-encoded.
        Uri.Builder uri = Uri.parse(ServerConfig.baseUrl + "/hello").buildUpon();
        for (Map.Entry<String, String> param : params.entrySet()) {
            uri.appendQueryParameter(param.getKey(), param.getValue());
        }
        HttpResponse response = new HttpResponse(
                (HttpURLConnection) new URL(uri.build().toString()).openConnection());
        response.close();
        return response.body;
    }

    /** @param answer the server's JSON, or null when it could not be reached */
    private static void apply(JSONObject answer) {
        HelloState.running = false;
        JSONObject error = answer == null ? null : answer.optJSONObject("error");
        if (answer == null || error != null) {
            // No answer gives 113. Code 114 gives a TemplateError with its title and detail. Any
            // other code gives a plain SiteError, including a missing code, which optInt reads as
            // 0.
            SiteError siteError = answer == null ? new SiteError(113, null, null)
                    : error.optInt("code") == 114
                    ? new TemplateError(error.optString("title"), error.optString("detail"))
                    : new SiteError(error.optInt("code"), error.optString("title"), error.optString("detail"));
            for (SiteManager.SiteChangeListener listener : SiteManager.listeners) {
                listener.onSiteChangeError(siteError);
            }
            // The error path changes neither the home URL nor the theme, so the previous site
            // stays.
            return;
        }
        // Read before it is overwritten, so the event can carry the old site.
        String oldSite = SiteManager.homeUrl;
        SiteManager.homeUrl = answer.optString("homeUrl");
        JSONObject theme = answer.optJSONObject("theme");
        // The theme is only replaced when the answer has one; otherwise the previous theme stays.
        // parseColor takes forms such as #RRGGBB or #AARRGGBB.
        if (theme != null) {
            SiteManager.theme = new SiteTheme(Color.parseColor(theme.optString("backgroundColor")),
                    Color.parseColor(theme.optString("toolbarColor")));
        }
        // Written before the event goes out, so observers that read HomeScreenCache get the new
        // URL.
        HomeScreenCache.put(SiteManager.homeUrl);
        // This is the last step, after the home URL, theme and cache are set. setValue must run on
        // the main thread, which holds because apply is posted to the main looper.
        SiteComponentFactory.INSTANCE.get(KurogoApplication.instance).siteRepository().siteEvents
                .setValue(new SiteChangeEvent(oldSite, SiteManager.homeUrl));
    }
}
