/*
 * Shows the screen that ends a validation run. Once the view is built it marks validation
 * complete, then after one second uploads the answered condition questions. Only a successful
 * upload makes the first session request, which is to partner validity when BMP is enabled and to
 * the last test session status otherwise. That request fills validatePartnerDTO or
 * validationStatusDTO, which decide whether a punch-out button or a results button is shown;
 * webView later reads the same DTO. Returning from the SDK results flow re-runs the upload, a
 * counting test result re-runs the request, and onDestroyView cancels every delayed callback still
 * pending on the handler.
 */
package com.fenvilix.validation.validation.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.bmp.BmpConditionAssessment;
import com.fenvilix.healthchecker.session.bmp.BmpTestResultDto;
import com.fenvilix.healthchecker.session.bmp.ReportDetailsDto;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.webservices.TestResultUploadWS;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.validation.R;
import com.fenvilix.validation.ValidationFlow;
import com.fenvilix.validation.ValidationFlowParent;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.utils.DeviceHealthUtils;
import com.fenvilix.validation.validation.scenes.ValidationResultsSummaryScene;
import com.fenvilix.validation.webservices.ValidatePartnerWS;
import com.fenvilix.validation.webservices.ValidationWebservices;
import com.fenvilix.validation.webservices.dto.ValidatePartnerDTO;
import com.fenvilix.validation.webservices.dto.ValidationStatusDTO;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressLint("LogNotTimber")
public class ValidationCompletedFragment extends PlayerBaseFragment implements IPlayFragment, TestResultBus.TestResultInterface{

    public static final String TAG = "ValidationCompletedFrag";

    public View view;
    public Button viewResults, buttonViewResults;
    public FragmentActivity activity;
    public TextView subtitleText, titleText;
    public Button submitButton;
    /**
     * Written from test-result callbacks and read elsewhere, hence volatile. onTestResult clears
     * it again as soon as it acts, and launchTestSummary, onResume and onDestroyView also reset
     * it, so it holds true only briefly.
     */
    public volatile boolean testResultsChangedSinceFragmentLoaded = false;
    public boolean showExternalIdentifier;
    /**
     * Set from the BMP partner-validity response before its success check. Retrofit's body() is
     * null on an unsuccessful response, so a failed request leaves this null. webView reads its
     * punch-out value.
     */
    public ValidatePartnerDTO validatePartnerDTO;
    /**
     * Set only when the SDK results flow is launched. onResume consumes it to schedule one
     * re-upload.
     */
    public boolean isResultsClicked = false;
    /**
     * Non-BMP counterpart of validatePartnerDTO, filled the same way. webView reads its punch-out
     * URL and SessionId.
     */
    public ValidationStatusDTO validationStatusDTO;
    /**
     * Shared by every delayed step in this class, so that onDestroyView can cancel them all with
     * one call.
     */
    private final Handler handler = new Handler();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_validation_completed, container, false);
        TestResultBus.subscribeToTestResults(this);

        // An activity that was already assigned is kept; getActivity() only fills an empty field.
        if (activity == null) {
            activity = getActivity();
        }
        wireView();
        return view;
    }

    private void wireView() {

        viewResults = view.findViewById(R.id.textLink);
        viewResults.setOnClickListener(v -> launchTestSummary());
        buttonViewResults = view.findViewById(R.id.buttonLink);
        buttonViewResults.setOnClickListener(v -> launchTestSummary());
        subtitleText = view.findViewById(R.id.subTitleText);
        titleText = view.findViewById(R.id.screenTitleTxt);
        submitButton = view.findViewById(R.id.submitButton);
        submitButton.setOnClickListener(v -> webView());
        showExternalIdentifier = this.context.getResources().getBoolean(R.bool.show_external_identifier);
        // Uploading after a one-second delay is what starts the session request, which is made only
        // after a successful upload of the answers. The no-argument Handler posts to the looper of
        // the thread that creates the fragment.
        handler.postDelayed(this::uploadQuestions, 1000L);

        // The completion flag and the Complete checkpoint are written every time the view is
        // wired, before any upload has finished.
        ClientSettings.setKeyValue(context, "isValidationComplete", true);
        ValidationFlow.get(this.context).setState(ValidationFlowParent.CheckPoint.Complete);

    }

    /**
     * Shows progress, then calls one of two endpoints chosen by the BMP setting. On success it
     * sets the title and the button layout; on an HTTP error or a network failure it removes
     * progress and opens the retry dialog, whose retry calls this method again. The upload
     * callback, the retry button and onTestResult all lead here.
     */
    private void requestNewTestSessionID() {
        ProgressBar.add(activity);
        if (new SettingsAdapter(this.context).isBMPEnabled()) {
            new ValidatePartnerWS(this.context).getPartnerValidity().enqueue(
                new Callback<ValidatePartnerDTO>() {
                    @Override
                    public void onResponse(@NonNull Call<ValidatePartnerDTO> call, @NonNull Response<ValidatePartnerDTO> response) {
                        Log.d(TAG, "onResponse: " + response.body());
                        validatePartnerDTO = response.body();
                        if (!response.isSuccessful()) {
                            String failureMessage = ErrorUtils.getFailureMessage(context, response);
                            Log.e(TAG, "requestNewTestSessionID  ERROR " + failureMessage);
                            ProgressBar.remove();
                            alertDialog(failureMessage);
                            return;
                        }

                        titleText.setText(context.getResources().getString(R.string.validation__device_assessment_title));
                        subtitleText.setText(context.getResources().getString(R.string.validation__device_assessment_description));
                        // A punch-out link shows the submit button as the punch-out action beside
                        // the text link. Without one, only the full results button is visible.
                        if (validatePartnerDTO.getPunchout() != null) {
                            submitButton.setVisibility(View.VISIBLE);
                            viewResults.setVisibility(View.VISIBLE);
                            submitButton.setText(context.getString(R.string.validation__final_punchout_button));
                            buttonViewResults.setVisibility(View.GONE);
                        } else {
                            submitButton.setVisibility(View.GONE);
                            viewResults.setVisibility(View.GONE);
                            buttonViewResults.setVisibility(View.VISIBLE);
                            FirebaseColor.detectButton(buttonViewResults);
                        }
                        // The progress indicator is removed unconditionally, as in the non-BMP branch.
                        ProgressBar.remove();
                    }

                    @Override
                    public void onFailure(@NonNull Call<ValidatePartnerDTO> call, @NonNull Throwable t) {
                        ProgressBar.remove();
                        alertDialog(ErrorUtils.getErrorMessage(context, t));
                    }
                }
            );
        } else {
            // The non-BMP request is keyed by the settings' tag code, and unlike the BMP branch it
            // leaves the title and subtitle unchanged.
            new ValidationWebservices().sendLastTestSession(context, Hub.getSettings(context).getTagCode()).enqueue(
                new Callback<ValidationStatusDTO>() {
                    @Override
                    public void onResponse(@NotNull Call<ValidationStatusDTO> call, @NotNull Response<ValidationStatusDTO> response) {
                        Log.d(TAG, "onResponse: " + response.body());
                        validationStatusDTO = response.body();
                        if (!response.isSuccessful()) {
                            String failureMessage = ErrorUtils.getFailureMessage(context, response);
                            Log.e(TAG, "requestNewTestSessionID  ERROR " + failureMessage);
                            ProgressBar.remove();
                            alertDialog(failureMessage);
                            return;
                        }
                        if (validationStatusDTO.getPunchOutUrl() != null) {
                            submitButton.setVisibility(View.VISIBLE);
                            viewResults.setVisibility(View.VISIBLE);
                            submitButton.setText(context.getString(R.string.validation__final_punchout_button));
                            buttonViewResults.setVisibility(View.GONE);
                        } else {
                            submitButton.setVisibility(View.GONE);
                            viewResults.setVisibility(View.GONE);
                            buttonViewResults.setVisibility(View.VISIBLE);
                            FirebaseColor.detectButton(buttonViewResults);
                        }
                        ProgressBar.remove();
                    }

                    @Override
                    public void onFailure(@NotNull Call<ValidationStatusDTO> call, @NotNull Throwable t) {
                        Log.e(TAG, "RequestSession ERROR " + ErrorUtils.getErrorMessage(context, t));
                        ProgressBar.remove();
                        alertDialog(ErrorUtils.getErrorMessage(context, t));
                    }
                }
            );
        }
    }

    private void uploadQuestions() {
        // The BMP upload is a BmpTestResultDto that holds an empty test-result list, the asset id,
        // the journey id and the answered questions. The core path posts the cosmetic answers
        // keyed by the tag code instead.
        if (new SettingsAdapter(context).isBMPEnabled()) {
            ProgressBar.add(this.activity);
            BmpTestResultDto bmpTestResultDto = new BmpTestResultDto();
            bmpTestResultDto.setTestResultList(new ArrayList<>());
            bmpTestResultDto.setBlanccoAssetId(new SettingsAdapter(context).getBlanccoAssetId());
            bmpTestResultDto.setJourneyId(Hub.getSettings(context).getJourneyId());
            ReportDetailsDto reportDetailsDto = new ReportDetailsDto();
            List<BmpConditionAssessment> conditionAssessments = getBmpConditionAssessments(new ValidationTestManager(context));
            reportDetailsDto.setQuestions(conditionAssessments);
            bmpTestResultDto.setReportDetailsDto(reportDetailsDto);

            Call<ResponseBody> uploadCall = new TestResultUploadWS(context).uploadBmpTestResults(true, bmpTestResultDto);
            uploadCall.enqueue(requestSessionAfterUpload());
        } else {
            // The core path posts the answered condition questions for the test session in the
            // same way before the session's validation is asked for.
            ProgressBar.add(this.activity);
            new ValidationWebservices().postValidationCosmeticAnswers(context, Hub.getSettings(context).getTagCode())
                .enqueue(requestSessionAfterUpload());
        }
    }

    /** Asks for the session's validation once an upload has succeeded; a failure shows its error. */
    private <T> Callback<T> requestSessionAfterUpload() {
        // Generic so that one callback serves both the ResponseBody upload call and the core
        // answers call.
        return new Callback<T>() {
            @Override
            public void onResponse(@NonNull Call<T> call, @NonNull Response<T> response) {
                if (response.isSuccessful()) {
                    requestNewTestSessionID();
                } else {
                    ProgressBar.remove();
                    // Upload errors go through Alerts.alertDialog and not this class's retry
                    // dialog, whose retry re-runs only the session request.
                    Alerts.alertDialog(getActivity(), getPlayer(),
                        context.getString(R.string.common__error), ErrorUtils.getFailureMessage(context, response));
                }
            }

            @Override
            public void onFailure(@NonNull Call<T> call, @NonNull Throwable e) {
                ProgressBar.remove();
                Alerts.alertDialog(getActivity(), getPlayer(),
                    context.getString(R.string.common__error), ErrorUtils.getErrorMessage(context, e));
            }
        };
    }

    @NonNull
    public static List<BmpConditionAssessment> getBmpConditionAssessments(ValidationTestManager validationTestManager) {
        List<Question> storedQuestions = validationTestManager.getStoredQuestions();
        List<BmpConditionAssessment> questionList = new ArrayList<>();

        for (Question question : storedQuestions) {
            if (question != null && question.getSelectedAnswer() != null) {
                BmpConditionAssessment conditionAssessment = new BmpConditionAssessment();
                conditionAssessment.setQuestion(question.getQuestionId());
                conditionAssessment.setAnswer(question.getSelectedAnswer().getAnswerValue());
                questionList.add(conditionAssessment);
            }
        }
        return questionList;
    }

    private void alertDialog(String errorMessage) {
        // Not cancelable, so the user must choose. Retry repeats only the session request and not
        // the upload; cancel backs out through the player's navigation.
        AlertDialog alertDialog = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(errorMessage)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog, which) -> {
                    dialog.dismiss();
                    requestNewTestSessionID();
                })
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> {
                    dialog.dismiss();
                    getPlayer().nav().backStack(false).cancel();
                })
                .create();
        alertDialog.show();
        // Colouring the buttons comes after show().
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Builds the punch-out URL from whichever DTO the active mode filled and appends the SIM flag.
     * For example, a non-BMP punch-out "P" with SessionId 42 and no SIM gives
     * "P?validation_id=42&simDetected=false". It relies on a successful session request, because
     * the submit button that calls it is made visible only when a punch-out value is present.
     */
    public final void webView() {
        boolean hasSimCardInserted = hasSimCard();
        String completePunchOutUrl;
        if (new SettingsAdapter(context).isBMPEnabled()) {
             completePunchOutUrl =  validatePartnerDTO.getPunchout() + "?simDetected=" + hasSimCardInserted;
        } else {
            completePunchOutUrl = validationStatusDTO.getPunchOutUrl() + "?validation_id=" + validationStatusDTO.SessionId +"&simDetected=" + hasSimCardInserted;
        }
        Log.d(TAG, "webView: " + completePunchOutUrl);
        // The web view runs as a separate player launched with the application context, titled
        // with the app name and showing a close button.
        PlayerActivity.run(requireContext().getApplicationContext(),
            PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                    .title(new SettingsAdapter(context).getAppName())
                    .fragment(WebViewFragment.class,"Validation/PolicyForm")
                    .param("URL",completePunchOutUrl)
                    .actionBarClose(true)
                    .transition(PagerTransition.None)
                    .build())
                .build()
        );
    }

    public final boolean hasSimCard() {
        // A missing telephony service counts as no SIM. Otherwise the result is hasIccCard().
        TelephonyManager telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return false;
        return telephonyManager.hasIccCard();
    }

    /**
     * Before launching either results flow, installs a fresh ValidationTestManager as the
     * diagnostics session manager and rebuilds the result set. Only the SDK branch sets
     * isResultsClicked, so only that path causes a re-upload in onResume.
     */
    private synchronized void launchTestSummary() {
        testResultsChangedSinceFragmentLoaded = false;
        DiagnosticsSession.get(context).setTestSessionManager(new ValidationTestManager(context));
        DeviceHealthUtils.createSetOfTestsResults(context);
        if (ClientSettings.getKeyValue(context, "isUsdkEnabled")) {
            isResultsClicked = true;
            CommonSdkTestsFlow commonSdkTestsFlow = new CommonSdkTestsFlow();
            PlayerActivity.run(context, commonSdkTestsFlow.getPlay(context, true, null));
        } else {
            PlayerActivity.run(context, new ValidationResultsSummaryScene().getPlay(context));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This check only clears the flag; nothing else here depends on it.
        if (testResultsChangedSinceFragmentLoaded) {
            testResultsChangedSinceFragmentLoaded = false;
        }
        // When the user returns from the SDK results flow, the answers are uploaded again after
        // two seconds, which then requests a new session and refreshes the buttons.
        if (ClientSettings.getKeyValue(context, "isUsdkEnabled")){
            if (isResultsClicked) {
                isResultsClicked = false;
                handler.postDelayed(this::uploadQuestions, 2000L);
            }
        }
    }

    /*
     * When a received test result counts for the stored results, a new test session is
     * requested after a short delay, whatever view is showing at the time.
     */
    @Override
    public void onTestResult(TestResult result) {
        // isNewTestsResult decides whether the result counts. The flag is cleared at once and the
        // request is delayed by two seconds on the shared handler.
        testResultsChangedSinceFragmentLoaded = DeviceHealthUtils.isNewTestsResult(this.context, result);
        if (testResultsChangedSinceFragmentLoaded) { // new test result received
            testResultsChangedSinceFragmentLoaded = false;
            handler.postDelayed(this::requestNewTestSessionID, 2000L);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unsubscribing here pairs with the subscribe in onCreateView. Callbacks already posted
        // to the handler are removed.
        TestResultBus.unsubscribeFromTestResults(this);
        handler.removeCallbacksAndMessages(null);
        // Resetting here means a recreated view starts with the flag cleared.
        testResultsChangedSinceFragmentLoaded = false;
    }
}
