/*
 * Turns an event's data into background upload work. onEvent serializes the data to JSON with Gson
 * and passes it to enqueueUpload, keyed by the data's web service name. enqueueUpload schedules a
 * one-shot UploadWorker job that runs only while a network is connected. The job starts after a
 * one-second delay and backs off exponentially from 20 seconds when it retries.
 */
package com.fenvilix.features.metrics.events;

import android.content.Context;

import androidx.work.BackoffPolicy;
import androidx.work.Constraints;
import androidx.work.Data;
import androidx.work.ExistingWorkPolicy;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.google.gson.Gson;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.metrics.upload.UploadWorker;

import java.util.concurrent.TimeUnit;

public class UploadEvent implements IUploadEvent {
    public static final String TAG = "InhanceUploadEvent";

    public final void enqueueUpload(String clazz, String uploadDto) {
        Constraints constraints = new Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build();

        // These keys are the ones UploadWorker.doWork reads back.
        Data data = new Data.Builder()
                .putString(UploadWorker.CLAZZ_KEY, clazz)
                .putString(UploadWorker.DTO_KEY, uploadDto)
                .build();

        OneTimeWorkRequest uploadRequest = new OneTimeWorkRequest.Builder(UploadWorker.class)
                .setInputData(data)
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 20, TimeUnit.SECONDS)
                .addTag(TAG)
                .addTag(clazz)
                .setConstraints(constraints)
                .setInitialDelay(1, TimeUnit.SECONDS)
                .build();

        WorkManager manager = WorkManager.getInstance();

        // The work is unique per class name, and REPLACE cancels a pending job with the same name,
        // so only the newest payload for a service is kept.
        manager
                .enqueueUniqueWork(clazz, ExistingWorkPolicy.REPLACE, uploadRequest);
    }

    @Override
    public void onEvent(Context context, IData data) {
        enqueueUpload(data.getWebService(), new Gson().toJson(data));
    }
}
