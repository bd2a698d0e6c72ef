/*
 * Drives the wallpaper upload screen under Robolectric against the test server that ServerTest
 * provides: signing in from the gallery's + button, picking an image, checking and posting the
 * upload form, the My uploads tab with paging, and deleting by long press. Helpers either seed
 * state, as signIn does by writing the sign-in prefs so the + button opens WallpaperUpload
 * directly, or play the other side of an exchange: pick answers the picker intent, signInWith
 * answers the account chooser, and tap presses a dialog button and drains the main looper. Where
 * the outcome comes back from the server after the click returns, the tests poll with waitFor for
 * the toast or the adapter count instead of asserting at once.
 */
package tk.vallatia.wallpaper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.JsonObject;
import com.tylersuehr.chips.ChipsInputLayout;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tk.vallatia.Constants;
import tk.vallatia.R;
import tk.vallatia.ServerTest;

/** Sign-in and uploads: pick, upload, My uploads and delete. */
public class WallpaperUploadTest extends ServerTest {
    /**
     * commit() writes synchronously, so the flag and email are in place before any screen is
     * launched and reads them; GOOGLE_PREFS_NAME is left unset here.
     */
    private static void signIn() {
        prefs(Constants.PREFS_GOOGLE_SP_NAME).edit().putBoolean(Constants.GOOGLE_PREFS_IS_SIGN_IN, true)
                .putString(Constants.GOOGLE_PREFS_EMAIL, "jane.doe@example.com").commit();
    }

    /** The upload screen, opened with the + button of the gallery. */
    private static WallpaperUpload uploadScreen() throws InterruptedException {
        // Callers run signIn() first; signed out, the same click shows the sign-in dialog instead
        // (see signInWith), and WallpaperUpload is not opened.
        WallpaperList list = gallery(launchUntilHandover());
        list.findViewById(R.id.btn_sign_in).performClick();
        return next(list, WallpaperUpload.class);
    }

    /**
     * Resolves the string resource so assertions compare against the exact text ShadowToast
     * recorded.
     */
    private static String toast(int text) {
        return RuntimeEnvironment.getApplication().getString(text);
    }

    /**
     * getNextStartedActivity consumes the picker intent the screen started, so every pick needs a
     * fresh click on mainLinearLayout before it; the file: URI is what
     * ImagePicker.Companion.getFile turns back into a File.
     */
    private static void pick(WallpaperUpload upload, File image) {
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(image)));
    }

    /** A solid image file from the server's data, under the given name. */
    private static File image(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        // Files.copy without REPLACE_EXISTING throws if the target exists, so each name may be
        // used once per test, which is why the tests use harbour.png and bay.png rather than
        // reusing a name.
        Files.copy(new File("stubs/themesserver/data/images/sea.png").toPath(), file.toPath());
        return file;
    }

    private static void addTag(WallpaperUpload upload, String tag) {
        // Child 1 of the ChipsInputLayout is taken as its text field; the DONE editor action is
        // what turns the typed text into a selected chip, as the uploaded tags "blue,sea" later
        // show.
        EditText input = (EditText) ((ChipsInputLayout) upload.findViewById(R.id.chips_input)).getChildAt(1);
        input.setText(tag);
        input.onEditorAction(EditorInfo.IME_ACTION_DONE);
    }

    private static int color(Activity screen, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows attribute references down to the final value, so data holds the
        // colour int the tab text should match rather than a resource id.
        screen.getTheme().resolveAttribute(attr, value, true);
        return value.data;
    }

    /** A finger held on the view past the long-press timeout, then lifted. */
    private static void longPress(View view) {
        long down = SystemClock.uptimeMillis();
        // Both events share the same downTime, so the view treats them as one gesture.
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Idling the main looper 100 ms past the long-press timeout runs the view's pending
        // long-press callback before the UP arrives; a shorter wait would end as a plain tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
        view.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** Taps a dialog's button, whose listener runs from the main looper. */
    private static void tap(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The + button, Sign in, then the account chooser (played by the test) answers. */
    private static void signInWith(WallpaperList list, int resultCode, Intent account) {
        list.findViewById(R.id.btn_sign_in).performClick();
        // Signed out, the + button shows a dialog whose positive button starts the sign-in intent,
        // which GoogleSignInClient here builds as the system account chooser.
        tap(DialogInterface.BUTTON_POSITIVE);
        Intent chooser = shadowOf(list).getNextStartedActivity();
        assertEquals("[com.google]", Arrays.toString(chooser.getStringArrayExtra("allowableAccountTypes")));
        // Plays the chooser's answer; a null Intent or one without KEY_ACCOUNT_NAME makes
        // GoogleSignIn.getSignedInAccountFromIntent return a failed task.
        shadowOf(list).receiveResult(chooser, resultCode, account);
    }

    @Test
    public void signInFromThePlusButton() throws Exception {
        WallpaperList list = gallery(launchUntilHandover());
        signInWith(list, Activity.RESULT_CANCELED, null);
        assertTrue(ShadowToast.showedToast(toast(R.string.something_went_wrong)));
        // signInWith already consumed the chooser intent, so null here means WallpaperUpload was
        // never opened after the cancel.
        assertNull(shadowOf(list).getNextStartedActivity());

        signInWith(list, Activity.RESULT_OK, new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, "jane.doe@example.com"));
        next(list, WallpaperUpload.class);
        assertTrue(prefs(Constants.PREFS_GOOGLE_SP_NAME).getBoolean(Constants.GOOGLE_PREFS_IS_SIGN_IN, false));
        assertEquals("jane.doe@example.com", prefs(Constants.PREFS_GOOGLE_SP_NAME).getString(Constants.GOOGLE_PREFS_EMAIL, null));
        // "jane.doe" is the display name GoogleSignInAccount derives from the email's part before
        // "@".
        assertEquals("jane.doe", prefs(Constants.PREFS_GOOGLE_SP_NAME).getString(Constants.GOOGLE_PREFS_NAME, null));

        // Now signed in, the same button skips the dialog and opens the upload screen directly.
        list.findViewById(R.id.btn_sign_in).performClick();
        next(list, WallpaperUpload.class);
    }

    @Test
    public void picksAnImageAfterAskingForStorageAndRefusesOneOver5MB() throws Exception {
        signIn();
        WallpaperUpload upload = uploadScreen();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        upload.findViewById(R.id.mainLinearLayout).performClick();
        // Denied storage makes the click ask for the permission, with request code 2, instead of
        // opening the picker.
        assertEquals(2, shadowOf(upload).getLastRequestedPermission().requestCode);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        upload.findViewById(R.id.mainLinearLayout).performClick();
        // peek leaves the intent in place so that pick can consume it next.
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(upload).peekNextStartedActivity().getAction());
        pick(upload, image("sea.png"));
        TextView title = upload.findViewById(R.id.wallpaper_title);
        // The title is filled from the file name without its extension: "sea.png" gives "sea".
        assertEquals("sea", title.getText().toString());

        File big = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        // 5,000,001 bytes is one past 5,000,000, the smallest file the size check refuses.
        Files.write(big.toPath(), new byte[5_000_001]);
        upload.findViewById(R.id.mainLinearLayout).performClick();
        pick(upload, big);
        assertTrue(ShadowToast.showedToast(toast(R.string.wallpaper_size_error_txt)));
        // The refusal also clears the previous pick's title, and as the next step shows, no image
        // stays selected either.
        assertEquals("", title.getText().toString());
        upload.findViewById(R.id.uploadFabBtn).performClick();
        assertTrue(ShadowToast.showedToast(toast(R.string.empty_wallpaper_msg)));
    }

    @Test
    public void uploadChecksTheFormThenPostsIt() throws Exception {
        signIn();
        WallpaperUpload upload = uploadScreen();
        // Counted first so that the new record is found at this index once the server appends it.
        int wallpapers = server.wallpapers.size();
        View send = upload.findViewById(R.id.uploadFabBtn);
        // Each check stops the send with its own toast, in this order: no image, then an empty
        // title, then a blank tag.
        send.performClick();
        assertTrue(ShadowToast.showedToast(toast(R.string.empty_wallpaper_msg)));
        upload.findViewById(R.id.mainLinearLayout).performClick();
        pick(upload, image("harbour.png"));
        ((TextView) upload.findViewById(R.id.wallpaper_title)).setText("");
        send.performClick();
        assertTrue(ShadowToast.showedToast(toast(R.string.empty_wallpaper_title_msg)));
        ((TextView) upload.findViewById(R.id.wallpaper_title)).setText("Harbour");
        addTag(upload, " ");
        send.performClick();
        assertTrue(ShadowToast.showedToast(toast(R.string.invalid_category)));
        ((ChipsInputLayout) upload.findViewById(R.id.chips_input)).clearSelectedChips();
        // No failed check posted anything to the server.
        assertEquals(wallpapers, server.wallpapers.size());

        addTag(upload, "blue");
        addTag(upload, "sea");
        send.performClick();
        // The latest dialog right after the click is the loading dialog, with the uploading
        // message.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(upload.getString(R.string.wallpaper_uploading_msg), ((TextView) loading.findViewById(R.id.tv_loading)).getText().toString());
        waitFor(() -> ShadowToast.showedToast(toast(R.string.wallpaper_uploaded_success_msg)));
        JsonObject uploaded = server.wallpapers.get(wallpapers);
        assertEquals("Harbour", uploaded.get("wallpaper_name").getAsString());
        assertEquals("jane.doe", uploaded.get("username").getAsString());
        // Tags are joined with commas in the order their chips were added.
        assertEquals("blue,sea", uploaded.get("tags").getAsString());
        // 90 is the width of the sea.png image copied as harbour.png, read from the picked file.
        assertEquals("90", uploaded.get("width").getAsString());
        assertFalse(loading.isShowing());
        assertEquals("", ((TextView) upload.findViewById(R.id.wallpaper_title)).getText().toString());
        assertEquals(0, ((ChipsInputLayout) upload.findViewById(R.id.chips_input)).getSelectedChips().size());
        // The My uploads grid now holds only the new wallpaper, since the test below shows no
        // server wallpaper is jane.doe's until it is edited.
        waitFor(() -> grid(upload).getAdapter().getItemCount() == 1);

        upload.findViewById(R.id.mainLinearLayout).performClick();
        pick(upload, image("bay.png"));
        // With the server stopped, the post fails and the screen falls back to its generic error
        // toast.
        server.stop();
        send.performClick();
        waitFor(() -> ShadowToast.showedToast(toast(R.string.something_went_wrong)));
    }

    @Test
    public void myUploadsTabListsOnlyMineAndPages() throws Exception {
        signIn();
        WallpaperUpload upload = uploadScreen();
        TextView newTab = upload.findViewById(R.id.tv_new_upload);
        TextView myTab = upload.findViewById(R.id.tv_my_upload);
        TextView message = upload.findViewById(R.id.messageErrorLayout);
        myTab.performClick();
        assertEquals(upload.getString(R.string.my_upload), upload.getTitle().toString());
        assertEquals(View.GONE, upload.findViewById(R.id.newUploadLayout).getVisibility());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.myUploadLayout).getVisibility());
        assertEquals(color(upload, R.attr.selectedColor), myTab.getCurrentTextColor());
        assertEquals(color(upload, R.attr.unSelectedColor), newTab.getCurrentTextColor());
        // With none of the server's wallpapers by jane.doe, the error layout shows the
        // no-wallpapers text, and the delete note stays hidden.
        waitFor(() -> message.getVisibility() == View.VISIBLE);
        assertEquals(upload.getString(R.string.no_wallpapers_txt), message.getText().toString());
        assertEquals(View.GONE, upload.findViewById(R.id.deleteNote).getVisibility());

        server.wallpapers.subList(0, 11).forEach(wallpaper -> wallpaper.addProperty("username", "jane.doe"));
        // Retry reloads the list after the first 11 server wallpapers were made jane.doe's.
        upload.findViewById(R.id.retryBtnErrorLayout).performClick();
        card(upload, 0);
        // The delete note appears once at least one card is listed.
        assertEquals(View.VISIBLE, upload.findViewById(R.id.deleteNote).getVisibility());
        grid(upload).scrollBy(0, 10_000);
        // The count reaches 11 only after the scroll, so the first page held fewer and the next
        // page was fetched.
        waitFor(() -> grid(upload).getAdapter().getItemCount() == 11);

        newTab.performClick();
        assertEquals(upload.getString(R.string.wallpaper_upload_title), upload.getTitle().toString());
        assertEquals(View.VISIBLE, upload.findViewById(R.id.newUploadLayout).getVisibility());
        assertEquals(color(upload, R.attr.selectedColor), newTab.getCurrentTextColor());
    }

    @Test
    public void longPressDeletesMyWallpaper() throws Exception {
        signIn();
        // Three of the server's 12 wallpapers become jane.doe's, so My uploads lists three cards.
        server.wallpapers.subList(0, 3).forEach(wallpaper -> wallpaper.addProperty("username", "jane.doe"));
        WallpaperUpload upload = uploadScreen();
        upload.findViewById(R.id.tv_my_upload).performClick();
        longPress(card(upload, 0).findViewById(R.id.wallpaper_id));
        tap(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(12, server.wallpapers.size());
        // Choosing the negative button deletes nothing on the server and starts no activity.
        assertNull(shadowOf(upload).getNextStartedActivity());

        // performLongClick calls the same long-click listener directly, without the touch timing
        // that longPress checked above.
        card(upload, 0).findViewById(R.id.wallpaper_id).performLongClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        assertEquals(upload.getString(R.string.deleting_wallpaper),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_loading)).getText().toString());
        waitFor(() -> ShadowToast.showedToast(toast(R.string.wallpaper_deleted_success)));
        assertEquals(11, server.wallpapers.size());
        // The grid drops from three cards to two once the delete succeeds.
        waitFor(() -> grid(upload).getAdapter().getItemCount() == 2);
        assertEquals("Forest", ((TextView) card(upload, 0).findViewById(R.id.wallpaperName)).getText().toString());

        server.wallpapers.remove(1); // Forest, gone from the server meanwhile
        // The card still shows a wallpaper the server no longer has, so the delete request fails
        // and only the generic error toast appears.
        card(upload, 0).findViewById(R.id.wallpaper_id).performLongClick();
        tap(DialogInterface.BUTTON_POSITIVE);
        waitFor(() -> ShadowToast.showedToast(toast(R.string.something_went_wrong)));
    }
}
