/*
 * Opens every screen once with darkMode true and once with false, and checks the theme resource
 * each one ended up with. A screen that ignores darkMode fails on one of the two passes. No server
 * runs here, so screens that load data just fail their requests, and only the theme is checked.
 */
package tk.vallatia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import tk.vallatia.models.WallpaperItem;
import tk.vallatia.wallpaper.WallpaperFullscreen;
import tk.vallatia.wallpaper.WallpaperList;
import tk.vallatia.wallpaper.WallpaperUpload;

/** Each screen opens in both themes. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    @Test
    public void everyScreenOpensInBothThemes() {
        // Gson builds a WallpaperItem with only id and url set, which is enough for
        // WallpaperFullscreen. That screen needs the extra to exist at all.
        Intent fullscreen = new Intent(RuntimeEnvironment.getApplication(), WallpaperFullscreen.class)
                .putExtra("wallpaper_item_key", new com.google.gson.Gson().fromJson(
                        "{\"id\":\"1\",\"url\":\"http://themes-server.example/a.png\"}", WallpaperItem.class));
        Intent thanks = new Intent(RuntimeEnvironment.getApplication(), tempdownload.class).putExtra("customMsg", "Thanks");
        for (boolean dark : new boolean[]{true, false}) {
            // commit writes synchronously, so every screen built below reads the new value.
            RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFS_SP_NAME, 0).edit().putBoolean("darkMode", dark).commit();
            // Screens call setTheme only in dark mode. In light mode they keep the theme they are
            // declared with, and that must be AppTheme.
            int theme = dark ? R.style.AppTheme_dark : R.style.AppTheme;
            for (Activity activity : new Activity[]{
                    Robolectric.buildActivity(homeScreen.class).setup().get(),
                    Robolectric.buildActivity(MainActivity.class).setup().get(),
                    Robolectric.buildActivity(WallpaperList.class).setup().get(),
                    Robolectric.buildActivity(WallpaperUpload.class).setup().get(),
                    Robolectric.buildActivity(WallpaperFullscreen.class, fullscreen).setup().get(),
                    Robolectric.buildActivity(tempdownload.class, thanks).setup().get()}) {
                assertEquals(activity.getClass().getSimpleName(), theme, (int) org.robolectric.Shadows.shadowOf(activity).callGetThemeResId());
            }
        }
    }
}
