/*
 * Links a user to a device by posting a SetDeviceUserDTO to the device's user path, addressed by
 * tag code. The request is signed with DeviceKeys built from the stored context, and the Call
 * carries no response body.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.device.SetDeviceUserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Class implements a retrofitted service
 */

public class SetDeviceUserService {

    public interface SetDeviceUserWS {
        @POST("/api/v5/device/{tagCode}/user")
        Call<Void> setDeviceUser(@Path("tagCode") String tagCode, @Body SetDeviceUserDTO body);
    }

    public Context context;

    public SetDeviceUserService(Context context) {
        this.context = context;
    }

    public Call<Void> post(String tagCode, SetDeviceUserDTO body) {
        // Because the service is created here, each post uses the context held in the public field
        // at that moment.
        return ServiceGenerator.createService(this.context, new DeviceKeys(this.context), SetDeviceUserWS.class).setDeviceUser(tagCode, body);
    }
}
