/*
 * Calls two lease endpoints through a Retrofit service built once in the constructor with the API
 * key stored in settings. consumeLicense posts a JSON body made of the stored asset id and a fixed
 * feature id. validateLease2 posts to a path that contains the stored journey id. Both methods
 * read settings at call time and return an unexecuted Call, which the caller must execute or
 * enqueue.
 */
package com.fenvilix.healthchecker.lease.webservices;

import android.content.Context;

import com.google.gson.JsonObject;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.healthchecker.lease.webservices.dto.ConsumeFeatureLicenseDTO;
import com.fenvilix.healthchecker.lease.webservices.dto.LeaseStatusDTO;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class ConsumeFeatureLicenseWS
{
    public final Context context;
    public final ConsumeFeatureLicenseWS.ConsumeFeatureService service;

    public ConsumeFeatureLicenseWS(Context context)
    {
        this.context = context;
        SettingsAdapter adapter = new SettingsAdapter(context);
        // The API key is read only here, so a key changed in settings later is not used by this
        // instance's service.
        this.service = ServiceGenerator.createService(context, ConsumeFeatureService.class, adapter.getApiKey());
    }

    public Call<ConsumeFeatureLicenseDTO> consumeLicense()
    {
        SettingsAdapter adapter = new SettingsAdapter(context);

        JsonObject obj = new JsonObject();
        // The body carries two string properties: the asset id from settings and the literal
        // feature id "bms-lease".
        obj.addProperty("blancco_asset_id", adapter.getBlanccoAssetId());
        obj.addProperty("feature_id", "bms-lease");
        return service.consumeFeatureLicense(obj);
    }

    public Call<LeaseStatusDTO> validateLease2()
    {
        SettingsAdapter adapter = new SettingsAdapter(this.context);
        // The journey id is placed in the {journey_ID} path segment. The POST has no body.
        return this.service.validateLease(adapter.getJourneyId());
    }

    public interface ConsumeFeatureService
    {
        @POST("/api/consume-feature-license")
        Call<ConsumeFeatureLicenseDTO> consumeFeatureLicense(@Body JsonObject blanccoAssetId);

        @POST("/api/asset/journey/{journey_ID}/validate-lease-partner")
        Call<LeaseStatusDTO> validateLease(@Path("journey_ID") String journeyId);
    }

}
