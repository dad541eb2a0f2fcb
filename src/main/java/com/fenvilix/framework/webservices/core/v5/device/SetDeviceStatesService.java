/*
 * Replaces or adds states for a device by sending a list of StateDTO in a PUT to its state path,
 * signed with DeviceKeys. GetDeviceStateService reads that same path with a GET, and
 * RemoveDeviceStatesService deletes single entries below it.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.StateDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Class implements a retrofitted service
 */

public class SetDeviceStatesService {

    public interface SetDeviceStatesWS {
        @PUT("/api/v5/device/{tagCode}/state")
        Call<Void> setDeviceStates(@Path("tagCode") String tagCode, @Body List<StateDTO> body);
    }

    public Context context;

    public SetDeviceStatesService(Context context) {
        this.context = context;
    }

    /**
     * The list is passed through unchanged, and the request is sent only when the returned Call
     * runs.
     */
    public Call<Void> put(String tagCode, List<StateDTO> body) {
        return ServiceGenerator.createService(this.context, new DeviceKeys(this.context), SetDeviceStatesWS.class).setDeviceStates(tagCode, body);
    }
}
