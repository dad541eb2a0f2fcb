/*
 * Posts a CommandDTO to a device addressed by tag code. It signs with UserKeys instead of
 * DeviceKeys, and GetDeviceCommandsService then reads those commands back from the device's side.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.CommandDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Class implements a retrofitted service
 */

public class SendDeviceCommandService {

    public interface SendDeviceCommandWS {
        @POST("/api/v5/device/{tagCode}/command")
        Call<Void> sendDeviceCommand(@Path("tagCode") String tagCode, @Body CommandDTO body);
    }

    public Context context;

    public SendDeviceCommandService(Context context) {
        this.context = context;
    }

    public Call<Void> post(String tagCode, CommandDTO body) {
        // Call<Void> carries no response body, so success is shown only by the HTTP status of the
        // executed call.
        return ServiceGenerator.createService(this.context, new UserKeys(this.context), SendDeviceCommandWS.class).sendDeviceCommand(tagCode, body);
    }

}
