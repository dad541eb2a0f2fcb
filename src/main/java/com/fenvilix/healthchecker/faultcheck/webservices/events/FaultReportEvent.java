/*
 * Sends the stored fault description, selected fault code and purchase date to the fault report
 * service, and saves the report id it returns. onEvent keeps the application context in a field,
 * then either raises IFaultReportSentEvent at once when BMP is enabled or builds and enqueues the
 * request. Blank descriptions and a zero purchase date are sent as null. Status codes 570, 571 and
 * 572 map to specific validation messages; any other failure is worded by ErrorUtils, and each
 * failure is raised as IServiceFailEvent.
 */
package com.fenvilix.healthchecker.faultcheck.webservices.events;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.SendFaultReportWS;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultReportDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FaultReportID;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FaultReportEvent implements IEvent, Events.IBackgroundEvent {

    final Events events;
    /**
     * Set in onEvent to the application context before callFaultReportWS runs; the request
     * building and both callbacks read it, so it must be set before that call.
     */
    private Context context;

    public FaultReportEvent(Events events) {
        this.events = events;
    }

    private void callFaultReportWS() {
        FaultReportDTO faultReport = new FaultReportDTO();
        FaultCheckSettings settings = new FaultCheckSettings(context);
        // TextUtils.isEmpty covers both null and zero length, so either case puts null in the DTO
        // instead of the stored value.
        if (TextUtils.isEmpty(settings.getFaultDescription())) {
            faultReport.setDescription(null);
        } else {
            faultReport.setDescription(settings.getFaultDescription());
        }
        faultReport.setFaultCode(settings.getSelectedCode());
        // Zero means no purchase date was stored, and it is sent as null; any other value is
        // passed through unchanged.
        if (settings.getPurchaseDate() == 0) {
            faultReport.setPurchaseDate(null);
        } else {
            faultReport.setPurchaseDate(settings.getPurchaseDate());
        }


        new SendFaultReportWS(context).sendFaultReport(faultReport).enqueue(new Callback<FaultReportID>() {
            @Override
            public void onResponse(@NotNull Call<FaultReportID> call, @NotNull Response<FaultReportID> response) {
                if (response.isSuccessful()) {
                    FaultReportID faultReportID = response.body();
                    long faultId;
                    // A successful reply without a body still raises the sent event, but the
                    // stored report id keeps its previous value, and FaultCheckEvent later looks
                    // up that previous id.
                    if (faultReportID != null) {
                        faultId = faultReportID.getId();
                        settings.setFaultReportId(faultId);
                    }

                    events.raiseEvent(IFaultReportSentEvent.class);
                } else {
                    String errorMessage;
                    // The status is compared as text. For example, a 571 reply yields the
                    // description-invalid string, while a 500 reply falls to the default and is
                    // worded from the response.
                    switch (String.valueOf(response.code())) {
                        case "570":
                            errorMessage = context.getString(R.string.fault_check__fault_code_invalid);
                            break;
                        case "571":
                            errorMessage = context.getString(R.string.fault_check__description_invalid);
                            break;
                        case "572":
                            errorMessage = context.getString(R.string.fault_check__purchase_date_invalid);
                            break;
                        default:
                            errorMessage = ErrorUtils.getFailureMessage(context, response);
                            break;
                    }

                    events.raiseEvent(IServiceFailEvent.class, errorMessage);
                }
            }

            @Override
            public void onFailure(@NotNull Call<FaultReportID> call, @NotNull Throwable t) {
                events.raiseEvent(IServiceFailEvent.class, ErrorUtils.getErrorMessage(context, t));
            }
        });
    }

    @Override
    public void onEvent(Context context) {
        // Only the application context is kept, and it is stored before the branch so
        // callFaultReportWS finds it set.
        this.context = context.getApplicationContext();
        if (new SettingsAdapter(this.context).isBMPEnabled()) {
            events.raiseEvent(IFaultReportSentEvent.class);
        } else {
            callFaultReportWS();
        }
    }

    public interface IFaultReportSentEvent extends IEvent {

    }
}
