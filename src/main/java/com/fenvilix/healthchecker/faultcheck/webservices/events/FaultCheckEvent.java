/*
 * Fetches the outcome of an already submitted fault report and records it in the fault-check
 * settings. onEvent either raises IFaultResultReceivedEvent at once when BMP is enabled, or posts
 * a one-second CountDownTimer to the main looper. When that timer finishes, it queues the
 * return-info request with the stored fault report id and test session id. A successful reply with
 * a body stores fault found, completion, return code and expiry, then raises
 * IFaultResultReceivedEvent. Every other outcome raises IServiceFailEvent with a message. The
 * fault report id read here is the one FaultReportEvent saves when a report is accepted.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.events;

import android.content.Context;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.GetReturnInfoWS;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.ReturnInfoDTO;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaultCheckEvent implements IEvent, Events.IBackgroundEvent {

    /**
     * Hub that receives the result or failure event; the same instance is used by the BMP shortcut
     * and by both Retrofit callbacks.
     */
    private final Events events;

    public FaultCheckEvent(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context context) {
        // With BMP enabled, the result event is raised at once and the delayed request below is
        // not scheduled.
        if (new SettingsAdapter(context).isBMPEnabled()) {
            events.raiseEvent(IFaultResultReceivedEvent.class);
            return;
        }

        //do timer
        new Handler(Looper.getMainLooper()).post(()-> {
            // CountDownTimer needs a thread with a Looper, which is why it is posted to the main
            // looper. With a 1000 ms total and a 1000 ms interval it acts only as a one-second
            // delay, so onTick is left empty.
            new CountDownTimer(1000,1000) {
                @Override
                public void onTick(long l) {
                }

                @Override
                public void onFinish() {
                    // The settings objects are created inside onFinish, so the report id and
                    // session id are read when the request is sent, one second after the event,
                    // not when onEvent ran.
                    final FaultCheckSettings faultCheckSettings = new FaultCheckSettings(context);
                    DiagnosticsSettingsAdapter diagnosticsSettings = new DiagnosticsSettingsAdapter(context);
                    new GetReturnInfoWS(context).getReturnInfo(faultCheckSettings.getFaultReportId(), diagnosticsSettings.getTestSessionId()).enqueue(new Callback<ReturnInfoDTO>() {

                        @Override
                        public void onResponse(@NotNull Call<ReturnInfoDTO> call, @NotNull Response<ReturnInfoDTO> response) {
                            if (response.isSuccessful() && response.body() != null) {
                                ReturnInfoDTO returnInfoDTO = response.body();
                                // These four settings are written only on this success path; the
                                // failure paths below write nothing, so earlier values stay as
                                // they were.
                                faultCheckSettings.setFaultFound(returnInfoDTO.getFaultFound());
                                faultCheckSettings.setFaultCheckComplete(true);
                                faultCheckSettings.setReturnCode(returnInfoDTO.getReferenceCode());
                                faultCheckSettings.setReturnExpiryDate(returnInfoDTO.getReferenceCodeExpiry());
                                events.raiseEvent(IFaultResultReceivedEvent.class);
                            } else {
                                // A non-2xx reply or an empty body takes its message from the response. Transport
                                // or conversion errors reach onFailure and use the throwable
                                // instead.
                                String errorMessage = ErrorUtils.getFailureMessage(context, response);
                                events.raiseEvent(IServiceFailEvent.class, errorMessage);
                            }
                        }

                        @Override
                        public void onFailure(@NotNull Call<ReturnInfoDTO> call, @NotNull Throwable t) {
                            // Here the message comes from the throwable, since there is no HTTP
                            // response to read it from.
                            String errorMessage = ErrorUtils.getErrorMessage(context, t);
                            events.raiseEvent(IServiceFailEvent.class, errorMessage);
                        }
                    });

                }
            }.start();

        });

    }

    /**
     * Marker raised both after a successful lookup and when BMP skips the lookup, so the event
     * alone does not show whether the settings were updated.
     */
    public interface IFaultResultReceivedEvent extends IEvent {

    }

}
