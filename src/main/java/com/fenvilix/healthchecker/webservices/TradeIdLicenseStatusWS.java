/*
 * Asks the server to switch a licence's status. toggleStatus builds an HMAC-keyed service and
 * returns an unexecuted Call with no response body.
 */
package com.fenvilix.healthchecker.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public class TradeIdLicenseStatusWS {

	private Context context;

	public TradeIdLicenseStatusWS(Context context) {
		this.context = context;
	}

	public Call<Void> toggleStatus(final String licenceKey) {
		return ServiceGenerator.createService(context, new DeviceKeys(context), ToggleStatusService.class).toggleStatus(licenceKey);
	}

	public interface ToggleStatusService {
		/**
		 * The content-type header is fixed here even though the GET sends no body.
		 */
		@Headers({
				"content-type:application/json"
		})
		@GET("/api/v5/licence/change/status/{licence_key}")
        Call<Void> toggleStatus(@Path("licence_key") String licenceKey);
	}
}
