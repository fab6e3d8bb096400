package com.firebase.jobdispatcher;

import android.os.Bundle;

/**
 * Stand-in for the Firebase JobDispatcher library, which is served nowhere here: a job is the
 * JobService to run, the tag it runs under and the extras it is given.
 */
public class Job {

    private final Class<? extends JobService> service;
    private final String tag;
    private final Bundle extras;

    public Job(Class<? extends JobService> service, String tag, Bundle extras) {
        this.service = service;
        this.tag = tag;
        this.extras = extras;
    }

    public Class<? extends JobService> getService() {
        return service;
    }

    public String getTag() {
        return tag;
    }

    public Bundle getExtras() {
        return extras;
    }
}
