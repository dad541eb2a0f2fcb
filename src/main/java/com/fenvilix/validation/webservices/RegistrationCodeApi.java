package com.fenvilix.validation.webservices;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.validation.webservices.dto.DefaultPinDTO;
import com.fenvilix.validation.webservices.dto.RegistrationCodeDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * This class is making a network request for verifying the registration code
 * against the backend service.
 */

public class RegistrationCodeApi {

    public final VerifyRegistrationCodeInterface verifyRegistrationCodeInterface;

    /**
     * A pin equal to "default" builds the same URL as getDefaultPin.
     */
    public interface VerifyRegistrationCodeInterface {
        @GET(value = "/api/v5/cellairis/device/{tag_code}/pin/{pin}")
        Call<RegistrationCodeDTO> getResponse(@Path("tag_code") String tagCode, @Path("pin") String pin);

        @GET(value = "/api/v5/cellairis/device/{tag_code}/pin/default")
        Call<DefaultPinDTO> getDefaultPin(@Path("tag_code") String tagCode);
    }

    /**
     * The server URL is read once, and every request is HMAC-signed with the device keys and a
     * timeout of 8.
     */
    public RegistrationCodeApi(@NonNull Context context) {

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String serverUrl = settingsAdapter.getServerUrl();

        ServiceConfig config = ServiceConfig.Create(context)
                .hmac(new DeviceKeys(context))
                .timeout(8)
                .endPoint(serverUrl);

        // One service instance serves both pin verification and the default-pin lookup.
        verifyRegistrationCodeInterface = ServiceGenerator.createService(VerifyRegistrationCodeInterface.class, config);

    }

    /**
     * Registration code lets the client verify if the code presented by the user is valid.
     *
     * @param tagCode a string containing a unique identifier for tracking devices.
     * @param pin     a string containing the verification pin number that is presented to the user.
     */
    public Call<RegistrationCodeDTO> verifyRegistrationCode(String tagCode, String pin) {
        // Neither argument is checked here. Retrofit rejects a null path value with an
        // IllegalArgumentException when the call is created.
        return verifyRegistrationCodeInterface.getResponse(tagCode, pin);
    }

    public Call<DefaultPinDTO> getDefaultPin(@NonNull String tagCode) {
        // Returns an unexecuted call; nothing is sent until the caller runs it.
        return verifyRegistrationCodeInterface.getDefaultPin(tagCode);
    }
}
