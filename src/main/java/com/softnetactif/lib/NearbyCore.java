package com.softnetactif.lib;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.lib.BravivexApplication;
import com.bravivex.lib.DSolatCalc;
import com.bravivex.lib.DatabaseHandler;
import com.bravivex.lib.JSONfunctions;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The place's download (DownloadService's base). For the place in the extras (lat, lng) or the
 * stored one it asks the server for the nearby venues (action 31), stores them (venues "nearby"),
 * posts a notification for the nearest (buildNotification; tap: getMainIntent), and moves the push
 * subscription to the zone topic countrycode_CITY (kept in meta "topic" "zone"). The work runs
 * between startFore() and stopFore().
 */
public abstract class NearbyCore extends IntentService {
    static final String TAG = "NearbyCore";
    static final int NOTIFY_ID = 2;

    public NearbyCore(String name) {
        super(name);
    }

    public void startFore() {
    }

    public void stopFore() {
    }

    public abstract void subscribeTotopic(String topic);

    public abstract void unsubscribeFromTopic(String topic);

    public abstract void startForegroundService(Context context, Intent intent);

    public abstract Notification.Builder buildNotification(Context context, String mode);

    // the builder for releases before 16, which this app does not run on
    public abstract Notification.Builder buildNotification16(Context context, String mode);

    public abstract Intent getMainIntent(Context context);

    public abstract Intent getAzanService(Context context);

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startFore();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
            DatabaseHandler db = BravivexApplication.getHelper(this);
            String lat = p.getString("LAT", ""), lng = p.getString("LONG", "");
            if (intent != null && intent.hasExtra("lat")) {
                lat = String.valueOf(intent.getDoubleExtra("lat", 0));
                lng = String.valueOf(intent.getDoubleExtra("lng", 0));
            }
            if (lat.length() > 0 && lng.length() > 0)
                nearby(db, p, lat, lng);
            zone_topic(db, p);
        } finally {
            stopFore();
        }
    }

    // action 31: the venues around lat/lng replace the stored ones; the nearest is notified
    void nearby(DatabaseHandler db, SharedPreferences p, String lat, String lng) {
        String query = "id=31&userid=" + p.getString("user_id", "") + "&lat=" + lat + "&lng=" + lng
                + "&mode=0&appid=prayerapp.solat&deviceid=" + BravivexApplication.getDeviceId(this);
        JSONArray venues = JSONfunctions.getJSONfromURL(db.get_random_svr() + "prayerapp_functions.php?" + query);
        if (venues == null) return;
        db.clear_venue("nearby");
        JSONObject nearest = null;
        for (int i = 0; i < venues.length(); i++) {
            JSONObject v = venues.optJSONObject(i);
            if (v == null) continue;
            db.add_venue(v, "nearby");
            if (nearest == null || v.optDouble("distance", Double.MAX_VALUE) < nearest.optDouble("distance", Double.MAX_VALUE))
                nearest = v;
        }
        if (nearest != null) notify_nearest(nearest);
    }

    void notify_nearest(JSONObject v) {
        NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder b = buildNotification(this, v.optString("venue_type"));
        // the hooks' builders have no channel: the app's default one
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String id = getStringResourceByName(this, "default_notification_channel_id");
            nm.createNotificationChannel(new NotificationChannel(id, getStringResourceByName(this, "app_name"), NotificationManager.IMPORTANCE_DEFAULT));
            b.setChannelId(id);
        }
        b.setContentTitle(v.optString("name"))
                .setContentText(v.optString("locality") + " (" + v.optString("distance") + " mi)")
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, 0, getMainIntent(this),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        nm.notify(NOTIFY_ID, b.build());
    }

    // the push topic of the zone, as MyFirebaseMessagingService's 6600 compares it
    void zone_topic(DatabaseHandler db, SharedPreferences p) {
        String city = p.getString("CITY", "");
        if (city.length() == 0) return;
        String topic = new DSolatCalc(this).countrycode + "_" + city;
        String old = db.get_meta_data("topic", "zone");
        if (topic.equals(old)) return;
        if (old.length() > 0) unsubscribeFromTopic(old);
        subscribeTotopic(topic);
        db.save_meta_data("topic", "zone", topic);
        Log.d(TAG, "topic " + old + " -> " + topic);
    }

    public String getStringResourceByName(Context context, String aString) {
        try {
            return context.getString(context.getResources().getIdentifier(aString, "string", context.getPackageName()));
        } catch (Exception ex) {
            return "";
        }
    }
}
