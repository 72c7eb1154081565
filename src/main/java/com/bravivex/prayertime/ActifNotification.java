package com.bravivex.prayertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.lib.DSolatCalc;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Arms the prayer alarm. The coming events of the stored place (Tahajjud, Sahur, the
 * pre-notifications, the azans, the start of the auto-silent time) are worked out with DSolatCalc
 * from the settings, and one exact alarm delivers the given intent at the next of them. Its extras
 * say what happens then: WaktuSolat/AzanStr (the event, as PlayNotification names it: "PreSubuh",
 * "Subuh", "PreJumaat", "Tahajjud" ...), SILENT_MINUTES (the ringer goes silent for that long) and
 * ALARM_TIME. The receiver calls this again to arm the event after.
 * An intent with ringer_normal is delivered when the silent time stored in meta "ringer"
 * (RingerSilentDuration) ends, at once when it has passed. test_play delivers the coming azan at
 * once, test_silent the coming silent time; both then arm the next event as usual.
 * The 3-argument form is the scheduled job's. bjob only marks that caller in the log; bcancel drops
 * the alarm armed before (none is armed after a boot).
 */
public class ActifNotification {
    public static final String ACTION_ONE = "com.bravivex.prayertime.ACTION_ONE";
    // request codes: BootReceiver's ALARM_RECEIVER_ID, and one of its own for the ringer restore
    static final int ALARM_RECEIVER_ID = 2000;
    static final int RINGER_RECEIVER_ID = 2002;
    static final int FLAGS = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;

    Context context;
    SharedPreferences prefs;

    // one event: its time, the name it plays under ("" for a silent start only), the silent minutes
    static class Event {
        long time;
        String name;
        int silent;

        Event(long time, String name, int silent) {
            this.time = time;
            this.name = name;
            this.silent = silent;
        }
    }

    public ActifNotification(Context context, Intent intent, boolean bjob) {
        this(context, intent, bjob, true, "job");
    }

    public ActifNotification(Context context, Intent intent, boolean bjob, boolean bcancel, String tag) {
        this.context = context.getApplicationContext();
        prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        Intent in = explicit(intent);
        long now = System.currentTimeMillis();
        Log.d("ActifNotification", tag + (bjob ? " (job)" : ""));

        // restore the ringer when the stored silent time ends
        if (in.getBooleanExtra("ringer_normal", false)) {
            long end = 0;
            try {
                end = Long.parseLong(SolatApplication.getHelper(this.context).get_meta_data("ringer", "RingerSilentDuration", "0"));
            } catch (NumberFormatException e) {
                // no end stored: restore at once
            }
            PendingIntent pi = PendingIntent.getBroadcast(this.context, RINGER_RECEIVER_ID, in, FLAGS);
            if (end <= now) {
                am.cancel(pi);
                this.context.sendBroadcast(in);
            } else {
                arm(am, end, pi);
            }
            return;
        }

        boolean test_play = in.getBooleanExtra("test_play", false);
        boolean test_silent = in.getBooleanExtra("test_silent", false);
        in.removeExtra("test_play");
        in.removeExtra("test_silent");
        if (bcancel)
            am.cancel(PendingIntent.getBroadcast(this.context, ALARM_RECEIVER_ID, in, FLAGS));

        // the tests: the coming azan / silent time, delivered at once
        if (test_play || test_silent) {
            Event e = next_event(now, test_play, test_silent);
            if (e != null) {
                Intent tin = new Intent(in);
                tin.putExtra(test_play ? "test_play" : "test_silent", true);
                this.context.sendBroadcast(put_extras(tin, e, test_silent));
            }
        }

        Event e = next_event(now, false, false);
        if (e == null) return;
        arm(am, e.time, PendingIntent.getBroadcast(this.context, ALARM_RECEIVER_ID, put_extras(in, e, true), FLAGS));
        Log.d("ActifNotification", "next " + e.name + " silent " + e.silent + " at " + e.time);
    }

    // the intent made explicit to this app: its action and package, and the receiver that takes it
    Intent explicit(Intent intent) {
        Intent in = new Intent(intent);
        if (in.getAction() == null) in.setAction(ACTION_ONE);
        in.setPackage(context.getPackageName());
        if (in.getComponent() == null) {
            List<ResolveInfo> r = context.getPackageManager().queryBroadcastReceivers(in, 0);
            if (r != null && r.size() > 0)
                in.setComponent(new ComponentName(r.get(0).activityInfo.packageName, r.get(0).activityInfo.name));
        }
        return in;
    }

    Intent put_extras(Intent in, Event e, boolean with_silent) {
        if (e.name.length() > 0) {
            in.putExtra("WaktuSolat", e.name);
            in.putExtra("AzanStr", e.name);
        }
        if (with_silent && e.silent > 0) in.putExtra("SILENT_MINUTES", e.silent);
        in.putExtra("ALARM_TIME", e.time);
        return in;
    }

    /** The alarm itself: exact, also while the device idles (inexact when exact alarms are not allowed). */
    protected void arm(AlarmManager am, long at, PendingIntent pi) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !am.canScheduleExactAlarms())
            am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
        else
            am.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
    }

    // the first event after now within a week; named: only events that play, silent: only silent starts
    Event next_event(long now, boolean named, boolean silent) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(now);
        for (int i = 0; i < 8; i++) {
            List<Event> list = day_events(day.getTimeInMillis());
            Event best = null;
            for (Event e : list) {
                if (e.time <= now || (named && e.name.length() == 0) || (silent && e.silent == 0)) continue;
                if (best == null || e.time < best.time) best = e;
            }
            if (best != null) {
                // events that fall on the same minute travel in one alarm
                for (Event e : list) {
                    if (e.time != best.time) continue;
                    if (best.name.length() == 0) best.name = e.name;
                    if (best.silent == 0) best.silent = e.silent;
                }
                return best;
            }
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        return null;
    }

    // the enabled events of the day that holds the time `when`
    List<Event> day_events(long when) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(when);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        DSolatCalc sc = new DSolatCalc(context);
        sc.Format24hr = true;
        sc.ignored_timed = true;
        sc.GMT = TimeZone.getDefault().getOffset(day.getTimeInMillis() + 12 * 3600000L) / 3600000.0;
        sc.CalcSolatTime(false, context, day.get(Calendar.YEAR), day.get(Calendar.MONTH) + 1, day.get(Calendar.DAY_OF_MONTH), "alarm", true);
        int dow = day.get(Calendar.DAY_OF_WEEK);
        boolean friday = dow == Calendar.FRIDAY;

        List<Event> list = new ArrayList<>();
        long base = day.getTimeInMillis();
        int subuh = minute(sc.JakimSubuh);
        // Tahajjud and Sahur: minutes before Subuh; Sahur on the fasting days (Monday, Thursday, Ramadan) when so set
        if (prefs.getBoolean("EnableTahajjudAzanNotify", true))
            add(list, base, subuh - num("TAHAJUDTIME3", 45), "Tahajjud", 0);
        if (prefs.getBoolean("EnableSahurAzanNotify", true) && (!prefs.getBoolean("bEnableMondayAndThursdayOnly", true)
                || dow == Calendar.MONDAY || dow == Calendar.THURSDAY || sc.h_m == 9))
            add(list, base, subuh - num("TAHAJUDTIME2", 60), "Sahur", 0);
        if (prefs.getBoolean("ImsakEnabled", true) && prefs.getBoolean("EnablePreImsakAzanNotify", false))
            add(list, base, minute(sc.JakimImsak) - num("PreImsakDuration", 10), "PreImsak", 0);
        if (prefs.getBoolean("EnableSyurukAzanNotify", true))
            add(list, base, minute(sc.JakimSyuruk), "Syuruk", 0);
        if (prefs.getBoolean("EnableDhuhaAzanNotify", true))
            add(list, base, minute(sc.DhuhaTime), "Dhuha", 0);

        String[] solat = {"Subuh", "Zohor", "Asar", "Maghrib", "Isyak"};
        String[] times = {sc.JakimSubuh, sc.JakimZohor, sc.JakimAsar, sc.JakimMaghrib, sc.JakimIsyak};
        for (int i = 0; i < solat.length; i++) {
            int t = minute(times[i]);
            // Friday's Zohor is Jumaat: its own pre-notification, silent time and Friday switches
            boolean jumaat = friday && i == 1;
            String s = jumaat ? "Jumaat" : solat[i];
            boolean pre = jumaat ? !prefs.getBoolean("prefDisableNotificationFriday", false)
                    : prefs.getBoolean("EnablePre" + s + "AzanNotify", true);
            if (pre)
                add(list, base, t - num("Pre" + s + "Duration", 10), "Pre" + s, 0);
            if (prefs.getBoolean("Enable" + solat[i] + "AzanNotify", true) && !(jumaat && prefs.getBoolean("prefDisableAzanFriday", false)))
                add(list, base, t, solat[i], 0);
            if (prefs.getBoolean("prefAutoRingerSilent", true)) {
                int minutes = num("prefAutoRingerSilentMinute" + s, jumaat ? 60 : 25);
                if (minutes > 0)
                    add(list, base, t + num("prefAutoSilentStart" + s, 0), "", minutes);
            }
        }
        return list;
    }

    static void add(List<Event> list, long base, int minute, String name, int silent) {
        if (minute < -1440) return; // the time could not be worked out
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(base);
        c.add(Calendar.MINUTE, minute);
        list.add(new Event(c.getTimeInMillis(), name, silent));
    }

    // minute of the day of a "HH:mm" time; far below any day when there is none
    static int minute(String hhmm) {
        try {
            String[] p = hhmm.trim().split(":");
            return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1].substring(0, 2));
        } catch (Exception e) {
            return -100000;
        }
    }

    // a minutes setting, stored as text; def when unset or not a number
    int num(String key, int def) {
        try {
            return Integer.parseInt(prefs.getString(key, String.valueOf(def)).trim());
        } catch (Exception e) {
            return def;
        }
    }
}
