package com.fenvilix.features.push.retrofit;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.features.metrics.database.model.UploadItem;
import com.fenvilix.features.metrics.ws.UploadWSBase;
import com.fenvilix.features.push.retrofit.dto.PushTokenDto;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.io.IOException;
import java.util.concurrent.ExecutorService;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Uploads the push token by a PUT to the device resource named by this device's tag code.
 */
public class PushTokenUploadWS extends UploadWSBase<PushTokenDto> {

    /**
     * Stores the token locally only after a successful response. A failed upload leaves the
     * previously stored token in place.
     */
    public class PushTokenCallBack extends Callback<PushTokenDto> {
        public String token;

        public PushTokenCallBack(final String token, final Context context, final UploadItem item) {
            super(context, item);
            this.token = token;
        }

        @Override
        public void onResponse(final Call<PushTokenDto> call, final Response<PushTokenDto> response) {
            super.onResponse(call, response);
            if (response.isSuccessful()) {
                new SettingsAdapter(context).setC2dmToken(token);
            }
        }
    }

    @Override
    public boolean exec(Context context, UploadItem item) {
        PushTokenDto data = getData(item);
        // WifiOnly is filled from the connection state when the upload runs, not when the item was
        // queued.
        data.setWifiOnly(DeviceUtils.getDeviceConnection(context));

        ExecutorService executor = Hub.getInstance(context).executors().diskIO();
        PutSettingsInterface psi = ServiceGenerator.createService(context, new DeviceKeys(context), executor, PutSettingsInterface.class);

        try {
            // This is a blocking call on the calling thread. Any non-2xx response returns false.
            Response<Void> response = psi.putSettings(new SettingsAdapter(context).getTagCode(), data).execute();
            return response.isSuccessful();
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public boolean wifiOnly() {
        // Returns false for UploadWSBase's Wi-Fi-only check.
        return false;
    }

    public interface PutSettingsInterface {
        @PUT("/api/v5/device/{tagCode}")
        Call<Void> putSettings(
                @Path("tagCode") String tagCode,
                @Body PushTokenDto Data
        );
    }
}
