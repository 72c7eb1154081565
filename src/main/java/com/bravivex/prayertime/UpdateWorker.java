package com.bravivex.prayertime;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

/**
 * The "cleanup" job MainActivity.onResume enqueues: drops the time line posts older than the kept
 * period.
 */
public class UpdateWorker extends Worker {

    public UpdateWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        SolatApplication.getHelper(getApplicationContext()).DeleteTimeLinePriorDate();
        return Result.success();
    }
}
