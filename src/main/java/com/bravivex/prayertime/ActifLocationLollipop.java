package com.bravivex.prayertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * ActifLocation for releases before 23: the same refresh, armed with a plain alarm.
 */
public class ActifLocationLollipop extends ActifLocation {

    public ActifLocationLollipop(Context context, Intent intent, boolean bjob) {
        super(context, intent, bjob);
    }

    @Override
    protected void arm(AlarmManager am, long at, PendingIntent pi) {
        am.set(AlarmManager.RTC_WAKEUP, at, pi);
    }
}
