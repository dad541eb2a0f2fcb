/*
 * Builds, for the device named by its tag code, a Retrofit call that posts a phone number to the
 * v5 validate endpoint; the Call<Void> has no body, so only the response status reports the
 * outcome.
 */
package com.fenvilix.framework.webservices.core.v5.phonenumber;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.phonenumber.PhoneNumberDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class ValidatePhoneNumberService {

    public interface PostPhoneNumberWS {
        @POST("/api/v5/device/{tagCode}/phoneNumber/validate")
        Call<Void> validateNumber(@Path("tagCode") String tagCode, @Body PhoneNumberDTO phoneNumberDTO);
    }

    public Context context;

    public ValidatePhoneNumberService(Context context) {
        this.context = context;
    }

    /**
     * Creates a fresh proxy with DeviceKeys on each call; nothing is sent until the caller
     * executes or enqueues the Call.
     */
    public Call<Void> post(String tagCode, PhoneNumberDTO phoneNumberDTO) {
        return ServiceGenerator.createService(context, new DeviceKeys(context), PostPhoneNumberWS.class).validateNumber(tagCode, phoneNumberDTO);
    }
}
