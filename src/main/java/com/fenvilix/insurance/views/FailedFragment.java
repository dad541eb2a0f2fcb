/*
 * Shows how many device tests failed and lets the user open the full test summary, while it
 * listens on the test result bus. A result that counts as new marks the screen as changed. On the
 * next onResume the mark is cleared, the last test session ID is sent to the insurance service,
 * and the player moves to the eligibility checkpoint scene however that call ends. Each resume
 * also recounts the failed tests and shows or hides the failed-tests block. The bus subscription
 * runs from onCreateView to onDestroyView.
 */
package com.fenvilix.insurance.views;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.insurance.InsuranceFlow;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.utils.DeviceHealthUtils;
import com.fenvilix.insurance.webservices.InsuranceWebservices;
import com.fenvilix.insurance.webservices.dto.InsuranceStatusDTO;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FailedFragment extends PlayerBaseFragment implements IPlayFragment, TestResultBus.TestResultInterface {

    public TextView testsFailedTextView;
    public TextView testsFailedLinkTextView;
    public LinearLayout failedTestsLayout;

    /**
     * Set in onTestResult and cleared in onResume, launchTestSummary and onDestroyView; being
     * volatile, a write made on the thread that delivers bus results is visible to the main
     * thread.
     */
    public volatile boolean testResultsChangedSinceFragmentLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View mainView = inflater.inflate(R.layout.fragment_failed, container, false);

        testsFailedTextView    = mainView.findViewById(R.id.testsFailed);
        failedTestsLayout      = mainView.findViewById(R.id.failedTestsLayout);
        testsFailedLinkTextView = mainView.findViewById(R.id.testsFailedLink);

        // The underlined link and the view-tests button both go through launchTestSummary.
        testsFailedLinkTextView.setOnClickListener(view -> {launchTestSummary();});

        TestResultBus.subscribeToTestResults(this);

        mainView.findViewById(R.id.viewTestsButton).setOnClickListener(view -> {launchTestSummary();});

        return mainView;
    }

    /**
     * Clears the flag first, so only results that arrive after the summary opens cause a resend
     * when the user comes back. It then installs an insurance test manager on the diagnostics
     * session and builds the result set, in that order, before the hub opens the results screen.
     */
    private synchronized void launchTestSummary(){
        testResultsChangedSinceFragmentLoaded = false;
        DiagnosticsSession.get(context).setTestSessionManager(new InsuranceTestManager(context));
        DeviceHealthUtils.createSetOfTestsResults(context);
        Hub.getInstance(context).launch("DeviceTests", "RESULTS");
    }
    /**
     * Shows a blocking progress bar, then posts the tag code and the stored test session ID. On
     * success, on an HTTP error and on a network failure alike, it removes the bar and moves the
     * player to the eligibility checkpoint; only the two error paths log.
     */
    private void sendLastTestSessionID() {
        ProgressBar.add(getActivity());
        DiagnosticsSettingsAdapter testSettings = new DiagnosticsSettingsAdapter(context);
        InsuranceWebservices insuranceWebServices = new InsuranceWebservices();
        insuranceWebServices.sendLastTestSession(context, Hub.getSettings(context).getTagCode(), testSettings.getTestSessionId(), null).enqueue(new Callback<InsuranceStatusDTO>() {
            @Override
            public void onResponse(@NonNull Call<InsuranceStatusDTO> call, @NonNull Response<InsuranceStatusDTO> response) {
                if (!response.isSuccessful()) {
                    Log.e("insurance", "sendLastTestSession ".concat(" ERROR ").concat(ErrorUtils.parseError(response).toString()));
                    ProgressBar.remove();

                    getPlayer().nav().replace((InsuranceFlow.get(context)
                            .getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.Eligibility)));
                    return;
                }
                ProgressBar.remove();
                getPlayer().nav().replace((InsuranceFlow.get(context)
                        .getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.Eligibility)));

            }

            @Override
            public void onFailure(@NonNull Call<InsuranceStatusDTO> call, @NonNull Throwable t) {
                Log.e("insurance", "sendLastTestSession  ERROR " + t.getMessage());

                ProgressBar.remove();
                getPlayer().nav().replace((InsuranceFlow.get(context)
                        .getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.Eligibility)));
            }
        });
    }

    @Override
    public void onResume(){

        super.onResume();

        // The flag is cleared before the request goes out, so a second resume while it is in
        // flight sends nothing unless another new result arrives.
        if(testResultsChangedSinceFragmentLoaded){
            testResultsChangedSinceFragmentLoaded = false;
            sendLastTestSessionID();
        }
        final int failedTestCount = DeviceHealthUtils.testResultFailedCount(context);

        // Example: three failed tests put "3" into the format string and show the block. A count
        // of zero hides the block and leaves the old text unchanged.
        if (failedTestCount > 0) {
            failedTestsLayout.setVisibility(View.VISIBLE);
            testsFailedTextView.setText(String.format(context.getString(R.string.insurance__tests_failed), String.valueOf(failedTestCount)));
            SpannableString content = new SpannableString(context.getString(R.string.common__view));
            // The underline covers the whole link string, from index 0 to its length.
            content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
            testsFailedLinkTextView.setText(content);
        }
        else {
            failedTestsLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTestResult(TestResult testResult) {
       // A result for which isNewTestsResult is true sets the flag. A later result for which
       // isNewTestsResult is false leaves a pending resend in place.
       if (DeviceHealthUtils.isNewTestsResult(testResult)) {
           testResultsChangedSinceFragmentLoaded = true;
       }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag here stops results received by this view from being sent after the
        // view is rebuilt.
        TestResultBus.unsubscribeFromTestResults(this);
        testResultsChangedSinceFragmentLoaded = false;
    }
}
