/*
 * Supplies the app hooks for a LocationCore service. It picks which download service class to
 * target by API level and starts services either through DownloadStartService or directly. On
 * Android O and later it also shows and removes a foreground notification on the default channel,
 * using ID 1.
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

import com.softnetactif.lib.LocationCore;

public class LocationService extends LocationCore {
    private String tag="locationService";

    @Override
    public Intent get_download_service() {
        // M and later get DownloadService, which has foreground hooks. Older versions get
        // DownloadServiceLollipop.
        if (Build.VERSION.SDK_INT >=   Build.VERSION_CODES.M) {
             return new Intent(LocationService.this, DownloadService.class);
        } else {
             return new Intent(LocationService.this, DownloadServiceLollipop.class);
         }
    }

    @Override
    public void startForegroundService(Context context, Intent intent) {
        // The same split as in the download services: DownloadStartService on O and later, a plain
        // startService call below that.
        if (Build.VERSION.SDK_INT >=   Build.VERSION_CODES.O) {
            new DownloadStartService(context, intent);
        } else {
            context.startService(intent);
        }
    }

    @Override
    public void startFore() {
        // The channel is created before the notification built with its ID. On versions below O
        // the call does nothing.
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
            startForeground(1, notification);
            Log.d(tag, "startForeground");
        }
    }

    @Override
    public void stopFore() {
        // stopForeground(true) also removes the notification that startFore posted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Log.d(tag, "stopForeground");
            stopForeground(true);
        }
    }
}
