/*
 * Builds a one-off Retrofit client signed through GlobalKeys and returns the unexecuted
 * authenticate call, which the caller must execute or enqueue. The email fills the {email} path
 * segment and the whole UserDTO is the JSON body.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.AccessTokenDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class AuthenticateUserService {
    public Context context;

    public AuthenticateUserService(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a fresh OkHttpClient and Retrofit instance, so nothing is cached between
     * requests.
     */
    public Call<AccessTokenDTO> post(UserDTO user) {
        GlobalKeys keys = new GlobalKeys();
        PostAuthenticateWS webservice = ServiceGenerator.createService(this.context, keys, PostAuthenticateWS.class);
        return webservice.postRegister(user.getEmail(), user);
    }

    public interface PostAuthenticateWS {
        @POST(value = "/api/v5/user/{email}/authenticate")
        Call<AccessTokenDTO> postRegister(@Path(value = "email") String emailAddress, @Body UserDTO model);
    }
}
