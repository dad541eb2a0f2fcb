/*
 * Background JobIntentService that records analytics events. Each enqueued intent carrying an
 * "Event" extra becomes a MetricsDto stamped with the current time and uploaded through
 * AnalyticsWS, and upload failures are logged rather than rethrown.
 */
package com.fenvilix.healthchecker.analytics;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.fenvilix.healthchecker.upload.dto.MetricsDto;
import com.fenvilix.healthchecker.upload.retrofit.AnalyticsWS;

import java.util.Date;

public class AnalyticsUploadService extends JobIntentService {
    public static final int JOB_ID = 984991;

    /**
     * Convenience method for enqueuing work in to this service.
     */
    public static void enqueueUpload(Context context, Intent intent) {
        // Every call uses the same JOB_ID, so JobIntentService queues the intents into one job and
        // handles them one at a time.
        enqueueWork(context, AnalyticsUploadService.class, JOB_ID, intent);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {

        // Ensure that the intent from which we start is what we expect
        if (intent.hasExtra("Event")) {
            String event = intent.getStringExtra("Event");
            MetricsDto metricsDto = new MetricsDto();
            metricsDto.setType(event);
            metricsDto.setTimeStamp(new Date());
            try {
                new AnalyticsWS(getApplicationContext()).uploadEvent(metricsDto);
            } catch (Exception e) {
                // String.valueOf turns a null exception message into the text "null".
                Log.e("HCMetricsUpload", String.valueOf(e.getMessage()), e);
            }
        }
    }
}
