/*
 * Builds, but does not run, the Retrofit call that fetches the maximum OS version for one device
 * tag. The service comes from ServiceGenerator with DeviceKeys for this context, and the caller
 * enqueues the returned Call.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationMaxOSVersionDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public class RecommendationMaxOSVersionWS {

    public final Context context;

    public RecommendationMaxOSVersionWS(Context context) {
        this.context = context;
    }

    /**
     * A new service and key set are created on each call, and the tag fills the tag_code path
     * segment.
     */
    public Call<RecommendationMaxOSVersionDTO> buildMaxOSVersionCall(String deviceTagId) {
        DeviceKeys deviceKeys = new DeviceKeys(context);
        ListRecommendationMaxOSVersionWSInterface apiService = ServiceGenerator.createService(context, deviceKeys, ListRecommendationMaxOSVersionWSInterface.class);
        return apiService.getRecommendationMaxOSVersion(deviceTagId);
    }

    public interface ListRecommendationMaxOSVersionWSInterface {
        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/device/{tag_code}/os")
        Call<RecommendationMaxOSVersionDTO> getRecommendationMaxOSVersion(@Path("tag_code") String tag_code);
    }
}
