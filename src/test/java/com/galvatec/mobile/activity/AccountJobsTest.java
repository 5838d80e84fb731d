/*
 * Drives the account screens end to end under Robolectric: the agreement gate on the login screen,
 * sign-in success and failure, the registration-kind dialogs, the three registration forms with
 * their checks and code step, images shared into the app, and the about page. Every test runs
 * against the server started once for the class, and unique serials and e-mail addresses keep the
 * tests apart on it. The "userInfo" preferences are the shared state: login() clears them and
 * seeds the agreement flag, the app writes token, user kind and user name into them, and the tests
 * read them back or query the server with the stored token. The helpers chain in a fixed order:
 * form fills a registration screen, askCode requests a code and reads it from the latest toast,
 * register submits it, and logIn signs in and returns the Intent for the home screen.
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
import android.net.Uri;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.galvatec.mobile.R;
import com.galvatec.mobile.TestSupport;
import com.galvatec.mobile.app.AppLocation;
import com.galvatec.mobile.model.FrameInfoBean;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

/** Agreement, sign-in, the three kinds of registration, sharing into the app and the about page. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * JUnit gives each test a fresh directory and deletes it afterwards; the sharing test writes
     * its photo files here.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The application context. It is refreshed in setUp, so each test reads the preferences and
     * strings of its own Robolectric environment.
     */
    private Context context;

    @BeforeClass
    public static void server() {
        // Runs once before any test in the class. Every registration, sign-in and direct call in
        // these tests goes to this one server, so tests must not reuse each other's e-mails or
        // serials.
        TestSupport.startServer();
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
    }

    private SharedPreferences prefs() {
        // The same store the activities use. The tests read IS_READ_PROTOCAL, TOKEN, USERTYPE,
        // USER_NAME, PASSWORD and OWNERSN from it.
        return context.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
    }

    private String string(int id) {
        return context.getString(id);
    }

    /** A serial of exactly 22 characters, unique in this run. */
    private static String serial() {
        // Padding with 22 X's and then cutting to 22 gives exactly 22 characters for any prefix of
        // up to 22 characters. For example, a six-character prefix keeps all six and gains 16 X's.
        return (TestSupport.unique("SN") + "XXXXXXXXXXXXXXXXXXXXXX").substring(0, 22);
    }

    /**
     * Sets the text directly without key events. The cast to TextView lets the same helper fill
     * EditTexts and button-like views alike.
     */
    private static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * getNextStartedActivity removes the Intent from the shadow's queue, so each started activity
     * is returned once. The result is null when the click started nothing.
     */
    private static Intent click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String startedClass(Intent intent) {
        // A null Intent, meaning nothing was started, makes this throw and fails the test.
        return intent.getComponent().getClassName();
    }

    private static AlertDialog dialog() {
        // The newest dialog shown in this test. Robolectric resets it between tests, so it is null
        // until the first dialog opens.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private LoginActivity login(boolean agreed) {
        // clear() drops the token and any remembered password left by an earlier login. "yes"
        // marks the agreement as accepted, and an empty value sends Login and Register to the
        // agreement screen. commit() writes synchronously, so onCreate already sees the flag.
        prefs().edit().clear().putString("IS_READ_PROTOCAL", agreed ? "yes" : "").commit();
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /** Logs in on the login screen; returns the Intent that starts the home screen. */
    private Intent logIn(String email, String password) {
        LoginActivity login = login(true);
        // The leading space on the e-mail and the trailing space on the password still lead to a
        // successful login below.
        type(login, R.id.et_zh, " " + email);
        type(login, R.id.et_mima, password + " ");
        login.findViewById(R.id.btn_login).performClick();
        // The login request completes asynchronously. peekNextStartedActivity leaves the Intent
        // queued, so the final getNextStartedActivity can still return it.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertTrue(login.isFinishing());
        return shadowOf(login).getNextStartedActivity();
    }

    /** The signed-in account's frames, as the server lists them to the app's parser. */
    private List<FrameInfoBean> frames() {
        // Uses the token the login stored. If none was stored, the request goes out with an empty
        // access_token.
        return new FileParserUtils().getFrameInfo("http://photoframe.example:8081/ks782/api/v2/frame/list?access_token="
                + prefs().getString("TOKEN", ""));
    }

    /** Picks the birthday in its dialog; the button labelled OK is dialog_btn_cancel. */
    private static void birthday(Activity activity, String year, String month, String day) {
        activity.findViewById(R.id.et_birthday).performClick();
        // The date dialog is the newest one because the click above opened it.
        AlertDialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.et_birthYear)).setText(year);
        ((TextView) dialog.findViewById(R.id.et_birthMonth)).setText(month);
        ((TextView) dialog.findViewById(R.id.et_birthDay)).setText(day);
        dialog.findViewById(R.id.dialog_btn_cancel).performClick();
    }

    /**
     * Fills everything except the serial and the code. Both password fields get the same value so
     * the match check passes. The frame-owner test shows the date 1990/3/7 rendered as
     * "1990-03-07".
     */
    private static void form(Activity activity, String email, String password) {
        type(activity, R.id.et_name, "Ann");
        type(activity, R.id.et_name_last, "Lee");
        type(activity, R.id.et_email, email);
        type(activity, R.id.et_passwd, password);
        type(activity, R.id.et_passwd_re, password);
        birthday(activity, "1990", "3", "7");
    }

    /** Asks for the code and waits for the code step; returns the code the server's debug message shows. */
    private static String askCode(Activity activity) {
        activity.findViewById(R.id.btn_activecode).performClick();
        // The code field appears only once the server has answered the code request. The e-mail
        // field is hidden on this step.
        TestSupport.waitFor(() -> activity.findViewById(R.id.et_active_code).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.findViewById(R.id.et_email).getVisibility());
        assertTrue(activity.findViewById(R.id.btn_activecode).isEnabled());
        // Strips every non-digit from the toast. A message such as "code 123456" becomes "123456".
        return ShadowToast.getTextOfLatestToast().replaceAll("\\D", "");
    }

    private static void register(Activity activity, String code) {
        type(activity, R.id.et_active_code, code);
        activity.findViewById(R.id.btn_register).performClick();
        // A registration the server accepts finishes the screen, and the success text below is the
        // toast shown for it.
        TestSupport.waitFor(activity::isFinishing);
        assertEquals("Registration successful, please log in", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void agreementGatesLoginAndRegisterAcceptStoresItPrivacyOpens() {
        // The controller is built before the preferences are cleared. setup() runs onCreate only
        // afterwards, so the screen starts with no agreement stored.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        prefs().edit().clear().commit();
        LoginActivity login = controller.setup().get();
        // Without the agreement, both Login and Register open the agreement screen instead of
        // doing their own work.
        assertEquals(UserProtocalActivity.class.getName(), startedClass(click(login, R.id.btn_login)));
        Intent agreement = click(login, R.id.btn_register);
        assertEquals(UserProtocalActivity.class.getName(), startedClass(agreement));
        // No registration dialog opens while the agreement is missing.
        assertNull(dialog());

        // Started from the captured Intent, as the app would start it.
        UserProtocalActivity protocal = Robolectric.buildActivity(UserProtocalActivity.class, agreement).setup().get();
        Intent privacy = click(protocal, R.id.protocal_privacy);
        assertEquals(UserPrivacyActivity.class.getName(), startedClass(privacy));
        // The privacy screen only has to start without failing.
        Robolectric.buildActivity(UserPrivacyActivity.class, privacy).setup();
        // Accepting finishes the agreement screen and stores "yes" under IS_READ_PROTOCAL.
        click(protocal, R.id.protocal_accept);
        assertTrue(protocal.isFinishing());
        assertEquals("yes", prefs().getString("IS_READ_PROTOCAL", ""));

        // After a pause and resume of the same screen, Register starts no activity and shows the
        // registration dialog instead.
        controller.pause().resume();
        assertNull(click(login, R.id.btn_register));
        assertTrue(dialog().isShowing());
    }

    @Test
    public void loginOpensHomeWithNewUserOrShowsTheServersMessage() {
        String sn = serial();
        // A frame owner registered directly on the server with this serial; the returned address
        // is the login name.
        String email = TestSupport.registerOwner("secret1", sn);
        LoginActivity wrong = login(true);
        type(wrong, R.id.et_zh, email);
        type(wrong, R.id.et_mima, "other1");
        wrong.findViewById(R.id.btn_login).performClick();
        // The progress bar shows while the request runs and is hidden again after the refusal.
        assertEquals(View.VISIBLE, wrong.findViewById(R.id.pgBarLogin).getVisibility());
        // The toast carries the server's refusal text.
        TestSupport.waitFor(() -> "Wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, wrong.findViewById(R.id.pgBarLogin).getVisibility());
        // After a failed login nothing is started and the screen stays open.
        assertNull(shadowOf(wrong).getNextStartedActivity());
        assertFalse(wrong.isFinishing());

        Intent home = logIn(email, "secret1");
        assertEquals("", prefs().getString("PASSWORD", "")); // "remember password" was not ticked
        assertEquals(string(R.string.login_ok), ShadowToast.getTextOfLatestToast());
        assertEquals(MainUiActivity.class.getName(), startedClass(home));
        // "Yes" on this account's first login.
        assertEquals("Yes", home.getStringExtra("NewUser"));
        // the stored token is one the server accepts, and the stored kind is the one it gives for it
        assertEquals(TestSupport.call("user/detail?access_token=" + prefs().getString("TOKEN", "")).get("user_type"),
                prefs().getString("USERTYPE", ""));
        assertEquals(email, prefs().getString("USER_NAME", ""));
        // Starting the home screen with the login's Intent leads to OWNERSN holding this account's
        // serial, which the wait below checks.
        MainUiActivity main = Robolectric.buildActivity(MainUiActivity.class, home).setup().get();
        assertFalse(main.isFinishing());
        TestSupport.waitFor(() -> sn.equals(prefs().getString("OWNERSN", "")));

        // the same account again is no new user; the screen comes pre-filled, the password only once remembered
        prefs().edit().putString("IS_READ_PROTOCAL", "yes").commit();
        // Built directly, not through login(), because login() clears the preferences and would
        // drop USER_NAME, which pre-fills the e-mail field.
        LoginActivity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
        assertEquals(email, text(again, R.id.et_zh));
        assertEquals("", text(again, R.id.et_mima));
        type(again, R.id.et_mima, "secret1");
        // Ticking "remember password" before this login is what lets the third screen come up with
        // the password filled in.
        again.findViewById(R.id.cb_mima).performClick();
        again.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor(() -> shadowOf(again).peekNextStartedActivity() != null);
        // The same account's second login carries "No".
        assertEquals("No", shadowOf(again).getNextStartedActivity().getStringExtra("NewUser"));
        assertEquals(sn, prefs().getString("OWNERSN", ""));
        LoginActivity third = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The remembered state survives into a brand-new login screen.
        assertTrue(((CheckBox) third.findViewById(R.id.cb_mima)).isChecked());
        assertEquals("secret1", text(third, R.id.et_mima));
    }

    @Test
    public void registrationDialogsOpenEachKindOfRegistration() {
        LoginActivity login = login(true);
        // With the agreement stored, Register only opens the kinds dialog and starts nothing.
        assertNull(click(login, R.id.btn_register));
        AlertDialog kinds = dialog();
        // The first choice starts the common registration with hasRecomm "0" and closes the kinds
        // dialog.
        kinds.findViewById(R.id.dialog_btn1).performClick();
        Intent common = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterNoFrameActivity.class.getName(), startedClass(common));
        assertEquals("0", common.getStringExtra("hasRecomm"));
        assertFalse(kinds.isShowing());

        login.findViewById(R.id.btn_register2).performClick();
        kinds = dialog();
        // The second choice does not start a screen. It closes the kinds dialog and opens a
        // further dialog, whose own second button just closes it.
        kinds.findViewById(R.id.dialog_btn2).performClick();
        assertFalse(kinds.isShowing());
        AlertDialog cont = dialog();
        cont.findViewById(R.id.dialog_btn2).performClick();
        assertFalse(cont.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
        login.findViewById(R.id.btn_register2).performClick();
        dialog().findViewById(R.id.dialog_btn2).performClick();
        // Taking that further dialog's first button instead starts the same registration screen
        // with hasRecomm "1".
        dialog().findViewById(R.id.dialog_btn1).performClick();
        Intent guest = shadowOf(login).getNextStartedActivity();
        assertEquals(RegisterNoFrameActivity.class.getName(), startedClass(guest));
        assertEquals("1", guest.getStringExtra("hasRecomm"));

        login.findViewById(R.id.btn_register).performClick();
        // The third choice opens the frame-owner form.
        dialog().findViewById(R.id.dialog_btn3).performClick();
        assertEquals(RegisterActivity.class.getName(), startedClass(shadowOf(login).getNextStartedActivity()));
        login.findViewById(R.id.btn_register).performClick();
        kinds = dialog();
        // The fifth choice closes the dialog and starts nothing.
        kinds.findViewById(R.id.dialog_btn5).performClick();
        assertFalse(kinds.isShowing());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void frameOwnerRegistersLogsInAndOwnsTheFrame() {
        String sn = serial();
        String email = TestSupport.unique("ann") + "@mail.example";
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        form(activity, email, "secret1");
        // Month and day come out zero-padded.
        assertEquals("1990-03-07", text(activity, R.id.et_birthday));
        type(activity, R.id.et_sn_number, sn);
        // For a valid form the code request succeeds, and the toast yields six digits.
        String code = askCode(activity);
        assertEquals(6, code.length());
        register(activity, code);

        logIn(email, "secret1");
        // The kind stored for a frame owner is "CLOUD_FRMAE", spelled exactly as the code spells
        // it.
        assertEquals("CLOUD_FRMAE", prefs().getString("USERTYPE", ""));
        List<FrameInfoBean> frames = frames();
        // The registered serial becomes the account's only frame, listed as OWNER.
        assertEquals(1, frames.size());
        assertEquals(sn, frames.get(0).getSN());
        assertEquals("OWNER", frames.get(0).getType());
        // The first-name field becomes the server's nick_name.
        assertEquals("Ann", TestSupport.call("user/detail?access_token=" + prefs().getString("TOKEN", "")).get("nick_name"));
    }

    @Test
    public void ownerFormChecksShowTheirMessages() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(activity, R.id.et_name, "Ann");
        type(activity, R.id.et_name_last, "Lee");
        type(activity, R.id.et_email, "ann@mail.example");
        type(activity, R.id.et_passwd, "secret1");
        type(activity, R.id.et_passwd_re, "secret1");
        type(activity, R.id.et_sn_number, serial());
        // Every field but the birthday is filled, so the birthday is the first check to fail.
        expect(activity, R.string.check_birthday); // the birthday button's hint is no value

        activity.findViewById(R.id.et_birthday).performClick();
        AlertDialog dialog = dialog();
        ((TextView) dialog.findViewById(R.id.et_birthMonth)).setText("13");
        ((TextView) dialog.findViewById(R.id.et_birthDay)).setText("7");
        // Month 13 is refused with the birthday message, and the dialog stays open.
        dialog.findViewById(R.id.dialog_btn_cancel).performClick();
        assertEquals(string(R.string.check_birthday), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        // dialog_btn_sure closes the dialog without setting a date.
        dialog.findViewById(R.id.dialog_btn_sure).performClick();
        assertFalse(dialog.isShowing());
        // An empty year is accepted; the field then shows month and day only.
        birthday(activity, "", "12", "31");
        assertEquals("12-31", text(activity, R.id.et_birthday));

        // Each row holds a field id, a bad value and the expected message id, all as strings so
        // that one array can hold them; they are parsed back inside the loop. The serials have 6
        // and 17 characters against the 22 from serial().
        String[][] cases = {
                {String.valueOf(R.id.et_email), "ann.mail.example", String.valueOf(R.string.check_email)},
                {String.valueOf(R.id.et_passwd_re), "secret2", String.valueOf(R.string.check_password)},
                {String.valueOf(R.id.et_passwd), "abc", String.valueOf(R.string.check_password_short)},
                {String.valueOf(R.id.et_sn_number), "SN1234", String.valueOf(R.string.check_sn)},
                {String.valueOf(R.id.et_sn_number), "SN345678901234567", String.valueOf(R.string.check_sn)},
                {String.valueOf(R.id.et_name_last), "", String.valueOf(R.string.check_name)}};
        for (String[] c : cases) {
            int id = Integer.parseInt(c[0]);
            // Saving the good value and restoring it after the row keeps exactly one field wrong
            // at a time.
            String good = text(activity, id);
            type(activity, id, c[1]);
            // For the short-password row, the repeat field gets the same short value so the match
            // check passes and the length message is the one shown.
            if (id == R.id.et_passwd) {
                type(activity, R.id.et_passwd_re, c[1]);
            }
            expect(activity, Integer.parseInt(c[2]));
            type(activity, id, good);
            // The repeat field is reset on every row because the mismatch row and the
            // short-password row both change it.
            type(activity, R.id.et_passwd_re, "secret1");
        }
    }

    private void expect(Activity activity, int message) {
        // Clearing first means a toast left from an earlier step cannot satisfy the check.
        ShadowToast.reset();
        activity.findViewById(R.id.btn_activecode).performClick();
        // Checked right after the click with no waiting, so the message must come from the
        // screen's own checks. The hidden code field confirms no code step began.
        assertEquals(string(message), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.et_active_code).getVisibility());
    }

    @Test
    public void codeStepRejectsShortOrWrongCodesAndTakenAddresses() {
        RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        String email = TestSupport.unique("ann") + "@mail.example";
        form(activity, email, "secret1");
        type(activity, R.id.et_sn_number, serial());
        String code = askCode(activity);
        // Five digits are refused locally with check_active_code.
        type(activity, R.id.et_active_code, "12345");
        activity.findViewById(R.id.btn_register).performClick();
        assertEquals(string(R.string.check_active_code), ShadowToast.getTextOfLatestToast());

        // A six-digit code that differs from the real one. For example, 123456 becomes "123457"
        // and 999999 wraps to 0, formatted as "000000".
        type(activity, R.id.et_active_code, String.format("%06d", (Integer.parseInt(code) + 1) % 1000000));
        activity.findViewById(R.id.btn_register).performClick();
        TestSupport.waitFor(() -> "Wrong activation code".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code sends the form back to its first step: the e-mail field shows again, the
        // register button hides, and the screen stays open.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.et_email).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_register).getVisibility());
        assertFalse(activity.isFinishing());

        // an address that has an account gets the server's message and the form stays
        RegisterActivity taken = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // The address of an owner just registered on the server, so it is already taken.
        form(taken, TestSupport.registerOwner("secret1", serial()), "secret1");
        type(taken, R.id.et_sn_number, serial());
        taken.findViewById(R.id.btn_activecode).performClick();
        // The button is disabled while the request runs and enabled again once the server has
        // refused.
        assertFalse(taken.findViewById(R.id.btn_activecode).isEnabled());
        TestSupport.waitFor(() -> taken.findViewById(R.id.btn_activecode).isEnabled());
        assertEquals("This e-mail is already registered", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, taken.findViewById(R.id.et_active_code).getVisibility());
    }

    @Test
    public void aFailedCodeRequestLetsTheUserAskAgain() throws IOException {
        // Port 0 takes any free local port. The handler answers every path with 503 and, because
        // the length is -1, with no body.
        HttpServer down = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        down.createContext("/", ex -> { ex.sendResponseHeaders(503, -1); ex.close(); });
        down.start();
        // Kept so the finally block can restore it for the tests that follow.
        ProxySelector direct = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() { // every request reaches a gateway that answers 503
            public List<Proxy> select(URI uri) {
                // Names the 503 server as the HTTP proxy for every URI, so connections that
                // consult the default selector end up there.
                return List.of(new Proxy(Proxy.Type.HTTP, down.getAddress()));
            }

            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            Intent common = new Intent(context, RegisterNoFrameActivity.class).putExtra("hasRecomm", "0");
            // Runs the same steps on the owner form and on the common form.
            for (Activity activity : new Activity[] {Robolectric.buildActivity(RegisterActivity.class).setup().get(),
                    Robolectric.buildActivity(RegisterNoFrameActivity.class, common).setup().get()}) {
                form(activity, TestSupport.unique("ann") + "@mail.example", "secret1");
                // Only the owner form has a serial field.
                if (activity instanceof RegisterActivity) {
                    type(activity, R.id.et_sn_number, serial());
                }
                activity.findViewById(R.id.btn_activecode).performClick();
                assertFalse(activity.findViewById(R.id.btn_activecode).isEnabled());
                // The progress bar hides when the failed request ends. At that point the button
                // must be enabled again so the code can be asked for a second time.
                TestSupport.waitFor(() -> activity.findViewById(R.id.pgBar).getVisibility() == View.GONE);
                assertTrue(activity.findViewById(R.id.btn_activecode).isEnabled());
            }
        } finally {
            // The selector is process-wide, so it is put back even when an assertion fails;
            // stop(0) shuts the server down without delay.
            ProxySelector.setDefault(direct);
            down.stop(0);
        }
    }

    @Test
    public void commonUserAndRecommendedGuestRegisterAndLogInWithTheirKinds() {
        Intent intent = new Intent(context, RegisterNoFrameActivity.class).putExtra("hasRecomm", "0");
        RegisterNoFrameActivity common = Robolectric.buildActivity(RegisterNoFrameActivity.class, intent).setup().get();
        // With hasRecomm "0" the serial button is hidden.
        assertEquals(View.GONE, common.findViewById(R.id.bt_sn_number).getVisibility());
        String commonEmail = TestSupport.unique("bo") + "@mail.example";
        form(common, commonEmail, "Sun&Sea77");
        // The repeat differs only in letter case and is still refused, so the password comparison
        // is case-sensitive.
        type(common, R.id.et_passwd_re, "sun&sea77");
        expect(common, R.string.check_password);
        type(common, R.id.et_passwd_re, "Sun&Sea77");
        register(common, askCode(common));
        logIn(commonEmail, "Sun&Sea77");
        String kind = prefs().getString("USERTYPE", "");
        // A common user's kind is neither empty, GUEST nor CLOUD_FRMAE.
        assertFalse(kind.isEmpty() || kind.equals("GUEST") || kind.equals("CLOUD_FRMAE"));

        String sn = serial();
        String ownerEmail = TestSupport.registerOwner("secret1", sn);
        intent = new Intent(context, RegisterNoFrameActivity.class).putExtra("hasRecomm", "1");
        RegisterNoFrameActivity guest = Robolectric.buildActivity(RegisterNoFrameActivity.class, intent).setup().get();
        // With hasRecomm "1" the button for choosing a recommending owner is shown.
        assertEquals(View.VISIBLE, guest.findViewById(R.id.bt_sn_number).getVisibility());
        // An address containing "+" is accepted through registration and login.
        String guestEmail = TestSupport.unique("cy") + "+news@mail.example";
        form(guest, guestEmail, "secret3");
        guest.findViewById(R.id.bt_sn_number).performClick();
        AlertDialog owner = dialog();
        ((TextView) owner.findViewById(R.id.dialog_email)).setText(ownerEmail);
        ((TextView) owner.findViewById(R.id.dialog_serial)).setText(sn.substring(1));
        ((TextView) owner.findViewById(R.id.dialog_alias)).setText("Grandma Frame");
        owner.findViewById(R.id.dialog_btn_cancel).performClick();
        assertEquals(string(R.string.check_commendater_info), ShadowToast.getTextOfLatestToast());
        assertTrue(owner.isShowing());
        ((TextView) owner.findViewById(R.id.dialog_serial)).setText(sn);
        owner.findViewById(R.id.dialog_btn_cancel).performClick();
        assertFalse(owner.isShowing());
        assertEquals(sn, text(guest, R.id.bt_sn_number));
        register(guest, askCode(guest));

        logIn(guestEmail, "secret3");
        // A recommended guest logs in with kind "GUEST".
        assertEquals("GUEST", prefs().getString("USERTYPE", ""));
        List<FrameInfoBean> frames = frames();
        assertEquals(1, frames.size());
        assertEquals(sn, frames.get(0).getSN());
        // The alias's space is an underscore in the frame name the server lists.
        assertEquals("Grandma_Frame", frames.get(0).getName());
    }

    @Test
    public void sharedImagesOpenLocalPhotosWithThemSelected() {
        // The sharing path is run with an account signed in and a frame registered.
        TestSupport.signIn(context, TestSupport.registerOwner("secret1", serial()), "secret1");
        File a = TestSupport.photo(folder.getRoot(), "a.png", 0xff0000);
        File b = TestSupport.photo(folder.getRoot(), "b.png", 0x00ff00);
        Intent one = new Intent(Intent.ACTION_SEND).setType("image/png").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(a));
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(Uri.fromFile(a));
        uris.add(Uri.fromFile(b));
        Intent many = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        for (Intent share : new Intent[] {one, many}) {
            // tempSelectBitmap is static and outlives activities, so it is emptied before each
            // share.
            Bimp.tempSelectBitmap.clear();
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class, share).setup().get();
            // A share Intent makes the login screen start the local photo screen directly.
            Intent local = shadowOf(login).getNextStartedActivity();
            assertEquals(LocalPhoto2Activity.class.getName(), startedClass(local));
            assertEquals(1, ((AppLocation) login.getApplication()).getEnter());
            Robolectric.buildActivity(LocalPhoto2Activity.class, local).setup();
            // ACTION_SEND selects one image and ACTION_SEND_MULTIPLE selects both, in the order
            // they were shared.
            assertEquals(share == one ? 1 : 2, Bimp.tempSelectBitmap.size());
            assertEquals(a.getPath(), Bimp.tempSelectBitmap.get(0).getImagePath());
            if (share == many) {
                assertEquals(b.getPath(), Bimp.tempSelectBitmap.get(1).getImagePath());
            }
        }
        // Cleared again so the selection does not leak into other tests.
        Bimp.tempSelectBitmap.clear();

        // a photo the media provider no longer lists (an empty cursor) still opens the photo screen
        TestSupport.phonePhotos();
        // A content URI that the empty cursor does not list, unlike the file URIs above.
        Intent gone = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/7"));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, gone).setup().get();
        assertEquals(LocalPhoto2Activity.class.getName(), startedClass(shadowOf(login).getNextStartedActivity()));
    }

    @Test
    public void aboutOpensFromLoginAndFromTheRegistrationDialog() {
        // The agreement flag is empty here, yet About opens anyway.
        LoginActivity login = login(false);
        Intent about = click(login, R.id.btn_about);
        assertEquals(AboutInfoActivity.class.getName(), startedClass(about));
        assertLinks(Robolectric.buildActivity(AboutInfoActivity.class, about).setup().get());
        login.findViewById(R.id.btn_register2).performClick();
        AlertDialog kinds = dialog();
        // The fourth choice opens the about page and leaves the kinds dialog showing.
        kinds.findViewById(R.id.dialog_btn4).performClick();
        assertEquals(AboutInfoActivity.class.getName(), startedClass(shadowOf(login).getNextStartedActivity()));
        assertTrue(kinds.isShowing());
    }

    private static void assertLinks(AboutInfoActivity about) {
        // The range 0 to 1000 collects every link in texts up to 1000 characters long.
        URLSpan[] ten = ((Spanned) ((TextView) about.findViewById(R.id.about_description10)).getText()).getSpans(0, 1000, URLSpan.class);
        URLSpan[] thirteen = ((Spanned) ((TextView) about.findViewById(R.id.about_description13)).getText()).getSpans(0, 1000, URLSpan.class);
        // Description 10 has two links and description 13 has one; the first link of each is
        // checked.
        assertEquals(2, ten.length);
        assertEquals(1, thirteen.length);
        assertEquals("https://cloud.photoframe.example", ten[0].getURL());
        assertEquals("https://cloud.photoframe.example", thirteen[0].getURL());
    }
}
