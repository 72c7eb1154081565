/*
 * Supplies the same NearbyCore hooks as DownloadService, under the name "DownloadServiceLollipop":
 * topic subscription, service start by API level, notification builders with an icon chosen by
 * mode, and intents for the main and azan services. It does not override startFore or stopFore, so
 * whatever the base class does for those stays in effect. LocationService selects this class on
 * API levels below M.
 */
package com.bravivex.prayertime;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.softnetactif.lib.NearbyCore;

public class DownloadServiceLollipop extends NearbyCore {
    private String tag="downloadServiceLollipop";

    public DownloadServiceLollipop() {
        super("DownloadServiceLollipop");
    }

    /**
     * Logs only when Firebase reports success. A failed subscribe or unsubscribe is silent.
     */
    @Override
    public void subscribeTotopic(String topic) {
        FirebaseMessaging.getInstance().subscribeToTopic(topic).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(tag, "fcm:success!");
            }
        });
    }

    @Override
    public void unsubscribeFromTopic(String topic) {
        FirebaseMessaging.getInstance().unsubscribeFromTopic(topic).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                Log.d(tag, "fcm:success!");
            }
        });
    }

    @Override
    public void startForegroundService(Context context, Intent intent) {
        // The O branch is kept although LocationService routes here only below M.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new DownloadStartService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public Notification.Builder buildNotification(Context context, String mode) {
        Notification.Builder builder = new Notification.Builder(context);
        // Any mode other than "restaurant" falls back to the masjid icon. Calling equals on a null
        // mode throws.
        if (mode.equals("restaurant")) {
            builder.setSmallIcon(R.drawable.ic_mycafe);
        } else {
            builder.setSmallIcon(R.drawable.ic_mymasjid);
        }
        return builder;
    }

    @Override
    public Notification.Builder buildNotification16(Context context, String mode) {
        // Same result as buildNotification, with the same icon rule.
        Notification.Builder builder = new Notification.Builder(context);
        if (mode.equals("restaurant")) {
            builder.setSmallIcon(R.drawable.ic_mycafe);
        } else {
            builder.setSmallIcon(R.drawable.ic_mymasjid);
        }
        return builder;
    }

    @Override
    public Intent getMainIntent(Context context) {
        return new Intent(context, MainActivity.class);
    }

    @Override
    public Intent getAzanService(Context context) {
        return new Intent(context, AzanPlayService.class);
    }
}
