/*
 * Sends a subscription request for this device on a background thread and reports the outcome to a
 * handler on the main thread. The constructor fills the request body from stored settings.
 * doInBackground sends the request synchronously under the stored tag code. onPostExecute turns
 * the boolean result into a call to succeed or fail.
 */
package com.fenvilix.common.InhanceHttpV2.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.core.dto.subscription.CreateSubscriptionDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.CreateSubscriptionService;

import retrofit2.Response;

public class CreateSubscriptionTask extends AsyncTask<ITaskHandler, Void, Boolean> {
    public final String TAG = "CreateSubscriptionTask";
    public Context context;
    public ITaskHandler taskHandler;
    public CreateSubscriptionDTO subscriptionDto;
    public SettingsAdapter settings;

    public CreateSubscriptionTask(Context context) {
        this.context = context;
        settings = new SettingsAdapter(context);
        // The body is built once, when the task is created, so later changes to brand or device
        // type are not sent; the tag code is read only when the request runs.
        subscriptionDto = new CreateSubscriptionDTO();
        subscriptionDto.setCustomer(settings.getBrandId());
        subscriptionDto.setProductCode(settings.getDeviceType());
    }

    @Override
    public Boolean doInBackground(ITaskHandler... params) {
        // The handler must be the first argument to execute, because onPostExecute calls it with
        // no null check.
        taskHandler = params[0];
        try {
            CreateSubscriptionService service = new CreateSubscriptionService(context);
            Response<?> response = service.post(settings.getTagCode(), subscriptionDto).execute();
            // Any status outside 2xx counts as failure, and the response body is never read.
            if(!response.isSuccessful()) {
                return false;
            }
        } catch (Exception e) {
            // String.valueOf keeps the log call working when the exception has no message.
            Log.e(TAG, String.valueOf(e.getMessage()));
            return false;
        }
        return true;
    }

    @Override
    public void onPostExecute(Boolean result) {
        if(result) {
            taskHandler.succeed();
        } else {
            taskHandler.fail();
        }
    }
}
