/*
 * Builds a Retrofit call that posts a verification code for the device with the given tag code to
 * the v5 phone-number verify endpoint; the Call<Void> returns no body, so success is read from the
 * status alone.
 */
package com.fenvilix.framework.webservices.core.v5.phonenumber;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.phonenumber.VerificationCodeDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class VerifyCodeService {

    public interface PostVerifyCodeWS {
        @POST("/api/v5/device/{tagCode}/phoneNumber/verify")
        Call<Void> verifyCode(@Path("tagCode") String tagCode, @Body VerificationCodeDTO verificationCodeDTO);
    }

    public Context context;

    public VerifyCodeService(Context context) {
        this.context = context;
    }

    /**
     * Each call creates a new proxy using DeviceKeys built from the stored context; the request
     * runs only when the Call is executed or enqueued.
     */
    public Call<Void> post(String tagCode, VerificationCodeDTO verificationCodeDTO) {
        return ServiceGenerator.createService(context, new DeviceKeys(context), PostVerifyCodeWS.class).verifyCode(tagCode, verificationCodeDTO);
    }
}
