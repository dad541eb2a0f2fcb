/*
 * Wraps the lease v2 device endpoints (config, validation results, eligibility) in a Retrofit
 * client. The constructor reads the tag code and server URL from settings once. It builds the
 * service with DeviceKeys HMAC signing and a 60-second timeout. Each public method returns an
 * unexecuted Call for that fixed tag code, and the caller enqueues or executes it.
 */
package jaltaria.leaseapi;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceConfig;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.lease.webservices.dto.ConditionAssessment;
import com.fenvilix.healthchecker.lease.webservices.dto.LeaseStatusDTO;
import com.fenvilix.healthchecker.lease.webservices.dto.LeaseTestConfigDTO;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class LeaseClient
{
    public static final int TIMEOUT_SECONDS = 60;
    public final LeaseApi service;
    /**
     * Captured at construction, so a tag code changed in settings later is only picked up by a new
     * LeaseClient.
     */
    public final String tagCode;

    public LeaseClient(Context context)
    {
        SettingsAdapter adapter = new SettingsAdapter(context);
        tagCode = adapter.getTagCode();
        String endpoint = adapter.getServerUrl();
        service = ServiceGenerator.createService(LeaseApi.class,
                ServiceConfig.Create(context)
                        .hmac(new DeviceKeys(context))
                        .timeout(TIMEOUT_SECONDS)
                        .endPoint(endpoint));
    }

    /**
     * The session id goes into the URL path and the assessment list is serialized as the JSON
     * request body.
     */
    public Call<LeaseStatusDTO> submitValidation(List<ConditionAssessment> assessments,
            long testSessionId)
    {
        return service.postValidation(tagCode, testSessionId, assessments);
    }

    public Call<LeaseTestConfigDTO> fetchConfig()
    {
        // LeaseFragment enqueues this call on its non-BMP path.
        return service.getConfig(tagCode);
    }

    public Call<Boolean> checkEligibility()
    {
        return service.getEligibility(tagCode);
    }

    public interface LeaseApi
    {
        /**
         * The explicit JSON content-type header is sent on these GET requests, which carry no
         * body.
         */
        @GET("/api/v5/lease/v2/device/{tag_code}/config")
        @Headers("content-type:application/json")
        Call<LeaseTestConfigDTO> getConfig(@Path("tag_code") String tagCode);

        @POST("/api/v5/lease/v2/device/{tagCode}/results/{testSessionID}/validation")
        Call<LeaseStatusDTO> postValidation(@Path("tagCode") String tagCode,
                @Path("testSessionID") long testSessionId,
                @Body List<ConditionAssessment> assessment);

        /**
         * The server's answer is converted straight to a Boolean instead of a DTO.
         */
        @GET("/api/v5/lease/v2/device/{tagCode}/eligibility")
        @Headers("content-type:application/json")
        Call<Boolean> getEligibility(@Path("tagCode") String tagCode);
    }
}
