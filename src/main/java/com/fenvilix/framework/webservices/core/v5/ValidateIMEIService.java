/*
 * Posts a ValidateDTO for a device to the validation endpoint and gets a ValidateDTO back, using
 * the same class for the request body and the response. Calls are signed with DeviceKeys and
 * returned unexecuted for the caller to run.
 */
package com.fenvilix.framework.webservices.core.v5;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.ValidateDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class ValidateIMEIService {
    public Context context;

    public ValidateIMEIService(Context context) {
        this.context = context;
    }

    /**
     * Builds new keys and a new proxy on each call; validateData is serialized by Gson as the JSON
     * body.
     */
    public Call<ValidateDTO> post(String tagCode, ValidateDTO validateData) {
        DeviceKeys keys = new DeviceKeys(context);
        ValidateIMEIWS validateIMEIWS = ServiceGenerator.createService(context, keys, ValidateIMEIWS.class);
        return validateIMEIWS.validateImei(tagCode, validateData);
    }

    public interface ValidateIMEIWS {
        /**
         * Only the tag code is in the path, and all other input travels in the body.
         */
        @POST("/api/v5/device/{tagCode}/imei/validation")
        Call<ValidateDTO> validateImei(
                @Path("tagCode") String tagCode,
                @Body ValidateDTO validateData);
    }
}
