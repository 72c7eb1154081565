// Stand-in for Firebase's FirebaseMessaging (Firebase push needs Google's server and the Play services
// host app, neither had here). With no server there is no token: getToken fails as the real client
// does offline. Topic (un)subscriptions succeed and are kept in `topics`, the host's view of them.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.IOException;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging instance = new FirebaseMessaging();
    // the topics this app is subscribed to
    public static final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());
    private boolean autoInit;

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    public void setAutoInitEnabled(boolean enable) {
        autoInit = enable;
    }

    public Task<String> getToken() {
        return Tasks.forException(new IOException("SERVICE_NOT_AVAILABLE"));
    }

    public Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return Tasks.forResult(null);
    }

    public Task<Void> unsubscribeFromTopic(String topic) {
        topics.remove(topic);
        return Tasks.forResult(null);
    }
}
