/*
 * Builds Retrofit calls for return information in two ways. One uses the stored journey id with
 * the API key. The other uses a fault report id and a test result session id, with the service
 * built from DeviceKeys. Both return an unexecuted Call of ReturnInfoDTO for the caller to run.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.ReturnInfoDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

/**
 * Retrieve return info from the API
 */
public class GetReturnInfoWS {

    private final Context context;

    public GetReturnInfoWS(Context context) {
        this.context = context;
    }

    /**
     * The journey id is read when the call is built, from the FaultCheckSettings value that
     * FaultCodesWS writes after each successful configuration response.
     */
    public Call<ReturnInfoDTO> getFCReturnInfo() {
        String apiKey = new SettingsAdapter(context).getApiKey();
        FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);

        GetFCReturnInfoWSInterface service =
                ServiceGenerator.createService(context, GetFCReturnInfoWSInterface.class, apiKey);

        return service.getReturnInfo(faultCheckSettings.getFaultCheckJourneyId());
    }

    /**
     * Both long ids are written into the path as decimal text; for example, reportId 7 and
     * resultId 12 give /api/v5/faultcheck/report/7/results/12/response.
     */
    public Call<ReturnInfoDTO> getReturnInfo(long reportId, long resultId) {

        GetReturnInfoWSInterface service = ServiceGenerator.createService(
                context, new DeviceKeys(context), GetReturnInfoWSInterface.class);

        return service.getReturnInfo(reportId, resultId);
    }

    public interface GetFCReturnInfoWSInterface {
        @GET("/api/asset/journey/{journey_ID}/ntf-result")
        Call<ReturnInfoDTO> getReturnInfo(@Path("journey_ID") String journeyId);
    }

    public interface GetReturnInfoWSInterface {
        @Headers("content-type:application/json")
        @GET("/api/v5/faultcheck/report/{fault_report_id}/results/{test_result_session_id}/response")
        Call<ReturnInfoDTO> getReturnInfo(
                @Path("fault_report_id") long reportId,
                @Path("test_result_session_id") long resultId);
    }


}
