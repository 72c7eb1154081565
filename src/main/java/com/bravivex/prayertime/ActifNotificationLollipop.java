package com.bravivex.prayertime;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * ActifNotification for releases before 26: the same events and extras, armed with a plain exact
 * alarm.
 */
public class ActifNotificationLollipop extends ActifNotification {

    public ActifNotificationLollipop(Context context, Intent intent, boolean bjob) {
        super(context, intent, bjob);
    }

    public ActifNotificationLollipop(Context context, Intent intent, boolean bjob, boolean bcancel, String tag) {
        super(context, intent, bjob, bcancel, tag);
    }

    @Override
    protected void arm(AlarmManager am, long at, PendingIntent pi) {
        am.setExact(AlarmManager.RTC_WAKEUP, at, pi);
    }
}
