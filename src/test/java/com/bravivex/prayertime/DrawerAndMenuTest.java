/*
 * Drives the main activity through Robolectric and checks what each command opens or stores: the
 * navigation drawer, the bottom bar, the options menu, the back key and a push message. Every test
 * starts the server and host part, launches MainActivity from the launcher intent, and empties the
 * started-activity queues. It then fires one command and reads the next started intent and its
 * request code, the dialogs shown, and the preferences or meta data written. The helpers opened,
 * screen, drawer and menu all read the shadow activity's started-intent queues, so each read
 * clears them before the next check. Results go back through receiveResult, and Start.settle or
 * looper idling lets posted work run before the assertions.
 */
package com.bravivex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.server.StandInServer;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.messaging.RemoteMessage;
import com.softnetactif.lib.FindActivity;
import com.softnetactif.lib.NearbyActivity;
import com.softnetactif.lib.NewQiblatDirection;
import com.softnetactif.lib.NotificationActivity;
import com.softnetactif.lib.QuranicSuraListActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

/** The main screen's commands on the bitmap-clock path (no GL ES 2.0): drawer, bottom bar, options menu, back key, push badge. */
@RunWith(RobolectricTestRunner.class)
public class DrawerAndMenuTest {

    /**
     * The Robolectric application whose default shared preferences and system services every
     * assertion reads.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void up() {
        // Started before any launch so the activity's requests reach it, and stopped in down so
        // each test gets a new one.
        server = StandInServer.startFor(app);
        Start.hostPart(app);
        // the clock statics of an earlier GL test in this JVM do not belong to this device
        MyCafeFront.mGLView = null;
        MyCafeFront.mRenderer = null;
    }

    /**
     * JUnit runs this even when the test fails, so a failed test still stops its server.
     */
    @After
    public void down() {
        server.stop();
    }

    /**
     * Builds MainActivity from the launcher intent through setup, which runs create, start and
     * resume. It then settles 1.5 s of posted work and drops whatever screens the launch itself
     * started, so a test's first opened() sees only its own command.
     */
    private MainActivity launch() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        MainActivity a = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        Start.settle(1500);
        clear(a);
        return a;
    }

    /**
     * Drains both queues of the shadow activity, the for-result one first; each empty loop body
     * pops one entry until the queue returns null. Called after reads so leftovers from one
     * command never satisfy the next assertion.
     */
    static void clear(Activity a) {
        while (shadowOf(a).getNextStartedActivityForResult() != null) ;
        while (shadowOf(a).getNextStartedActivity() != null) ;
    }

    /** The screen the last command opened (its request code -1 for a plain start); later checks start afresh. */
    static IntentForResult opened(Activity a) {
        // Takes the oldest for-result entry queued since the last clear (null when nothing was
        // started), then clears the rest.
        IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        clear(a);
        return r;
    }

    static String screen(IntentForResult r) {
        // Explicit intents are named by their component class, implicit ones such as settings or
        // mail intents by their action, so either kind compares against one string.
        return r.intent.getComponent() == null ? r.intent.getAction() : r.intent.getComponent().getClassName();
    }

    static boolean drawer(MainActivity a, int id) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        // Passes the real item from the navigation view's menu to the activity's listener, as a
        // tap would; the returned flag is the listener's own result.
        return a.onNavigationItemSelected(nav.getMenu().findItem(id));
    }

    /** An item of the options menu: the real menu "my", made and prepared by the activity as the action bar does. */
    static void menu(MainActivity a, int id) {
        // The PopupMenu only supplies an empty Menu the activity can inflate into; the toolbar is
        // just its anchor.
        Menu m = new PopupMenu(a, a.findViewById(R.id.toolbar)).getMenu();
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        a.onOptionsItemSelected(m.findItem(id));
        // Idles the main looper so the dialogs, popups and handler posts the item starts exist
        // before the caller looks for them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void click(AlertDialog d, int which) {
        // Presses the button through its view, so the dialog's own listener runs as on a device;
        // the idle that follows flushes what that listener posts.
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Object field(Object o, String name) throws Exception {
        // getDeclaredField sees only the runtime class's own fields, not inherited ones, and
        // throws NoSuchFieldException if the name is absent.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private void rated() {
        // commit writes synchronously, so RATED is in place before launch; tests that must not
        // meet the rating screen call this first.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("RATED", true).commit();
    }

    // Each drawer item opens its screen (the settings with their request codes); the location
    // screen's RESULT_OK and "update location" refresh the stored place from the last fix.
    @Test
    public void drawerItemsOpenTheirScreens() throws Exception {
        // Rated first, so the rating screen (request code 5002) never appears among the drawer
        // screens checked below.
        rated();
        MainActivity a = launch();
        // Each row holds a drawer item id, the expected screen class and the expected request
        // code; -1 is what the shadow records for a plain start.
        Object[][] items = {
            {R.id.nav_qibla, NewQiblatDirection.class, -1}, {R.id.nav_nearby_venue, NearbyActivity.class, -1},
            {R.id.nav_solat_time_list, SolatTimeList.class, -1}, {R.id.nav_location_set, Themes.class, 6000},
            {R.id.nav_display_set, DisplaySetting.class, -1}, {R.id.nav_prayer_time_set, QuickSetting.class, 5000},
            {R.id.nav_notification_set, NotificationOptions.class, -1},
            {R.id.nav_advance_set, NotificationSettings.class, 5001},
            {R.id.nav_auto_silent_set, AutoSilentDuration.class, -1},
        };
        for (Object[] it : items) {
            // Each item must be reported handled, and its row's screen and code must be the oldest
            // start since the last clear.
            assertTrue(drawer(a, (Integer) it[0]));
            IntentForResult r = opened(a);
            assertEquals(((Class<?>) it[1]).getName(), screen(r));
            assertEquals(it[2], r.requestCode);
        }

        // the location screen answers OK: the place is fetched again
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // LAT gets the marker 1.0 so a refetch shows as a change; WaitNotification2 is removed
        // before the results are fed back.
        sp.edit().putString("LAT", "1.0").remove("WaitNotification2").commit();
        drawer(a, R.id.nav_location_set);
        Intent themes = opened(a).intent;
        // RESULT_CANCELED must leave the marker untouched, so only RESULT_OK triggers the refetch.
        shadowOf(a).receiveResult(themes, Activity.RESULT_CANCELED, null);
        Start.settle(300);
        assertEquals("1.0", sp.getString("LAT", ""));
        shadowOf(a).receiveResult(themes, Activity.RESULT_OK, null);
        Start.settle(500);
        // After half a second of settling, LAT holds the refetched 3.0738 instead of the marker.
        assertEquals("3.0738", sp.getString("LAT", ""));
        // "update location" clears notify/solat and, inside the 30 s window, asks to wait
        sp.edit().putString("LAT", "1.0").commit();
        // A non-empty notify/solat entry is stored so the test can see the update command empty
        // it.
        BravivexApplication.getHelper(app).save_meta_data("notify", "solat", "x");
        // Coming right after the refetch above, this falls inside the 30 s window: the entry is
        // cleared and the wait toast shown, but LAT keeps the marker, so no new fetch ran.
        drawer(a, R.id.nav_update_location);
        Start.settle(300);
        assertEquals("", BravivexApplication.getHelper(app).get_meta_data("notify", "solat"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait "));
        assertEquals("1.0", sp.getString("LAT", ""));
    }

    // Silent mode: the dialog silences the ringer for the chosen minutes and arms the restore;
    // without policy access it opens the access screen and leaves the ringer alone.
    @Test
    public void silentModeSilencesAndArmsItsRestore() throws Exception {
        rated();
        MainActivity a = launch();
        AudioManager am = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The ringer starts normal so the switch to silent is the dialog's doing.
        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        drawer(a, R.id.set_silent_mode);
        Dialog d = ShadowDialog.getLatestDialog();
        ((Spinner) d.findViewById(R.id.silent_duration)).setSelection(1); // 30 minutes
        // Taken before the click so the stored end time can be bounded from both sides.
        long before = System.currentTimeMillis();
        d.findViewById(R.id.silent_mode_id_apply).performClick();
        assertEquals(AudioManager.RINGER_MODE_SILENT, am.getRingerMode());
        assertFalse(d.isShowing());
        DatabaseHandler db = BravivexApplication.getHelper(app);
        assertEquals("1", db.get_meta_data("ringer", "ringer_silent"));
        long end = Long.parseLong(db.get_meta_data("ringer", "RingerSilentDuration"));
        // The end must lie 1,800,000 ms (30 minutes) after some moment between the click and now,
        // so the chosen duration is what was stored.
        assertTrue(end >= before + 30 * 60000 && end <= System.currentTimeMillis() + 30 * 60000);
        // Scans every scheduled alarm for one whose saved intent has ringer_normal=true and fires
        // exactly at the stored end; restore time and stored deadline must match to the
        // millisecond.
        boolean armed = false;
        for (org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm s :
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            Intent in = shadowOf(s.operation).getSavedIntent();
            if (in.getBooleanExtra("ringer_normal", false) && s.triggerAtTime == end) armed = true;
        }
        assertTrue(armed);

        am.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        // Second run: ringer back to normal and policy access withdrawn before the dialog is
        // opened again.
        shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).setNotificationPolicyAccessGranted(false);
        drawer(a, R.id.set_silent_mode);
        ShadowDialog.getLatestDialog().findViewById(R.id.silent_mode_id_apply).performClick();
        // The apply button leaves the ringer alone and starts the notification policy access
        // settings, read from the application's queue.
        assertEquals(AudioManager.RINGER_MODE_NORMAL, am.getRingerMode());
        assertEquals(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    // Report error: an e-mail with the diagnostics; with no location provider on, a dialog that
    // opens the location settings, and their RESULT_OK with a provider on fetches the place.
    @Test
    public void reportErrorMailsDiagnosticsOrAsksForLocation() throws Exception {
        rated();
        MainActivity a = launch();
        drawer(a, R.id.nav_report_error);
        Intent mail = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // The report is a plain ACTION_SEND with the fixed subject; the body is passed as the
        // assertion message so a failure prints it.
        assertEquals("Solat Time Error!", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = mail.getStringExtra(Intent.EXTRA_TEXT);
        // The body must include the location service state, a Fajr line and app version 2.0.40.
        assertTrue(body, body.contains("Location Services:On") && body.contains("Fajr:") && body.contains("App Version:2.0.40"));

        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Turning both providers off sends the report down its other branch.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        clear(a);
        drawer(a, R.id.nav_report_error);
        // No mail is started this time; an alert dialog with the gps_network_not_enabled text
        // appears instead.
        assertNull(shadowOf(app).getNextStartedActivity());
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.gps_network_not_enabled), shadowOf(d).getMessage().toString());
        // Its positive button starts the location source settings for a result with request code
        // 3.
        click(d, DialogInterface.BUTTON_POSITIVE);
        IntentForResult r = opened(a);
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, r.intent.getAction());
        assertEquals(3, r.requestCode);
        // With GPS back on, LAT marked and WaitNotification2 removed, feeding RESULT_OK for
        // request 3 back must refetch the place, seen as LAT changing to 3.0738.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        sp.edit().putString("LAT", "1.0").remove("WaitNotification2").commit();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        Start.settle(500);
        assertEquals("3.0738", sp.getString("LAT", ""));
    }

    // While not rated, a drawer item now and then opens the rating screen (5002); its answers:
    // MODE 1 mails feedback, MODE 0 stores RATED and opens the store.
    @Test
    public void ratingPromptAnswers() throws Exception {
        // No rated() here, so the rating prompt can appear.
        MainActivity a = launch();
        IntentForResult rating = null;
        // The prompt does not come on every tap, so the qibla item is tapped up to 200 times.
        // Every for-result start of each tap is scanned, because the rating screen may be queued
        // beside the qibla screen, and the loop ends once a start with code 5002 is seen.
        for (int i = 0; i < 200 && rating == null; i++) {
            drawer(a, R.id.nav_qibla);
            while (true) {
                IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
                if (r == null) break;
                if (r.requestCode == 5002) rating = r;
            }
            clear(a);
        }
        assertNotNull(rating);
        assertEquals(RegistrationRating.class.getName(), screen(rating));
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);

        // MODE 1 must answer with a mail start and leave RATED unset.
        shadowOf(a).receiveResult(rating.intent, Activity.RESULT_OK, new Intent().putExtra("MODE", 1).putExtra("userid", "u1"));
        Intent mail = opened(a).intent;
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertFalse(sp.getBoolean("RATED", false));

        // MODE 0 opens this package's store page through a market: URI, sets RATED and keeps the
        // userid from the result.
        shadowOf(a).receiveResult(rating.intent, Activity.RESULT_OK, new Intent().putExtra("MODE", 0).putExtra("userid", "u1"));
        assertEquals("market://details?id=" + app.getPackageName(), opened(a).intent.getDataString());
        assertTrue(sp.getBoolean("RATED", false));
        assertEquals("u1", sp.getString("userid", ""));
    }

    // Bottom bar: qibla, notifications (badge cleared), find, Quran, and the settings screen.
    @Test
    public void bottomBarOpensItsScreens() throws Exception {
        // BADGE is stored before launch, so the badge must be drawn from preferences at startup.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("BADGE", 3).commit();
        MainActivity a = launch();
        TextView badge = a.findViewById(R.id.notify_display);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("3", badge.getText().toString());
        // Each row holds a button id and the screen class that button must open.
        Object[][] buttons = {
            {R.id.masjid_id, NewQiblatDirection.class}, {R.id.home_id, NotificationActivity.class},
            {R.id.news_id, FindActivity.class}, {R.id.myvenue_id, QuranicSuraListActivity.class},
            {R.id.more_id, SettingActivity.class},
        };
        for (Object[] b : buttons) {
            a.findViewById((Integer) b[0]).performClick();
            IntentForResult r = opened(a);
            assertEquals(((Class<?>) b[1]).getName(), screen(r));
            // Only the settings button is also checked for waktu_solat=true.
            if (b[1] == SettingActivity.class) assertTrue(r.intent.getBooleanExtra("waktu_solat", false));
        }
        assertEquals(View.GONE, badge.getVisibility());
        // After all five presses the badge is gone and BADGE reads 0; the -1 default shows the key
        // was really written.
        assertEquals(0, PreferenceManager.getDefaultSharedPreferences(app).getInt("BADGE", -1));
    }

    // "More": the profile comes from the server (not activated), a row opens its screen, buying a
    // plan only opens the subscribe page and activation stays off, logout clears the login.
    @Test
    public void settingScreenFromMore() throws Exception {
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        sp.edit().putBoolean("LOGIN_OK", true).commit();
        // SettingActivity is built directly with the extras the More button sends, and LOGIN_OK is
        // set first so the profile is loaded.
        Intent in = new Intent(app, SettingActivity.class).putExtra("userid", "1").putExtra("waktu_solat", true);
        SettingActivity s = Robolectric.buildActivity(SettingActivity.class, in).setup().get();
        Start.settle(1500);
        TextView saved = s.findViewById(R.id.saved_posts);
        assertNotNull(saved);
        assertTrue(saved.getText().toString().startsWith("Saved Post ("));
        Switch activated = s.findViewById(R.id.app_activated);
        assertFalse(activated.isChecked());
        // activate must be written as 0 (a -1 would mean it was never written), with the switch
        // left off.
        assertEquals(0, sp.getInt("activate", -1));

        s.findViewById(R.id.display_settings).performClick();
        Start.settle(100);
        // A row press opens DisplaySetting; the short settle lets the click's posted work run.
        assertEquals(DisplaySetting.class.getName(), screen(opened(s)));

        s.findViewById(R.id.buy_actif_plan).performClick();
        Start.settle(1500);
        Intent page = opened(s).intent;
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page URI must carry side_id=id_subscribe and a login_session.
        assertTrue(page.getDataString(), page.getDataString().contains("side_id=id_subscribe&login_session="));
        // A further settle, then activation is checked again, so nothing turned it on after the
        // page opened.
        Start.settle(300);
        assertFalse(activated.isChecked());
        assertEquals(0, sp.getInt("activate", -1));

        s.findViewById(R.id.logout_layer).performClick();
        // Logout asks first; the positive button confirms.
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        Start.settle(100);
        // The true default means LOGIN_OK must have been written false; the stored profile user_id
        // is emptied and the screen finishes.
        assertFalse(sp.getBoolean("LOGIN_OK", true));
        assertEquals("", BravivexApplication.getHelper(app).get_meta_data("profile", "user_id"));
        assertTrue(s.isFinishing());
    }

    // Options menu, language: the list from the app data, the choice stored, the menu title and
    // the clock's labels in that language.
    @Test
    public void languageChoiceIsStoredAndRedrawn() throws Exception {
        MainActivity a = launch();
        Throwable[] crash = {null}; // a worker thread's uncaught exception ends the app
        // The host's handler is kept so it can be put back once the checks are done.
        Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
        // An uncaught exception on any thread is captured instead of ending the run; crash[0] must
        // still be null at the end.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> crash[0] = e);
        menu(a, R.id.language);
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        // The language popup must list exactly two languages, the second Bahasa Melayu; its click
        // listener is then called directly with that item.
        assertEquals(2, p.getMenu().size());
        assertEquals("Bahasa Melayu", p.getMenu().getItem(1).getTitle().toString());
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(1));
        Start.settle(300);
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // The choice is stored as the code malay together with its description.
        assertEquals("malay", sp.getString("language", ""));
        assertEquals("Bahasa Melayu", sp.getString("langdesc", ""));
        // A fresh menu, prepared by the activity, must show the title with the chosen language
        // appended.
        Menu m = new PopupMenu(a, a.findViewById(R.id.toolbar)).getMenu();
        a.onCreateOptionsMenu(m);
        a.onPrepareOptionsMenu(m);
        assertEquals("Language - Bahasa Melayu", m.findItem(R.id.language).getTitle().toString());
        // The clock's label table is read through the private myCafeFront field; in this language
        // Subuh maps to Subuh.
        MyCafeFront f = (MyCafeFront) field(a, "myCafeFront");
        assertEquals("Subuh", f.mWaktuSolatClock.jlang.optString("Subuh"));
        Thread.setDefaultUncaughtExceptionHandler(host);
        assertNull(crash[0]);
    }

    // Options menu, auto-play Quran and quick settings: each dialog stores what is set in it.
    @Test
    public void menuDialogsStoreTheirSettings() throws Exception {
        MainActivity a = launch();
        menu(a, R.id.auto_play_quran);
        AlertDialog q = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) q.findViewById(R.id.auto_play_id)).setChecked(true);
        ((EditText) q.findViewById(R.id.sura_id)).setText("2");
        ((EditText) q.findViewById(R.id.ayah_id)).setText("5");
        // On OK the dialog writes the checkbox as 1 and the typed sura and verse as text, all
        // under read_whole_chapter.
        click(q, DialogInterface.BUTTON_POSITIVE);
        DatabaseHandler db = BravivexApplication.getHelper(app);
        assertEquals("1", db.get_meta_data("read_whole_chapter", "auto_play"));
        assertEquals("2", db.get_meta_data("read_whole_chapter", "sura"));
        assertEquals("5", db.get_meta_data("read_whole_chapter", "verse"));

        menu(a, R.id.quick_setting);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Quick Settings", shadowOf(d).getTitle().toString());
        ((Switch) d.findViewById(R.id.audio_notification)).setChecked(false);
        // The quick settings write as each control changes, with no button pressed: audio
        // notification off stores AZANNOTIFY as 0 at once.
        assertEquals("0", db.get_meta_data("ringer", "AZANNOTIFY"));
        // The first row of notify_list is the Tahajjud row.
        View tahajjud = ((android.view.ViewGroup) d.findViewById(R.id.notify_list)).getChildAt(0);
        ((SeekBar) tahajjud.findViewById(R.id.seekBar2)).setProgress(10);
        ((Switch) tahajjud.findViewById(R.id.notify)).setChecked(false);
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        // A progress of 10 is stored as 25 and shown in the row label as Tahajjud (25), so the
        // stored minutes are not the raw progress.
        assertEquals("25", sp.getString("TAHAJUDTIME3", ""));
        assertEquals("Tahajjud (25)", ((TextView) tahajjud.findViewById(R.id.notify_id)).getText().toString());
        // Unchecking the row's switch writes EnableTahajjudAzanNotify false; the true default
        // shows the write happened.
        assertFalse(sp.getBoolean("EnableTahajjudAzanNotify", true));
    }

    /**
     * Writes a 40 by 30 single-colour PNG at full quality, after creating the parent folders, and
     * returns the same file; it serves as both a gallery pick and the camera's output.
     */
    private static File png(File f) throws Exception {
        f.getParentFile().mkdirs();
        Bitmap b = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(0xff336699);
        try (FileOutputStream o = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.PNG, 100, o);
        }
        return f;
    }

    // Options menu on the bitmap clock: time offset screen, which keeps only whole numbers (an
    // emptied or broken offset leaves the old one, so the error report can read it); a background
    // from the gallery or the camera (once its permission is granted) goes through GPUImage and is
    // saved, its file stored as backgnd_img; a reset deletes that file.
    @Test
    public void offsetAndBackgroundOnTheBitmapClock() throws Exception {
        rated();
        MainActivity a = launch();
        android.content.SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(app);
        menu(a, R.id.solat_time_offset);
        IntentForResult r = opened(a);
        assertEquals(SolatTimeOffset.class.getName(), screen(r));
        // The offset screen opens for a result with request code 5001.
        assertEquals(5001, r.requestCode);
        SolatTimeOffset o = Robolectric.buildActivity(SolatTimeOffset.class, r.intent).setup().get();
        // The screen runs from the intent that was started; typing 5, then nothing, then a lone
        // minus must leave 5 stored once it finishes.
        for (String typed : new String[] {"5", "", "-"}) SettingsScreensTest.tap(o, "SubuhOffsetMinute", typed);
        o.finish();
        assertEquals("5", sp.getString("SubuhOffsetMinute", ""));
        drawer(a, R.id.nav_report_error);
        String body = shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT);
        // The error report body must carry the kept offset, matched as " (5,".
        assertTrue(body, body.contains(" (5,"));

        menu(a, R.id.backgnd_img_gallery);
        r = opened(a);
        assertEquals(Intent.ACTION_PICK, r.intent.getAction());
        // Gallery: ACTION_PICK with request code 1.
        assertEquals(1, r.requestCode);
        File picked = png(new File(app.getCacheDir(), "picked.png"));
        // The pick comes back as a file URI; three seconds of looper time let the image be
        // processed and saved.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String first = sp.getString("backgnd_img", "");
        // backgnd_img must name an existing .png, and backgnd_adjust must be set.
        assertTrue(first, first.endsWith(".png") && new File(first).exists());
        assertTrue(sp.getBoolean("backgnd_adjust", false));

        menu(a, R.id.backgnd_img_camera); // without the camera permission it is only asked for
        assertNull(opened(a));
        assertEquals(Manifest.permission.CAMERA, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        menu(a, R.id.backgnd_img_camera);
        r = opened(a);
        // Once the permission is granted, the same command starts ACTION_IMAGE_CAPTURE with
        // request code 2.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, r.intent.getAction());
        assertEquals(2, r.requestCode);
        Uri out = r.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The photo target is handed to the camera as a content URI, not a file URI.
        assertEquals("content", out.getScheme());
        png(new File((String) field(a, "mCurrentPhotoPath"))); // the camera writes the photo
        Thread.sleep(5); // a new file name
        // RESULT_OK comes with no data, so the activity uses its own photo path.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        String second = sp.getString("backgnd_img", "");
        // The new background has a different name and exists, and the previous file is deleted.
        assertTrue(second, !second.equals(first) && new File(second).exists());
        assertFalse(new File(first).exists());

        // clear and share work on the OpenGL clock only: here they change nothing (and do not crash)
        PopupMenu before = ShadowPopupMenu.getLatestPopupMenu();
        menu(a, R.id.clear_backgnd_img);
        menu(a, R.id.action_share);
        assertEquals(second, sp.getString("backgnd_img", ""));
        // backgnd_img is unchanged, and the latest popup is the same object as before, so neither
        // command showed one.
        assertTrue(before == ShadowPopupMenu.getLatestPopupMenu());
        a.mUpdateHandler.sendEmptyMessage(803); // reset: the chosen file goes with its setting
        shadowOf(Looper.getMainLooper()).idle();
        // The "x" default shows the key was set to an empty string rather than removed.
        assertEquals("", sp.getString("backgnd_img", "x"));
        assertFalse(new File(second).exists());
    }

    // Back key: while not rated the rate/exit dialog; Exit closes, Rate stores RATED and opens
    // the store; once rated Back closes at once, and a pending overlay check shows nothing on it.
    @Test
    public void backKeyAsksToRateOrExit() throws Exception {
        MainActivity a = launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // Not rated: Back is consumed and the rate/exit dialog appears; its negative button
        // finishes the activity without setting RATED.
        assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertTrue(a.isFinishing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("RATED", false));

        // A second launch, still not rated: the positive button sets RATED, opens this package's
        // store page and finishes.
        MainActivity b = launch();
        b.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("RATED", false));
        assertEquals("market://details?id=" + app.getPackageName(), opened(b).intent.getDataString());
        assertTrue(b.isFinishing());

        // Now rated, with appoverlay/requested set before launch, so an overlay check is pending
        // when Back finishes the screen.
        BravivexApplication.getHelper(app).save_meta_data("appoverlay", "requested", "1"); // an overlay check pending
        MainActivity c = launch();
        AlertDialog last = ShadowAlertDialog.getLatestAlertDialog();
        c.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(c.isFinishing());
        Start.settle(1500); // the closed screen shows no overlay dialog
        // Compared by identity: after 1.5 s the latest alert dialog is the one from before Back,
        // so nothing new was shown.
        assertTrue(last == ShadowAlertDialog.getLatestAlertDialog());
    }

    // A push message with a notify id shows that count on the bottom bar's badge; a count of 0 hides it.
    @Test
    public void pushMessageShowsTheBadge() throws Exception {
        MainActivity a = launch();
        // The service is set up on its own and given a message built in the test; after the main
        // looper idles, notifyid 4 must appear on the running activity's badge.
        MyFirebaseMessagingService fms = Robolectric.setupService(MyFirebaseMessagingService.class);
        fms.onMessageReceived(new RemoteMessage.Builder("/topics/news").addData("id", "200")
                .addData("notifyid", "4").addData("link", "New post").build());
        shadowOf(Looper.getMainLooper()).idle();
        TextView badge = a.findViewById(R.id.notify_display);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("4", badge.getText().toString());
        // A second message with notifyid 0 must hide the badge.
        fms.onMessageReceived(new RemoteMessage.Builder("/topics/news").addData("id", "200")
                .addData("notifyid", "0").addData("link", "Read").build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, badge.getVisibility());
    }
}
