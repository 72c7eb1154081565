package com.softnetactif.lib;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

/**
 * The azan player (AzanPlayService's base). A start with the extras PlayNotification puts plays
 * FILE (TYPE 1), or the default azan (res/raw/azan), REPEAT times; an alert before a prayer
 * (BEFORE_SOLAT 1) plays FILE1 when TYPE1 is 1. "stop" ends the playing. The service always runs in
 * the foreground, with a notification whose tap is getActivity() and whose full-screen intent is
 * getAzanPlay(). While do-not-disturb is on (read when the app has policy access) the azan is shown
 * but not heard. MEDIA_PLAY is broadcast when it starts, MEDIA_STOP (and pref MEDIA_STOP=true) when
 * it ends.
 */
public abstract class AzanPlayCore extends Service implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    static final String TAG = "AzanPlayCore";
    static final int NOTIFY_ID = 7;
    static final String CHANNEL_ID = "azan";

    MediaPlayer player;
    int repeat;
    Notification notification;

    public abstract Intent getAzanPlay();

    public abstract boolean isNotificationPolicyAccessGranted(NotificationManager mNotificationManager);

    public abstract PendingIntent getActivity(Context theContext);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        boolean play = intent != null && intent.hasExtra("TYPE") && !intent.getBooleanExtra("stop", false);
        // every start is a foreground start (callers use startForegroundService), also a stop
        if (play || notification == null)
            notification = build_notification(play ? intent : new Intent());
        startForeground(NOTIFY_ID, notification);
        if (play) {
            play(intent);
        } else if (player == null || (intent != null && intent.getBooleanExtra("stop", false))) {
            // a stop, or a start with no azan while none plays
            finish();
        }
        // a start with no azan while one plays (MainActivity on MEDIA_PLAY) leaves it playing
        return START_NOT_STICKY;
    }

    void play(Intent intent) {
        release();
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        if (isNotificationPolicyAccessGranted(nm)
                && nm.getCurrentInterruptionFilter() > NotificationManager.INTERRUPTION_FILTER_ALL) {
            Log.d(TAG, "do not disturb: not played");
            finish();
            return;
        }
        String file = intent.getIntExtra("TYPE", 0) == 1 ? intent.getStringExtra("FILE") : null;
        if (intent.getIntExtra("BEFORE_SOLAT", 0) == 1 && intent.getIntExtra("TYPE1", 0) == 1)
            file = intent.getStringExtra("FILE1");
        repeat = Math.max(1, intent.getIntExtra("REPEAT", 1));
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build());
            if (file != null && file.length() > 0) {
                player.setDataSource(file);
            } else {
                player.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.azan));
            }
            player.setOnCompletionListener(this);
            player.setOnErrorListener(this);
            player.prepare();
            player.start();
        } catch (Exception e) {
            Log.e(TAG, "cannot play " + file + ": " + e);
            finish();
            return;
        }
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("MEDIA_STOP", false).apply();
        sendBroadcast(new Intent("MEDIA_PLAY").setPackage(getPackageName()));
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (--repeat > 0) {
            mp.seekTo(0);
            mp.start();
        } else {
            finish();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        finish();
        return true;
    }

    // the notification of the azan: tap opens the app, the full-screen intent the azan screen
    Notification build_notification(Intent intent) {
        String azan = intent.getStringExtra("AzanStr");
        if (azan == null) azan = "";
        Notification.Builder b;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel chan = new NotificationChannel(CHANNEL_ID, "Azan", NotificationManager.IMPORTANCE_HIGH);
            chan.setSound(null, null);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(chan);
            b = new Notification.Builder(this, CHANNEL_ID);
        } else {
            b = new Notification.Builder(this);
        }
        b.setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(azan)
                .setContentText(getString(R.string.app_name))
                .setCategory(Notification.CATEGORY_ALARM)
                .setContentIntent(getActivity(this));
        Intent full = getAzanPlay();
        if (full != null && intent.getExtras() != null) {
            full.putExtras(intent.getExtras());
            full.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            b.setFullScreenIntent(PendingIntent.getActivity(this, 0, full,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE), true);
        }
        return b.build();
    }

    void release() {
        if (player != null) {
            player.release();
            player = null;
        }
    }

    // playing is over: say so and leave the foreground
    void finish() {
        release();
        stopped();
        stopForeground(true);
        stopSelf();
    }

    void stopped() {
        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("MEDIA_STOP", true).apply();
        sendBroadcast(new Intent("MEDIA_STOP").setPackage(getPackageName()));
    }

    @Override
    public void onDestroy() {
        // stopped from outside (MainActivity's stop button) while playing
        if (player != null) {
            release();
            stopped();
        }
        super.onDestroy();
    }
}
