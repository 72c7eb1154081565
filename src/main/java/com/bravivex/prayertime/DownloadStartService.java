package com.bravivex.prayertime;

import android.content.Context;
import android.content.Intent;

/**
 * Starts the service passed in as a foreground service as soon as this is constructed (API 26 and
 * later; DownloadLollipopStartService is the older releases' form). The instance keeps no state.
 */
public class DownloadStartService {
    public DownloadStartService(Context context, Intent intent){
        context.startForegroundService(intent);
    }

}
