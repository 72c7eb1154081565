/*
 * Robolectric tests of the monthly prayer-time table, which shows one hijri month per screen,
 * built from DSolatCalc's own sums when no zone is set and from server-sent zone times when one
 * is. Before each test the default time zone is pinned to GMT+08:00 and Kuala Lumpur coordinates
 * and 24-hour format go into the default preferences; afterwards the zone is restored. Expected
 * dates and times come from a separate DSolatCalc on the same context, and the static helpers read
 * cells out of table rows by position. A third test closes the screen while a local socket holds
 * the download open.
 */
package com.bravivex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DSolatCalc;
import com.google.android.gms.ads.AdView;
import com.softnetactif.lib.HijriCalendar;
import com.bravivex.server.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class SolatTimeListTest {

    /**
     * Holds the default zone found before the test, so restore can put it back.
     */
    Context ctx = RuntimeEnvironment.getApplication();
    TimeZone tz;
    Calendar today = Calendar.getInstance();

    @Before
    public void kualaLumpur() {
        tz = TimeZone.getDefault();
        // A fixed offset makes the Gregorian day, and so the hijri day derived from it, the same
        // on any machine that runs the tests.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+08:00"));
        // today is taken again after the zone changes, so it names the GMT+08:00 day and not the
        // one from the field initializer.
        today = Calendar.getInstance();
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("LAT", "3.1390").putString("LONG", "101.6869")
                .putBoolean("pref24hrFormat", true).commit();
    }

    @After
    public void restore() {
        TimeZone.setDefault(tz);
    }

    static String day(Calendar c) {
        // Calendar months are zero-based, hence the +1: month index 2 prints as "03".
        return String.format(Locale.US, "%04d-%02d-%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    static String text(View row, int cell, int id) {
        // cell is the child index within the row and id the TextView inside that cell; in a day
        // row, cell 0 holds the day number in from_id and the Gregorian date in time_id.
        return ((TextView) ((ViewGroup) row).getChildAt(cell).findViewById(id)).getText().toString();
    }

    static int color(View row, int cell) {
        // The cell's layoutday1 background must be a ColorDrawable, or the cast throws.
        return ((ColorDrawable) ((ViewGroup) row).getChildAt(cell).findViewById(R.id.layoutday1).getBackground()).getColor();
    }

    // the table: title, header, then one row a day (date cell, Imsak, Subuh, Syuruk, Dhuha, Zohor, Asar, Maghrib, Isyak)
    static void assertMonth(LinearLayout rl, DSolatCalc ref, int hy, int hm, Calendar first) {
        // Row 0 is the title "month, year"; hijri_months is zero-based, so month 1 reads index 0.
        assertEquals(DSolatCalc.hijri_months[hm - 1] + ", " + hy, ((TextView) rl.getChildAt(0).findViewById(R.id.txtLabel)).getText().toString());
        int days = ref.month_days(hy, hm);
        // Two leading rows (title and header) plus one per day, so a 30-day month gives 32
        // children.
        assertEquals(2 + days, rl.getChildCount());
        // Header cell 2 is the Subuh column, after the date cell and Imsak.
        assertEquals("SUBUH", text(rl.getChildAt(1), 2, R.id.from_id));
        Calendar c = (Calendar) first.clone();
        for (int d = 1; d <= days; d++) {
            // Day d sits at child 1+d, and its date advances one Gregorian day per row from first.
            assertEquals(String.valueOf(d), text(rl.getChildAt(1 + d), 0, R.id.from_id));
            assertEquals(day(c), text(rl.getChildAt(1 + d), 0, R.id.time_id));
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    @Test
    public void computedMonthFromTheDrawerMovesToNextAndPreviousMonth() {
        // no zone: every day is computed (grey date cells), today's times green
        SolatTimeList a = Robolectric.buildActivity(SolatTimeList.class, new Intent().putExtra("userid", "")).setup().get();
        LinearLayout rl = a.findViewById(R.id.big_frame);
        DSolatCalc ref = new DSolatCalc(ctx);
        // Today's hijri date gives the month the screen opens on and today's position h_d within
        // it.
        ref.calc_hijri(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
        int hy = ref.h_y, hm = ref.h_m;
        Calendar first = (Calendar) today.clone();
        // Stepping back h_d-1 days gives the Gregorian day of hijri day 1: with h_d 10, first is
        // nine days before today.
        first.add(Calendar.DAY_OF_MONTH, 1 - ref.h_d);
        assertMonth(rl, ref, hy, hm, first);

        View row = rl.getChildAt(1 + ref.h_d);
        assertEquals(day(today), text(row, 0, R.id.time_id));
        ref.Format24hr = true;
        // Formatting matches the 24-hour preference set in @Before, so the strings compare equal.
        ref.CalcSolatTime(true, ctx, today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH), "t", true);
        assertEquals(ref.JakimSubuh, text(row, 2, R.id.from_id));
        assertEquals(ref.DhuhaTime, text(row, 4, R.id.from_id));
        assertEquals(ref.JakimIsyak, text(row, 8, R.id.from_id));
        // The grey date cell marks a computed day; the green Subuh cell marks today.
        assertEquals(Color.rgb(128, 128, 128), color(row, 0));
        assertEquals(Color.rgb(0, 255, 0), color(row, 2));

        // not activated: a banner
        assertTrue(((ViewGroup) a.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);

        // the home screen's hijri calendar shows the same month, one cell a day, and moves alike
        View header = LayoutInflater.from(a).inflate(R.layout.hijri_header, null);
        LinearLayout frame = header.findViewById(R.id.big_frame);
        HijriCalendar hc = new HijriCalendar(a, frame, header);
        TextView title = header.findViewById(R.id.txtLabel);
        // The title must begin with month, year and a newline; the full title is the failure
        // message.
        assertTrue(title.getText().toString(), title.getText().toString().startsWith(DSolatCalc.hijri_months[hm - 1] + " " + hy + "\n"));
        int cells = 0;
        // Row 0 of the frame is skipped and the rest are weeks of seven cells; only non-empty
        // cells are days, so the blanks around the month are not counted.
        for (int i = 1; i < frame.getChildCount(); i++)
            for (int j = 0; j < 7; j++)
                if (((TextView) ((ViewGroup) frame.getChildAt(i)).getChildAt(j)).getText().length() > 0) cells++;
        assertEquals(ref.month_days(hy, hm), cells);
        hc.NextMonth();
        // hm % 12 indexes the next month in the zero-based array, so month 12 wraps to index 0.
        assertTrue(title.getText().toString().startsWith(DSolatCalc.hijri_months[hm % 12] + " "));
        hc.PrevMonth();
        assertTrue(title.getText().toString().startsWith(DSolatCalc.hijri_months[hm - 1] + " " + hy + "\n"));

        // next month starts the day after this one ends; previous from there is this month again
        Calendar next = (Calendar) first.clone();
        // The next month begins the month's length after first: for a 29-day month, day 1 of the
        // next is 29 days after this day 1.
        next.add(Calendar.DAY_OF_MONTH, ref.month_days(hy, hm));
        a.findViewById(R.id.next).performClick();
        // hm % 12 + 1 maps 12 to 1 and any other n to n+1; only the wrap from 12 moves the year
        // on.
        assertMonth(rl, ref, hm == 12 ? hy + 1 : hy, hm % 12 + 1, next);
        a.findViewById(R.id.prev).performClick();
        assertMonth(rl, ref, hy, hm, first);
    }

    @Test
    public void zoneTimesFromTheServerGoToTheCacheAndShowYellow() throws Exception {
        // zone WLY01, typed as the manual zone on the location screen: the stand-in server sends
        // 32 days of zone times from the month's first day
        Themes t = Robolectric.buildActivity(Themes.class).setup().get();
        // Sets AUTOLOCATION and CODE through the settings screen's own controls, so the zone is
        // stored where the app keeps it.
        SettingsScreensTest.tap(t, "AUTOLOCATION", null);
        SettingsScreensTest.tap(t, "CODE", "WLY01");
        t.finish();
        BravivexApplication.getHelper(ctx).updateActivateOk("YES"); // activated: no banner
        StandInServer server = StandInServer.startFor(ctx);
        try {
            SolatTimeList a = Robolectric.buildActivity(SolatTimeList.class).setup().get();
            assertEquals("WLY01", DrawerAndMenuTest.field(a, "areazone"));
            LinearLayout rl = a.findViewById(R.id.big_frame);
            // The download finishes off the main thread, so this polls up to 200 times at 50 ms,
            // about ten seconds, idling the looper each time until the table has rows.
            for (int i = 0; i < 200 && rl.getChildCount() == 0; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // An empty ad layout is the activated case.
            assertEquals(0, ((ViewGroup) a.findViewById(R.id.ad_layout)).getChildCount());
            DSolatCalc ref = new DSolatCalc(ctx);
            // A fresh DSolatCalc picks the zone up from the stored settings.
            assertEquals("WLY01", ref.solatzone);
            ref.calc_hijri(today.get(Calendar.YEAR), today.get(Calendar.MONTH) + 1, today.get(Calendar.DAY_OF_MONTH));
            View row = rl.getChildAt(1 + ref.h_d);
            assertEquals(day(today), text(row, 0, R.id.time_id));
            // Today's date cell is yellow for a day taken from the stored zone times, against grey
            // for a computed day.
            assertEquals(Color.rgb(255, 255, 0), color(row, 0));
            // Child h_d is the previous hijri day's row, checked only when today is not day 1.
            if (ref.h_d > 1) assertEquals(Color.rgb(255, 255, 255), color(rl.getChildAt(ref.h_d), 0)); // past days are not stored

            // the stored day is what DSolatCalc now reads for the zone (calc_method 0), not its own sums
            ref.CalcSolatTime(true, ctx, 0, 0, 0, "solat", false);
            // With zeros for the date, the stored zone day is used and calc_method reads 0.
            assertEquals(0, ref.calc_method);
            assertEquals(ref.JakimSubuh, text(row, 2, R.id.from_id));
            assertEquals(ref.JakimIsyak, text(row, 8, R.id.from_id));
            // The same call with an explicit year, month and day reports calc_method 1 instead.
            ref.CalcSolatTime(true, ctx, 2024, 3, 20, "list", false);
            assertEquals(1, ref.calc_method);
        } finally {
            // Stopped in finally so a failed assert still frees the server.
            server.stop();
        }
    }

    @Test
    public void closingTheScreenDuringTheDownloadEndsItAndItsDialog() throws Exception {
        // zone WLY01, and a server that answers only once the screen is gone
        try (ServerSocket slow = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept gives up after 20 seconds instead of hanging the test when no request
            // arrives.
            slow.setSoTimeout(20000);
            PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("AUTOLOCATION", false).putString("CODE", "WLY01")
                    .putString("server_url", "http://127.0.0.1:" + slow.getLocalPort()).commit();
            ActivityController<SolatTimeList> c = Robolectric.buildActivity(SolatTimeList.class).setup();
            // accept returns once the screen's download has connected, so the request is in flight
            // while its dialog shows.
            Socket request = slow.accept();
            Dialog d = ShadowDialog.getLatestDialog();
            assertTrue(d.isShowing());
            // Closing the screen before any response arrives must dismiss the progress dialog.
            c.pause().stop().destroy();
            assertFalse(d.isShowing());
            // Content-Length 2 covers exactly the "[]" body, and Connection: close lets the client
            // stop reading there.
            request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\n[]".getBytes());
            request.close();
            // About a second of idling lets any late result reach the main thread before the
            // check.
            for (int i = 0; i < 20; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // The table stays empty: the finished download does not fill a destroyed screen.
            assertEquals(0, ((LinearLayout) c.get().findViewById(R.id.big_frame)).getChildCount());
        }
    }
}
