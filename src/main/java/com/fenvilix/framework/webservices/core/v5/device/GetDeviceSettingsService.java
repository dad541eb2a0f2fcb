/*
 * Reads the configuration of one device as a ConfigDTO through a GET on its settings path, keyed
 * by tag code. The request is signed with DeviceKeys built from the stored context, and the call
 * is returned unexecuted.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.ConfigDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Class implements a retrofit service
 */
public class GetDeviceSettingsService {

    public interface GetConfig {
        @GET("/api/v5/device/{tagCode}/settings")
        Call<ConfigDTO> getConfig(@Path("tagCode") String tagCode);
    }

    public Context context;

    public GetDeviceSettingsService(Context context) {
        this.context = context;
    }

    public Call<ConfigDTO> get(String tagCode) {
        // Each invocation builds a fresh proxy, so a context swapped into the public field takes
        // effect on the next call.
        return ServiceGenerator.createService(this.context, new DeviceKeys(this.context), GetConfig.class).getConfig(tagCode);

    }
}
