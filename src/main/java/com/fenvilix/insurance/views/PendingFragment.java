/*
 * Pending scene that shows how many device tests failed, links to the test summary, and offers a
 * shortcut to notification settings when notifications are off. It subscribes to TestResultBus
 * when its view is built and unsubscribes when the view is destroyed. While subscribed, a new test
 * result sets a flag. The next onResume then uploads the current test session id and, whatever the
 * outcome, replaces this scene with the Eligibility checkpoint scene. The failed-test count and
 * the notification prompt are refreshed on every resume.
 */
package com.fenvilix.insurance.views;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.NotificationManagerCompat;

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

/**
 * When eligibility is 'PENDING'
 * Users will see this scene
 */

public class PendingFragment extends PlayerBaseFragment implements IPlayFragment, TestResultBus.TestResultInterface {
    public TextView testsFailedLinkTextView;
    public TextView testsFailedTextView;
    public TextView notificationPermissiontextView;
    public LinearLayout failedtestsLayout;
    /**
     * Set by onTestResult; cleared by launchTestSummary, by onResume before it resends, and by
     * onDestroyView.
     */
    public boolean testResultsChangedSinceFragmentLoaded = false;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pending, container, false);
        notificationPermissiontextView = view.findViewById(R.id.permissionDescription);
        testsFailedTextView = view.findViewById(R.id.testsFailed);
        testsFailedLinkTextView = view.findViewById(R.id.testsFailedLink);
        failedtestsLayout = view.findViewById(R.id.failedTestsLayout);

        Button viewTestsButton = view.findViewById(R.id.viewTestsButton);
        // The button and the underlined link both open the same test summary.
        viewTestsButton.setOnClickListener((vw) -> launchTestSummary());

        // Stays subscribed until onDestroyView, so results that arrive while the summary screen is
        // in front still set the flag.
        TestResultBus.subscribeToTestResults(this);
        testsFailedLinkTextView.setOnClickListener((vw) -> launchTestSummary());

        return view;
    }

    /**
     * The flag is cleared before launching, so only results produced after the summary opens
     * trigger a resend on return.
     */
    private synchronized void launchTestSummary() {
        testResultsChangedSinceFragmentLoaded = false;
        // The InsuranceTestManager is installed on the diagnostics session before the result set
        // is built and the results screen is launched.
        DiagnosticsSession.get(context).setTestSessionManager(new InsuranceTestManager(context));
        DeviceHealthUtils.createSetOfTestsResults(context);
        Hub.getInstance(context).launch("DeviceTests", "RESULTS");
    }

    private void sendLastTestSessionID() {
        ProgressBar.add(getActivity());
        DiagnosticsSettingsAdapter diagnosticsSettings = new DiagnosticsSettingsAdapter(context);
        InsuranceWebservices insuranceWebservices = new InsuranceWebservices();
        // No device id is sent here, unlike the byod upload in the navigation scene.
        Call<InsuranceStatusDTO> lastTestSessionCall = insuranceWebservices.sendLastTestSession(
                context,
                Hub.getSettings(context).getTagCode(),
                diagnosticsSettings.getTestSessionId(),
                null);

        lastTestSessionCall.enqueue(new Callback<InsuranceStatusDTO>() {
            @Override
            public void onResponse(@NonNull Call<InsuranceStatusDTO> call, @NonNull Response<InsuranceStatusDTO> response) {
                // Success and error both end on the Eligibility scene; an error is only logged.
                if (!response.isSuccessful()) {
                    Log.e("insurance", "sendLastTestSession  ERROR " + ErrorUtils.parseError(response).toString());
                    ProgressBar.remove();
                    getPlayer()
                        .nav()
                        .replace(InsuranceFlow.get(context).getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.Eligibility));

                    return;
                }
                ProgressBar.remove();
                getPlayer()
                        .nav()
                        .replace(InsuranceFlow.get(context).getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.Eligibility));
            }

            @Override
            public void onFailure(@NonNull Call<InsuranceStatusDTO> call, @NonNull Throwable error) {
                Log.e("insurance", "sendLastTestSession  ERROR " + error.getMessage());
                // A network failure also moves on to the Eligibility scene, so the user is not
                // left on this scene.
                ProgressBar.remove();
                getPlayer()
                        .nav()
                        .replace(InsuranceFlow.get(context).getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.Eligibility));

            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();

        // Clearing the flag before sending means a second resume does not upload the same session
        // again.
        if (testResultsChangedSinceFragmentLoaded) {
            testResultsChangedSinceFragmentLoaded = false;
            sendLastTestSessionID();
        }

        int testResultFailedCount = DeviceHealthUtils.testResultFailedCount(context);
        if (testResultFailedCount > 0) {
            failedtestsLayout.setVisibility(View.VISIBLE);
            String testsFailedString = context.getString(R.string.insurance__tests_failed);
            // The count is passed as a string to the resource's format placeholder; with 3
            // failures the placeholder receives "3".
            String mainString = String.format(testsFailedString, String.valueOf(testResultFailedCount));
            testsFailedTextView.setText(mainString);

            String viewTestResultsString = context.getString(R.string.common__view);
            SpannableString spannableString = new SpannableString(viewTestResultsString);
            // Underlines the whole text so it reads as a link; flags of 0 use the default span
            // behaviour.
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);
            testsFailedLinkTextView.setText(spannableString);
        } else {
            failedtestsLayout.setVisibility(View.GONE);
        }

        // Rechecked on each resume, so after the user enables notifications in settings and
        // returns, the prompt is hidden.
        if (!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
            String permissionsString = context.getString(R.string.insurance__pending_notifications_turn_on);
            SpannableString spannableString = new SpannableString(permissionsString);
            spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

            notificationPermissiontextView.setText(spannableString);
            notificationPermissiontextView.setVisibility(View.VISIBLE);

            notificationPermissiontextView.setOnClickListener((vw) -> {
                Intent i = new Intent();
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // Opens the system app-details settings page for this app's own package.
                i.setData(Uri.fromParts("package", context.getPackageName(), null));
                startActivity(i);
            });
        } else {
            notificationPermissiontextView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onTestResult(TestResult result) {
        // A result for which isNewTestsResult is true sets the flag. A later result for which
        // isNewTestsResult is false leaves a pending resend in place.
        if (DeviceHealthUtils.isNewTestsResult(result)) {
            testResultsChangedSinceFragmentLoaded = true;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the subscription made in onCreateView, so a rebuilt view does not leave an
        // old listener registered.
        TestResultBus.unsubscribeFromTestResults(this);
        testResultsChangedSinceFragmentLoaded = false;
    }


}
