package com.fenvilix.common.ping;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.PingResponseDTO;
import com.fenvilix.framework.webservices.core.v5.device.DevicePingService;

import java.io.IOException;

import retrofit2.Response;

/**
 * The periodic ping PingReceiver schedules: tells the server the device is alive and, when the
 * server's settings are newer than the ones last applied, fetches the configuration again.
 */
public class PingWorker extends Worker {

    public PingWorker(@NonNull Context context, @NonNull WorkerParameters params) {
        super(context, params);
    }

    @NonNull
    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        SettingsAdapter settings = new SettingsAdapter(context);
        String tagCode = settings.getTagCode();
        if (!settings.getActivated() || TextUtils.isEmpty(tagCode))
            return Result.success();

        try {
            Response<PingResponseDTO> response = new DevicePingService(context).get(tagCode).execute();
            if (!response.isSuccessful() || response.body() == null)
                return Result.retry();

            if (response.body().getSettingsTimestamp() > new PingTimeStamps(context).getSettingsTimestamp())
                new GetConfigTask(context).doInBackground();

            return Result.success();
        } catch (IOException e) {
            return Result.retry();
        }
    }
}
