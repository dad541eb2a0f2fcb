/*
 * Start scene of the pre-sales insurance flow. It titles the screen with the device's marketing
 * name, marks insurance as started in ClientSettings, and moves to the NextSteps checkpoint scene
 * on submit. On every resume it fetches the device test configuration for the tag code, stores it
 * in InsurancePrefsFile and records the first test's usdk flag. When selected, it may skip
 * straight to the pre-sales final scene, using a condition that depends on whether BMP is enabled.
 */
package com.fenvilix.insurance.views;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.insurance.InsuranceFlow;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.presales.PreSalesInsuranceFlow;
import com.fenvilix.insurance.utils.AlertUtils;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.webservices.InsuranceTestsWebCall;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class StartInsuranceFragment extends PlayerBaseFragment implements IPlayFragment  {

    /**
     * The same file name is used to store the test configuration and to read the stored validity
     * status in selected.
     */
    public final static String SHAREDPREF_DEVICETESTS = "InsurancePrefsFile"; // name of the SharedPreference file
    public View view;
    public Button submitButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_initial_insurance, container, false);
        ClientSettings.setKeyValue(context, "insurance_started_value", true);
        wireView();

        return view;

    }

    private void wireView() {
        TextView screenTitleText = view.findViewById(R.id.screenTitleText);
        submitButton = view.findViewById(R.id.submitButton);

        screenTitleText.setText(StartInsuranceFragment.formatProtectDeviceText(context));

        ClientSettings.setKeyValue(context, "insurance_started_value", true );

        submitButton.setOnClickListener(v -> {
            // Disabled on the first tap so a quick second tap cannot replace the scene twice.
            submitButton.setEnabled(false);

            getPlayer()
                    .nav()
                    .replace(InsuranceFlow.get(context).getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.NextSteps));
        });
    }

    public static String formatProtectDeviceText(Context context) {
        String marketingName = Hub.getSettings(context).getMarketingName();
        // The marketing name fills the format placeholder of the title resource.
        return String.format(context.getString(R.string.insurance__home_device_title_description), marketingName);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The configuration is fetched again on each resume, so it is refreshed whenever the user
        // returns to this scene.
        callGetDeviceTests();
    }

    private void callGetDeviceTests() {
        if (getActivity() != null) {
            ProgressBar.add(requireActivity());
        }
        InsuranceTestsWebCall insuranceTestsWebCall = new InsuranceTestsWebCall(context);
        Call call = insuranceTestsWebCall.requestDeviceTests(Hub.getSettings(context).getTagCode());

        call.enqueue(new Callback<TestConfigDTO>() {
            @Override
            public void onResponse(@NotNull Call<TestConfigDTO> call, @NotNull Response<TestConfigDTO> response) {
                // The progress bar is removed only while the fragment is still attached to an
                // activity.
                if (getActivity() != null) {
                    ProgressBar.remove();
                }

                if (!response.isSuccessful()) {
                    Log.e("insurance", "requestDeviceTests  ERROR " + ErrorUtils.parseError(response).toString());
                    String message = ErrorUtils.getFailureMessage(context, response);
                    AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), message);
                    return;
                }

                TestConfigDTO testConfigDTO = response.body();
                // get(0) below is read only when the list is not empty.
                List<TestConfigDTOBase> tests = testConfigDTO.getTests();

                HelperClass helperClass = new HelperClass();
                // The list is stored even when it is empty; only the usdk flag below needs at
                // least one entry.
                helperClass.storeInsuranceTestsConfig(context, tests, SHAREDPREF_DEVICETESTS);
                if (!tests.isEmpty()) {
                    ClientSettings.setKeyValue(context, "is_usdk_enabled", tests.get(0).isUsdk()); // store this value in client settings
                }

            }

            @Override
            public void onFailure(@NotNull Call<TestConfigDTO> call, @NotNull Throwable t) {
                if (getActivity() != null) {
                    ProgressBar.remove();
                }

                Log.e("insurance", "requestDeviceTests  ERROR " + t.getMessage());
                String message = ErrorUtils.getErrorMessage(context, t);
                AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), message);

            }
        });
    }

    @Override
    public void selected() {
        super.selected();
        // Defaults to an empty string when no final value has been stored.
        String insuranceValue = ClientSettings.getKeyValue(context, "insurance_final_value", "");
        // Despite its name, this variable holds the "insurance_value_expired" flag, which defaults
        // to false.
        boolean insuranceValueAccepted = ClientSettings.getKeyValue(context, "insurance_value_expired", false);

        // In the other branch && binds tighter than ||. An expired value alone is enough to skip;
        // otherwise both a session id other than -1 and a non-empty final value are needed. For
        // example, session id 12 with an empty final value does not skip.
        if (new SettingsAdapter(context).isBMPEnabled()) {
            HelperClass helperClass = new HelperClass();
            // BMP enabled: go to the final scene when the value expired or a validity status is stored
            if (insuranceValueAccepted || helperClass.getStoredInsuranceValidityStatus(context, SHAREDPREF_DEVICETESTS) != null) {
                PreSalesInsuranceFlow.get(context).setState(InsuranceFlowParent.CheckPoint.PreSalesFinalScene);

                // The current navigation is cancelled before the pre-sales flow runs from the
                // state set just above.
                getPlayer().nav().cancel();
                PreSalesInsuranceFlow.get(context).run();
            }
        } else {
            // otherwise go to the final scene when the value expired, or a test session and a final value exist
            if (insuranceValueAccepted || ClientSettings.getInsuranceTestSessionId(context) != -1 && !insuranceValue.isEmpty()) {
                PreSalesInsuranceFlow.get(context).setState(InsuranceFlowParent.CheckPoint.PreSalesFinalScene);

                getPlayer().nav().cancel();
                PreSalesInsuranceFlow.get(context).run();
            }
        }

    }

}
