/*
 * Drives each background job of the app under Robolectric from its trigger to what it leaves
 * behind, with a fresh server and host setup before every test and the server stopped after it.
 * Alarms are found by the request code of their PendingIntent and fired by fire, which cancels
 * each alarm before sending it, so any alarm found afterwards under the same code was armed again
 * by the job itself. Service starts recorded by the shadow application are drained by started,
 * which keeps only the last, so a test calls it right after the step whose start it checks. The
 * services are then created and given their commands by hand, because Robolectric only records a
 * start. idle runs every looper three times over, so work that one looper posts to another also
 * gets done.
 */
package com.bravivex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.TextView;

import com.bravivex.lib.DatabaseHandler;
import com.google.firebase.messaging.FirebaseMessaging;
import com.bravivex.server.StandInServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** The background jobs, each from its trigger (an alarm, a broadcast, the job service) to its result. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    /**
     * The default preferences file, the same one the app's settings and receivers read, so a value
     * put here is seen by the code under test.
     */
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Assigned in host and stopped in stop, so each test gets its own server.
     */
    StandInServer server;

    @Before
    public void host() {
        server = StandInServer.startFor(app);
        Start.hostPart(app);
        // the sound of any data source lasts a second
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void stop() {
        server.stop();
    }

    /** The main screen on the OpenGL clock path, launched as Android does. */
    static ActivityController<MainActivity> launch(Application app) throws Exception {
        ConfigurationInfo gl = new ConfigurationInfo();
        // 0x20000 is how ConfigurationInfo encodes OpenGL ES 2.0 (major version in the upper 16
        // bits); it puts the screen on the GL clock, whose renderer stopShown reads.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        // setup runs create, start, resume and makes the screen visible, using the package's
        // launch intent as the launcher would.
        ActivityController<MainActivity> a = Robolectric.buildActivity(MainActivity.class,
                app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // the GPS reports the place to the updates the screen asked for
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The last known GPS fix goes to the listeners the screen registered during setup; the
        // settle that follows lets the work the fix sets off finish.
        shadowOf(lm).simulateLocation(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
        Start.settle(1500);
        started(app); // the services the launch asked for are other tests' part
        return a;
    }

    /**
     * Returns the first scheduled alarm whose PendingIntent was made with this request code, or
     * null when there is none.
     */
    static ScheduledAlarm alarm(AlarmManager am, int code) {
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms())
            if (shadowOf(a.operation).getRequestCode() == code) return a;
        return null;
    }

    /**
     * Cancels each scheduled alarm through its own PendingIntent, leaving the schedule empty.
     */
    static void disarm(AlarmManager am) {
        for (ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) am.cancel(a.operation);
    }

    /** The host's part when an alarm goes off: it leaves the schedule and its intent is sent. */
    static Intent fire(AlarmManager am, int code) throws Exception {
        // With no alarm under this code, a.operation throws NullPointerException, so a missing
        // alarm fails the test at this point.
        ScheduledAlarm a = alarm(am, code);
        // Cancelling first means any alarm found afterwards under this code was armed again by the
        // receiver, not left over from before.
        am.cancel(a.operation);
        a.operation.send();
        // The receiver and whatever it posts to other loopers run before the intent is handed
        // back.
        idle();
        // This is the intent saved in the PendingIntent, so the caller reads the action and extras
        // the receiver got.
        return shadowOf(a.operation).getSavedIntent();
    }

    /** Runs the main looper and every service's worker until all are idle. */
    static void idle() {
        // One pass is not enough when a looper that has already idled is posted to by a later one,
        // for example a service worker that posts to the main looper; the second and third passes
        // run such work.
        for (int i = 0; i < 3; i++)
            for (Looper l : ShadowLooper.getAllLoopers()) shadowOf(l).idle();
    }

    /** The last service start asked for (earlier ones are dropped), or null. */
    static Intent started(Application app) {
        Intent last = null;
        // Reading empties the queue of recorded starts, so a second call right after returns null.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) last = i;
        return last;
    }

    static int sent(Application app, String action) {
        int n = 0;
        // The shadow keeps every broadcast sent since the test began, so counts only grow: 1 after
        // the first MEDIA_STOP, 2 after the second.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) n++;
        return n;
    }

    static boolean stopShown() {
        // Needs launch first: the stop-azan sprite lives in the scene of the static renderer.
        return MyCafeFront.mRenderer.sceneSprite.texture_list.get("stop_azan").visible;
    }

    @Test
    public void prayerAlarmNotifiesPlaysTheAzanOnTheMainScreenAndArmsTheNext() throws Exception {
        // prayer times and their notifications switched on, of them only the pre-notification of Asar
        SharedPreferences.Editor e = prefs.edit().putBoolean("SOLAT_TIMES", true).putBoolean("NOTIFICATION_ENABLED", true)
                .putBoolean("prefAutoRingerSilent", false).putBoolean("prefDisableNotificationFriday", true);
        // PreAsar is missing from this list, so it is the only azan notification still on and the
        // first alarm under code 2000 must be for it.
        for (String s : "Tahajjud Sahur Syuruk Dhuha Subuh Zohor Asar Maghrib Isyak PreSubuh PreZohor PreMaghrib PreIsyak".split(" "))
            e.putBoolean("Enable" + s + "AzanNotify", false);
        e.commit();
        // Launching arms the code-2000 alarm and drains the service starts made during launch.
        launch(app);

        // the alarm the main screen armed goes off: the pre-notification and the azan service with its extras
        assertEquals("PreAsar", fire(am, 2000).getStringExtra("WaktuSolat"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification pre = shadowOf(nm).getNotification(AlarmReceiver.PRE_NOTIFY_ID);
        // The text joins the prayer name and the minutes ahead of it, here 10.
        assertEquals("Asar in 10 minute(s)", pre.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // fire cancelled the alarm, so finding one here shows the receiver armed the next one
        // under the same code.
        assertNotNull(alarm(am, 2000));
        Intent play = started(app);
        assertEquals(AzanPlayService.class.getName(), play.getComponent().getClassName());
        // With each sound lasting a second (the media info set in host), 5 repeats means about
        // five seconds of playing, traced below.
        assertEquals(5, play.getIntExtra("REPEAT", 0));
        assertFalse(play.getBooleanExtra("DOA_AFTER_ADZAN", true));

        // it plays: MEDIA_PLAY shows the stop button on the main screen, whose own start leaves it playing
        ServiceController<AzanPlayService> c = Robolectric.buildService(AzanPlayService.class, play).create().startCommand(0, 1);
        idle();
        assertTrue(stopShown());
        // The start the main screen asked for goes to the same service instance as command 2.
        c.withIntent(started(app)).startCommand(0, 2);
        // five times a second of sound, then MEDIA_STOP hides the button
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(0, sent(app, "MEDIA_STOP"));
        assertTrue(stopShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(1, sent(app, "MEDIA_STOP"));
        assertFalse(stopShown());
        // The stop is also stored in the preferences as MEDIA_STOP.
        assertTrue(prefs.getBoolean("MEDIA_STOP", false));
        assertTrue(shadowOf(c.get()).isStoppedBySelf());

        // the next alarm: the azan screen of its full-screen intent stops it at once
        fire(am, 2000);
        c = Robolectric.buildService(AzanPlayService.class, started(app)).create().startCommand(0, 1);
        idle();
        assertTrue(stopShown());
        // The full-screen PendingIntent of the foreground notification is what the system would
        // launch; its saved intent opens PlayAzan here.
        Intent full = shadowOf(shadowOf(c.get()).getLastForegroundNotification().fullScreenIntent).getSavedIntent();
        PlayAzan screen = Robolectric.buildActivity(PlayAzan.class, full).setup().get();
        assertEquals("PreAsar", ((TextView) screen.findViewById(R.id.azan_name)).getText().toString());
        screen.findViewById(R.id.azan_stop).performClick();
        // The stop request made by the click goes to the service, which stops itself and sends the
        // second MEDIA_STOP.
        c.withIntent(started(app)).startCommand(0, 2);
        idle();
        assertEquals(2, sent(app, "MEDIA_STOP"));
        assertFalse(stopShown());
        assertTrue(shadowOf(c.get()).isStoppedBySelf());

    }

    @Test
    public void autoSilentAlarmSilencesAndRestoresTheRinger() throws Exception {
        // no azan, only the auto-silent time, armed as the settings do
        SharedPreferences.Editor e = prefs.edit();
        // This list also turns off PreAsar, so no azan is left and the code-2000 alarm can only be
        // the auto-silent one.
        for (String s : "Tahajjud Sahur Syuruk Dhuha Subuh Zohor Asar Maghrib Isyak PreSubuh PreZohor PreAsar PreMaghrib PreIsyak".split(" "))
            e.putBoolean("Enable" + s + "AzanNotify", false);
        e.putBoolean("prefDisableNotificationFriday", true).commit();
        // Building ActifNotification arms the code-2000 alarm that fire uses next.
        new ActifNotification(app, new Intent(ActifNotification.ACTION_ONE), false, true, "update");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Taken before fire so the restore alarm's time can be checked against now plus the silent
        // minutes.
        long now = System.currentTimeMillis();
        Intent fired = fire(am, 2000);
        int minutes = fired.getIntExtra("SILENT_MINUTES", 0);
        // The test accepts either silent length, 25 or 60 minutes.
        assertTrue(minutes == 25 || minutes == 60);
        assertFalse(fired.hasExtra("WaktuSolat"));
        assertEquals(AudioManager.RINGER_MODE_SILENT, audio.getRingerMode());
        assertEquals(1, sent(app, "SILENT_MODE"));
        DatabaseHandler db = SolatApplication.getHelper(app);
        assertEquals("1", db.get_meta_data("ringer", "ringer_silent"));
        // For 25 minutes the restore is due at now + 1,500,000 ms; 5000 ms of slack covers the
        // time between taking now and arming.
        assertEquals(now + minutes * 60000L, alarm(am, 2002).triggerAtTime, 5000);
        assertNotNull(alarm(am, 2000));
        // No service start, because every azan notification is off.
        assertNull(started(app));
        // Code 2002 is the restore alarm: it puts the ringer back to normal, sends a second
        // SILENT_MODE and stores "0".
        fire(am, 2002);
        assertEquals(AudioManager.RINGER_MODE_NORMAL, audio.getRingerMode());
        assertEquals(2, sent(app, "SILENT_MODE"));
        assertEquals("0", db.get_meta_data("ringer", "ringer_silent"));
        assertNotNull(alarm(am, 2000));
    }

    @Test
    public void bootRearmsAlarmsAndLocationAndLaunchesTheAppOnlyWhenActivated() throws Exception {
        // NOTACTIVATE is left at its default, so this boot only arms again and does not open the
        // app.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent alarm = shadowOf(alarm(am, 2000).operation).getSavedIntent();
        assertEquals(ActifNotification.ACTION_ONE, alarm.getAction());
        assertEquals(AlarmReceiver.class.getName(), alarm.getComponent().getClassName());
        // The boot-receiver extra marks the alarm as armed from boot.
        assertTrue(alarm.getBooleanExtra("boot-receiver", false));
        // the location is refreshed at once (LocationService started) and its next refresh armed
        assertEquals(LocationService.class.getName(), started(app).getComponent().getClassName());
        // Code 2001 is the location refresh alarm; its trigger must lie in the future.
        assertTrue(alarm(am, 2001).triggerAtTime > System.currentTimeMillis());
        // One boot sends exactly one WAKTUSOLAT broadcast.
        assertEquals(1, sent(app, "WAKTUSOLAT"));
        // not activated (the default): the app is not opened
        assertNull(shadowOf(app).getNextStartedActivity());

        // activated, as set among the tests only, and auto-boot on: it opens
        prefs.edit().putBoolean("NOTACTIVATE", false).putBoolean("prefAutoBoot", true).commit();
        // The second boot sees the changed settings and opens the app.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(BraviVexWaktuSolat.class.getName(), open.getComponent().getClassName());
        // NEW_TASK is required when an activity is started from a context that is not an activity,
        // as a receiver's is.
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The platform's geocoder service: the city of any place, Kota Bharu north of 5 degrees, else Shah Alam (Robolectric's own answers per instance only). */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double lat, double lng, int max) {
            Address a = new Address(Locale.US);
            // One address whatever the max: latitude 3.0738 gives Shah Alam, 6.1 gives Kota Bharu.
            a.setLocality(lat > 5 ? "Kota Bharu" : "Shah Alam");
            a.setCountryCode("MY");
            return Collections.singletonList(a);
        }
    }

    @Test
    @Config(shadows = CityGeocoder.class)
    public void locationRefreshStoresThePlaceRearmsAndDownloadsTheNearbyVenues() throws Exception {
        // topics is static and outlives a test, so it is cleared to see only this test's
        // subscriptions.
        FirebaseMessaging.topics.clear();
        // the refresh armed as the main screen does goes off
        new ActifLocation(app, new Intent(app, LocationReceiver.class), false, "continue_getLocation");
        fire(am, 2001);
        assertNotNull(alarm(am, 2001));
        Intent in = started(app);
        // The receiver only asked for LocationService; it is started here by hand with that
        // intent.
        Robolectric.buildService(LocationService.class, in).create().startCommand(0, 1);
        idle();
        assertEquals("3.0738", prefs.getString("LAT", ""));
        assertEquals("101.5183", prefs.getString("LONG", ""));
        // 3.0738 is south of 5 degrees, so CityGeocoder answers Shah Alam.
        assertEquals("Shah Alam", prefs.getString("CITY", ""));
        Intent update = null;
        // If several LOCATION_UPDATE broadcasts were sent, the last one is checked.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("LOCATION_UPDATE".equals(i.getAction())) update = i;
        assertEquals("Shah Alam", update.getStringExtra("Locality"));
        assertTrue(update.getBooleanExtra("checked", false));
        assertNotNull(alarm(am, 2000));

        // the download service: the venues nearest first, the nearest notified, the zone topic
        in = started(app);
        assertEquals(DownloadService.class.getName(), in.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, in).create().startCommand(0, 1);
        idle();
        // Rows read in insertion order must already run from nearest to farthest, so the first row
        // is the nearest venue.
        Cursor c = SolatApplication.getHelper(app).getReadableDB().rawQuery(
                "SELECT venue_info FROM nearby_venue WHERE type=? ORDER BY rowid", new String[]{"nearby"});
        assertTrue(c.getCount() > 1);
        double last = 0;
        String nearest = null;
        while (c.moveToNext()) {
            JSONObject v = new JSONObject(c.getString(0));
            // Each distance may not be less than the one before; equal distances pass.
            assertTrue(v.getDouble("distance") >= last);
            last = v.getDouble("distance");
            if (nearest == null) nearest = v.getString("name");
        }
        c.close();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Notification id 2 carries the nearest venue's name as its title.
        assertEquals(nearest, shadowOf(nm).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
        // The topic joins CityGeocoder's country code MY and city with an underscore, and is also
        // stored as zone meta data.
        assertTrue(FirebaseMessaging.topics.contains("MY_Shah Alam"));
        assertEquals("MY_Shah Alam", SolatApplication.getHelper(app).get_meta_data("topic", "zone"));
    }

    @Test
    public void scheduledJobsArmTheAlarmsOrTheLocationRefresh() {
        // onStartJob is called directly; the lambda supplies the extras, and their receiver key
        // picks the work.
        MyJobService job = Robolectric.buildService(MyJobService.class).create().get();
        Bundle extras = new Bundle();
        extras.putString("receiver", "something else");
        // An unknown receiver value returns false and arms nothing.
        assertFalse(job.onStartJob(() -> extras));
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        extras.putString("receiver", "solat_calc");
        // solat_calc arms the prayer alarm: code 2000 with an AlarmReceiver intent.
        job.onStartJob(() -> extras);
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm(am, 2000).operation).getSavedIntent().getComponent().getClassName());
        extras.putString("receiver", "location_calc");
        // location_calc arms the refresh: code 2001 with a LocationReceiver intent.
        job.onStartJob(() -> extras);
        assertEquals(LocationReceiver.class.getName(), shadowOf(alarm(am, 2001).operation).getSavedIntent().getComponent().getClassName());
        // Two alarms in all, so the second job did not replace the first.
        assertEquals(2, shadowOf(am).getScheduledAlarms().size());
    }

    @Test
    public void mainScreenResumeCleansOldTimeLinePosts() throws Exception {
        ActivityController<MainActivity> screen = launch(app);
        DatabaseHandler db = SolatApplication.getHelper(app);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // One post dated now and one 31 days old, in the same format; only the old one may be gone
        // after resume.
        db.add_time_line(new JSONObject().put("post_ID", 9001).put("post_date", f.format(new Date())));
        db.add_time_line(new JSONObject().put("post_ID", 9002).put("post_date", f.format(new Date(System.currentTimeMillis() - 31 * 86400000L))));
        // the user comes back to the main screen
        screen.pause().resume();
        // Only the two test ids are queried, so other timeline rows do not change the count.
        Cursor c = db.getReadableDB().rawQuery("SELECT post_ID FROM TIME_LINES WHERE post_ID IN (?,?)", new String[]{"9001", "9002"});
        assertEquals(1, c.getCount());
        c.moveToFirst();
        assertEquals("9001", c.getString(0));
        c.close();
    }
}
