/*
 * Registers a device by posting a DeviceDTO to the v5 device endpoint and returns an unexecuted
 * Retrofit call whose response is a DeviceAccessDTO. Unlike the services addressed by tag code, it
 * signs with GlobalKeys, which is built without the context.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Class implements a retrofitted service
 */

public class CreateDeviceService {

    public interface PostCreateDeviceWS {
        @POST("/api/v5/device")
        Call<DeviceAccessDTO> postCreateDevice(@Body DeviceDTO body);
    }

    /**
     * Final, so every request from this instance uses the context given at construction.
     */
    public final Context context;

    public CreateDeviceService(Context context) {
        this.context = context;
    }

    public Call<DeviceAccessDTO> post(DeviceDTO body) {
        // A new proxy is built on each call, and nothing is sent until the caller executes or
        // enqueues the returned Call.
        PostCreateDeviceWS createDeviceWS = ServiceGenerator.createService(context, new GlobalKeys(), PostCreateDeviceWS.class);
        return createDeviceWS.postCreateDevice(body);
    }
}
