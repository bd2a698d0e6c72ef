package tk.vallatia;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import themesserver.ThemesServer;

/** Starts the themes server stand-in for each test and points the device's HTTP proxy at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
    protected ThemesServer server;

    @Before
    public void startServer() throws IOException {
        server = new ThemesServer(new File("stubs/themesserver/data"));
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, its clock included, until the condition holds. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    protected static String file(String name) throws IOException {
        return new String(Files.readAllBytes(RuntimeEnvironment.getApplication().getFileStreamPath(name).toPath()));
    }

    /** Launches the app as the launcher does and waits for it to hand over to MainActivity. */
    protected static void launchUntilHandover() throws InterruptedException {
        Activity home = Robolectric.buildActivity(homeScreen.class).setup().get();
        waitFor(home::isFinishing);
        assertTrue(shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("MainActivity"));
    }
}
