/*
 * A job built by createJob carries a stop's primaryCode. onStartJob fetches that stop's status
 * board on a new thread, broadcasts the outcome within the app, then finishes the job. It reaches
 * the server through MyApplication.instance's DataProvider.
 */
package com.lanraren.buschecker.service;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.firebase.jobdispatcher.Job;
import com.firebase.jobdispatcher.JobService;
import com.lanraren.buschecker.MyApplication;
import com.lanraren.buschecker.datamodel.v2.StopBoard;

import org.json.JSONException;

import java.io.IOException;

/**
 * Fetches a stop's resource status (bikes and spaces at a dock) off the main thread and broadcasts
 * it locally as "resource_status_service_result": a StopBoard in EXTRA_BOARD, or a message in
 * EXTRA_ERROR.
 */
public class ResourceStatusFetcherService extends JobService {

    public static final String EXTRA_BOARD = "board";
    public static final String EXTRA_ERROR = "error";
    private static final String EXTRA_PRIMARY_CODE = "primary_code";

    public static Job createJob(String primaryCode) {
        Bundle extras = new Bundle();
        extras.putString(EXTRA_PRIMARY_CODE, primaryCode);
        return new Job(ResourceStatusFetcherService.class, "fetch-resource", extras);
    }

    @Override
    public boolean onStartJob(final Job job) {
        final String primaryCode = job.getExtras().getString(EXTRA_PRIMARY_CODE);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Intent result = new Intent("resource_status_service_result");
                // The broadcast is sent on success and on failure alike, with either EXTRA_BOARD
                // or EXTRA_ERROR set. The board goes as a Serializable extra.
                try {
                    result.putExtra(EXTRA_BOARD, StopBoard.fromJson(MyApplication.instance.getDataProvider()
                            .fetchJson("status?stop=" + Uri.encode(primaryCode))));
                } catch (IOException | JSONException e) {
                    result.putExtra(EXTRA_ERROR, e.toString());
                }
                LocalBroadcastManager.getInstance(ResourceStatusFetcherService.this).sendBroadcast(result);
                // false means the job is not rescheduled, even after a failed fetch.
                jobFinished(job, false);
            }
        }).start();
        // true tells the dispatcher that the work goes on in the thread above until jobFinished is
        // called.
        return true;
    }
}
