/*
 * Builds a GET ping request for one device, identified by its tag code and signed with DeviceKeys
 * built from the stored context. The caller runs the returned Call to receive a PingResponseDTO.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.PingResponseDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Device Ping Service
 *
 * Proxy class that gets the device ping response.
 */
public class DevicePingService {

    public interface DevicePingWS {

        @GET("/api/v5/device/{tagCode}/ping")
        Call<PingResponseDTO> devicePing(@Path("tagCode") String tagCode);
    }

    public Context context;

    public DevicePingService(Context context) {
        this.context = context;
    }

    public Call<PingResponseDTO> get(String tagCode) {
        return ServiceGenerator.createService(this.context, new DeviceKeys(this.context), DevicePingWS.class).devicePing(tagCode);
    }
}
