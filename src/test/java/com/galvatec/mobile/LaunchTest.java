/*
 * Runs the app under Robolectric against the replacement server. One test follows the launcher
 * intent to LoginActivity, checks that its login fields and buttons are visible and saves a
 * rendering of the screen. The other test signs in a fresh owner and builds every declared
 * activity from one shared set of extras.
 */
package com.galvatec.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galvatec.mobile.activity.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The app's start in its host here: `mvn test -Dtest=LaunchTest` opens the launcher activity as the
 * launcher intent does and saves a picture of the screen in target/start.png (drawn with
 * -Drobolectric.graphicsMode=NATIVE, which Robolectric has for x86 Linux, macOS and Windows).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class LaunchTest {

    @BeforeClass
    public static void server() {
        // Both tests talk to the server, so it must be running before either starts; a repeated
        // start is ignored.
        TestSupport.startServer();
    }

    @Test
    public void launcherIntentOpensLoginWithItsViews() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        ResolveInfo resolved = context.getPackageManager().resolveActivity(launcher, 0);
        assertEquals(LoginActivity.class.getName(), resolved.activityInfo.name);
        // The intent gets an explicit component, so the activity built below is exactly the one
        // the launcher resolves.
        launcher.setComponent(new ComponentName(context, resolved.activityInfo.name));

        Activity login = Robolectric.buildActivity(LoginActivity.class, launcher).setup().get();
        for (int id : new int[] {R.id.btn_login, R.id.btn_register, R.id.btn_register2, R.id.btn_about, R.id.et_zh, R.id.et_mima}) {
            assertEquals(View.VISIBLE, login.findViewById(id).getVisibility());
        }

        View screen = login.getWindow().getDecorView();
        // The decor view has a size only after setup() has laid it out, and the 360x640 dp
        // qualifier fixes that size.
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(picture));
        try (OutputStream out = new FileOutputStream(new File("target", "start.png"))) {
            // compress returns false when the PNG could not be written, so a missing picture fails
            // the test.
            assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
        }
    }

    @Test
    public void everyRegisteredActivityOpens() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String ownerSn = TestSupport.unique("SN");
        // Makes a new owner and signs in, storing the token where the app reads it, then takes
        // that owner's album id for the extras.
        String email = TestSupport.registerOwner("secret1", ownerSn);
        String token = TestSupport.signIn(context, email, "secret1");
        String album = (String) TestSupport.call("album/list?access_token=" + token).get("albumid");
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // This is the exact number of declared activities, so adding or removing one must change
        // it.
        assertEquals(27, activities.length);
        for (ActivityInfo info : activities) {
            // A single intent carries the extras the activities read, so each activity can start
            // without the screen that normally opens it.
            Intent intent = new Intent().setClassName(context, info.name)
                    .putExtra("NewUser", "Yes").putExtra("hasRecomm", "0")
                    .putExtra("token", token).putExtra("id", album).putExtra("name", "Guest")
                    .putExtra("photoid", new String[] {"1"}).putExtra("photourl", new String[] {""}).putExtra("position", 0)
                    .putExtra("albumName", "Guest#").putExtra("albumId", album + "#").putExtra("url", "/sdcard/a.png");
            Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent).setup().get();
            // Reaching this line means the activity was created, started and resumed without
            // throwing and has a content frame.
            assertNotNull(info.name, activity.getWindow().getDecorView().findViewById(android.R.id.content));
        }
    }
}
