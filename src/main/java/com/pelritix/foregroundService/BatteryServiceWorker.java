/*
 * WorkManager task that writes a log line through CsvBatteryWearFg when its battery-wear test log
 * file exists, builds an AppUtils, and reports success with a "work_result" output even if that
 * logging throws an Exception.
 */
package com.pelritix.foregroundService;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.work.Data;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.pelritix.util.AppUtils;
import com.pelritix.util.csvutils.CsvBatteryWearFg;

public class BatteryServiceWorker extends Worker {
    public BatteryServiceWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
        this.mContext = context;
    }



    /**
     * Context kept from the constructor for building the CSV logger and AppUtils in doWork.
     */
    public Context mContext;
    @Override
    @NonNull
    public Result doWork() {
        // Built before the try block, so the same output goes out whether or not logging fails;
        // observers read "Jobs Finished" under key work_result.
        Data outputData = new Data.Builder()
                .putString("work_result", "Jobs Finished")
                .build();

        // Exceptions are swallowed so the work is not marked failed or retried.
        try {
            CsvBatteryWearFg csvBatteryWearFg = new CsvBatteryWearFg(mContext);
            if (csvBatteryWearFg.isBatteryWearTestLogFilePresent()) {
                csvBatteryWearFg.writeFGLogs("BatteryServiceWorker doWork ");
            }
            AppUtils appUtils = new AppUtils(mContext);

        } catch (Exception ex) {

        }


        // Indicate whether the work finished successfully with the Result
        return Result.success(outputData);
    }
}
