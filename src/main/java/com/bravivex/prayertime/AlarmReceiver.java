package com.bravivex.prayertime;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;

import com.bravivex.lib.DatabaseHandler;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * The prayer alarm (ActifNotification's, explicit or by action ACTION_ONE). At a prayer or
 * pre-prayer time it starts AzanPlayService with that prayer's extras (as the push service's
 * PlayNotification builds them) and posts the pre-prayer notification; at the start of the
 * auto-silent time it silences the ringer and arms its restore; ringer_normal restores it. Then it
 * arms the next event.
 */
public class AlarmReceiver extends BroadcastReceiver {
    static final int PRE_NOTIFY_ID = 3;

    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        DatabaseHandler db = SolatApplication.getHelper(context);
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // the silent time is over: ringer back to normal
        if (intent.getBooleanExtra("ringer_normal", false)) {
            if (!intent.getBooleanExtra("notification_only", false)) setRinger(am, nm, AudioManager.RINGER_MODE_NORMAL);
            db.save_meta_data("ringer", "ringer_silent", "0");
            silentModeChanged(context);
            return;
        }

        String azan = intent.getStringExtra("WaktuSolat");
        if (azan != null && azan.length() > 0) {
            if (azan.startsWith("Pre")) notifyPre(context, prefs, nm, azan.substring(3));
            play(context, prefs, azan);
        }

        // the auto-silent time starts: silence the ringer and arm its restore
        int minutes = intent.getIntExtra("SILENT_MINUTES", 0);
        if (minutes > 0) {
            setRinger(am, nm, prefs.getBoolean("bVibrateWhenOnSilent", false) ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT);
            db.save_meta_data("ringer", "RingerSilentDuration", String.valueOf(System.currentTimeMillis() + minutes * 60000L));
            db.save_meta_data("ringer", "ringer_silent", "1");
            new ActifNotification(context, new Intent(context, AlarmReceiver.class).putExtra("ringer_normal", true), false, true, "autoSilent");
            silentModeChanged(context);
        }

        // a test delivery leaves the armed alarm as it is; a real one arms the next event
        if (!intent.getBooleanExtra("test_play", false) && !intent.getBooleanExtra("test_silent", false))
            new ActifNotification(context, new Intent(context, AlarmReceiver.class), false, true, "alarmReceiver");
    }

    // the ringer is changed only with do-not-disturb access, as manualSilentMode does
    static void setRinger(AudioManager am, NotificationManager nm, int mode) {
        if (nm.isNotificationPolicyAccessGranted()) am.setRingerMode(mode);
    }

    static void silentModeChanged(Context context) {
        Intent in = new Intent("SILENT_MODE");
        in.setPackage(context.getPackageName());
        context.sendBroadcast(in);
    }

    // the azan of this event, with the file, repeat and doa settings PlayNotification reads
    static void play(Context context, SharedPreferences prefs, String azan) {
        String day = new SimpleDateFormat("EEEE", Locale.ENGLISH).format(Calendar.getInstance().getTime());
        String wav = prefs.getString(azan + "AZANFILE", "");
        if (prefs.getBoolean("prefDaily" + azan + day, false) && new File(prefs.getString(azan + day + "AZANFILE", "")).exists())
            wav = prefs.getString(azan + day + "AZANFILE", "");
        boolean pre = azan.startsWith("Pre");
        boolean extra = azan.equals("Tahajjud") || azan.equals("Sahur") || azan.equals("Dhuha") || azan.equals("Syuruk");
        Intent in = new Intent(context, AzanPlayService.class);
        if (new File(wav).exists()) {
            in.putExtra("TYPE", 1);
            in.putExtra("FILE", wav);
        } else {
            in.putExtra("TYPE", 0);
        }
        in.putExtra("WaktuSolat", azan);
        in.putExtra("WaktuStr", azan);
        in.putExtra("AzanStr", azan);
        in.putExtra("BEFORE_SOLAT", 0);
        in.putExtra("DOA_AFTER_ADZAN", !pre && !extra);
        in.putExtra("REPEAT", Integer.valueOf(prefs.getString(azan + "Repeat", pre ? "5" : extra ? "3" : "1")));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) context.startForegroundService(in);
        else context.startService(in);
    }

    // "<prayer> in N minutes", opening the main screen
    static void notifyPre(Context context, SharedPreferences prefs, NotificationManager nm, String solat) {
        String channel = context.getString(R.string.default_notification_channel_id);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            nm.createNotificationChannel(new NotificationChannel(channel, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
        PendingIntent tap = PendingIntent.getActivity(context, 0, new Intent(context, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        nm.notify(PRE_NOTIFY_ID, new NotificationCompat.Builder(context, channel)
                .setSmallIcon(android.R.drawable.ic_lock_idle_alarm)
                .setContentTitle(solat)
                .setContentText(solat + " in " + prefs.getString("Pre" + solat + "Duration", "10") + " minute(s)")
                .setContentIntent(tap)
                .setAutoCancel(true)
                .build());
    }
}
