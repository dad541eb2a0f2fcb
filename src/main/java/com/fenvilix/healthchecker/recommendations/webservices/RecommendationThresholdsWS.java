/*
 * Builds the Retrofit call for a customer's recommendation thresholds and leaves the returned Call
 * for the caller to enqueue. Unlike the device-level services, it gets its keys from GlobalKeys,
 * which takes no context.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.GlobalKeys;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationThresholdDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public class RecommendationThresholdsWS {

    public final Context context;

    public RecommendationThresholdsWS(Context context) {
        this.context = context;
    }

    /**
     * The argument fills the brand_id path segment; RecommendationManager passes its deviceTagId
     * here.
     */
    public Call<List<RecommendationThresholdDTO>> buildThresholdsCall(String brandName) {
        GlobalKeys globalKeys = new GlobalKeys();
        ListRecommendationThresholdsWSInterface apiService = ServiceGenerator.createService(context, globalKeys, ListRecommendationThresholdsWSInterface.class);
        return apiService.listRecommendationThresholds(brandName);
    }

    /**
     * Both methods map to the same GET path and return type; buildThresholdsCall calls
     * listRecommendationThresholds.
     */
    public interface ListRecommendationThresholdsWSInterface {
        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/customer/{brand_id}/thresholds")
        Call<List<RecommendationThresholdDTO>> listRecommendationThresholds(@Path("brand_id") String brandName);
        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/customer/{brand_id}/thresholds")
        Call<List<RecommendationThresholdDTO>> listRecommendations(@Path("brand_id") String brandName);
    }
}
