// Stand-in for the Facebook SDK's FacebookBroadcastReceiver (a sign-in service's receiver, not had here):
// it reads an app-call result broadcast and hands it to onSuccessfulAppCall or onFailedAppCall.
package com.facebook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class FacebookBroadcastReceiver extends BroadcastReceiver {
    public static final String EXTRA_APP_CALL_ID = "com.facebook.platform.protocol.CALL_ID";
    public static final String EXTRA_PROTOCOL_ACTION = "com.facebook.platform.protocol.PROTOCOL_ACTION";
    public static final String EXTRA_ERROR = "com.facebook.platform.status.ERROR_TYPE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String appCallId = intent.getStringExtra(EXTRA_APP_CALL_ID);
        String action = intent.getStringExtra(EXTRA_PROTOCOL_ACTION);
        if (appCallId == null || action == null) return;
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey(EXTRA_ERROR)) onFailedAppCall(appCallId, action, extras);
        else onSuccessfulAppCall(appCallId, action, extras);
    }

    protected void onSuccessfulAppCall(String appCallId, String action, Bundle extras) { }

    protected void onFailedAppCall(String appCallId, String action, Bundle extras) { }
}
