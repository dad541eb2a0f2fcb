/*
 * Builds the Retrofit calls that list recommendations, for the two setups chosen by
 * RecommendationManager. buildRecommendationsCall signs with DeviceKeys and asks for one report's
 * recommendations by device tag. buildBmpRecommendationsCall uses the API key and journey ID
 * stored in SettingsAdapter. Neither runs the call; the caller enqueues it.
 */
package com.fenvilix.healthchecker.recommendations.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.recommendations.webservices.dto.BMPRecommendationDTO;
import com.fenvilix.healthchecker.recommendations.webservices.dto.RecommendationDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public class RecommendationsWS {

	public final Context context;

	public RecommendationsWS(Context context) {
		this.context = context;
	}

	/**
	 * timeSince fills the fault_report_id path segment, so it must be the identifier that endpoint
	 * expects.
	 */
	public Call<List<RecommendationDTO>> buildRecommendationsCall(String tagID, long timeSince) {
		DeviceKeys keys = new DeviceKeys(context);
		ListRecommendationsWSInterface apiService = ServiceGenerator.createService(context, keys, ListRecommendationsWSInterface.class);
		return apiService.listRecommendations(tagID, timeSince);
	}

	public interface ListRecommendationsWSInterface {
		@Headers("content-type:application/json")
		@GET("/api/v5/faultcheck/device/{tag_code}/report/{fault_report_id}/recommendations")
		Call<List<RecommendationDTO>> listRecommendations(@Path("tag_code") String tagID, @Path("fault_report_id") long timeSince);
	}

	/**
	 * The API key and journey ID are read from settings at build time, so a later change affects
	 * only calls built afterwards.
	 */
	public Call<BMPRecommendationDTO> buildBmpRecommendationsCall() {
		SettingsAdapter settings = new SettingsAdapter(context);
		String apiKey = settings.getApiKey();
		ListBMPRecommendationsWSInterface apiService = ServiceGenerator.createService(context, ListBMPRecommendationsWSInterface.class, apiKey);

		SettingsAdapter settingsAdapter = new SettingsAdapter(context);
		String journeyId = settingsAdapter.getJourneyId();

		return apiService.listBmpRecommendations(journeyId);
	}

	/**
	 * Unlike the other interface in this class, this request sends no explicit content-type
	 * header.
	 */
	public interface ListBMPRecommendationsWSInterface {
		@GET("/api/asset/journey/{journey_ID}/recommendations")
		Call<BMPRecommendationDTO> listBmpRecommendations(@Path("journey_ID") String journeyId);
	}

}
