/*
 * Checks that ActifNotification keeps exactly one prayer alarm armed for the next enabled event at
 * the stored place, plus a separate alarm that restores the ringer. It also checks that
 * ActifLocation either arms an hourly refresh or broadcasts at once, and that UpdateWorker deletes
 * only old TIME_LINES rows. placeAt sets the JVM default time zone and the stored LAT/LONG so that
 * a chosen local time holds now. at() recomputes the expected trigger with DSolatCalc using the
 * same offset. restoreZone undoes the time zone change after each test.
 */
package com.bravivex.prayertime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

/** The background layer: prayer alarms, ringer restore, location refresh, time line cleanup. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundAlarmsTest {
    final Context ctx = RuntimeEnvironment.getApplication();
    final AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        // placeAt changes the JVM-wide default zone, which would leak into later tests if not
        // restored.
        TimeZone.setDefault(zone);
    }

    // a time zone in which it is now `local` minutes past midnight, and a stored place whose noon is 13:00 there
    double placeAt(int local) {
        // off is the wanted local minute minus the current UTC minute of the day. For example,
        // with UTC 10:30 (630) and wanted 14:00 (840), off is 210, which is +3.5 h. The loops wrap
        // it into [-11 h, +13 h): wanted 22:00 at UTC 01:00 gives 1260, which wraps to -180.
        int off = local - (int) (System.currentTimeMillis() / 60000 % 1440);
        while (off < -11 * 60) off += 1440;
        while (off >= 13 * 60) off -= 1440;
        TimeZone.setDefault(new SimpleTimeZone(off * 60000, "Test"));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("LAT", "3.0")
                .putString("LONG", String.valueOf(15 * (off / 60.0 - 1))).commit();
        // Returns the offset in hours, to be passed to at() as DSolatCalc.GMT.
        return off / 60.0;
    }

    // when the day `days` from today has the time of `field` (a DSolatCalc result), minus `before` minutes
    long at(double gmt, int days, String field, int before) throws Exception {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        DSolatCalc sc = new DSolatCalc(ctx);
        sc.Format24hr = true;
        sc.ignored_timed = true;
        sc.GMT = gmt;
        // Calendar months are zero-based, so one is added for DSolatCalc.
        sc.CalcSolatTime(false, ctx, c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH), "t", true);
        // The named public field is read by reflection; with Format24hr set it is "HH:mm" text.
        String[] t = ((String) DSolatCalc.class.getField(field).get(sc)).split(":");
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(t[0]));
        // A negative minute rolls back through the lenient Calendar, so 06:05 less 45 gives minute
        // -40, which becomes 05:20.
        c.set(Calendar.MINUTE, Integer.parseInt(t[1]) - before);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    ScheduledAlarm onlyAlarm() {
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        // More than one alarm would mean a re-arm added an alarm instead of replacing the old one.
        assertEquals(1, alarms.size());
        return alarms.get(0);
    }

    Intent intentOf(ScheduledAlarm a) {
        // The Intent is read back from the PendingIntent that the alarm fires.
        return shadowOf(a.operation).getSavedIntent();
    }

    @Test
    public void armsTheNextEnabledEventOfTheStoredPlaceThenTheDayAfterTheLast() throws Exception {
        // 14:00: Zohor has passed; Asar, its pre-notification and auto-silent are switched off, so
        // the next is the pre-notification of Maghrib, 15 minutes before it
        double gmt = placeAt(14 * 60);
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("EnableAsarAzanNotify", false)
                .putBoolean("prefAutoRingerSilent", false)
                .putBoolean("EnablePreAsarAzanNotify", false).putString("PreMaghribDuration", "15")
                .putBoolean("EnableSahurAzanNotify", false).commit();
        new ActifNotification(ctx, new Intent(ActifNotification.ACTION_ONE), false, true, "set_alarm_manager");
        ScheduledAlarm a = onlyAlarm();
        assertEquals(at(gmt, 0, "JakimMaghrib", 15), a.triggerAtTime);
        assertEquals(AlarmManager.RTC_WAKEUP, a.type);
        // The prayer alarm uses request code 2000.
        assertEquals(2000, shadowOf(a.operation).getRequestCode());
        Intent in = intentOf(a);
        assertEquals("PreMaghrib", in.getStringExtra("WaktuSolat"));
        // The broadcast is limited to this app's package.
        assertEquals(ctx.getPackageName(), in.getPackage());
        // With auto-silent off, no silent time goes with the alarm.
        assertFalse(in.hasExtra("SILENT_MINUTES"));

        // 22:00: Isyak was the last of today; the next is tomorrow's Tahajjud, 45 minutes before Subuh.
        // Re-arming replaces the alarm.
        gmt = placeAt(22 * 60);
        new ActifNotification(ctx, new Intent(ActifNotification.ACTION_ONE), false, true, "update");
        a = onlyAlarm();
        assertEquals(at(gmt, 1, "JakimSubuh", 45), a.triggerAtTime);
        assertEquals("Tahajjud", intentOf(a).getStringExtra("WaktuSolat"));

        // with Tahajjud off it is tomorrow's pre-Subuh, and with that off too the Subuh azan, which
        // starts the auto-silent time (25 minutes by default)
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("EnableTahajjudAzanNotify", false).commit();
        new ActifNotification(ctx, new Intent(ActifNotification.ACTION_ONE), false, true, "update");
        // Pre-Subuh comes 10 minutes before Subuh here.
        assertEquals(at(gmt, 1, "JakimSubuh", 10), onlyAlarm().triggerAtTime);
        assertEquals("PreSubuh", intentOf(onlyAlarm()).getStringExtra("WaktuSolat"));
        PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("EnablePreSubuhAzanNotify", false)
                .putBoolean("prefAutoRingerSilent", true).commit();
        new ActifNotification(ctx, new Intent(ActifNotification.ACTION_ONE), false, true, "update");
        assertEquals(at(gmt, 1, "JakimSubuh", 0), onlyAlarm().triggerAtTime);
        assertEquals("Subuh", intentOf(onlyAlarm()).getStringExtra("WaktuSolat"));
        // The Subuh azan carries the default of 25 silent minutes because prefAutoRingerSilent was
        // switched back on.
        assertEquals(25, intentOf(onlyAlarm()).getIntExtra("SILENT_MINUTES", 0));
    }

    @Test
    public void ringerNormalComesWhenTheSilentTimeEnds() {
        // manual silent mode stored its end; the restore gets its own alarm beside the prayer alarm
        long end = System.currentTimeMillis() + 30 * 60000L;
        DatabaseHandler db = SolatApplication.getHelper(ctx);
        // The silent end is stored as epoch milliseconds in text form.
        db.save_meta_data("ringer", "RingerSilentDuration", String.valueOf(end));
        new ActifNotification(ctx, new Intent(ActifNotification.ACTION_ONE), false, true, "set_alarm_manager");
        Intent in = new Intent(ActifNotification.ACTION_ONE).putExtra("ringer_normal", true).putExtra("notification_only", false);
        new ActifNotification(ctx, in, false, true, "manualSilentMode");
        List<ScheduledAlarm> alarms = shadowOf(am).getScheduledAlarms();
        assertEquals(2, alarms.size());
        ScheduledAlarm restore = null;
        // The restore alarm is picked out by its ringer_normal extra, since the two alarms can
        // fire in either order.
        for (ScheduledAlarm a : alarms) if (intentOf(a).getBooleanExtra("ringer_normal", false)) restore = a;
        assertNotNull(restore);
        assertEquals(end, restore.triggerAtTime);

        // once the end has passed, the restore is delivered at once and its alarm dropped
        db.save_meta_data("ringer", "RingerSilentDuration", String.valueOf(System.currentTimeMillis() - 1000));
        // With the end 1 s in the past, an update broadcasts the restore instead of arming it,
        // leaving only the prayer alarm.
        new ActifNotification(ctx, in, false, true, "update");
        assertEquals(1, shadowOf(am).getScheduledAlarms().size());
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertTrue(sent.get(sent.size() - 1).getBooleanExtra("ringer_normal", false));
    }

    @Test
    public void locationRefreshIsArmedUnderTheCodeMainActivityCancels() {
        Intent receiver = new Intent().setComponent(new ComponentName(ctx, "com.bravivex.prayertime.LocationReceiver"));
        long before = System.currentTimeMillis();
        new ActifLocation(ctx, new Intent(receiver), false, "bootReceiver");
        ScheduledAlarm a = onlyAlarm();
        // The refresh is set at least an hour ahead.
        assertTrue(a.triggerAtTime >= before + AlarmManager.INTERVAL_HOUR);
        // MainActivity.continueGetLocation cancels it with a bare intent and request code 2001
        PendingIntent pi = PendingIntent.getBroadcast(ctx, 2001, new Intent(receiver),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.cancel(pi);
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());

        // with force_update or a location it is delivered at once
        new ActifLocation(ctx, new Intent(receiver).putExtra("lat", 3.1).putExtra("lng", 101.7), false, "continueLocation");
        // Given coordinates, nothing is armed and the broadcast goes out at once.
        assertEquals(0, shadowOf(am).getScheduledAlarms().size());
        // Index 0 is the first broadcast sent in this test.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals(receiver.getComponent(), sent.getComponent());
        assertEquals(3.1, sent.getDoubleExtra("lat", 0), 0);
    }

    @Test
    public void cleanupWorkerDeletesOnlyOldTimeLineRows() throws Exception {
        // The test WorkManager runs enqueued work synchronously, so the query below already sees
        // the worker's result.
        WorkManagerTestInitHelper.initializeTestWorkManager(ctx);
        DatabaseHandler db = SolatApplication.getHelper(ctx);
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        Calendar c = Calendar.getInstance();
        db.add_time_line(new JSONObject().put("post_ID", 2).put("post_date", f.format(c.getTime())));
        c.add(Calendar.DAY_OF_MONTH, -60);
        // This row is dated 60 days back; the other row is dated now.
        db.add_time_line(new JSONObject().put("post_ID", 1).put("post_date", f.format(c.getTime())));
        // as MainActivity.onResume enqueues it
        WorkManager.getInstance(ctx).enqueue(new OneTimeWorkRequest.Builder(UpdateWorker.class).addTag("cleanup").build());
        Cursor cur = db.getReadableDB().rawQuery("Select * from TIME_LINES order by post_date DESC", null);
        // Only the current row, post_ID 2, is left.
        assertEquals(1, cur.getCount());
        cur.moveToFirst();
        assertEquals("2", cur.getString(cur.getColumnIndexOrThrow("post_ID")));
        cur.close();
    }
}
