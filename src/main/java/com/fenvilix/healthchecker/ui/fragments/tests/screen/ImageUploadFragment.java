/*
 * Uploads the captured screen-test image for analysis and turns the reply into per-check results
 * for the overall device screen and five display defect checks. When the page is selected it sends
 * a start event, schedules the progress bar and calls doUpload, which picks the neural-net
 * endpoint or the web-server endpoint from a settings flag. Both reply handlers store the analysis
 * or its error details in the shared DiagnosticsSession, post one state per check through
 * TestResultBus and advance the player with goScreenResult. Network failures and other error
 * replies open a dialog whose retry button calls doUpload again and whose skip button marks all
 * six checks skipped and completes the player flow.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.webservices.retrofit.ErrorResponse;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.ui.fragments.TestBaseFragment;
import com.fenvilix.healthchecker.upload.dto.ImageErrorInfo;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;
import com.fenvilix.healthchecker.upload.dto.NeuralNetResponse;
import com.fenvilix.healthchecker.upload.dto.NeuralNetResults;
import com.fenvilix.healthchecker.upload.retrofit.ScreenTestsWS;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import jaltaria.tracking.HealthEventSender;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ImageUploadFragment extends TestBaseFragment {

    /**
     * Spinner found in onCreateView; the failure callbacks hide it, and selected() shows a freshly
     * looked-up instance after a delay.
     */
    private ProgressBar progressBar;
    /**
     * Root view inflated in onCreateView; selected() and setArrowListeners read it, so both depend
     * on the view having been created first.
     */
    private View view;
    /**
     * HTTP status that marks a reply carrying image-analysis error details rather than a transport
     * or server problem; only replies with this code and a non-null error body become
     * ImageErrorInfo and INDETERMINATE results.
     */
    private static final int IMAGE_ERROR_RETROFIT_CODE = 400;

    /**
     * Yes runs skipTest, which records skip states and completes the flow; No dismisses the dialog
     * and starts the upload again through doUpload.
     */
    private void confirmSkipDialog() {
        Dialog dialog = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
            .setTitle(getString(R.string.health_checker__skip_warning_title))
            .setMessage(getString(R.string.health_checker__skip_warning_message))
            .setPositiveButton(getString(R.string.common__yes), (dialog1, which) -> skipTest(dialog1))
            .setNegativeButton(context.getString(R.string.common__no), (dialog12, which) -> {
                dialog12.dismiss();
                doUpload();
            }).create();
        // Touching outside does not close the dialog, so the user has to choose one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    private void doUpload() {
        // The BMP setting selects the route: when enabled the image goes to the neural-net
        // endpoint, otherwise to the web server under the tag code from Hub settings.
        if (new SettingsAdapter(context).isBMPEnabled()) {
            // upload to neural net
            doUploadToNeuralNet();
        } else {
            // Upload to webserver
            ScreenTestsWS wsImageUpload = new ScreenTestsWS(context,
                Hub.getSettings(context).getTagCode());

            // Both routes read the same stored screen-test file through FileUtils.
            File screenTestFile = FileUtils.getScreenTestFile(context);
            Call<ImageInfo> call = wsImageUpload.uploadImage(Hub.getSettings(context).getTagCode(),
                screenTestFile);

            // enqueue runs the call asynchronously, so everything after the upload happens in
            // these callbacks rather than in doUpload itself.
            call.enqueue(new Callback<ImageInfo>() {
                @Override
                public void onFailure(@NotNull Call<ImageInfo> call, @NotNull Throwable t) {
                    // The spinner is hidden before the attachment check, so it goes away even when
                    // the fragment is no longer shown and no alert follows.
                    if (progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.GONE);
                    }
                    // Building an alert needs an attached fragment (getString, requireActivity),
                    // and a page that is not selected should not raise dialogs, so a late callback
                    // returns quietly.
                    if (!isAdded() || !isSelected()) {
                        return;
                    }

                    showAlert(getString(R.string.common__error),
                        ErrorUtils.getErrorMessage(context, t));
                }

                @Override
                public void onResponse(@NotNull Call<ImageInfo> call,
                    @NotNull Response<ImageInfo> response) {
                    // On a 2xx reply the end event is sent even if the user has left this page,
                    // but session state, results and navigation only happen while it is still
                    // attached and selected.
                    if (response.isSuccessful()) {
                        final ImageInfo imageInfo = response.body();
                        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.MIRROR_IMAGE_UPLOAD_END);
                        if (!isAdded() || !isSelected()) {
                            return;
                        }
                        // Stores the new analysis and clears any error left by an earlier failed
                        // attempt, so the session holds just one outcome.
                        DiagnosticsSession.get(context).setImageInfo(imageInfo);
                        DiagnosticsSession.get(context).setImageErrorInfo(null);
                        assert imageInfo != null;

                        // Saves the image bytes returned by the server through FileUtils.
                        FileUtils.storeServerResult(context, imageInfo.getBytesImage());

                        // Scratch-pad entry read by other player parts; this route stores the
                        // Boolean crack flag, while the neural-net route stores its numeric crack
                        // value under the same key.
                        getPlayer().getScratchPad().put("RESULT_CRACKED_KEY", imageInfo.isCracked());
                        // A crack fails both the overall DEVICE_SCREEN check and the LCD crack
                        // check; no crack passes both.
                        if (imageInfo.isCracked()) {
                            uploadScreenTestResults(TestResultType.DEVICE_SCREEN,
                                "FAILED");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_CRACK, "FAILED");
                        } else {
                            uploadScreenTestResults(TestResultType.DEVICE_SCREEN,
                                "PASSED");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_CRACK, "PASSED");
                        }

                        // The defect flags are nullable Booleans and only an explicit true fails a
                        // check; for example hasBlackInkSpots() returning null posts PASSED for
                        // DISPLAY_LCD_BLACK_INK_SPOTS.
                        if (imageInfo.hasBlackInkSpots() != null && imageInfo.hasBlackInkSpots()) {
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS,
                                "FAILED");
                        } else {
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS,
                                "PASSED");
                        }

                        if (imageInfo.hasColoredVerticalLines() != null && imageInfo
                            .hasColoredVerticalLines()) {
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_VERTICAL_LINES,
                                "FAILED");
                        } else {
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_VERTICAL_LINES,
                                "PASSED");
                        }

                        if (imageInfo.hasGhostImages() != null && imageInfo.hasGhostImages()) {
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_GHOST_IMAGES,
                                "FAILED");
                        } else {
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_GHOST_IMAGES,
                                "PASSED");
                        }

                        if (imageInfo.hasPurpleInkStain() != null && imageInfo.hasPurpleInkStain()) {
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN,
                                "FAILED");
                        } else {
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN,
                                "PASSED");
                        }

                        // Navigation comes only after all six results have been posted on the bus.
                        goScreenResult();
                    } else {
                        if (!isAdded() || !isSelected()) {
                            return;
                        }
                        // A 400 with a body means the service could analyse nothing useful:
                        // ErrorUtils parses the body into its error list and code.
                        if (response.errorBody() != null
                            && response.code() == IMAGE_ERROR_RETROFIT_CODE) {
                            ErrorResponse errorResponse = ErrorUtils.parseError(response);
                            // This endpoint gives no image list, so the third argument is null;
                            // the neural-net route fills it from its reply.
                            ImageErrorInfo imageErrorInfo = new ImageErrorInfo(
                                errorResponse.getErrors(), Integer.valueOf(errorResponse.getErrorCode()),
                                null);
                            // The reverse of the success path: the old analysis is cleared, the
                            // error is saved, and all six checks become INDETERMINATE rather than
                            // FAILED.
                            DiagnosticsSession.get(context).setImageInfo(null);
                            DiagnosticsSession.get(context).setImageErrorInfo(imageErrorInfo);
                            uploadScreenTestResults(TestResultType.DEVICE_SCREEN,
                                "INDETERMINATE");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_CRACK,
                                "INDETERMINATE");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN,
                                "INDETERMINATE");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_GHOST_IMAGES,
                                "INDETERMINATE");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_VERTICAL_LINES,
                                "INDETERMINATE");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS,
                                "INDETERMINATE");

                            goScreenResult();
                            // Returning here keeps the communication-error alert below from also
                            // appearing.
                            return;
                        }
                        // Any other unsuccessful reply, including a 400 without a body, counts as
                        // a communication error and shows the retry/skip alert.
                        HealthEventSender.sendEvent(context,
                            HealthAnalyticsEvent.MIRROR_IMAGE_UPLOAD_FAILED);
                        showAlert(getString(R.string.health_checker__communication_error),
                            ErrorUtils.getFailureMessage(context, response));
                    }
                }
            });
        }
    }

    /**
     * Uploads the same screen-test file to the neural-net service, passing the hosting activity;
     * its results are numeric flags where 1 means the defect was found. Unlike the web-server
     * route it timestamps each reply and keeps it in the session, even for 400 errors.
     */
    private void doUploadToNeuralNet() {
        ScreenTestsWS wsImageUpload = new ScreenTestsWS(context,
            Hub.getSettings(context).getTagCode());
        File screenTestFile = FileUtils.getScreenTestFile(context);
        Call<NeuralNetResponse> call = wsImageUpload.uploadImageToNeuralNet(getActivity(),
            screenTestFile);

        call.enqueue(new Callback<NeuralNetResponse>() {
            @Override
            public void onFailure(@NotNull Call<NeuralNetResponse> call, @NotNull Throwable t) {
                // Same spinner and attachment handling as the web-server onFailure.
                if (progressBar.getVisibility() == View.VISIBLE) {
                    progressBar.setVisibility(View.GONE);
                }
                if (!isAdded() || !isSelected()) {
                    return;
                }

                showAlert(getString(R.string.common__error),
                    ErrorUtils.getErrorMessage(context, t));
            }

            @Override
            public void onResponse(@NotNull Call<NeuralNetResponse> call,
                @NotNull Response<NeuralNetResponse> response) {
                if (response.isSuccessful()) {
                    final NeuralNetResponse neuralNetResponse = response.body();
                    assert neuralNetResponse != null;
                    // The reply is timestamped and saved before the attachment check, so it is
                    // kept even if the user has left this page; only results and navigation wait
                    // for the check.
                    neuralNetResponse.setTimestamp(getFormattedTimeStamp());
                    DiagnosticsSession.get(context).setImageErrorInfo(null);
                    DiagnosticsSession.get(context).setNeuralNetInfo(neuralNetResponse);
                    HealthEventSender.sendEvent(context,
                        HealthAnalyticsEvent.MIRROR_IMAGE_UPLOAD_END);
                    if (!isAdded() || !isSelected()) {
                        return;
                    }
                    final NeuralNetResults neuralNetResults = neuralNetResponse.getResults();
                    // The crack value is stored in the scratch pad as the service returned it.
                    getPlayer().getScratchPad().put("RESULT_CRACKED_KEY",
                        neuralNetResults.getDisplayCrack());

                    // Only the value 1 fails a defect check; null, 0 or any other value posts
                    // PASSED, so for example a ghost-image flag of 2 counts as PASSED.
                    if (neuralNetResults.getDisplayBlackInkSpots() != null && neuralNetResults
                        .getDisplayBlackInkSpots() == 1) {
                        uploadScreenTestResults(TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS,
                            "FAILED");
                    } else {
                        uploadScreenTestResults(TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS,
                            "PASSED");
                    }

                    if (neuralNetResults.getDisplayColouredVerticalLines() != null &&
                        neuralNetResults.getDisplayColouredVerticalLines() == 1) {
                        uploadScreenTestResults(TestResultType.DISPLAY_LCD_VERTICAL_LINES,
                            "FAILED");
                    } else {
                        uploadScreenTestResults(TestResultType.DISPLAY_LCD_VERTICAL_LINES,
                            "PASSED");
                    }

                    if (neuralNetResults.getDisplayGhostImages() != null &&
                        neuralNetResults.getDisplayGhostImages() == 1) {
                        uploadScreenTestResults(TestResultType.DISPLAY_LCD_GHOST_IMAGES,
                            "FAILED");
                    } else {
                        uploadScreenTestResults(TestResultType.DISPLAY_LCD_GHOST_IMAGES,
                            "PASSED");
                    }

                    if (neuralNetResults.getDisplayPurpleInkStain() != null &&
                        neuralNetResults.getDisplayPurpleInkStain() == 1) {
                        uploadScreenTestResults(TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN,
                            "FAILED");
                    } else {
                        uploadScreenTestResults(TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN,
                            "PASSED");
                    }

                    // Crack is handled last on this route, after the four defect checks; a value
                    // of 1 fails both DEVICE_SCREEN and DISPLAY_LCD_CRACK.
                    if (neuralNetResults.getDisplayCrack() == 1) {
                        uploadScreenTestResults(TestResultType.DEVICE_SCREEN,
                            "FAILED");
                        uploadScreenTestResults(TestResultType.DISPLAY_LCD_CRACK, "FAILED");
                    } else {
                        uploadScreenTestResults(TestResultType.DEVICE_SCREEN,
                            "PASSED");
                        uploadScreenTestResults(TestResultType.DISPLAY_LCD_CRACK, "PASSED");
                    }

                    goScreenResult();
                } else {
                    if (!isAdded() || !isSelected()) {
                        return;
                    }
                    if (response.errorBody() != null
                        && response.code() == IMAGE_ERROR_RETROFIT_CODE) {
                        // The 400 body is decoded into the same NeuralNetResponse type as a
                        // success reply, so error text, error code and image list come from one
                        // object.
                        Gson gson = new Gson();
                        NeuralNetResponse eneuralNetResponse;
                        try {
                            // string() consumes the error body, which can be read only once; an
                            // IOException while reading lands in the catch below.
                            NeuralNetResponse errorResponseAsCorrectType = gson.
                                fromJson(response.errorBody().string(),
                                    NeuralNetResponse.class);
                            // Gson yields null for an empty body; this is reported as a
                            // communication error with its own return so the shared alert below is
                            // not shown twice.
                            if (errorResponseAsCorrectType == null) {
                                HealthEventSender.sendEvent(context,
                                    HealthAnalyticsEvent.MIRROR_IMAGE_UPLOAD_FAILED);
                                showAlert(getString(R.string.health_checker__communication_error),
                                    ErrorUtils.getFailureMessage(context, response));
                                return;
                            }
                            eneuralNetResponse = errorResponseAsCorrectType;
                            // Unlike the web-server route, the image list from the reply is kept
                            // in the error info.
                            ImageErrorInfo imageErrorInfo = new ImageErrorInfo
                                (eneuralNetResponse.getError(),
                                    eneuralNetResponse.getErrorCode(),
                                    eneuralNetResponse.getImages());
                            // The error reply is timestamped and replaces the session's neural-net
                            // info, while image info is cleared and the error info set, before all
                            // six checks become INDETERMINATE.
                            eneuralNetResponse.setTimestamp(getFormattedTimeStamp());
                            DiagnosticsSession.get(context).setNeuralNetInfo(eneuralNetResponse);
                            DiagnosticsSession.get(context).setImageInfo(null);
                            DiagnosticsSession.get(context).setImageErrorInfo(imageErrorInfo);
                            uploadScreenTestResults(TestResultType.DEVICE_SCREEN,
                                "INDETERMINATE");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_CRACK,
                                "INDETERMINATE");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN,
                                "INDETERMINATE");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_GHOST_IMAGES,
                                "INDETERMINATE");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_VERTICAL_LINES,
                                "INDETERMINATE");
                            uploadScreenTestResults(TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS,
                                "INDETERMINATE");

                            goScreenResult();
                            return;
                        } catch (IOException e) {
                            // An unreadable or empty body falls through to the communication
                            // error alert.
                        }
                    }
                    // Reached for non-400 replies, 400 replies without a body, and bodies that
                    // could not be read.
                    HealthEventSender.sendEvent(context,
                        HealthAnalyticsEvent.MIRROR_IMAGE_UPLOAD_FAILED);
                    showAlert(getString(R.string.health_checker__communication_error),
                        ErrorUtils.getFailureMessage(context, response));
                }
            }
        });
    }

    /*
     * Method to acquire the time stamp to attach to the neural net response from the
     * MIRROR session
     */
    private String getFormattedTimeStamp() {
        // "NA" is what the caller gets if anything below throws, because the catch ignores the
        // exception.
        String currentDateTimeString = "NA";
        try {
            // 'Z' is quoted, so it is literal text and not a zone letter; the UTC zone set below
            // is what makes the fields UTC, and a call at 14:05:09 UTC gives text ending in
            // T14:05:09Z.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                Locale.getDefault());
            TimeZone date = TimeZone.getTimeZone("UTC");
            if (date != null) {
                sdf.setTimeZone(date);
                Date date2 = new Date();
                currentDateTimeString = sdf.format(date2);
            } else {
                // This branch formats the current time in the device's default zone with the same
                // literal Z suffix.
                Calendar cal = Calendar.getInstance();
                Date date1 = cal.getTime();
                sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'",
                    Locale.getDefault());
                currentDateTimeString = sdf.format(date1);
            }
        } catch (Exception e) {

        }
        return currentDateTimeString;
    }

    /**
     * Shared end step for analysed and 400 outcomes on both routes: it records completion and
     * moves the player to its next part with goNext(), whereas skipTest calls complete().
     */
    private void goScreenResult() {
        HealthEventSender.sendEvent(context,
            HealthAnalyticsEvent.MIRROR_TEST_COMPLETE);
        getPlayer().nav().goNext();
    }

    /**
     * The dialog cannot be cancelled, so the user must choose retry, which reruns doUpload from
     * the start, or skip, which runs skipTest.
     */
    private void showAlert(String title, String message) {
        final AlertDialog dialog = new AlertDialog.Builder(requireActivity(),
            R.style.AppCompatAlertDialogStyle)
            .setCancelable(false)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(getString(R.string.common__retry),
                (dialog1, which) -> {
                    dialog1.dismiss();
                    doUpload();
                })
            .setNegativeButton(getString(R.string.health_checker__skip_test),
                (dialog12, which) -> skipTest(dialog12))
            .create();
        dialog.show();
        // Colours are applied after show(), since an AlertDialog creates its buttons when it is
        // shown.
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    /**
     * Marks each of the six screen checks with the skip state through TestBaseFragment, then
     * dismisses the dialog and calls nav().complete() rather than goNext().
     */
    private void skipTest(DialogInterface dialog) {
        HealthEventSender.sendEvent(context,
            HealthAnalyticsEvent.MIRROR_SKIP);
        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DEVICE_SCREEN);
        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_CRACK);
        TestBaseFragment.setResultStateOnSkip(context,
            TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN);
        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_GHOST_IMAGES);
        TestBaseFragment.setResultStateOnSkip(context, TestResultType.DISPLAY_LCD_VERTICAL_LINES);
        TestBaseFragment.setResultStateOnSkip(context,
            TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS);

        dialog.dismiss();
        getPlayer().nav().complete();
    }

    /**
     * Wraps one check and its state string (PASSED, FAILED or INDETERMINATE in this class) in a
     * TestResult and posts it on TestResultBus.
     */
    private void uploadScreenTestResults(TestResultType testType, String result) {
        TestResult dbResult = new TestResult(testType);
        dbResult.setState(result);
        TestResultBus.onTestResult(dbResult);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_image_upload, container,
            false);
        // The spinner is visible from the moment the view exists; a failure callback hides it and
        // selected() shows it again after two seconds.
        progressBar = view.findViewById(R.id.uploadProgressBar);
        if (progressBar != null) {
            progressBar.setVisibility(View.VISIBLE);
        }
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener is installed again on every resume.
        setArrowListeners();
    }

    @Override
    public void selected() {
        // Each selection sends the start event and starts the upload at once; the delayed task
        // runs on the main thread after 2000 ms and looks the spinner up again from view.
        super.selected();
        HealthEventSender.sendEvent(context,
            HealthAnalyticsEvent.MIRROR_IMAGE_UPLOAD_START);
        //Give it some time before showing progress bar
        new Handler(Looper.getMainLooper()).postDelayed(() -> {
            ProgressBar progressBar =
                view.findViewById(R.id.uploadProgressBar);
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
        }, 2000);
        doUpload();
    }

    /**
     * Passes key events on the root view to AccessibilityOverride, whose return value tells
     * Android whether the key was consumed.
     */
    public void setArrowListeners() {
        //override back and next button listeners for accessibility mode
        view.setOnKeyListener((v, keyCode, event) ->
            AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

}
