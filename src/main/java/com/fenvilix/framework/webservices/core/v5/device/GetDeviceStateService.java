/*
 * Reads the current states of a device, addressed by tag code, and returns a Call whose body is a
 * list of StateDTO. The list it yields supplies the StateDTO objects that
 * RemoveDeviceStatesService.delete takes.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.StateDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Class implements a retrofitted service
 */

public class GetDeviceStateService {

    public interface GetDeviceStateWS {
        @GET("/api/v5/device/{tagCode}/state")
        Call<List<StateDTO>> deviceState(@Path("tagCode") String tagCode);
    }

    public Context context;

    public GetDeviceStateService(Context context) {
        this.context = context;
    }

    public Call<List<StateDTO>> get(String tagCode) {
        // DeviceKeys is built from the context each time, so it reflects whatever the context
        // holds when get runs.
        return ServiceGenerator.createService(this.context, new DeviceKeys(this.context), GetDeviceStateWS.class).deviceState(tagCode);
    }
}
