/*
 * Reports a test session to the insurance server and asks it to forward enclosure images for a tag
 * and PIN. sendSessionIDToServer first reconciles the test session ids stored by ClientSettings
 * and DiagnosticsSettingsAdapter, then posts a TestStatusDTO. Both methods generate the service on
 * each call and return a Call that has not run yet. The id sync therefore happens when the Call is
 * created, even if it is never executed.
 */
package com.fenvilix.insurance.webservices;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.webservices.dto.InsuranceStatusDTO;
import com.fenvilix.insurance.webservices.dto.TestStatusDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;

public class TestSessionWebcall {

    public final Context context;

    public TestSessionWebcall(Context context) {
        this.context = context.getApplicationContext();

    }

    /**
     * The id posted is the sessionID argument, not either of the stored ids that the sync touches.
     */
    public Call<InsuranceStatusDTO> sendSessionIDToServer(String insuranceTagCode, String sessionID, String pin) {
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);

        // keep the insurance and diagnostics test session ids in sync
        if (ClientSettings.getInsuranceTestSessionId(context) == -1) {
            // -1 marks the insurance id as unset, so it takes the diagnostics id. For example,
            // insurance -1 and diagnostics 42 leave both at 42.
            ClientSettings.setInsuranceTestSessionId(context, diagnosticsSettingsAdapter.getTestSessionId());
        } else {
            // Once set, the insurance id wins. For example, insurance 17 and diagnostics 42 leave
            // both at 17.
            diagnosticsSettingsAdapter.setTestSessionId(ClientSettings.getInsuranceTestSessionId(context));
        }

        TestStatusDTO testStatusDTO = new TestStatusDTO();
        testStatusDTO.setTestSessionID(sessionID);

        // A null or empty PIN is never set, so the DTO's pin keeps whatever value it was
        // constructed with.
        if (!TextUtils.isEmpty(pin)) {
            testStatusDTO.setPin(pin);
        }

        TestSessionProviderInterface testSessionProviderInterface =
                ServiceGenerator.createService(context, new DeviceKeys(context), TestSessionProviderInterface.class);

        return testSessionProviderInterface.getResponse(insuranceTagCode, testStatusDTO);

    }

    /**
     * The PIN goes in the URL path and there is no body, so the tag and PIN alone identify which
     * images to forward.
     */
    public Call<Void> forwardImages(String insuranceTagCode, String pin) {
        TestSessionProviderInterface testSessionProviderInterface =
                ServiceGenerator.createService(context, new DeviceKeys(context), TestSessionProviderInterface.class);

        return testSessionProviderInterface.forwardImages(insuranceTagCode, pin);
    }

    public interface TestSessionProviderInterface {
        @POST("/api/v5/insurance/device/{tagCode}/tests")
        Call<InsuranceStatusDTO> getResponse(@Path("tagCode") String tagCode, @Body TestStatusDTO testStatusDTO);

        @PUT("/api/v5/insurance/device/{tagCode}/enclosure/pin/{pin}/images/forward")
        Call<Void> forwardImages(@Path("tagCode") String tagCode, @Path("pin") String pin);
    }
}
