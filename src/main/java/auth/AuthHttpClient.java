/*
 * Opens GET requests that carry the cookies the app's web views hold for the same URL, so a native
 * request goes out with the web pages' cookies.
 */
package auth;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import http.HttpResponse;

public final class AuthHttpClient {

    /**
     * GETs the URL with the web views' cookies, without following redirects. Null when the server
     * cannot be reached.
     */
    public static HttpResponse fetch(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // A 3xx answer comes back to the caller rather than being followed.
            connection.setInstanceFollowRedirects(false);
            CookieManager cookies = CookieManager.getInstance();
            String cookie = cookies.getCookie(url);
            // When the cookie store has nothing for this URL, no Cookie header is sent.
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            return new HttpResponse(connection);
        } catch (IOException e) {
            // MalformedURLException is an IOException, so a malformed URL also gives null.
            return null;
        }
    }
}
