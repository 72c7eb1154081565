package com.softnetactif.lib;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Log;

import com.bravivex.prayertime.ActifNotification;
import com.bravivex.prayertime.ActifNotificationLollipop;

import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The location refresh (LocationService's base). It takes the location from the extras (lat, lng)
 * or the device's last fix. When the place moved more than 500 m, or force_update/force_config
 * asks for it, it stores LAT and LONG, finds city and country with the Geocoder (CITY, country,
 * countrycode, poscode), broadcasts LOCATION_UPDATE (Locality, checked = the city was found,
 * prefEnglish), re-arms the prayer alarms for the place and starts get_download_service() through
 * startForegroundService. The work runs between startFore() and stopFore().
 */
public abstract class LocationCore extends IntentService {
    static final String TAG = "LocationCore";

    public LocationCore() {
        super("LocationCore");
    }

    public abstract Intent get_download_service();

    public abstract void startForegroundService(Context context, Intent intent);

    public void startFore() {
    }

    public void stopFore() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startFore();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            update(intent == null ? new Intent() : intent);
        } finally {
            stopFore();
        }
    }

    void update(Intent intent) {
        SharedPreferences p = PreferenceManager.getDefaultSharedPreferences(this);
        Location loc = null;
        if (intent.hasExtra("lat") && intent.hasExtra("lng")) {
            loc = new Location("extras");
            loc.setLatitude(intent.getDoubleExtra("lat", 0));
            loc.setLongitude(intent.getDoubleExtra("lng", 0));
        } else {
            loc = device_location();
        }
        if (loc == null) return;

        // only a move of more than 500 m, or a forced update, changes the place
        boolean moved = true;
        try {
            Location old = new Location("stored");
            old.setLatitude(Double.parseDouble(p.getString("LAT", "")));
            old.setLongitude(Double.parseDouble(p.getString("LONG", "")));
            moved = loc.distanceTo(old) > 500;
        } catch (Exception e) {
            // no stored place
        }
        if (!moved && !intent.getBooleanExtra("force_update", false) && !intent.getBooleanExtra("force_config", false))
            return;

        SharedPreferences.Editor editor = p.edit();
        editor.putString("LAT", String.valueOf(loc.getLatitude()));
        editor.putString("LONG", String.valueOf(loc.getLongitude()));
        editor.putString("GMT2", String.valueOf(TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0f));
        editor.commit();

        // city and country of the place
        boolean checked = false;
        try {
            List<Address> list = new Geocoder(this, Locale.getDefault()).getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
            if (list != null && list.size() > 0) {
                Address a = list.get(0);
                String city = a.getLocality();
                if (city == null || city.length() == 0) city = a.getSubAdminArea();
                if (city == null || city.length() == 0) city = a.getAdminArea();
                if (city != null && city.length() > 0) {
                    editor.putString("CITY", city);
                    if (a.getCountryName() != null) editor.putString("country", a.getCountryName());
                    if (a.getCountryCode() != null) editor.putString("countrycode", a.getCountryCode());
                    if (a.getPostalCode() != null) editor.putString("poscode", a.getPostalCode());
                    editor.commit();
                    checked = true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "geocoder: " + e);
        }

        Intent update = new Intent("LOCATION_UPDATE").setPackage(getPackageName());
        update.putExtra("Locality", p.getString("CITY", ""));
        update.putExtra("checked", checked);
        update.putExtra("prefEnglish", p.getBoolean("prefEnglish", false));
        sendBroadcast(update);

        // the prayer alarms for the new place
        Intent alarm = new Intent(ActifNotification.ACTION_ONE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            new ActifNotification(this, alarm, false, true, TAG);
        else
            new ActifNotificationLollipop(this, alarm, false, true, TAG);

        // the nearby venues and the zone topic of the new place
        Intent download = get_download_service();
        if (download != null) {
            download.putExtra("lat", loc.getLatitude());
            download.putExtra("lng", loc.getLongitude());
            startForegroundService(this, download);
        }
    }

    // the newest last known fix of the gps and network providers
    @SuppressLint("MissingPermission")
    Location device_location() {
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        try {
            for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
                Location l = manager.getLastKnownLocation(provider);
                if (l != null && (best == null || l.getTime() > best.getTime())) best = l;
            }
        } catch (SecurityException | IllegalArgumentException e) {
            Log.e(TAG, "no location permission: " + e);
        }
        return best;
    }

    public String getStringResourceByName(Context context, String aString) {
        try {
            return context.getString(context.getResources().getIdentifier(aString, "string", context.getPackageName()));
        } catch (Exception ex) {
            return "";
        }
    }
}
