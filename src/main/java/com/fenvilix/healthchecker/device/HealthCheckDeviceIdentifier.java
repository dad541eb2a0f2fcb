/*
 * Queues the device-identifier upload job. captureAndUploadIMEI first requires the phone
 * permission, and both paths pass an application context to ImeiUploadService.
 */
package com.fenvilix.healthchecker.device;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;

public class HealthCheckDeviceIdentifier {

    public static void captureAndUploadIMEI(Context context) throws NoPermissionException {
        Context applicationContext = context.getApplicationContext();
        if (!PermissionHelper.hasPermission(applicationContext, UserPermission.PHONE)) {
            // Thrown before anything is queued, so no upload job starts without the permission.
            throw new NoPermissionException("No phone state permission");
        }
        uploadIMEIToInhancePortal(applicationContext);
    }

    public static void uploadIMEIToInhancePortal(Context context){
        // Converted here as well, so direct callers that skip captureAndUploadIMEI still queue the
        // work with the application context.
        context = context.getApplicationContext();
        Intent intent = new Intent(context, ImeiUploadService.class);
        ImeiUploadService.enqueueImeiUpload(context, intent);
    }
}
