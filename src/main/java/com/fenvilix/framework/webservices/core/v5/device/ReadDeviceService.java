/*
 * Loads the full DeviceDTO for a tag code with a signed GET; UpdateDeviceService sends the same
 * DTO type back with a PUT to this path.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Class implements a retrofitted service
 */

public class ReadDeviceService {

    public interface ReadDeviceWS {
        @GET("/api/v5/device/{tagCode}")
        Call<DeviceDTO> readDevice(@Path("tagCode") String tagCodeLeader);
    }

    public Context context;

    public ReadDeviceService(Context context) {
        this.context = context;
    }

    /**
     * The lowercase parameter name tagcode is passed straight through as the tag code.
     */
    public Call<DeviceDTO> get(String tagcode) {
        return ServiceGenerator.createService(this.context, new DeviceKeys(this.context), ReadDeviceWS.class).readDevice(tagcode);
    }
}
