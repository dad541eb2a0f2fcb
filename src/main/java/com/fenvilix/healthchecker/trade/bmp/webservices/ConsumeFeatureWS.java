/*
 * Builds a Retrofit call that posts a feature-license consumption request for the feature id
 * bms-bbti, using the API key and asset id from the app settings. The returned Call is not run
 * here, so the caller must enqueue or execute it.
 */
package com.fenvilix.healthchecker.trade.bmp.webservices;

import android.content.Context;

import com.google.gson.JsonObject;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;

import jaltaria.trademodels.JourneyRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public class ConsumeFeatureWS {

    public final Context context;

    public ConsumeFeatureWS(Context context) {
        this.context = context;
    }

    public Call<JourneyRequest> consumeFeature() {

        String apiKey = new SettingsAdapter(context).getApiKey();
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        JsonObject jsonObject = new JsonObject();

        jsonObject.addProperty("blancco_asset_id", settingsAdapter.getBlanccoAssetId());
        jsonObject.addProperty("feature_id", "bms-bbti");

        // The service is built with the stored API key on each call, so a key changed in settings
        // takes effect the next time.
        ConsumeFeatureService service = ServiceGenerator.createService(context, ConsumeFeatureService.class, apiKey);
        return service.consumeFeatureLicense(jsonObject);
    }

    public interface ConsumeFeatureService {
        @POST("/api/consume-feature-license")
        Call<JourneyRequest> consumeFeatureLicense(@Body JsonObject jsonObject);

    }

}
