/*
 * Checks a warranty code for a device tag with a GET that returns a WarrantyCodeDTO. The service
 * is generated once in the constructor from the stored server URL, with device-key HMAC and a
 * timeout of 8. It is kept in a final field, so each instance always uses that one service.
 */
package com.fenvilix.insurance.warranty.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.insurance.webservices.dto.WarrantyCodeDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class VerifyWarrantyCodeWebcall {

    public interface ValidateWarrantyCodeInterface {
        /**
         * The warrantyCode argument fills the {pin} segment, so the code travels in the URL rather
         * than in a body, path-encoded by Retrofit.
         */
        @GET("/api/v5/insurance/device/{tagCode}/pin/{pin}")
        Call<WarrantyCodeDTO> getResponse(@Path("tagCode") String tagCode, @Path("pin") String pin);
    }

    public final ValidateWarrantyCodeInterface sendToInsuranceProviderInterface;

    public VerifyWarrantyCodeWebcall(Context context) {

        String baseURL = new SettingsAdapter(context).getServerUrl();

        sendToInsuranceProviderInterface = ServiceGenerator.createService(
                ValidateWarrantyCodeInterface.class,
                ServiceConfig.Create(context).hmac(new DeviceKeys(context)).timeout(8).endPoint(baseURL));

    }

    public Call<WarrantyCodeDTO> verifyWarrantyCode(String tagCode, String warrantyCode){
        return this.sendToInsuranceProviderInterface.getResponse(tagCode, warrantyCode);
    }
}
