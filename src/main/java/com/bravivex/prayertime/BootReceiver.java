/*
 * Runs on any broadcast it receives without checking the intent's action. It hands an ACTION_ONE
 * intent, marked as coming from the boot receiver, to ActifNotification (Android O and later) or
 * ActifNotificationLollipop. If fine location is granted, it then has ActifLocation run
 * LocationReceiver with a forced update. Finally it broadcasts WAKTUSOLAT inside this package and,
 * when the app is activated and auto-boot is on, opens BraviVexWaktuSolat.
 */
package com.bravivex.prayertime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.preference.PreferenceManager;

public class BootReceiver extends BroadcastReceiver
{
    private String tag="bootReceiver";

    private static int LOCATION_RECEIVER_ID=2001;
    private static int ALARM_RECEIVER_ID=2000;
    @Override
    public void onReceive(final Context context, Intent intent)
    {
        final SharedPreferences mySharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        //run alarm receiver
        Intent in = new Intent("com.bravivex.prayertime.ACTION_ONE");
        in.putExtra("boot-receiver", true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            new ActifNotification(context, in, false, false,tag);
        } else {
            new ActifNotificationLollipop(context, in, false, false,tag);
        }

        //Enqueue Location Receiver
        Intent locationreceiverintent = new Intent(context,
                LocationReceiver.class);

        locationreceiverintent.putExtra("force_update",true);    //ask the location receiver to force an update

        // Location work is scheduled only when fine location is granted. An IllegalStateException
        // from ActifLocation is ignored so that the broadcast and launch steps still run.
        if (context.checkSelfPermission(android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
           try {
              new ActifLocation(context, locationreceiverintent, false,tag);
           }catch (IllegalStateException ignore){}
        }//permission access fine location

        Intent mIntent = new Intent(("WAKTUSOLAT"));
        // Setting the package keeps the WAKTUSOLAT broadcast inside this app, so only its own
        // receivers get it.
        mIntent.setPackage(context.getPackageName());
        context.sendBroadcast(mIntent);



        // NOTACTIVATE defaults to true, so with no stored value the app counts as not activated
        // and nothing is launched.
        if(!mySharedPreferences.getBoolean("NOTACTIVATE", true)) {

            if (mySharedPreferences.getBoolean("prefAutoBoot", false)) {
                final Intent i = new Intent(context, BraviVexWaktuSolat.class);
                // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                // receiver's context rather than from an activity.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            }
        }
    }

}
