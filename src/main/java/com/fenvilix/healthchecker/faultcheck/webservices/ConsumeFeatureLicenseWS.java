/*
 * Builds the request that consumes a feature license for the device's asset and returns it as an
 * unexecuted Retrofit call with an FCConsumeLicenseDTO body. The caller decides when to run it;
 * FaultCodesWS.consumeFaultCheckLicense enqueues it and reads the configuration nested in that
 * DTO.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.google.gson.JsonObject;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.faultcheck.webservices.bmp.dto.FCConsumeLicenseDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Consumes the fault check feature license for this asset and returns the fault check configuration.
 */
public class ConsumeFeatureLicenseWS {

    private final Context context;

    public ConsumeFeatureLicenseWS(Context context) {
        this.context = context;
    }

    public Call<FCConsumeLicenseDTO> getConsumeFeatureLicense() {
        String apiKey = new SettingsAdapter(context).getApiKey();

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);

        // The JSON body carries the stored asset id and a fixed feature id. A new body and service
        // are built on every invocation, so nothing is cached between calls.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("blancco_asset_id", settingsAdapter.getBlanccoAssetId());
        jsonObject.addProperty("feature_id", "bms-ntf");

        ConsumeFeatureService service = ServiceGenerator.createService(context, ConsumeFeatureService.class, apiKey);

        return service.consumeFeatureLicense(jsonObject);
    }

    public interface ConsumeFeatureService {
        @POST(("/api/consume-feature-license"))
        Call<FCConsumeLicenseDTO> consumeFeatureLicense(@Body JsonObject jsonObject);
    }
}
