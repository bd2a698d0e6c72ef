/*
 * Robolectric tests of the launch screen against the local themes server. Each test reads the
 * outcome back from preferences, from the saved theme files and from what the server recorded.
 * They cover the first launch after an update, new themes on a later launch, a shrinking theme
 * list, failed registration, a failed request and the offline path. The tests build on ServerTest,
 * whose launchUntilHandover fails unless the screen finishes and starts MainActivity.
 */
package tk.vallatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.JsonObject;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** homeScreen's jobs: API list, registration, categories, recent and popular themes, hand-over. */
public class HomeScreenTest extends ServerTest {
    private static int themeCount() {
        // -1 marks a count that was never saved, which keeps it apart from a real count of zero.
        return prefs(Constants.PREFS_SP_NAME).getInt(Constants.PREFS_SP_KEY_THEME_COUNT, -1);
    }

    @Test
    public void firstLaunchAfterUpdateSyncsRegistersAndHandsOver() throws Exception {
        // an older version left a recent list behind
        try (FileOutputStream old = RuntimeEnvironment.getApplication().openFileOutput("allthemesrecent.txt", 0)) {
            old.write("{\"themes\":[{\"old\":1}]}".getBytes());
        }
        prefs(Constants.PREFS_SP_NAME).edit().putBoolean(Constants.PREFS_SP_KEY_FOR_FIRST_RUN_FILE_RECENT, true).commit();

        launchUntilHandover();

        // Exactly one API-list request was made, and it went over https.
        assertEquals(List.of("https"), server.apiListSchemes);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.app_version),
                server.apiListRequests.get(0).get(Constants.PREFS_SP_KEY_APP_VERSION).getAsString());
        assertEquals("http://themes-server.example/app/wallpaper/list.php",
                prefs(Constants.PREFS_API_NAME).getString(Constants.PREFS_SP_KEY_GET_ALL_WALLPAPER_DETAILS, null));
        assertEquals("10/12/2026", prefs(Constants.PREFS_API_NAME).getString(Constants.PREFS_SP_KEY_VALIDITY, null));
        assertTrue(prefs(Constants.PREFS_SP_NAME).getBoolean(Constants.PREFS_SP_KEY_FOR_FIRST_RUN, false));
        // The token saved on the device is the only token the server received, so registration ran
        // exactly once.
        assertEquals(List.of(prefs(Constants.PREFS_SP_NAME).getString(Constants.PREFS_SP_KEY_FOR_TOKEN, null)), server.tokens);
        assertEquals("01/12/2026", prefs(Constants.PREFS_CATEGORY_NAME).getString(Constants.PREFS_SP_KEY_VALIDITY_CATEGORY, null));
        assertTrue(prefs(Constants.PREFS_CATEGORY_NAME).getString(Constants.PREFS_SP_KEY_CATEGORY_LIST, "").contains("Nature"));
        // The server's data holds six themes, and the recent file starts with id 6, so the newest
        // theme comes first.
        assertEquals(6, themeCount());
        assertTrue(file("allthemesrecent.txt").startsWith("{\"themes\":[{\"id\":6,"));
        assertFalse(file("allthemesrecent.txt").contains("old"));
        assertTrue(file("allthemespopular.txt").startsWith("{\"themes\":[{\"id\":3,\"name\":\"Carbon\""));
        // Built from today's date in the dd/MM/yyyy format the app writes, so the assertion holds
        // on any day.
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()),
                prefs(Constants.PREFS_SP_NAME).getString(Constants.PREFS_SP_KEY_POPULAR_DATE, null));
    }

    @Test
    public void nextLaunchMergesNewThemesInFrontAndKeepsTodaysPopular() throws Exception {
        launchUntilHandover();
        String popular = file("allthemespopular.txt");
        // The first launch saved six themes. Adding ids 7 and 8 stands for themes published since
        // then.
        for (int id = 7; id <= 8; id++) {
            JsonObject theme = new JsonObject();
            theme.addProperty("id", id);
            theme.addProperty("downloads", 1000);
            server.themes.add(theme);
        }

        launchUntilHandover();

        String recent = file("allthemesrecent.txt");
        assertEquals(8, themeCount());
        assertEquals(8, new JSONObject(recent).getJSONArray("themes").length());
        assertTrue(recent.startsWith("{\"themes\":[{\"id\":8,"));
        // New themes go in front in descending id order, giving 8, then 7, then the old list from
        // 6 on.
        assertTrue(recent.indexOf("\"id\":7") < recent.indexOf("\"id\":6"));
        // Popular themes were already fetched today, so the second launch leaves that file exactly
        // as it was.
        assertEquals(popular, file("allthemespopular.txt"));
    }

    @Test
    public void errorReplyResetsTheListAndStartsOver() throws Exception {
        launchUntilHandover();
        // Removes indices 3 to 5, which leaves 3 themes where 6 were saved. The next launch must
        // replace the saved list, giving 3, rather than merge into it.
        server.themes.subList(3, 6).clear();

        launchUntilHandover();

        assertEquals(3, themeCount());
        assertEquals(3, new JSONObject(file("allthemesrecent.txt")).getJSONArray("themes").length());
    }

    @Test
    public void failedRegistrationShowsMaintenance() throws Exception {
        homeScreen home = Robolectric.buildActivity(homeScreen.class).setup().get();
        // Stops the server only once the API list has been stored, so the registration request
        // that follows is the call that fails.
        waitFor(() -> prefs(Constants.PREFS_API_NAME).contains(Constants.PREFS_SP_KEY_USER_DETAILS));
        server.stop();

        waitFor(() -> ShadowToast.showedToast("Server is under maintenance.Please try again later"));
        // Without a saved token the screen stays open; the app does not hand over unless
        // registration succeeded.
        assertFalse(prefs(Constants.PREFS_SP_NAME).contains(Constants.PREFS_SP_KEY_FOR_TOKEN));
        assertFalse(home.isFinishing());
    }

    @Test
    public void withTokenAndNoNetworkOpensMainActivityAtOnce() throws Exception {
        launchUntilHandover();
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes isNetworkAvailable false. The themes are cleared so that any
        // request going out would change the count, so a count still at 6 proves that none went
        // out.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        server.themes.clear();

        launchUntilHandover();
        assertEquals(6, themeCount());
    }

    @Test
    public void failedRequestOpensMainActivityOnlyAfterFirstRun() throws Exception {
        // With the server down from the start, a first run shows the no-connection toast and stays
        // on the screen. Once firstRun is true, the same failure still hands over to MainActivity.
        server.stop();
        homeScreen home = Robolectric.buildActivity(homeScreen.class).setup().get();
        waitFor(() -> ShadowToast.showedToast(RuntimeEnvironment.getApplication().getString(R.string.no_internet_connection)));
        assertFalse(home.isFinishing());

        prefs(Constants.PREFS_SP_NAME).edit().putBoolean(Constants.PREFS_SP_KEY_FOR_FIRST_RUN, true).commit();
        launchUntilHandover();
    }
}
