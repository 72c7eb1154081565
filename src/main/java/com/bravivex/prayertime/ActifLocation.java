package com.bravivex.prayertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Arms the location refresh: the given intent (the LocationReceiver's) is delivered in an hour by
 * an alarm with request code 2001, the one MainActivity cancels. An intent that carries
 * force_update or a location (lat) is delivered at once instead.
 * The 3-argument form is the scheduled job's; bjob only marks that caller in the log.
 */
public class ActifLocation {
    static final int LOCATION_RECEIVER_ID = 2001;
    static final long REFRESH = AlarmManager.INTERVAL_HOUR;

    public ActifLocation(Context context, Intent intent, boolean bjob) {
        this(context, intent, bjob, "job");
    }

    public ActifLocation(Context context, Intent intent, boolean bjob, String tag) {
        Context ctx = context.getApplicationContext();
        Log.d("ActifLocation", tag + (bjob ? " (job)" : ""));
        if (intent.getBooleanExtra("force_update", false) || intent.hasExtra("lat")) {
            ctx.sendBroadcast(intent);
            return;
        }
        AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pi = PendingIntent.getBroadcast(ctx, LOCATION_RECEIVER_ID, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        arm(am, System.currentTimeMillis() + REFRESH, pi);
    }

    /** The refresh alarm: inexact, also while the device idles. */
    protected void arm(AlarmManager am, long at, PendingIntent pi) {
        am.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, at, pi);
    }
}
