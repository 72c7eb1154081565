/*
 * Drives the app's push handling end to end under Robolectric: each test builds RemoteMessage data
 * messages and hands them to MyFirebaseMessagingService.onMessageReceived, as the push host would.
 * After each delivery, background work is idled, then the test checks posted notifications,
 * started services, armed alarms, preferences and database meta data. Before each test the server,
 * the app's host part and the messaging service are set up in that order, and the server is
 * stopped after the test. Alarm, start and stop-button checks come from BackgroundJobsTest, and
 * php builds the serialized meta_value payloads that zone and command pushes carry.
 */
package com.bravivex.prayertime;

import static com.bravivex.prayertime.BackgroundJobsTest.alarm;
import static com.bravivex.prayertime.BackgroundJobsTest.disarm;
import static com.bravivex.prayertime.BackgroundJobsTest.started;
import static com.bravivex.prayertime.BackgroundJobsTest.stopShown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.JSONfunctions;
import com.bravivex.server.StandInServer;
import com.google.firebase.messaging.RemoteMessage;
import com.softnetactif.lib.NotificationActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;

/** Push messages, each delivered as the push host does: onMessageReceived on the app's messaging service. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    final Application app = RuntimeEnvironment.getApplication();
    final AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Recreated for each test by host, and the server is stopped in stop, so no test sees another
     * test's server or service instance.
     */
    StandInServer server;
    MyFirebaseMessagingService fcm;
    DatabaseHandler db;

    @Before
    public void host() {
        server = StandInServer.startFor(app);
        Start.hostPart(app);
        // Gives every media source a 1000 ms duration and no prepare delay, since Robolectric's
        // MediaPlayer shadow rejects a data source it has no media info for.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        fcm = Robolectric.buildService(MyFirebaseMessagingService.class).create().get();
        db = SolatApplication.getHelper(app);
    }

    @After
    public void stop() {
        server.stop();
    }

    /** A data message of these key/value pairs, delivered. */
    void push(String... kv) {
        RemoteMessage.Builder b = new RemoteMessage.Builder("/topics/all");
        // Arguments are read two at a time as key then value, so an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) b.addData(kv[i], kv[i + 1]);
        fcm.onMessageReceived(b.build());
        // Idling after delivery lets the message's work finish before the caller's asserts run.
        BackgroundJobsTest.idle();
    }

    /** A PHP-serialized array of string pairs, as meta_value comes. */
    static String php(String... kv) {
        // Lengths are Java char counts, which match PHP's byte counts only for ASCII text; for
        // example php("topic", "MY_Ipoh") gives a:1:{s:5:"topic";s:7:"MY_Ipoh";}.
        StringBuilder s = new StringBuilder("a:" + kv.length / 2 + ":{");
        for (String k : kv) s.append("s:").append(k.length()).append(":\"").append(k).append("\";");
        return s.append("}").toString();
    }

    /**
     * Returns the first notification whose EXTRA_TEXT equals text, or null if none does; a missing
     * text becomes the string "null" through String.valueOf.
     */
    Notification posted(String text) {
        for (Notification n : shadowOf(nm).getAllNotifications())
            if (text.equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TEXT)))) return n;
        return null;
    }

    @Test
    public void userNotificationsShowTheirBadgeAndOpenTheirTarget() throws Exception {
        // The main screen's badge, read after each push to see which notifyid it shows.
        TextView badge = BackgroundJobsTest.launch(app).get().findViewById(R.id.notify_display);
        // User 7 is expected back as the tap intent's userid extra and as the link's userid
        // parameter.
        db.save_meta_data("profile", "user_id", "7");
        // a message without an id does nothing
        int before = shadowOf(nm).getAllNotifications().size();
        push("info", "no id");
        assertEquals(before, shadowOf(nm).getAllNotifications().size());
        assertNull(started(app));

        // The expected notification text is name and info joined by ": ", and notifyid 3 becomes
        // the badge text.
        push("id", "300", "name", "Imam", "info", "Kuliah tonight", "notifyid", "3");
        Intent tap = shadowOf(posted("Imam: Kuliah tonight").contentIntent).getSavedIntent();
        assertEquals(NotificationActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("7", tap.getStringExtra("userid"));
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());

        // 5000: the link opens in the browser with the device and the user
        String link = "https://www.app.example/event.php?id=5";
        push("id", "5000", "link", link, "notifyid", "4");
        tap = shadowOf(posted(link).contentIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, tap.getAction());
        // The link gains snumber set to the stored device id and userid set to 7, joined with &
        // because the link already carries ?id=5.
        assertEquals(link + "&snumber=" + db.get_meta_data("device", "id") + "&userid=7", tap.getDataString());
        assertEquals("4", badge.getText().toString());
        // one without a notify id is shown and leaves the badge as it is
        push("id", "5001", "link", "Jumaat", "extra_info", "no id");
        // Without a name, the text is link and extra_info joined by a bare colon with no space.
        assertNotNull(posted("Jumaat:no id"));
        assertEquals("4", badge.getText().toString());
    }

    @Test
    public void azanPushesPlayStopSilenceAndRearm() throws Exception {
        BackgroundJobsTest.launch(app);
        // CITY selects the zone, so only a push whose topic and zone are MY_ plus this city is
        // expected to take effect.
        prefs.edit().putString("CITY", "Shah Alam").commit();
        // zone pushes switched on; one for another zone does nothing
        push("id", "6500", "meta_value", php("meta_key", "push_enabled", "idd", "1"));
        assertEquals("1", db.get_meta_data("topic", "push_enabled"));
        // Clearing alarms first means a later alarm(am, 2000) can only come from the push under
        // test.
        disarm(am);
        push("id", "6600", "meta_value", php("topic", "MY_Ipoh", "zone", "MY_Ipoh", "test_play", "1"));
        assertNull(started(app));
        assertNull(alarm(am, 2000));
        // one for this zone plays the coming azan at once and arms the next
        push("id", "6600", "meta_value", php("topic", "MY_Shah Alam", "zone", "MY_Shah Alam", "test_play", "1"));
        assertEquals(AzanPlayService.class.getName(), started(app).getComponent().getClassName());
        assertNotNull(alarm(am, 2000));

        // force_alarm: the coming silent time at once, with its restore
        push("id", "6500", "meta_value", php("meta_key", "force_alarm", "idd", "1"));
        assertEquals(AudioManager.RINGER_MODE_SILENT, ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).getRingerMode());
        assertNotNull(alarm(am, 2002));

        // test_play of Tahajjud: the alert before Subuh, played on the main screen
        started(app); // (an azan that falls on the silent start plays too)
        push("id", "6500", "meta_value", php("meta_key", "test_play", "idd", "Tahajjud"));
        Intent play = started(app);
        assertTrue(play.getBooleanExtra("TEST", false));
        assertEquals("Tahajjud", play.getStringExtra("AzanStr"));
        assertEquals(1, play.getIntExtra("BEFORE_SOLAT", 0));
        assertEquals(3, play.getIntExtra("REPEAT", 0));
        assertFalse(play.getBooleanExtra("DOA_AFTER_ADZAN", true));
        // The play intent is run on a real service instance so that the stop request below can be
        // delivered to the same instance; start ids 1 and 2 tell the two starts apart.
        ServiceController<AzanPlayService> c = Robolectric.buildService(AzanPlayService.class, play).create().startCommand(0, 1);
        BackgroundJobsTest.idle();
        assertTrue(stopShown());
        started(app); // (the main screen's own start of the playing service)

        // stop_play: MEDIA_STOP reaches the main screen and the service is told to stop
        push("id", "6500", "meta_value", php("meta_key", "stop_play"));
        assertFalse(stopShown());
        assertTrue(prefs.getBoolean("MEDIA_STOP", false));
        // The next started intent, the one caused by stop_play, goes to the same service, which
        // must then stop itself.
        c.withIntent(started(app)).startCommand(0, 2);
        assertTrue(shadowOf(c.get()).isStoppedBySelf());

        // 2500: the alarms re-armed
        disarm(am);
        // A 2500 push that carries only this zone's topic must bring alarm 2000 back after the
        // disarm.
        push("id", "2500", "meta_value", php("topic", "MY_Shah Alam"));
        assertNotNull(alarm(am, 2000));
    }

    @Test
    public void mediaDownloadSetsTheAzanThatPlays() throws Exception {
        // the server's message names a file it serves; fetched only while its auto download is on
        String[] media = {"id", "7000", "info", "AZANFILE", "type", "Subuh", "name", "2", "notifyid", "844", "folder", "adzans",
                "link", server.url() + "media/azan_subuh.wav", "subid", "azan_subuh.wav"};
        // The first delivery happens while auto download is off, so no file and no SubuhAZANFILE
        // are expected.
        push(media);
        File f = new File(BravivexApplication.get_external_path(), "adzans/azan_subuh.wav");
        assertFalse(f.exists());
        assertEquals("", prefs.getString("SubuhAZANFILE", ""));
        prefs.edit().putBoolean("prefAutoSoundDownloadSubuh", true).commit();
        push(media);
        // The downloaded file is expected to be 844 bytes, the same number that is sent as
        // notifyid.
        assertEquals(844, f.length());
        assertEquals(f.getAbsolutePath(), prefs.getString("SubuhAZANFILE", ""));
        // The message's name value 2 is stored as Subuh_offset.
        assertEquals(2, prefs.getInt("Subuh_offset", 0));
        push("id", "6500", "meta_value", php("meta_key", "test_play", "idd", "Subuh"));
        Intent play = started(app);
        assertEquals(1, play.getIntExtra("TYPE", 0));
        // The Subuh test play must now use the downloaded file.
        assertEquals(f.getAbsolutePath(), play.getStringExtra("FILE"));
    }

    @Test
    public void newTokenIsStoredWhereItsReadersLookAndSentToTheServer() throws Exception {
        fcm.onNewToken("token-42");
        assertEquals("token-42", db.get_meta_data("token", "value"));
        assertEquals("ok", db.get_meta_data("token", "update"));
        // the server now knows the device's push token
        JSONArray day = JSONfunctions.getJSONfromURL(server.url() + "prayerapp_functions.php?id=20&deviceid="
                + BravivexApplication.getDeviceId(app));
        // Picks notify_status from the feed entry whose cmd is 1150; if several entries match, the
        // last one wins, and status stays null if none does.
        String status = null;
        for (int i = 0; i < day.length(); i++)
            if (day.getJSONObject(i).optInt("cmd") == 1150) status = day.getJSONObject(i).getString("notify_status");
        assertEquals("active", status);
    }
}
