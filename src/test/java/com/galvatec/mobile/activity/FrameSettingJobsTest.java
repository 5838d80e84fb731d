/*
 * Robolectric tests that drive FrameSettingActivity as a user would, against a test server started
 * once for the class. Every test first registers and signs in a fresh owner, which stores the
 * token used by later server calls. The tests then open the settings screen from the home or album
 * screens and set values through dialog buttons and on/off pairs. They save, then check both the
 * toast and the settings read back from the server. The parallel arrays tie each server value to
 * its on-screen label by index, and choose() relies on dialog button i standing for index i.
 */
package com.galvatec.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.TextView;

import com.galvatec.mobile.R;
import com.galvatec.mobile.TestSupport;
import com.galvatec.mobile.util.FileParserUtils;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;

/** The frame's slideshow settings screen, run as a user runs it, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class FrameSettingJobsTest {

    // The server's values and the label each dialog button sets, index by index.
    private static final String[] INTERVALS = {"5", "10", "30", "60", "180", "300", "600", "1800", "3600", "7200"};
    /**
     * Ten labels for the ten intervals and the ten dialog buttons, so index 2 pairs "30" with
     * thirty_seconds and is picked by dialog_btn3.
     */
    private static final int[] INTERVAL_LABELS = {R.string.five_seconds, R.string.ten_seconds, R.string.thirty_seconds,
            R.string.one_minute, R.string.three_minute, R.string.five_minute, R.string.ten_minute, R.string.thirty_minute,
            R.string.one_hours, R.string.two_hours};
    /**
     * Five start values; the loop walks them with i % 5, so i = 7 uses "300" and five_minute.
     */
    private static final String[] STARTS = {"60", "180", "300", "600", "1800"};
    private static final int[] START_LABELS = {R.string.one_minute, R.string.three_minute, R.string.five_minute,
            R.string.ten_minute, R.string.thirty_minute};
    /**
     * The server value and the label differ for one entry: "translate" is shown as slide, which
     * the first test checks after reopening.
     */
    private static final String[] TRANSITIONS = {"alpha", "scale", "translate", "rotate"};
    private static final int[] TRANSITION_LABELS = {R.string.fade, R.string.scale, R.string.slide, R.string.rotate};
    /**
     * choose() indexes this array, so an index must stay below ten; the transition dialog is only
     * driven with indexes 0 to 3.
     */
    private static final int[] BUTTONS = {R.id.dialog_btn1, R.id.dialog_btn2, R.id.dialog_btn3, R.id.dialog_btn4,
            R.id.dialog_btn5, R.id.dialog_btn6, R.id.dialog_btn7, R.id.dialog_btn8, R.id.dialog_btn9, R.id.dialog_btn10};

    /**
     * One server serves every test in the class, which is why each owner gets a unique serial.
     */
    @BeforeClass
    public static void server() {
        TestSupport.startServer();
    }

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * This is the preference file the screen reads its frame id from, so OWNERID here matches what
     * the screen uses.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    /**
     * Set by signedInOwner(); serverSetting() needs it, so sign in before any server read.
     */
    private String token;

    /**
     * Returns {email, serial}; the first test expects the serial to appear in et_serial.
     */
    private String[] signedInOwner() {
        String sn = TestSupport.unique("SN");
        String email = TestSupport.registerOwner("secret1", sn);
        token = TestSupport.signIn(app, email, "secret1");
        return new String[] {email, sn};
    }

    /** Opens the screen with the intent its starter passed and waits for the frame's settings. */
    private FrameSettingActivity open(Intent intent) {
        // Checks that the starter really targeted this screen before building it from the same
        // intent.
        assertEquals(FrameSettingActivity.class.getName(), intent.getComponent().getClassName());
        FrameSettingActivity screen = Robolectric.buildActivity(FrameSettingActivity.class, intent).setup().get();
        // Waits for the fourth field to fill in, taken as the sign that the settings have loaded,
        // before any reads or clicks.
        TestSupport.waitFor(() -> text(screen, R.id.tv_spinner4).length() > 0);
        return screen;
    }

    /**
     * NewUser "No" opens home as an existing user; the settings button's click is caught as the
     * next started activity.
     */
    private FrameSettingActivity openFromHome() {
        MainUiActivity home = Robolectric.buildActivity(MainUiActivity.class,
                new Intent(app, MainUiActivity.class).putExtra("NewUser", "No")).setup().get();
        home.findViewById(R.id.bt_albumsetting).performClick();
        return open(shadowOf(home).getNextStartedActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Clicking a spinner opens a dialog, and the latest dialog is the one answered, so choices
     * must be made one at a time.
     */
    private static void choose(Activity a, int spinner, int index) {
        a.findViewById(spinner).performClick();
        ShadowDialog.getLatestDialog().findViewById(BUTTONS[index]).performClick();
    }

    /** Which of the on/off pair shows as selected: "on" or "off". */
    private static String selected(Activity a, int on, int off) {
        // A side counts as selected when its background was built from input_btbg; the assert
        // requires exactly one side of the pair to be selected.
        boolean onSel = shadowOf(a.findViewById(on).getBackground()).getCreatedFromResId() == R.drawable.input_btbg;
        boolean offSel = shadowOf(a.findViewById(off).getBackground()).getCreatedFromResId() == R.drawable.input_btbg;
        assertTrue(onSel != offSel);
        return onSel ? "on" : "off";
    }

    private HashMap<String, Object> serverSetting() {
        // The frame id comes from OWNERID, empty if unset.
        return TestSupport.call("setting/detail?frame_id=" + prefs.getString("OWNERID", "") + "&access_token=" + token);
    }

    private String serverSettings() {
        HashMap<String, Object> s = serverSetting();
        // Order is transition, interval, start, sleep, then the two flags, e.g. "translate 3600
        // 1800 3600 weather=FALSE random=TRUE".
        return s.get("transition_type") + " " + s.get("slide_show_interval") + " " + s.get("start_time") + " "
                + s.get("sleep_time") + " weather=" + s.get("weather_panel") + " random=" + s.get("random_play");
    }

    private void save(FrameSettingActivity screen, String toast) {
        screen.findViewById(R.id.bt_userstat).performClick();
        // Waiting for the screen to finish means the save reply has been handled before the toast
        // is read.
        TestSupport.waitFor(screen::isFinishing);
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void changeAndSaveSlideshowSettingsAndFrameName() {
        String[] owner = signedInOwner();
        FrameSettingActivity screen = openFromHome();
        assertEquals(owner[1], text(screen, R.id.et_serial));
        assertEquals("Ann_Lee", text(screen, R.id.et_alail));
        // A new frame starts at fade, 10 seconds and 1 minute.
        assertEquals("fade 10 Seconds 1 Minute", text(screen, R.id.tv_spinner1) + " " + text(screen, R.id.tv_spinner2)
                + " " + text(screen, R.id.tv_spinner3));
        assertEquals("on", selected(screen, R.id.weather1, R.id.weather2));
        assertEquals("off", selected(screen, R.id.random1, R.id.random2));

        // nothing changed: nothing is sent
        screen.findViewById(R.id.bt_userstat).performClick();
        // The condition is already true; the asserts then show the unchanged save neither closed
        // the screen nor raised a toast.
        TestSupport.waitFor(() -> true);
        assertFalse(screen.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Index 2 is translate, index 8 is 3600 and start index 4 is 1800; the sleep value stays
        // 3600 in the check below.
        choose(screen, R.id.tv_spinner1, 2);
        choose(screen, R.id.tv_spinner2, 8);
        choose(screen, R.id.tv_spinner3, 4);
        screen.findViewById(R.id.random1).performClick();
        screen.findViewById(R.id.weather2).performClick();
        assertEquals("off", selected(screen, R.id.weather1, R.id.weather2));
        assertEquals("on", selected(screen, R.id.random1, R.id.random2));
        save(screen, "Settings saved");
        assertEquals("translate 3600 1800 3600 weather=FALSE random=TRUE", serverSettings());

        // the frame is known now: the screen asks for its settings directly
        screen = openFromHome();
        // The same values come back as labels: translate as slide, 3600 as 1 Hour, 1800 as 30
        // Minutes.
        assertEquals("slide 1 Hour 30 Minutes", text(screen, R.id.tv_spinner1) + " " + text(screen, R.id.tv_spinner2)
                + " " + text(screen, R.id.tv_spinner3));
        ((EditText) screen.findViewById(R.id.et_alail)).setText("Den&Hall");
        // With only the name changed, the toast is the one for the name.
        save(screen, "Frame name saved");
        // After a rename the stored frame id is cleared to an empty string.
        assertEquals("", prefs.getString("OWNERID", "?"));
        // The name is read back from the frame list, which shows that the "&" survived the
        // request.
        assertEquals("Den&Hall", new FileParserUtils().getFrameInfo(TestSupport.API + "frame/list?access_token=" + token).get(0).getName());

        screen = openFromHome();
        assertEquals("Den&Hall", text(screen, R.id.et_alail));
    }

    @Test
    public void anEmptyFrameNameIsRefusedByTheServer() {
        signedInOwner();
        FrameSettingActivity screen = openFromHome();
        ((EditText) screen.findViewById(R.id.et_alail)).setText("");
        screen.findViewById(R.id.bt_userstat).performClick();
        // The refusal shows as a toast, the screen stays open and the save button is enabled again
        // for another try.
        TestSupport.waitFor(() -> "Rename failed".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertTrue(screen.findViewById(R.id.bt_userstat).isEnabled());
    }

    @Test
    public void everyServerValueShowsItsLabelAndEveryLabelSendsItsValue() {
        signedInOwner();
        FrameSettingActivity screen = openFromHome();
        // The setting id is needed to write values straight to the server.
        String id = (String) serverSetting().get("setting_id");
        for (int i = 0; i < INTERVALS.length; i++) {
            // Even rounds store weather on and random off; odd rounds store the reverse.
            String weather = i % 2 == 0 ? "TRUE" : "FALSE", random = i % 2 == 0 ? "FALSE" : "TRUE";
            assertEquals("ok", TestSupport.call("setting/update?setting_id=" + id + "&transition_type=" + TRANSITIONS[i % 4]
                    + "&slide_show_interval=" + INTERVALS[i] + "&start_time=" + STARTS[i % 5] + "&weather_panel=" + weather
                    + "&randomPlay=" + random + "&access_token=" + token).get("code"));
            // Opened with a plain intent rather than from home.
            screen = open(new Intent(app, FrameSettingActivity.class));
            assertEquals(app.getString(TRANSITION_LABELS[i % 4]), text(screen, R.id.tv_spinner1));
            assertEquals(app.getString(INTERVAL_LABELS[i]), text(screen, R.id.tv_spinner2));
            assertEquals(app.getString(START_LABELS[i % 5]), text(screen, R.id.tv_spinner3));
            assertEquals(i % 2 == 0 ? "on" : "off", selected(screen, R.id.weather1, R.id.weather2));
            assertEquals(i % 2 == 0 ? "off" : "on", selected(screen, R.id.random1, R.id.random2));

            // The next index wraps around, so i = 9 picks j = 0.
            int j = (i + 1) % INTERVALS.length;
            choose(screen, R.id.tv_spinner1, j % 4);
            choose(screen, R.id.tv_spinner2, j);
            choose(screen, R.id.tv_spinner3, j % 5);
            // Flips both pairs; for i = 0 weather goes off and random goes on.
            screen.findViewById(i % 2 == 0 ? R.id.weather2 : R.id.weather1).performClick();
            screen.findViewById(i % 2 == 0 ? R.id.random1 : R.id.random2).performClick();
            save(screen, "Settings saved");
            // For i = 0 the expected text is "scale 10 180 3600 weather=FALSE random=TRUE": the
            // flags swap and the sleep value is untouched.
            assertEquals(TRANSITIONS[j % 4] + " " + INTERVALS[j] + " " + STARTS[j % 5] + " 3600 weather=" + random
                    + " random=" + weather, serverSettings()); // both switched over
        }
    }

    @Test
    public void albumScreensOpenTheSettingsToo() {
        signedInOwner();
        for (Class<? extends Activity> album : List.of(AlbumInfoActivity.class, AlbumInfoTwoActivity.class)) {
            Activity screen = Robolectric.buildActivity(album).setup().get();
            // Clicking before the listener is attached would start nothing, so the test waits for
            // it.
            TestSupport.waitFor(() -> shadowOf((android.view.View) screen.findViewById(R.id.bt_albumsetting)).getOnClickListener() != null);
            screen.findViewById(R.id.bt_albumsetting).performClick();
            // A fresh owner's frame shows the default fade.
            assertEquals("fade", text(open(shadowOf(screen).getNextStartedActivity()), R.id.tv_spinner1));
        }
    }
}
