/*
 * Runs the community screens through Robolectric the way a user would, against a server started
 * once for the class. Each test registers fresh owners and uploads photos through TestSupport,
 * then shares them under tag ids. It then opens CommunityThreeActivity, CommunityTwoActivity or
 * CommunityActivity, works its spinners, buttons and dialogs, and checks which photo ids land in
 * the grid. Every user action goes through reply, which waits for a new grid adapter, so each
 * assertion reads the answer to that action only. Photo ids are read back from the grid's
 * thumbnail addresses and filtered to this test's own shares. The after hook deletes every shared
 * photo.
 */
package com.galvatec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListPopupWindow;
import android.widget.Spinner;

import com.galvatec.mobile.R;
import com.galvatec.mobile.TestSupport;
import com.galvatec.mobile.adapter.PhotoGridAdapter;
import com.galvatec.mobile.model.AlbumListBean;
import com.galvatec.mobile.model.SlideShowBean;
import com.galvatec.mobile.util.FileParserUtils;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowListPopupWindow;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The community screens, run as a user runs them, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class CommunityJobsTest {

    /**
     * Full addresses for FileParserUtils are built on this base, while TestSupport.call is given
     * only the relative path and query.
     */
    private static final String API = "http://www.frameserver.example:8081/ks782/api/v2/";
    /**
     * Cache of share-table arrays keyed by field name, filled lazily by shareTable, so each field
     * is read by reflection only until it is cached.
     */
    private static final Map<String, String[]> TABLE = new HashMap<>();
    /**
     * Captures the digits after "/files/"; idIn takes the first match, so an address ending
     * "/files/123/thumb" gives "123".
     */
    private static final Pattern PHOTO_ID = Pattern.compile("/files/(\\d+)");

    /**
     * Its root holds the generated PNGs that share uploads.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Every photo a test shared, with its owner's token: deleted after the test, so that no tag keeps them. */
    private final Map<String, String> mine = new HashMap<>();

    /**
     * The server stays up for every test in the class, so each test registers its own owners with
     * unique serial numbers rather than expecting an empty server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
        // A device calls onItemSelected only when the selection changes, after layout; not on every setSelection.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    /**
     * Clears the property so later test classes in the same JVM get Robolectric's default spinner
     * behaviour.
     */
    @AfterClass
    public static void spinners() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * share records each photo before asking the server to share it, so a photo whose share call
     * failed is still deleted here.
     */
    @After
    public void unshare() {
        mine.forEach((id, token) -> TestSupport.call("photo/delete?photo_id=" + id + "&access_token=" + token));
    }

    // ---- one test per job ----

    @Test
    public void opensOnEditorsPickUpAndShowsRecentSharesFromTheFirstSpinner() {
        // Owner of both photos; a second owner is made on the next line, and the screen acts as
        // whoever signed in last.
        String token = signedInOwner();
        List<String> ids = share(token, 24, 24);
        // The favourite comes from a different owner than the one who shared the photos; the
        // assertion below expects only ids[0] on opening.
        favorite(signedInOwner(), ids.get(0));
        // Built directly rather than through open(), so the wait for the first adapter sits in
        // this test.
        CommunityThreeActivity screen = Robolectric.buildActivity(CommunityThreeActivity.class).setup().get();
        GridView grid = screen.findViewById(R.id.sentgridview);
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(List.of(ids.get(0)), mine(grid));
        assertEquals(View.GONE, screen.findViewById(R.id.waitPhotoBar).getVisibility());
        // The background input_bg6 marks the spinner whose list the grid shows; the other spinners
        // get input_bg5, as the next test checks.
        assertEquals(R.drawable.input_bg6, backgroundOf(screen.findViewById(R.id.comsp3)));

        // Item 1 of the basic spinner lists both of this owner's shares, with ids[1] ahead of
        // ids[0].
        reply(screen, () -> choose(screen.findViewById(R.id.comsp3), 1));
        assertEquals(List.of(ids.get(1), ids.get(0)), mine(grid));
    }

    @Test
    public void lifeStageAndThemeSpinnersShowTheirTagsPhotosOrTheMessage() {
        // Signed in only so the screen has a token; nothing is shared yet, so an empty theme tag
        // can still be found before shareUnderEveryTag fills them all.
        signedInOwner();
        CommunityThreeActivity screen = open(CommunityThreeActivity.class);
        Spinner theme = screen.findViewById(R.id.comsp1);
        int empty = emptyThemeItem(theme, screen);
        reply(screen, () -> choose(theme, empty));
        assertEquals(0, grid(screen).getAdapter().getCount());
        assertEquals(screen.getString(R.string.no_photo_in), ShadowToast.getTextOfLatestToast());

        // Done after the empty check, because afterwards every tag in the share table holds a
        // photo.
        Map<String, String> photoOfTag = shareUnderEveryTag();
        // For every item of the life-stage spinner and then the theme spinner, the grid must show
        // exactly this test's photo for that label's tag.
        for (int spinner : new int[] {R.id.comsp2, R.id.comsp1}) {
            Spinner sp = screen.findViewById(spinner);
            for (int i = 0; i < sp.getCount(); i++) {
                String label = sp.getItemAtPosition(i).toString();
                int item = i;
                reply(screen, () -> choose(sp, item));
                assertEquals(label, List.of(photoOfTag.get(tagOf(label))), mine(grid(screen)));
                for (int each : new int[] {R.id.comsp3, R.id.comsp2, R.id.comsp1}) {
                    assertEquals(each == spinner ? R.drawable.input_bg6 : R.drawable.input_bg5, backgroundOf(screen.findViewById(each)));
                }
            }
        }
    }

    @Test
    public void favoritesShowMineAndAgainWhenChosenAgain() {
        // Photos come from one owner, and favourites from a second owner, who is also the user the
        // screen acts as because that owner signed in last.
        List<String> ids = share(signedInOwner(), 21, 21);
        String token = signedInOwner();
        CommunityThreeActivity screen = open(CommunityThreeActivity.class);
        Spinner basic = screen.findViewById(R.id.comsp3);

        // Item 2 of the basic spinner is checked here with no favourites yet, so the grid is empty
        // and the no-photo toast shows.
        reply(screen, () -> choose(basic, 2));
        assertEquals(0, grid(screen).getAdapter().getCount());
        assertEquals(screen.getString(R.string.no_photo_in), ShadowToast.getTextOfLatestToast());

        favorite(token, ids.get(1));
        reply(screen, () -> choose(basic, 2)); // the item already chosen: the ReSpinner reports it again
        assertEquals(List.of(ids.get(1)), ids(grid(screen)));
    }

    @Test
    public void aGridPhotoOpensFullScreenWithItsFavoriteButton() {
        List<String> ids = share(signedInOwner(), 19, 19);
        CommunityThreeActivity screen = open(CommunityThreeActivity.class);
        // The item is found by its label, not a fixed position; the grid may also hold other
        // tests' shares, so ids[0]'s position is looked up below.
        reply(screen, () -> choose(screen.findViewById(R.id.comsp1), itemOf(screen.findViewById(R.id.comsp1), "Outdoor Life")));
        GridView grid = grid(screen);
        List<String> shown = ids(grid);
        int position = shown.indexOf(ids.get(0));
        // performItemClick needs a laid-out child at that position.
        TestSupport.waitFor(() -> grid.getChildCount() > position);
        grid.performItemClick(grid.getChildAt(position), position, grid.getItemIdAtPosition(position));

        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoShowingActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1, intent.getIntExtra("from", 0));
        assertEquals(position, intent.getIntExtra("position", -1));
        // The intent carries every shown id in grid order, and for the tapped photo a full-size
        // address, not the thumbnail one.
        assertEquals(shown, List.of(intent.getStringArrayExtra("photoid")));
        assertEquals(ids.get(0), idIn(intent.getStringArrayExtra("photourl")[position]));
        assertFalse(intent.getStringArrayExtra("photourl")[position].endsWith("/thumb"));

        PhotoShowingActivity viewer = Robolectric.buildActivity(PhotoShowingActivity.class, intent).setup().get();
        // Opened from the community grid, the viewer offers only the favourite button; both delete
        // buttons stay hidden.
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.favorite_button).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.delete_button).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.delete2_button).getVisibility());
    }

    @Test
    public void pullingDownReloadsEditorsPickUpAndTheNoteOpensAndCloses() {
        String token = signedInOwner();
        List<String> ids = share(token, 35, 35);
        // Here the sharing owner favourites ids[1] and is also the signed-in user.
        favorite(token, ids.get(1));
        CommunityThreeActivity screen = open(CommunityThreeActivity.class);
        reply(screen, () -> choose(screen.findViewById(R.id.comsp3), 1));
        assertEquals(List.of(ids.get(1), ids.get(0)), mine(grid(screen)));

        SwipeRefreshLayout pull = screen.findViewById(R.id.swipRefresh2);
        reply(screen, () -> TestSupport.pullToRefresh(pull));
        // After the pull, the reloaded Editor's Pick-up list holds only the favourited ids[1]
        // among this test's photos.
        assertEquals(List.of(ids.get(1)), mine(grid(screen)));
        assertFalse(pull.isRefreshing());

        screen.findViewById(R.id.bt_note).performClick();
        Dialog note = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(note.isShowing());
        note.findViewById(R.id.dialog_btn_sure).performClick();
        assertFalse(note.isShowing());
    }

    // ---- the rules the jobs rest on ----

    @Test
    public void theOtherTwoScreensButtonsAndTagDialogsShowTheTagTheirLabelNames() {
        // Shares first, so every label on the two screens has a photo to find.
        Map<String, String> photoOfTag = shareUnderEveryTag();
        CommunityTwoActivity two = open(CommunityTwoActivity.class);
        List<Integer> dialogSizes = new ArrayList<>();
        // Plain bt_life buttons are checked directly; a "More..." button opens a dialog whose
        // dialog_btn buttons are checked one by one.
        for (Button b : buttons(two.getWindow().getDecorView(), "bt_life")) {
            if (!b.getText().toString().equals("More...")) {
                checkButton(two, b, photoOfTag);
                continue;
            }
            b.performClick();
            int count = buttons(ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView(), "dialog_btn").size();
            dialogSizes.add(count);
            for (int i = 0; i < count; i++) {
                // Choosing a dialog item closes that dialog (asserted below), so the More button
                // is tapped again for each further item.
                if (i > 0) {
                    b.performClick();
                }
                Dialog tags = ShadowAlertDialog.getLatestAlertDialog();
                checkButton(two, buttons(tags.getWindow().getDecorView(), "dialog_btn").get(i), photoOfTag);
                assertFalse(tags.isShowing());
            }
        }
        // The two More dialogs in layout order, with 11 and 20 items.
        assertEquals(List.of(11, 20), dialogSizes);
        CommunityActivity one = Robolectric.buildActivity(CommunityActivity.class).setup().get();
        List<Button> oneButtons = buttons(one.getWindow().getDecorView(), "bt_life");
        // CommunityActivity shows 31 buttons, the same count as the two dialogs together.
        assertEquals(31, oneButtons.size());
        for (Button b : oneButtons) {
            checkButton(one, b, photoOfTag);
        }
        // pulling down reloads the album last chosen
        reply(one, () -> TestSupport.pullToRefresh(one.findViewById(R.id.swipRefresh2)));
        // The last button clicked in the loop is the album last chosen, so the reload must show
        // that tag's photo.
        String last = oneButtons.get(oneButtons.size() - 1).getText().toString();
        assertEquals(List.of(photoOfTag.get(tagOf(last))), mine(grid(one)));
    }

    // ---- helpers ----

    private void checkButton(Activity screen, Button b, Map<String, String> photoOfTag) {
        String label = b.getText().toString();
        reply(screen, b::performClick);
        // The label is the assertion message, so a failure names the button.
        assertEquals(label, List.of(photoOfTag.get(tagOf(label))), mine(grid(screen)));
    }

    /** A new frame owner, signed in as LoginActivity does; returns the token. */
    private String signedInOwner() {
        // Each call registers a new owner with a unique serial number under the same password.
        String email = TestSupport.registerOwner("secret1", TestSupport.unique("SN"));
        return TestSupport.signIn(RuntimeEnvironment.getApplication(), email, "secret1");
    }

    /** Uploads one photo per tag id into a new album and shares each under its tag, in order; returns the photo ids. */
    private List<String> share(String token, int... tags) {
        FileParserUtils parser = new FileParserUtils();
        // Adds a new album named "Shared" for this owner to upload into.
        assertEquals("ok", TestSupport.call("album/add?name=Shared&access_token=" + token).get("code"));
        String album = null;
        // Keeps the ID of the last album named "Shared" in the list; album stays null if none
        // matches.
        for (AlbumListBean a : parser.getAlbumListAll(API + "album/list?access_token=" + token)) {
            album = a.getName().equals("Shared") ? a.getID() : album;
        }
        File[] files = new File[tags.length];
        for (int i = 0; i < tags.length; i++) {
            // Each file gets a distinct colour, 0x102030 times (i + 1); for example i = 1 gives
            // 0x204060, so no two files are alike.
            files[i] = TestSupport.photo(folder.getRoot(), TestSupport.unique("p") + ".png", 0x102030 * (i + 1));
        }
        // All files go up in one upload into the album.
        assertEquals(200, TestSupport.upload(token, "album_id", album, files));
        List<String> ids = new ArrayList<>();
        // Ids are taken in album-detail order; tags[i] is paired with ids[i] by that order.
        for (SlideShowBean photo : parser.getSlideShowAll(API + "album/detail?album_id=" + album + "&access_token=" + token)) {
            ids.add(photo.getID());
        }
        for (int i = 0; i < tags.length; i++) {
            mine.put(ids.get(i), token);
            assertEquals("ok", TestSupport.call("community/share/add?tag_id=" + tags[i] + "&photo_id=" + ids.get(i)
                    + "&access_token=" + token).get("code"));
        }
        return ids;
    }

    /** One photo shared under each tag of the share table; tag id to photo id. */
    private Map<String, String> shareUnderEveryTag() {
        // Tag ids stay strings for the map keys, so tagOf's result looks them up directly; the
        // parsed ints feed share.
        String[] tagIds = shareTable("tagID");
        int[] tags = new int[tagIds.length];
        for (int i = 0; i < tags.length; i++) {
            tags[i] = Integer.parseInt(tagIds[i]);
        }
        List<String> ids = share(signedInOwner(), tags);
        Map<String, String> photoOfTag = new HashMap<>();
        for (int i = 0; i < tags.length; i++) {
            photoOfTag.put(tagIds[i], ids.get(i));
        }
        return photoOfTag;
    }

    private static void favorite(String token, String photoId) {
        assertEquals("ok", TestSupport.call("community/favorite/add?pid=" + photoId + "&access_token=" + token).get("code"));
    }

    /** The share dialog's table (PhotoShowingActivity), which files a shared photo under a tag. */
    private static String[] shareTable(String field) {
        // Each field is read at most once while cached; later calls return the same array.
        return TABLE.computeIfAbsent(field, CommunityJobsTest::readShareTable);
    }

    private static String[] readShareTable(String field) {
        try {
            Field f = PhotoShowingActivity.class.getDeclaredField(field);
            f.setAccessible(true);
            // The activity is only constructed, not set up, so this reads the value the field
            // holds right after construction.
            return (String[]) f.get(Robolectric.buildActivity(PhotoShowingActivity.class).get());
        } catch (ReflectiveOperationException e) {
            // A missing or unreadable field fails the test instead of surfacing as a checked
            // exception.
            throw new AssertionError(e);
        }
    }

    /** The tag id of a label; the screens spell two life stages as English does, the share table otherwise. */
    private static String tagOf(String label) {
        // Labels are mapped to share-table names by swapping in the table's spelling of
        // Kindergarten and dropping " &", e.g. "A & B" becomes "A B".
        String name = label.replace("Kindergarten", "Kindergarden").replace(" &", "");
        String[] names = shareTable("tagName");
        // tagName and tagID are parallel arrays: the index of a matching name picks its id.
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(name)) {
                return shareTable("tagID")[i];
            }
        }
        throw new AssertionError("not in the share table: " + label);
    }

    /** A theme item whose tag holds no photo at the moment. */
    private static int emptyThemeItem(Spinner theme, Activity screen) {
        // Token that signIn left in the app's preferences, or empty when there is none.
        String token = screen.getSharedPreferences("userInfo", Activity.MODE_PRIVATE).getString("TOKEN", "");
        for (int i = 0; i < theme.getCount(); i++) {
            // Asks the server directly for each theme tag's photos and returns the first item
            // whose list is empty.
            if (new FileParserUtils().getCommunityInfo(API + "community/sort?tag_id=" + tagOf(theme.getItemAtPosition(i).toString())
                    + "&access_token=" + token).isEmpty()) {
                return i;
            }
        }
        throw new AssertionError("every tag holds photos");
    }

    private static <T extends Activity> T open(Class<T> type) {
        T screen = Robolectric.buildActivity(type).setup().get();
        TestSupport.waitFor(() -> grid(screen).getAdapter() != null); // the Editor's Pick-up loaded on opening
        return screen;
    }

    /** Does what the user does, then waits until the screen has put the server's reply into its grid. */
    private static void reply(Activity screen, Runnable action) {
        // Compared by identity: the wait ends only when the screen installs a different adapter
        // object, so a reply that reused the same adapter would never satisfy it.
        Adapter before = grid(screen).getAdapter();
        action.run();
        TestSupport.waitFor(() -> grid(screen).getAdapter() != before);
    }

    /** Opens the spinner's list and taps the item, as a user does. */
    private static void choose(Spinner spinner, int item) {
        assertTrue(spinner.performClick());
        ListPopupWindow list = ShadowListPopupWindow.getLatestListPopupWindow();
        assertTrue(list.isShowing());
        assertTrue(list.performItemClick(item));
        // Runs pending main-thread work so the selection callback has fired before the position is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(item, spinner.getSelectedItemPosition());
    }

    private static int itemOf(Spinner spinner, String label) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).toString().equals(label)) {
                return i;
            }
        }
        throw new AssertionError(label);
    }

    private static GridView grid(Activity screen) {
        return screen.findViewById(R.id.sentgridview);
    }

    private static int backgroundOf(View view) {
        // Resource id the background drawable was created from, compared against R.drawable
        // values.
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    /** The photo ids the grid shows, in order (from the thumbnail addresses it loads). */
    private static List<String> ids(GridView grid) {
        List<String> ids = new ArrayList<>();
        // Relies on the grid's adapter being a PhotoGridAdapter; the cast fails for any other
        // adapter.
        for (String url : ((PhotoGridAdapter) grid.getAdapter()).imgs_url) {
            ids.add(idIn(url));
        }
        return ids;
    }

    /** The grid's photos that this test shared (other tests share photos too). */
    private List<String> mine(GridView grid) {
        List<String> ids = ids(grid);
        // retainAll keeps grid order while dropping photos that other tests shared.
        ids.retainAll(mine.keySet());
        return ids;
    }

    private static String idIn(String url) {
        Matcher m = PHOTO_ID.matcher(url);
        // The address is the failure message when it holds no "/files/<digits>" part.
        assertTrue(url, m.find());
        return m.group(1);
    }

    /** The buttons under root whose id name starts with prefix, in layout order. */
    private static List<Button> buttons(View root, String prefix) {
        List<Button> found = new ArrayList<>();
        // Views without an id are skipped, since getResourceEntryName needs a real id; the
        // depth-first walk yields buttons in layout order.
        if (root instanceof Button && root.getId() != View.NO_ID
                && root.getResources().getResourceEntryName(root.getId()).startsWith(prefix)) {
            found.add((Button) root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(buttons(((ViewGroup) root).getChildAt(i), prefix));
            }
        }
        return found;
    }
}
