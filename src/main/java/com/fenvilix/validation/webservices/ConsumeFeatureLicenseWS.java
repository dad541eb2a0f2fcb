/*
 * Builds a Retrofit POST that consumes a feature license for this device. The constructor creates
 * the service once, using the API key from settings. Each getConsumeFeatureLicense call reads the
 * asset id from settings again and sends it with a fixed feature id as a JSON body. The Call is
 * returned without being executed.
 */
package com.fenvilix.validation.webservices;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.JsonObject;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.validation.webservices.dto.ConsumeFeatureLicenseDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ConsumeFeatureLicenseWS {

    public final ConsumeFeatureService service;

    public final Context context;

    public ConsumeFeatureLicenseWS(@NonNull Context context) {
        this.context = context;
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String apiKey = settingsAdapter.getApiKey();
        // The API key is read only here, so a key changed in settings later applies only to
        // instances created afterwards.
        service = ServiceGenerator.createService(context, ConsumeFeatureService.class, apiKey);
    }

    public Call<ConsumeFeatureLicenseDTO> getConsumeFeatureLicense() {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        JsonObject jsonBody = new JsonObject();
        jsonBody.addProperty("blancco_asset_id", settingsAdapter.getBlanccoAssetId());
        jsonBody.addProperty("feature_id", "bms-validation");
        return service.consumeFeatureLicense(jsonBody);
    }

    public interface ConsumeFeatureService {
        @POST("/api/consume-feature-license")
        Call<ConsumeFeatureLicenseDTO> consumeFeatureLicense(@Body JsonObject jsonBody);
    }
}
