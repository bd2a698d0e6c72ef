/*
 * Full-screen preview of one wallpaper. It reads the WallpaperItem serialized into the launching
 * Intent, loads its full-resolution url with Glide, and on the button press queues that item on
 * the shared download thread with setAsWallpaper true.
 */
package tk.vallatia.wallpaper;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;

import tk.vallatia.Constants;
import tk.vallatia.R;
import tk.vallatia.models.WallpaperItem;
import tk.vallatia.reusablecode;

/**
 * Shows the wallpaper in "wallpaper_item_key" full screen, with a button that sets it as wallpaper.
 */
public class WallpaperFullscreen extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getSharedPreferences(Constants.PREFS_SP_NAME, MODE_PRIVATE).getBoolean("darkMode", true)) {
            setTheme(R.style.AppTheme_dark);
        }
        setContentView(R.layout.wallpaper_fullscreen);
        // The extra is required. Without it this cast yields null and the next line throws.
        final WallpaperItem wallpaperItem = (WallpaperItem) getIntent().getSerializableExtra("wallpaper_item_key");
        // Glide.with(this) ties the load to this activity's lifecycle, so the request stops when
        // the screen is destroyed.
        Glide.with(this).load(wallpaperItem.getUrl()).into((ImageView) findViewById(R.id.fullscreen_image));
        findViewById(R.id.btn_set_wallpaper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setAsWallpaper true makes the finished download open the "Set as:" chooser, as
                // WallpaperListTest checks, instead of the thank-you path.
                reusablecode.downloadImage(getApplicationContext(), wallpaperItem, WallpaperFullscreen.this, true);
            }
        });
    }
}
