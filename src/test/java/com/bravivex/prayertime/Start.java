package com.bravivex.prayertime;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.work.testing.WorkManagerTestInitHelper;

import com.bravivex.server.StandInServer;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: launches the app as Android does (its launcher intent) inside Robolectric, with the
 * stand-in server running and the server setting pointing at it, the geocoder service answering the
 * city; lets the home screen load, then
 * writes target/start.png and prints the texts shown. Kept out of the plain test run:
 *   mvn -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = BackgroundJobsTest.CityGeocoder.class)
public class Start {

    @Test
    public void start() throws Exception {
        // a device in Malaysia, where the stand-in's venues and the location fix are
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kuala_Lumpur"));
        Application app = RuntimeEnvironment.getApplication();
        // native graphics first used on an app thread aborts the JVM (JniConstants: java/nio/FloatBuffer), so use it here first
        Bitmap warm = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        new Canvas(warm).drawColor(0xff000000);
        java.nio.ByteBuffer buffer = java.nio.ByteBuffer.allocate(4);
        warm.copyPixelsToBuffer(buffer);
        warm.copyPixelsFromBuffer((java.nio.ByteBuffer) buffer.rewind());
        StandInServer server = StandInServer.startFor(app);
        hostPart(app);
        try (ActivityController<MainActivity> c = launch(app)) {
            View root = c.get().getWindow().getDecorView().getRootView();
            Bitmap b = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(b));
            try (FileOutputStream o = new FileOutputStream("target/start.png")) {
                b.compress(Bitmap.CompressFormat.PNG, 100, o);
            }
            System.out.println("Screen written to target/start.png. Texts shown:");
            print(root);
        } finally {
            server.stop();
        }
    }

    /** What Android and the user do around a start: the app's signature, WorkManager's startup, the permissions granted, a location fix. */
    static void hostPart(Application app) {
        freshFileProvider();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(new byte[]{0x30, 0x01, 0x02})};
        WorkManagerTestInitHelper.initializeTestWorkManager(app);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.POST_NOTIFICATIONS);
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(true);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(3.0738);
        here.setLongitude(101.5183);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).simulateLocation(here);
    }

    /**
     * The app launched from its launcher icon; the device reports its place to the updates the app
     * asks for, and the services the app starts run, as Android runs them.
     */
    static ActivityController<MainActivity> launch(Application app) throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        settle(1500);
        for (Intent in; (in = shadowOf(app).getNextStartedService()) != null; ) {
            Class<?> cls = Class.forName(in.getComponent().getClassName());
            if (cls == LocationService.class || cls == DownloadService.class)
                Robolectric.buildService(cls.asSubclass(android.app.Service.class), in).create().startCommand(0, 1);
            settle(1500);
        }
        return c;
    }

    /** FileProvider keeps its roots in a static cache; each test has folders of its own. */
    public static void freshFileProvider() {
        try {
            java.lang.reflect.Field cache = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((java.util.Map<?, ?>) cache.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, its clock going on, while the background requests come back. */
    static void settle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void print(View v) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            String t = ((TextView) v).getText().toString().trim();
            if (t.length() > 0) System.out.println("  " + t.replace('\n', ' '));
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
    }
}
