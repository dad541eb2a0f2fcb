/*
 * Shows the result of a screen test photo and decides what the user may do next. start reads the
 * diagnostics session and takes one of three paths: an image error, detected screen damage, or a
 * clean screen. It sets the result texts and shows or hides the buttons. The error and damage
 * paths also count attempts in persisted settings against the limits from the stored limit check,
 * and they load the returned or uploaded image into a WebView after a short delay. The repeat
 * button either relaunches the device mirror test or checks the limits first. That check uses
 * local counts in BMP mode and a web service otherwise, and it may show a dialog before launching
 * the mirror check play. settingsAdapter is created in onCreateView, so start must run only after
 * the view exists.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.webservices.core.dto.LimitCheck;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.mirrortest.ScreenTestUxHelper;
import com.fenvilix.healthchecker.ui.fragments.CheckMirrorFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.TestSequencePlay;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.upload.dto.ImageInfo;
import com.fenvilix.healthchecker.upload.dto.LimitCheckInfo;
import com.fenvilix.healthchecker.upload.dto.NeuralNetResponse;
import com.fenvilix.healthchecker.upload.dto.NeuralNetResults;
import com.fenvilix.healthchecker.upload.retrofit.ScreenTestsWS;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.utils.FileUtils;

import java.io.File;
import java.util.Objects;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the click listener only for the continue button. The repeat button gets its own lambda
 * listeners from setShowMirrorCheckScreenOnRetry.
 */
public class ScreenTestResultFragment extends PlayerBaseFragment implements View.OnClickListener {

    private static final String TAG = "ScreenTestResultFragTag";
    /**
     * Settings key for the persisted image error count. A stored -1 marks a reset count, and
     * incrementErrorCount then restarts it at 1.
     */
    private static final String IMAGE_ERROR_KEY = "IMAGE_ERROR_COUNT";
    /**
     * Settings key for the persisted damage count. It follows the same -1 reset rule as the error
     * count.
     */
    private static final String IMAGE_FAILURE_KEY = "IMAGE_FAILURE_COUNT";
    /**
     * Settings key for the time in milliseconds when the current limit window began, or -1 while
     * no window is running.
     */
    private static final String VALIDITY_PERIOD_KEY = "VALIDITY_PERIOD_KEY";

    /**
     * Passed to setInitialScale once the result image has been loaded.
     */
    private final int webViewScale = 1;

    private TextView resultTextView;
    private TextView resultMoreTextView;
    private AppCompatButton repeatTestButton;
    private AppCompatButton continueButton;

    private View view;
    private SettingsAdapter settingsAdapter;

    public int getLayout() {
        return R.layout.fragment_screen_test_result;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // An int argument under LAYOUT can replace the default from getLayout. getArguments must
        // be non-null when the view is created.
        this.view = inflater.inflate(getArguments().getInt("LAYOUT", getLayout()), container, false);

        resultTextView = view.findViewById(R.id.result_textview);
        resultMoreTextView = view.findViewById(R.id.result_findout_more);

        repeatTestButton = view.findViewById(R.id.result_disagree_button);
        continueButton = view.findViewById(R.id.result_agree_button);

        // Only the continue button is bound to onClick here. The repeat button's listener is set
        // again on every start.
        if(continueButton != null) continueButton.setOnClickListener(this);

        // start and the counter helpers read this adapter, so no result handling can happen before
        // the view is created.
        settingsAdapter = new SettingsAdapter(context);

        return view;
    }

    private boolean hasImageError() {
        // An error counts only for a positive code. A missing error info yields 0 through
        // getImageErrorCode and so means no error.
        return getImageErrorCode() > 0;
    }

    private int getImageErrorCount() {
        return settingsAdapter.getSavedInt(IMAGE_ERROR_KEY);
    }

    private int getImageFailureCount() {
        return settingsAdapter.getSavedInt(IMAGE_FAILURE_KEY);
    }

    private long getValidityPeriod() {
        return settingsAdapter.getSavedLong(VALIDITY_PERIOD_KEY);
    }

    private Integer getImageErrorCode() {
        // Reads the session on each call rather than caching, so the answer follows whatever the
        // session currently holds.
        if (DiagnosticsSession.get(context).getImageErrorInfo()!=null) {
            return DiagnosticsSession.get(context).getImageErrorInfo().getErrorCode();
        } else {
            return 0;
        }
    }

    private String getImageErrorDescription() {
        // The hasImageError guard means getImageErrorInfo is non-null whenever its description is
        // read.
        if (hasImageError()) {
            return DiagnosticsSession.get(context).getImageErrorInfo().getErrorDescription();
        } else {
            return "";
        }
    }

    private boolean hasCracksOrLcdIssues() {
        // Returns true if any single damage flag is set, or if the relevant result object is
        // missing. The BMP setting decides which result source is checked.
        boolean hasCracksOrLcd = false;

        // neural net results when BMP is enabled, otherwise the image info
        if(settingsAdapter.isBMPEnabled()) {
            NeuralNetResponse neuralNetInfo = DiagnosticsSession.get(context).getNeuralNetInfo();
            if(neuralNetInfo != null) {
                NeuralNetResults neuralNetResults = neuralNetInfo.getResults();
                // Each neural-net flag counts only when it is non-null and equals exactly 1. Null
                // or any other value is ignored, and one set flag is enough.
                if (neuralNetResults.getDisplayCrack() != null && neuralNetResults.getDisplayCrack() == 1) {
                    hasCracksOrLcd = true;
                }
                if (neuralNetResults.getDisplayBlackInkSpots() != null && neuralNetResults.getDisplayBlackInkSpots() == 1) {
                    hasCracksOrLcd = true;
                }
                if (neuralNetResults.getDisplayColouredVerticalLines() != null && neuralNetResults.getDisplayColouredVerticalLines() == 1) {
                    hasCracksOrLcd = true;
                }
                if (neuralNetResults.getDisplayGhostImages() != null && neuralNetResults.getDisplayGhostImages() == 1) {
                    hasCracksOrLcd = true;
                }
                if (neuralNetResults.getDisplayPurpleInkStain() != null && neuralNetResults.getDisplayPurpleInkStain() == 1) {
                    hasCracksOrLcd = true;
                }
            } else {
                // no result available - treated as damaged
                hasCracksOrLcd = true;
            }
        } else {
            ImageInfo imageInfo = DiagnosticsSession.get(context).getImageInfo();
            if(imageInfo != null) {
                // Each ImageInfo flag is a nullable Boolean. It counts only when it is non-null
                // and true, so null never signals damage.
                if (imageInfo.isCracked() != null && imageInfo.isCracked()) {
                    hasCracksOrLcd = true;
                }
                if (imageInfo.hasBlackInkSpots() != null && imageInfo.hasBlackInkSpots()) {
                    hasCracksOrLcd = true;
                }
                if (imageInfo.hasColoredVerticalLines() != null && imageInfo.hasColoredVerticalLines()) {
                    hasCracksOrLcd = true;
                }
                if (imageInfo.hasGhostImages() != null && imageInfo.hasGhostImages()) {
                    hasCracksOrLcd = true;
                }
                if (imageInfo.hasLCDStarStar() != null && imageInfo.hasLCDStarStar()) {
                    hasCracksOrLcd = true;
                }
                if (imageInfo.hasPurpleInkStain() != null && imageInfo.hasPurpleInkStain()) {
                    hasCracksOrLcd = true;
                }
            } else {
                // no result available - treated as damaged
                hasCracksOrLcd = true;
            }
        }
        return hasCracksOrLcd;
    }

    /**
     * True hides continue and restyles repeat as the primary button, leaving retrying as the only
     * choice. False shows both buttons with repeat styled as a bordered secondary option. Repeat
     * stays visible either way.
     */
    private void hideContinueButton(boolean hideTheContinueButton) {
        if (!hideTheContinueButton) {
            // show the continue and repeat button
            if (repeatTestButton != null) {
                // The background and text style are only swapped when the isSdk resource is false.
                // Visibility changes still apply in SDK builds.
                if (!context.getResources().getBoolean(R.bool.isSdk)) {
                    repeatTestButton.setBackgroundResource(R.drawable.button_with_border);
                    repeatTestButton.setTextAppearance(context, R.style.MultipleChoiceButtonStyle);
                }
                repeatTestButton.setVisibility(View.VISIBLE);
            }
            if (continueButton != null) {
                continueButton.setVisibility(View.VISIBLE);
            }
        } else {
            if (repeatTestButton != null) {
                if (!context.getResources().getBoolean(R.bool.isSdk)) {
                    repeatTestButton.setBackgroundResource(R.drawable.primary_button_selector);
                    repeatTestButton.setTextAppearance(context, R.style.PositiveButton);
                }
                repeatTestButton.setVisibility(View.VISIBLE);
            }
            if (continueButton != null) {
                continueButton.setVisibility(View.GONE);
            }
        }
    }

    @SuppressLint("LogNotTimber")
    private void start() {
        // Assigned on every one of the three branches below, so it always holds a file before the
        // image load is scheduled.
        File serverResultFile;

        // show the error message if there is one
        if(hasImageError()) {
            Integer errorCode = getImageErrorCode();
            // The error code only picks which title and detail strings appear. Any code other than
            // 100, 101 or 102 falls back to the generic image error title with the obstruction
            // detail.
            if (errorCode == 100) {
                resultTextView.setText(context.getResources().getString(R.string.health_checker__screen_image_error));
                resultMoreTextView.setText(context.getResources().getString(R.string.health_checker__screen_not_found));
            } else if (errorCode == 101) {
                resultTextView.setText(context.getResources().getString(R.string.health_checker__multiple_qr_not_detected));
                resultMoreTextView.setText(context.getResources().getString(R.string.health_checker__obstruction_detected));
            } else if (errorCode == 102) {
                resultTextView.setText(context.getResources().getString(R.string.health_checker__incomplete_image_title));
                resultMoreTextView.setText(context.getResources().getString(R.string.health_checker__screen_cropped));
            } else {
                resultTextView.setText(context.getResources().getString(R.string.health_checker__screen_image_error));
                resultMoreTextView.setText(context.getResources().getString(R.string.health_checker__obstruction_detected));
            }

            Log.d(TAG, "** Image Error");
            if (DiagnosticsSession.get(context).getImageErrorInfo() != null) {
                Log.d(TAG, "Image Error Description - [" + DiagnosticsSession.get(context).getImageErrorInfo().getErrorCode() + "] " + DiagnosticsSession.get(context).getImageErrorInfo().getErrorDescription());
            }

            // did return an image
            if (DiagnosticsSession.get(context).getImageErrorInfo() != null &&
                    DiagnosticsSession.get(context).getImageErrorInfo().getBytesImage() != null) {
                // Prefers image bytes returned with the error, written to the server result file.
                // Otherwise the locally uploaded test photo is shown and an analytics event
                // records that none came back.
                FileUtils.storeServerResult(context, DiagnosticsSession.get(context).getImageErrorInfo().getBytesImage());
                serverResultFile = FileUtils.getServerResultFile(context);
                Log.d(TAG, "Using image from server");
            } else {    // did not return an image - so use what we uploaded
                serverResultFile = FileUtils.getScreenTestFile(context);
                AnalyticsTracker.sendAnalyticsEvent(context, HealthAnalyticsEvent.MIRROR_TEST_NO_SERVER_IMAGE_RETURNED, "");
                Log.d(TAG, "Using Local Image");
            }

            resultMoreTextView.setVisibility(View.VISIBLE);

            AnalyticsTracker.sendAnalyticsEvent(context, HealthAnalyticsEvent.MIRROR_IMAGE_POOR_QUALITY, "");

            // Starts the limit window on an error when none is running. setValidityPeriod itself
            // stores the time only when a limit check exists with a non-zero validity period.
            if (getValidityPeriod() == -1L) {
                setValidityPeriod();
            }
            // Counted once per pass through this branch. start runs on each selection and on each
            // resume while selected, and every such run adds one.
            incrementErrorCount();
            int imageErrorCount = getImageErrorCount();
            LimitCheck limitCheck = new SettingsAdapter(context).getLimitCheckInfo();
            if (limitCheck != null) {
                int errorLimit = limitCheck.getErrorLimit();
                // Continue is hidden once the count reaches a non-zero limit. With limit 2, the
                // first error gives count 1 and keeps continue, and the second gives 2 and hides
                // it. A zero limit or a -1 count never hides it.
                hideContinueButton(imageErrorCount != -1 && errorLimit != 0 && errorLimit <= imageErrorCount);
            } else {
                hideContinueButton(false);
            }
            // After an error, repeat checks the attempt limits before returning the user to the
            // mirror check screen.
            setShowMirrorCheckScreenOnRetry(true);
        }
        // check if model has found screen damage
        else if(hasCracksOrLcdIssues()) {
            resultTextView.setText(getString(R.string.health_checker__screen_damage_detected));
            resultMoreTextView.setVisibility(View.INVISIBLE);

            // did return an image
            if (DiagnosticsSession.get(context).getImageInfo() != null &&
                    DiagnosticsSession.get(context).getImageInfo().getBytesImage() != null) {
                FileUtils.storeServerResult(context, DiagnosticsSession.get(context).getImageInfo().getBytesImage());
                serverResultFile = FileUtils.getServerResultFile(context);
            } else {    // did not return an image - so use what we uploaded
                serverResultFile = FileUtils.getScreenTestFile(context);
                AnalyticsTracker.sendAnalyticsEvent(context, HealthAnalyticsEvent.MIRROR_TEST_NO_SERVER_IMAGE_RETURNED, "");
                Log.d(TAG, "Using Local Image");
            }

            // On the damage path the window starts only if the failure count is also still -1, not
            // on the first error alone.
            if (getImageFailureCount() == -1 && getValidityPeriod() == -1L) {
                setValidityPeriod();
            }
            incrementFailureCount();
            int imageFailureCount = getImageFailureCount();
            LimitCheck limitCheck = new SettingsAdapter(context).getLimitCheckInfo();
            if (limitCheck != null) {
                int failureLimit = limitCheck.getFailureLimit();
                // Same rule as for errors, using the failure limit. With limit 3, the third
                // detected damage hides continue and leaves only the repeat button.
                hideContinueButton(imageFailureCount != -1 && failureLimit != 0 && failureLimit <= imageFailureCount);
            } else {
                hideContinueButton(false);
            }
            setShowMirrorCheckScreenOnRetry(true);

        } else {
            Log.d(TAG, "Screen is Fine");
            resultTextView.setText(context.getResources().getString(R.string.health_checker__no_screen_damage_detected));
            resultMoreTextView.setVisibility(View.INVISIBLE);
            hideContinueButton(false);
            // A clean result makes repeat relaunch the device mirror test directly, with no limit
            // check and no change to the counters.
            setShowMirrorCheckScreenOnRetry(false);

            // did return an image
            if (DiagnosticsSession.get(context).getImageInfo() != null &&
                    DiagnosticsSession.get(context).getImageInfo().getBytesImage() != null) {
                FileUtils.storeServerResult(context, DiagnosticsSession.get(context).getImageInfo().getBytesImage());
                serverResultFile = FileUtils.getServerResultFile(context);
                Log.d(TAG, "Using image from server");
            } else {    // did not return an image - so use what we uploaded
                serverResultFile = FileUtils.getScreenTestFile(context);
                AnalyticsTracker.sendAnalyticsEvent(context, HealthAnalyticsEvent.MIRROR_TEST_NO_SERVER_IMAGE_RETURNED, "");
                Log.d(TAG, "Using local image");
            }
        }

        // load the result image into the web view
        if (serverResultFile.exists()) {
            // The 500 ms delay on the main looper lets the WebView be laid out first, so that its
            // height can be read.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(serverResultFile.getAbsolutePath());
                    // Height-to-width ratio of the image. For example, a 1000-wide by 2000-high
                    // image gives 2.0.
                    float scale = (float) bitmap.getHeight() / (float) bitmap.getWidth();

                    WebView mywebview = view.findViewById(R.id.yourwebview);
                    mywebview.setWebChromeClient(new WebChromeClient());
                    mywebview.setWebViewClient(new WebViewClient());
                    mywebview.getSettings().setBuiltInZoomControls(true);
                    mywebview.setScrollbarFadingEnabled(true);
                    mywebview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
                    mywebview.getSettings().setAllowContentAccess(true);
                    // File access is enabled because the image is opened through a file URL built
                    // from the absolute path.
                    mywebview.getSettings().setAllowFileAccess(true);

                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mywebview.getLayoutParams();

                    // when webview height is 0 - means due to delay cant calc scale correctly so skip
                    if (mywebview.getHeight() > 0) {
                        // Picks a width that keeps the image's aspect ratio at the WebView's
                        // current height. A height of 1200 with a scale of 2.0 gives a width of
                        // 600, and the int cast truncates any fraction.
                        int scaleWidth = (int) (mywebview.getHeight() / scale);
                        lp.width = scaleWidth;
                        mywebview.setLayoutParams(lp);
                        mywebview.loadUrl("file://" + serverResultFile.getAbsolutePath());
                        mywebview.setInitialScale(webViewScale);
                        mywebview.getSettings().setLoadWithOverviewMode(true);
                        mywebview.getSettings().setUseWideViewPort(true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }, 500);
        }
    }

    @Override
    public void onClick(View v) {
        // The disagree branch pops the navigation stack and goes back. Continue restores the
        // system UI, if an activity is attached, before the player advances.
        final int id = v.getId();
        if (id == R.id.result_disagree_button) {
            getPlayer().nav().getStack().pop().goBack();
        } else if (id == R.id.result_agree_button) {
            if (getActivity() != null) {
                ScreenTestUxHelper.showSystemUI(getActivity());
            }
            getPlayer().nav().goNext();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs start only when this fragment is the selected one. Otherwise it waits for selected
        // to call it.
        if (isSelected()) {
            start();
        }
        // Key listeners are attached again on every resume, whether or not start ran.
        setArrowListeners();
    }

    @Override
    public void selected() {
        super.selected();
        start();
    }

    public void setArrowListeners() {
        // Gives the result text focus so that key navigation starts from it.
        resultTextView.requestFocus();
        resultTextView.setOnKeyListener(this::handleKeyEvent);
        resultMoreTextView.setOnKeyListener(this::handleKeyEvent);
    }

    private boolean handleKeyEvent(View v, int keyCode, KeyEvent event) {
        // The returned value tells the view whether the key event was consumed, as
        // View.OnKeyListener requires.
        return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
    }

    private void incrementErrorCount() {
        // imageErrorCount has been set to -1 if validity period has passed
        if (settingsAdapter.getSavedInt(IMAGE_ERROR_KEY) != -1) {
            int imageErrorCount = settingsAdapter.getSavedInt(IMAGE_ERROR_KEY);
            imageErrorCount++;
            settingsAdapter.setInt(IMAGE_ERROR_KEY, imageErrorCount);
        } else {
            settingsAdapter.setInt(IMAGE_ERROR_KEY, 1);
        }
    }

    private void incrementFailureCount() {
        // imageFailureCount has been set to -1 if validity period has passed
        if (settingsAdapter.getSavedInt(IMAGE_FAILURE_KEY) != -1) {
            int imageFailureCount = settingsAdapter.getSavedInt(IMAGE_FAILURE_KEY);
            imageFailureCount++;
            settingsAdapter.setInt(IMAGE_FAILURE_KEY, imageFailureCount);
        } else {
            settingsAdapter.setInt(IMAGE_FAILURE_KEY, 1);
        }
    }

    private void setValidityPeriod() {
        // Stores the current time as the window start only if a limit check exists, no window is
        // already running (-1), and its validity period is non-zero.
        LimitCheck limitCheck = new SettingsAdapter(context).getLimitCheckInfo();
        if (limitCheck != null &&
                settingsAdapter.getSavedLong(VALIDITY_PERIOD_KEY) == -1 &&
                limitCheck.getValidityPeriod() != 0) {
            long currentTime = System.currentTimeMillis();
            settingsAdapter.setLong(VALIDITY_PERIOD_KEY, currentTime);
        }
    }

    // checks whether the validity period (in minutes) has passed since it was started
    private boolean isValidityPeriodPassed(long validityPeriod) {
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        long createdAt = settingsAdapter.getSavedLong(VALIDITY_PERIOD_KEY);
        // A missing start time or a zero period is treated as already passed.
        if (createdAt == -1 || validityPeriod == 0)
            return true;
        // Elapsed whole minutes since the window began. A start 2,700,000 ms ago gives 45, which
        // passes a period of 30 but not one of 60.
        long diff = (System.currentTimeMillis() - createdAt) / (60 * 1000);
        return (diff >= validityPeriod);
    }

    private void handleErrorLimits(int errorLimit, int failureLimit, int imageErrorCount, int imageFailureCount) {
        // Limits and counts here come from the server response rather than local settings. With
        // both limits 0 there is no limit, and the user goes straight to the mirror check.
        if (errorLimit != 0 || failureLimit != 0) {
            // Going straight on needs each count at least two below its limit (a zero limit is
            // disabled). With both
            // limits 3, counts (1, 0) go on, and a count of 2 is the last attempt and shows a
            // warning.
            if (     // this allows one more attempt
                    (errorLimit == 0 || imageErrorCount < errorLimit - 1) &&
                            (failureLimit == 0 || imageFailureCount < failureLimit - 1)
            ) {
                goNext();
            } else {
                // Near or at a limit, exactly one message is picked. A last-chance warning leads
                // back to the mirror check, while a max-reached message sends the user past this
                // test.
                boolean moveToNextScreen = false;
                String message = "";
                // The checks run in order, so the dual warning wins when both counts sit exactly
                // one below their limits. For example, limits 3 and 3 with counts 2 and 2 give the
                // dual warning.
                if (imageErrorCount == errorLimit - 1 &&
                        imageFailureCount == failureLimit - 1
                ) {
                    // warn user that its the last chance to do the test
                    message = context.getResources().getString(R.string.health_checker__screen_limit_check_dual_warning);
                } else if (imageErrorCount == errorLimit - 1) {
                    // warning to user that its the last chance to do the test
                    message = context.getResources().getString(R.string.health_checker__screen_error_limit_warning);
                } else if (imageFailureCount == failureLimit - 1) {
                    // warning to user that its the last chance to do the test
                    message = context.getResources().getString(R.string.health_checker__screen_failure_limit_warning);
                } else if (errorLimit != 0 && imageErrorCount >= errorLimit) {
                    // inform user max number of attempts reached and continue to next screen
                    moveToNextScreen = true;
                    message = context.getResources().getString(R.string.health_checker__max_screen_errors_reached);
                } else if (failureLimit != 0 && imageFailureCount >= failureLimit) {
                    // inform user max number of attempts reached and continue to next screen
                    moveToNextScreen = true;
                    message = context.getResources().getString(R.string.health_checker__max_screen_failures_reached);
                }

                Log.d(TAG, "message: " + message);
                if (!TextUtils.isEmpty(message)) {
                    // The dialog's button decides the navigation, so nothing else happens here
                    // after it is shown.
                    showDialog(message, moveToNextScreen);
                }
            }
        } else {
            goNext();
        }
    }

    private void handleBmpErrorLimits(int errorLimit, int failureLimit, long validityPeriod) {
        // Counts come from local settings, and each warning needs its limit to be non-zero. With
        // an error limit of 3, a failure limit of 0 and an error count of 2, the error warning is
        // chosen.
        if (errorLimit != 0 || failureLimit != 0) {
            int imageErrorCount = getImageErrorCount();
            int imageFailureCount = getImageFailureCount();

            boolean moveToNextScreen = false;
            String message = "";
            if (errorLimit != 0 && imageErrorCount == errorLimit - 1 &&
                    failureLimit != 0 && imageFailureCount == failureLimit - 1) {
                // warn user that its the last chance to do the test
                message = context.getString(R.string.health_checker__screen_limit_check_dual_warning);
            } else if (errorLimit != 0 && imageErrorCount == errorLimit - 1) {
                // warning to user that its the last chance to do the test
                message = context.getString(R.string.health_checker__screen_error_limit_warning);
            } else if (failureLimit != 0 && imageFailureCount == failureLimit - 1) {
                // warning to user that its the last chance to do the test
                message = context.getString(R.string.health_checker__screen_failure_limit_warning);
            } else if (errorLimit != 0 && imageErrorCount >= errorLimit) {
                // inform user max number of attempts reached and continue to next screen
                moveToNextScreen = true;
                message = context.getString(R.string.health_checker__max_screen_errors_reached);
            } else if (failureLimit != 0 && imageFailureCount >= failureLimit) {
                // inform user max number of attempts reached and continue to next screen
                moveToNextScreen = true;
                message = context.getString(R.string.health_checker__max_screen_failures_reached);
            }

            Log.d(TAG, "message: " + message);
            // An expired window takes precedence over any message. Both counters and the window
            // start are reset to -1, and the user returns to the mirror check without a dialog.
            if (validityPeriod != 0 && isValidityPeriodPassed(validityPeriod)) {
                // reset error count, failure count and validity period to -1, move to the next test
                settingsAdapter.setInt(IMAGE_ERROR_KEY, -1);
                settingsAdapter.setInt(IMAGE_FAILURE_KEY, -1);
                settingsAdapter.setLong(VALIDITY_PERIOD_KEY, -1L);
                goNext();
            } else if (!TextUtils.isEmpty(message)) {
                showDialog(message, moveToNextScreen);
            } else {
                // With no message the counts are still below the warning point, for example count
                // 1 against limit 3, so the user simply retries.
                goNext();
            }
        } else {
            goNext();
        }
    }

    private void setShowMirrorCheckScreenOnRetry(boolean showMirrorCheckScreenOnRetry) {
        // Rebound on each start, so the retry behaviour always matches the latest result shown.
        if (repeatTestButton == null) {
            return;
        }
        repeatTestButton.setVisibility(View.VISIBLE);
        if (!showMirrorCheckScreenOnRetry) {
            repeatTestButton.setOnClickListener(v -> {
                try {
                    // Swaps in a fresh device mirror test play that ends with
                    // AllTestsSceneCompleteEvent. If the play is not available, the exception is
                    // printed and the tap has no further effect.
                    getPlayer().nav().replace(TestLauncher.getTestPlay(context, TestType.DEVICE_MIRROR, TestSequencePlay.AllTestsSceneCompleteEvent.class));
                } catch (NotAvailableException e) {
                    e.printStackTrace();
                }
            });
        } else {
            // check the limits on tap before showing the next screen (CheckMirrorFragment.class)
            repeatTestButton.setOnClickListener(v -> {
                // BMP mode checks the locally stored limit check and counts. The other mode
                // fetches limits and counts from the server for the current tag code.
                if(settingsAdapter.isBMPEnabled()) {
                    SettingsAdapter settingsAdapter = new SettingsAdapter(context);
                    LimitCheck limitCheck = settingsAdapter.getLimitCheckInfo();
                    if (limitCheck != null) {
                        int errorLimit = limitCheck.getErrorLimit();
                        int failureLimit = limitCheck.getFailureLimit();

                        Log.d(TAG, "errorLimit: " + errorLimit);
                        Log.d(TAG, "failureLimit: " + failureLimit);

                        handleBmpErrorLimits(errorLimit, failureLimit, limitCheck.getValidityPeriod());
                    } else {
                        goNext();
                    }
                } else {
                    final String tag = Hub.getSettings(context).getTagCode();
                    // The progress indicator stays up until the request answers. Both the response
                    // and failure callbacks remove it.
                    ProgressBar.add(getActivity());
                    new ScreenTestsWS(context, tag).getLimitInfo().enqueue(new Callback<LimitCheckInfo>() {
                        @Override
                        public void onResponse(@NonNull Call<LimitCheckInfo> call, @NonNull Response<LimitCheckInfo> response) {
                            ProgressBar.remove();
                            if (response.isSuccessful()) {
                                LimitCheckInfo limitCheckInfo = response.body();
                                assert limitCheckInfo != null;
                                int errorLimit = limitCheckInfo.getErrorLimit();
                                int failureLimit = limitCheckInfo.getFailureLimit();
                                // These error and failure counts come from the server and are used
                                // in place of the locally stored ones.
                                int imageErrorCount = limitCheckInfo.getErrors();
                                int imageFailureCount = limitCheckInfo.getFailures();

                                Log.d(TAG, "errorLimit: " + errorLimit);
                                Log.d(TAG, "failureLimit: " + failureLimit);
                                Log.d(TAG, "errors: " + imageErrorCount);
                                Log.d(TAG, "failures: " + imageFailureCount);

                                handleErrorLimits(errorLimit, failureLimit, imageErrorCount, imageFailureCount);
                            } else {
                                // A non-successful response skips the limit check and goes to the
                                // mirror check, just as a network failure does below.
                                goNext();
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<LimitCheckInfo> call, @NonNull Throwable t) {
                            Log.e(TAG, "onFailure");
                            ProgressBar.remove();
                            goNext();
                        }
                    });
                }
            });
        }
    }

    /**
     * Builds a one-part play holding CheckMirrorFragment with a back arrow and launches it. This
     * is where every retry path ends, unless a max-reached dialog moves the player on instead.
     */
    private void goNext() {
        ScreenTestUxHelper.showSystemUI(getActivity());
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.addPart(
                PartBuilder.Builder()
                        .fragment(CheckMirrorFragment.class, "DeviceHealth/CheckYourMirrorScreen")
                        .title(context.getResources().getString(R.string.health_checker__screen_damage_title))
                        .actionBarBack(true)
                        .build()
        );
        getPlayer().nav().launch(playBuilder.build());
    }

    private void showDialog(String message, boolean moveToNextScreen) {
        // requireNonNull throws if the player has no activity, so a dialog is only possible while
        // one is attached.
        AppCompatActivity activity = Objects.requireNonNull(getPlayer().getActivity());
        AlertDialog alertDialog = new AlertDialog.Builder(activity,
                R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getResources().getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getResources().getString(R.string.common__continue), (dialog, which) -> {
                    // Max-reached dialogs advance the player past this test. Warning dialogs go
                    // back to the mirror check for one more attempt.
                    if(moveToNextScreen) {
                        ScreenTestUxHelper.showSystemUI(getActivity());
                        getPlayer().nav().goNext();
                    } else {
                        goNext();
                    }
                })
                .create();

        alertDialog.show();
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }
}
