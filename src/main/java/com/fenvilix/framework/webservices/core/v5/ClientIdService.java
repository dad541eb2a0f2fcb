/*
 * Builds a Retrofit client signed with DeviceKeys and returns an unexecuted call that posts to the
 * device subscribe endpoint; the caller must execute or enqueue it.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.ClientIdDto;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class ClientIdService {
    public Context context;

    public ClientIdService(Context context) {
        this.context = context;
    }

    /**
     * A new DeviceKeys and service proxy are built on every call. serialNum fills the path segment
     * named clientId, and the POST has no body.
     */
    public Call<ClientIdDto> get(String tagCode, String serialNum) {
        GetClientId service = ServiceGenerator.createService(context, new DeviceKeys(context), GetClientId.class);
        return service.getClientId(tagCode, serialNum);
    }

    public interface GetClientId {
        /**
         * Retrofit URL-encodes both path values, so a slash inside either is sent as %2F and does
         * not add a path level.
         */
        @POST("/api/v5/device/{tagCode}/subscribe/{clientId}")
        Call<ClientIdDto> getClientId(@Path("tagCode") String tagCode, @Path("clientId") String serialNum);
    }

}
