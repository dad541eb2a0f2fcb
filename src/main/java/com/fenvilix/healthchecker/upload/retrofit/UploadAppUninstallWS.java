/*
 * Queues a record of one removed package, stamped with the current time, through the hub's
 * IUploadEvent, and sends a queued list to the diagnostics appUninstalls endpoint when exec runs.
 * upload builds a list with one entry; exec serialises the item's apps list with the shared Gson
 * and posts it under the device's tag code in a blocking call.
 */
package com.fenvilix.healthchecker.upload.retrofit;

import android.content.Context;

import com.google.gson.JsonElement;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.upload.dto.AppInstallList;
import com.fenvilix.healthchecker.upload.dto.AppUnInstallList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class UploadAppUninstallWS extends UploadWSBase<AppInstallList> {
    /**
     * Each call raises its own event holding exactly one entry; several removals are not merged
     * into one list.
     */
    public static void upload(Context context, String packageName) {
        AppUnInstallList installs = new AppUnInstallList();

        installs.apps = new ArrayList<>();
        installs.apps.add( new AppUnInstallList.AppUnInstall(packageName, new Date()));

        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, installs);
    }

    @Override
    public boolean wifiOnly() {
        return false;
    }

    /**
     * Blocking call that returns true only for status 200. An IllegalArgumentException or IOException gives
     * false, and other exceptions propagate to the caller.
     */
    @Override
    public boolean exec(Context context, UploadItem item) {
        ISettings settings = new DiagnosticsSettingsAdapter(context);
        JsonElement data = ServiceGenerator.getGson().toJsonTree(getData(item).apps);
        String endPoint = settings.getDiagnosticsUrl() + "/api/device/v4";
        AppUninstallService uninstallService = ServiceGenerator.createService(context, endPoint, AppUninstallService.class);
        try {
            Response<Void> response = uninstallService.postAppUninstalls(settings.getTagCode(), data).execute();
            return (response.code() == 200);
        } catch (IllegalArgumentException | IOException exception) {
            return false;
        }

    }

    public interface AppUninstallService {
        /**
         * Declared with Call<Void> because the response body is never read; exec looks only at the
         * status code.
         */
        @POST("/{tagcode}/diagnostics/appUninstalls")
        Call<Void> postAppUninstalls(@Path("tagcode") String tagCode, @Body JsonElement items);
    }
}
