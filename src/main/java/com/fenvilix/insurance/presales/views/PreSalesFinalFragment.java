/*
 * Runs the last screen of a pre-sales insurance flow. On each resume it shows a progress dialog
 * and waits one second. When BMP is enabled and stored questions exist, it first uploads the
 * condition-assessment answers; it then requests eligibility from the server. The response fills
 * either an eligible layout, with a formatted price and an expiry line, or an ineligible layout.
 * The two response shapes are kept in separate fields, and the same BMP settings check chooses
 * which one the UI setters and web view launchers read. An expiry date in the past turns the
 * screen into an expired offer, whose button clears the stored insurance state and restarts the
 * flow.
 */
package com.fenvilix.insurance.presales.views;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.pelritix.PelriTix;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.common.utils.MarkdownParser;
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
import com.fenvilix.healthchecker.sdk.UsdkTestResults;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.bmp.BmpConditionAssessment;
import com.fenvilix.healthchecker.session.bmp.BmpTestResultDto;
import com.fenvilix.healthchecker.session.bmp.ReportDetailsDto;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.webservices.TestResultUploadWS;
import com.fenvilix.healthchecker.webservices.dto.Question;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.presales.PreSalesInsuranceFlow;
import com.fenvilix.insurance.presales.scenes.InsuranceResultsSummaryScene;
import com.fenvilix.insurance.presales.webservices.PreSalesInsuranceValidityWebCall;
import com.fenvilix.insurance.presales.webservices.dto.EligibilityBmpDTO;
import com.fenvilix.insurance.presales.webservices.dto.EligibilityDTO;
import com.fenvilix.insurance.utils.AlertUtils;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.DeviceHealthUtils;
import com.fenvilix.insurance.views.StepsInsuranceFragment;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import okhttp3.ResponseBody;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PreSalesFinalFragment extends PlayerBaseFragment implements IPlayFragment, TestResultBus.TestResultInterface {
    /**
     * Preferences file name passed to HelperClass when the validity status is saved after a
     * response and when it is reset on an expired offer.
     */
    public static final String SHAREDPREF_INSURANCE = "InsurancePrefsFile";
    /**
     * Set only by the non-BMP eligibility callback. The submit handlers and setUI read it, so they
     * expect a successful response to have arrived first.
     */
    public EligibilityDTO insuranceStatusDTO;
    /**
     * Set only by the BMP eligibility callback, and read in the same way as the non-BMP field
     * whenever the BMP setting is on.
     */
    public EligibilityBmpDTO insuranceStatusBmpDTO;
    public View view;
    public ConstraintLayout ineligibleLayout;
    public TextView ineligibleText;
    public ConstraintLayout eligibleLayout;
    /**
     * Assigned in onCreateView only when still null, and passed to ProgressBar.add on each resume.
     */
    public FragmentActivity activity;
    public Button repeatTests;
    public TextView expiryDetailsTextView;
    /**
     * Captured in wireView. launchTestSummary installs a new manager in the session afterwards,
     * but this field keeps the earlier one, which supplies the session id and the feature in use.
     */
    public ITestSessionManager testSessionManager;
    public TextView initialValue;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_pre_sales_final, container, false);
        // The subscription lasts as long as the view: onDestroyView unsubscribes, and onTestResult
        // ignores every result it receives.
        TestResultBus.subscribeToTestResults(this);
        if (activity == null)
            activity = getActivity();
        // Must run after inflation, because every lookup goes through the view field.
        wireView();
        return view;
    }

    private void wireView() {
        ineligibleLayout = view.findViewById(R.id.pre_sales_ineligible_layout);
        ineligibleText = view.findViewById(R.id.ineligible_text);
        eligibleLayout = view.findViewById(R.id.presales_eligible_layout);
        repeatTests = view.findViewById(R.id.tests_repeat_button);
        // The repeat button and the results link both start the summary flow. The ineligible and
        // expired branches later replace this listener.
        repeatTests.setOnClickListener(v -> {
            launchTestSummary();
        });
        AppCompatButton viewTestResults = view.findViewById(R.id.textLink);
        viewTestResults.setOnClickListener(v -> {
            launchTestSummary();
        });
        expiryDetailsTextView = view.findViewById(R.id.expiryDetails);
        initialValue = view.findViewById(R.id.initialValue);
        Button submitBtn = view.findViewById(R.id.submitButton);
        // Read while wiring the view, so it is the manager active before any launchTestSummary
        // call replaces it.
        testSessionManager = DiagnosticsSession.get(context).getTestSessionManager();
        String serverUrl = Hub.getSettings(context).getServerUrl();
        //check if server domain contains eclaim then call already deployed webview punchout
        if (serverUrl.contains("eclaim")) {
            // The full-screen variant differs only in the non-BMP case, where it can append the
            // insurance id to the punchout URL.
            submitBtn.setOnClickListener(v -> {
                launchFullScreenWebView();
            });
        } else { // call external page in the webview
            submitBtn.setOnClickListener(v -> {
                launchActionBarWebView();
            });
        }

    }

    /**
     * Installs a fresh InsuranceTestManager and rebuilds the result set before either flow starts.
     * The is_usdk_enabled setting, which defaults to false, selects the SDK test flow over the
     * results summary scene.
     */
    public final synchronized void launchTestSummary() {
        DiagnosticsSession.get(context).setTestSessionManager(new InsuranceTestManager(context));
        DeviceHealthUtils.createSetOfTestsResults(context);
        if(ClientSettings.getKeyValue(context,"is_usdk_enabled",false)) {
            PlayerActivity.run(context, new CommonSdkTestsFlow().getPlay(context, true, null));
        } else PlayerActivity.run(context, new InsuranceResultsSummaryScene().getPlay(context));
    }

    /**
     * Expects insuranceStatusBmpDTO to be set. Nothing here writes insurance_expiry_date, so
     * setExpiry reads whatever value is already stored under that key.
     */
    public final void setUiBmp() {
        if (insuranceStatusBmpDTO.getEligible()) {
            eligibleLayout.setVisibility(View.VISIBLE);
            ineligibleLayout.setVisibility(View.GONE);
            // A zero price becomes an empty string. For example, 12.5 gives "12.5" and 12.0 gives
            // "12.0" before trimming.
            String priceString = "" + (insuranceStatusBmpDTO.getPrice() != 0 ? insuranceStatusBmpDTO.getPrice() : "");
            // Trims only when a decimal point is present, so "100" keeps its zeros. Trailing zeros
            // go first, then a dangling point: "12.0" becomes "12." and then "12", while "12.50"
            // becomes "12.5".
            if (priceString.contains("."))
                priceString = priceString.replaceAll("0*$", "").replaceAll("\\.$", "");
            String currencySymbol = "$";
            if (!TextUtils.isEmpty(insuranceStatusBmpDTO.getCurrencyCode())) {
                Currency currency = Currency.getInstance(insuranceStatusBmpDTO.getCurrencyCode());
                if (currency != null) currencySymbol = currency.getSymbol();
            }
            String formattedString;
            // Uses the monthly label only for a nonzero price whose type matches "monthly" in any
            // case. Any other type, and a zero price, gets the yearly label, giving for example
            // "$/" plus that label when the price is zero.
            if (insuranceStatusBmpDTO.getPrice() != 0.0 && insuranceStatusBmpDTO.getPriceType().equalsIgnoreCase("monthly"))
                formattedString = currencySymbol + priceString + File.separator + context.getString(R.string.insurance__price_type_monthly);
            else
                formattedString = currencySymbol + priceString + File.separator + context.getString(R.string.insurance__price_type_yearly);
            // The formatted text is stored for later screens. The ineligible branch stores "-1"
            // under this key, and the expired-offer reset stores "".
            ClientSettings.setKeyValue(context, "insurance_final_value", formattedString);
            initialValue.setText(formattedString);
            setExpiry();
        } else {
            eligibleLayout.setVisibility(View.GONE);
            ineligibleLayout.setVisibility(View.VISIBLE);
            // The ineligible state reuses the repeat button as a link to view results. Its
            // listener is set again to the same summary launch.
            repeatTests.setText(getResources().getString(R.string.insurance__view_test_results_button_title));
            ineligibleText.setText(R.string.insurance__pre_sales_ineligible_text);
            ClientSettings.setKeyValue(context, "insurance_final_value", "-1");
            repeatTests.setOnClickListener(v -> {
                launchTestSummary();
            });

        }
    }

    /**
     * Same layout logic as setUiBmp, but the price, currency, type and expiry sit in a nested
     * price object. When that object is null, the price text is empty and the yearly label is
     * used.
     */
    public final void setUI() {
        if (insuranceStatusDTO.getEligible()) {
            eligibleLayout.setVisibility(View.VISIBLE);
            ineligibleLayout.setVisibility(View.GONE);
            // With no price object this concatenates "" + "", so only the currency symbol and the
            // label are shown.
            String priceString = "" + (insuranceStatusDTO.getPrice() != null ? insuranceStatusDTO.getPrice().getPrice() : "");
            if (priceString.contains("."))
                priceString = priceString.replaceAll("0*$", "").replaceAll("\\.$", "");
            String currencySymbol = "$";
            if (insuranceStatusDTO.getPrice() != null && !TextUtils.isEmpty(insuranceStatusDTO.getPrice().getCurrencyCode())) {
                Currency currency = Currency.getInstance(insuranceStatusDTO.getPrice().getCurrencyCode());
                if (currency != null) currencySymbol = currency.getSymbol();
            }
            String formattedString;
            if (insuranceStatusDTO.getPrice() != null && insuranceStatusDTO.getPrice().getPriceType().equalsIgnoreCase("monthly"))
                formattedString = currencySymbol + priceString + File.separator + context.getString(R.string.insurance__price_type_monthly);
            else
                formattedString = currencySymbol + priceString + File.separator + context.getString(R.string.insurance__price_type_yearly);
            ClientSettings.setKeyValue(context, "insurance_final_value", formattedString);
            initialValue.setText(formattedString);
            // Stored through toString. setExpiry parses it with the java.util.Date.toString
            // pattern, so the stored text must use that form; an empty value leaves no expiry
            // date.
            ClientSettings.setKeyValue(context, "insurance_expiry_date", insuranceStatusDTO.getPrice() != null ? insuranceStatusDTO.getPrice().getExpiry().toString() : "");
            setExpiry();
        } else {
            eligibleLayout.setVisibility(View.GONE);
            ineligibleLayout.setVisibility(View.VISIBLE);
            repeatTests.setText(getResources().getString(R.string.insurance__view_test_results_button_title));
            ineligibleText.setText(R.string.insurance__pre_sales_ineligible_text);
            ClientSettings.setKeyValue(context, "insurance_final_value", "-1");
            repeatTests.setOnClickListener(v -> {
                launchTestSummary();
            });
        }
    }

    /**
     * Shows the stored expiry in the device's long date and short time format. When that date is
     * already past, it switches the screen to an expired offer.
     */
    @SuppressLint("SimpleDateFormat")
    public final void setExpiry() {
        // Stays null when anything in the try block throws, and the expiry check below then does
        // nothing.
        Date originalDate = null;
        try {
            DateFormat format = DateFormat.getDateTimeInstance(DateFormat.LONG, DateFormat.SHORT, Locale.getDefault());
            SimpleDateFormat simpleDateFormat = (SimpleDateFormat) format;
            String dtPattern = simpleDateFormat.toLocalizedPattern();
            // Turns a 24-hour pattern into a 12-hour one with a marker appended. For example, "d
            // MMMM y HH:mm" becomes "d MMMM y hh:mm a", because every H is replaced.
            if (dtPattern.contains("H")) {
                dtPattern = dtPattern.replace("H", "h") + " a";
            }

            DateFormat dateFormat1 = new SimpleDateFormat(dtPattern, Locale.getDefault());

            // English-locale parser for the text stored under insurance_expiry_date, in the form
            // Date.toString writes.
            DateFormat dateFormat = new SimpleDateFormat(
                    "EEE MMM dd HH:mm:ss zzz yyyy", Locale.ENGLISH);

            String oldDate = ClientSettings.getKeyValue(context, "insurance_expiry_date", "");
            // An empty or differently formatted value throws here, so the expiry text is not set
            // and the catch block handles it.
            originalDate = dateFormat.parse(oldDate);
            dateFormat1.setTimeZone(TimeZone.getDefault());
            String convertedDateString = dateFormat1.format(originalDate);
            // The resource text is rendered by MarkdownParser and flattened to a plain string,
            // which is then used as a format with the converted date.
            String message = String.format(new MarkdownParser().getSpannable(context, R.string.insurance__valid_until_text, true).toString(), convertedDateString);
            Spannable spannable = new SpannableString(message);
            // Bolds from the first colon to the end. If the message has no colon, indexOf returns
            // -1, setSpan throws, and the catch block leaves the text unset.
            spannable.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), message.indexOf(':'), message.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
            expiryDetailsTextView.setText(spannable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Date currentDate = new Date();
        // Only a parsed date strictly earlier than now counts as expired.
        if (originalDate != null && currentDate.after(originalDate)) {

            eligibleLayout.setVisibility(View.GONE);
            ineligibleLayout.setVisibility(View.VISIBLE);
            ineligibleText.setText(getResources().getString(R.string.insurance__offer_expired));
            repeatTests.setText(getResources().getString(R.string.common__repeat));
            // Marks the offer expired in settings. The repeat listener below clears this flag
            // first.
            ClientSettings.setKeyValue(context, "insurance_value_expired", true);
            // Resets in order: expired flag, stored validity status, device state, stored
            // insurance results, SDK results for the current feature, session id (set to -1),
            // final value, and the test-completed flag. It then puts the flow back at its Start
            // checkpoint and runs it.
            repeatTests.setOnClickListener(v -> {
                ClientSettings.setKeyValue(context, "insurance_value_expired", false);
                new HelperClass().resetInsuranceValidityStatus(context, SHAREDPREF_INSURANCE);
                PelriTix.getInstance().clearDeviceState();
                DiagnosticsSession.get(context).deleteInsuranceStoredResults();
                // Uses the manager captured in wireView, not the one launchTestSummary may have
                // installed since.
                ConfigFeature configFeature = testSessionManager.getFeatureInUse();
                new UsdkTestResults().deleteStoredTestResults(context, configFeature.name());
                ClientSettings.setInsuranceTestSessionId(context, -1L);
                ClientSettings.setKeyValue(context, "insurance_final_value", "");
                StepsInsuranceFragment.TEST_COMPLETED = false;
                PreSalesInsuranceFlow.get(context).setState(InsuranceFlowParent.CheckPoint.Start);
                PreSalesInsuranceFlow.get(context).run();
            });
        }
    }

    /**
     * Requests eligibility in the BMP or non-BMP shape. Each callback removes the progress dialog
     * first. A failed response shows an error dialog and leaves the UI unchanged; a successful one
     * stores the body, saves it under the preferences file, and fills the layout.
     */
    public final void getInsuranceValidity() {
        if (new SettingsAdapter(this.context).isBMPEnabled()) {
            Call<EligibilityBmpDTO> eligibilityCall = new PreSalesInsuranceValidityWebCall(this.context).validatePriceBmp();
            eligibilityCall.enqueue(new Callback<EligibilityBmpDTO>() {
                @Override
                public void onResponse(@NotNull Call<EligibilityBmpDTO> call, @NotNull Response<EligibilityBmpDTO> response) {
                    ProgressBar.remove();
                    if (!response.isSuccessful()) {
                        String errMsg = ErrorUtils.getFailureMessage(context, response);
                        AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), errMsg);
                        return;
                    }

                    insuranceStatusBmpDTO = response.body();
                    new HelperClass().saveInsuranceValidityStatus(context, insuranceStatusBmpDTO, SHAREDPREF_INSURANCE);
                    setUiBmp();

                }

                @Override
                public void onFailure(@NotNull Call<EligibilityBmpDTO> call, @NotNull Throwable t) {
                    ProgressBar.remove();
                    String errMsg = ErrorUtils.getErrorMessage(context, t);
                    AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), errMsg);
                }
            });
        } else {
            // The non-BMP request carries the app's tag code and the captured session's test
            // session id.
            Call<EligibilityDTO> eligibilityCall = new PreSalesInsuranceValidityWebCall(this.context).requestValidity(this.context, Hub.getSettings(this.context).getTagCode(), testSessionManager.getTestSessionId());
            eligibilityCall.enqueue(new Callback<EligibilityDTO>() {
                @Override
                public void onResponse(@NotNull Call<EligibilityDTO> call, @NotNull Response<EligibilityDTO> response) {
                    ProgressBar.remove();
                    if (!response.isSuccessful()) {
                        String errMsg = ErrorUtils.getFailureMessage(context, response);
                        AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), errMsg);
                        return;
                    }

                    insuranceStatusDTO = response.body();
                    new HelperClass().saveInsuranceValidityStatus(context, insuranceStatusDTO, SHAREDPREF_INSURANCE);
                    setUI();

                }

                @Override
                public void onFailure(@NotNull Call<EligibilityDTO> call, @NotNull Throwable t) {
                    ProgressBar.remove();
                    String errMsg = ErrorUtils.getErrorMessage(context, t);
                    AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), errMsg);
                }
            });

        }
    }

    /**
     * Uploads answers only when BMP is enabled and stored questions exist. In every other case it
     * simply waits one second and requests eligibility, so the progress dialog stays up until that
     * callback removes it.
     */
    public final void uploadQuestions() {
        if (new SettingsAdapter(context).isBMPEnabled()) {
            InsuranceTestManager insuranceTestManager = new InsuranceTestManager(context);
            List<Question> questions = insuranceTestManager.getStoredQuestions();
            if (!questions.isEmpty()) {
                BmpTestResultDto uploadBmpTestDto = new BmpTestResultDto();
                // The upload carries an empty test result list. Only the question answers go into
                // the report details.
                uploadBmpTestDto.setTestResultList(new ArrayList<>());
                uploadBmpTestDto.setBlanccoAssetId(new SettingsAdapter(context).getBlanccoAssetId());
                uploadBmpTestDto.setJourneyId(Hub.getSettings(context).getJourneyId());
                ReportDetailsDto reportDetailsDto = new ReportDetailsDto();
                // Reads the stored questions a second time and keeps only the answered ones.
                List<BmpConditionAssessment> conditionAssessments = getBmpConditionAssessments(insuranceTestManager);
                reportDetailsDto.setQuestions(conditionAssessments);
                uploadBmpTestDto.setReportDetailsDto(reportDetailsDto);
                TestResultUploadWS testResultUploadWS = new TestResultUploadWS(context);
                Call<ResponseBody> bmpUploadCall = testResultUploadWS.uploadBmpTestResults(true, uploadBmpTestDto);
                bmpUploadCall.enqueue(new Callback<ResponseBody>() {
                    @Override
                    public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                        // After a successful upload it waits one second before asking for
                        // eligibility. The dialog stays up, because the eligibility callback
                        // removes it.
                        if (response.isSuccessful()) {
                            Handler handler = new Handler();
                            handler.postDelayed(() -> {
                                getInsuranceValidity();
                            }, 1000);

                        } else {
                            // Removes the dialog here, since no eligibility request follows a
                            // failed upload.
                            ProgressBar.remove();
                            Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), ErrorUtils.getFailureMessage(context, response));
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                        ProgressBar.remove();
                        Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), ErrorUtils.getErrorMessage(context, t));

                    }
                });
            } else {
                Handler handler = new Handler();
                handler.postDelayed(() -> getInsuranceValidity(), 1000);
            }
        } else {
            Handler handler = new Handler();
            handler.postDelayed(() -> getInsuranceValidity(), 1000);
        }
    }

    @NonNull
    public static List<BmpConditionAssessment> getBmpConditionAssessments(InsuranceTestManager insuranceTestManager) {
        List<BmpConditionAssessment> conditionAssessments = new ArrayList<>();
        for (Question question : insuranceTestManager.getStoredQuestions()) {
            if (question != null && question.getSelectedAnswer() != null) {
                BmpConditionAssessment bmpAssessment = new BmpConditionAssessment();
                bmpAssessment.setQuestion(question.getQuestionId());
                bmpAssessment.setAnswer(question.getSelectedAnswer().getAnswerValue());
                conditionAssessments.add(bmpAssessment);
            }
        }
        return conditionAssessments;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shown on every resume and removed by the upload or eligibility callbacks, so returning
        // from a web view or the summary flow fetches eligibility again.
        ProgressBar.add(activity);
        Handler handler = new Handler();
        handler.postDelayed(this::uploadQuestions, 1000);
    }

    /**
     * The BMP punchout is used as it is. For non-BMP with a non-empty insurance id, the id is
     * appended as a query, so a punchout "P" with id 42 becomes "P?insuranceId=42".
     */
    public final void launchFullScreenWebView() {
        String finalPunchout;
        if (new SettingsAdapter(context).isBMPEnabled()) {
            finalPunchout = insuranceStatusBmpDTO.getPunchout();
        } else if(insuranceStatusDTO.getInsuranceId()!=null&& !TextUtils.isEmpty(insuranceStatusDTO.getInsuranceId())){
            finalPunchout = insuranceStatusDTO.getPunchout()+"?insuranceId="+insuranceStatusDTO.getInsuranceId();
        }else {
            finalPunchout = insuranceStatusDTO.getPunchout();
        }

        // Opens the form full screen with no action bar back button, launched from the application
        // context.
        PlayerActivity.run(requireContext().getApplicationContext(), PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(WebViewFragment.class, "Insurance/PolicyForm")
                        .param("URL", finalPunchout)
                        .actionBarBack(false)
                        .param("isFullScreen", true)
                        .transition(PagerTransition.None)
                        .build())
                .build());
    }

    /**
     * Uses the punchout without any insurance id. The page is titled with the app name and has an
     * action bar back button.
     */
    public final void launchActionBarWebView() {
        String punchout;
        if (new SettingsAdapter(context).isBMPEnabled()) {
            punchout = insuranceStatusBmpDTO.getPunchout();
        } else {
            punchout = insuranceStatusDTO.getPunchout();
        }

        PlayerActivity.run(requireContext().getApplicationContext(), PlayBuilder.Builder()
                .addPart(PartBuilder.Builder()
                        .fragment(WebViewFragment.class, "Insurance/PolicyForm")
                        .param("URL", punchout)
                        .title(new SettingsAdapter(context).getAppName())
                        .actionBarBack(true)
                        .param("isFullScreen", false)
                        .transition(PagerTransition.None)
                        .build())
                .build());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the subscription made in onCreateView, so the bus holds no reference to a
        // destroyed view.
        TestResultBus.unsubscribeFromTestResults(this);
    }

    @Override
    public void onTestResult(TestResult result) {
    }
}
