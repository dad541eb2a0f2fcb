/*
 * Fetches the test configuration for a device tag from one of two endpoints, chosen by the
 * insurance_flow string resource. The constructor builds a single ServiceConfig from the stored
 * server URL, with device-key HMAC and a timeout of 8. It then creates only the interface for the
 * chosen flow, so the other field stays null. requestDeviceTests repeats the same check to pick
 * the field the constructor filled.
 */
package com.fenvilix.insurance.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.insurance.R;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class InsuranceTestsWebCall {

    public final Context context;
    public RetrieveInsuranceTestsInterface deviceHealthTestsInterface;
    public RetrievePreSalesInsuranceTestsInterface preSalesInsuranceTestsInterface;

    public interface RetrieveInsuranceTestsInterface {
        @GET("/api/v5/insurance/device/{tagCode}/config")
        Call<TestConfigDTO> getResponse(@Path("tagCode") String tagCode);
    }

    public interface RetrievePreSalesInsuranceTestsInterface {
        @GET("/api/v5/insurance/sales/device/{tagCode}/config")
        Call<TestConfigDTO> getResponse(@Path("tagCode") String tagCode);
    }

    public InsuranceTestsWebCall(Context context) {
        this.context = context;
        String baseURL = new SettingsAdapter(context).getServerUrl();


        ServiceConfig serviceConfig = ServiceConfig.Create(context).hmac(new DeviceKeys(context)).timeout(8).endPoint(baseURL);

        // The comparison ignores case, so "pre_sales" and "PRE_SALES" both select the sales config
        // endpoint. Any other value, including an empty string, falls through to the device-health
        // endpoint.
        if (context.getResources().getString(R.string.insurance_flow).equalsIgnoreCase("pre_sales")) { //pre sale
            preSalesInsuranceTestsInterface = ServiceGenerator.createService(
                    RetrievePreSalesInsuranceTestsInterface.class,
                    serviceConfig);
        } else { //device health
            deviceHealthTestsInterface = ServiceGenerator.createService(
                    RetrieveInsuranceTestsInterface.class,
                    serviceConfig);
        }
    }

    public Call<TestConfigDTO> requestDeviceTests(String tagCode){
        // The resource is read again here rather than testing which field is non-null. This only
        // matches the constructor's choice while the resource yields the same value.
        if (context.getResources().getString(R.string.insurance_flow).equalsIgnoreCase("pre_sales")) {
            return this.preSalesInsuranceTestsInterface.getResponse(tagCode);
        } else {    //device health
            return this.deviceHealthTestsInterface.getResponse(tagCode);
        }
    }
}
