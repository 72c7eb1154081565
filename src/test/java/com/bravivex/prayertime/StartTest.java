/*
 * One Robolectric test drives a first launch through Start's helpers: StandInServer answers the
 * app's requests, Start.hostPart grants permissions and sets a first location, then a second fix
 * at another place is simulated before Start.launch builds MainActivity from the launcher intent
 * and runs the services it started. The test then checks the settings written on first run, the
 * copied Quran database, the visible home screen and its texts, and that the shown city and
 * Maghrib time match the second fix. texts gathers visible text for the string checks.
 */
package com.bravivex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravivex.lib.DSolatCalc;
import com.bravivex.server.StandInServer;
import com.softnetactif.lib.SignageApplication;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The start: the app launched as Android launches it, on its first run. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BackgroundJobsTest.CityGeocoder.class)
public class StartTest {

    @Test
    public void firstStartSetsUpAndRevealsTheMainScreen() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // the renderer is static: no GL clock is left over from an earlier test
        MyCafeFront.mRenderer = null;
        StandInServer server = StandInServer.startFor(app);
        Start.hostPart(app);
        // the device is at Kota Bharu, far from the built-in place (3.1597, 101.7)
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(6.1254);
        here.setLongitude(102.2381);
        // Simulated after hostPart's own fix, so this is the latest location the app sees.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        try (ActivityController<MainActivity> c = Start.launch(app)) {
            MainActivity a = c.get();

            // the first-run settings
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
            // TIMES_RUN of 1 shows the first-run path ran once; the defaults of 0, "" and true
            // make a missing key fail these asserts.
            assertEquals(1, prefs.getInt("TIMES_RUN", 0));
            assertEquals("30", prefs.getString("PreJumaatDuration", ""));
            assertEquals("60", prefs.getString("prefAutoRingerSilentMinuteJumaat", ""));
            assertFalse(prefs.getBoolean("ImsakEnabled", true));

            // quran.db copied to databases/actif_quran, opened as the Quran database
            assertTrue(app.getDatabasePath("actif_quran").exists());
            // The sura list metadata read back from the copied database has 114 entries.
            assertEquals(114, new JSONArray(SignageApplication.getQuranDB(app).get_meta_data("quranic", "sura_list")).length());

            // the main screen shown, the start layer gone
            assertEquals(View.GONE, a.findViewById(R.id.start_layer).getVisibility());
            assertEquals(View.VISIBLE, a.findViewById(R.id.fragment_scroll_id).getVisibility());
            // the clock drawn, the times of today, the 7-day listing, the hijri month, the important dates
            ImageView clock = a.findViewById(R.id.solat_clock_id);
            assertTrue(clock.getDrawable() instanceof BitmapDrawable);
            assertTrue(((TextView) a.findViewById(R.id.lapse_id)).getText().toString().contains(":"));
            String shown = texts(a.findViewById(R.id.fragment_scroll_id), new StringBuilder()).toString();
            assertTrue(shown, shown.contains("Subuh") && shown.contains("Maghrib"));
            // With DOTALL the pattern matches anywhere in the text a day number, a capitalised
            // month name and a year from 1400 to 1499.
            assertTrue(shown, shown.matches("(?s).*\\d+ [A-Z][a-z]+ 14\\d\\d.*"));
            assertTrue(shown, shown.contains("Aidilfitri"));
            // that place's city and times, without a resume
            assertEquals("KOTA BHARU", ((TextView) a.findViewById(R.id.id_prayer_time_location)).getText().toString());
            DSolatCalc sc = new DSolatCalc(app);
            // The fix's coordinates are set before computing, so the expected Maghrib is for that
            // place.
            sc.calc_GLT = 6.1254f;
            sc.calc_GBT = 102.2381f;
            sc.CalcSolatTime(false, app, 0, 0, 0, "test", true);
            assertEquals(sc.JakimMaghrib, HomeScreenTest.text(HomeScreenTest.front(a).hrl3.getChildAt(0), R.id.id_waktu_maghrib));
            assertNotNull(a.getSupportActionBar());
        } finally {
            server.stop();
        }
    }

    static StringBuilder texts(View v, StringBuilder out) {
        // A hidden view stops the walk, so nothing under a GONE or INVISIBLE parent is collected.
        if (v.getVisibility() != View.VISIBLE) return out;
        // Buttons and other TextView subclasses count too; each text is followed by a newline.
        if (v instanceof TextView) out.append(((TextView) v).getText()).append('\n');
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
        return out;
    }
}
