/*
 * Drives LoginProcedure, ChkServer.save_token and LoadImageFileTask against a StandInServer
 * started before each test and stopped after it. Replies arrive as Messages on a main-looper
 * Handler and are copied into got. next() pumps the looper until one more message arrives, so
 * assertions index got by the number of replies so far. Server state such as created users lasts
 * through a whole test.
 */
package com.bravivex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

import com.bravivex.server.StandInServer;
import com.softnetactif.lib.LoginProcedure;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Login, push token and image download against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LibraryCallsTest {

    StandInServer server;
    Activity activity;
    /**
     * Copies are kept because the looper recycles each Message once handleMessage returns.
     */
    List<Message> got = new ArrayList<>();
    Handler handler;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        server = StandInServer.startFor(activity);
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                got.add(Message.obtain(msg));
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 500 times with 20 ms sleeps (about ten seconds), running queued main-looper
     * messages each round. If nothing arrives, got.get(n) throws IndexOutOfBoundsException.
     */
    JSONObject next() throws Exception {
        int n = got.size();
        for (int i = 0; i < 500 && got.size() == n; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return (JSONObject) got.get(n).obj;
    }

    @Test
    public void loginAnswersKnownAndUnknownUsers() throws Exception {
        // as MainActivity's login form calls it
        LoginProcedure login = new LoginProcedure(activity, "https://www.solat-server.example/", "apps");
        // The handler is set on the field before any call, so every reply comes to this test.
        login.mHandler = handler;
        login.validate_identity("aminah@example.com", "salam123");
        JSONObject ok = next();
        // Login replies carry what 44. Index 0 is the first message of the test.
        assertEquals(44, got.get(0).what);
        assertEquals("OK", ok.getString("access"));
        assertEquals("101", ok.getString("ID"));
        login.validate_identity("aminah@example.com", "wrong");
        assertNotEquals("OK", next().getString("access"));
        login.validate_identity("nobody@example.com", "salam123");
        assertNotEquals("OK", next().getString("access"));
        // a taken login id gives an empty user_id, a free one a new user
        login.create_fb_identity("farid");
        // "farid" is already taken in the server's data, so no user is created.
        assertEquals("", next().getString("user_id"));
        // Index 3 is the first create_fb_identity reply, and it carries what 46.
        assertEquals(46, got.get(3).what);
        login.create_fb_identity("yusuf");
        String id = next().getString("user_id");
        assertTrue(id.length() > 0);
        // The first "yusuf" call created that login id, so the same id is now taken.
        login.create_fb_identity("yusuf");
        assertEquals("", next().getString("user_id"));
    }

    @Test
    public void tokenSaveReachesTheServer() throws Exception {
        DatabaseHandler db = BravivexApplication.getHelper(activity);
        String device = BravivexApplication.getDeviceId(activity);
        // Both the check before and the check after use the same device query, so only the token
        // save differs between them.
        String ask = "id=20&deviceid=" + device;
        String url = "https://www.solat-server.example/prayerapp_functions.php";
        // post_data returns a JSON array as text, and element 2 holds this device's notify_status.
        assertEquals("inactive", new JSONArray(baseScroller.post_data(activity, url, ask)).getJSONObject(2).getString("notify_status"));
        // as MyFirebaseMessagingService.onNewToken saves and sends it
        db.save_meta_data("token", "value", "tok-123");
        // The update marker is blanked so that the "ok" checked below can only come from
        // save_token.
        db.save_meta_data("token", "update", "");
        new ChkServer(activity, "https://www.server.example/", "apps").save_token();
        assertEquals("ok", db.get_meta_data("token", "update"));
        assertEquals("active", new JSONArray(baseScroller.post_data(activity, url, ask)).getJSONObject(2).getString("notify_status"));
    }

    @Test
    public void imageDownloadIsKeptAsAFile() throws Exception {
        DatabaseHandler db = BravivexApplication.getHelper(activity);
        // msg 61's profile image, sized to the screen (here 32 px square)
        new LoadImageFileTask(activity, true, "101_profile", handler, "https://www.solat-server.example/images/user_101.png",
                32f, 32f, 1.0f, 1000, null).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1000, got.get(0).what);
        // The stored file name is looked up through the link id, not assumed.
        File file = new File(BravivexApplication.get_external_path(), db.get_link_file_by_id("101_profile"));
        assertTrue(file.isFile());
        Bitmap bmp = BitmapFactory.decodeFile(file.getPath());
        assertEquals(32, bmp.getWidth());
        // given a view, the bitmap comes back in an ActifQueue (930)
        View row = new View(activity);
        // The image URL is built on server.url() directly, and a View is passed, which changes the
        // reply to 930.
        new LoadImageFileTask(activity, true, "7_profile", handler, server.url() + "images/venue_7.png",
                100f, 100f, 1.0f, 1000, row).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(930, got.get(1).what);
        ActifQueue aq = (ActifQueue) got.get(1).obj;
        assertSame(row, aq.view);
        // For this image requested at 100 px the test expects a 64 px bitmap.
        assertEquals(64, ((Bitmap) aq.obj).getWidth());
        // The saved file is named by the link id plus ".png".
        assertTrue(new File(BravivexApplication.get_external_path(), "7_profile.png").isFile());
    }
}
