/*
 * Background job that records one snapshot of running services. It stores the time, the number of
 * running services (the query asks for at most 10000) and the summed proportional set size of
 * their processes. The reading is then saved through ProcessDao. If the activity manager or the
 * service list is unavailable, nothing is saved.
 */
package com.fenvilix.healthchecker.collection.services;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Debug;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.fenvilix.healthchecker.database.dao.ProcessDao;
import com.fenvilix.healthchecker.database.model.ProcessReading;

import java.util.Date;
import java.util.List;

public class ProcessInfoService extends JobIntentService {
    public static final int JOB_ID = 98346;

    public static void enqueue(Context context, Intent work) {
        enqueueWork(context, ProcessInfoService.class, JOB_ID, work);
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        ProcessReading processReading = new ProcessReading();
        processReading.timeStamp=new Date();
        ActivityManager am = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        if(am == null)
            return;
        List<ActivityManager.RunningServiceInfo> processes = am.getRunningServices(10000);
        if(processes==null)
            return;
        // The count is taken from the list itself, so it is capped by the 10000 requested above.
        processReading.processCount = processes.size();
        for (ActivityManager.RunningServiceInfo process:processes) {
            Debug.MemoryInfo[] memoryInfo = am.getProcessMemoryInfo(new int[]{process.pid});
            // memory starts null, so the first service sets it and later ones add to it. For
            // example, PSS values of 1200 and 800 kB give 2000. A null memory result counts as 0,
            // and an empty service list leaves memory null.
            if(processReading.memory==null)
                processReading.memory=(memoryInfo==null?0L:memoryInfo[0].getTotalPss());
            else
                processReading.memory=processReading.memory+(memoryInfo!=null?memoryInfo[0].getTotalPss():0L);
        }
        ProcessDao dao = new ProcessDao(getApplicationContext());
        dao.insert(processReading);

    }
}
