/*
 * Builds a Retrofit call that posts a fault report for this device. Each call reads the tag code
 * from Hub settings and creates a service through ServiceGenerator with DeviceKeys. The Call is
 * returned unexecuted, so the caller decides whether to enqueue or execute it.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultReportDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultReportID;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Path;

public class SendFaultReportWS {

    private final Context context;

    public SendFaultReportWS(Context context) {
        this.context = context;
    }

    public Call<FaultReportID> sendFaultReport(FaultReportDTO report) {
        // Read on every call, so a tag code changed in settings applies to the next report.
        String tagCode = Hub.getSettings(context).getTagCode();
        SendFaultReportService service = ServiceGenerator.createService(context, new DeviceKeys(context), SendFaultReportService.class);
        return service.sendReport(tagCode, report);
    }

    public interface SendFaultReportService {
        /**
         * The tag code fills the path segment; the report is sent as the request body and the
         * reply is parsed as a FaultReportID.
         */
        @POST("/api/v5/faultcheck/device/{tag_code}/report")
        Call<FaultReportID> sendReport(@Path("tag_code") String tagCode, @Body FaultReportDTO fcReport);
    }
}
