/*
 * Sends a POST that consumes a feature license for this device. The constructor builds a Retrofit
 * service once, authorised with the stored API key. getConsumeFeatureLicense then posts the stored
 * asset id with a fixed feature id. It returns the Call without running it, so the caller must
 * enqueue or execute it.
 */
package com.fenvilix.insurance.presales.webservices;

import android.content.Context;

import com.google.gson.JsonObject;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.insurance.presales.webservices.dto.ConsumeFeatureLicenseDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ConsumeFeatureLicenseWS {

    public final Context context;
    public final ConsumeFeatureService service;

    public ConsumeFeatureLicenseWS(Context context) {
        this.context = context;
        SettingsAdapter settings = new SettingsAdapter(context);
        service = ServiceGenerator.createService(context, ConsumeFeatureService.class, settings.getApiKey());
    }

    public Call<ConsumeFeatureLicenseDTO> getConsumeFeatureLicense() {
        // The asset id is read when the request is built, not when this object is constructed.
        SettingsAdapter settings = new SettingsAdapter(context);

        JsonObject json = new JsonObject();
        json.addProperty("blancco_asset_id", settings.getBlanccoAssetId());
        json.addProperty("feature_id", "bms-insurance");

        return service.consumeFeatureLicense(json);
    }

    public interface ConsumeFeatureService {
        @POST("/api/consume-feature-license")
        Call<ConsumeFeatureLicenseDTO> consumeFeatureLicense(@Body JsonObject json);
    }
}
