/*
 * Decides which insurance scene to show from the status the server reports. When the scene is
 * selected it records the Eligibility checkpoint. For the "byod" flow setting it first uploads the
 * last test session and asks for status only if that upload succeeds; otherwise it asks for status
 * directly. The status response's policy number goes into ClientSettings, and its status string
 * picks both an analytics event and the replacement scene. A failed or unsuccessful status request
 * is routed as STATUS_ERROR. The progress dialog is added and removed only while the hosting
 * activity is attached and not finishing.
 */
package com.fenvilix.insurance.views;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.analytics.InsuranceAnalyticsEvent;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.utils.AlertUtils;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.webservices.InsuranceStatusWebcall;
import com.fenvilix.insurance.webservices.InsuranceWebservices;
import com.fenvilix.insurance.webservices.dto.InsuranceStatusDTO;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The branching (hub) scene for Insurance flow.
 *
 * This scene checks the current status of the user's insurance,
 * then routes the user to the correct scene based on their current status.
 */
public class InsuranceStatusNavigationFragment extends PlayerBaseFragment implements IPlayFragment {

    public static final String KEY_CONTACT = "phoneNo";
    public static final String INSURANCE_POLICYNUMBER = "insurance_policynumber";

    /**
     * These strings are matched exactly against the status field of the server response in
     * sendAnalyticsEvent; FAILED and CANCELLED both report INELIGIBLE_STATE.
     */
    public static final String STATUS_PROTECTED = "INSURED";
    public static final String STATUS_PENDING = "PENDING";
    public static final String STATUS_IMEI = "WAITING_IMEI_UPLOAD";
    public static final String STATUS_FAILED = "FAILED";
    public static final String STATUS_CANCELLED = "CANCELLED";
    /**
     * Besides being a possible server value, this is passed locally whenever the status request
     * fails or returns a non-success code, so the flow still gets a status to route on.
     */
    public static final String STATUS_ERROR = "ERROR";

    /**
     * StatusCompleteFragment reads KEY_CONTACT (the device's phone number, which registration
     * stores) from this preferences file, so the names must stay in step.
     */
    public static final String SuperheroPrefsFile = "SuperheroPrefsFile";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_posttestnavigation, container, false);

    }

    @Override
    public void selected() {
        super.selected();

        // The checkpoint is set before any request is made, so it holds even when the later calls
        // fail.
        InsuranceFeature
                .getInsuranceFlow(context)
                .setState(InsuranceFlowParent.CheckPoint.Eligibility);

        // The comparison ignores case, so "BYOD" and "byod" both take the session-upload branch.
        String insuranceFlow = context.getResources().getString(R.string.insurance_flow);
        if (insuranceFlow.equalsIgnoreCase("byod")) {
            requestNewTestSessionID();
        } else {
            getInsuranceTestStatus();
        }
    }

    public final void requestNewTestSessionID() {
        // Falls back to an empty string when no activation code is stored.
        String deviceId = ClientSettings.getKeyValue(context, "activationcode", "");
        InsuranceWebservices insuranceWebservices = new InsuranceWebservices();
        Call<InsuranceStatusDTO> lastTestSessionCall = insuranceWebservices.sendLastTestSession(
                context,
                Hub.getSettings(context).getTagCode(),
                ClientSettings.getInsuranceTestSessionId(context),
                deviceId);

        lastTestSessionCall.enqueue(new Callback<InsuranceStatusDTO>() {
            @Override
            public void onResponse(@NotNull Call<InsuranceStatusDTO> call, @NotNull Response<InsuranceStatusDTO> response) {
                // Callbacks can arrive after the fragment has left its activity; the guard keeps
                // requireActivity from throwing and skips touching a dying activity's fragment
                // manager.
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    ProgressModalDialog.remove(requireActivity().getSupportFragmentManager());
                }
                if (!response.isSuccessful()) {
                    Log.e("insurance", "requestNewTestSessionID  ERROR " + ErrorUtils.parseError(response).toString());
                    // On a non-success code the user gets an alert and stays on this scene; no
                    // status request follows.
                    AlertUtils.failureAlertDialog(getPlayer().getActivity(), "", ErrorUtils.getFailureMessage(context, response));
                    return;
                }
                // Only a successful upload leads on to the status request, so the status reflects
                // the session just sent.
                getInsuranceTestStatus();

            }

            @Override
            public void onFailure(@NotNull Call<InsuranceStatusDTO> call, @NotNull Throwable error) {
                Log.e("insurance", "requestNewTestSessionID  ERROR " + error.getMessage());
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    ProgressModalDialog.remove(requireActivity().getSupportFragmentManager());
                }
                ErrorUtils.getErrorMessage(context, error);
                AlertUtils.failureAlertDialog(getPlayer().getActivity(), "", ErrorUtils.getErrorMessage(context, error));
            }
        });
    }

    public final void getInsuranceTestStatus() {
        // Each callback below removes this dialog before navigating. It is not shown once the
        // fragment is detached, as when the last test session's response comes after the user left.
        if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
            ProgressModalDialog.add(context.getString(R.string.common__please_wait), requireActivity().getSupportFragmentManager());
        }
        InsuranceStatusWebcall insuranceStatusWebcall = new InsuranceStatusWebcall(context);
        // The tag code from the hub settings identifies which status to fetch.
        Call call = insuranceStatusWebcall.getInsuranceStatus(Hub.getSettings(context).getTagCode());
        call.enqueue(new Callback<InsuranceStatusDTO>() {
            @Override
            public void onResponse(@NotNull Call<InsuranceStatusDTO> call, @NotNull Response<InsuranceStatusDTO> response) {
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    ProgressModalDialog.remove(requireActivity().getSupportFragmentManager());
                }

                if (!response.isSuccessful()) {
                    showInsuranceTestStatus(STATUS_ERROR); // go to error screen if the response false
                    return;
                }

                // Policy-Status - ERROR / CANCELLED / FAILED / INSURED / PENDING / WAITING_IMEI_UPLOAD
                InsuranceStatusDTO insuranceStatusDTO = response.body();
                // Stored before navigating so the completed-status scene can read the policy
                // number when it is selected.
                ClientSettings.setPolicyNumber(context, insuranceStatusDTO.policyNumber);
                showInsuranceTestStatus(insuranceStatusDTO.status);
            }

            @Override
            public void onFailure(@NotNull Call<InsuranceStatusDTO> call, @NotNull Throwable t) {
                if (getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing()) {
                    ProgressModalDialog.remove(requireActivity().getSupportFragmentManager());
                }
                showInsuranceTestStatus(STATUS_ERROR); // go to error screen when failure occurs
            }
        });
    }

    /**
     * The analytics event is sent first, then the current scene is replaced by whatever scene the
     * flow maps this status to.
     */
    public final void showInsuranceTestStatus(String statusPolicy) {
        sendAnalyticsEvent(context, statusPolicy);
        getPlayer().nav().replace(InsuranceFeature.getInsuranceFlow(context).getPlayForStatus(context, statusPolicy));
    }

    public void sendAnalyticsEvent(Context context, String statusPolicy) {
        // A String switch uses case-sensitive equals, so "insured" in lower case matches no case
        // and is reported as ERROR_STATE, as is STATUS_ERROR itself.
        switch (statusPolicy) {
            case STATUS_PROTECTED:
                AnalyticsTracker.sendAnalyticsEvent(context, InsuranceAnalyticsEvent.PROTECTED_STATE, "");
                break;
            case STATUS_IMEI:
                AnalyticsTracker.sendAnalyticsEvent(context, InsuranceAnalyticsEvent.PROTECTION_IMEI_STATE , "");
                break;
            case STATUS_PENDING:
                AnalyticsTracker.sendAnalyticsEvent(context, InsuranceAnalyticsEvent.PROTECTION_PENDING_STATE, "");
                break;
            case STATUS_FAILED:
                AnalyticsTracker.sendAnalyticsEvent(context, InsuranceAnalyticsEvent.INELIGIBLE_STATE,"");
                break;
            case STATUS_CANCELLED:
                AnalyticsTracker.sendAnalyticsEvent(context, InsuranceAnalyticsEvent.INELIGIBLE_STATE,"");
                break;
            default:
                AnalyticsTracker.sendAnalyticsEvent(context, InsuranceAnalyticsEvent.ERROR_STATE, "");
        }
    }

}
