/*
 * Sends one fault check event to the report event endpoint in the background, but only when the
 * isBMPEnabled setting is false; otherwise nothing is sent. The report id comes from
 * FaultCheckSettings, and the service is built with DeviceKeys through ServiceGenerator. The
 * result of the request is discarded.
 */
package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.fenvilix.framework.webservices.retrofit.hmac.keys.DeviceKeys;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultCheckReportEventDTO;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Path;

/**
 * Send event text messages to the API
 */
public class FaultCheckReportEventWS {

    public static final String OPTIONS_LINK_CLICKED = "options-link-clicked";
    public static final String ACCOUNT_SIGNED_OUT_BEFORE = "account-signed-out-before";
    public static final String ACCOUNT_SIGNED_OUT_AFTER = "account-signed-out-after";
    private final Context context;

    public FaultCheckReportEventWS(Context context) {
        this.context = context;
    }

    /**
     * eventType and event become a single FaultCheckReportEventDTO. The endpoint takes a list, so
     * that event is wrapped in a one-element list.
     */
    public void sendEvent(String eventType, String event) {

        if (!new SettingsAdapter(context).isBMPEnabled()) {
            List<FaultCheckReportEventDTO> events = new ArrayList<>();

            events.add(new FaultCheckReportEventDTO(eventType, event));

            // String.valueOf turns the stored report id into the path text; for example, a stored
            // id of 42 becomes "42" in /api/v5/faultcheck/report/42/event.
            String reportId = String.valueOf(new FaultCheckSettings(context).getFaultReportId());

            FaultCheckReportEventWSInterface service = ServiceGenerator.createService(
                    context, new DeviceKeys(context), FaultCheckReportEventWSInterface.class);

            Call<Void> call = service.reportEvent(reportId, events);

            // enqueue runs the request off the calling thread. Both callbacks are empty, so an
            // HTTP error or network failure is neither logged nor retried, and the caller never
            // learns the outcome.
            call.enqueue(new Callback<Void>() {

                @Override
                public void onResponse(@NotNull Call<Void> call, @NotNull Response<Void> response) { }

                @Override
                public void onFailure(@NotNull Call<Void> call, @NotNull Throwable t) { }
            });
        }
    }

    public interface FaultCheckReportEventWSInterface {
        @Headers("content-type:application/json")
        @POST("/api/v5/faultcheck/report/{reportId}/event")
        Call<Void> reportEvent(
                @Path("reportId") String reportId,
                @Body List<FaultCheckReportEventDTO> events
        );
    }
}
