/*
 * Downloads a wallpaper through the system DownloadManager into the public Pictures folder. It
 * then either copies the file into the app's own wallpapers folder or opens a chooser to set it as
 * a wallpaper. The URL's last path segment is the file name and acts as the key: if a file of that
 * name already exists in Pictures, no download starts, and the chooser opens at once only when a
 * wallpaper is being set. downloadrawimage blocks the calling thread while it polls the download's
 * row until the download succeeds, fails or disappears. scanMedia asks the media scanner to index
 * a path.
 */
package tk.vallatia.utils;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import tk.vallatia.models.WallpaperItem;

public class DownloadFile {
    public static void downloadrawimage(WallpaperItem wallpaperItem, Context context, Boolean isSetasWallpaper, Activity activity) {
        // For example ".../images/sunset.jpg" gives "sunset.jpg"; a URL with no slash keeps the
        // whole string, because lastIndexOf returns -1 and the start index becomes 0.
        String filename = wallpaperItem.getUrl().substring(wallpaperItem.getUrl().lastIndexOf('/') + 1);
        filename.substring(filename.lastIndexOf("."));
        filename.substring(filename.lastIndexOf(".") + 1);

        // Created up front so the copy step below has a target folder.
        File dm = new File(Environment.getExternalStorageDirectory() + "/Osm Themes/Wallpapers/");
        if (!dm.exists()) {
            dm.mkdirs();
        }

        String path = Environment.getExternalStorageDirectory() + "/Android/data/tk.vallatia/temp";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        String path_dr = Environment.getExternalStorageDirectory() + "/Osm Themes/Wallpapers/" + filename;
        // Pictures is where the request below saves the file, so a file of this name there means
        // it was downloaded before.
        String check = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + filename;
        File temp_file = new File(check);

        if (temp_file.exists() == false) {
            // Get an instance of the Download Manager
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            Uri downloadUri = Uri.parse(wallpaperItem.getUrl());

            // Create a request for the download manager
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Wi-Fi and mobile data, roaming included, are both allowed, so no network type holds
            // the download back.
            request.setAllowedNetworkTypes(
                    DownloadManager.Request.NETWORK_WIFI |
                            DownloadManager.Request.NETWORK_MOBILE)
                    .setAllowedOverRoaming(true)
                    .setTitle(filename)
                    .setMimeType("image/*")
                    .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE)
                    .setVisibleInDownloadsUi(false)
                    .setDestinationInExternalPublicDir(Environment.DIRECTORY_PICTURES, filename);
            // Lets the media scanner index the file once DownloadManager finishes.
            request.allowScanningByMediaScanner();

            // Enqueue the download
            long downloadId = downloadManager.enqueue(request);

            // Poll the download status until it succeeds or fails
            boolean downloading = true;
            // STATUS_SUCCESSFUL, STATUS_FAILED and a cancelled download, whose row is gone, end the
            // loop; pending and paused statuses keep polling.
            while (downloading) {

                // A fresh query filtered to this id is made on each pass, and its cursor is closed
                // at the end of every pass.
                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadId);

                Cursor cursor = downloadManager.query(q);
                if (cursor.moveToFirst()) {
                    int bytes_downloaded = cursor.getInt(cursor.getColumnIndex(
                            DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    int bytes_total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    switch (status) {
                        case DownloadManager.STATUS_RUNNING:
                            long total_size = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                            if (total_size >= 0L) {
                                long dl_progress = cursor.getLong(cursor.getColumnIndex(
                                        DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100L / total_size;
                            }
                            break;

                        case DownloadManager.STATUS_SUCCESSFUL:
                            downloading = false;

                            // Points at the finished file in Pictures so that galleries list it.
                            String latestpath = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + filename;
                            scanMedia(latestpath, context);
                            // Setting a wallpaper uses the Pictures file directly; this path makes
                            // no copy in the wallpapers folder.
                            if (isSetasWallpaper) {
                                setrawimage(filename, context, activity);

                            } else {
                                try {
                                    File from = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_PICTURES + "/" + filename);
                                    File to = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Osm Themes/Wallpapers/" + filename);

                                    // Copies 1024 bytes at a time until read returns -1 at the end
                                    // of the file.
                                    InputStream in = new FileInputStream(from);
                                    OutputStream out = new FileOutputStream(to);

                                    byte[] buf = new byte[1024];
                                    int len;
                                    while ((len = in.read(buf)) > 0) {
                                        out.write(buf, 0, len);
                                    }
                                    in.close();
                                    out.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    Toast.makeText(context, "Wallpaper download failed.", Toast.LENGTH_SHORT).show();
                                }
                                scanMedia(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + filename, context);
                            }


                            break;

                        case DownloadManager.STATUS_FAILED:
                            Toast.makeText(context, "Wallpaper download failed.", Toast.LENGTH_SHORT).show();

                            downloading = false;
                            break;
                    }
                } else {
                    downloading = false;
                }
                cursor.close();
            }
        } else {
            // The file is already in Pictures, so nothing is fetched; when only saving, nothing
            // else happens and no copy is made.
            if (isSetasWallpaper) {
                setrawimage(filename, context, activity);

            }
        }

    }

    /**
     * Opens a chooser for ACTION_ATTACH_DATA on the Pictures file, so the user picks an app to use
     * the image with, such as for setting a wallpaper.
     */
    public static void setrawimage(String filename, Context context, Activity activity) {
        File file_s = new File(Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES + "/" + filename);

        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        //set MIME type for image
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file_s), "image/*");
        } else {
            intent.setDataAndType(Uri.fromFile(file_s), "image/*");
        }
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra("mimeType", "image/*");

        activity.startActivity(Intent.createChooser(intent, "Set as:"));

    }

    /**
     * Broadcasts a scan request for one file so the media store picks it up; it only asks and does
     * not wait for the scan.
     */
    public static void scanMedia(String path, Context context) {
        File file = new File(path);
        Uri uri = Uri.fromFile(file);
        Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        context.sendBroadcast(scanFileIntent);
    }
}
