/*
 * Posts a GoogleAccessDTO as JSON to the googleuser endpoint and yields a UserAccessDTO, the same
 * response type CreateUserService returns. Keys come from GlobalKeys and the base URL from the
 * server URL in Hub settings, and the Call is returned unexecuted for the caller to run.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.user.GoogleAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class GoogleSignInService {
    public Context context;

    public GoogleSignInService(Context context) {
        this.context = context;
    }

    public Call<UserAccessDTO> post(GoogleAccessDTO access) {
        GlobalKeys keys = new GlobalKeys();
        GoogleSignInWS webservice = ServiceGenerator.createService(this.context, keys, GoogleSignInWS.class);
        return webservice.signIn(access);
    }

    public interface GoogleSignInWS {
        @POST(value = "/api/v5/googleuser")
        Call<UserAccessDTO> signIn(@Body GoogleAccessDTO model);
    }
}
