/*
 * Fetches the return information for one fault report and test result session as a ReturnInfoDTO.
 * Unlike the warranty calls, it creates the service on each request through the ServiceGenerator
 * overload that takes the context and DeviceKeys, with no explicit ServiceConfig.
 */
package com.fenvilix.insurance.webservices;

import android.content.Context;

import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.ReturnInfoDTO;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.Path;

public class InsuranceFaultReportWebCall {
    public final Context context;

    public InsuranceFaultReportWebCall(Context context) {
        this.context = context;
    }

    /**
     * Both ids are placed in the path. For example, 7 and 12 produce
     * /api/v5/diagnostics/report/7/results/12/response. The returned Call has not been executed.
     */
    public Call<ReturnInfoDTO> getReturnInfo(long faultReportId, long testResultSessionId) {
        GetReturnInfoWSInterface getReturnInfoWSInterface = ServiceGenerator.createService(context, new DeviceKeys(context), GetReturnInfoWSInterface.class);
        return getReturnInfoWSInterface.getReturnInfo(faultReportId, testResultSessionId);
    }

    public interface GetReturnInfoWSInterface {
        @Headers({"content-type:application/json"})
        @GET("/api/v5/diagnostics/report/{fault_report_id}/results/{test_result_session_id}/response")
        Call<ReturnInfoDTO> getReturnInfo(@Path("fault_report_id") long faultReportId, @Path("test_result_session_id") long testResultSessionId);

    }
}
