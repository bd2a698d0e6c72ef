/*
 * End-to-end tests of the gallery over the local themes server. Each one launches the app until it
 * reaches MainActivity, opens the gallery and drives it through the grid, the retry panel,
 * downloads and the full-screen screen. Robolectric's DownloadManager only records requests, so
 * completeDownload plays the system's part: it fetches the file through the proxy and sets the
 * request's status. Results are read from views, toasts, started intents, download records and
 * files on the emulated external storage.
 */
package tk.vallatia.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.NetworkDispatcher;

import androidx.appcompat.app.ActionBar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import tk.vallatia.MainActivity;
import tk.vallatia.R;
import tk.vallatia.ServerTest;
import tk.vallatia.tempdownload;

/** The gallery: browse, download, full screen and set as wallpaper. */
public class WallpaperListTest extends ServerTest {
    /** Plays the download service's part for the app's download: the file, then the status. */
    private static File completeDownload(int status) throws Exception {
        DownloadManager downloads = downloads();
        ShadowDownloadManager shadow = shadowOf(downloads);
        // Runs the looper until the app has queued a request; the app queues it from its download
        // thread.
        waitFor(() -> shadow.getRequestCount() > 0);
        Cursor cursor = downloads.query(new DownloadManager.Query());
        cursor.moveToFirst();
        // Takes the first row of the query, so when several downloads are pending, only that one
        // is completed.
        ShadowDownloadManager.ShadowRequest request = shadowOf(shadow.getRequest(cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_ID))));
        File file = new File(request.getDestination().getPath());
        if (status == DownloadManager.STATUS_SUCCESSFUL) {
            // Fetched through the proxy from the local server. Files.copy throws if the
            // destination already exists, so each file name can be downloaded only once per test.
            try (InputStream image = new URL(request.getUri().toString()).openStream()) {
                Files.copy(image, file.toPath());
            }
        }
        // The status is set only after the file is fully written, so an app that waits for success
        // finds the whole file.
        request.setStatus(status);
        return file;
    }

    private static DownloadManager downloads() {
        return (DownloadManager) RuntimeEnvironment.getApplication().getSystemService(Context.DOWNLOAD_SERVICE);
    }

    private static long dispatchers() {
        // Counts Volley's network threads. The test compares this count before and after loading a
        // page, to check that paging creates no new request queue.
        return Thread.getAllStackTraces().keySet().stream().filter(thread -> thread instanceof NetworkDispatcher).count();
    }

    private static TextView message(WallpaperList list) {
        return list.findViewById(R.id.messageErrorLayout);
    }

    @Test
    public void browsesPagesInTwoColumnsAndGoesUp() throws Exception {
        WallpaperList list = gallery(launchUntilHandover());
        RecyclerView grid = grid(list);
        View first = card(list, 0);
        // Two columns and a first page of ten items.
        assertEquals(2, ((StaggeredGridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(10, grid.getAdapter().getItemCount());
        assertEquals("Lemon", ((TextView) first.findViewById(R.id.wallpaperName)).getText().toString());
        ImageView image = first.findViewById(R.id.wallpaper_id);
        assertEquals("90:160", ((ConstraintLayout.LayoutParams) image.getLayoutParams()).dimensionRatio);
        waitFor(() -> image.getDrawable() != null);

        List<String> changes = new ArrayList<>();
        grid.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                changes.add("+" + start);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                changes.add("-" + start);
            }
        });
        long dispatchers = dispatchers();
        // Scrolling far past the end loads the next page. The only range events are one insertion
        // and then one removal at position 10, while the total grows from 10 to 12.
        grid.scrollBy(0, 10_000);
        waitFor(() -> grid.getAdapter().getItemCount() == 12);
        assertEquals(List.of("+10", "-10"), changes);
        assertEquals(dispatchers, dispatchers());

        // The Up arrow shows, and its parent screen is MainActivity.
        assertTrue((list.getSupportActionBar().getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0);
        assertEquals(MainActivity.class.getName(), list.getSupportParentActivityIntent().getComponent().getClassName());
    }

    @Test
    public void emptyGalleryShowsNoData() throws Exception {
        // An empty list makes the gallery show the no-wallpapers text in place of the grid,
        // through hideRecyclerView's no_data case.
        server.wallpapers.clear();
        WallpaperList list = gallery(launchUntilHandover());
        waitFor(() -> message(list).getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.no_wallpapers_txt), message(list).getText().toString());
        assertEquals(View.GONE, grid(list).getVisibility());
    }

    @Test
    public void failedRequestShowsErrorAndRetryLoads() throws Exception {
        MainActivity main = launchUntilHandover();
        // The wallpaper-list address changes before the gallery opens, so its request fails with
        // the generic error and Retry.
        server.addresses.put("get_all_wallpaper_details", "/app/wallpaper/moved.php");
        WallpaperList list = gallery(main);
        View retry = list.findViewById(R.id.retryBtnErrorLayout);
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.something_went_wrong), message(list).getText().toString());

        // The address is restored before Retry, so the second attempt fills the grid and the grid
        // becomes visible again.
        server.addresses.put("get_all_wallpaper_details", "/app/wallpaper/list.php");
        retry.performClick();
        card(list, 0);
        assertEquals(View.VISIBLE, grid(list).getVisibility());

        // With the server stopped, the failure reads as no connection rather than the generic
        // error; the two kinds of failure show different text.
        server.stop();
        retry.performClick();
        waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals(list.getString(R.string.no_internet_connection), message(list).getText().toString());
    }

    @Test
    public void downloadShowsAdThenThanksAndCopiesTheImage() throws Exception {
        WallpaperList list = gallery(launchUntilHandover());
        // With the ad setting at its default, the thank-you screen opens on the click, before the
        // download completes.
        card(list, 0).findViewById(R.id.btn_download).performClick();

        tempdownload thanks = next(list, tempdownload.class);
        assertEquals("Thank You! \n Wallpaper Download Completed.", ((TextView) thanks.findViewById(R.id.tv_custom_msg)).getText().toString());
        File downloaded = completeDownload(DownloadManager.STATUS_SUCCESSFUL);
        // The file lands in the public Pictures directory, which ServerTest placed under external
        // storage, and it is named after the wallpaper.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pictures/lemon.png"), downloaded);
        File copy = new File(Environment.getExternalStorageDirectory(), "Osm Themes/Wallpapers/lemon.png");
        // The app then copies the file into its own folder. Equal lengths show the copy has
        // finished.
        waitFor(() -> copy.length() == downloaded.length());
    }

    @Test
    public void failedDownloadToastsAndAdSettingOffShowsNoAd() throws Exception {
        WallpaperList list = gallery(launchUntilHandover());
        // Written after the gallery opened, so the check happens at click time.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putBoolean("showAdOnWallpaper", false).commit();
        card(list, 1).findViewById(R.id.btn_download).performClick();

        completeDownload(DownloadManager.STATUS_FAILED);
        waitFor(() -> ShadowToast.showedToast("Wallpaper download failed."));
        // A failed download with the ad setting off gives only the toast, and no screen starts.
        assertEquals(null, shadowOf(list).getNextStartedActivity());

        // cancelled from the notification, which removes its row: the next download still starts
        card(list, 2).findViewById(R.id.btn_download).performClick();
        waitFor(() -> shadowOf(downloads()).getRequestCount() == 2);
        // Removes a download's row, as cancelling from the notification does. The count returning
        // to 2 after the next click means one row was removed and one new request was queued.
        downloads().remove(1);
        card(list, 3).findViewById(R.id.btn_download).performClick();
        waitFor(() -> shadowOf(downloads()).getRequestCount() == 2);
    }

    @Test
    public void opensFullScreenAndSetsAsWallpaper() throws Exception {
        WallpaperList list = gallery(launchUntilHandover());
        card(list, 2).findViewById(R.id.wallpaper_id).performClick();
        WallpaperFullscreen fullscreen = next(list, WallpaperFullscreen.class);
        ImageView image = fullscreen.findViewById(R.id.fullscreen_image);
        waitFor(() -> image.getDrawable() != null);

        fullscreen.findViewById(R.id.btn_set_wallpaper).performClick();
        // After a successful download, set-as-wallpaper opens a chooser around an ATTACH_DATA
        // intent for the file's content URI, granting read permission to whichever app the user
        // picks.
        completeDownload(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> shadowOf(fullscreen).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(fullscreen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Set as:", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("content://tk.vallatia.provider/external/Pictures/stone.png", attach.getData().toString());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A second press, with the file already downloaded, opens the chooser again without a new
        // download request.
        fullscreen.findViewById(R.id.btn_set_wallpaper).performClick();
        waitFor(() -> shadowOf(fullscreen).peekNextStartedActivity() != null);
        assertEquals(1, shadowOf(downloads()).getRequestCount());
    }
}
