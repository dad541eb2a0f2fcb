/*
 * Builds the POST that sends a RegisterUserContainer to the user-info endpoint of a device tag.
 * The constructor generates the Retrofit service once, from the stored server URL, with device-key
 * HMAC and a timeout of 8. registerUser only creates the Call, and nothing is sent until the
 * caller executes or enqueues it.
 */
package com.fenvilix.insurance.warranty.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class RegisterUserWebcall {

    public interface RetrieveStatusInsuranceProviderInterface {
        /**
         * tagCode fills the path segment and the container becomes the request body through the
         * service's converter. The reply carries no body, which is why the Call is typed Void.
         */
        @POST("/api/v5/insurance/device/{tagCode}/userinfo")
        Call<Void> getResponse(@Path("tagCode") String tagCode, @Body RegisterUserContainer registerUserContainer);
    }

    public RetrieveStatusInsuranceProviderInterface sendToInsuranceProviderInterface;

    public RegisterUserWebcall(Context context) {

        String baseURL = new SettingsAdapter(context).getServerUrl();

        sendToInsuranceProviderInterface = ServiceGenerator.createService(
                RetrieveStatusInsuranceProviderInterface.class,
                ServiceConfig.Create(context).hmac(new DeviceKeys(context)).timeout(8).endPoint(baseURL));

    }

    public Call<Void> registerUser(Context context, String tagCode, RegisterUserContainer registerUserContainer){
        return this.sendToInsuranceProviderInterface.getResponse(tagCode,registerUserContainer);
    }
}
