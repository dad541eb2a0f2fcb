/*
 * Posts a User to the registration endpoint for a tag code and gets a User back. The constructor
 * builds an HMAC-signed ServiceConfig from the stored server URL with a timeout of 8 and creates
 * the Retrofit interface once. userRegistration only returns the unexecuted Call.
 */
package com.fenvilix.validation.webservices;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.validation.webservices.dto.User;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * This class is making a network request for saving the user information at
 * the backend service.
 */

public class UserRegistrationApi {

    /**
     * Not final, so code with access can replace it after construction; userRegistration uses
     * whatever is assigned when it is called.
     */
    public UserRegistrationInterface userRegistrationInterface;

    public interface UserRegistrationInterface {
        @POST("/api/v5/cellairis/device/{tag_code}/register/user")
        Call<User> getResponse(@Path("tag_code") String tagCode, @Body User user);
    }

    public UserRegistrationApi(@NonNull Context context) {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String serverUrl = settingsAdapter.getServerUrl();

        ServiceConfig config = ServiceConfig.Create(context)
                .hmac(new DeviceKeys(context))
                .timeout(8)
                .endPoint(serverUrl);

        userRegistrationInterface = ServiceGenerator.createService(UserRegistrationInterface.class, config);

    }

    public Call<User> userRegistration(String tagCode, User user) {
        return userRegistrationInterface.getResponse(tagCode, user);
    }
}
