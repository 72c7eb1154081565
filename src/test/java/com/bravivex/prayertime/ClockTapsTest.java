/*
 * Exercises the main screen on its OpenGL clock by tapping sprites and sending broadcasts. Each
 * test starts with a test server, a GL ES 2.0 device config and a launched MainActivity, then
 * reaches the renderer through the static MyCafeFront fields. tap turns a sprite's fractional
 * place into view pixels and sends a down and an up to the GL view. Results are read from the
 * default preferences, the renderer's fields and the screens that helpers from DrawerAndMenuTest
 * find. The static GL view and renderer are cleared after each test, so a tap only works after up
 * has launched the screen again.
 */
package com.bravivex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.PopupMenu;
import android.widget.Switch;

import com.bravivex.lib.BitmapTexture;
import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.TextureObject;
import com.bravivex.server.StandInServer;
import com.google.firebase.messaging.RemoteMessage;
import com.softnetactif.lib.CropResizeActivity;
import com.softnetactif.lib.GLWaktuSolat;
import com.softnetactif.lib.NewQiblatDirection;
import com.softnetactif.lib.QuranicSuraListActivity;
import com.softnetactif.lib.ViewImageFull;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The main screen on the OpenGL clock (GL ES 2.0): taps on the clock, its background and share, broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class ClockTapsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;
    private ActivityController<MainActivity> screen;
    private MainActivity a;
    /**
     * The renderer taken after launch; every sprite and label lookup goes through its scene and
     * text manager.
     */
    private GLWaktuSolat r;
    private SharedPreferences sp;

    @Before
    public void up() throws Exception {
        server = StandInServer.startFor(app);
        Start.hostPart(app);
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 is OpenGL ES 2.0 in ConfigurationInfo's encoding (major version in the upper 16
        // bits); it must be set before the screen is built.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        sp = PreferenceManager.getDefaultSharedPreferences(app);
        // Set before the screen is built, so its startup reads it.
        sp.edit().putBoolean("RATED", true).commit();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        screen = Robolectric.buildActivity(MainActivity.class, launch).setup();
        a = screen.get();
        Start.settle(1500);
        DrawerAndMenuTest.clear(a);
        // Read after settling; the assert fails early if the screen did not take the GL path.
        r = MyCafeFront.mRenderer;
        assertNotNull(MyCafeFront.mGLView);
    }

    @After
    public void down() {
        server.stop();
        // the GL device ends here: later tests in this JVM start without its clock
        MyCafeFront.mGLView = null;
        MyCafeFront.mRenderer = null;
    }

    // a finger on the sprite's middle, through the GL view to the renderer
    private void tap(String id) {
        TextureObject t = r.sceneSprite.texture_list.get(id);
        // Sprite x, y, w, h are fractions of the view, so the centre is (x + w/2) times the width:
        // x 0.1 and w 0.2 on a 1000-pixel view give 200.
        float x = (t.x + t.w / 2) * MyCafeFront.mGLView.getWidth(), y = (t.y + t.h / 2) * MyCafeFront.mGLView.getHeight();
        // Down and up at the same time and place make a tap; idle runs what the touch posted to
        // the main looper.
        long now = SystemClock.uptimeMillis();
        MyCafeFront.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        MyCafeFront.mGLView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextureObject sprite(String id) {
        return r.sceneSprite.texture_list.get(id);
    }

    // The qibla and Quran icons open their screens; the tasbih counts taps, wraps at 34 into the
    // next level (three levels), and zikir starts, clears and stops a session.
    @Test
    public void iconsAndTasbih() throws Exception {
        tap("qiblat_icon");
        assertEquals(NewQiblatDirection.class.getName(), DrawerAndMenuTest.screen(DrawerAndMenuTest.opened(a)));
        tap("quran_icon");
        assertEquals(QuranicSuraListActivity.class.getName(), DrawerAndMenuTest.screen(DrawerAndMenuTest.opened(a)));

        tap("zikir");
        assertTrue(r.solatclock.zikr_started);
        boolean mirror = sprite("zikir_back").vert_mirror;
        for (int level = 1; level <= 3; level++) {
            // 33 taps bring the counter to 33; the 34th resets it and moves the level on, so
            // levels 1, 2, 3 give tasbih_level 1, 2, 0, and the mirror flips each time.
            for (int i = 0; i < 33; i++) tap("zikir_back");
            assertEquals(33, r.solatclock.tasbih_counter);
            tap("zikir_back");
            assertEquals(0, r.solatclock.tasbih_counter);
            assertEquals(level % 3, r.solatclock.tasbih_level);
            assertEquals(mirror = !mirror, sprite("zikir_back").vert_mirror);
        }
        // This tap leaves the counter at 1, so the next zikir tap shows it cleared while the
        // session stays on.
        tap("zikir_back");
        tap("zikir");
        assertEquals(0, r.solatclock.tasbih_counter);
        assertTrue(r.solatclock.zikr_started);
        tap("zikir");
        assertFalse(r.solatclock.zikr_started);
    }

    // Each notify toggle stores its setting both ways; none changes while the settings are locked
    // (the lock itself stored) or while the quick settings have the azan off.
    @Test
    public void notifyTogglesAndLock() throws Exception {
        String[][] toggles = {
            {"fajr_pre_notify", "EnablePreSubuhAzanNotify"}, {"zohor_pre_notify", "EnablePreZohorAzanNotify"},
            {"asar_pre_notify", "EnablePreAsarAzanNotify"}, {"maghrib_pre_notify", "EnablePreMaghribAzanNotify"},
            {"isyak_pre_notify", "EnablePreIsyakAzanNotify"}, {"tahajud_notify", "EnableTahajjudAzanNotify"},
            {"sahur_notify", "EnableSahurAzanNotify"}, {"syuruk_notify", "EnableSyurukAzanNotify"},
            {"dhuha_notify", "EnableDhuhaAzanNotify"}, {"fajr_notify", "EnableSubuhAzanNotify"},
            {"zohor_notify", "EnableZohorAzanNotify"}, {"asar_notify", "EnableAsarAzanNotify"},
            {"maghrib_notify", "EnableMaghribAzanNotify"}, {"isyak_notify", "EnableIsyakAzanNotify"},
        };
        for (String[] t : toggles) {
            tap(t[0]);
            // Each default is the opposite of the value expected, so a missing key fails; the
            // first tap turns each toggle off.
            assertFalse(t[1], sp.getBoolean(t[1], true));
            tap(t[0]);
            assertTrue(t[1], sp.getBoolean(t[1], false));
        }
        tap("lock_setting");
        assertTrue(r.setting_locked);
        assertTrue(sp.getBoolean("setting_locked", false));
        assertEquals("LOCK", r.tm.getObject("lock_setting_label").text);
        // While locked, neither tap changes its setting; both stay on.
        tap("fajr_notify");
        tap("asar_pre_notify");
        assertTrue(sp.getBoolean("EnableSubuhAzanNotify", false) && sp.getBoolean("EnablePreAsarAzanNotify", false));
        tap("lock_setting");
        assertFalse(sp.getBoolean("setting_locked", true));
        DrawerAndMenuTest.menu(a, R.id.quick_setting); // the azan switched off there
        ((Switch) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.audio_notification)).setChecked(false);
        // With the azan off in quick settings, the toggle is blocked as it was under the lock.
        tap("fajr_notify");
        assertTrue(sp.getBoolean("EnableSubuhAzanNotify", false));
    }

    // 12/24 hours, clock direction, display mode (0..4, its wrap switches the theme), the theme
    // icon (plain location.png clock and back), the style arrows, and stop-azan.
    @Test
    public void clockControls() throws Exception {
        tap("hour_format");
        assertTrue(sp.getBoolean("pref24hrFormat", false));
        assertEquals("24", r.tm.getObject("hour_format_label").text);
        tap("hour_format");
        assertFalse(sp.getBoolean("pref24hrFormat", true));
        assertEquals("12", r.tm.getObject("hour_format_label").text);

        boolean anti = r.prefAntiClockWise;
        // A non-zero angle makes the reset to 0 by the direction tap visible.
        r.solatclock.clock_frame.angle = 1.0f;
        tap("clock_wise");
        assertEquals(!anti, sp.getBoolean("prefAntiClockWise", anti));
        assertEquals(0.0f, r.solatclock.clock_frame.angle, 0.0f);
        tap("clock_wise");
        assertEquals(anti, sp.getBoolean("prefAntiClockWise", !anti));

        assertTrue(r.clock_theme_enabled);
        // display_mode steps from 0 to 1, 2, 3, 4; one more tap wraps it to 0.
        for (int mode = 1; mode <= 4; mode++) {
            tap("disp_mode");
            assertEquals(mode, sp.getInt("display_mode", -1));
        }
        Start.settle(500); // mode 4 makes the old-style image
        // One frame is drawn on the test thread; the sprite's texture file only changes once a
        // frame is drawn.
        r.onDrawFrame(null);
        assertEquals("solat_old_display.png", ((BitmapTexture) sprite("solat_old_display")).filename);
        tap("disp_mode");
        assertEquals(0, sp.getInt("display_mode", -1));
        assertFalse(sp.getBoolean("clock_theme", true)); // the wrap swapped the theme
        r.onDrawFrame(null);
        assertEquals("location.png", ((BitmapTexture) sprite("clock_label")).filename);
        tap("asmaul_husna");
        assertTrue(sp.getBoolean("clock_theme", false));
        tap("asmaul_husna");
        assertFalse(sp.getBoolean("clock_theme", true));

        MyCafeFront f = (MyCafeFront) DrawerAndMenuTest.field(a, "myCafeFront");
        int style = f.display_style;
        // Next twice and previous once make one step: style 3 ends at 4.
        tap("next_item");
        tap("next_item");
        tap("previous_item");
        assertEquals(style + 1, f.display_style);

        // setPackage limits the broadcast to this app; the screen shows stop-azan and starts
        // AzanPlayService.
        app.sendBroadcast(new Intent("MEDIA_PLAY").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sprite("stop_azan").visible && r.tm.getObject("azan_stop_label").visible);
        assertEquals(AzanPlayService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // The stop tap stops the service and hides both the sprite and its label.
        tap("stop_azan");
        assertEquals(AzanPlayService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(sprite("stop_azan").visible || r.tm.getObject("azan_stop_label").visible);
    }

    // Broadcasts: a push "stop_play" hides stop-azan (MEDIA_STOP), a silent-mode change reloads the
    // settings, a location update shows the city and marks the first run done.
    @Test
    public void broadcastsToTheClock() throws Exception {
        app.sendBroadcast(new Intent("MEDIA_PLAY").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(sprite("stop_azan").visible);
        MyFirebaseMessagingService fms = Robolectric.setupService(MyFirebaseMessagingService.class);
        // meta_value is in PHP's serialize format, with meta_key stop_play; the service passes it
        // on to the clock.
        fms.onMessageReceived(new RemoteMessage.Builder("/topics/azan").addData("id", "6500")
                .addData("meta_value", "a:2:{s:8:\"meta_key\";s:9:\"stop_play\";s:3:\"idd\";s:1:\"1\";}").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(sprite("stop_azan").visible || r.tm.getObject("azan_stop_label").visible);

        sp.edit().putBoolean("setting_locked", true).putBoolean("pref24hrFormat", true).commit();
        // The preferences change first, so the reload shows as both renderer fields turning true.
        AlarmReceiver.silentModeChanged(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(r.setting_locked && r.pref24hrFormat);

        // FIRST_TIME 0 marks a first run; the checked update raises it to 1 and stores
        // DATABASE_VERSION 57.
        sp.edit().putInt("FIRST_TIME", 0).commit();
        app.sendBroadcast(new Intent("LOCATION_UPDATE").setPackage(app.getPackageName())
                .putExtra("Locality", "Shah Alam").putExtra("checked", true));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Shah Alam", r.locality);
        assertEquals("Shah Alam", r.solatclock.CurrCity);
        assertEquals(1, sp.getInt("FIRST_TIME", 0));
        assertEquals(57, sp.getInt("DATABASE_VERSION", 0));
    }

    // Background from the gallery: the picture scaled to the clock, cropped, copied to
    // backgnd_img_1.png and shown as the background texture; clear puts the default back.
    @Test
    public void backgroundFromGalleryAndClear() throws Exception {
        DrawerAndMenuTest.menu(a, R.id.backgnd_img_gallery);
        IntentForResult pick = DrawerAndMenuTest.opened(a);
        // A plain 400 by 300 PNG in the cache dir is returned as the pick's data URI.
        File picked = new File(app.getCacheDir(), "picked.png");
        Bitmap b = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (FileOutputStream o = new FileOutputStream(picked)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The screen scales and copies the pick to crop_img.png, then opens CropResizeActivity for
        // result with request code 5.
        Start.settle(1000);
        IntentForResult crop = DrawerAndMenuTest.opened(a);
        assertEquals(CropResizeActivity.class.getName(), DrawerAndMenuTest.screen(crop));
        assertEquals(5, crop.requestCode);
        File dir = BravivexApplication.get_external_path();
        assertTrue(new File(dir, "crop_img.png").exists());

        // The crop screen runs with the intent it was given; its done button sets RESULT_OK, which
        // is then fed back as the crop result.
        CropResizeActivity c = Robolectric.buildActivity(CropResizeActivity.class, crop.intent).setup().get();
        c.findViewById(com.softnetactif.lib.R.id.crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());
        // The crop result comes back with no data intent; the screen then writes backgnd_img_1.png
        // and stores its name.
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(new File(dir, "backgnd_img_1.png").exists());
        assertEquals("backgnd_img_1.png", sp.getString("backgnd_img_1", ""));
        r.onDrawFrame(null);
        assertEquals("backgnd_img_1.png", ((BitmapTexture) sprite("backgnd_img_1")).filename);

        // Clear empties the preference, and the next frame loads the default texture again.
        DrawerAndMenuTest.menu(a, R.id.clear_backgnd_img);
        assertEquals("", sp.getString("backgnd_img_1", "x"));
        r.onDrawFrame(null);
        assertEquals("dubai_mosque", ((BitmapTexture) sprite("backgnd_img_1")).filename);
    }

    // A background chosen earlier is shown again when the main screen comes back.
    @Test
    public void backgroundRestoredOnResume() throws Exception {
        // The file goes where get_external_path points, under the name the preference gives, so
        // resume can load it.
        try (FileOutputStream o = new FileOutputStream(new File(BravivexApplication.get_external_path(), "backgnd_img_1.png"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        sp.edit().putString("backgnd_img_1", "backgnd_img_1.png").commit();
        screen.pause().resume();
        Start.settle(500);
        r.onDrawFrame(null);
        assertEquals("backgnd_img_1.png", ((BitmapTexture) sprite("backgnd_img_1")).filename);
    }

    // Share "to App": a snapshot of the clock saved as app_share.png and shown in ViewImageFull.
    @Test
    public void shareSnapshot() throws Exception {
        DrawerAndMenuTest.menu(a, R.id.action_share);
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        assertEquals("to App", p.getMenu().getItem(0).getTitle().toString());
        // The first item is clicked through its listener; it asks the renderer for a snapshot.
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(0));
        assertTrue(r.doSnapshot);
        // 300 ms lets the work posted by the click run before the frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        // The frame takes the snapshot and clears doSnapshot; idle then runs what the frame
        // posted, which opens ViewImageFull.
        r.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(r.doSnapshot);
        File shared = new File(BravivexApplication.get_external_path(), "app_share.png");
        assertTrue(shared.length() > 0);
        Intent view = DrawerAndMenuTest.opened(a).intent;
        assertEquals(ViewImageFull.class.getName(), view.getComponent().getClassName());
        assertEquals(shared.getAbsolutePath(), view.getStringExtra("url_link"));
    }
}
