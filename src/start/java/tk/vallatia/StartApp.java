/*
 * Robolectric harness that runs the app against a local themes server. System proxy properties
 * route HTTP and HTTPS to the server, and its SSL context becomes the default. The loop follows
 * the chain of started activities from the launch intent. It builds each screen through its full
 * lifecycle, prints it, then advances the main looper until that screen starts another or
 * finishes. It ends at MainActivity, when no further intent comes, or after sixty seconds in all.
 */
package tk.vallatia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import javax.net.ssl.HttpsURLConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import themesserver.ThemesServer;

/**
 * The start command (README), not a test: starts the themes server stand-in, points the device's
 * HTTP and HTTPS proxies at it and launches the app as the launcher does. It runs the app's loopers until the
 * app hands over, printing each screen that opens with its visible texts and saving a picture of
 * it under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        ThemesServer server = new ThemesServer(new File("stubs/themesserver/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getSecurePort()));
        // Without this, HTTPS requests through the proxy would fail the handshake with the local
        // server's certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
        // Resolves the manifest's launcher activity, so the first screen is whichever one the
        // manifest declares.
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("tk.vallatia");
        long end = System.currentTimeMillis() + 60_000;
        while (intent != null && System.currentTimeMillis() < end) {
            // setup() drives create, start, postCreate, resume and visible, so the screen is laid
            // out and can be drawn before show().
            Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
            show(screen);
            if (screen instanceof MainActivity) {
                break;
            }
            // Each round advances 100 ms of looper time and sleeps 20 ms of real time so that
            // network threads can deliver. It stops when a new intent appears, which becomes the
            // next screen. It also stops when the screen finishes without one, or when time runs
            // out; in both cases intent stays null and the outer loop ends.
            while ((intent = shadowOf(screen).getNextStartedActivity()) == null && !screen.isFinishing() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            // Only the latest toast is printed. The reset afterwards clears the count so that each
            // screen reports only its own.
            if (ShadowToast.shownToastCount() > 0) {
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            ShadowToast.reset();
        }
        server.stop();
    }

    private static void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + screen.getTitle() + ")");
        printTexts(root);
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory must already exist, or FileOutputStream throws
        // FileNotFoundException.
        File picture = new File("target/" + screen.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + picture);
    }

    private static void printTexts(View view) {
        // Hidden subtrees are skipped as a whole, so text inside an invisible or gone parent is
        // never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
