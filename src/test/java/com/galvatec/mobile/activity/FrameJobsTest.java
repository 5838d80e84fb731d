/*
 * Runs the linked-frame screens through Robolectric as a user would, with fresh owners registered
 * per test on a server started once for the class. Server state is set up through TestSupport
 * calls and read back through FileParserUtils, so each test can compare what the screens show with
 * what the server holds. open() reaches FrameInfoActivity from the home menu and stores its
 * controller and three grids in fields, so it must run before openFrame, pickPhotos or the checks
 * on those grids. Started activities are not launched by Robolectric: tests take the started
 * intent from the shadow and build the next screen themselves. Around the picker and gallery, the
 * frame screen is paused and stopped, then restarted and resumed.
 */
package com.galvatec.mobile.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatec.mobile.R;
import com.galvatec.mobile.TestSupport;
import com.galvatec.mobile.model.FrameInfoBean;
import com.galvatec.mobile.model.SlideShowBean;
import com.galvatec.mobile.util.CommonProgressDialog;
import com.galvatec.mobile.util.FileParserUtils;
import com.galvatec.photo.util.Bimp;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Linked frames (FrameInfoActivity, its older versions, EditFrame, AddFrame), run as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class FrameJobsTest {

    /**
     * One server serves the whole class; each test makes its own owners with unique serial
     * numbers, so tests don't read each other's frames.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Application context whose shared preferences signIn and the screens use.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Set by open(); pickPhotos and the photo tests pause, stop, restart and resume the frame
     * screen through it.
     */
    private ActivityController<FrameInfoActivity> controller;
    private FrameInfoActivity screen;
    /**
     * Set by open(): the frame list, the sent-photo grid and the received-photo grid of the
     * current screen.
     */
    private AlbumGridView frames, sent, received;

    // ---- accounts and server state ----

    /** A frame owner: {e-mail, serial number}. */
    private static String[] owner() {
        // The serial is unique per call; the e-mail comes from registerOwner and every owner uses
        // the password secret1.
        String sn = TestSupport.unique("SN");
        return new String[] {TestSupport.registerOwner("secret1", sn), sn};
    }

    private static String token(String email) {
        // Gets a token from the login reply, for acting as a user the app itself isn't signed in
        // as.
        return (String) TestSupport.call("user/login?email=" + email + "&password=secret1").get("access_token");
    }

    private static void link(String token, String[] owner, String alias) {
        // Links the owner's frame to the token's user under the alias; the reply code must be
        // "ok".
        assertEquals("ok", TestSupport.call("frame/group?email=" + owner[0] + "&sn=" + owner[1] + "&alias=" + alias
                + "&access_token=" + token).get("code"));
    }

    private static List<FrameInfoBean> frameList(String token) {
        return new FileParserUtils().getFrameInfo(TestSupport.API + "frame/list?access_token=" + token);
    }

    private static String frameId(String token, String alias) {
        // First frame in the server's list with that alias.
        for (FrameInfoBean f : frameList(token)) if (f.getName().equals(alias)) return f.getID();
        throw new AssertionError("no frame " + alias);
    }

    private static String aliases(String token) {
        StringBuilder sb = new StringBuilder();
        // Pairs of alias and frame type, e.g. "Grandma:GROUP", space-separated and trimmed, so the
        // owner's own frame shows as an OWNER entry.
        for (FrameInfoBean f : frameList(token)) sb.append(f.getName()).append(':').append(f.getType()).append(' ');
        return sb.toString().trim();
    }

    private static List<SlideShowBean> framePhotos(String token, String frameId) {
        List<SlideShowBean> l = new FileParserUtils().getSlideShowAll(TestSupport.API + "frame/photos?frame_id=" + frameId + "&access_token=" + token);
        // FileParserUtils may give null here; callers get an empty list instead.
        return l == null ? new ArrayList<>() : l;
    }

    private File png(String name, int rgb) {
        return TestSupport.photo(folder.getRoot(), name, rgb);
    }

    // ---- the screens ----

    /** Home menu → linked-frame button → FrameInfoActivity, with its frame list loaded. */
    private FrameInfoActivity open() {
        // NewUser "No" is passed so the home screen is opened as for a returning user.
        MainUiActivity home = Robolectric.buildActivity(MainUiActivity.class,
                new Intent(app, MainUiActivity.class).putExtra("NewUser", "No")).setup().get();
        home.findViewById(R.id.mainui_bt3).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(FrameInfoActivity.class.getName(), next.getComponent().getClassName());
        // Built from the intent the home button started, so FrameInfoActivity gets the same extras
        // as on a device.
        controller = Robolectric.buildActivity(FrameInfoActivity.class, next).setup();
        screen = controller.get();
        frames = screen.findViewById(R.id.frame_gridview);
        sent = screen.findViewById(R.id.sentgridview);
        received = screen.findViewById(R.id.receivegridview);
        // An owner with no linked frame gets the tap hint instead of a frame adapter, so either
        // one ends the wait.
        TestSupport.waitFor(() -> frames.getAdapter() != null || shown(R.id.btn_showTapInfo));
        // an owner's screen also looks up the Guest album, where the received photos are
        android.content.SharedPreferences prefs = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        // Only a user whose stored USERTYPE equals that value waits for GuestAlbumID to be stored;
        // other user types pass at once.
        TestSupport.waitFor(() -> !prefs.getString("USERTYPE", "").equals("CLOUD_FRMAE") || !prefs.getString("GuestAlbumID", "").isEmpty());
        return screen;
    }

    private boolean shown(int id) {
        return screen.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** The titles the grid shows, cell by cell. */
    private static String names(GridView grid, int titleId) {
        StringBuilder sb = new StringBuilder();
        // Builds a fresh view for every adapter position, so titles are read even for cells not
        // laid out on screen.
        for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) {
            sb.append(text(grid.getAdapter().getView(i, null, grid), titleId)).append(' ');
        }
        return sb.toString().trim();
    }

    /** The cell on screen (or, while the grid is not laid out yet, a fresh one). */
    private static View cell(GridView grid, int pos) {
        // Grid children are numbered from the first visible position, so pos is shifted by it.
        View v = grid.getChildAt(pos - grid.getFirstVisiblePosition());
        return v != null ? v : grid.getAdapter().getView(pos, null, grid);
    }

    private static void tap(GridView grid, int pos) {
        // The position doubles as the item id.
        grid.performItemClick(cell(grid, pos), pos, pos);
    }

    private static void longPress(GridView grid, int pos) {
        // Calls the listener directly and asserts it consumed the press, as a real long press
        // requires.
        assertTrue(grid.getOnItemLongClickListener().onItemLongClick(grid, cell(grid, pos), pos, pos));
    }

    private static Dialog dialog() {
        // Latest dialog of any kind, including AlertDialogs and CommonProgressDialog.
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog d, int id, String text) {
        ((EditText) d.findViewById(id)).setText(text);
    }

    private static void waitToast(String text) {
        TestSupport.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps the frame and waits for its sent photos, shown with the add tile. */
    private void openFrame(int pos, int sentCount) {
        tap(frames, pos);
        // The sent grid holds the photos plus one add tile, so two photos mean three cells.
        TestSupport.waitFor(() -> sent.getVisibility() == View.VISIBLE && sent.getAdapter().getCount() == sentCount + 1);
    }

    /** Width x height of the shown bitmap: tells a 64x48 photo from the 96x96 placeholders. */
    private static String size(ImageView view) {
        Drawable d = view.getDrawable();
        android.graphics.Bitmap b = d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap() : null;
        // Null when the view shows no bitmap, so a wait comparing it with "64x48" simply keeps
        // waiting.
        return b == null ? null : b.getWidth() + "x" + b.getHeight();
    }

    private void pickPhotos(Intent pickerIntent, int... cells) {
        // The frame screen is paused and stopped while the picker is in front, as on a device.
        controller.pause().stop();
        ImageFile picker = Robolectric.buildActivity(ImageFile.class, pickerIntent).setup().get();
        GridView files = picker.findViewById(R.id.fileGridView);
        // Every photo the media provider holds must be laid out before its toggle can be clicked.
        TestSupport.waitFor(() -> files.getChildCount() == TestSupport.MediaProvider.PHOTOS.size());
        // Cell indexes are positions in the picker grid, e.g. 0, 1, 2 selects the first three
        // phone photos.
        for (int cell : cells) files.getChildAt(cell).findViewById(R.id.toggle_button).performClick();
        picker.findViewById(R.id.ok_button).performClick();
        assertTrue(picker.isFinishing());
        // Back on the frame screen, restart and resume let it pick up the choice the picker made.
        controller.restart().resume();
    }

    // ---- browse ----

    @Test
    public void ownerBrowsesLinkedFramesWithoutOwnFrameAndPullReloads() throws Exception {
        // Owner a links b's frame; a's own frame isn't listed on this screen, as the single name
        // below shows.
        String[] a = owner(), b = owner(), c = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        link(tokenA, b, "Grandma");
        open();
        assertEquals("Grandma", names(frames, R.id.tv_itemf));
        // With at least one linked frame, the long-tap hint shows and the tap hint stays hidden.
        assertTrue(shown(R.id.btn_showLongTapInfo));
        assertFalse(shown(R.id.btn_showTapInfo));

        link(tokenA, c, "Uncle");
        // The pull must refetch the list, so the frame linked after opening appears.
        TestSupport.pullToRefresh(screen.findViewById(R.id.swipRefresh));
        TestSupport.waitFor(() -> frames.getAdapter().getCount() == 2);
        assertEquals("Grandma Uncle", names(frames, R.id.tv_itemf));
        assertFalse(((SwipeRefreshLayout) screen.findViewById(R.id.swipRefresh)).isRefreshing());
    }

    @Test
    public void guestSeesEveryFrameAndNoReceivedPhotos() {
        String[] a = owner(), b = owner();
        // A guest registered with a's e-mail and serial sees a's frame as "Home" ahead of the
        // frames it links.
        String guest = TestSupport.registerGuest("secret1", a[0], a[1]);
        link(TestSupport.signIn(app, guest, "secret1"), b, "Grandma");
        open();
        assertEquals("Home Grandma", names(frames, R.id.tv_itemf));
        // A guest has no received photos, so the received-photos button is disabled.
        assertFalse(screen.findViewById(R.id.bt_receiveicon).isEnabled());

        // Position 1 is the Grandma frame, after "Home"; it holds no sent photos, so the grid
        // shows only the add tile and the empty-album toast.
        openFrame(1, 0);
        assertEquals("You have no photos in this album!", ShadowToast.getTextOfLatestToast());
        assertEquals("  Photo sent to Grandma", text(screen, R.id.bt_sendname));
        assertFalse(shown(R.id.bt_received_name));
    }

    @Test
    public void anOwnerWithNoLinkedFrameGetsTheTapHint() {
        TestSupport.signIn(app, owner()[0], "secret1");
        open();
        TestSupport.waitFor(() -> shown(R.id.btn_showTapInfo));
        assertFalse(shown(R.id.btn_showLongTapInfo));
        assertEquals(0, frames.getAdapter().getCount());
        assertEquals(View.GONE, frames.getVisibility());
    }

    // ---- add ----

    @Test
    public void addFrameByOwnersEmailSerialAndAlias() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        open();
        screen.findViewById(R.id.bt_frame_new).performClick();
        Dialog d = dialog();
        type(d, R.id.dialog_email, b[0]);
        type(d, R.id.dialog_serial, b[1]);
        type(d, R.id.dialog_alias, "Nan & Pa");
        // In this dialog, the button with id dialog_btn_cancel submits the new frame.
        d.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(d.isShowing());
        waitToast("Frame added to your list");
        // The grid lists linked frames only, so one entry appears after the add.
        TestSupport.waitFor(() -> frames.getAdapter().getCount() == 1);
        // spaces become '_', the rest reaches the server as typed
        assertEquals("Nan_&_Pa", names(frames, R.id.tv_itemf));
        assertEquals("Ann_Lee:OWNER Nan_&_Pa:GROUP", aliases(tokenA));
    }

    @Test
    public void addFrameDialogWantsEveryFieldAndShowsTheServersRefusal() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        open();
        screen.findViewById(R.id.bt_frame_new).performClick();
        Dialog d = dialog();
        type(d, R.id.dialog_email, b[0]);
        type(d, R.id.dialog_serial, b[1]);
        // With the alias still empty, submit only shows a toast and the dialog stays open.
        d.findViewById(R.id.dialog_btn_cancel).performClick();
        assertEquals("Please input the new frame info", ShadowToast.getTextOfLatestToast());
        assertTrue(d.isShowing());

        type(d, R.id.dialog_alias, "Nan");
        // A serial with an extra digit names no frame, so the server refuses and the dialog closes
        // with its message.
        type(d, R.id.dialog_serial, b[1] + "9");
        d.findViewById(R.id.dialog_btn_cancel).performClick();
        waitToast("No frame with this e-mail and serial number");
        assertFalse(d.isShowing());
        // After the refusal, the account still lists only the owner's own frame.
        assertEquals("Ann_Lee:OWNER", aliases(tokenA));

        screen.findViewById(R.id.bt_frame_new).performClick();
        d = dialog();
        // dialog_btn_sure closes the dialog without adding anything.
        d.findViewById(R.id.dialog_btn_sure).performClick();
        assertFalse(d.isShowing());
    }

    // ---- rename, remove ----

    @Test
    public void renameLinkedFrameByLongPress() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        link(tokenA, b, "Grandma");
        open();
        // The long press opens a chooser; its dialog_btn_sure leads to renaming, and its
        // dialog_btn_cancel to removing.
        longPress(frames, 0);
        dialog().findViewById(R.id.dialog_btn_sure).performClick();
        Dialog rename = dialog();
        // An empty name is refused with a toast before any server call.
        rename.findViewById(R.id.dialog_btn_cancel).performClick();
        assertEquals("Please input the new frame name", ShadowToast.getTextOfLatestToast());
        // '#' is refused as a special character, and the dialog stays open for another try.
        type(rename, R.id.dialog_content, "Nan#1");
        rename.findViewById(R.id.dialog_btn_cancel).performClick();
        assertEquals("Special characters are not allowed.", ShadowToast.getTextOfLatestToast());
        assertTrue(rename.isShowing());

        type(rename, R.id.dialog_content, "Old Nan");
        // Spaces in the new name become underscores on the screen and on the server.
        rename.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(rename.isShowing());
        TestSupport.waitFor(() -> names(frames, R.id.tv_itemf).equals("Old_Nan"));
        assertEquals("Ann_Lee:OWNER Old_Nan:GROUP", aliases(tokenA));
    }

    @Test
    public void removeLinkedFrameByLongPress() {
        String[] a = owner(), b = owner(), c = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        link(tokenA, b, "Grandma");
        link(tokenA, c, "Uncle");
        open();
        // Position 1 is Uncle, the second frame linked.
        longPress(frames, 1);
        dialog().findViewById(R.id.dialog_btn_cancel).performClick();
        Dialog confirm = dialog();
        // The confirm dialog's dialog_btn_cancel carries out the removal.
        confirm.findViewById(R.id.dialog_btn_cancel).performClick();
        TestSupport.waitFor(() -> frames.getAdapter().getCount() == 1);
        assertEquals("Grandma", names(frames, R.id.tv_itemf));
        assertEquals("Ann_Lee:OWNER Grandma:GROUP", aliases(tokenA));

        // after closing the chooser's dialogs, a tap opens the frame again
        openFrame(0, 0);
    }

    @Test
    public void renameOrRemoveOfAFrameGoneFromTheServerSaysItFailed() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        link(tokenA, b, "Grandma");
        open();
        String id = frameId(tokenA, "Grandma");
        // The frame is removed behind the screen's back, so the screen still lists it while the
        // server no longer has it.
        assertEquals("ok", TestSupport.call("frame/remove?frame_id=" + id + "&frame_type=GROUP&access_token=" + tokenA).get("code"));

        longPress(frames, 0);
        dialog().findViewById(R.id.dialog_btn_sure).performClick();
        type(dialog(), R.id.dialog_content, "Nan");
        // Renaming the missing frame fails with the failure toast.
        dialog().findViewById(R.id.dialog_btn_cancel).performClick();
        waitToast("Name faild");

        longPress(frames, 0);
        dialog().findViewById(R.id.dialog_btn_cancel).performClick();
        // Chooser, then confirm: the removal fails the same way, and the grid keeps the stale
        // entry.
        dialog().findViewById(R.id.dialog_btn_cancel).performClick();
        waitToast("Remove faild");
        assertEquals("Grandma", names(frames, R.id.tv_itemf));
    }

    // ---- sent and received photos ----

    @Test
    public void sentPhotosShowAndOpenFullScreen() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        link(tokenA, b, "Grandma");
        String frame = frameId(tokenA, "Grandma");
        // Two photos go to the Grandma frame before the screen opens.
        assertEquals(200, TestSupport.upload(tokenA, "frame_id", frame, png("red.png", 0xff0000), png("green.png", 0x00ff00)));
        open();
        openFrame(0, 2);
        assertTrue(text(screen, R.id.bt_sendname).endsWith(" sent to Grandma"));
        assertEquals(View.GONE, frames.getVisibility());
        // Cell 1 is the second photo, whose bitmap is 64x48 once loaded; cell 2 is the add tile,
        // which keeps the 96x96 placeholder.
        TestSupport.waitFor(() -> sent.getChildCount() == 3 && "64x48".equals(size(sent.getChildAt(1).findViewById(R.id.iv_item_only))));
        assertEquals("96x96", size(sent.getChildAt(2).findViewById(R.id.iv_item_only)));

        tap(sent, 1);
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoShowingActivity.class.getName(), show.getComponent().getClassName());
        // The server's list is in the same order as the grid, so index 1 on both sides is the
        // tapped photo.
        List<SlideShowBean> onServer = framePhotos(tokenA, frame);
        assertEquals(1, show.getIntExtra("position", -1));
        // The viewer receives the full-size address for the tapped photo, not a thumbnail one.
        assertTrue(show.getStringArrayExtra("photourl")[1].endsWith("/ks782/files/" + onServer.get(1).getID()));
        assertEquals(onServer.get(1).getID(), show.getStringArrayExtra("photoid")[1]);
        Activity viewer = Robolectric.buildActivity(PhotoShowingActivity.class, show).setup().get();
        ImageView full = viewer.findViewById(R.id.gallery02);
        TestSupport.waitFor(() -> "64x48".equals(size(full)));

        // Back leaves the photos for the frame grid; volume keys are left to the system
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        // Back returns false to the system, yet the screen switches from the photo grid back to
        // the frame list.
        assertFalse(screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.VISIBLE, frames.getVisibility());
        assertEquals(View.GONE, sent.getVisibility());
    }

    @Test
    public void receivedPhotosAreOnlyThoseFromTheTappedFramesUser() {
        String[] a = owner(), b = owner(), c = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        link(tokenA, b, "Grandma");
        link(tokenA, c, "Uncle");
        // b and c each link a as "Kid" and send one photo, so a's guest album ends up with two
        // photos from two users.
        for (String[] sender : new String[][] {b, c}) {
            String t = token(sender[0]);
            link(t, a, "Kid");
            assertEquals(200, TestSupport.upload(t, "frame_id", frameId(t, "Kid"), png(sender[1] + ".png", 0x0000ff)));
        }
        open();
        // Position 1 is Uncle, c's frame; only c's photo may appear as received.
        openFrame(1, 0);
        TestSupport.waitFor(() -> received.getAdapter() != null && received.getAdapter().getCount() == 1
                && received.getVisibility() == View.VISIBLE);
        assertEquals("  Photo received from Uncle", text(screen, R.id.bt_received_name));
        assertTrue(shown(R.id.bt_received_name));

        tap(received, 0);
        Intent show = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoShowingActivity.class.getName(), show.getComponent().getClassName());
        String guestAlbum = app.getSharedPreferences("userInfo", 0).getString("GuestAlbumID", "");
        List<SlideShowBean> inGuest = new FileParserUtils().getGuestPhotoAll(TestSupport.API + "album/detail?album_id=" + guestAlbum + "&access_token=" + tokenA);
        assertEquals(2, inGuest.size());
        // Index 2 of a's frame list is Uncle, after a's own frame and Grandma in link order; its
        // user id identifies c.
        String uncle = frameList(tokenA).get(2).getUserID();
        // Picks whichever guest-album photo came from c's user id.
        SlideShowBean fromUncle = inGuest.get(uncle.equals(inGuest.get(0).getUserID()) ? 0 : 1);
        assertArrayEquals(new String[] {fromUncle.getID()}, show.getStringArrayExtra("photoid"));
        assertTrue(show.getStringArrayExtra("photourl")[0].endsWith("/ks782/files/" + fromUncle.getID()));
    }

    @Test
    public void deleteSentAndReceivedPhotosByLongPress() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        String tokenB = token(b[0]);
        link(tokenA, b, "Grandma");
        link(tokenB, a, "Kid");
        String frame = frameId(tokenA, "Grandma");
        // a sends two photos to b, and b sends one to a, which a then sees among received photos.
        assertEquals(200, TestSupport.upload(tokenA, "frame_id", frame, png("red.png", 0xff0000), png("green.png", 0x00ff00)));
        assertEquals(200, TestSupport.upload(tokenB, "frame_id", frameId(tokenB, "Kid"), png("blue.png", 0x0000ff)));
        open();
        openFrame(0, 2);
        String second = framePhotos(tokenA, frame).get(1).getID();

        Dialog before = dialog();
        // Position 2 is the add tile: a long press there opens no dialog, so the latest dialog is
        // still the earlier one.
        longPress(sent, 2); // the add tile: no dialog
        assertSame(before, dialog());
        // Deleting the first sent photo leaves the second as the server's only and first photo.
        longPress(sent, 0);
        Dialog confirm = dialog();
        confirm.findViewById(R.id.dialog_btn_cancel).performClick();
        waitToast("Delete photo successfully");
        TestSupport.waitFor(() -> sent.getAdapter().getCount() == 2);
        assertEquals(second, framePhotos(tokenA, frame).get(0).getID());
        assertEquals(1, framePhotos(tokenA, frame).size());

        TestSupport.waitFor(() -> received.getAdapter() != null && received.getAdapter().getCount() == 1);
        // Clears the toast from the first delete, so the next waitToast sees the second one.
        ShadowToast.reset();
        longPress(received, 0);
        // dialog_btn_sure backs out of the delete and leaves the photo in place.
        dialog().findViewById(R.id.dialog_btn_sure).performClick(); // changed my mind
        tap(received, 0);                                          // taps work again
        assertNotNull(shadowOf(screen).getNextStartedActivity());
        longPress(received, 0);
        dialog().findViewById(R.id.dialog_btn_cancel).performClick();
        waitToast("Delete photo successfully");
        // With its only photo deleted, the received grid is hidden and a's guest album on the
        // server is empty.
        TestSupport.waitFor(() -> received.getVisibility() == View.GONE);
        String guestAlbum = app.getSharedPreferences("userInfo", 0).getString("GuestAlbumID", "");
        assertEquals(List.of(), new FileParserUtils().getGuestPhotoAll(TestSupport.API + "album/detail?album_id=" + guestAlbum + "&access_token=" + tokenA));
    }

    @Test
    public void deletingAPhotoGoneFromTheServerSaysItFailed() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        link(tokenA, b, "Grandma");
        String frame = frameId(tokenA, "Grandma");
        assertEquals(200, TestSupport.upload(tokenA, "frame_id", frame, png("red.png", 0xff0000)));
        open();
        openFrame(0, 1);
        String id = framePhotos(tokenA, frame).get(0).getID();
        // The photo is deleted on the server first, so the screen's delete fails.
        assertEquals("ok", TestSupport.call("photo/delete?photo_id=" + id + "&access_token=" + tokenA).get("code"));
        longPress(sent, 0);
        dialog().findViewById(R.id.dialog_btn_cancel).performClick();
        waitToast("Delete photo faild");
        // The failed delete leaves the grid at one photo plus the add tile.
        assertEquals(2, sent.getAdapter().getCount());
    }

    // ---- send photos ----

    @Test
    public void sendPhotosChosenInThePickerWithProgress() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        link(tokenA, b, "Grandma");
        String frame = frameId(tokenA, "Grandma");
        // Three phone photos are placed in the test media provider and read permission is granted,
        // so the picker can list them.
        TestSupport.phonePhotos(png("red.png", 0xff0000), png("green.png", 0x00ff00), png("blue.png", 0x0000ff));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        open();
        View upload = screen.findViewById(R.id.bt_upload);
        GridView strip = screen.findViewById(R.id.noScrollgridview);
        openFrame(0, 0);
        upload.performClick();
        // Upload with nothing picked shows a toast and sends nothing.
        assertEquals("No photo selected", ShadowToast.getTextOfLatestToast());

        tap(sent, 0); // the add tile
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(ImageFile.class.getName(), pick.getComponent().getClassName());
        // Cells 0, 1 and 2 pick all three phone photos.
        pickPhotos(pick, 0, 1, 2);
        TestSupport.waitFor(() -> upload.getVisibility() == View.VISIBLE && strip.getChildCount() == 3);
        assertEquals(View.VISIBLE, strip.getVisibility());
        assertEquals("Select this photos to upload", text(screen, R.id.bt_received_name));

        // preview the second photo and remove it there
        tap(strip, 1);
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(GalleryActivity.class.getName(), preview.getComponent().getClassName());
        // The preview opens at the tapped strip position, 1, and its path is taken from
        // Bimp.tempSelectBitmap before the gallery removes it.
        assertEquals(1, preview.getIntExtra("ID", -1));
        String removed = Bimp.tempSelectBitmap.get(1).getImagePath();
        controller.pause().stop();
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, preview).setup().get();
        // The gallery removes the previewed photo from the choice, then send closes it; the strip
        // drops to two.
        gallery.findViewById(R.id.gallery_del).performClick();
        gallery.findViewById(R.id.send_button).performClick();
        assertTrue(gallery.isFinishing());
        controller.restart().resume();
        TestSupport.waitFor(() -> strip.getChildCount() == 2);

        upload.performClick();
        // Upload shows a CommonProgressDialog titled "Upload photos", which closes once the
        // success toast appears.
        TestSupport.waitFor(() -> dialog() instanceof CommonProgressDialog);
        Dialog progress = dialog();
        waitToast("Server processing over");
        assertEquals("Upload photos", text(progress.getWindow().getDecorView(), R.id.dialog_title));
        assertFalse(progress.isShowing());
        // Two new photos plus the add tile make three cells; the upload button hides and the
        // shared choice in Bimp.tempSelectBitmap is emptied.
        TestSupport.waitFor(() -> sent.getAdapter().getCount() == 3 && upload.getVisibility() == View.GONE);
        assertEquals(0, Bimp.tempSelectBitmap.size());
        List<SlideShowBean> onServer = framePhotos(tokenA, frame);
        assertEquals(2, onServer.size());
        // Neither uploaded photo carries the file name of the one removed in the gallery.
        assertFalse(onServer.get(0).getName().equals(new File(removed).getName()));
        assertFalse(onServer.get(1).getName().equals(new File(removed).getName()));
    }

    @Test
    public void uploadRefusedByTheServerSaysSoAndClearsTheChoice() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        link(tokenA, b, "Grandma");
        TestSupport.phonePhotos(png("red.png", 0xff0000));
        open();
        openFrame(0, 0);
        tap(sent, 0);
        pickPhotos(shadowOf(screen).getNextStartedActivity(), 0);
        View upload = screen.findViewById(R.id.bt_upload);
        TestSupport.waitFor(() -> upload.getVisibility() == View.VISIBLE);
        // The frame is removed on the server after the photo is picked, so the upload has no frame
        // to go to.
        assertEquals("ok", TestSupport.call("frame/remove?frame_id=" + frameId(tokenA, "Grandma") + "&frame_type=GROUP&access_token=" + tokenA).get("code"));

        upload.performClick();
        waitToast("upload over,maybe something wrong");
        // A failed upload also hides the button and clears the choice, so the next upload finds
        // nothing selected.
        TestSupport.waitFor(() -> upload.getVisibility() == View.GONE);
        assertEquals(0, Bimp.tempSelectBitmap.size());
        upload.performClick();
        assertEquals("No photo selected", ShadowToast.getTextOfLatestToast());
    }

    // ---- manage frames, and the add-frame screen ----

    @Test
    public void manageFramesSelectRenameRemove() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        link(tokenA, b, "Grandma");
        // The manage screen lists the owner's own frame first, then the linked ones.
        EditFrameActivity edit = Robolectric.buildActivity(EditFrameActivity.class).setup().get();
        AlbumGridView grid = edit.findViewById(R.id.editframe_gridview);
        View remove = edit.findViewById(R.id.btn_remove);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 2);
        assertEquals("Ann_Lee Grandma", names(grid, R.id.tv_item));

        // Selecting a frame fills its serial and name into the fields; remove stays disabled for
        // the owner's own frame.
        tap(grid, 0);
        assertEquals(a[1], text(edit, R.id.et_sn));
        assertFalse(remove.isEnabled());
        tap(grid, 1);
        assertEquals(b[1], text(edit, R.id.et_sn));
        assertEquals("Grandma", text(edit, R.id.et_name));
        assertTrue(remove.isEnabled());

        ((EditText) edit.findViewById(R.id.et_name)).setText("Mum & Dad");
        // bt_done saves the name typed in et_name; spaces become underscores.
        edit.findViewById(R.id.bt_done).performClick();
        TestSupport.waitFor(() -> names(grid, R.id.tv_item).equals("Ann_Lee Mum_&_Dad"));
        assertEquals("Ann_Lee:OWNER Mum_&_Dad:GROUP", aliases(tokenA));

        tap(grid, 1);
        remove.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The confirm message quotes the frame's current alias, underscores included.
        assertEquals("Remove Mum_&_Dad's Photoframe?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 1);
        assertEquals("Ann_Lee:OWNER", aliases(tokenA));
    }

    @Test
    public void addFrameScreenFromManageFrames() {
        String[] a = owner(), b = owner();
        String tokenA = TestSupport.signIn(app, a[0], "secret1");
        // Kept as a controller so the manage screen can be stopped while the add screen is in
        // front, then resumed.
        ActivityController<EditFrameActivity> editing = Robolectric.buildActivity(EditFrameActivity.class).setup();
        AlbumGridView grid = editing.get().findViewById(R.id.editframe_gridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        editing.get().findViewById(R.id.btn_add).performClick();
        Intent next = shadowOf(editing.get()).getNextStartedActivity();
        editing.pause().stop();
        AddFrameActivity add = Robolectric.buildActivity(AddFrameActivity.class, next).setup().get();
        EditText email = add.findViewById(R.id.et_zh), sn = add.findViewById(R.id.et_sn), alias = add.findViewById(R.id.et_name);
        email.setText(b[0]);
        sn.setText(b[1]);
        // With the alias still empty, the add screen refuses with a toast before any server call.
        add.findViewById(R.id.btn_login).performClick();
        assertEquals("Please input your email and password!", ShadowToast.getTextOfLatestToast());

        alias.setText("Nan & Pa");
        // A wrong serial gets the server's refusal, and the typed e-mail stays in place for
        // another try.
        sn.setText("X" + b[1]);
        add.findViewById(R.id.btn_login).performClick();
        waitToast("No frame with this e-mail and serial number");
        assertEquals(b[0], email.getText().toString());

        sn.setText(b[1]);
        add.findViewById(R.id.btn_login).performClick();
        waitToast("Frame added to your list");
        // Success clears all three fields; this screen stores the alias without its spaces,
        // "Nan&Pa".
        assertEquals("", email.getText().toString() + sn.getText() + alias.getText());
        assertEquals("Ann_Lee:OWNER Nan&Pa:GROUP", aliases(tokenA));
        add.findViewById(R.id.bt_back1).performClick();
        assertTrue(add.isFinishing());

        // Resuming the manage screen reloads its grid, so the new frame appears.
        editing.restart().resume();
        TestSupport.waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Ann_Lee Nan&Pa", names(grid, R.id.tv_item));
    }

    // ---- the older versions of the screen ----

    @Test
    public void olderFrameScreensStillOpenWithTheLinkedFrames() {
        String[] a = owner(), b = owner();
        link(TestSupport.signIn(app, a[0], "secret1"), b, "Grandma");
        // Both older screens must list the linked frame and handle a long press, a tap and a
        // volume key as the current one does.
        for (Class<? extends Activity> type : List.of(FrameInfoNewActivity.class, FrameInfoOldActivity.class)) {
            Activity old = Robolectric.buildActivity(type).setup().get();
            AlbumGridView grid = old.findViewById(R.id.frame_gridview);
            TestSupport.waitFor(() -> grid.getAdapter() != null);
            assertEquals("Grandma", names(grid, R.id.tv_itemf));
            // the remove dialog closed unused, a tap opens the frame again
            longPress(grid, 0);
            // dialog_btn_sure closes the long-press chooser unused, after which a tap opens the
            // frame again and shows the empty-album toast.
            dialog().findViewById(R.id.dialog_btn_sure).performClick();
            ShadowToast.reset();
            tap(grid, 0);
            waitToast("You have no photos in this album!");
            assertFalse(old.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        }
    }

    @Test
    public void oldestFrameScreenForAGuestAndForAUserWithNoFrame() {
        String[] a = owner();
        // A guest registered with a's e-mail and serial sees a's frame as "Home".
        TestSupport.signIn(app, TestSupport.registerGuest("secret1", a[0], a[1]), "secret1");
        AlbumGridView grid = Robolectric.buildActivity(FrameInfoOldActivity.class).setup().get().findViewById(R.id.frame_gridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals("Home", names(grid, R.id.tv_itemf));

        // A guest registered without an owner's e-mail and serial has no linked frame, so the
        // screen says so.
        TestSupport.signIn(app, TestSupport.registerGuest("secret1", null, null), "secret1");
        ActivityController<FrameInfoOldActivity> old = Robolectric.buildActivity(FrameInfoOldActivity.class).setup();
        waitToast("You have no linked frame!");
        // Leaving the screen and coming back must not finish it.
        old.pause().stop().restart().resume(); // left and come back
        assertFalse(old.get().isFinishing());
    }
}
