/*
 * Supplies the app-specific parts that AzanPlayCore overrides: the intent that starts PlayAzan, a
 * check for Do Not Disturb policy access, and a pending intent that opens MainActivity.
 */
package com.bravivex.prayertime;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.softnetactif.lib.AzanPlayCore;

public class AzanPlayService extends AzanPlayCore {
    @Override
    public Intent getAzanPlay() {
        return new Intent(this,PlayAzan.class);
    }

    @Override
    public boolean isNotificationPolicyAccessGranted(NotificationManager mNotificationManager) {
        return mNotificationManager.isNotificationPolicyAccessGranted();
    }

    @Override
    public PendingIntent getActivity(Context theContext) {
        Intent intent=new Intent(theContext,MainActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent. FLAG_IMMUTABLE is the
        // mutability flag that newer Android versions require.
        return PendingIntent.getActivity(theContext,0,intent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE);
    }

}
