package com.bravivex.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.preference.PreferenceManager;

import com.softnetactif.lib.WaktuSolatClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class DSolatCalcTest {

    Context ctx = RuntimeEnvironment.getApplication();

    DSolatCalc calc(double lat, double lng, double gmt, boolean h24) {
        DSolatCalc c = new DSolatCalc(ctx);
        c.calc_GLT = lat;
        c.calc_GBT = lng;
        c.GMT = gmt;
        c.Format24hr = h24;
        c.ignored_timed = true;
        return c;
    }

    static int min(String hhmm) {
        return Integer.parseInt(hhmm.substring(0, 2)) * 60 + Integer.parseInt(hhmm.substring(3, 5));
    }

    static void near(String what, int expected, String got) {
        assertTrue(what + " " + got, Math.abs(min(got) - expected) <= 2);
    }

    // Expected minutes after midnight come from NOAA's solar calculator equations (Julian century
    // form: declination, equation of time, hour angle), worked separately for each event time:
    // Subuh sun at -20 deg, Syuruk/Maghrib at -0.833 deg, Zohor at transit, Asar when the shadow is
    // its length plus the noon shadow (factor 1), Isyak at -18 deg.
    @Test
    public void timesOfTwoPlacesAndDatesMatchTheSolarEquations() {
        // Kuala Lumpur 3.1390N 101.6869E, UTC+8, 20 March 2024: 06:01 07:17 13:21 16:26 19:24 20:33
        DSolatCalc c = calc(3.1390, 101.6869, 8, true);
        c.CalcSolatTime(false, ctx, 2024, 3, 20, "test", true);
        near("subuh", 361, c.JakimSubuh);
        near("syuruk", 437, c.JakimSyuruk);
        near("zohor", 801, c.JakimZohor);
        near("asar", 986, c.JakimAsar);
        near("maghrib", 1164, c.JakimMaghrib);
        near("isyak", 1233, c.JakimIsyak);
        assertEquals(min(c.JakimSubuh) - 10, min(c.JakimImsak));
        assertEquals(min(c.JakimSyuruk) + 28, min(c.DhuhaTime));
        assertEquals(1, c.calc_method);

        // Sydney 33.8688S 151.2093E, UTC+10, 21 December 2024: 02:42 04:41 11:53 15:38 19:06 20:50
        c = calc(-33.8688, 151.2093, 10, true);
        c.CalcSolatTime(true, ctx, 2024, 12, 21, "test", true);
        near("subuh", 162, c.JakimSubuh);
        near("syuruk", 281, c.JakimSyuruk);
        near("zohor", 713, c.JakimZohor);
        near("asar", 938, c.JakimAsar);
        near("maghrib", 1146, c.JakimMaghrib);
        near("isyak", 1250, c.JakimIsyak);

        // 12 hour text of the same Kuala Lumpur day, and the user's Subuh offset
        DSolatCalc d = calc(3.1390, 101.6869, 8, true);
        d.CalcSolatTime(false, ctx, 2024, 3, 20, "test", true);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("SubuhOffsetMinute", "3").commit();
        c = calc(3.1390, 101.6869, 8, false);
        c.reloadOffset();
        c.CalcSolatTime(false, ctx, 2024, 3, 20, "test", true);
        assertEquals(3, c.CalcSubuhOffsetMinute);
        assertTrue(c.JakimSubuh, c.JakimSubuh.matches("6:0\\d am"));
        assertTrue(c.JakimMaghrib, c.JakimMaghrib.matches("7:2\\d pm"));
        assertTrue(c.JakimZohor, c.JakimZohor.matches("1:2\\d pm"));
        assertEquals(min(d.JakimSubuh) + 3, 6 * 60 + Integer.parseInt(c.JakimSubuh.substring(2, 4)));
    }

    // now moved by offset_second to hh:mm of today
    void at(DSolatCalc c, int hh, int mm) {
        Calendar now = Calendar.getInstance();
        Calendar t = (Calendar) now.clone();
        t.set(Calendar.HOUR_OF_DAY, hh);
        t.set(Calendar.MINUTE, mm);
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MILLISECOND, 0);
        c.offset_second = (int) Math.ceil((t.getTimeInMillis() - now.getTimeInMillis()) / 1000.0);
        c.CalcSolatTime(true, ctx, 0, 0, 0, "solat", false);
    }

    @Test
    public void nextPrayerAndTimeLeftAcrossMidnight() {
        TimeZone tz = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        try {
            DSolatCalc c = calc(3.1390, 101.6869, 8, true);
            c.ignored_timed = false;
            at(c, 12, 0);
            assertEquals(4, c.next_waktu); // Zohor, after 13:00 all year in Kuala Lumpur
            assertEquals((min(c.JakimZohor) - 720) * 60, c.lapse_time, 1);
            assertTrue(c.to_waktu_solat, c.to_waktu_solat.endsWith(" to Dhuhr"));

            at(c, 23, 30); // after Isyak: tomorrow's Imsak, past midnight
            assertEquals(8, c.next_waktu);
            long left = (24 * 60 - 23 * 60 - 30 + min(c.JakimImsak)) * 60L;
            assertEquals(left, c.lapse_time, 1);
            long s = (long) c.lapse_time;
            assertEquals(String.format("%02d:%02d:%02d to Imsak", s / 3600, s / 60 % 60, s % 60), c.ALapseTime);
            assertEquals(23 * 60 + 30, c.Minute, 0);

            at(c, 0, 30); // after midnight: today's Imsak
            assertEquals(0, c.next_waktu);
            assertEquals((min(c.JakimImsak) - 30) * 60, c.lapse_time, 1);
        } finally {
            TimeZone.setDefault(tz);
        }
    }

    @Test
    public void hijriDateWithOffsetAndServerMonthLength() {
        // arithmetic calendar: 11 March 2024 is 1 Ramadan 1445; Malaysia began the fast a day
        // later, on 12 March 2024, which the default offset of -1 gives
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("HIJRI_OFFSET", "0").commit();
        DSolatCalc c = calc(3.1390, 101.6869, 8, true);
        c.CalcSolatTime(false, ctx, 2024, 3, 11, "hijri", true);
        assertEquals("1 Ramadan 1445", c.hijri_date);
        assertEquals(9, c.h_m);

        PreferenceManager.getDefaultSharedPreferences(ctx).edit().remove("HIJRI_OFFSET").commit();
        c = calc(3.1390, 101.6869, 8, true);
        c.CalcSolatTime(false, ctx, 2024, 3, 11, "hijri", true);
        assertEquals("29 Syaaban 1445", c.hijri_date);
        c.CalcSolatTime(false, ctx, 2024, 3, 12, "hijri", true);
        assertEquals("1 Ramadan 1445", c.hijri_date);

        // the server says Syaaban 1445 had 30 days: Ramadan starts a day later
        BravivexApplication.getHelper(ctx).save_meta_data("hijri", "1445_8_maxday", ">");
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("HIJRI_OFFSET", "0").commit();
        c = calc(3.1390, 101.6869, 8, true);
        c.CalcSolatTime(false, ctx, 2024, 3, 11, "hijri", true);
        assertEquals("30 Syaaban 1445", c.hijri_date);
        c.CalcSolatTime(false, ctx, 2024, 3, 12, "hijri", true);
        assertEquals(1, c.h_d);
        assertEquals(9, c.h_m);
        assertEquals("10 Muharram", c.to_hijri(10, 1));
    }

    @Test
    public void clockBitmapIsDrawnOnceAMinuteAndByStyle() {
        WaktuSolatClock clock = new WaktuSolatClock(ctx, ctx.getResources());
        clock.solatcalc.CalcSolatTime(false, ctx, 0, 0, 0, "solat", false);
        Bitmap b = clock.DisplayWaktuSolat(false, false);
        assertNotNull(b);
        assertEquals(b.getWidth() * 3 / 4, b.getHeight());
        assertNull(clock.DisplayWaktuSolat(false, false)); // same minute: nothing new
        clock.display_type = 4; // strip, turned on its side
        clock.rotate = 90;
        clock.refresh_display();
        b = clock.DisplayWaktuSolat(true, true);
        assertEquals(b.getHeight() / 4, b.getWidth(), 1);
    }
}
