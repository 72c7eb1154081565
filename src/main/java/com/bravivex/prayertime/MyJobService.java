/*
 * Firebase JobDispatcher job that reads a "receiver" string from the job extras. "solat_calc"
 * constructs ActifNotification or ActifNotificationLollipop with an AlarmReceiver intent, and
 * "location_calc" constructs ActifLocation or ActifLocationLollipop with a LocationReceiver
 * intent. The class is chosen by whether the device runs API level M or later.
 */
package com.bravivex.prayertime;

import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;

public class MyJobService extends JobService {
    @Override
    public boolean onStartJob(JobParameters params) {
        // A missing "receiver" extra defaults to "". That matches neither branch, so the job does
        // nothing and ends.
        String receiver_type = params.getExtras().getString("receiver","");
        Log.d("test_play", "start Job receiver_type:"+receiver_type);

            if (receiver_type.equals("solat_calc")){
                Log.d("test_play", "start Job solat_calc");


                // On M and later the ActifNotification class is used. Below M the Lollipop variant
                // gets the same intent and flag.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new ActifNotification(MyJobService.this,new Intent(MyJobService.this,AlarmReceiver.class),true);
                }else{
                    new ActifNotificationLollipop(MyJobService.this,new Intent(MyJobService.this,AlarmReceiver.class),true);
                }

            }else if (receiver_type.equals("location_calc")){
                Log.d("test_play", "start Job location_calc");
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    new ActifLocation(MyJobService.this,new Intent(MyJobService.this,LocationReceiver.class),true);
                }else{
                    new ActifLocationLollipop(MyJobService.this,new Intent(MyJobService.this,LocationReceiver.class),true);
                }
            }

        // The job counts as finished once the constructors above return. Any work that continues
        // after that point is not covered by the job.
        return false; // Answers the question: "Is there still work going on?"
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false; // Answers the question: "Should this job be retried?"
    }
}
