/*
 * Polls the insurance status of a device tag and returns an InsuranceStatusDTO. The service is
 * generated on each request with DeviceKeys through the context-based overload.
 */
package com.fenvilix.insurance.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.insurance.webservices.dto.InsuranceStatusDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public class InsuranceStatusWebcall {

    public final Context context;

    public InsuranceStatusWebcall(Context context) {
        // Only the application context is kept, so holding this object does not keep an Activity
        // or other short-lived context alive.
        this.context = context.getApplicationContext();
    }

    public Call<InsuranceStatusDTO> getInsuranceStatus(String insuranceTagCode) {
        InsuranceStatusWSInterface insuranceStatusReporting = ServiceGenerator.createService(context, new DeviceKeys(context), InsuranceStatusWSInterface.class);
        return insuranceStatusReporting.getStatus(insuranceTagCode);

    }

    public interface InsuranceStatusWSInterface {
        @GET("/api/v5/insurance/device/{tagCode}/poll")
        Call<InsuranceStatusDTO> getStatus(@Path("tagCode") String tagCode);

    }
}
