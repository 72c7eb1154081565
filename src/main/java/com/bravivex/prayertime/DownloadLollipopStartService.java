/*
 * Starts the service the given intent names, as soon as an instance is constructed.
 */
package com.bravivex.prayertime;

import android.content.Context;
import android.content.Intent;

public class DownloadLollipopStartService {
    public DownloadLollipopStartService(Context context, Intent intent){
        context.startService(intent);
    }

}
