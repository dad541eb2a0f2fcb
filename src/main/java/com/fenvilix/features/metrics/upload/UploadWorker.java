/*
 * Carries out one upload job queued by UploadEvent. It rebuilds an UploadItem from the input's
 * class name and JSON payload, creates that IWebService by reflection and calls exec. A true
 * result succeeds, and false asks WorkManager to retry with the job's backoff. Any exception fails
 * the job for good.
 */
package com.fenvilix.features.metrics.upload;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.IWebService;

public class UploadWorker extends Worker {
    public UploadWorker(@NonNull Context context, @NonNull WorkerParameters workerParameters) {
        super(context, workerParameters);
    }

    @NonNull
    @Override
    public Result doWork() {
        // getRunAttemptCount starts at 0, so with MAX_ATTEMPTS of 8, exec runs at most eight
        // times; the ninth run fails at once.
        if(getRunAttemptCount() >= MAX_ATTEMPTS){
            return Result.failure();
        }

        Data data = getInputData();

        // Only clazz and data are set here; the item has no stored id or retry count.
        UploadItem item = new UploadItem();
        item.clazz = data.getString(CLAZZ_KEY);
        item.data = data.getString(DTO_KEY);

        try {
            IWebService service = (IWebService)Class.forName(item.clazz).newInstance();

            if(service.exec(getApplicationContext(), item)){
                return Result.success();
            }
            else{
                return Result.retry();
            }
        }
        catch(Exception ex){
            Log.e(TAG, ex.toString());
        }

        return Result.failure();
    }

    public static final int MAX_ATTEMPTS = 8;
    public static final String CLAZZ_KEY = "clazz";
    public static final String DTO_KEY = "uploadDto";
    public static final String TAG = "InhanceUploadWorker";
}
