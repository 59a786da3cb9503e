package auth;

import android.content.Context;
import android.webkit.CookieManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Map;

import http.HttpResponse;

public final class AuthHttpClient {

    /**
     * GETs the URL with the web views' cookies, without following redirects; cookies it sets go back to the
     * web views. Null when the server cannot be reached.
     */
    public static HttpResponse fetch(Context context, String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            CookieManager cookies = CookieManager.getInstance();
            String cookie = cookies.getCookie(url);
            if (cookie != null) {
                connection.setRequestProperty("Cookie", cookie);
            }
            HttpResponse response = new HttpResponse(connection);
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                if ("Set-Cookie".equalsIgnoreCase(header.getKey())) {
                    for (String value : header.getValue()) {
                        cookies.setCookie(url, value);
                    }
                }
            }
            return response;
        } catch (IOException e) {
            return null;
        }
    }
}
