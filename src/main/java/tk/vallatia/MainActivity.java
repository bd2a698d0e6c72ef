/*
 * Landing screen with a single button that opens the wallpaper gallery. It picks the dark theme
 * unless the darkMode preference holds false.
 */
package tk.vallatia;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import tk.vallatia.wallpaper.WallpaperList;

/**
 * The screen homeScreen hands over to; it opens the wallpaper gallery.
 */
public class MainActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setTheme must run before setContentView, or the inflated views keep the old theme.
        // darkMode defaults to true, so a fresh install starts dark.
        if (getSharedPreferences(Constants.PREFS_SP_NAME, MODE_PRIVATE).getBoolean("darkMode", true)) {
            setTheme(R.style.AppTheme_dark);
        }
        setContentView(R.layout.activity_main);
        findViewById(R.id.btn_wallpapers).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MainActivity.this, WallpaperList.class));
            }
        });
    }
}
