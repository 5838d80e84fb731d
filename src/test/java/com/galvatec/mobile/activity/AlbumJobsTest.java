/*
 * Exercises the cloud album screens against the server: before each test a fresh owner is
 * registered and signed in, and its token is kept. The tests create albums and upload photos
 * directly on the server, open AlbumInfoTwoActivity, and act through its grid and dialogs. Results
 * are checked on screen and by re-reading the album list from the server through the app's own
 * parser in albums(). The dialog helpers always act on the latest dialog, so the click sequence
 * must follow the order in which the screen opens them. shown() waits for asynchronous loads by
 * requiring the adapter count and the laid-out children to both match.
 */
package com.galvatec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatec.mobile.R;
import com.galvatec.mobile.TestSupport;
import com.galvatec.mobile.model.AlbumListBean;
import com.galvatec.mobile.model.SlideShowBean;
import com.galvatec.mobile.util.FileParserUtils;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The cloud albums (AlbumInfoTwoActivity, PhotoInAlbumActivity), run against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AlbumJobsTest {

    /**
     * Holds the image files that are uploaded, deleted after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by owner() before every test; used in direct server calls and expected as an extra on
     * the album Intent.
     */
    private String token;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void owner() {
        // A new owner per test, so each account starts with no albums besides Guest. signIn's
        // result is the token for direct calls.
        token = TestSupport.signIn(app, TestSupport.registerOwner("secret1", TestSupport.unique("SN")), "secret1");
    }

    @Test
    public void browseAlbumsFromTheHomeMenuThenPullToRefresh() throws Exception {
        // Made on the server before the screen exists, so its first load lists it.
        TestSupport.call("album/add?name=Summer&access_token=" + token);
        TestSupport.upload(token, "album_id", albums().get("Summer"), TestSupport.photo(folder.getRoot(), "a.png", 0xff0000));
        MainUiActivity main = Robolectric.buildActivity(MainUiActivity.class,
                new Intent(app, MainUiActivity.class).putExtra("NewUser", "No")).setup().get();
        main.findViewById(R.id.mainui_bt2).performClick();
        AlbumInfoTwoActivity screen = Robolectric.buildActivity(AlbumInfoTwoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();

        // The account also has Guest, yet the grid shows one album.
        GridView grid = shown(screen, 1);
        View cell = grid.getChildAt(0);
        assertEquals("Summer", text(cell, R.id.tv_item));
        assertEquals("Total: 1 Photos", text(cell, R.id.tv_item_total));
        assertTrue(text(cell, R.id.tv_item_create).matches("Created: \\d{4}-\\d{2}-\\d{2}"));
        // The cover loads asynchronously; this waits until its bitmap is 64 pixels wide.
        TestSupport.waitFor(() -> ((BitmapDrawable) ((ImageView) grid.getChildAt(0).findViewById(R.id.iv_item)).getDrawable())
                .getBitmap().getWidth() == 64);
        // The left-out Guest album's id still ends up stored under GuestAlbumID.
        assertEquals(albums().get("Guest"), app.getSharedPreferences("userInfo", Context.MODE_PRIVATE).getString("GuestAlbumID", null));

        TestSupport.call("album/add?name=Winter&access_token=" + token);
        SwipeRefreshLayout swipe = screen.findViewById(R.id.swipRefresh);
        // An album added after the first load appears only after the pull. It comes second in the
        // grid, and the refresh indicator is off once loading ends.
        TestSupport.pullToRefresh(swipe);
        assertEquals("Winter", text(shown(screen, 2).getChildAt(1), R.id.tv_item));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void theGuestAlbumIsLeftOutAndAnAccountWithNoAlbumSeesItsMessage() {
        // An owner whose only album is Guest sees an empty grid and no message.
        GridView grid = shown(Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get(), 0);
        assertEquals(0, grid.getAdapter().getCount());
        assertNull(ShadowToast.getTextOfLatestToast());

        // A guest account with no album gets the server's message instead.
        TestSupport.signIn(app, TestSupport.registerGuest("secret2", null, null), "secret2");
        Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup();
        TestSupport.waitFor(() -> "You have no album!".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void createAlbum() {
        AlbumInfoTwoActivity screen = Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get();
        shown(screen, 0);
        screen.findViewById(R.id.bt_album_new).performClick();
        type("My trip");
        // In this dialog dialog_btn_cancel is the confirming button.
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(() -> "Album created".equals(ShadowToast.getTextOfLatestToast()));
        // The space in "My trip" becomes an underscore, on screen and on the server.
        assertEquals("My_trip", text(shown(screen, 1).getChildAt(0), R.id.tv_item));
        assertTrue(albums().containsKey("My_trip"));
    }

    @Test
    public void theAlbumNameCheckRefusesSpecialCharactersAndEmptyNamesAndTheServerRefusesTwins() {
        AlbumInfoTwoActivity screen = Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get();
        shown(screen, 0);
        screen.findViewById(R.id.bt_album_new).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Slash, hash and full-width punctuation are all refused locally with the same message.
        for (String name : new String[] {"a/b", "x#1", "旅行！"}) {
            type(name);
            click(R.id.dialog_btn_cancel);
            assertEquals("Special characters are not allowed.", ShadowToast.getTextOfLatestToast());
        }
        type("");
        click(R.id.dialog_btn_cancel);
        assertEquals("Please enter the album name", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // Nothing reached the server: only Guest exists, and the dialog is still open.
        assertEquals(1, albums().size());

        // "Guest" passes the local check, but the server refuses the duplicate name, and the
        // dialog closes.
        type("Guest");
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(() -> "Operation failed, try again".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void renameAlbum() {
        TestSupport.call("album/add?name=Spring&access_token=" + token);
        AlbumInfoTwoActivity screen = Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get();
        longPress(shown(screen, 1), 0);
        // After a long press, dialog_btn_sure picks renaming and opens the name dialog.
        click(R.id.dialog_btn_sure);
        type("Early spring");
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(() -> albums().containsKey("Early_spring"));
        GridView grid = shown(screen, 1);
        // Both the server and the grid must show the new name, and a successful rename shows no
        // toast.
        TestSupport.waitFor(() -> grid.getChildCount() == 1 && "Early_spring".equals(text(grid.getChildAt(0), R.id.tv_item)));
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renameRefusesAnEmptyNameAndShowsTheServersRefusal() {
        TestSupport.call("album/add?name=Spring&access_token=" + token);
        TestSupport.call("album/add?name=Summer&access_token=" + token);
        AlbumInfoTwoActivity screen = Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get();
        // The first album in server order is Spring.
        longPress(shown(screen, 2), 0);
        click(R.id.dialog_btn_sure);
        type("");
        click(R.id.dialog_btn_cancel);
        assertEquals("Please enter the album name", ShadowToast.getTextOfLatestToast());

        type("Summer");
        click(R.id.dialog_btn_cancel);
        // Renaming to an existing album's name is refused, and Spring keeps its name.
        TestSupport.waitFor(() -> "Rename failed".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(albums().containsKey("Spring"));
    }

    @Test
    public void deleteAlbum() {
        TestSupport.call("album/add?name=Old&access_token=" + token);
        AlbumInfoTwoActivity screen = Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get();
        longPress(shown(screen, 1), 0);
        // The first dialog_btn_cancel picks deleting; the second one confirms it.
        click(R.id.dialog_btn_cancel);
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(() -> "Album deleted".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(albums().containsKey("Old"));
    }

    @Test
    public void deletingAnAlbumTheServerNoLongerHasShowsItsMessage() {
        TestSupport.call("album/add?name=Old&access_token=" + token);
        AlbumInfoTwoActivity screen = Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get();
        longPress(shown(screen, 1), 0);
        click(R.id.dialog_btn_cancel);
        // Deleted behind the screen's back, between the choice and the confirmation.
        TestSupport.call("album/delete?album_id=" + albums().get("Old") + "&access_token=" + token);
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(() -> "The album does not exist".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void openAnAlbumAndOnePhotoInTheViewer() {
        TestSupport.call("album/add?name=Summer&access_token=" + token);
        String id = albums().get("Summer");
        TestSupport.upload(token, "album_id", id, TestSupport.photo(folder.getRoot(), "a.png", 0xff0000),
                TestSupport.photo(folder.getRoot(), "b.png", 0x00ff00));
        AlbumInfoTwoActivity screen = Robolectric.buildActivity(AlbumInfoTwoActivity.class).setup().get();
        GridView albumGrid = shown(screen, 1);
        longPress(albumGrid, 0); // the remove dialog closed with Back leaves the albums to open
        Dialog remove = ShadowDialog.getLatestDialog();
        // Back closes the long-press dialog, which leaves the grid clickable.
        remove.onBackPressed();
        TestSupport.waitFor(() -> !remove.isShowing());
        albumGrid.performItemClick(albumGrid.getChildAt(0), 0, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoInAlbumActivity.class.getName(), open.getComponent().getClassName());
        // The album Intent carries the server's album id and the session token.
        assertEquals(id, open.getStringExtra("id"));
        assertEquals(token, open.getStringExtra("token"));

        PhotoInAlbumActivity album = Robolectric.buildActivity(PhotoInAlbumActivity.class, open).setup().get();
        assertEquals("Summer", ((TextView) album.findViewById(R.id.titleview)).getText().toString());
        GridView photoGrid = album.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> photoGrid.getChildCount() == 2);
        // The second photo; its grid position must match the server's order.
        photoGrid.performItemClick(photoGrid.getChildAt(1), 1, 1);
        Intent view = shadowOf(album).getNextStartedActivity();
        List<SlideShowBean> photos = new FileParserUtils().getSlideShowAll(
                TestSupport.API + "album/detail?album_id=" + id + "&access_token=" + token);
        // The viewer gets every photo id plus a position; the id at that position must be the
        // second photo's id on the server.
        assertEquals(photos.get(1).getID(), view.getStringArrayExtra("photoid")[view.getIntExtra("position", -1)]);

        PhotoShowingActivity viewer = Robolectric.buildActivity(PhotoShowingActivity.class, view).setup().get();
        ImageView photo = viewer.findViewById(R.id.gallery02);
        // The image loads asynchronously; the height check waits for the bitmap.
        TestSupport.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
        assertEquals(48, ((BitmapDrawable) photo.getDrawable()).getBitmap().getHeight());
    }

    // ---- helpers ----

    /** The server's albums of this account, name to id. */
    private Map<String, String> albums() {
        // Keeps the server's order. If two albums share a name, the later id wins.
        Map<String, String> byName = new LinkedHashMap<>();
        for (AlbumListBean a : new FileParserUtils().getAlbumListAll(TestSupport.API + "album/list?access_token=" + token)) {
            byName.put(a.getName(), a.getID());
        }
        return byName;
    }

    /** Waits until the album grid shows n albums (besides Guest). */
    private static GridView shown(AlbumInfoTwoActivity screen, int n) {
        GridView grid = screen.findViewById(R.id.gridview);
        // The adapter can reach n before the grid has laid out its cells, so both counts are
        // required before cells are read.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == n && grid.getChildCount() == n);
        return grid;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void type(String text) {
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_content)).setText(text);
    }

    private static void click(int id) {
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        // The condition holds at once, so each dialog click is followed by exactly one pass
        // through waitFor.
        TestSupport.waitFor(() -> true);
    }

    private static void longPress(GridView grid, int position) {
        // Calls the listener directly instead of simulating a touch, passing the position as the
        // item id too.
        grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(position), position, position);
    }
}
