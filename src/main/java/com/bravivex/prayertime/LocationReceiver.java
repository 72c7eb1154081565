package com.bravivex.prayertime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

/**
 * The location refresh (ActifLocation's alarm, or a location handed on at once): starts
 * LocationService with the extras it got, and arms the next refresh.
 */
public class LocationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Intent service;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            service = new Intent(context, LocationService.class);
        else
            service = new Intent(context, LocationServiceLollipop.class);
        for (String key : new String[]{"lat", "lng"})
            if (intent.hasExtra(key)) service.putExtra(key, intent.getDoubleExtra(key, 0));
        for (String key : new String[]{"location_ok", "force_update", "force_config"})
            if (intent.hasExtra(key)) service.putExtra(key, intent.getBooleanExtra(key, false));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            new DownloadStartService(context, service);
        else
            new DownloadLollipopStartService(context, service);

        // the next refresh
        new ActifLocation(context, new Intent(context, LocationReceiver.class), false, "locationReceiver");
    }
}
