/*
 * Sends a list of device settings to the server as a PUT under the stored tag code on a background
 * thread, then reports the result to a handler on the main thread. Callers pass the handler first
 * and the list second, as untyped arguments that are cast here.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.core.v5.device.UpdateDeviceSettingsService;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import retrofit2.Response;

public class SetConfigTask extends AsyncTask<Object, Void, Boolean> {
    public static final String TAG = "SetConfigTask";
    public Context context;
    public UpdateDeviceSettingsService settingsService;
    public ITaskHandler taskHandler;

    public SetConfigTask(Context context) {
        this.context = context;
        settingsService = new UpdateDeviceSettingsService(context);
    }

    @SuppressWarnings("unchecked")
    @Override
    public Boolean doInBackground(Object... params) {
        // With fewer than two arguments no handler is stored, so onPostExecute returns without
        // notifying anyone.
        if (params.length < 2) return false;
        taskHandler = (ITaskHandler) params[0];

        List list = (List) params[1];

        try {
            Response<?> response = settingsService.put(Hub.getSettings(context).getTagCode(), list).execute();
            // Only status 200 is treated as success, so another 2xx code such as 204 is reported
            // as failure.
            return response.code() == HttpURLConnection.HTTP_OK;
        } catch (IOException e) {
            Log.e(TAG, String.valueOf(e.getMessage()));
            return false;
        }
    }

    @Override
    public void onPostExecute(Boolean success) {
        if (taskHandler == null) return;
        if (success) {
            taskHandler.succeed();
        } else {
            taskHandler.fail();
        }
    }
}
