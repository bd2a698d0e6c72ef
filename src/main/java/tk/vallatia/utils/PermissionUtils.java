package tk.vallatia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

/**
 * Reusable util class for checking app permissions and requesting changes.
 * Covers redundant checks for existing and required permissions,
 * required explanations if permission is denied (2nd request prompt)
 * and handling 'never ask again' scenarios.
 */
public class PermissionUtils {

    /**
     * Permission constant for requesting location permissions.
     */
    public static String FINE_LOCATION_PERMISSION_NAME = Manifest.permission.ACCESS_FINE_LOCATION;

    public static String READ_EXTERNAL_STORAGE_PERMISSION_NAME = Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Id to identify a location permission request.
     */
    public static int LOCATION_PERMISSION_REQUEST_CODE = 1;

    public static int READ_EXTERNAL_STORAGE_REQUEST_CODE = 2;


    /**
     * Check whether the runtime permission apis should be used. If not, the
     * permissions are granted by default when installing the app.
     */
    public static boolean useRunTimePermissions() {
        // Runtime permissions start at API 23, the first level above LOLLIPOP_MR1 (22).
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1;
    }


    /**
     * Checks whether a permission is granted.
     */
    public static boolean hasPermission(Activity activity, String permission) {
        // Below API 23 permissions are granted at install, so this reports true.
        if (useRunTimePermissions()) {
            return activity.checkSelfPermission(permission)
                    == PackageManager.PERMISSION_GRANTED;
        }
        return true;
    }


    /**
     * Returns false only if runtime permissions apply and the first permission
     * in the list is already granted.
     */
    public static boolean hasPermissionList(Activity activity, String[] permission) {
        if (useRunTimePermissions()) {
            if (permission.length > 0)
                return !(activity.checkSelfPermission(permission[0])
                        == PackageManager.PERMISSION_GRANTED);
            return true;
        }
        return true;
    }

    /**
     * Requests a runtime permission.
     */
    public static void requestPermissionsList(Activity activity, int requestCode,
                                              String[] permissions) {
        if (useRunTimePermissions()) {
            // Below API 23 no request is made, so no onRequestPermissionsResult arrives.
            activity.requestPermissions(permissions, requestCode);
        }
    }

    public static void requestPermissions(Fragment fragment, String[] permissions,
                                          int requestCode) {
        if (useRunTimePermissions()) {
            // The result goes to the fragment's onRequestPermissionsResult.
            fragment.requestPermissions(permissions, requestCode);
        }
    }

    /**
     * Determines whether to show the permission rationale dialog.
     * This is useful after a permission request is denied (second time) to display an explanation
     * why this app requires that permission.
     */
    public static boolean shouldShowRational(Activity activity, String permissionName) {
        if (useRunTimePermissions()) {
            return activity.shouldShowRequestPermissionRationale(permissionName);
        }
        return false;
    }

    /**
     * Checks whether a permission should be asked (by trying again here).
     */
    public static boolean shouldAskForPermission(Activity activity, @NonNull String permission) {

        // Ask when the permission is not granted and either it was never asked or a rationale is
        // due. If it was asked and no rationale is due, as after "don't ask again", this is false
        // so callers can send the user to settings instead.
        return useRunTimePermissions()
                && !hasPermission(activity, permission)
                && (!hasAskedForPermission(activity, permission) || shouldShowRational(activity, permission));
    }


    /**
     * Shows the app settings screen.
     */
    public static void goToAppSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK opens the settings screen in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    /**
     * Gets whether the permission has already been marked as asked.
     *
     * @param permission A permission your app wants to request.
     * @return Whether the permission was marked as asked before.
     */
    public static boolean hasAskedForPermission(Activity activity, String permission) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // The key is the permission name itself; an absent key means it was never asked.
        return sharedPreferences.getBoolean(permission, false);
    }

    /**
     * Marks the permission asked by user
     */
    public static void markedPermissionAsAsked(Activity activity, String permission) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        // apply() writes to disk asynchronously, but later reads see the new value immediately.
        sharedPreferences.edit().putBoolean(permission, true).apply();
    }

}
