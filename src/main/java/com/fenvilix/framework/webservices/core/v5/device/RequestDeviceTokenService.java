/*
 * Requests an access token for a device by tag code through a GET and returns a Call whose
 * response is an AccessTokenDTO. It signs with GlobalKeys, which is built without the context,
 * instead of the device keys that most sibling services use.
 */
package com.fenvilix.framework.webservices.core.v5.device;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * Class implements a retrofit service
 */

public class RequestDeviceTokenService {

    public interface RequestDeviceTokenWS {
        @GET("/api/v5/device/{tagCode}/tokens")
        Call<AccessTokenDTO> requestDeviceToken(@Path("tagCode") String tagCode);
    }

    public Context context;

    public RequestDeviceTokenService(Context context) {
        this.context = context;
    }

    public Call<AccessTokenDTO> get(String tagCode) {
        // GlobalKeys is built with no arguments, so this request does not depend on anything the
        // context stores.
        return ServiceGenerator.createService(this.context, new GlobalKeys(), RequestDeviceTokenWS.class).requestDeviceToken(tagCode);
    }
}
