/*
 * Base class for tests that need the local themes server. Before each test it grants storage
 * permissions, starts a new server, and points the proxies and the default HTTPS socket factory at
 * it. After the test it stops the server. It also offers helpers that run the main looper and step
 * from one screen to the next. server is static so that the static helpers can reach it, and it is
 * replaced in every @Before.
 */
package tk.vallatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import themesserver.ThemesServer;
import tk.vallatia.wallpaper.WallpaperList;

/** Starts the themes server stand-in for each test and points the device's HTTP and HTTPS proxies at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected static ThemesServer server;

    @Before
    public void startServer() throws IOException {
        // Granting these up front keeps a permission prompt from ever blocking a download in the
        // tests.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // public directories lie in external storage, as on a device
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        server = new ThemesServer(new File("stubs/themesserver/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.getSecurePort()));
        // The server's SSL context becomes the default, so HTTPS traffic through the proxy accepts
        // its certificate.
        HttpsURLConnection.setDefaultSSLSocketFactory(server.getSslContext().getSocketFactory());
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Allows twenty seconds of real time. Each round advances the looper clock by 100 ms so
        // that delayed posts fire, and sleeps 10 ms so that background threads make progress.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // Checked before each idle, so a condition that already holds returns at once, and a
            // timeout fails with "timed out".
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    protected static SharedPreferences prefs(String name) {
        // Mode 0 is MODE_PRIVATE, so this is the same file the app opens through reusablecode.
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    protected static String file(String name) throws IOException {
        // Reads from the app's private files directory, where openFileOutput writes. A missing
        // file throws NoSuchFileException.
        return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(name).toPath()));
    }

    /** Launches the app as the launcher does and waits for it to hand over to MainActivity. */
    protected static MainActivity launchUntilHandover() throws InterruptedException {
        Activity home = Robolectric.buildActivity(homeScreen.class).setup().get();
        // The launch screen finishes when it hands over. If it never does, waitFor times out.
        waitFor(home::isFinishing);
        return next(home, MainActivity.class);
    }

    /**
     * Opens the screen that the activity started last, which must be of that type. The server
     * answers once the screen shows, as over a real network.
     */
    protected static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so each started screen can be
        // taken only once. If nothing was started, the next line throws NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        synchronized (server) {
            return Robolectric.buildActivity(type, intent).setup().get();
        }
    }

    protected static WallpaperList gallery(MainActivity main) {
        // performClick runs the listener synchronously, so the started intent is already recorded
        // when next reads it.
        main.findViewById(R.id.btn_wallpapers).performClick();
        return next(main, WallpaperList.class);
    }

    protected static RecyclerView grid(Activity screen) {
        return screen.findViewById(R.id.recyclerViewPendingOrder);
    }

    /** The card at that position, once the grid shows it. */
    protected static View card(Activity screen, int position) throws InterruptedException {
        // A view holder exists only once layout has bound that position, so this waits for the
        // data to arrive and for layout and binding to finish.
        waitFor(() -> grid(screen).findViewHolderForAdapterPosition(position) != null);
        return grid(screen).findViewHolderForAdapterPosition(position).itemView;
    }
}
