package com.firebase.jobdispatcher;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * Stand-in for the Firebase JobDispatcher library, which is served nowhere here. It runs a job at
 * once, by starting its JobService with the job's tag and extras, and cancels by tag.
 */
public class FirebaseJobDispatcher {

    static final String EXTRA_TAG = "com.firebase.jobdispatcher.TAG";
    static final String EXTRA_EXTRAS = "com.firebase.jobdispatcher.EXTRAS";

    private final Context context;
    private final HashMap<String, Job> jobs = new HashMap<>();

    public FirebaseJobDispatcher(Context context) {
        this.context = context;
    }

    /**
     * Schedules the job: its service is started now.
     */
    public synchronized void schedule(Job job) {
        jobs.put(job.getTag(), job);
        context.startService(new Intent(context, job.getService())
                .putExtra(EXTRA_TAG, job.getTag())
                .putExtra(EXTRA_EXTRAS, job.getExtras()));
    }

    /**
     * Stops the service of the job that runs or waits under the tag, if any.
     */
    public synchronized void cancel(String tag) {
        Job job = jobs.remove(tag);
        if (job != null) {
            context.stopService(new Intent(context, job.getService()));
        }
    }
}
