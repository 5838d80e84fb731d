/*
 * Robolectric tests that drive the home menu, its notification bell and the user information
 * screen against a test server that is started once for the class. Each test signs in a fresh
 * account through TestSupport and builds MainUiActivity from an intent. It then checks views,
 * started intents and dialogs through Robolectric shadows. Expected values come back from the
 * server through TestSupport.call, so the screens are compared with what the server itself holds.
 * setUp clears the static PublicWay.activityList so that screens from earlier tests stay out of
 * the exit check.
 */
package com.galvatec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvatec.mobile.R;
import com.galvatec.mobile.TestSupport;
import com.galvatec.photo.util.PublicWay;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashMap;

/** The home menu, its notification and the user information screen, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Each test gets a fresh directory for the photo files it writes, and JUnit deletes it
     * afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context context;

    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // PublicWay.activityList is static and outlives a single test. Clearing it here keeps
        // screens from an earlier test out of the check that the exit button finishes every listed
        // screen.
        PublicWay.activityList.clear();
    }

    /**
     * The app keeps the signed-in account in this preferences file. The cloud-album test polls its
     * OWNERSN key.
     */
    private SharedPreferences prefs() {
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    /** Signs a new frame owner in (as LoginActivity stores it); returns the token. */
    private String owner(String sn) {
        // The account is registered and signed in with the same password. Callers pass
        // TestSupport.unique("SN") so each test gets its own frame serial on the shared server.
        return TestSupport.signIn(context, TestSupport.registerOwner("secret1", sn), "secret1");
    }

    /**
     * A null newUser leaves the NewUser extra out entirely. setup() runs create, start and resume,
     * so the returned screen is laid out and ready for clicks.
     */
    private MainUiActivity home(String newUser) {
        Intent intent = new Intent(context, MainUiActivity.class);
        if (newUser != null) {
            intent.putExtra("NewUser", newUser);
        }
        return Robolectric.buildActivity(MainUiActivity.class, intent).setup().get();
    }

    /**
     * Each call consumes one queued started intent, so a click must be checked before the next
     * one. The result is null if the click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * A full down and up pair is sent, as a real key press would send it.
     */
    private static void back(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void homeMenuOpensEachScreenAndExitFinishesEveryScreen() {
        owner(TestSupport.unique("SN"));
        MainUiActivity home = home("Yes");
        assertFalse(home.isFinishing());
        // Each button's intent is read right after its own click, so the queue never mixes up two
        // buttons.
        assertEquals(LocalPhoto2Activity.class.getName(), click(home, R.id.mainui_bt1).getComponent().getClassName());
        assertEquals(AlbumInfoTwoActivity.class.getName(), click(home, R.id.mainui_bt2).getComponent().getClassName());
        Intent frames = click(home, R.id.mainui_bt3);
        assertEquals(FrameInfoActivity.class.getName(), frames.getComponent().getClassName());
        assertEquals(CommunityThreeActivity.class.getName(), click(home, R.id.bt_community).getComponent().getClassName());
        assertEquals(FrameSettingActivity.class.getName(), click(home, R.id.bt_albumsetting).getComponent().getClassName());
        assertEquals(SettingInfoActivity.class.getName(), click(home, R.id.bt_userInfo).getComponent().getClassName());
        assertEquals(AboutInfoActivity.class.getName(), click(home, R.id.bt_about).getComponent().getClassName());

        // Building the frame screen from the home screen's intent adds it to
        // PublicWay.activityList, which the exit later finishes.
        Activity linked = Robolectric.buildActivity(FrameInfoActivity.class, frames).setup().get();
        assertTrue(PublicWay.activityList.contains(linked));
        // In the exit dialog, the sure button only dismisses the dialog and leaves home open. The
        // cancel button is the one that exits, finishing home and every listed screen.
        back(home);
        AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
        exit.findViewById(R.id.dialog_btn_sure).performClick();
        assertFalse(exit.isShowing());
        assertFalse(home.isFinishing());
        back(home);
        ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_btn_cancel).performClick();
        assertTrue(linked.isFinishing());
        assertTrue(home.isFinishing());
    }

    @Test
    public void bellShowsNewAndATapShowsTheImageMarksItReadAndOpensHistory() {
        String token = owner(TestSupport.unique("SN"));
        MainUiActivity home = home("No");
        View bell = home.findViewById(R.id.bt_notification);
        // The bell's background switches to notif_new once the server reports an unread
        // notification. The test polls the drawable's resource id because that report arrives
        // asynchronously.
        TestSupport.waitFor(() -> shadowOf(bell.getBackground()).getCreatedFromResId() == R.drawable.notif_new);

        // Opening the notification shows its image in place of the community button.
        bell.performClick();
        ImageView image = home.findViewById(R.id.img_show_notification);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.bt_community).getVisibility());
        // The test waits for both the downloaded image and the server's notif_status changing to
        // READED.
        TestSupport.waitFor(() -> image.getDrawable() != null
                && "READED".equals(TestSupport.call("notification/detail?access_token=" + token).get("notif_status")));
        assertEquals(240, image.getDrawable().getIntrinsicWidth()); // the server's image, not notif_info
        // the image closes the notification; the bell turns normal once the app has the server's "ok"
        TestSupport.waitFor(() -> {
            image.performClick();
            return shadowOf(bell.getBackground()).getCreatedFromResId() == R.drawable.notif_normal;
        });
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_community).getVisibility());
        assertEquals(View.GONE, image.getVisibility());

        bell.performClick();
        Intent history = click(home, R.id.bt_noti_history);
        back(home); // Back while the notification shows restores the menu
        assertEquals(View.VISIBLE, home.findViewById(R.id.bt_community).getVisibility());
        // No exit dialog appears, because this back press only closed the notification.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(HistoryInfoActivity.class.getName(), history.getComponent().getClassName());
        ImageView shown = Robolectric.buildActivity(HistoryInfoActivity.class, history).setup().get().findViewById(R.id.history);
        // The history screen shows the same 240-pixel-wide server image.
        TestSupport.waitFor(() -> shown.getDrawable() != null && shown.getDrawable().getIntrinsicWidth() == 240);
    }

    @Test
    public void userInfoShowsWhatTheServerComputed() {
        String token = owner(TestSupport.unique("SN"));
        // frame/list returns the owner's frame id under albumid. Uploading one photo to it gives
        // the space and usage figures something to count.
        String frameId = (String) TestSupport.call("frame/list?access_token=" + token).get("albumid");
        java.io.File photo = TestSupport.photo(folder.getRoot(), "p.png", 0x336699);
        assertEquals(200, TestSupport.upload(token, "frame_id", frameId, photo));
        MainUiActivity home = home("No");
        Activity info = Robolectric.buildActivity(SettingInfoActivity.class, click(home, R.id.bt_userInfo)).setup().get();

        // Expected values are read from the server rather than written into the test.
        HashMap<String, Object> user = TestSupport.call("user/detail?access_token=" + token);
        HashMap<String, Object> usage = TestSupport.call("usage/detail?access_token=" + token);
        // The test waits until text from both the user details and the usage details has appeared.
        TestSupport.waitFor(() -> text(info, R.id.usage_8).length() > 0 && text(info, R.id.user_info_nick).length() > 0);
        assertEquals("Ann_Lee", text(info, R.id.user_info_nick));
        assertEquals(user.get("registration_time"), text(info, R.id.user_info_time));
        assertEquals(user.get("total_space"), text(info, R.id.user_info_totleSpace));
        assertEquals(user.get("used_space"), text(info, R.id.user_info_usedSpace));
        assertEquals(usage.get("period"), text(info, R.id.usage_2));
        assertEquals(usage.get("total_download"), text(info, R.id.usage_4));
        assertEquals(usage.get("total_upload"), text(info, R.id.usage_6));
        assertEquals(usage.get("total_payment"), text(info, R.id.usage_8));
    }

    @Test
    public void eachKindOfAccountGetsItsButtons() {
        String sn = TestSupport.unique("SN");
        String ownerEmail = TestSupport.registerOwner("secret1", sn);
        // Each row holds an email, then whether album settings and the frame button are enabled.
        // The rows are the owner, a guest tied to the owner's email and SN, and a guest with
        // neither.
        String[][] kinds = {
                {ownerEmail, "true", "true"},
                {TestSupport.registerGuest("secret2", ownerEmail, sn), "false", "true"},
                {TestSupport.registerGuest("secret2", null, null), "false", "false"}};
        for (String[] kind : kinds) {
            // The comparison is by reference on purpose: only the first row is the owner, who was
            // registered with secret1.
            TestSupport.signIn(context, kind[0], kind == kinds[0] ? "secret1" : "secret2");
            MainUiActivity home = home("Yes");
            // The email is the assertion message, so a failure names the kind of account.
            assertEquals(kind[0], Boolean.parseBoolean(kind[1]), home.findViewById(R.id.bt_albumsetting).isEnabled());
            assertEquals(kind[0], Boolean.parseBoolean(kind[2]), home.findViewById(R.id.mainui_bt3).isEnabled());
            assertTrue(home.findViewById(R.id.mainui_bt1).isEnabled());
            assertTrue(home.findViewById(R.id.mainui_bt2).isEnabled());
            assertTrue(home.findViewById(R.id.bt_community).isEnabled());
        }
    }

    @Test
    public void backFromTheCloudAlbumsReturnsToTheHomeMenu() {
        String sn = TestSupport.unique("SN");
        owner(sn);
        MainUiActivity home = home("Yes");
        // the storage permission the platform refuses without asking is not asked for: home stays open
        assertNull(shadowOf(home).getLastRequestedPermission());
        // A denied storage result is delivered directly with request code 10000, and the home
        // screen must not finish because of it.
        home.onRequestPermissionsResult(10000, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[] {android.content.pm.PackageManager.PERMISSION_DENIED});
        assertFalse(home.isFinishing());
        // OWNERSN is written asynchronously once the home screen knows the owner's frame, so the
        // test waits for it before moving on.
        TestSupport.waitFor(() -> sn.equals(prefs().getString("OWNERSN", "")));

        Activity albums = Robolectric.buildActivity(AlbumInfoTwoActivity.class, click(home, R.id.mainui_bt2)).setup().get();
        back(albums);
        // Back from the cloud albums starts a new home intent without the NewUser extra.
        Intent again = shadowOf(albums).getNextStartedActivity();
        assertEquals(MainUiActivity.class.getName(), again.getComponent().getClassName());
        assertNull(again.getStringExtra("NewUser"));
        MainUiActivity second = Robolectric.buildActivity(MainUiActivity.class, again).setup().get();
        assertFalse(second.isFinishing());
        assertTrue(second.findViewById(R.id.mainui_bt3).isEnabled());
        // The rebuilt home keeps the frame button enabled and leaves OWNERSN unchanged.
        assertEquals(sn, prefs().getString("OWNERSN", ""));
    }

    /**
     * The id must name a TextView in the activity, or the cast fails.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
