package com.firebase.jobdispatcher;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for the Firebase JobDispatcher library's job service: started by
 * FirebaseJobDispatcher.schedule(Job), it is told its job, and says when the job has finished.
 */
public abstract class JobService extends Service {

    /**
     * Runs the job; true while work goes on after this returns, and jobFinished is called then.
     */
    public abstract boolean onStartJob(Job job);

    public final void jobFinished(Job job, boolean needsReschedule) {
        stopSelf();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Job job = new Job(getClass(), intent.getStringExtra(FirebaseJobDispatcher.EXTRA_TAG),
                intent.getBundleExtra(FirebaseJobDispatcher.EXTRA_EXTRAS));
        if (!onStartJob(job)) {
            jobFinished(job, false);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
