// Stand-in for Firebase JobDispatcher's JobService (a retired library that needs the Play services
// host app, not had here). Nothing dispatches jobs here: the service is not served to a host.
package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class JobService extends Service {
    public abstract boolean onStartJob(JobParameters job);

    public abstract boolean onStopJob(JobParameters job);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
