/*
 * Collects records of installed apps and queues them through the hub's IUploadEvent, and sends a
 * queued list to the diagnostics appInfo endpoint. upload(Context) queues every installed app,
 * while upload(Context, String) queues the record of one package and raises nothing when that
 * lookup gives null or an empty list. exec performs the send for a stored UploadItem and blocks on
 * the network call.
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
import com.fenvilix.healthchecker.utils.AppUtils;

import java.io.IOException;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class UploadAppInstallWS extends UploadWSBase<AppInstallList> {
    public static void upload(Context context) {
        AppUtils util = new AppUtils();

        AppInstallList installs = new AppInstallList();
        installs.apps = util.createAppInstallList(context, util.getInstalledApps(context));
        Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, installs);
    }

    /**
     * Reports that these uploads are not limited to Wi-Fi.
     */
    @Override public boolean wifiOnly() {
        return false;
    }

    /**
     * Serialises only the apps list of the stored item with the shared Gson and posts it under
     * this device's tag code. Only status 200 gives true; any other status, other 2xx codes
     * included, and an IOException give false.
     */
    @Override public boolean exec(Context context, UploadItem item) {
        ISettings settings = new DiagnosticsSettingsAdapter(context);
        JsonElement data = ServiceGenerator.getGson().toJsonTree(getData(item).apps);

        String endPoint = settings.getDiagnosticsUrl() + "/api/device/v4";
        Call<ResponseBody> wsCall = ServiceGenerator.createService(context, endPoint, AppInstallService.class).postAppInfo(settings.getTagCode(), data);
        try {
            Response<ResponseBody> response = wsCall.execute();
            return response.code() == 200;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void upload(Context context, String packageName) {
        AppUtils util = new AppUtils();
        AppInstallList installs = new AppInstallList();

        installs.apps = util.getSingleInstall(context, packageName);
        // A null or empty result for the package raises no event, so nothing is queued.
        if (installs.apps != null && installs.apps.size() > 0) {
            Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, installs);
        }
    }

    public interface AppInstallService {
        @POST("/{tagcode}/diagnostics/appInfo")
        Call<ResponseBody> postAppInfo(@Path("tagcode") String tagCode, @Body JsonElement items);
    }
}
