/*
 * Robolectric tests for sending files and phone photos to cloud albums on a test server. An album
 * screen opens a five-cell file-type dialog, and the system chooser's answer is fed back through
 * shadows. UploadFileInfoActivity or LocalPhoto2Activity then upload the chosen files. setUp
 * resets Bimp's static selection, registers three generated photos as the phone's images with read
 * permission, and signs a new owner in. The token is kept for direct server calls. The helpers
 * replay the chooser (choose), the ImageFile picker (pick) and the album-choice dialog (upload).
 * They read albums back through FileParserUtils so results can be compared by file name.
 */
package com.galvatec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galvatec.mobile.R;
import com.galvatec.mobile.TestSupport;
import com.galvatec.mobile.adapter.FileUploadGridViewAdapter;
import com.galvatec.mobile.model.AlbumListBean;
import com.galvatec.mobile.model.SlideShowBean;
import com.galvatec.mobile.util.CommonProgressDialog;
import com.galvatec.mobile.util.FileParserUtils;
import com.galvatec.photo.util.Bimp;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/** A file chosen on the phone uploaded to an album (UploadFileInfoActivity), phone photos sent to an album (LocalPhoto2Activity). */
@RunWith(RobolectricTestRunner.class)
public class PhoneUploadJobsTest {

    /**
     * This folder holds the generated photos and the notes.txt file, and it is fresh for each
     * test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The same application is used for sign-in, preferences, permissions, popups and the adapter
     * test.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * This is the access token of the owner signed in by setUp, and every direct server call
     * appends it.
     */
    private String token;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void phoneWithThreePhotosAndAnOwnerSignedIn() {
        // tempSelectBitmap and max are static, so earlier tests' picks would otherwise leak into
        // counts such as "Upload (2/9)".
        Bimp.tempSelectBitmap.clear();
        Bimp.max = 0;
        List<File> photos = new ArrayList<>();
        for (String name : new String[] {"a.png", "b.png", "c.png"}) {
            // Each file gets its name's hash code as the int argument, so the three images differ.
            photos.add(TestSupport.photo(folder.getRoot(), name, name.hashCode()));
        }
        // These three files become the phone's photos. pick and the photo screens wait for exactly
        // three cells.
        TestSupport.phonePhotos(photos.toArray(new File[0]));
        // With READ_MEDIA_IMAGES already granted, the photo screens list media without asking.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        token = TestSupport.signIn(app, TestSupport.registerOwner("secret1", TestSupport.unique("SN")), "secret1");
    }

    @Test
    public void uploadFilesChosenOnThePhoneToAnAlbum() throws IOException {
        TestSupport.call("album/add?name=Summer&access_token=" + token);
        TestSupport.call("album/add?name=Winter&access_token=" + token);
        AlbumInfoTwoActivity albums = Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get();
        GridView grid = albums.findViewById(R.id.gridview);
        // The test waits for both album cells before tapping upload.
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        albums.findViewById(R.id.bt_upload).performClick();
        choose(albums, 0, "image/*", Uri.parse("content://media/external/images/media/2"));
        Intent next = shadowOf(albums).getNextStartedActivity();
        // The album names travel as one string with each name followed by '#': "Summer#Winter#"
        // for two albums.
        assertEquals("Summer#Winter#", next.getStringExtra("albumName"));

        UploadFileInfoActivity upload = Robolectric.buildActivity(UploadFileInfoActivity.class, next).setup().get();
        upload.findViewById(R.id.bt_add_more).performClick();
        File notes = folder.newFile("notes.txt");
        try (FileWriter out = new FileWriter(notes)) {
            out.write("shopping list");
        }
        choose(upload, 4, "*/*", Uri.fromFile(notes));
        GridView files = upload.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> files.getChildCount() == 2);
        // The first cell is the image chosen earlier as media/2, which shows as b.png.
        assertEquals("b.png", ((TextView) files.getChildAt(0).findViewById(R.id.filename)).getText().toString());

        Button go = upload.findViewById(R.id.bt_upload);
        // With two albums, the first tap opens a popup list instead of uploading. Item 1 picks
        // Winter and relabels the button "Go", and the second tap sends.
        go.performClick();
        ListView groups = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.lvGroup);
        groups.performItemClick(null, 1, 1);
        assertEquals("Go", go.getText().toString());
        go.performClick();
        TestSupport.waitFor(upload::isFinishing);
        assertEquals("Server processing over", ShadowToast.getTextOfLatestToast());
        // Both files reach Winter in the order they were added.
        assertEquals(List.of("b.png", "notes.txt"), names(albumPhotos("Winter")));
    }

    @Test
    public void withOneAlbumTheFileGoesStraightToIt() {
        TestSupport.call("album/add?name=Summer&access_token=" + token);
        // With one album the button already reads "Go", and a single tap uploads media/1, which is
        // a.png, to Summer.
        UploadFileInfoActivity upload = uploadScreen();
        Button go = upload.findViewById(R.id.bt_upload);
        assertEquals("Go", go.getText().toString());
        go.performClick();
        TestSupport.waitFor(upload::isFinishing);
        assertEquals(List.of("a.png"), names(albumPhotos("Summer")));
    }

    @Test
    public void anUploadTheServerRefusesIsReported() {
        TestSupport.call("album/add?name=Summer&access_token=" + token);
        UploadFileInfoActivity upload = uploadScreen();
        // Index 1 is Summer because the account already holds one album at index 0. Deleting
        // Summer after the screen opened makes the server refuse the upload, and the screen stays
        // open.
        TestSupport.call("album/delete?album_id=" + albums().get(1).getID() + "&access_token=" + token);
        upload.findViewById(R.id.bt_upload).performClick();
        TestSupport.waitFor(() -> "upload over,maybe something wrong".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(upload.isFinishing());

        // The user may try again: the second tap sends again and is refused again.
        upload.findViewById(R.id.bt_upload).performClick();
        TestSupport.waitFor(() -> "upload over,maybe something wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aReusedFileCellShowsOnlyItsOwnFile() {
        // The bitmap file is decoded into a thumbnail asynchronously, so the test polls until the
        // first pixel reads 0xffff0000, the given colour at full alpha.
        File picture = TestSupport.photo(folder.getRoot(), "d.bmp", 0xff0000);
        GridView grid = new GridView(app);
        FileUploadGridViewAdapter adapter = new FileUploadGridViewAdapter(app, List.of(picture.getPath(), "/sdcard/notes.txt"), null, grid);
        View cell = adapter.getView(0, null, grid);
        ImageView icon = cell.findViewById(R.id.slideshowImg);
        TestSupport.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) icon.getDrawable()).getBitmap().getPixel(0, 0) == 0xffff0000);
        // Rebinding the same cell to the text path clears its image, so the old thumbnail does not
        // show through.
        adapter.getView(1, cell, grid);
        assertNull(icon.getDrawable());
        adapter.getView(0, cell, grid);
        // Binding the cell back to the image leaves no background drawable behind.
        assertNull(icon.getBackground());
    }

    @Test
    public void afterALongKeyPressBackStillLeavesThePhonePhotos() {
        LocalPhoto2Activity screen = Robolectric.buildActivity(LocalPhoto2Activity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        // Volume-up is pressed, then repeated with FLAG_LONG_PRESS after 600 ms, then released.
        // The back press that follows must still finish the screen.
        screen.dispatchKeyEvent(new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 0));
        screen.dispatchKeyEvent(new KeyEvent(t, t + 600, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS));
        screen.dispatchKeyEvent(new KeyEvent(t, t + 700, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP, 0));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void sendPhonePhotosToCloudAlbums() {
        TestSupport.call("album/add?name=Summer&access_token=" + token);
        TestSupport.call("album/add?name=Winter&access_token=" + token);
        MainUiActivity main = Robolectric.buildActivity(MainUiActivity.class,
                new Intent(app, MainUiActivity.class).putExtra("NewUser", "No")).setup().get();
        main.findViewById(R.id.mainui_bt1).performClick();
        // Opening LocalPhoto2Activity at once starts the ImageFile picker, whose intent pick
        // consumes.
        ActivityController<LocalPhoto2Activity> screen = Robolectric.buildActivity(LocalPhoto2Activity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        // Picker positions 0 and 2 are c.png and a.png. The label counts 2 of at most 9.
        pick(screen, 0, 2);
        Button send = screen.get().findViewById(R.id.bt_upload_photo);
        assertEquals("Upload (2/9)", send.getText().toString());

        GridView strip = screen.get().findViewById(R.id.noScrollgridview);
        // The strip has one cell for each picked photo plus a trailing cell. In the empty case
        // that trailing cell reopens the picker.
        TestSupport.waitFor(() -> strip.getChildCount() == 3);
        strip.performItemClick(strip.getChildAt(1), 1, 1);
        Intent preview = shadowOf(screen.get()).getNextStartedActivity();
        // Tapping photo cell 1 opens the gallery preview at ID 1, and its button shows the same
        // 2/9 count.
        assertEquals(1, preview.getIntExtra("ID", -1));
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, preview).setup().get();
        assertEquals("Done(2/9)", ((Button) gallery.findViewById(R.id.send_button)).getText().toString());
        gallery.findViewById(R.id.gallery_back).performClick();
        assertTrue(gallery.isFinishing());

        albumsKnown(screen);
        // Sending also copies the photos to the owner's frame, so the test waits until OWNERID
        // holds that frame's id.
        String frame = new FileParserUtils().getFrameInfo(TestSupport.API + "frame/list?access_token=" + token).get(0).getID();
        TestSupport.waitFor(() -> frame.equals(app.getSharedPreferences("userInfo", 0).getString("OWNERID", "")));
        send.performClick();
        // In the album-choice list, index 1 is Winter.
        upload(1);
        assertEquals(List.of("c.png", "a.png"), names(albumPhotos("Winter")));
        // they go to the owner's frame too
        assertEquals(List.of("c.png", "a.png"), names(new FileParserUtils().getSlideShowAll(
                TestSupport.API + "frame/photos?frame_id=" + frame + "&access_token=" + token)));
        // After the upload the button returns to its idle label.
        assertEquals("Send Photos to Cloud Album", send.getText().toString());

        pick(screen, 1);
        send.performClick();
        upload(0);
        assertEquals(List.of("b.png"), names(albumPhotos("Summer")));
    }

    @Test
    public void withNothingPickedItSaysSoAndWithOnlyTheGuestAlbumItOffersToCreateOne() {
        ActivityController<LocalPhoto2Activity> screen = Robolectric.buildActivity(LocalPhoto2Activity.class).setup();
        Intent pick = shadowOf(screen.get()).getNextStartedActivity();
        // The screen is paused and stopped while the picker covers it, then restarted when the
        // picker is cancelled with nothing chosen.
        screen.pause().stop();
        ImageFile picker = Robolectric.buildActivity(ImageFile.class, pick).setup().get();
        picker.findViewById(R.id.cancel).performClick();
        assertTrue(picker.isFinishing());
        screen.restart().resume();
        Button send = screen.get().findViewById(R.id.bt_upload_photo);
        albumsKnown(screen);
        send.performClick();
        // With nothing picked, send only shows a toast.
        assertEquals("Please select photos", ShadowToast.getTextOfLatestToast());

        GridView strip = screen.get().findViewById(R.id.noScrollgridview);
        TestSupport.waitFor(() -> strip.getChildCount() == 1);
        // With nothing picked, the strip holds only the trailing cell, and tapping it starts the
        // picker again.
        strip.performItemClick(strip.getChildAt(0), 0, 0);
        pick(screen, 1);
        // With only the account's starting album, send opens a create-album dialog instead of the
        // album list.
        send.performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        // The button with the dialog_btn_cancel id creates the album. An empty name only gives a
        // toast, and "Holiday" creates the album.
        create.findViewById(R.id.dialog_btn_cancel).performClick();
        assertEquals("Please input the new album name", ShadowToast.getTextOfLatestToast());
        ((EditText) create.findViewById(R.id.dialog_content)).setText("Holiday");
        create.findViewById(R.id.dialog_btn_cancel).performClick();
        TestSupport.waitFor(() -> "Create new album successfully.".equals(ShadowToast.getTextOfLatestToast()));
        // The new album follows the starting album at index 1.
        assertEquals("Holiday", albums().get(1).getName());

        albumsKnown(screen);
        send.performClick();
        // The choice list leaves out the starting album, so index 0 is Holiday, just as it was
        // Summer in the earlier test.
        upload(0);
        assertEquals(List.of("b.png"), names(albumPhotos("Holiday")));
    }

    @Test
    public void theOlderAlbumAndPhoneScreensStillOpenAndTheAlbumOneOffersEveryAlbumToTheUpload() {
        TestSupport.call("album/add?name=Summer&access_token=" + token);
        AlbumInfoActivity albums = Robolectric.buildActivity(AlbumInfoActivity.class).setup().get();
        GridView grid = albums.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        albums.findViewById(R.id.bt_upload).performClick();
        choose(albums, 0, "image/*", Uri.parse("content://media/external/images/media/3"));
        // The older album screen passes its one album the same way, as "Summer#".
        assertEquals("Summer#", shadowOf(albums).getNextStartedActivity().getStringExtra("albumName"));

        LocalPhotoActivity phone = Robolectric.buildActivity(LocalPhotoActivity.class).setup().get();
        GridView photos = phone.findViewById(R.id.showallphoto_myFrame);
        // The older phone screen lists all three phone photos.
        TestSupport.waitFor(() -> photos.getChildCount() == 3);
    }

    @Test
    public void anAccountWithNoAlbumIsToldSoWhenItPicksAFileToUpload() {
        // A guest with no frame signs in over the owner. Its album list is empty, so the screen
        // reports it on load.
        TestSupport.signIn(app, TestSupport.registerGuest("secret2", null, null), "secret2");
        AlbumInfoTwoActivity albums = Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get();
        TestSupport.waitFor(() -> "You have no album!".equals(ShadowToast.getTextOfLatestToast()));
        albums.findViewById(R.id.bt_upload).performClick();
        // Toasts are reset so the next assertion proves the chooser result raises the message
        // again.
        ShadowToast.reset();
        choose(albums, 0, "image/*", Uri.parse("content://media/external/images/media/2"));
        assertEquals("You have no album!", ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private List<AlbumListBean> albums() {
        // The album list is read from the server on every call, in the server's order.
        return new FileParserUtils().getAlbumListAll(TestSupport.API + "album/list?access_token=" + token);
    }

    private List<SlideShowBean> albumPhotos(String name) {
        // get() throws if no album has that name, which fails the test.
        String id = albums().stream().filter(a -> a.getName().equals(name)).findFirst().get().getID();
        return new FileParserUtils().getSlideShowAll(TestSupport.API + "album/detail?album_id=" + id + "&access_token=" + token);
    }

    private static List<String> names(List<SlideShowBean> photos) {
        List<String> names = new ArrayList<>();
        photos.forEach(p -> names.add(p.getName()));
        return names;
    }

    /** The upload screen as the album screen opens it for the phone's first photo. */
    private UploadFileInfoActivity uploadScreen() {
        AlbumInfoTwoActivity albums = Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get();
        GridView grid = albums.findViewById(R.id.gridview);
        // The test waits for the single album cell before tapping upload.
        TestSupport.waitFor(() -> grid.getChildCount() == 1);
        albums.findViewById(R.id.bt_upload).performClick();
        // media/1 is the phone photo that arrives as a.png.
        choose(albums, 0, "image/*", Uri.parse("content://media/external/images/media/1"));
        return Robolectric.buildActivity(UploadFileInfoActivity.class, shadowOf(albums).getNextStartedActivity()).setup().get();
    }

    /** Taps a cell of the file-type dialog, then the system's file chooser hands back this Uri. */
    private static void choose(Activity activity, int type, String mime, Uri chosen) {
        GridView types = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.gv_choice);
        // All five type cells must be laid out before getChildAt(type) can find the one to tap.
        TestSupport.waitFor(() -> types.getChildCount() == 5);
        types.performItemClick(types.getChildAt(type), type, type);
        // The chooser request's action and MIME type are checked before it is answered with
        // RESULT_OK and the Uri.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals(mime, request.intent.getType());
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(chosen));
        // Idling the main looper lets work posted by the result handler run before the caller
        // looks at the screen.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    /** The picker LocalPhoto2Activity has just opened: tick these photos (newest first) and press OK, then back. */
    private static void pick(ActivityController<LocalPhoto2Activity> screen, int... positions) {
        // The picker must be the next intent the screen started. The screen is stopped while the
        // picker runs and restarted afterwards, as when a real activity covers it.
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(ImageFile.class.getName(), intent.getComponent().getClassName());
        screen.pause().stop();
        ImageFile picker = Robolectric.buildActivity(ImageFile.class, intent).setup().get();
        GridView photos = picker.findViewById(R.id.fileGridView);
        // The picker is used only after all three photo cells exist.
        TestSupport.waitFor(() -> photos.getChildCount() == 3);
        for (int p : positions) {
            photos.getChildAt(p).findViewById(R.id.toggle_button).performClick();
        }
        picker.findViewById(R.id.ok_button).performClick();
        // OK must close the picker before the screen resumes.
        assertTrue(picker.isFinishing());
        screen.restart().resume();
    }

    /** Waits until the screen has the account's albums (its progress bar is gone). */
    private static void albumsKnown(ActivityController<LocalPhoto2Activity> screen) {
        // The progress bar disappears once the album list has loaded, so the test polls its
        // visibility.
        TestSupport.waitFor(() -> screen.get().findViewById(R.id.waitPBar).getVisibility() == View.GONE);
    }

    /** Picks this album in the "Select one album to upload" list and waits for the upload, with its progress dialog. */
    private static void upload(int album) {
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        // The item index counts entries in this dialog, so it depends on which albums the list
        // offers.
        assertEquals("Select one album to upload", shadowOf(choice).getTitle().toString());
        shadowOf(choice).clickOnItem(album);
        // The server toast marks the end of processing. The latest dialog must then be the
        // progress dialog, already dismissed.
        TestSupport.waitFor(() -> "Server processing over".equals(ShadowToast.getTextOfLatestToast()));
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof CommonProgressDialog);
        assertTrue(shadowOf(progress).hasBeenDismissed());
    }
}
