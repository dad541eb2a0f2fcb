/*
 * Sends a whole DeviceDTO back to a device's resource path with a PUT, which pairs with the GET in
 * ReadDeviceService. It signs with DeviceKeys and returns an unexecuted Call without a response
 * body.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

/**
 * Class implements a retrofitted service
 */

public class UpdateDeviceService {

    public interface UpdateDeviceWS {
        @PUT("/api/v5/device/{tagCode}")
        Call<Void> updateDevice(@Path("tagCode") String tagCode, @Body DeviceDTO body);
    }

    /**
     * Unlike most sibling services, this context field is final, so it cannot be swapped after
     * construction.
     */
    public final Context context;

    public UpdateDeviceService(Context context) {
        this.context = context;
    }

    public Call<Void> put(String tagCode, DeviceDTO body) {
        return ServiceGenerator.createService(this.context, new DeviceKeys(this.context), UpdateDeviceWS.class).updateDevice(tagCode, body);
    }
}
