/*
 * Tests use this helper to reach one stub HTTP server and to wait for background work. The server
 * runs on the port of ServerConfig.baseUrl and serves files from a temporary folder. serve writes
 * or deletes a file there, so the next request for that path gets the body or a 404. waitUntil
 * polls a condition and pumps the Robolectric main looper, so that results posted to the main
 * thread are delivered.
 */
package app;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import localhost.StubServer;
import server.ServerConfig;

/**
 * Tests' access to the stub server on the app's configured port, and a wait for background work.
 */
public final class Server {

    private static HttpServer server;
    private static Path folder;

    /** Serves body at path, or nothing there when body is null. */
    public static void serve(String path, String body) throws IOException {
        // server and folder are static, so the first call starts the server and every later call
        // reuses it and its folder; the port is bound only once.
        if (server == null) {
            folder = Files.createTempDirectory("site");
            server = StubServer.start(Uri.parse(ServerConfig.baseUrl).getPort(), folder);
        }
        // The old file is always removed first, so a null body leaves the path empty and the
        // server answers 404 there.
        Files.deleteIfExists(folder.resolve(path));
        if (body != null) {
            Files.write(folder.resolve(path), body.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper until the condition holds, five seconds at most. */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each round drains the main looper and then sleeps 10 ms; 500 rounds gives the five
        // seconds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final drain and check means a condition that becomes true in the last round still
        // passes; if it never holds, the assertion fails the test.
        shadowOf(getMainLooper()).idle();
        assertTrue(condition.getAsBoolean());
    }
}
