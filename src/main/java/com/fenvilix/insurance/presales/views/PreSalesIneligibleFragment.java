/*
 * Shows the pre-sales ineligible screen, from which the user can open the device test results
 * screen. While the view exists, the fragment listens on the test result bus. If new results have
 * arrived by the time it resumes, it sends the latest test session id to the insurance webservice
 * and then moves the flow on. When the journey-id-expired setting is on, the screen shows a repeat
 * button instead of the tests button. That button clears the stored journey id and restarts the
 * pre-sales flow from its start scene.
 */
package com.fenvilix.insurance.presales.views;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.insurance.InsuranceFlow;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.presales.PreSalesInsuranceFlow;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.DeviceHealthUtils;
import com.fenvilix.insurance.webservices.InsuranceWebservices;
import com.fenvilix.insurance.webservices.dto.InsuranceStatusDTO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreSalesIneligibleFragment extends PlayerBaseFragment implements IPlayFragment, TestResultBus.TestResultInterface
{
    /**
     * Written by the test bus callback and read in onResume, so it is volatile. It holds a running
     * OR of all results' verdicts, not only the latest one.
     */
    public volatile boolean testResultsChangedSinceFragmentLoaded = false;
    /**
     * Assigned in onCreateView; onResume uses it again, so the view must have been created before
     * the first resume.
     */
    public Button viewTestsButton;
    public Button repeatButton;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pre_sales_ineligible, container, false);
        // Paired with the unsubscribe in onDestroyView. Between the two, onTestResult may set the
        // changed flag at any time.
        TestResultBus.subscribeToTestResults(this);
        viewTestsButton = view.findViewById(R.id.viewTestsButton);
        repeatButton = view.findViewById(R.id.repeatButton);
        TextView screenTitleTxt = view.findViewById(R.id.screenTitleTxt);
        // Default title. It is replaced just below when the journey has expired.
        screenTitleTxt.setText((context.getResources().getString(R.string.insurance__pre_sales_ineligible_text)));

        viewTestsButton.setOnClickListener(v -> launchTestSummary());

        // PreSalesStartFragment sets this setting to true when the server's journey id differs
        // from the stored, non-empty one.
        if(ClientSettings.getKeyValue(context, "insurance_journey_id_expired", false)) {
            screenTitleTxt.setText( context.getResources().getString(R.string.common__journey_id_expired) );
            repeatButton.setVisibility(View.VISIBLE);
            viewTestsButton.setVisibility(View.GONE);
            repeatButton.setOnClickListener(v -> {
                // The flag is cleared first so that re-entering this scene later does not show the
                // expired state again. The journey id is then wiped from both the hub settings and
                // ClientSettings before the flow restarts at the start scene.
                ClientSettings.setKeyValue(context, "insurance_journey_id_expired", false );
                Hub.getSettings(context).setJourneyId(null);
                ClientSettings.setInsuranceJourneyId(context,null);
                getPlayer().nav().cancel();
                new PreSalesInsuranceFlow( context ).run( InsuranceFlowParent.CheckPoint.PreSalesStartScene);
            });
        }
        return view;
    }

    /**
     * Clears the changed flag so that only results reported after this launch trigger a send on
     * the next resume. It also installs an InsuranceTestManager as the session manager, and
     * sendLastTestSessionID reads the session id back from that manager.
     */
    synchronized private void launchTestSummary() {
        this.testResultsChangedSinceFragmentLoaded = false;
        DiagnosticsSession.get(context).setTestSessionManager(new InsuranceTestManager(context));
        DeviceHealthUtils.createSetOfTestsResults(context);
        Hub.getInstance( context ).launch( "DeviceTests", "RESULTS" );
    }

    public final void sendLastTestSessionID()
    {
        // The progress bar added here is removed in every callback branch below.
        ProgressBar.add(getActivity());
        ITestSessionManager iTestSessionManager = DiagnosticsSession.get( context ).getTestSessionManager();
        InsuranceWebservices insuranceWebservices = new InsuranceWebservices();
        Call<InsuranceStatusDTO> insuranceStatus = insuranceWebservices.sendLastTestSession(context, Hub.getSettings(context).getTagCode(), iTestSessionManager.getTestSessionId(), null);
        insuranceStatus.enqueue(new Callback<InsuranceStatusDTO>()
        {
            @Override
            public void onResponse(@NonNull Call<InsuranceStatusDTO> call, @NonNull Response<InsuranceStatusDTO> response) {

                // Successful and unsuccessful HTTP responses both end at the final scene. Only a
                // transport failure (onFailure) goes back to the Eligibility checkpoint.
                if (!response.isSuccessful())
                {
                    ProgressBar.remove();
                    getPlayer().nav( ).replace( InsuranceFlow.get( context ).getSceneForCheckPoint( InsuranceFlowParent.CheckPoint.PreSalesFinalScene ) );
                    return;
                }
                ProgressBar.remove();
                getPlayer().nav( ).replace( InsuranceFlow.get( context ).getSceneForCheckPoint( InsuranceFlowParent.CheckPoint.PreSalesFinalScene ) );
            }
            @Override
            public void onFailure(@NonNull Call<InsuranceStatusDTO> call, @NonNull Throwable t)
            {
                Log.e("insurance","sendLastTestSession  ERROR " +t.getMessage());
                ProgressBar.remove();
                getPlayer().nav( ).replace( InsuranceFlow.get( context ).getSceneForCheckPoint( InsuranceFlowParent.CheckPoint.Eligibility ) );
            }
        });
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is reset before sending, so a second resume with no new results does not send
        // again.
        if(this.testResultsChangedSinceFragmentLoaded){
            testResultsChangedSinceFragmentLoaded = false;
            sendLastTestSessionID();
        }

        viewTestsButton.setOnClickListener(view-> launchTestSummary());
    }

    @Override
    public void onTestResult(TestResult testResult) {
        // Only results that DeviceHealthUtils reports as new raise the flag. Nothing in this
        // method lowers it.
        if (DeviceHealthUtils.isNewTestsResult( testResult )) {
            testResultsChangedSinceFragmentLoaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        TestResultBus.unsubscribeFromTestResults(this);
        // Resetting after unsubscribing means a recreated view starts with no pending send.
        testResultsChangedSinceFragmentLoaded = false;
    }
}
