/*
 * Robolectric tests for PhotoShowingActivity, run against a test HTTP server started once for the
 * class, using accounts and photos that each test creates fresh. Before every test, a new owner
 * signs in, adds an album named "Trip" and uploads three solid-colour PNGs to it. A test opens the
 * viewer in one of two ways: through the album grid with openFromAlbum, or with an intent built by
 * hand that holds parallel "photoid" and "photourl" arrays and a "position". The value given to
 * AppLocation.setEnter decides which screen the viewer is expected to start after a delete.
 * Results arrive asynchronously, so the tests poll toasts, grid children or the ImageView tag with
 * TestSupport.waitFor, then check the server's state through FileParserUtils queries.
 */
package com.galvatec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatec.mobile.R;
import com.galvatec.mobile.TestSupport;
import com.galvatec.mobile.app.AppLocation;
import com.galvatec.mobile.model.SlideShowBean;
import com.galvatec.mobile.util.FileParserUtils;
import com.sun.net.httpserver.HttpServer;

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

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

/** The photo viewer (PhotoShowingActivity) opened from an album, the linked frames or the community. */
@RunWith(RobolectricTestRunner.class)
public class ViewerJobsTest {

    /**
     * Gives each test an empty directory in which TestSupport.photo writes its PNG files.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The Robolectric application; several tests cast it to AppLocation to set the entry point
     * before opening the viewer.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Access token of the owner signed in by ownerWithAnAlbumOfThreePhotos; every API URL in these
     * tests carries it.
     */
    private String token;
    private String albumId;

    /**
     * Runs once before any test of the class, so every test's setup and queries go to the same
     * server.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void ownerWithAnAlbumOfThreePhotos() {
        // Registers an owner whose serial number is made unique by TestSupport.unique, then signs
        // in with the same password "secret1".
        token = TestSupport.signIn(app, TestSupport.registerOwner("secret1", TestSupport.unique("SN")), "secret1");
        TestSupport.call("album/add?name=Trip&access_token=" + token);
        // The test reads index 1, not 0, because the list is expected to hold another album ahead
        // of the one just added.
        albumId = new FileParserUtils().getAlbumListAll(TestSupport.API + "album/list?access_token=" + token).get(1).getID();
        // Three uploads, so the album grid must later show exactly three children and the viewer
        // has positions 0 to 2.
        TestSupport.upload(token, "album_id", albumId, TestSupport.photo(folder.getRoot(), "a.png", 0xff0000),
                TestSupport.photo(folder.getRoot(), "b.png", 0x00ff00), TestSupport.photo(folder.getRoot(), "c.png", 0x0000ff));
    }

    @Test
    public void viewerZoomsFlingsToTheNextAndPreviousPhotoAndCloses() {
        PhotoShowingActivity viewer = openFromAlbum(0);
        String[] urls = viewer.getIntent().getStringArrayExtra("photourl");
        // The fitted scale is read only after the first photo has loaded, so the double tap that
        // follows must raise it.
        ImageView photo = shows(viewer, urls[0]);
        float fitted = scale(photo);
        doubleTap(photo);
        assertTrue(scale(photo) > fitted);

        // At position 0 a swipe back stays on the same photo and only shows a toast; the forward
        // swipes after it walk through urls[1] and urls[2].
        fling(photo, -1);
        assertEquals("The first one", ShadowToast.getTextOfLatestToast());
        fling(photo, 1);
        shows(viewer, urls[1]);
        fling(photo, 1);
        shows(viewer, urls[2]);
        // At the last position a forward swipe shows a toast, and the next back swipe returns to
        // urls[1].
        fling(photo, 1);
        assertEquals("The last one", ShadowToast.getTextOfLatestToast());
        fling(photo, -1);
        shows(viewer, urls[1]);

        viewer.findViewById(R.id.close_button).performClick();
        assertTrue(viewer.isFinishing());
    }

    @Test
    public void deleteAPhotoAndGoBackToItsAlbum() {
        ((AppLocation) app).setEnter(3);
        PhotoShowingActivity viewer = openFromAlbum(1);
        String deleted = viewer.getIntent().getStringArrayExtra("photoid")[1];
        viewer.findViewById(R.id.delete2_button).performClick();
        // In this dialog the test presses dialog_btn_cancel to go ahead with the delete.
        click(R.id.dialog_btn_cancel);
        // The delete finishes later, so the test polls until the viewer is finishing before it
        // reads the toast and the started intent.
        TestSupport.waitFor(viewer::isFinishing);
        assertEquals("Delete photo successfully", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PhotoInAlbumActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(albumId, back.getStringExtra("id"));

        // Rebuilds the album screen from the intent the viewer sent; two children are left of the
        // three, and the server no longer lists the deleted id.
        PhotoInAlbumActivity album = Robolectric.buildActivity(PhotoInAlbumActivity.class, back).setup().get();
        GridView grid = album.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid.getChildCount() == 2);
        assertEquals("Trip", ((TextView) album.findViewById(R.id.titleview)).getText().toString());
        assertTrue(albumPhotos().stream().noneMatch(p -> p.getID().equals(deleted)));
    }

    @Test
    public void afterADeleteTheViewerGoesBackToTheLocalPhotosOrTheLinkedFramesWithTheSignedInToken() {
        // The owner's first frame from frame/list; a photo is uploaded to it by frame_id rather
        // than album_id.
        String frameId = new FileParserUtils().getFrameInfo(TestSupport.API + "frame/list?access_token=" + token).get(0).getID();
        TestSupport.upload(token, "frame_id", frameId, TestSupport.photo(folder.getRoot(), "f.png", 0xffffff));
        List<SlideShowBean> onFrame = new FileParserUtils().getSlideShowAll(
                TestSupport.API + "frame/photos?frame_id=" + frameId + "&access_token=" + token);
        // Single-element arrays with position 0 stand in for the intent the frame screen would
        // build.
        String[] ids = {onFrame.get(0).getID()};
        String[] urls = {onFrame.get(0).getfullUrl()};

        ((AppLocation) app).setEnter(2);
        PhotoShowingActivity viewer = open(new Intent().putExtra("photoid", ids).putExtra("photourl", urls).putExtra("position", 0));
        viewer.findViewById(R.id.delete2_button).performClick();
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(viewer::isFinishing);
        assertEquals("Delete photo successfully", ShadowToast.getTextOfLatestToast());
        assertEquals(FrameInfoActivity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
        assertTrue(new FileParserUtils().getSlideShowAll(
                TestSupport.API + "frame/photos?frame_id=" + frameId + "&access_token=" + token).isEmpty());

        // The photo is gone now: the server refuses, and the viewer still leaves.
        ((AppLocation) app).setEnter(1);
        // The same id is sent again after it is gone; the failure toast keeps the app's spelling
        // "faild", and with entry point 1 the viewer still goes on to LocalPhoto2Activity.
        viewer = open(new Intent().putExtra("photoid", ids).putExtra("photourl", urls).putExtra("position", 0));
        viewer.findViewById(R.id.delete2_button).performClick();
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(viewer::isFinishing);
        assertEquals("Delete photo faild", ShadowToast.getTextOfLatestToast());
        assertEquals(LocalPhoto2Activity.class.getName(), shadowOf(viewer).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void shareAPhotoToACommunityTag() {
        PhotoShowingActivity viewer = openFromAlbum(2);
        String shared = viewer.getIntent().getStringArrayExtra("photoid")[2];
        // A viewer opened from an album hides the favourite button; here delete_button opens the
        // community share dialog.
        assertEquals(View.GONE, viewer.findViewById(R.id.favorite_button).getVisibility());
        viewer.findViewById(R.id.delete_button).performClick();
        // dialog_btn29 is labelled "Pets"; the later query with tag_id=21 expects the shared photo
        // at the head of that tag's list.
        Button pets = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn29);
        assertEquals("Pets", pets.getText().toString());
        pets.performClick();
        assertEquals("This photo will be share to Community-Pets",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(() -> "Share photo successfully".equals(ShadowToast.getTextOfLatestToast()));
        List<SlideShowBean> tagged = new FileParserUtils().getCommunityInfo(
                TestSupport.API + "community/sort?tag_id=21&access_token=" + token);
        assertEquals(shared, tagged.get(0).getID());
    }

    @Test
    public void shareOfAPhotoTheServerNoLongerHasShowsItsFailure() {
        PhotoShowingActivity viewer = openFromAlbum(0);
        // The photo is deleted on the server first, so the share that follows must fail.
        TestSupport.call("photo/delete?photo_id=" + viewer.getIntent().getStringArrayExtra("photoid")[0] + "&access_token=" + token);
        viewer.findViewById(R.id.delete_button).performClick();
        // Goes through the dialogs in order: dialog_btn1, then dialog_btn_sure, then dialog_btn2,
        // which selects Kindergarden. The toast "Sahre photo faild" is matched with the app's
        // spelling.
        click(R.id.dialog_btn1);
        click(R.id.dialog_btn_sure);
        click(R.id.dialog_btn2);
        assertEquals("This photo will be share to Community-Kindergarden",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_title)).getText().toString());
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(() -> "Sahre photo faild".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void addACommunityPhotoToMyFavourites() {
        String photoId = albumPhotos().get(0).getID();
        // The owner shares the photo to tag 21, and a second account reads the community list, so
        // the photo seen in the viewer belongs to someone else.
        TestSupport.call("community/share/add?tag_id=21&photo_id=" + photoId + "&access_token=" + token);
        String other = TestSupport.signIn(app, TestSupport.registerGuest("secret2", null, null), "secret2");
        List<SlideShowBean> community = new FileParserUtils().getCommunityInfo(
                TestSupport.API + "community/sort?tag_id=21&access_token=" + other);
        // The "from" extra set to 1 marks a viewer opened from the community, which hides both
        // delete buttons and shows the favourite button.
        Intent fromCommunity = new Intent().putExtra("photoid", new String[] {community.get(0).getID()})
                .putExtra("photourl", new String[] {community.get(0).getfullUrl()}).putExtra("position", 0).putExtra("from", 1);

        PhotoShowingActivity viewer = open(fromCommunity);
        assertEquals(View.GONE, viewer.findViewById(R.id.delete_button).getVisibility());
        assertEquals(View.GONE, viewer.findViewById(R.id.delete2_button).getVisibility());
        viewer.findViewById(R.id.favorite_button).performClick();
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(() -> "Add photo to my favorites successfully".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(photoId, new FileParserUtils().getSlideShowAll(
                TestSupport.API + "community/favorite/my?access_token=" + other).get(0).getID());

        // Once the owner deletes the photo, a second favourite from the other account is expected
        // to fail.
        TestSupport.call("photo/delete?photo_id=" + photoId + "&access_token=" + token);
        viewer.findViewById(R.id.favorite_button).performClick();
        click(R.id.dialog_btn_cancel);
        TestSupport.waitFor(() -> "Add photo to my favorites faild".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void theViewerShowsAPhotoServedWithoutALength() throws Exception {
        byte[] png = Files.readAllBytes(TestSupport.photo(folder.getRoot(), "d.png", 0xffff00).toPath());
        // Port 0 lets the system choose a free port, read back below through getAddress().
        HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        chunked.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 0); // 0: chunked, no Content-Length
            exchange.getResponseBody().write(png);
            exchange.close();
        });
        chunked.start();
        try {
            // The viewer must load this URL from a body sent chunked, with no length given, and
            // still set the photo's tag and bitmap.
            String url = "http://127.0.0.1:" + chunked.getAddress().getPort() + "/d.png";
            shows(open(new Intent().putExtra("photoid", new String[] {"1"}).putExtra("photourl", new String[] {url})
                    .putExtra("position", 0)), url);
        } finally {
            // Stops at once, with no grace delay, whether or not the photo loaded.
            chunked.stop(0);
        }
    }

    // ---- helpers ----

    private List<SlideShowBean> albumPhotos() {
        // The server's current photo list for the test album, fetched with the owner's token.
        return new FileParserUtils().getSlideShowAll(TestSupport.API + "album/detail?album_id=" + albumId + "&access_token=" + token);
    }

    /** Opens the album as the album screen does, then the photo at this position. */
    private PhotoShowingActivity openFromAlbum(int position) {
        // Builds and runs the album screen with the token, id and name extras, then waits until
        // the grid has laid out all three photos before clicking one.
        PhotoInAlbumActivity album = Robolectric.buildActivity(PhotoInAlbumActivity.class, new Intent(app, PhotoInAlbumActivity.class)
                .putExtra("token", token).putExtra("id", albumId).putExtra("name", "Trip")).setup().get();
        GridView grid = album.findViewById(R.id.gridview);
        TestSupport.waitFor(() -> grid.getChildCount() == 3);
        grid.performItemClick(grid.getChildAt(position), position, position);
        // The intent the album screen started on the click is reused, so the viewer gets the same
        // extras as in the app.
        return open(shadowOf(album).getNextStartedActivity());
    }

    private PhotoShowingActivity open(Intent intent) {
        // setClass points the intent at the viewer, so hand-built intents with no component also
        // work; setup() carries the activity through create, start and resume.
        return Robolectric.buildActivity(PhotoShowingActivity.class, intent.setClass(app, PhotoShowingActivity.class)).setup().get();
    }

    /** Waits until the viewer shows the photo of this URL. */
    private static ImageView shows(PhotoShowingActivity viewer, String url) {
        // gallery02 is the viewer's ImageView; the wait ends only when its tag equals this URL and
        // its drawable holds a bitmap.
        ImageView photo = viewer.findViewById(R.id.gallery02);
        TestSupport.waitFor(() -> url.equals(photo.getTag()) && ((BitmapDrawable) photo.getDrawable()).getBitmap() != null);
        return photo;
    }

    private static float scale(ImageView photo) {
        // getValues fills the nine entries of the 3×3 image matrix, and MSCALE_X picks the
        // horizontal scale among them.
        float[] values = new float[9];
        photo.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    private static void click(int id) {
        // Clicks a button in the most recent dialog, then idles the main looper so that work the
        // click posts runs before the test goes on.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Two quick taps in the middle of the photo; the zoom is animated. */
    private static void doubleTap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 2f;
        // Four events 80 ms apart, all with down time t: DOWN at t, UP at t+80, DOWN at t+160, UP
        // at t+240.
        for (int i = 0; i < 4; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 80, i % 2 == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_UP, x, y, 0));
        }
        // Advances the main looper by 500 ms so the zoom animation can finish before the scale is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /** A quick horizontal swipe over the photo: direction 1 to the left (next), -1 to the right (previous). */
    private static void fling(View view, int direction) {
        long t = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        // With direction 1 the touch starts 100 px right of centre and moves left; with -1 it
        // starts 100 px left and moves right.
        float from = view.getWidth() / 2f + direction * 100;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, from, y, 0));
        // Five moves of 40 px each, 10 ms apart, then UP 200 px from the start at t+60, which
        // makes a fast horizontal swipe.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, from - direction * i * 40, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, from - direction * 200, y, 0));
        // Advances the main looper by 400 ms so the work the swipe posts can run before the next
        // check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }
}
