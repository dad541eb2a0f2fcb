/*
 * Asks the server to start a password reset for an email address, using a GlobalKeys-signed client
 * and returning the unexecuted call. Call<Void> ignores the response body, so only the status code
 * tells whether it succeeded.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class ForgotPasswordService {
    public Context context;

    public ForgotPasswordService(Context context) {
        this.context = context;
    }

    public Call<Void> post(String email) {
        GlobalKeys keys = new GlobalKeys();
        ForgotPasswordWS webservice = ServiceGenerator.createService(this.context, keys, ForgotPasswordWS.class);
        // The empty map is serialized as {}, so the POST always carries a JSON body even though it
        // holds no data.
        return webservice.forgotPassword(email, new HashMap<String, Object>());
    }

    public interface ForgotPasswordWS {
        @POST("/api/v5/user/{email}/forgotPassword")
        Call<Void> forgotPassword(@Path(value = "email") String email, @Body Object model);
    }
}
