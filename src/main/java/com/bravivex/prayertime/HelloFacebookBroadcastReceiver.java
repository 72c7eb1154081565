/*
 * Logs under the tag "HelloFacebook" whether an app call reported to the Facebook broadcast
 * receiver succeeded or failed, identified by its call ID. The action and the extras are ignored.
 */
package com.bravivex.prayertime;

import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookBroadcastReceiver;

public class HelloFacebookBroadcastReceiver extends FacebookBroadcastReceiver {
    @Override
    protected void onSuccessfulAppCall(String appCallID, String action, Bundle extras) {
        String message = String.format("Photo uploaded by call " + appCallID + " succeeded.");
        Log.d("HelloFacebook", message);
    }
    @Override
    protected void onFailedAppCall(String appCallID, String action, Bundle extras) {
        String message = String.format("Photo uploaded by call " + appCallID + " failed.");
        Log.d("HelloFacebook", message);
    }
}
