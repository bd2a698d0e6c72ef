/*
 * Walks one storage permission through a MainActivity built by Robolectric. At first it is unasked
 * and should be asked; a request is then recorded with its request code, and the permission is
 * marked asked. From then on, whether to ask again follows the shadow package manager's rationale
 * flag, until a grant ends the asking. Last, it checks the settings intent opened for the app.
 */
package tk.vallatia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import tk.vallatia.MainActivity;

/** PermissionUtils' public calls, as a screen makes them. */
@RunWith(RobolectricTestRunner.class)
public class PermissionUtilsTest {
    private static final String STORAGE = Manifest.permission.READ_EXTERNAL_STORAGE;

    @Test
    public void asksUntilDontAskAgainAndOpensSettings() {
        MainActivity screen = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(PermissionUtils.hasAskedForPermission(screen, STORAGE));
        assertTrue(PermissionUtils.shouldAskForPermission(screen, STORAGE));

        PermissionUtils.requestPermissionsList(screen, PermissionUtils.READ_EXTERNAL_STORAGE_REQUEST_CODE, new String[]{STORAGE});
        // Robolectric's shadow keeps the last permission request, so its code can be checked
        // without any dialog being shown.
        assertEquals(PermissionUtils.READ_EXTERNAL_STORAGE_REQUEST_CODE, shadowOf(screen).getLastRequestedPermission().requestCode);
        PermissionUtils.markedPermissionAsAsked(screen, STORAGE);
        assertTrue(PermissionUtils.hasAskedForPermission(screen, STORAGE));
        // Asked before and a rationale due: asking is still expected.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        assertTrue(PermissionUtils.shouldAskForPermission(screen, STORAGE));
        // "don't ask again": asked before, no rationale due
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, false);
        assertFalse(PermissionUtils.shouldAskForPermission(screen, STORAGE));

        // Once the shadow application holds the grant, asking is expected to stop whatever the
        // rationale flag says.
        shadowOf(screen.getApplication()).grantPermissions(STORAGE);
        assertTrue(PermissionUtils.hasPermission(screen, STORAGE));
        assertFalse(PermissionUtils.shouldAskForPermission(screen, STORAGE));

        PermissionUtils.goToAppSettings(screen);
        Intent settings = shadowOf(screen).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The expected text carries the app's package name, so this check changes if the
        // application id does.
        assertEquals("package:tk.vallatia", settings.getData().toString());
    }
}
