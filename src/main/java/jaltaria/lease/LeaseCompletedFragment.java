/*
 * Shows the last screen of a lease assessment and, each time the screen resumes, sends the user's
 * answers and asks the lease service for a status. With BMP enabled, submitAssessment first
 * uploads a BMP report of the answered questions and, only on success, calls requestLeaseStatus,
 * which queries validateLease2 through LeaseStatusCallback. Otherwise requestLeaseStatus sends the
 * answers with the test session id directly. Either successful reply stores the punch-out URL and
 * lease prefs and calls updateViews, which picks the Google-account sign-out panel or the
 * completion text by flow type. settings and the view fields are set in initViews, so onCreateView
 * must run before the other methods.
 */
package jaltaria.lease;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.ui.CheckGoogleAccounts;
import com.fenvilix.healthchecker.lease.webservices.ConsumeFeatureLicenseWS;
import com.fenvilix.healthchecker.lease.webservices.LeaseInfo;
import com.fenvilix.healthchecker.lease.webservices.dto.ConditionAssessment;
import com.fenvilix.healthchecker.lease.webservices.dto.LeaseStatusDTO;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.LeaseTestManager;
import com.fenvilix.healthchecker.session.bmp.BmpConditionAssessment;
import com.fenvilix.healthchecker.session.bmp.BmpTestResultDto;
import com.fenvilix.healthchecker.session.bmp.ReportDetailsDto;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.stats.UsageSummaryManager;
import com.fenvilix.healthchecker.webservices.TestResultUploadWS;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.ArrayList;
import java.util.List;

import jaltaria.questions.QuestionStore;
import jaltaria.evaluation.LeasePrefs;
import jaltaria.evaluation.TestResultCache;
import jaltaria.leaseapi.LeaseClient;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Receives test results through TestResultBus only while its view exists; the public static
 * helpers give LeaseStatusCallback access to the punch-out URL, the context, the view refresh and
 * the error dialog.
 */
public class LeaseCompletedFragment  extends PlayerBaseFragment implements IPlayFragment, TestResultBus.TestResultInterface {

    public static final String TAG = "LeaseCompletedFrag";

    /**
     * Flow type values compared case-insensitively with settings.getLeaseFlowType(); any other
     * value shows the completion layout with whatever texts the layout already holds.
     */
    public final String auditFlowType = "audit";
    public final String returnFlowType = "return";

    /**
     * Set by onTestResult from TestResultCache, and cleared by onResume, onDestroyView and
     * startDiagnostics; volatile, so a write made on one thread is seen on the others.
     */
    public volatile boolean testResultPending = false;

    public SettingsAdapter settings;
    public LinearLayout assessmentCompleteLayout;
    public TextView titleText;
    public TextView subTitleText;
    public Button punchOutButton;
    /**
     * Empty until a successful status reply supplies a URL; the punch-out button is shown, and its
     * click acts, only while this is non-empty.
     */
    public String punchOutUrl = "";
    public View rootView;
    public CheckGoogleAccounts googleAccountsChecker;
    public ConstraintLayout googleAccountsView;
    /**
     * Request code for the system sync-settings screen opened by the settings button and checked
     * in onActivityResult.
     */
    public static final int REQUEST_CODE_SYNC_SETTINGS = 204;
    /**
     * One handler and one Runnable instance, so removeCallbacks cancels exactly the submission
     * that onResume posted.
     */
    private final Handler submitHandler = new Handler(Looper.getMainLooper());
    private final Runnable submitRunnable = this::submitAssessment;

    @Override
    public boolean isSelected()
    {
        return super.isSelected();
    }

    @Override
    public void onActivityResult( final int requestCode, final int resultCode, final Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the sync-settings screen counts: the account check is recorded as
        // complete in diagnostics settings, and both the Google-account panel and the punch-out
        // button are hidden. Any other result leaves the screen as it was.
        if (requestCode == REQUEST_CODE_SYNC_SETTINGS) {
            if (resultCode == Activity.RESULT_OK) {
                // The user accepted the request
                Timber.d("User accepted Play Services Auth Request.");
                DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
                diagnosticsSettingsAdapter.setOreoAccountCheckComplete(true);

                googleAccountsView.setVisibility(View.GONE);
                punchOutButton.setVisibility(View.GONE);

            }
        }

    }

    @Nullable
    @Override
    public View onCreateView( @NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG, "onCreateView: ");

        rootView = inflater.inflate(R.layout.fragment_lease_completed, container, false);

        // Paired with the unsubscribe in onDestroyView, so results arrive only while this view
        // exists.
        TestResultBus.subscribeToTestResults(this);

        // Created once per view; updateViews and onRequestPermissionsResult both call into it.
        googleAccountsChecker = new CheckGoogleAccounts(context, getActivity());

        // initViews also creates settings, which every later method reads.
        initViews();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        TestResultBus.unsubscribeFromTestResults(this);
        // A result flagged while this view existed is dropped along with the view.
        testResultPending = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {

        // Checks each requested permission's current grant rather than grantResults. A denied one
        // sets the checker's don't-ask-again flag, and each granted one starts the account check,
        // so two granted permissions start it twice.
        for(String permission : permissions) {

            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                googleAccountsChecker.noAccountsPermissionsDontAskAgain = true;

            }
            else
            {
                googleAccountsChecker.initiateOreoAccountCheck();
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onPause() {
        // Cancels a submission still waiting out its one-second delay, so nothing is sent while
        // paused.
        submitHandler.removeCallbacks(submitRunnable);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (testResultPending) {
            testResultPending = false;
        }

        // Removing first keeps at most one submission queued; every resume sends the assessment
        // again after 1000 ms.
        submitHandler.removeCallbacks(submitRunnable);
        submitHandler.postDelayed(submitRunnable, 1000);
    }

    @Override
    public void onTestResult(TestResult result) {
        TestResultCache.isResultNew(context, result);
        // True only when TestResultCache judges this result new.
        testResultPending = TestResultCache.isResultNew(context, result);
    }

    /**
     * Static accessors that LeaseStatusCallback uses to read and write punchOutUrl; setPunchOutUrl
     * returns the value it stored.
     */
    public static String getPunchOutUrl(LeaseCompletedFragment fragment) {
        return fragment.punchOutUrl;
    }

    public static String setPunchOutUrl(LeaseCompletedFragment fragment, String url) {
        fragment.punchOutUrl = url;
        return url;
    }

    // The host context field is not reachable from outside the fragment's class hierarchy
    public static Context getHostContext(LeaseCompletedFragment fragment) {
        return fragment.context;
    }

    /**
     * Let LeaseStatusCallback refresh this fragment's screen or open its retry dialog.
     */
    public static void refreshViews(LeaseCompletedFragment fragment) {
        fragment.updateViews();
    }

    public static void showError(LeaseCompletedFragment fragment, String message) {
        fragment.showErrorDialog(message);
    }

    /**
     * Rebuilds visibility and texts from the current state; a successful status reply calls it
     * after punchOutUrl has been updated.
     */
    public final void updateViews () {

        // In the return flow the Google account status is checked again on every refresh.
        if (settings.getLeaseFlowType().equalsIgnoreCase(returnFlowType)) {
            googleAccountsChecker.checkGoogleAccountStatus();
        }

        if (punchOutButton != null) {
            if(punchOutUrl != null && !TextUtils.isEmpty(punchOutUrl)) {
                punchOutButton.setVisibility(View.VISIBLE);
            } else
            {
                punchOutButton.setVisibility(View.GONE);
            }
        }

        // A return flow with an account still signed in shows the sign-out steps in place of the
        // completion text. Otherwise the completion layout shows: audit reads its strings through
        // the resources, and return passes the resource ids directly.
        if (settings.getLeaseFlowType().equalsIgnoreCase(returnFlowType) &&
                !UsageSummaryManager.isGoogleSignedOut(context)) {
                googleAccountsChecker.initiateOreoAccountCheck();
                googleAccountsView.setVisibility(View.VISIBLE);
                assessmentCompleteLayout.setVisibility(View.GONE);
        } else {
            googleAccountsView.setVisibility(View.GONE);
            assessmentCompleteLayout.setVisibility(View.VISIBLE);

            if (settings.getLeaseFlowType().equalsIgnoreCase(auditFlowType)) {
                titleText.setText(context.getResources().getString(R.string.common__next_steps_completed));
                subTitleText.setText(context.getResources().getString(R.string.lease__completed_description));
            }

            if (settings.getLeaseFlowType().equalsIgnoreCase(returnFlowType)) {
                titleText.setText(R.string.common__next_steps_completed);
                subTitleText.setText(R.string.lease__next_step);
            }
        }
    }

    /**
     * Shows the progress bar; each branch's callback removes it on success, on an error reply and
     * on failure.
     */
    public final void requestLeaseStatus() {

        ProgressBar.add(getActivity());

        if (settings.isBMPEnabled()) {
            // BMP path: waits one second on the calling thread's looper, then calls
            // validateLease2, and LeaseStatusCallback handles the reply.
            new Handler().postDelayed(() -> new ConsumeFeatureLicenseWS(context).validateLease2().enqueue(new LeaseStatusCallback(LeaseCompletedFragment.this)), 1000);
        } else {

            LeaseInfo request = new LeaseInfo();
            QuestionStore questionStore = QuestionStore.getInstance(context);
            List<Question> questions = questionStore.loadQuestions();
            List<ConditionAssessment> assessments = new ArrayList<>();

            // Only answered questions are sent; a null question or one with no selected answer is
            // skipped, so with no answers the list is empty.
            for (Question question : questions)
                if (question != null && question.getSelectedAnswer() != null) {

                    Log.d(TAG, "Question id + answer= " + question.getQuestionId() + " : " + question.getSelectedAnswer().getAnswerValue());

                    ConditionAssessment assessment = new ConditionAssessment();
                    assessment.setQuestion(question.getQuestionId());
                    assessment.setAnswer(question.getSelectedAnswer().getAnswerValue());
                    assessments.add(assessment);
                }
            request.setConditionAssessment(assessments);

            DiagnosticsSession session = DiagnosticsSession.get(context);
            // The id comes from the session's current test manager, which startDiagnostics
            // replaces.
            long testSessionId = session.getTestSessionManager().getTestSessionId();

            LeaseClient client = new LeaseClient(context);
            Call<LeaseStatusDTO> call = client.submitValidation(assessments, testSessionId);
            call.enqueue(new Callback<LeaseStatusDTO>() {
                @Override
                public void onResponse(@NotNull Call<LeaseStatusDTO> call, @NotNull Response<LeaseStatusDTO> response) {

                    ProgressBar.remove();

                    if (response.isSuccessful()) {

                        assert response.body() != null;
                        // For a URL U and session id 42, punchOutUrl becomes U?lease_id=42; a null
                        // or empty URL keeps the previous value.
                        if (response.body().getPunchOutUrl() != null && !TextUtils.isEmpty(response.body().getPunchOutUrl())) {
                            punchOutUrl = response.body().getPunchOutUrl();
                            punchOutUrl += "?lease_id=" + response.body().getSessionId();
                        }
                        LeasePrefs.setBoolean(context, "isLeaseUpdateComplete", true);
                        assert response.body() != null;
                        LeasePrefs.setBoolean(context, "isLeaseEligible", response.body().getEligible());

                        refreshViews(LeaseCompletedFragment.this);

                    } else {
                        // On a non-2xx reply, Retry in the dialog calls requestLeaseStatus again,
                        // not submitAssessment.
                        String errorMessage = ErrorUtils.getFailureMessage(context, response);
                        showErrorDialog(errorMessage);
                    }
                }

                @Override
                public void onFailure(@NotNull Call<LeaseStatusDTO> call, @NotNull Throwable throwable) {
                    Log.e(TAG, "RequestSession ERROR " + ErrorUtils.getErrorMessage(context, throwable));
                    ProgressBar.remove();
                    showErrorDialog(ErrorUtils.getErrorMessage(context, throwable));
                }
            });
        }
    }

    /**
     * Runs from the main-thread handler one second after each onResume.
     */
    public final void submitAssessment() {

        if (settings.isBMPEnabled()) {
            ProgressBar.add(getActivity());
            // The BMP upload carries an empty test result list; only the asset id, the journey id
            // and the answered questions are filled in.
            BmpTestResultDto bmpTestResultDto = new BmpTestResultDto();
            bmpTestResultDto.setTestResultList(new ArrayList<>());
            bmpTestResultDto.setBlanccoAssetId(settings.getBlanccoAssetId());
            bmpTestResultDto.setJourneyId(Hub.getSettings(context).getJourneyId());

            ReportDetailsDto reportDetailsDto = new ReportDetailsDto();
            reportDetailsDto.setQuestions(buildBmpAssessments(QuestionStore.getInstance(context)));

            bmpTestResultDto.setReportDetailsDto(reportDetailsDto);

            new TestResultUploadWS(context).uploadBmpTestResults(true, bmpTestResultDto).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                    if (response.isSuccessful()) {
                        // Status is requested only after the upload succeeds, and the progress bar
                        // is left for requestLeaseStatus's callback to remove.
                        requestLeaseStatus();
                    } else {
                        // Upload errors use a plain alert with no retry, unlike status errors.
                        ProgressBar.remove();
                        Alerts.alertDialog(
                                getActivity(),
                                getPlayer(),
                                context.getString(R.string.common__error),
                                ErrorUtils.getFailureMessage(context, response));
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable throwable) {
                    ProgressBar.remove();
                    Alerts.alertDialog(
                            getActivity(),
                            getPlayer(),
                            context.getString(R.string.common__error),
                            ErrorUtils.getErrorMessage(context, throwable));
                }
            });
        } else {
            // Without BMP, nothing is uploaded before the status request.
            requestLeaseStatus();
        }
    }

    /**
     * Must run once for each inflated rootView and before updateViews, since it assigns settings
     * and every view field.
     */
    @SuppressLint("MissingPermission")
    public final void initViews() {

        assessmentCompleteLayout = rootView.findViewById(R.id.assessmentCompleteLayout);
        settings = new SettingsAdapter(context);


        TextView textView = rootView.findViewById(R.id.stepOne);
        // Each step text comes from an HTML string resource rendered by HtmlUtils.
        textView.setText(HtmlUtils.fromHtml(context, getResources().getString(R.string.lease__sign_out_step_one)));

        textView = rootView.findViewById(R.id.stepTwo);
        textView.setText(HtmlUtils.fromHtml(context, getResources().getString(R.string.lease__sign_out_step_two)));

        textView = rootView.findViewById(R.id.stepThree);
        textView.setText(HtmlUtils.fromHtml(context, getResources().getString(R.string.lease__sign_out_step_three)));

        textView = rootView.findViewById(R.id.stepFour);
        textView.setText(HtmlUtils.fromHtml(context, getResources().getString(R.string.lease__sign_out_step_four)));

        googleAccountsView = rootView.findViewById(R.id.google_accounts_view);

        Button retakeAssessment = rootView.findViewById(R.id.textLink);
        retakeAssessment.setOnClickListener((view) -> startDiagnostics());

        titleText = rootView.findViewById(R.id.screenTitleTxt);
        subTitleText = rootView.findViewById(R.id.subTitleText);

        punchOutButton = rootView.findViewById(R.id.punch_out_button);
        Button openSettings = rootView.findViewById(R.id.settings);

        // Applies the return-flow panel choice before any status reply arrives; updateViews
        // repeats the same test later.
        if (settings.getLeaseFlowType().equalsIgnoreCase(returnFlowType) &&
                !UsageSummaryManager.isGoogleSignedOut(context)) {
            assessmentCompleteLayout.setVisibility(View.GONE);
            googleAccountsView.setVisibility(View.VISIBLE);
        }

        // Marked complete when the view is built, before any reply.
        LeasePrefs.setBoolean(context, "isLeaseUpdateComplete", true);

        punchOutButton.setOnClickListener(view -> {
            // A click does nothing until a URL has been stored.
            if (!TextUtils.isEmpty(punchOutUrl)) {
                launchPunchOutForm();
            }
        });

        openSettings.setOnClickListener( view -> {
            // Sync settings open only while an account is still signed in, started for a result
            // with REQUEST_CODE_SYNC_SETTINGS.
            if (!UsageSummaryManager.isGoogleSignedOut(context)) {
                Intent intent = new Intent(android.provider.Settings.ACTION_SYNC_SETTINGS);
                requireActivity().startActivityForResult(intent, REQUEST_CODE_SYNC_SETTINGS);
            }
        });
    }

    @NonNull
    public final List<BmpConditionAssessment> buildBmpAssessments( final QuestionStore questionStore) {
        final List<Question> questions = questionStore.loadQuestions();
        List<BmpConditionAssessment> bmpConditionAssessments = new ArrayList<>();

        for (Question question : questions) {
            if (question != null && question.getSelectedAnswer() != null) {
                BmpConditionAssessment assessment = new BmpConditionAssessment();
                assessment.setQuestion(question.getQuestionId());
                assessment.setAnswer(question.getSelectedAnswer().getAnswerValue());
                bmpConditionAssessments.add(assessment);
            }
        }

        return bmpConditionAssessments;
    }

    public final void launchPunchOutForm() {

        // Opens punchOutUrl in a one-part player flow holding a web view, titled with the app name
        // and closable from the action bar.
        Part webViewFragment = PartBuilder.Builder()
                .title(settings.getAppName())
                .fragment(WebViewFragment.class, "Lease/PunchOutForm")
                .param("URL", punchOutUrl)
                .actionBarClose(true)
                .transition(PagerTransition.None).build();

        Play flow = PlayBuilder.Builder()
                .addPart(webViewFragment)
                .build();

        // Started from the application context, not the fragment's context.
        PlayerActivity.run(context.getApplicationContext(), flow);
    }

    /**
     * Restarts testing: it clears the pending flag, gives the session a new LeaseTestManager and
     * refreshes the result cache before launching. When the isUsdkEnabled pref is true it runs the
     * common SDK tests flow; otherwise it calls the hub launch with DeviceTests and RESULTS.
     */
    public final synchronized void startDiagnostics() {

        testResultPending = false;

        DiagnosticsSession session = DiagnosticsSession.get(context);
        session.setTestSessionManager(new LeaseTestManager(context));
        TestResultCache.refresh(context);

        if (!LeasePrefs.getBoolean(context, "isUsdkEnabled")) {
            Hub.getInstance(context).launch("DeviceTests", "RESULTS");
        } else {
            Play flow = new CommonSdkTestsFlow().getPlay(context, true, null);
            PlayerActivity.run(context, flow);
        }
    }

    public final void showErrorDialog(String message) {

        // The dialog cannot be cancelled, so the user must pick Retry, which runs
        // requestLeaseStatus again, or Cancel, which only closes it.
        AlertDialog dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog1, which) -> {
                    dialog1.dismiss();
                    requestLeaseStatus();
                })
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog1, which) -> dialog1.dismiss())
                .create();
        dialog.show();
        // Button colours are applied after show().
        FirebaseColor.applyColorToAlertButtons(dialog);
    }
}
