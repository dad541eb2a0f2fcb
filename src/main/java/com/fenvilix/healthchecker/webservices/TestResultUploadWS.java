/*
 * Sends diagnostic test results and related session data to the server. The two result uploads
 * first strip one LCD-crack entry from the caller's list, then send it with the journey id from
 * Hub settings. The BMP report goes to a different host with header-based keys built by
 * getServiceConfig, while the other calls use HMAC DeviceKeys. Every method returns an unexecuted
 * Call.
 */
package com.fenvilix.healthchecker.webservices;

import android.content.Context;
import android.util.Log;

import com.fenvilix.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.session.bmp.BmpTestResultDto;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.webservices.dto.TestUploadResponseDTO;

import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public class TestResultUploadWS {
	private final Context context;

	public TestResultUploadWS(Context context) {
		this.context = context;
	}

	/**
	 * Replaces the results stored under testResultId; the caller's list is changed in place by
	 * filterOutTests before it is serialised.
	 */
	public Call<TestUploadResponseDTO> updateResults(long testResultId, List<TestResult> testResults) {
		filterOutTests(testResults);
		return ServiceGenerator.createService(context, new DeviceKeys(context), TestUploadService.class).updateResults(testResultId, testResults,
				Hub.getSettings(context).getJourneyId());
	}

	/**
	 * Posts all results for this device's tag code, read from settings, after the same in-place
	 * filtering.
	 */
	public Call<TestUploadResponseDTO> uploadAll(List<TestResult> testResults) {
		filterOutTests(testResults);
		return ServiceGenerator.createService(context, new DeviceKeys(context), TestUploadService.class).uploadAllResults(Hub.getSettings(context).getTagCode(),
				testResults, Hub.getSettings(context).getJourneyId());
	}

	// Removes the first LCD crack result from the list before upload
	private void filterOutTests(List<TestResult> testResults) {
		// Stopping right after the removal means the for-each iterator is never advanced over the
		// modified list; any later LCD-crack entries are still sent.
		for (TestResult tr : testResults) {
			if (tr.getName().equalsIgnoreCase(TestResultType.DISPLAY_LCD_CRACK.getTestName())) {
				testResults.remove(tr);
				Log.e("BBTI", "removed " + TestResultType.DISPLAY_LCD_CRACK.getTestName());
				break;
			}
		}
	}

    /**
     * cumulative is sent as a query parameter; this call uses the proxy configuration and not HMAC
     * keys.
     */
    public Call<ResponseBody> uploadBmpTestResults(boolean cumulative, BmpTestResultDto bmpTestResult) {
        return ServiceGenerator.createService(TestUploadService.class, getServiceConfig()).uploadBmpTestResults(bmpTestResult, cumulative);
    }

	public Call<ResponseBody> uploadMirrorTestSessionId(String tagCode, String mirrorSessionId) {
		// An empty Object serves as the POST body, so the request carries no payload beyond its
		// path values.
		return ServiceGenerator.createService(context, new DeviceKeys(context), TestUploadService.class).uploadMirrorTestSessionId(tagCode, new Object(), mirrorSessionId, Hub.getSettings(context).getJourneyId());
	}

	private ServiceConfig getServiceConfig() {
		// The results host is derived by replacing "mainstream" with "rest-mainstream" in the
		// settings URL; a URL without that text is used unchanged.
		String url = Hub.getSettings(context).getServerUrl().replace("mainstream", "rest-mainstream");
		String api_key = context.getResources().getString(R.string.api_key);
		String licencePin = Hub.getSettings(context).getLicensePin();
		return ServiceConfig.Create(context)
				.header("Content-Type", "application/json")
				.header("x-bms-proxy-api-key", api_key)
				.header("license_key", licencePin)
				.endPoint(url)
				.timeout(120);
    }

	public interface TestUploadService {

		@PUT("/api/v5/diagnostics/results/{test_result_id}/{journey_id}")
		Call<TestUploadResponseDTO> updateResults(@Path("test_result_id") long testResultId, @Body List<TestResult> testResults, @Path("journey_id") String journeyId);

		@POST("/api/v5/diagnostics/device/{tag_code}/results/{journey_id}")
		Call<TestUploadResponseDTO> uploadAllResults(@Path("tag_code") String tagCode, @Body List<TestResult> testResults, @Path("journey_id") String journeyId);

		@PUT("/api/report-upload")
		Call<ResponseBody> uploadBmpTestResults(@Body BmpTestResultDto bmpTestResult, @Query("cumulative") boolean cumulative);

		@POST("/api/v5/diagnostics/device/{tag_code}/screen/session/{mirror_session_id}/{journey_id}")
		Call<ResponseBody> uploadMirrorTestSessionId(@Path("tag_code") String tagCode, @Body Object emptyRequestBody, @Path("mirror_session_id") String mirrorSessionId, @Path("journey_id") String journeyId);
    }
}
