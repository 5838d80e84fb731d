package com.galvatec.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.galvatec.mobile.util.RequestService;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;

import org.apache.http.Header;
import org.robolectric.Robolectric;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

import stubs.FrameServer;

/** Starts the replacement server once per JVM, makes accounts on it and waits for the app's replies. */
public final class TestSupport {

    public static final String API = "http://api.photoframe.example:8081/ks782/api/v2/";
    private static final AtomicInteger SERIAL = new AtomicInteger();
    private static boolean started;

    private TestSupport() {
    }

    public static synchronized void startServer() {
        if (started) {
            return;
        }
        try {
            FrameServer.start(8081);
        } catch (UncheckedIOException e) {
            // Another Robolectric sandbox of this JVM started it already.
            if (!(e.getCause() instanceof BindException)) {
                throw e;
            }
        }
        started = true;
    }

    /** A fresh e-mail address or serial number part, unique in this run. */
    public static String unique(String prefix) {
        return prefix + System.nanoTime() % 100000000 + SERIAL.incrementAndGet();
    }

    public static HashMap<String, Object> call(String pathAndQuery) {
        return new RequestService().postUserAuthInfo(API + pathAndQuery);
    }

    /** The code the server mails for this address (handed back by its debug mode). */
    public static String activationCode(String email) {
        return ((String) call("user/get_code?email=" + email + "&debug=true").get("message")).replaceAll("\\D", "");
    }

    /** Registers a frame owner with frame serial sn; returns the e-mail. */
    public static String registerOwner(String password, String sn) {
        String email = unique("owner") + "@mail.example";
        HashMap<String, Object> reply = call("user/register?email=" + email + "&password=" + password + "&name=Ann_Lee&sn=" + sn
                + "&activationCode=" + activationCode(email));
        assertEquals("ok", reply.get("code"));
        return email;
    }

    /** Registers a guest of the owner's frame (or, with reSn null, a user with no frame); returns the e-mail. */
    public static String registerGuest(String password, String reEmail, String reSn) {
        String email = unique("guest") + "@mail.example";
        String link = reSn == null ? "&alias=common" : "&re_email=" + reEmail + "&re_sn=" + reSn + "&alias=Home";
        HashMap<String, Object> reply = call("user/guest?email=" + email + "&password=" + password + "&name=Bo_Li"
                + "&activationCode=" + activationCode(email) + link);
        assertEquals("ok", reply.get("code"));
        return email;
    }

    /** Logs in over the server and stores the account as LoginActivity does; returns the token. */
    public static String signIn(Context context, String email, String password) {
        HashMap<String, Object> reply = call("user/login?email=" + email + "&password=" + password);
        String token = (String) reply.get("access_token");
        context.getSharedPreferences("userInfo", Context.MODE_PRIVATE).edit()
                .putString("TOKEN", token).putString("UID", (String) reply.get("uid"))
                .putString("USERTYPE", (String) reply.get("user_type")).putString("USER_NAME", email)
                .putString("PASSWORD", password).putString("IS_READ_PROTOCAL", "yes").commit();
        return token;
    }

    /** Writes a small real PNG of one colour, as a photo on the phone. */
    public static File photo(File dir, String name, int rgb) {
        System.setProperty("java.awt.headless", "true");
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 64; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        File file = new File(dir, name);
        try {
            ImageIO.write(image, "png", file);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return file;
    }

    /** The platform's media provider (authority "media"): the phone's photos, each a real file on disk. */
    public static class MediaProvider extends ContentProvider {
        public static final List<File> PHOTOS = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor rows = new MatrixCursor(new String[] {"_id", "_data", "_display_name", "bucket_id", "bucket_display_name"});
            String last = uri.getLastPathSegment();
            for (int i = 0; i < PHOTOS.size(); i++) {
                if (!last.matches("\\d+") || Integer.parseInt(last) == i + 1) {
                    File f = PHOTOS.get(i);
                    rows.addRow(new Object[] {i + 1, f.getAbsolutePath(), f.getName(), "camera", "Camera"});
                }
            }
            return rows;
        }

        @Override
        public String getType(Uri uri) {
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** Puts these files on the phone: the platform's media provider lists them. */
    public static void phonePhotos(File... photos) {
        MediaProvider.PHOTOS.clear();
        MediaProvider.PHOTOS.addAll(Arrays.asList(photos));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /** Uploads the files as the app does (loopj multipart), with the given target parts; returns the HTTP status. */
    public static int upload(String token, String targetName, String targetId, File... files) {
        RequestParams params = new RequestParams();
        params.put("access_token", token);
        params.put(targetName, targetId);
        try {
            for (int i = 0; i < files.length; i++) {
                params.put("file[" + i + "]", files[i]);
            }
        } catch (FileNotFoundException e) {
            throw new AssertionError(e);
        }
        int[] status = new int[1];
        new SyncHttpClient().post(API + "photo/upload", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                status[0] = statusCode;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                status[0] = statusCode;
            }
        });
        return status[0];
    }

    /**
     * A finger drags the list down from its top and lets go. The layout starts its spinner's animation and asks
     * for the refresh when that animation ends; Robolectric runs no view animation, so the test ends it.
     */
    public static void pullToRefresh(SwipeRefreshLayout layout) {
        long t = SystemClock.uptimeMillis();
        float x = layout.getWidth() / 2f;
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, x, 20 + i * 60, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 176, MotionEvent.ACTION_UP, x, 620, 0));
        assertTrue(layout.isRefreshing());
        try {
            Method animationEnd = View.class.getDeclaredMethod("onAnimationEnd");
            animationEnd.setAccessible(true);
            for (int i = 0; i < layout.getChildCount(); i++) {
                if (!(layout.getChildAt(i) instanceof GridView)) {
                    animationEnd.invoke(layout.getChildAt(i));
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds, while the app's threads talk to the server. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
