/*
 * Updates a stored user with an HTTP PUT whose JSON body is the UserDTO, signed through UserKeys
 * built from the context. userToken is placed in the {email} path segment, and Call<Void> discards
 * the response body.
 */
package com.fenvilix.framework.webservices.core.v5.user;

import android.content.Context;

import com.fenvilix.framework.webservices.core.dto.user.UserDTO;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.UserKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class UpdateUserService {
    public Context context;

    public UpdateUserService(Context context) {
        this.context = context;
    }
    /**
     * Despite the method name, the request is a PUT, because the interface annotation sets the
     * verb.
     */
    public Call<Void> post(String userToken, UserDTO user) {
        UserKeys keys = new UserKeys(this.context);
        UpdateUserWS webservice = ServiceGenerator.createService(this.context, keys, UpdateUserWS.class);
        return webservice.updateUser(userToken, user);
    }

    public interface UpdateUserWS {
        @PUT(value = "/api/v5/user/{email}")
        Call<Void> updateUser(@Path(value = "email") String email, @Body UserDTO model);
    }
}
