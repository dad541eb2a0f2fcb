package com.fenvilix.framework.receivers;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.fenvilix.framework.services.ImeiService;

public class FetchImeiDeviceAdminReceiver extends DeviceAdminReceiver {
    public String tag = "FetchImeiDeviceAdminReceiver";

    @Override
    @RequiresApi(api = 29)
    public void onProfileProvisioningComplete(Context context, Intent intent) {
        try {
            Log.d(this.tag, "onProfileProvisioningComplete() -> start service...");
            // Starts ImeiService in the foreground once profile provisioning finishes. Any
            // exception is logged and not rethrown, so the callback never throws.
            context.startForegroundService(new Intent(context.getApplicationContext(), ImeiService.class));
        } catch (Exception e) {
            Log.e(this.tag, "onProfileProvisioningComplete() -> failed to start service", e);
        }
    }
}
