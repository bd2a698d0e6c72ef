/*
 * Static helpers shared by the screens; there is no instance state. The two visibility helpers
 * each set both the list and its loading/error panel, so exactly one of the two is visible after
 * either call. Downloads go through one background HandlerThread that starts on first use, so they
 * run one at a time, in the order requested, and never on the main thread.
 */
package tk.vallatia;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import tk.vallatia.models.WallpaperItem;
import tk.vallatia.utils.DownloadFile;
import tk.vallatia.utils.PermissionUtils;

/**
 * Helpers shared by the screens.
 */
public class reusablecode {
    /**
     * Downloads run one after another on this thread: DownloadFile blocks while it polls, and its
     * failure toast needs a looper.
     */
    private static Handler downloadHandler;

    public static SharedPreferences getSpecificSharedPrefs(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and this counts as offline.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }

    public static boolean isOnline(Context context) {
        return isNetworkAvailable(context);
    }

    /**
     * "1.2.3" gives 10203: two digits for each of three parts, so later versions give larger numbers.
     */
    public static int convertVersionToInt(String version) {
        // split takes a regex, so the dot is escaped. An unescaped "." would match every character
        // and leave no parts.
        String[] parts = version.split("\\.");
        int number = 0;
        for (int i = 0; i < 3; i++) {
            number = number * 100 + (i < parts.length ? Integer.parseInt(parts[i].trim()) : 0);
        }
        return number;
    }

    /**
     * The channel for the new-theme notifications (API 26 and up).
     */
    public static void createNotificationChannel1(Context context) {
        // NotificationChannel exists only from API 26 on. On older versions this call does
        // nothing. The "themes" id is the channel the new-theme notifications are posted to.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("themes", context.getString(R.string.notification_channel_name),
                    NotificationManager.IMPORTANCE_DEFAULT);
            context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }
    }

    public static boolean isReadStorageAllowed(Activity activity) {
        return PermissionUtils.hasPermission(activity, PermissionUtils.READ_EXTERNAL_STORAGE_PERMISSION_NAME);
    }

    public static void requestStoragePermission(Activity activity) {
        // The system's answer comes back to the activity's onRequestPermissionsResult with
        // READ_EXTERNAL_STORAGE_REQUEST_CODE.
        PermissionUtils.requestPermissionsList(activity, PermissionUtils.READ_EXTERNAL_STORAGE_REQUEST_CODE,
                new String[]{PermissionUtils.READ_EXTERNAL_STORAGE_PERMISSION_NAME});
    }

    /**
     * Hides the list and shows loadingErrorLayout: the progress bar while loading, else the message
     * ("no_data" for the no-wallpapers text) and the Retry button.
     */
    public static void hideRecyclerView(Context context, RecyclerView recyclerView, FrameLayout loadingErrorLayout, boolean isLoading, String message) {
        // Both views are set on every call, so the list and the panel never show together,
        // whatever state came before.
        recyclerView.setVisibility(View.GONE);
        loadingErrorLayout.setVisibility(View.VISIBLE);
        // With isLoading true, only the progress bar shows. With it false, the message and Retry
        // show and the bar hides. For example, passing false with "Timeout" shows "Timeout" and
        // Retry.
        loadingErrorLayout.findViewById(R.id.progressBarErrorLayout).setVisibility(isLoading ? View.VISIBLE : View.GONE);
        TextView messageView = loadingErrorLayout.findViewById(R.id.messageErrorLayout);
        messageView.setText("no_data".equals(message) ? context.getString(R.string.no_wallpapers_txt) : message);
        messageView.setVisibility(isLoading ? View.GONE : View.VISIBLE);
        loadingErrorLayout.findViewById(R.id.retryBtnErrorLayout).setVisibility(isLoading ? View.GONE : View.VISIBLE);
    }

    public static void showRecyclerView(RecyclerView recyclerView, FrameLayout loadingErrorLayout) {
        loadingErrorLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    public static synchronized void downloadImage(Context context, WallpaperItem wallpaperItem, Activity activity, boolean setAsWallpaper) {
        // Creates the thread on first use, and again if the previous one has died, so nothing is
        // posted to a dead looper. Because the method is synchronized, two callers cannot start
        // two threads and break the one-at-a-time order.
        if (downloadHandler == null || !downloadHandler.getLooper().getThread().isAlive()) {
            HandlerThread thread = new HandlerThread("download");
            thread.start();
            downloadHandler = new Handler(thread.getLooper());
        }
        // The runnable keeps the captured arguments and uses them later on the download thread.
        // WallpaperFullscreen passes the application context as context and itself as activity.
        downloadHandler.post(new Runnable() {
            @Override
            public void run() {
                DownloadFile.downloadrawimage(wallpaperItem, context, setAsWallpaper, activity);
            }
        });
    }

    /**
     * Whether the interstitial may show before a download; on until the setting is written.
     */
    public static boolean isShowAdOnWallpaper(Context context) {
        // Read from the settings file at the time of each call, so a change applies to the next
        // download.
        return getSpecificSharedPrefs(context, Constants.PREFS_SP_NAME).getBoolean("showAdOnWallpaper", true);
    }
}
