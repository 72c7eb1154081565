/*
 * Supplies the app-side hooks for a NearbyCore service named "DownloadService". It puts the
 * service in the foreground on Android O and later and subscribes to and unsubscribes from
 * Firebase Cloud Messaging topics. It also chooses how other services are started by API level,
 * builds notifications whose icon depends on a mode string, and returns intents for the main
 * activity and the azan playback service. Foreground start and stop share notification ID 1.
 */
package com.bravivex.prayertime;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.softnetactif.lib.NearbyCore;

public class DownloadService extends NearbyCore {
    private String tag="downloadService";

    public DownloadService() {
        super("DownloadService");
    }

    @Override
    public void startFore() {
        // Below O nothing happens, so the service gets no foreground notification there. On O and
        // later the channel must be registered before a notification that uses its ID can be
        // posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = getStringResourceByName(this, "default_notification_channel_id");
            String channelName = getStringResourceByName(this, "app_name");
            NotificationChannel chan = new NotificationChannel(NOTIFICATION_CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(chan);

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, NOTIFICATION_CHANNEL_ID);
            Notification notification = notificationBuilder
                    .setContentTitle("")
                    .setContentText("")
                    .build();
            // ID 1 marks the ongoing notification, and stopFore removes it again with
            // stopForeground(true).
            startForeground(1, notification);
            Log.d(tag, "startForeground");
        }
    }

    @Override
    public void stopFore() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }

    @Override
    public void subscribeTotopic(String topic) {
        // Only success is logged, so a failed subscription leaves no trace in the log.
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
        if (Build.VERSION.SDK_INT >=   Build.VERSION_CODES.O) {
            // On O and later the start goes through DownloadStartService. Older versions call
            // startService directly.
            new DownloadStartService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public Notification.Builder buildNotification(Context context, String mode) {
        Notification.Builder builder = new Notification.Builder(context);
        // A mode of "restaurant" gets the cafe icon and any other value gets the masjid icon. A
        // null mode throws a NullPointerException here.
        if (mode.equals("restaurant")) {
            builder.setSmallIcon(R.drawable.ic_mycafe);
        } else {
            builder.setSmallIcon(R.drawable.ic_mymasjid);
        }
        return builder;
    }

    /**
     * Builds exactly the same notification as buildNotification.
     */
    @Override
    public Notification.Builder buildNotification16(Context context, String mode) {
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
