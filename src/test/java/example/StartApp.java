/*
 * Runs the app end to end rather than checking it. It starts StubServer on the configured port
 * over stubs/site and launches ModuleActivity with a launcher intent. It waits up to five seconds
 * for the web module, then prints the visible web URLs and texts, draws the decor view into a
 * bitmap and saves it as a PNG. NATIVE graphics mode makes drawing produce real pixels rather than
 * empty bitmaps.
 */
package example;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Paths;

import app.Server;
import app.fragment.InterceptingWebFragment;
import localhost.StubServer;
import modolabs.kurogo.activity.ModuleActivity;
import navigation.ModuleNavigator;
import server.ServerConfig;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a test: starts the app as the launcher would against stubs/site/, prints what its home
 * screen shows and writes target/screenshot.png. Run with: mvn -B test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void run() throws Exception {
        // This server is separate from Server's shared one and is bound to the same port, serving
        // the fixed stubs/site folder.
        HttpServer server = StubServer.start(Uri.parse(ServerConfig.baseUrl).getPort(), Paths.get("stubs/site"));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        ModuleActivity activity = Robolectric.buildActivity(ModuleActivity.class, launcher).setup().get();
        // waitUntil asserts, so if the home page does not appear within five seconds the run fails
        // before printing or the screenshot.
        Server.waitUntil(() -> ModuleNavigator.getModule(activity) instanceof InterceptingWebFragment);
        View screen = activity.getWindow().getDecorView();
        print(screen);
        // Bitmap.createBitmap throws on a zero width or height, so the decor view must already be
        // laid out.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // FileOutputStream does not create folders, so the target directory must already exist;
        // quality 100 has no effect on lossless PNG.
        try (OutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
        server.stop(0);
    }

    private static void print(View view) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // WebView is itself a ViewGroup, so it is tested first; otherwise its children would be
        // walked and its URL never printed.
        if (view instanceof WebView) {
            System.out.println("web page: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView) {
            System.out.println("text: " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
