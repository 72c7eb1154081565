package com.bravivex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.baseScroller;
import com.bravivex.server.StandInServer;
import com.google.android.material.navigation.NavigationView;
import com.softnetactif.lib.QuranicSuraListActivity;
import com.softnetactif.lib.ViewImageFull;

import org.json.JSONArray;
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
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/** The home screen's content: the location fix, daily content, nearby venues, the bitmap clock, listing and hijri cards. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    final Application app = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    final List<ActivityController<MainActivity>> open = new ArrayList<>();
    StandInServer server;

    @Before
    public void host() {
        // the renderer is static: no GL clock is left over from an earlier test
        MyCafeFront.mRenderer = null;
        MyCafeFront.mGLView = null;
        server = StandInServer.startFor(app);
        Start.hostPart(app);
    }

    @After
    public void stop() {
        for (ActivityController<MainActivity> c : open) c.close();
        server.stop();
    }

    /** A user who was located on an earlier run at the given place. */
    void returning(String lat, String lng) {
        prefs.edit().putInt("FIRST_TIME", 1).putInt("DATABASE_VERSION", 57).putString("CITY", "Shah Alam")
                .putString("LAT", lat).putString("LONG", lng).commit();
    }

    /** The app launched from its launcher icon, an earlier launch closed. */
    MainActivity launch() throws Exception {
        for (ActivityController<MainActivity> c : open) c.close();
        open.clear();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, launch).setup();
        open.add(c);
        quiet(c.get());
        return c.get();
    }

    static MyCafeFront front(MainActivity a) throws Exception {
        java.lang.reflect.Field f = MainActivity.class.getDeclaredField("myCafeFront");
        f.setAccessible(true);
        return (MyCafeFront) f.get(a);
    }

    static Object field(Object o, String name) throws Exception {
        java.lang.reflect.Field f = MyCafeFront.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** A fix from the device, through the location manager. */
    void fix(MainActivity a, double lat, double lng) throws Exception {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(l);
        quiet(a);
    }

    /** Runs the main looper until the server requests (and those they start) have come back. */
    static void quiet(MainActivity a) throws Exception {
        MyCafeFront f = front(a);
        for (int i = 0, idle = 0; i < 200 && idle < 4; i++) {
            Start.settle(50);
            idle = f.bloading ? 0 : idle + 1;
        }
    }

    /** Lets n seconds of the main thread's clock pass. */
    static void tick(int n) {
        for (int i = 0; i < n; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    void drawer(MainActivity a, int id) {
        NavigationView nav = a.findViewById(R.id.nav_view);
        a.onNavigationItemSelected(nav.getMenu().findItem(id));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The service starts asked for since the last call, of the given class. */
    List<Intent> started(Class<?> cls) {
        List<Intent> out = new ArrayList<>();
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) out.add(i);
        return out;
    }

    /** The host runs the location refresh it was asked to start (an IntentService: its own thread). */
    void runRefresh(MainActivity a, Intent i) throws Exception {
        ServiceController<LocationService> s = Robolectric.buildService(LocationService.class, i).create().startCommand(0, 1);
        for (int k = 0; k < 200 && !shadowOf(s.get()).isStoppedBySelf(); k++) {
            for (Looper l : ShadowLooper.getAllLoopers()) if (l != Looper.getMainLooper()) shadowOf(l).idle();
            Thread.sleep(25);
        }
        s.destroy();
        quiet(a);
    }

    boolean armed(Class<?> receiver) {
        for (ScheduledAlarm al : shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
            ComponentName c = shadowOf(al.operation).getSavedIntent().getComponent();
            if (c != null && c.getClassName().equals(receiver.getName())) return true;
        }
        return false;
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void locationFixIsStoredArmsAlarmsAndTheRefreshAndTheDrawerUpdatesFromTheLastFix() throws Exception {
        prefs.edit().putInt("FIRST_TIME", 1).putInt("DATABASE_VERSION", 57).commit();
        MainActivity a = launch();
        MyCafeFront f = front(a);
        View listing = f.solat_time_list;
        fix(a, 3.0738, 101.5183);

        // MainActivity keeps the fix; LAST_LAT2 moves on a jump of more than 150 km (here from 0,0)
        assertEquals(3.0738f, prefs.getFloat("lat", 0), 1e-4f);
        assertEquals(101.5183f, prefs.getFloat("lng", 0), 1e-4f);
        assertEquals(3.0738f, prefs.getFloat("LAST_LAT2", 0), 1e-4f);
        // MyCafeFront: LAST_LAT3 moves on more than 500 m; the venues and what depends on the place are reloaded
        assertEquals(3.0738f, prefs.getFloat("LAST_LAT3", 0), 1e-4f);
        assertEquals(101.5183f, prefs.getFloat("LAST_LNG3", 0), 1e-4f);
        assertTrue(f.hrl2.getChildCount() > 0);
        assertNotSame(listing, f.solat_time_list);
        // the prayer alarms armed, the location refresh started at once with the fix
        assertTrue(armed(AlarmReceiver.class));
        List<Intent> refresh = started(LocationService.class);
        assertEquals(1, refresh.size());
        assertEquals(3.0738, refresh.get(0).getDoubleExtra("lat", 0), 1e-9);
        assertFalse(refresh.get(0).getBooleanExtra("force_update", true));
        // the refresh stores the place and tells the main screen
        runRefresh(a, refresh.get(0));
        assertEquals("3.0738", prefs.getString("LAT", ""));
        assertEquals("101.5183", prefs.getString("LONG", ""));
        assertEquals(1, count("LOCATION_UPDATE"));
        assertTrue(armed(LocationReceiver.class));

        // 300 m on, the next launch: no new anchor for either rule, and the refresh keeps the place
        a = launch();
        fix(a, 3.0765, 101.5183);
        assertEquals(3.0765f, prefs.getFloat("lat", 0), 1e-4f);
        assertEquals(3.0738f, prefs.getFloat("LAST_LAT2", 0), 1e-4f);
        assertEquals(3.0738f, prefs.getFloat("LAST_LAT3", 0), 1e-4f);
        refresh = started(LocationService.class);
        runRefresh(a, refresh.get(0));
        assertEquals("3.0738", prefs.getString("LAT", ""));
        assertEquals(1, count("LOCATION_UPDATE"));

        // about 220 km away: both anchors and the place move
        a = launch();
        fix(a, 4.8, 102.5);
        assertEquals(4.8f, prefs.getFloat("LAST_LAT2", 0), 1e-4f);
        assertEquals(4.8f, prefs.getFloat("LAST_LAT3", 0), 1e-4f);
        runRefresh(a, started(LocationService.class).get(0));
        assertEquals("4.8", prefs.getString("LAT", ""));
        assertEquals(2, count("LOCATION_UPDATE"));

        // the drawer's "update location": the last known fix (the listener stopped after its first), forced, at
        // once; again within 30 s only a wait
        fix(a, 3.0765, 101.5183);
        assertEquals(4.8f, prefs.getFloat("lat", 0), 1e-4f);
        drawer(a, R.id.nav_update_location);
        assertEquals("3.0765", prefs.getString("LAT", ""));
        refresh = started(LocationService.class);
        assertEquals(1, refresh.size());
        assertTrue(refresh.get(0).getBooleanExtra("force_update", false));
        runRefresh(a, refresh.get(0));
        assertEquals(3, count("LOCATION_UPDATE"));
        drawer(a, R.id.nav_update_location);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Please wait"));
        assertEquals(0, started(LocationService.class).size());
    }

    @Test
    public void dailyContentShowsAyahHadithMessagesAndPanelAndKeepsTheHijriMonthLengths() throws Exception {
        returning("3.0738", "101.5183");
        MainActivity a = launch();
        fix(a, 3.0738, 101.5183);
        // a later launch, venues cached: the day's content (action 20) first
        a = launch();
        fix(a, 3.0738, 101.5183);
        tick(1);
        MyCafeFront f = front(a);

        // the ayah card, in the stored language (prefEnglish false: the Malay translation)
        View ayah = f.ayahoftheday;
        JSONObject aj = (JSONObject) ayah.getTag();
        assertEquals("Ayah of the day", text(ayah, R.id.venue_name));
        assertEquals(aj.getString("AyahText"), text(ayah, R.id.arabic_text));
        assertEquals(aj.getInt("SuraID") + ". " + aj.getString("sura_eng"), text(ayah, R.id.ayah_sura));
        assertTrue(text(ayah, R.id.translation_text).endsWith(aj.getString("Translation")));
        // share: the card as quran_share.png, opened in ViewImageFull
        ayah.findViewById(R.id.id_share_event).performClick();
        File png = new File(BravivexApplication.get_external_path(), "quran_share.png");
        assertTrue(png.length() > 0);
        Intent shown = shadowOf(app).getNextStartedActivity();
        assertEquals(ViewImageFull.class.getName(), shown.getComponent().getClassName());
        assertEquals(png.getAbsolutePath(), shown.getStringExtra("url_link"));
        // more: the Quran list searching that ayah
        ayah.findViewById(R.id.id_venue_more).performClick();
        shown = shadowOf(app).getNextStartedActivity();
        assertEquals(QuranicSuraListActivity.class.getName(), shown.getComponent().getClassName());
        assertTrue(shown.getBooleanExtra("search", false));
        assertEquals(aj.getInt("VerseID"), new JSONObject(shown.getStringExtra("jso")).getInt("VerseID"));

        // the hadith card; More brings another one (1050)
        View hadith = f.hadithoftheday;
        String first = text(hadith, R.id.arabic_text);
        assertEquals(((JSONObject) hadith.getTag()).getString("hadith"), first);
        View more = hadith.findViewById(R.id.id_venue_more);
        ViewGroup box = hadith.findViewById(R.id.content_id);
        List<String> shownHadith = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            View old = box.getChildAt(0);
            more.performClick();
            assertFalse(more.isEnabled());
            quiet(a);
            assertTrue(more.isEnabled());
            assertEquals(1, box.getChildCount());
            assertNotSame(old, box.getChildAt(0));
            assertEquals(((JSONObject) hadith.getTag()).getString("hadith"), text(hadith, R.id.arabic_text));
            shownHadith.add(text(hadith, R.id.arabic_text));
        }
        assertFalse(shownHadith.get(0).equals(shownHadith.get(1)));

        // the messages, in one card; the date/update panel: the device's zone, no update notice for this version
        ViewGroup messages = f.app_message.findViewById(R.id.message_layer);
        assertEquals(2, messages.getChildCount());
        assertEquals("Welcome", text(messages.getChildAt(0), R.id.id_the_title));
        assertEquals("Tip", text(messages.getChildAt(1), R.id.id_the_title));
        double gmt = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3.6e6;
        assertEquals(String.format(gmt > 0 ? "+%.02f" : "%.02f", gmt), text(f.date_setting, R.id.id_gmt_offset_value));
        assertEquals(View.GONE, f.date_setting.findViewById(R.id.update_app).getVisibility());

        // the month lengths the server gave for the current hijri year, stored by month
        int hy = f.mWaktuSolatClock.solatcalc.h_y;
        JSONArray reply = new JSONArray(baseScroller.post_data(app, server.url() + "prayerapp_functions.php",
                "id=20&hijri_follow=1&hyear=" + hy));
        int kept = 0;
        for (int i = 0; i < reply.length(); i++)
            if (reply.getJSONObject(i).optInt("cmd") == 1050) {
                JSONArray h = reply.getJSONObject(i).getJSONArray("hijri");
                for (int k = 0; k < h.length(); k++, kept++)
                    assertEquals(h.getJSONObject(k).getString("offset_symbol"), SolatApplication.getHelper(app)
                            .get_meta_data("hijri", hy + "_" + h.getJSONObject(k).getString("month") + "_maxday", "none"));
            }
        assertTrue(kept > 0);
        // after the day's content, the venues are loaded again
        assertTrue(f.hrl2.getChildCount() > 0);
    }

    @Test
    public void nearbyVenuesNearestFirstCachedNavigableAndTheOwnersOwnMadePublicOrRemoved() throws Exception {
        // a device with OpenGL ES 2 (the GL clock), where signing in works
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        MainActivity a = launch();
        MyCafeFront f = front(a);
        fix(a, 3.0738, 101.5183);

        // the strip: nearest first, every venue cached as "nearby"
        ViewGroup strip = f.hrl2;
        assertEquals("Masjid Sultan Salahuddin Abdul Aziz Shah", text(strip.getChildAt(0), R.id.tv_file_desc));
        for (int i = 1; i < strip.getChildCount(); i++)
            assertTrue(venue(strip, i - 1).getDouble("distance") <= venue(strip, i).getDouble("distance"));
        assertEquals(strip.getChildCount(), SolatApplication.getHelper(app).get_total_nearby_venue("nearby"));
        // navigate: the maps app, routed to the venue
        strip.getChildAt(0).findViewById(R.id.post_id).performClick();
        Intent maps = shadowOf(app).getNextStartedActivity();
        assertEquals("com.google.android.apps.maps", maps.getComponent().getPackageName());
        assertEquals("http://maps.google.com/maps?&daddr=3.078700,101.520800 ()", maps.getDataString());
        // the auto-nearby switch is stored
        View auto = ((View) field(f, "nearby_view2")).findViewById(R.id.enable_auto_nearby);
        auto.performClick();
        assertFalse(prefs.getBoolean("auto_nearby_venue", true));
        auto.performClick();
        assertTrue(prefs.getBoolean("auto_nearby_venue", false));

        // Aminah has a second private venue; she signs in, and the strip is loaded again for her
        baseScroller.post_data(app, server.url() + "apps/sc_functions.php",
                "function_id=43&userid=101&venue_name=Surau+Baru&venue_type=surau&city=Shah+Alam&lat1=3.08&lng1=101.52");
        a.findViewById(R.id.fab).performClick();
        ((EditText) a.findViewById(R.id.email)).setText("aminah");
        ((EditText) a.findViewById(R.id.password)).setText("salam123");
        a.findViewById(R.id.sign_in_button).performClick();
        for (int i = 0; i < 200 && row(strip, "Surau Baru") == null; i++) Start.settle(50);
        quiet(a);
        View own = row(strip, "Surau Al-Ikhlas"), other = row(strip, "Surau Baru");
        for (View r : new View[]{own, other}) {
            assertEquals(View.VISIBLE, r.findViewById(R.id.make_public_id).getVisibility());
            assertEquals(View.VISIBLE, r.findViewById(R.id.remove_id).getVisibility());
        }
        assertEquals(View.GONE, strip.getChildAt(0).findViewById(R.id.make_public_id).getVisibility());
        // make public: the buttons go, the venue is public
        own.findViewById(R.id.make_public_id).performClick();
        quiet(a);
        assertEquals(View.GONE, own.findViewById(R.id.make_public_id).getVisibility());
        assertEquals(View.GONE, own.findViewById(R.id.remove_id).getVisibility());
        assertEquals("PUBLIC", ((JSONObject) own.getTag()).getString("public_status"));
        // remove: the row goes
        other.findViewById(R.id.remove_id).performClick();
        quiet(a);
        assertNull(row(strip, "Surau Baru"));
        assertNotNull(row(strip, "Surau Al-Ikhlas"));
    }

    static JSONObject venue(ViewGroup strip, int i) {
        return (JSONObject) strip.getChildAt(i).getTag();
    }

    static View row(ViewGroup strip, String name) {
        for (int i = 0; i < strip.getChildCount(); i++)
            if (name.equals(venue(strip, i).optString("name"))) return strip.getChildAt(i);
        return null;
    }

    @Test
    public void bitmapClockShowsThePlaceAndCountsDownToTheNextPrayerOrSilentEndAndKeepsTheStyle() throws Exception {
        returning("3.0738", "101.5183");
        MainActivity a = launch();
        MyCafeFront f = front(a);
        tick(1);
        ImageView clock = a.findViewById(R.id.solat_clock_id);
        Bitmap face = ((BitmapDrawable) clock.getDrawable()).getBitmap();
        assertEquals(face.getWidth() * 3 / 4, face.getHeight());
        // the place, the hijri date and the countdown DSolatCalc gives for the stored place
        assertEquals("SHAH ALAM", shown(a, R.id.id_prayer_time_location));
        assertEquals(now(0).hijri_date, shown(a, R.id.time_info_desc));
        assertTrue(shown(a, R.id.lapse_id), countdowns().contains(shown(a, R.id.lapse_id)));

        // silent mode from the drawer (first entry: 15 minutes): its countdown, each second, also after a resume
        drawer(a, R.id.set_silent_mode);
        Dialog d = ShadowDialog.getLatestDialog();
        // without policy access: the ringer stays, so no silent countdown and the dialog stays open
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationPolicyAccessGranted(false);
        d.findViewById(R.id.silent_mode_id_apply).performClick();
        tick(1);
        assertTrue(d.isShowing());
        assertFalse(shown(a, R.id.lapse_id).startsWith("Silent Mode:"));
        shadowOf(nm).setNotificationPolicyAccessGranted(true);
        d.findViewById(R.id.silent_mode_id_apply).performClick();
        tick(1);
        int left = silentLeft(a);
        assertTrue(left > 890 && left < 900);
        Thread.sleep(1100);
        tick(1);
        assertTrue(silentLeft(a) < left);
        open.get(0).pause().resume();
        tick(1);
        assertTrue(silentLeft(a) > 890);

        // next: style 1 (the one-row strip), kept as DISPLAY_STYLE2 and drawn
        View styles = f.ClockView;
        styles.findViewById(R.id.next).performClick();
        assertEquals(1, prefs.getInt("DISPLAY_STYLE2", -1));
        tick(1);
        Bitmap strip = ((BitmapDrawable) clock.getDrawable()).getBitmap();
        assertEquals(strip.getWidth() / 4, strip.getHeight());
        // previous while that change still animates, and after it (about 5 s): 0, then round to 11
        styles.findViewById(R.id.prev).performClick();
        assertEquals(0, prefs.getInt("DISPLAY_STYLE2", -1));
        tick(6);
        styles.findViewById(R.id.prev).performClick();
        assertEquals(11, prefs.getInt("DISPLAY_STYLE2", -1));
    }

    /** The seconds left that "Silent Mode:hh:mm:ss" shows. */
    static int silentLeft(MainActivity a) {
        String t = shown(a, R.id.lapse_id);
        assertTrue(t, t.startsWith("Silent Mode:"));
        String[] p = t.substring(12).split(":");
        return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60 + Integer.parseInt(p[2]);
    }

    static String shown(MainActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** DSolatCalc for the stored place, back seconds ago, as the home screen sets it up. */
    DSolatCalc now(int back) {
        DSolatCalc sc = new DSolatCalc(app);
        sc.calc_GLT = Float.parseFloat(prefs.getString("LAT", ""));
        sc.calc_GBT = Float.parseFloat(prefs.getString("LONG", ""));
        sc.GMT = Float.parseFloat(prefs.getString("GMT2", ""));
        sc.Format24hr = true;
        sc.offset_second = -back;
        sc.CalcSolatTime(false, app, 0, 0, 0, "test", true);
        return sc;
    }

    /** The countdown of the last few seconds: hh:mm:ss within 30 minutes of the next time (none before Syuruk), else hh:mm. */
    List<String> countdowns() {
        List<String> out = new ArrayList<>();
        for (int back = 0; back < 4; back++) {
            DSolatCalc sc = now(back);
            int limit = sc.next_waktu == 2 || sc.next_waktu == 8 ? 0 : 30;
            out.add(sc.lapse_time / 60.0 <= limit ? sc.ALapseTime : sc.to_waktu_solat);
        }
        return out;
    }

    @Test
    public void listingHijriMonthAndImportantDatesFollowDSolatCalcForTheStoredPlace() throws Exception {
        returning("3.0738", "101.5183");
        MainActivity a = launch();
        MyCafeFront f = front(a);

        // seven days from today, each as DSolatCalc gives it (12 hour times as stored, Malay names)
        ViewGroup days = f.hrl3;
        assertEquals(7, days.getChildCount());
        Calendar c = Calendar.getInstance();
        int[] ids = {R.id.id_waktu_imsak, R.id.id_waktu_fajr, R.id.id_waktu_syuruk, R.id.id_waktu_dhuha,
                R.id.id_waktu_zohor, R.id.id_waktu_asar, R.id.id_waktu_maghrib, R.id.id_waktu_isyak};
        for (int i = 0; i < 7; i++, c.add(Calendar.DAY_OF_MONTH, 1)) {
            DSolatCalc sc = now(0);
            sc.ignored_timed = true;
            sc.Format24hr = false;
            sc.CalcSolatTime(false, app, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), "test", true);
            View col = days.getChildAt(i);
            assertEquals(DateFormat.format(sc.mDateFormat, c).toString(), text(col, R.id.id_waktu_date));
            assertEquals(sc.hijri_date, text(col, R.id.id_waktu_date_hijri));
            String[] times = {sc.JakimImsak, sc.JakimSubuh, sc.JakimSyuruk, sc.DhuhaTime, sc.JakimZohor, sc.JakimAsar, sc.JakimMaghrib, sc.JakimIsyak};
            for (int k = 0; k < 8; k++) assertEquals(times[k], text(col, ids[k]));
        }

        // the important dates: each of the next ones N days on, on the hijri day DSolatCalc gives that day
        View dates = (View) field(f, "important_dates");
        int[][] rows = {{R.id.id_date_1, R.id.id_waktu_imsak}, {R.id.id_date_2, R.id.id_waktu_fajr}};
        for (int[] r : rows) {
            assertTrue(text(dates, r[0]).length() > 0);
            String[] due = text(dates, r[1]).split(", | days");
            Calendar on = Calendar.getInstance();
            on.add(Calendar.DAY_OF_MONTH, Integer.parseInt(due[1]));
            DSolatCalc sc = new DSolatCalc(app);
            sc.calc_hijri(on.get(Calendar.YEAR), on.get(Calendar.MONTH) + 1, on.get(Calendar.DAY_OF_MONTH));
            assertEquals(sc.to_hijri(sc.h_d, sc.h_m), due[0]);
        }

        // the hijri month of today; next, previous twice; adjust +1 day shows today's month again
        View month = f.hijri_month;
        assertEquals(monthTitle(0), text(month, R.id.txtLabel));
        month.findViewById(R.id.next).performClick();
        assertEquals(monthTitle(1), text(month, R.id.txtLabel));
        month.findViewById(R.id.prev).performClick();
        month.findViewById(R.id.prev).performClick();
        assertEquals(monthTitle(-1), text(month, R.id.txtLabel));
        month.findViewById(R.id.config).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals("1", prefs.getString("HIJRI_OFFSET", ""));
        assertEquals(monthTitle(0), text(month, R.id.txtLabel));
    }

    /** The title of the hijri month `step` months from today's, by DSolatCalc's dates and month lengths. */
    String monthTitle(int step) {
        DSolatCalc sc = new DSolatCalc(app);
        Calendar start = Calendar.getInstance();
        sc.calc_hijri(start.get(Calendar.YEAR), start.get(Calendar.MONTH) + 1, start.get(Calendar.DAY_OF_MONTH));
        start.add(Calendar.DAY_OF_MONTH, 1 - sc.h_d);
        int hy = sc.h_y, hm = sc.h_m;
        for (; step > 0; step--) {
            start.add(Calendar.DAY_OF_MONTH, sc.month_days(hy, hm));
            if (++hm > 12) { hm = 1; hy++; }
        }
        for (; step < 0; step++) {
            if (--hm < 1) { hm = 12; hy--; }
            start.add(Calendar.DAY_OF_MONTH, -sc.month_days(hy, hm));
        }
        Calendar end = (Calendar) start.clone();
        end.add(Calendar.DAY_OF_MONTH, sc.month_days(hy, hm) - 1);
        SimpleDateFormat d = new SimpleDateFormat("d MMM yyyy", Locale.getDefault());
        return DSolatCalc.hijri_months[hm - 1] + " " + hy + "\n" + d.format(start.getTime()) + " - " + d.format(end.getTime());
    }

    int count(String action) {
        int n = 0;
        for (Intent i : shadowOf(app).getBroadcastIntents()) if (action.equals(i.getAction())) n++;
        return n;
    }
}
