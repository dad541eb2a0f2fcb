package com.fenvilix.validation.webservices;

import android.content.Context;

import androidx.annotation.NonNull;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.validation.webservices.dto.ValidationTestConfigDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

/**
 * A utility class for retrieving the device health test to be run for the current tag code.
 */
public class ValidationTestsWebCall {

    /**
     * One service is built in the constructor and reused for every request.
     */
    public final RetrieveDeviceTestsInterface deviceHealthTestsInterface;

    public interface RetrieveDeviceTestsInterface {
        @GET(value = "/api/v5/validation/device/{tagCode}/config")
        Call<ValidationTestConfigDTO> getResponse(@Path("tagCode") String tagCode);
    }

    /**
     * The server URL is read once, so a later change in settings is not seen by this instance.
     */
    public ValidationTestsWebCall(@NonNull Context context) {

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String serverUrl = settingsAdapter.getServerUrl();

        // Requests are HMAC-signed with the device keys and use a timeout of 8.
        ServiceConfig config = ServiceConfig.Create(context)
                .hmac(new DeviceKeys(context))
                .timeout(8)
                .endPoint(serverUrl);

        deviceHealthTestsInterface = ServiceGenerator.createService(RetrieveDeviceTestsInterface.class, config);

    }

    /**
     * This method requests the validation test configuration for the tag code.
     *
     * @param tagCode the tagCode the device is registered to
     */
    public Call<ValidationTestConfigDTO> requestDeviceTests(String tagCode) {
        // Returns an unexecuted call for the tag code's validation test config. The tag code is
        // URL-encoded into the path.
        return deviceHealthTestsInterface.getResponse(tagCode);
    }
}
