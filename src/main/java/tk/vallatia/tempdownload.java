/*
 * Screen that shows the message passed in the customMsg extra, dark unless darkMode is false. A
 * missing extra sets null, which TextView shows as empty.
 */
package tk.vallatia;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The thank-you screen shown after a wallpaper download; it shows the "customMsg" extra.
 */
public class tempdownload extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme has to be set before setContentView so that the inflated views pick it up.
        if (getSharedPreferences(Constants.PREFS_SP_NAME, MODE_PRIVATE).getBoolean("darkMode", true)) {
            setTheme(R.style.AppTheme_dark);
        }
        setContentView(R.layout.tempdownload);
        ((TextView) findViewById(R.id.tv_custom_msg)).setText(getIntent().getStringExtra("customMsg"));
    }
}
