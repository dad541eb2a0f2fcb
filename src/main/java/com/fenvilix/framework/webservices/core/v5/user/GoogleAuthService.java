/*
 * Exchanges a GoogleAccessDTO for an AccessTokenDTO by posting it as JSON to the googleuser
 * authenticate endpoint, through a client signed with GlobalKeys. The call is returned unexecuted,
 * and a new OkHttpClient and Retrofit instance are built on each post.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GoogleAuthService {
    public Context context;

    public GoogleAuthService(Context context) {
        this.context = context;
    }

    public Call<AccessTokenDTO> post(GoogleAccessDTO access) {
        GlobalKeys keys = new GlobalKeys();
        GoogleAuthWS webservice = ServiceGenerator.createService(this.context, keys, GoogleAuthWS.class);
        // A null access object makes Retrofit reject the @Body parameter when the call runs.
        return webservice.authenticate(access);
    }

    public interface GoogleAuthWS {
        @POST(value = "/api/v5/googleuser/authenticate")
        Call<AccessTokenDTO> authenticate(@Body GoogleAccessDTO model);
    }
}
