/*
 * Registers a user by posting the UserDTO as JSON to the user endpoint, through a client signed
 * with GlobalKeys rather than per-user keys. The Call is returned unexecuted, so the caller
 * chooses synchronous or asynchronous execution, and a successful response is deserialized into a
 * UserAccessDTO.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.user.UserAccessDTO;
import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class CreateUserService {
    public Context context;

    public CreateUserService(Context context) {
        this.context = context;
    }
    public Call<UserAccessDTO> post(UserDTO user) {
        GlobalKeys keys = new GlobalKeys();
        CreateUserWS webservice = ServiceGenerator.createService(this.context, keys, CreateUserWS.class);
        return webservice.createUser(user);
    }

    public interface CreateUserWS {
        @POST("/api/v5/user")
        Call<UserAccessDTO> createUser(@Body UserDTO model);
    }
}
