// Stand-in for Firebase's FirebaseMessagingService (Firebase push needs Google's server and the Play
// services host app, neither had here). The host calls onNewToken and onMessageReceived; tests and
// the start do that part.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
