/*
 * Variant of LocationService with no foreground hooks. It targets DownloadService on M and later,
 * or DownloadServiceLollipop otherwise, and starts services through DownloadStartService on O and
 * later or directly below that.
 */
package com.bravivex.prayertime;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.softnetactif.lib.LocationCore;

public class LocationServiceLollipop extends LocationCore {
    @Override
    public Intent get_download_service() {
        if (Build.VERSION.SDK_INT >=   Build.VERSION_CODES.M) {
            return new Intent(LocationServiceLollipop.this, DownloadService.class);
        } else {
            return new Intent(LocationServiceLollipop.this, DownloadServiceLollipop.class);
        }
    }


    @Override
    public void startForegroundService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >=   Build.VERSION_CODES.O) {
            new DownloadStartService(context, intent);
        } else {
            context.startService(intent);
        }
    }
}
