/*
 * Reads the device identifiers (IMEI, second IMEI, MEID and serial number) and sends them in one
 * PUT keyed by the settings tag code. enqueueImeiUpload adds an intent to the JobIntentService
 * queue. The worker saves the application context in the static appContext before it uploads.
 * RetryCallback carries its attempt count and delay from one attempt to the next by enqueuing a
 * clone of the last call with itself as the callback.
 */
package com.fenvilix.healthchecker.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.JobIntentService;

import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceService;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Work queued under JOB_ID runs in onHandleWork on a background thread, which reads the device
 * identifiers and queues the upload request.
 */
public class ImeiUploadService extends JobIntentService {

    public static final String IMEI_EXTRA = "imei";
    /**
     * JobIntentService ties work to this id, so every enqueue for this class must pass the same
     * value.
     */
    public static final int JOB_ID = 98421;
    public static final String LOG_TAG = "InhanceIMEIUpload";
    @SuppressLint("StaticFieldLeak")
    public static Context appContext;

    public static String pendingTag = "";

    public static Context getAppContext() {
        return appContext;
    }

    public static void uploadDeviceInfo(Context context) {
        UpdateDeviceService service = new UpdateDeviceService(context);
        String tagCode = Hub.getSettings(context).getTagCode();
        DeviceDTO dto = new DeviceDTO();
        dto.setIMEI(DeviceUtils.getDeviceIMEI(context));
        dto.setIMEI2(DeviceUtils.getDeviceIMEI2(context));
        dto.setMEID(DeviceUtils.getDeviceMEID(context));
        dto.setSerialNum(DeviceUtils.getDeviceSerial(context));

        // enqueue() sends the PUT asynchronously; failures and error responses are retried
        // by RetryCallback.
        service.put(tagCode, dto).enqueue(new RetryCallback<>());
    }

    @Override
    public void onHandleWork(@NonNull Intent intent) {
        Context context = getApplicationContext();
        // Saved before uploading so that getAppContext can hand it to code outside the service.
        appContext = context;
        uploadDeviceInfo(context);
    }

    /**
     * Starts a new chain with a fresh DTO and a fresh RetryCallback, so attempts and the delay
     * begin again at 0 and 1000 ms.
     */
    public static void retryUpload(Context context){
        uploadDeviceInfo(context);
    }

    public static void enqueueImeiUpload(Context context, Intent intent) {
        JobIntentService.enqueueWork(context, ImeiUploadService.class, JOB_ID, intent);
    }

    public static class RetryCallback<T> implements Callback<T> {

        public static final int MAX_ATTEMPTS = 8;
        public int attempts = 0;
        public long delayMillis = 1000;
        /**
         * A Retrofit call can run only once, so retry enqueues lastCall.clone(). Each callback
         * updates lastCall before it calls retry.
         */
        private Call<T> lastCall;

        /**
         * attempts is incremented before the check, so with MAX_ATTEMPTS at 8 at most seven clones
         * are sent, and the eighth retry returns at once.
         */
        public final void retry() {
            attempts++;
            if (attempts >= MAX_ATTEMPTS) return;
            lastCall.clone().enqueue(this);
        }

        /**
         * Transport failures retry immediately, without waiting delayMillis and without doubling
         * it.
         */
        @Override
        public void onFailure(@NotNull Call<T> call, @NotNull Throwable t) {
            lastCall = call;
            retry();
        }

        @Override
        public void onResponse(@NotNull Call<T> call, Response<T> response) {
            lastCall = call;
            if (response.isSuccessful()) return;
            Log.e(LOG_TAG, response.message());

            // 4XX client errors are not retried; any other failure is retried with a doubling delay
            if (response.code() != 200 && isClientError(response.code())) return;

            // Schedules the next attempt after delayMillis without blocking the delivering thread.
            new Handler(Looper.getMainLooper()).postDelayed(this::retry, delayMillis);

            // The wait for this retry has already been posted, so successive error responses wait
            // 1000 ms, then 2000 ms, then 4000 ms.
            delayMillis = delayMillis * 2;
        }

        private boolean isClientError(int code) {
            return code >= 400 && code < 500;
        }
    }
}
