/*
 * Uploads the rear-enclosure photo of a device as a multipart request. The constructor builds a
 * single HMAC-keyed service against the settings server URL, and UploadRearImage wraps the image
 * in a request body and adds the journey id as a query parameter.
 */
package com.fenvilix.healthchecker.webservices;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.webservices.dto.RearImageRequestBodyDto;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class UploadRearImageWebcall {

	private RearImageUploadService sendToInsuranceProviderInterface;

	/**
	 * The service and its server URL are fixed at construction, so later settings changes do not
	 * reach an existing instance.
	 */
	public UploadRearImageWebcall(Context context) {
		ISettings adapter = new SettingsAdapter(context);
		String serverUrl = adapter.getServerUrl();

		DeviceKeys keys = new DeviceKeys(context);

		ServiceConfig config = ServiceConfig.Create(context).hmac(keys).timeout(30).endPoint(serverUrl);

		sendToInsuranceProviderInterface = ServiceGenerator.createService(RearImageUploadService.class, config);
	}

	public Call<Void> UploadRearImage(Context context, String tagCode, RearImageRequestBodyDto rearImageRequestBodyDto) {

		// The DTO's image becomes the part body with a generic image media type.
		RequestBody file = RequestBody.create(MediaType.parse("image/*"), rearImageRequestBodyDto.image);
		String journeyId = new DiagnosticsSettingsAdapter(context).getJourneyId();
		return sendToInsuranceProviderInterface.uploadEnclosureImage(tagCode, file, journeyId);
	}

	public interface RearImageUploadService {
		/**
		 * The part name carries an extra filename clause, so the multipart Content-Disposition
		 * names the part "image" with filename screen_test.jpg.
		 */
		@Multipart
		@POST("/api/v5/diagnostics/device/{tagCode}/enclosure")
		Call<Void> uploadEnclosureImage(@Path("tagCode") String tagCode,
										@Part("image\"; filename=\"screen_test.jpg\" ") RequestBody image,
										@Query("journey_id") String journeyId
		);
	}
}
