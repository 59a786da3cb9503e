package http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * A response read from a connection: status code, URL and body.
 */
public final class HttpResponse {

    public final int code;
    public final String url;
    public final String body;
    private final HttpURLConnection connection;

    public HttpResponse(HttpURLConnection connection) throws IOException {
        this.connection = connection;
        code = connection.getResponseCode();
        url = connection.getURL().toString();
        InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; in != null && (n = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, n);
        }
        body = out.toString("UTF-8");
    }

    public boolean isRedirect() {
        return code >= 300 && code < 400;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public void close() {
        connection.disconnect();
    }
}
