/*
 * Shows a fault report form where the user picks a fault code from a spinner, may give a purchase
 * date and a description, and ticks which device tests to run. Fault codes come from
 * FaultCheckSettings, or are fetched through FaultCodesWS when the stored list is empty. Choosing
 * a code pre-checks the tests linked to it through testToCheckTextViewMapping. The continue button
 * checks the licence, the visible fields and the phone and location permissions, then hands
 * submission to FaultServicesController. When the report-sent event arrives, the ticked tests run
 * as a TestSequencePlay; on success with BMP enabled, the static testsCompleted flag makes the
 * next onResume upload the results and open the completion play.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.pelritix.PelriTix;
import com.pelritix.communicator.Result;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.framework.date.DateUtils;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultCodesWS;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController;
import com.fenvilix.healthchecker.faultcheck.webservices.bmp.dto.FCReportDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCFaultCodeDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestNameDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.events.FaultCheckEvent;
import com.fenvilix.healthchecker.faultcheck.webservices.events.FaultReportEvent;
import com.fenvilix.healthchecker.sdk.SdkUtils;
import com.fenvilix.healthchecker.session.bmp.BmpTestResult;
import com.fenvilix.healthchecker.session.bmp.BmpTestResultDto;
import com.fenvilix.healthchecker.session.bmp.ReportDetailsDto;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.ui.plays.TestSequencePlay;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.webservices.TestResultUploadWS;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Objects;

import jaltaria.tracking.HealthEventSender;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Contains the logic to display the fault form to a user and collect the relevant information to submit
 * to the Fault Check system for processing.
 */
public class FaultFormFragment extends PlayerBaseFragment implements View.OnClickListener, FaultReportEvent.IFaultReportSentEvent {

    private static final String TAG = "FaultFormFragment";

    // Maps test names to the ids of their CheckedTextViews
    private final Hashtable<String, Integer> testToCheckTextViewMapping = new Hashtable<>();

    /**
     * Created in onCreateView; the spinner, the validators and the upload all read it, so they
     * rely on onCreateView having run first.
     */
    private FaultCheckSettings faultCheckSettings;
    private Button continueButton;
    private TextView spinnerLabelTextView;
    private EditText purchaseDateText;
    private EditText descriptionEditText;
    /**
     * Root of the inflated layout that the form's view lookups go through; it is null until
     * onCreateView runs.
     */
    private View view;
    /**
     * Holds the most recent permission-always-denied Snackbar from onRequestPermissionsResult, so
     * unSelected can dismiss it when the user leaves this part.
     */
    private Snackbar snackbar;
    /**
     * Static so that FaultTestsCompleteEvent, a static class with no fragment reference, can
     * signal that the test sequence succeeded; onResume uploads the results when this is true and
     * BMP is enabled.
     */
    public static boolean testsCompleted = false;
    /**
     * Spinner position of the current choice, stored as a string; it stays empty until the first
     * onItemSelected, so getDropDownView can tell "nothing chosen yet" apart from position 0.
     */
    private String itemSelectedIndex = "";

    // Maximum number of text lines shown in the permission Snackbar
    private static final int MAX_SNACKBAR_LINES = 7;

    /**
     * Installs one shared touch listener on the root, scroll and form layouts and on each
     * CheckedTextView directly inside the form layout, so a touch-down anywhere in the form hides
     * the keyboard. It runs from selected().
     */
    @SuppressLint("ClickableViewAccessibility")
    private void addOnTouchListeners() {
        View.OnTouchListener mOnTouchListener = (v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // Hide the soft keyboard
                removeSoftKeyboard();
            }
            // Returning false leaves the touch unconsumed, so scrolling and the CheckedTextView
            // click handling still receive the event.
            return false;
        };

        view.findViewById(R.id.faultcheck_form_fragment_root_layout).setOnTouchListener(mOnTouchListener);
        view.findViewById(R.id.scrollLayout).setOnTouchListener(mOnTouchListener);
        view.findViewById(R.id.formLayout).setOnTouchListener(mOnTouchListener);

        View v = view.findViewById(R.id.formLayout);
        if (v == null) {
            return;
        }

        // Only direct children of formLayout are visited; a CheckedTextView nested deeper gets no
        // listener here.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
                View vv = ((ViewGroup)v).getChildAt(i);
                if (vv instanceof CheckedTextView) {
                    ((CheckedTextView) vv).setOnTouchListener(mOnTouchListener);
                }
            }
        }
    }

    /**
     * Creates a mapping of test names to CheckedTextViews used when displaying the fault code spinner
     * options.
     */
    private void createTestToCheckedTextViewMappings() {

        // Uses a 600dp smallest-width threshold: a 720dp device gives true and a 411dp phone gives
        // false. This flag only affects the earpiece row below.
        boolean isTablet = context.getResources().getConfiguration().smallestScreenWidthDp >= 600;

        // Asks the telephony service for the phone type; PHONE_TYPE_NONE below means the device
        // reports no telephony radio.
        TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE));

        int phoneType;
        boolean isNoPhone;
        phoneType = telephonyManager.getPhoneType();
        isNoPhone = phoneType == TelephonyManager.PHONE_TYPE_NONE;

        // clear out previous mappings
        testToCheckTextViewMapping.clear();
        // Each isTestEnabled call asks this parser whether a test name is turned on in the test
        // configuration. Only enabled names get a mapping, so a fault code that lists a disabled
        // test checks no box for it.
        TestConfigParser testConfig = new TestConfigParser();

        // The automated-tests row is enabled here but its visibility is left as the layout sets
        // it. Several automated test names below map to this one view, so a fault code listing any
        // of them checks it.
        view.findViewById(R.id.automatedTestsCheckedTextView).setEnabled(true);
        // Automated tests
        if (testConfig.isTestEnabled(context, "detect-bluetooth")) {
            testToCheckTextViewMapping.put("detect-bluetooth", R.id.automatedTestsCheckedTextView);
        }
        if (testConfig.isTestEnabled(context, "detect-sim")) {
            testToCheckTextViewMapping.put("detect-sim", R.id.automatedTestsCheckedTextView);
        }
        if (testConfig.isTestEnabled(context, "network-cellular")) {
            testToCheckTextViewMapping.put("network-cellular", R.id.automatedTestsCheckedTextView);
        }
        if (testConfig.isTestEnabled(context, "network-wifi")) {
            testToCheckTextViewMapping.put("network-wifi", R.id.automatedTestsCheckedTextView);
        }
        if (testConfig.isTestEnabled(context, "sensor-accelerometer")) {
            testToCheckTextViewMapping.put("sensor-accelerometer", R.id.automatedTestsCheckedTextView);
        }

        if (testConfig.isTestEnabled(context, "sensor-gyroscope")) {
            testToCheckTextViewMapping.put("sensor-gyroscope", R.id.automatedTestsCheckedTextView);
        }

        if (testConfig.isTestEnabled(context, "sensor-magnetometer")) {
            testToCheckTextViewMapping.put("sensor-magnetometer", R.id.automatedTestsCheckedTextView);
        }

        // Audio tests
        if (testConfig.isTestEnabled(context, "audio-headphone")) {
            // An enabled test gets a mapping and a visible, enabled row. A disabled test's row is
            // hidden, and since testSelected only counts visible rows, getTestSelection leaves it
            // out.
            testToCheckTextViewMapping.put("audio-headphone", R.id.audioHeadphoneTestCheckedTextView);
            view.findViewById(R.id.audioHeadphoneTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.audioHeadphoneTestCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.audioHeadphoneTestCheckedTextView)).setVisibility(View.GONE);
        }
        // To set audio earpiece test visible, it must be enabled and device should be a phone and not a tablet
        if (testConfig.isTestEnabled(context, "audio-earpiece") && !isNoPhone && !isTablet) {
            testToCheckTextViewMapping.put("audio-earpiece", R.id.audioEarpieceTestCheckedTextView);
            view.findViewById(R.id.audioEarpieceTestCheckedTextView).setVisibility(View.VISIBLE);
        } else {
            // Example: with earpiece enabled, a handset with a radio and a 411dp smallest width
            // shows the row. The same config on a 720dp device, or on one reporting
            // PHONE_TYPE_NONE, hides the row and leaves it out of the mapping.
            view.findViewById((R.id.audioEarpieceTestCheckedTextView)).setVisibility(View.GONE);
        }
        if (testConfig.isTestEnabled(context, "audio-speaker")) {
            testToCheckTextViewMapping.put("audio-speaker", R.id.audioSpeakerTestCheckedTextView);
            view.findViewById(R.id.audioSpeakerTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.audioSpeakerTestCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.audioSpeakerTestCheckedTextView)).setVisibility(View.GONE);
        }
        if (testConfig.isTestEnabled(context, "audio-microphone")) {
            testToCheckTextViewMapping.put("audio-microphone", R.id.microphoneTestCheckedTextView);
            view.findViewById(R.id.microphoneTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.microphoneTestCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.microphoneTestCheckedTextView)).setVisibility(View.GONE);
        }

        // Battery tests
        if (testConfig.isTestEnabled(context, "battery-charge")) {
            // Each battery test has its own row and its own TestType in getTestSelection, so the
            // mapping here is one name to one view.
            testToCheckTextViewMapping.put("battery-charge", R.id.batteryChargingCheckedTextView);
            view.findViewById(R.id.batteryChargingCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.batteryChargingCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.batteryChargingCheckedTextView)).setVisibility(View.GONE);
        }
        if (testConfig.isTestEnabled(context, "battery-health")) {
            testToCheckTextViewMapping.put("battery-health", R.id.batteryStatusTestCheckedTextView);
            view.findViewById(R.id.batteryStatusTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.batteryStatusTestCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.batteryStatusTestCheckedTextView)).setVisibility(View.GONE);
        }
        if (testConfig.isTestEnabled(context, "battery-drain")) {
            testToCheckTextViewMapping.put("battery-drain", R.id.batteryDrainTestCheckedTextView);
            view.findViewById(R.id.batteryDrainTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.batteryDrainTestCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.batteryDrainTestCheckedTextView)).setVisibility(View.GONE);
        }

        // Button tests
        view.findViewById(R.id.buttonTestCheckedTextView).setEnabled(true);
        // All four button test names share buttonTestCheckedTextView, which getTestSelection turns
        // into the single DEVICE_BUTTON_ALL_BUTTONS entry.
        if (testConfig.isTestEnabled(context, "button-home")) {
            testToCheckTextViewMapping.put("button-home", R.id.buttonTestCheckedTextView);
            view.findViewById(R.id.buttonTestCheckedTextView).setVisibility(View.VISIBLE);
        } else {
            view.findViewById((R.id.buttonTestCheckedTextView)).setVisibility(View.GONE);
        }
        if (testConfig.isTestEnabled(context, "button-power")) {
            testToCheckTextViewMapping.put("button-power", R.id.buttonTestCheckedTextView);
            view.findViewById(R.id.buttonTestCheckedTextView).setVisibility(View.VISIBLE);
        } else {
            view.findViewById((R.id.buttonTestCheckedTextView)).setVisibility(View.GONE);
        }
        if (testConfig.isTestEnabled(context, "button-volume-up")) {
            testToCheckTextViewMapping.put("button-volume-up", R.id.buttonTestCheckedTextView);
            view.findViewById(R.id.buttonTestCheckedTextView).setVisibility(View.VISIBLE);
        } else {
            view.findViewById((R.id.buttonTestCheckedTextView)).setVisibility(View.GONE);
        }
        if (testConfig.isTestEnabled(context, "button-volume-down")) {
            testToCheckTextViewMapping.put("button-volume-down", R.id.buttonTestCheckedTextView);
            view.findViewById(R.id.buttonTestCheckedTextView).setVisibility(View.VISIBLE);
        } else {
            view.findViewById((R.id.buttonTestCheckedTextView)).setVisibility(View.GONE);
        }

        // Camera tests
        if (testConfig.isTestEnabled(context, "camera-back")) {
            // The front and back cameras and their flashes each have a separate row and a separate
            // TestType in getTestSelection.
            testToCheckTextViewMapping.put("camera-back", R.id.cameraBackTestCheckedTextView);
            view.findViewById(R.id.cameraBackTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cameraBackTestCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.cameraBackTestCheckedTextView)).setVisibility(View.GONE);
        }

        if (testConfig.isTestEnabled(context, "camera-front")) {
            testToCheckTextViewMapping.put("camera-front", R.id.cameraFrontTestCheckedTextView);
            view.findViewById(R.id.cameraFrontTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cameraFrontTestCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.cameraFrontTestCheckedTextView)).setVisibility(View.GONE);
        }

        if (testConfig.isTestEnabled(context, "camera-back-flash")) {
            testToCheckTextViewMapping.put("camera-back-flash", R.id.cameraBackFlashTestCheckedTextView);
            view.findViewById(R.id.cameraBackFlashTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cameraBackFlashTestCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.cameraBackFlashTestCheckedTextView)).setVisibility(View.GONE);
        }

        if (testConfig.isTestEnabled(context, "camera-front-flash")) {
            testToCheckTextViewMapping.put("camera-front-flash", R.id.cameraFrontFlashTestCheckedTextView);
            view.findViewById(R.id.cameraFrontFlashTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.cameraFrontFlashTestCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.cameraFrontFlashTestCheckedTextView)).setVisibility(View.GONE);
        }

        // Display Tests
        if (testConfig.isTestEnabled(context, "display-touch")) {
            testToCheckTextViewMapping.put("display-touch", R.id.touchTestCheckedTextView);
            view.findViewById(R.id.touchTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.touchTestCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.touchTestCheckedTextView)).setVisibility(View.GONE);
        }
        if (testConfig.isTestEnabled(context, "display-pixel")) {
            testToCheckTextViewMapping.put("display-pixel", R.id.deadPixelsCheckedTextView);
            view.findViewById(R.id.deadPixelsCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.deadPixelsCheckedTextView).setEnabled(true);
        } else {
            view.findViewById((R.id.deadPixelsCheckedTextView)).setVisibility(View.GONE);
        }


        // Besides setting the row's visibility, the display-crack setting is written into
        // DiagnosticsSettingsAdapter as the mirror test flag. onCreateView reads that flag before
        // it calls this method, so the flag it sees is the one stored on an earlier run.
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        if (testConfig.isTestEnabled(context, "display-crack")) {
            testToCheckTextViewMapping.put("display-crack", R.id.glassTestCheckedTextView);
            diagnosticsSettingsAdapter.setMirrorTestEnabled(true);
            view.findViewById(R.id.glassTestCheckedTextView).setVisibility(View.VISIBLE);
            view.findViewById(R.id.glassTestCheckedTextView).setEnabled(true);
        } else {
            diagnosticsSettingsAdapter.setMirrorTestEnabled(false);
            view.findViewById((R.id.glassTestCheckedTextView)).setVisibility(View.GONE);
        }
    }

    /**
     * Sends the assembled BMP report asynchronously through Retrofit's enqueue, so both callbacks
     * run later and each removes the progress bar. A successful response marks fault check
     * complete in settings and replaces the player's navigation with the completion play. A
     * failure shows an error dialog whose text comes from ErrorUtils.
     */
    private void doBmpUploadResults(BmpTestResultDto dto) {
        new TestResultUploadWS(context).uploadBmpTestResults(true,dto).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable t) {
                // Reached for network or request-building failures rather than HTTP error codes;
                // ErrorUtils turns the throwable into the message shown.
                ProgressBar.remove();
                Log.e(TAG, "doBmpUploadResults() onFailure() message: " + t.getMessage());
                Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), ErrorUtils.getErrorMessage(context, t));
            }

            @Override
            public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {
                ProgressBar.remove();
                // isSuccessful is true only for HTTP 2xx; a 4xx or 5xx response still lands in
                // onResponse and goes to the else branch.
                if (response.isSuccessful()) {
                    new FaultCheckSettings(context).setFaultCheckComplete(true);
                    ProgressBar.remove();
                    FaultCheckPlay faultCheckPlay = new FaultCheckPlay();
                    getPlayer().nav().replace(faultCheckPlay.getFaultCheckCompletePlay(context.getApplicationContext(), true, false));
                } else {
                    final String errorMsg = ErrorUtils.getFailureMessage(context, response);
                    Alerts.alertDialog(getActivity(), getPlayer(), context.getString(R.string.common__error), errorMsg);
                }
            }
        });
    }

    /**
     * Returns null when the test name has no mapping or its view is missing from the layout. A
     * name has no mapping when it is disabled in the config or unknown to this form.
     * onItemSelected skips nulls, so a fault code may list tests that this device does not show.
     */
    private CheckedTextView getCheckedTextViewForTest(String testName) {

        if (testToCheckTextViewMapping.containsKey(testName)) {
            View v = view.findViewById(testToCheckTextViewMapping.get(testName));
            if (v == null) {
                return null;
            }
            return view.findViewById(testToCheckTextViewMapping.get(testName));
        }

        return null;
    }

    /**
     * Builds the test list in a fixed order from rows that are visible and checked. Example: with
     * touch and camera-back checked and the button row hidden, the result is [DEVICE_TOUCH,
     * DEVICE_CAMERA_BACK]. An empty list makes onEvent skip the test play and go straight to the
     * next part.
     */
    private List<TestType> getTestSelection() {
        List<TestType> tests = new ArrayList<>();

        if (testSelected(R.id.automatedTestsCheckedTextView)) {
            tests.add(TestType.DEVICE_AUTOMATIC_TESTS);
        }
        if (testSelected(R.id.touchTestCheckedTextView)) {
            tests.add(TestType.DEVICE_TOUCH);
        }
        if (testSelected(R.id.glassTestCheckedTextView)) {
            tests.add(TestType.DEVICE_MIRROR);
        }
        if (testSelected(R.id.deadPixelsCheckedTextView)) {
            tests.add(TestType.DEVICE_PIXELS);
        }
        if (testSelected(R.id.buttonTestCheckedTextView)) {
            tests.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
        }
        if (testSelected(R.id.audioSpeakerTestCheckedTextView)) {
            tests.add(TestType.DEVICE_AUDIO_SPEAKER);
        }
        if (testSelected(R.id.microphoneTestCheckedTextView)) {
            tests.add(TestType.DEVICE_MICROPHONE);
        }
        if (testSelected(R.id.audioEarpieceTestCheckedTextView)) {
            tests.add(TestType.DEVICE_AUDIO_EARPIECE);
        }
        if (testSelected(R.id.audioHeadphoneTestCheckedTextView)) {
            tests.add(TestType.DEVICE_AUDIO_HEADPHONE);
        }
        if (testSelected(R.id.cameraFrontTestCheckedTextView)) {
            tests.add(TestType.DEVICE_CAMERA_FRONT);
        }
        if (testSelected(R.id.cameraBackTestCheckedTextView)) {
            tests.add(TestType.DEVICE_CAMERA_BACK);
        }
        if (testSelected(R.id.cameraFrontFlashTestCheckedTextView)) {
            tests.add(TestType.DEVICE_CAMERA_FRONT_FLASH);
        }
        if (testSelected(R.id.cameraBackFlashTestCheckedTextView)) {
            tests.add(TestType.DEVICE_CAMERA_BACK_FLASH);
        }
        if (testSelected(R.id.batteryChargingCheckedTextView)) {
            tests.add(TestType.DEVICE_BATTERY_CHARGING);
        }
        if (testSelected(R.id.batteryStatusTestCheckedTextView)) {
            tests.add(TestType.DEVICE_BATTERY_STATUS);
        }
        if (testSelected(R.id.batteryDrainTestCheckedTextView)) {
            tests.add(TestType.DEVICE_BATTERY_DRAIN);
        }

        return tests;
    }

    /**
     * Registers a handler for failed fault-code fetches on each call, then requests the fault
     * check config only when the stored fault code list is empty. The failure handler offers
     * Retry, which requests the config again, and Exit, which shuts down the player.
     */
    private void handleEmptyFaultCodes() {

        Hub.getInstance(context).events().subscribe((FaultCodesWS.IFaultCodesFailedEvent) (context, failedMessage) -> {
            Timber.d("FaultCodes Failed Event");
            // The event arrives through the shared Hub bus, so the handler first checks that this
            // fragment is the selected part and still attached. requireActivity throws when the
            // fragment is detached.
            if (isSelected() && isAdded()) {
                new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                    .setMessage(failedMessage)
                    .setPositiveButton(context.getString(R.string.common__retry).toUpperCase(), (dialog, which) -> {
                        dialog.dismiss();
                        if (isAdded()) {
                            ProgressBar.remove();
                        }
                        new FaultCodesWS(context).getFaultCheckConfig();
                    })
                    .setNegativeButton(context.getString(R.string.health_checker__exit_upper), (dialog, which) -> {
                        dialog.dismiss();
                        if (isAdded()) {
                            ProgressBar.remove();
                        }
                        getPlayer().nav().shutDown();
                    })
                    .show();
            }
        });

        // When codes are already stored nothing is fetched, and the initSpinner call in
        // onCreateView fills the spinner directly.
        if (faultCheckSettings.getFaultCodeList().isEmpty()) {
            // This anonymous listener unsubscribes itself after rebuilding the spinner, so a later
            // received event does not rebuild it again. If the fragment is not selected or not
            // attached when the event comes, the listener stays subscribed.
            Hub.getInstance(context).events().subscribe(new FaultCodesWS.IFaultCodesReceivedEvent() {

                @Override
                public void onEvent(Context context) {
                    Log.d("FaultCheck", "FaultCodes Received Event");

                    if (isSelected() && isAdded()) {
                        ProgressBar.remove();
                        initSpinner();
                        Hub.getInstance(context).events().unSubscribe(this);
                    }
                }
            });
            // The progress indicator shown here is removed by the received handler, or by Retry or
            // Exit in the failure dialog.
            ProgressBar.add(getPlayer().getActivity());
            new FaultCodesWS(context).getFaultCheckConfig();
        }
    }

    /**
     * Makes each CheckedTextView directly under formLayout focusable and routes its clicks to
     * onClick. It runs from selected() each time the part is shown; repeating it just replaces the
     * previous listener.
     */
    private void initCheckedTextViews() {
        if (view == null) {
            return;
        }

        View v = view.findViewById(R.id.formLayout);
        if (v == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)v).getChildCount(); i++) {
                View vv = ((ViewGroup)v).getChildAt(i);
                if (vv instanceof CheckedTextView) {
                    CheckedTextView ctv = (CheckedTextView) vv;
                    ctv.setFocusable(true);
                    ctv.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * Fills the fault code spinner with a placeholder at position 0 followed by the stored fault
     * codes. On selection it stores the chosen code and pre-checks that code's tests. Each label
     * comes from a string resource named by the code's CMS key when one exists, and otherwise from
     * the code's own text.
     */
    @SuppressLint("ResourceType")
    private void initSpinner() {

        // The placeholder's key is looked up as a string resource name, the same way as any other
        // entry's CMS key.
        FCFaultCodeDTO firstFaultCode = new FCFaultCodeDTO("fault_check__form_fault_code");
        List<FCFaultCodeDTO> listFaultCodesDTO = faultCheckSettings.getFaultCodeList(); // Get Fault Codes from Object
        // The placeholder takes index 0, so real codes start at position 1; onItemSelected and
        // validateSpinnerSelection both treat position 0 as "no code chosen".
        listFaultCodesDTO.add(0, firstFaultCode);

        ArrayAdapter<FCFaultCodeDTO> arrayAdapter = new ArrayAdapter<FCFaultCodeDTO>(
                context, android.R.layout.simple_spinner_item, listFaultCodesDTO) {

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View view = super.getView(position, convertView, parent);

                //Cast the spinnerTextItem object to TextView
                TextView spinnerTextItem = view.findViewById(android.R.id.text1);
                spinnerTextItem.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                // getIdentifier returns 0 when no string resource has that name. For example, a
                // code whose CMS key matches no resource shows getFaultCodeText() instead.
                int textCode = context.getResources().getIdentifier(listFaultCodesDTO.get(position).getFaultCodeCMSKey(), "string", context.getPackageName());

                if (textCode != 0)
                    spinnerTextItem.setText(context.getString(textCode));
                else
                    spinnerTextItem.setText(listFaultCodesDTO.get(position).getFaultCodeText());

                spinnerTextItem.setTextColor(getResources().getColor(R.color.main_body_text_color));

                // Set padding of spinner item
                spinnerTextItem.setPadding(0, 5, 5, 5);

                return view;
            }

            @SuppressLint("WrongViewCast")
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {

                // Each dropdown row is inflated fresh from the layout; convertView is not reused.
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.spinner_dropdrown_item, parent, false);

                TextView textView = view.findViewById(R.id.dropdown_item);
                if (textView != null) {
                    int textCode = context.getResources().getIdentifier(listFaultCodesDTO.get(position).getFaultCodeCMSKey(), "string", context.getPackageName());
                    if (textCode != 0) {
                        textView.setText(context.getString(textCode));
                    } else {
                        textView.setText(listFaultCodesDTO.get(position).getFaultCodeText());
                    }

                    // Compares the row's position with the stored selection string. The selected
                    // row gets the highlight background and keeps its check mark, and every other
                    // row hides the check. Example: after choosing position 3, itemSelectedIndex
                    // is "3" and only row 3 keeps its check.
                    if (!itemSelectedIndex.isEmpty() && String.valueOf(position).equalsIgnoreCase(itemSelectedIndex)) {
                        ConstraintLayout wrapSection = view.findViewById(R.id.wrap_section);
                        wrapSection.setBackgroundColor(getResources().getColor(R.color.item_background));
                    } else {
                        ImageView dropdownCheck = view.findViewById(R.id.dropdown_check);
                        dropdownCheck.setVisibility(View.INVISIBLE);
                    }
                }

                return view;
            }
        };

        Spinner sItems = view.findViewById(R.id.faultCodeSpinner);
        arrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        sItems.setAdapter(arrayAdapter);
        sItems.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder, so the label above the spinner stays hidden until
                // a real code is picked. INVISIBLE keeps the label's space, so the layout does not
                // shift when it appears.
                if (position == 0) {
                    spinnerLabelTextView.setVisibility(View.INVISIBLE);
                } else {
                    spinnerLabelTextView.setVisibility(View.VISIBLE);
                }

                // Set value for selected item
                itemSelectedIndex = String.valueOf(position);

                // Check the tests linked to the selected fault code
                FCFaultCodeDTO selectedItem = (FCFaultCodeDTO) parent.getItemAtPosition(position);
                // Stores the code's CMS key and text in FaultCheckSettings; uploadResults later
                // reads the key back through getSelectedCode. Picking the placeholder also stores
                // its values.
                if (selectedItem != null) {
                    faultCheckSettings.setSelectedCode(selectedItem.getFaultCodeCMSKey());
                    faultCheckSettings.setSelectedCustomText(selectedItem.getFaultCodeText());

                    List<TestNameDTO> selectedTestList = selectedItem.getTestNameDTOS();
                    // Clears earlier ticks first and re-enables every row, so switching codes
                    // replaces the previous pre-selection instead of adding to it.
                    updateAllCheckedTextViews(false);

                    if (selectedTestList != null) {
                        for (TestNameDTO test : selectedTestList) {
                            CheckedTextView checkedTextView = getCheckedTextViewForTest(test.getTestName());
                            if (checkedTextView != null) {
                                checkedTextView.setChecked(true);
                                // When test selection is disabled in settings, the pre-checked
                                // rows are disabled, so the user cannot untick the tests tied to
                                // the code. Rows the code does not list stay enabled.
                                checkedTextView.setEnabled(faultCheckSettings.isTestSelectionEnabled());
                            }
                        }
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

    }

    /**
     * Static helper that shows an indefinite Snackbar explaining why phone and location access are
     * needed. Its OK action dismisses the Snackbar and then asks the system for the given
     * permissions.
     */
    private static void permissionSnackbar(final Activity activity, String message, UserPermission[] permissions, int actionTextColor) {

        final Snackbar snackbar = SnackBarProvider.createSnackBar(
                activity.findViewById(android.R.id.content),
                message,
                Snackbar.LENGTH_INDEFINITE);

        View view = snackbar.getView();

        snackbar.setActionTextColor(actionTextColor);
        TextView snackbarTextView = view.findViewById(com.google.android.material.R.id.snackbar_text);
        if (snackbarTextView != null) {
            // Raises the line limit to MAX_SNACKBAR_LINES so a long explanation is not cut short
            // by the Snackbar's default limit.
            snackbarTextView.setMaxLines(MAX_SNACKBAR_LINES);
        }
        snackbar.setAction(activity.getString(com.fenvilix.R.string.common__ok_upper), v -> {
            snackbar.dismiss();
            // The permission request starts 400 ms after the dismiss call, on a Handler bound to
            // the calling thread's looper.
            new Handler().postDelayed(() -> PermissionHelper.requestPermissions(activity, permissions), 400);
        })
        .show();
    }

    /**
     * Hides the keyboard using the window token of the fragment's root view, whichever field
     * currently has focus.
     */
    private void removeSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = this.view;
        // hide the keyboard
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Removes any earlier picker tagged "datePicker" in the same transaction that shows the new
     * one, so repeated focus and click events leave a single picker. The EditText is passed as a
     * WeakReference, so the picker does not hold the view strongly after this form's view is gone.
     */
    private void showDatePickerDialog() {

        FragmentManager fm = getPlayer().getActivity().getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = fm.findFragmentByTag("datePicker");

        if (prev != null) {
            ft.remove(prev);
        }

        WeakReference<EditText> etWeakReference = new WeakReference<>(purchaseDateText);
        DatePickerFragment newFragment = DatePickerFragment.newInstance(etWeakReference);
        newFragment.show(ft, "datePicker");
    }

    /**
     * A non-cancelable dialog shown when the licence key is required but not valid. Cancel only
     * closes it. Enter PIN starts a separate play with LicensePinFragment, and that play reports
     * its outcome to VerifyCompleteEvent.
     */
    private void showLicenceAlertDialog(String title, String message) {
        AlertDialog alert = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(title)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getText(R.string.common__cancel), (dialog, whichButton) -> dialog.dismiss())
                .setNeutralButton(context.getText(R.string.common__enter_pin), (dialog, whichButton) -> {
                    dialog.dismiss();
                    final PlayBuilder builder = new PlayBuilder();
                    builder.addPart(PartBuilder
                            .Builder()
                            .fragment(LicensePinFragment.class, "/LibraryCodeVerifyScreen")
                            .title(new SettingsAdapter(context).getAppName())
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.None)
                            .backStack(false)
                            .build()).addEvent(VerifyCompleteEvent.class).build();
                    PlayerActivity.run(context, builder.build());
                })
                .create();
        alert.show();
        // Runs after show(), because an AlertDialog's buttons exist only once the dialog is shown.
        FirebaseColor.applyColorToAlertButtons(alert);
    }

    /**
     * FaultServicesController.submitForm receives only the context, so the description is stored
     * in FaultCheckSettings first. The reply comes back through onEvent, which is subscribed in
     * onStart.
     */
    private void submitForm() {

        faultCheckSettings.setFaultDescription(descriptionEditText.getEditableText().toString());

        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULTCHECK_FAULT_CODE_SELECTED);
        FaultServicesController.submitForm(context);
    }

    /**
     * Submit the form when required permissions have been granted, otherwise show snack bar.
     */
    private void submitOnceRequiredPermissionsGranted() {
        // Both PHONE and LOCATION must be granted. If either is missing, the snackbar asks for
        // both together. Example: with phone granted and location denied, the snackbar's OK
        // requests [PHONE, LOCATION], and onRequestPermissionsResult finishes the submit.
        final UserPermission phone = UserPermission.PHONE;
        final UserPermission location = UserPermission.LOCATION;

        final UserPermission.Builder permissionBuilder = UserPermission.builder();
        permissionBuilder.add(phone);
        permissionBuilder.add(location);
        final UserPermission[] userPermissions = permissionBuilder.build();
        if (!PermissionHelper.hasPermission(context.getApplicationContext(), phone) || !PermissionHelper.hasPermission(context.getApplicationContext(), location)) {
            // Show snack bar indicating that permissions must be granted to show identify my device dialog
            permissionSnackbar(getPlayer().getActivity(), context.getApplicationContext().getString(R.string.health_checker__identify_device_permission), userPermissions, getResources().getColor(R.color.snackbar_action_text_color));
        } else {
            submitForm();
        }
    }

    /**
     * A row counts only when it exists, is visible and is checked, so a hidden row never adds a
     * test.
     */
    private boolean testSelected(int id) {
        CheckedTextView checkedTextView = view.findViewById(id);
        return checkedTextView != null && checkedTextView.getVisibility() == View.VISIBLE && checkedTextView.isChecked();
    }

    /**
     * onResume uses this to block the continue button for two seconds and then release it.
     */
    private void toggleContinueButton(Button continueButton, boolean isEnabledState) {
        continueButton.setEnabled(isEnabledState);
        FirebaseColor.detectButton(continueButton);
    }

    /**
     * Re-enables every CheckedTextView directly in formLayout, then sets the checked state of the
     * visible ones; hidden rows keep their state. onItemSelected calls it with false to reset
     * before pre-checking, and Select all calls it with its new state.
     */
    private void updateAllCheckedTextViews(boolean isCheckedState) {
        if (view == null) {
            return;
        }

        View v = view.findViewById(R.id.formLayout);
        if (v == null) {
            return;
        }

        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View vv = ((ViewGroup) v).getChildAt(i);
                if (vv instanceof CheckedTextView) {
                    ((CheckedTextView) vv).setEnabled(true);
                    CheckedTextView ctv = (CheckedTextView) vv;
                    if (ctv.getVisibility() == View.VISIBLE && ctv.isEnabled()) {
                        ctv.setChecked(isCheckedState);
                    }
                }
            }
        }
    }

    /**
     * Turns the stored test results into a BMP upload and sends it with doBmpUploadResults. The
     * upload holds one name and state entry per result, the asset and journey ids, screen crack
     * details when available, and a single fault report built from settings.
     */
    private void uploadResults(List<TestResult> testResults) {
        Log.d(TAG, "do Bmp /report-upload for test results");

        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        BmpTestResultDto bmpTestResultDto = new BmpTestResultDto();
        List<BmpTestResult> bmpTestResultList = new ArrayList<>();

        List<String> testNameList = new ArrayList<>();
        TestResult lastScreenTestResult = null;
        // Entries named display-lcd-crack are left out of both the result list and the test names.
        // If display-crack appears more than once, the last one becomes lastScreenTestResult.
        // Example: [display-touch, display-lcd-crack, display-crack] gives two entries and the
        // names [display-touch, display-crack].
        for (TestResult each : testResults) {

            // Filter out display-lcd-crack test results.
            if (each.getName().equalsIgnoreCase("display-lcd-crack")) {
                continue;
            }

            if (each.getName().equalsIgnoreCase("display-crack")) {
                lastScreenTestResult = each;
            }

            final BmpTestResult bmpTestResult = new BmpTestResult();
            bmpTestResult.setName(each.getName());
            bmpTestResult.setResult(each.getState());
            bmpTestResultList.add(bmpTestResult);

            testNameList.add(each.getName());
        }

        bmpTestResultDto.setTestResultList(bmpTestResultList);
        bmpTestResultDto.setBlanccoAssetId(settingsAdapter.getBlanccoAssetId());
        bmpTestResultDto.setJourneyId(Hub.getSettings(context).getJourneyId());

        ReportDetailsDto reportDetailsDto = new ReportDetailsDto();

        // Where the crack details come from depends on the SDK mode. With USDK enabled they come
        // from the device state list. Otherwise the ISDK details are added only when a
        // display-crack result was found and its state is not INDETERMINATE.
        if (faultCheckSettings.isUsdkEnabled()) {
            List<Result> results = PelriTix.getInstance().getDeviceState();
            Result deviceCrackSDKResult = null;
            // Takes the first device-state result whose test id is 2002 and stops scanning.
            for (Result result : results) {
                if (result.getTestId() == 2002) {
                    // Set deviceCrackSDKResult if screen test found
                    Log.d(TAG, "Screen test is enabled");
                    deviceCrackSDKResult = result;
                    break;
                }
            }

            if (deviceCrackSDKResult != null) {
                Log.d(TAG, "Found Screen test result: " + deviceCrackSDKResult.getTestResult());

                // Only upload when the result is 0 or 1
                if (deviceCrackSDKResult.getTestResult() == 0 || deviceCrackSDKResult.getTestResult() == 1) {
                    // Any result value other than 0 or 1 leaves reportDetailsDto without crack
                    // details; the report is still uploaded.
                    SdkUtils sdkUtils = new SdkUtils(context);
                    reportDetailsDto = sdkUtils.getScreenCrackResults(reportDetailsDto, deviceCrackSDKResult);
                }
            }
        } else {
            // Only upload ISDK screen crack results when the screen test result is not indeterminate
            if (lastScreenTestResult != null && !Objects.equals(lastScreenTestResult.getState(), "INDETERMINATE")) {
                SdkUtils sdkUtils = new SdkUtils(context);
                reportDetailsDto = sdkUtils.getScreenCrackResultsForISDK(reportDetailsDto);
            }
        }

        List<FCReportDTO> fcReportDTOList = new ArrayList<>();
        FCReportDTO fcReportDTO = new FCReportDTO();

        fcReportDTO.setTests(testNameList);
        fcReportDTO.setFaultCode(faultCheckSettings.getSelectedCode());
        fcReportDTO.setDescription(faultCheckSettings.getFaultDescription());
        // Each date is formatted by DateUtils from the stored millisecond purchase date, with a
        // literal "Z" appended. The reference code expiration comes from DateUtils.addOneDay on
        // the same value.
        fcReportDTO.setPurchaseDate(DateUtils.formatMillisToUTC(faultCheckSettings.getPurchaseDate()) + "Z");
        fcReportDTO.setReportDate(DateUtils.formatMillisToUTC(faultCheckSettings.getPurchaseDate()) + "Z");
        fcReportDTO.setReferenceCodeExpiration(DateUtils.addOneDay(faultCheckSettings.getPurchaseDate()) + "Z");

        // The single report entry is wrapped in a list, which is the type ReportDetailsDto takes.
        fcReportDTOList.add(fcReportDTO);
        reportDetailsDto.setFcReportDTO(fcReportDTOList);

        bmpTestResultDto.setReportDetailsDto(reportDetailsDto);

        doBmpUploadResults(bmpTestResultDto);
    }

    /**
     * Validate date selection.
     *
     * @return true if valid otherwise false.
     */
    private boolean validateDateSelection() {
        // A hidden date field always passes, and so does a shown field when validation is off.
        // Only a shown, validated and empty field fails.
        if (!faultCheckSettings.showPurchaseDate()) {
            return true;
        }

        if (faultCheckSettings.isValidatePurchaseDate()) {
            // A missing layout or field counts as a failure rather than skipping the check.
            TextInputLayout textInputLayout = view.findViewById(R.id.purchaseDateLayout);
            if (textInputLayout == null || purchaseDateText == null) {
                return false;
            }

            if (TextUtils.isEmpty(purchaseDateText.getText().toString())) {
                textInputLayout.setError(context.getString(com.fenvilix.healthchecker.R.string.fault_check__purchase_date_mandatory));
                return false;
            } else {
                // Setting an empty error text clears any error left from an earlier failed
                // attempt.
                textInputLayout.setError("");
            }
        }
        return true;
    }

    /**
     * Validate issue description.
     *
     * @return true if valid otherwise false.
     */
    private boolean validateIssueDescription() {
        // Follows the same rule as validateDateSelection: the field fails only when it is shown,
        // validated and empty.
        if (!faultCheckSettings.showDescription()) {
            return true;
        }

        if (faultCheckSettings.isValidateDescription()) {
            TextInputLayout textInputLayout = view.findViewById(R.id.issueInputLayout);
            if (textInputLayout == null || descriptionEditText == null) {
                return false;
            }

            // Reads the Editable directly, so whitespace-only text counts as non-empty.
            if (TextUtils.isEmpty(descriptionEditText.getEditableText().toString())) {
                textInputLayout.setError(context.getString(com.fenvilix.healthchecker.R.string.fault_check__description_mandatory));
                return false;
            } else {
                textInputLayout.setError("");
            }
        }
        return true;
    }

    /**
     * Validate spinner selection.
     *
     * @return true if selected otherwise false.
     */
    private boolean validateSpinnerSelection() {
        Spinner spinner = view.findViewById(R.id.faultCodeSpinner);

        if (spinner == null) {
            return false;
        }

        // ArrayAdapter's item id is the item's position, so a value of 0 or less means the
        // placeholder (0) or no selection (-1). The error is shown by rewriting the selected row's
        // own TextView in red; getView sets the row's text and color again when it is redrawn.
        if (spinner.getSelectedItemId() <= 0) {
            TextView errorTxt = (TextView) spinner.getSelectedView();
            errorTxt.setError(context.getString(R.string.fault_check__fault_code_mandatory));
            errorTxt.setTextColor(Color.RED);
            errorTxt.setText(context.getString(R.string.fault_check__fault_code_mandatory));
            return false;
        } else {
            return true;
        }
    }

    /**
     * Called when a view is clicked.
     * @param view The view that was clicked.
     */
    @Override
    public void onClick(View view) {

        // Only CheckedTextViews are handled. The toggle is done here because a plain
        // CheckedTextView does not toggle itself on click.
        if (!(view instanceof CheckedTextView)) {
            return;
        }

        CheckedTextView cb = (CheckedTextView) view;
        cb.toggle();
        // Select all pushes its new state to every visible row. Unticking any other row clears
        // Select all, but ticking a row never sets it, even when every row ends up ticked.
        if (view.getId() == R.id.selectAllCheckedTextView) {
            updateAllCheckedTextViews(cb.isChecked());
        } else {
            // If this is one of the test checkboxes and it is now unchecked,
            //  uncheck select all
            if (!cb.isChecked()) {
                CheckedTextView selectAll = this.view.findViewById(R.id.selectAllCheckedTextView);
                selectAll.setChecked(false);
            }
        }
    }

    /**
     * Called to do initial creation of a fragment.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this fragment instance across configuration changes, so fields such as
        // faultCheckSettings and itemSelectedIndex survive while onCreateView rebuilds the view.
        setRetainInstance(true);
    }

    /**
     * Called to have the fragment create/inflate its UI.
     * @return The inflated layout.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Order matters here: settings and the fault-code fetch come first, and the checkbox
        // mappings are built before initSpinner so a selection can find its rows.
        view = inflater.inflate(R.layout.faultcheck_form_fragment, container, false);
        faultCheckSettings = new FaultCheckSettings(context);
        faultCheckSettings.setShowAutomatedTestsScreen(true);

        handleEmptyFaultCodes();

        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        // This early visibility comes from stored flags. createTestToCheckedTextViewMappings,
        // called near the end of this method, sets the glass row's visibility again from the
        // display-crack config.
        if (diagnosticsSettingsAdapter.isMirrorTestEnabled() || diagnosticsSettingsAdapter.isBuddyEnabled()) {
            view.findViewById(R.id.glassTestCheckedTextView).setVisibility(View.VISIBLE);
        } else {
            view.findViewById(R.id.glassTestCheckedTextView).setVisibility(View.GONE);
        }

        continueButton = view.findViewById(R.id.submitButton);

        if (continueButton != null) {
            // When the app is configured to show the licence screen, the click first requires a
            // valid licence key. Otherwise the three validators run in order and && stops at the
            // first failure, so only that field shows its error. Example: with no fault code and
            // an empty mandatory description, only the spinner error appears.
            continueButton.setOnClickListener(v -> {
                SettingsAdapter sa = new SettingsAdapter(context);
                if (context.getResources().getBoolean(R.bool.showLicenceKeyScreen) && !sa.isLicenceKeyValid()) {
                    showLicenceAlertDialog(context.getString(com.fenvilix.R.string.registration__pin_required), context.getString(R.string.fault_check__pin_required));
                } else {
                    if (validateSpinnerSelection() && validateIssueDescription() && validateDateSelection()) {
                        submitOnceRequiredPermissionsGranted();
                    } else {
                        ScrollView scrollView = view.findViewById(R.id.scrollLayout);
                        // After a failed check the form scrolls back to its top.
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }
            });
        }

        purchaseDateText = view.findViewById(R.id.purchaseDateText);
        spinnerLabelTextView = view.findViewById(R.id.spinnerLabelTextView);
        TextInputLayout purchaseDateLabel = view.findViewById(R.id.purchaseDateLayout);
        TextInputLayout descriptionLabel = view.findViewById(R.id.issueInputLayout);

        if (!faultCheckSettings.showPurchaseDate()) {
            purchaseDateLabel.setVisibility(View.GONE);
        } else {
            purchaseDateLabel.setVisibility(View.VISIBLE);
            if (!faultCheckSettings.isValidatePurchaseDate()) {
                // An optional field drops the "*" from its hint, so the asterisk appears only on
                // fields that validation requires.
                purchaseDateLabel.setHint(getString(R.string.fault_check__form_purchase_date).replace("*", ""));
            }
        }

        if (!faultCheckSettings.showDescription()) {
            descriptionLabel.setVisibility(View.GONE);
        } else {
            descriptionLabel.setVisibility(View.VISIBLE);
            if (!faultCheckSettings.isValidateDescription()) {
                descriptionLabel.setHint(getString(R.string.fault_check__form_describe_issue).replace("*", ""));
            }
        }

        // Disable keyboard for purchaseDateText
        purchaseDateText.setShowSoftInputOnFocus(false);
        purchaseDateText.setTextIsSelectable(false);

        // Both focus and click open the picker. The first tap on an unfocused field only gives it
        // focus, and later taps on the already focused field arrive as clicks.
        if (purchaseDateText != null) {
            purchaseDateText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    removeSoftKeyboard();
                    showDatePickerDialog();
                }
            });

            purchaseDateText.setOnClickListener(v -> {
                removeSoftKeyboard();
                showDatePickerDialog();
            });
        }

        descriptionEditText = view.findViewById(R.id.issueText);

        // Must run before initSpinner, because the spinner's selection handler finds its rows
        // through this mapping.
        createTestToCheckedTextViewMappings();
        initSpinner();

        return view;
    }

    /**
     * Called when the view is destroyed; unsubscribes from test result notifications.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unsubscribe to TestResult notifications
        TestResultBus.unsubscribeFromTestResults(this);
    }

    /**
     * Report-sent callback from FaultServicesController, received only while this fragment is
     * started. It runs the ticked tests as a TestSequencePlay whose completion goes to
     * FaultTestsCompleteEvent.
     */
    @Override
    public void onEvent(Context context) {
        if (!isSelected()) {
            // Only act if this fragment is currently showing to the user.
            return;
        }

        ProgressBar.remove();
        if (!getTestSelection().isEmpty()) {
            PlayerActivity.run(context, new TestSequencePlay(getTestSelection(), FaultTestsCompleteEvent.class).getPlay(context));
        } else {
            // With no rows ticked, the player moves past this part without running any tests.
            getPlayer().nav().goNext();
        }
    }

    /**
     * Callback for the result from requesting permissions. This method is invoked for every call on
     * ActivityCompat.requestPermissions(android.app.Activity, String[], int).
     * @param requestCode The request code passed in requestPermissions(android.app.Activity, String[],
     * int).
     * @param permissions The requested permissions. Never null.
     * @param grantResults The grant results for the corresponding permissions which is either
     * PackageManager.PERMISSION_GRANTED or PackageManager.PERMISSION_DENIED. Never null.
     *
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // shouldShowRequestPermissionRationale is false both for a granted permission and for one
        // denied with "don't ask again", so the first such permission decides the outcome. A
        // permission denied only once keeps its rationale true and is passed over. Example: with
        // PHONE and LOCATION both just granted, the first permission has no rationale, both checks
        // pass, and the form is submitted.
        for (String permission : permissions) {
            // Handle the first permission for which no rationale should be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), permission)) {

                if (PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.PHONE) &&
                        PermissionHelper.hasPermission(context.getApplicationContext(), UserPermission.LOCATION)) {
                    submitForm();
                } else if (permission.equals(UserPermission.LOCATION.getManifestPermission())) {
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.LOCATION);
                    snackbar.setActionTextColor(context.getResources().getColor(R.color.snackbar_action_text_color));
                    // Tapping the snackbar body dismisses it; keeping it in the field also lets
                    // unSelected dismiss it.
                    snackbar.getView().setOnClickListener(v -> snackbar.dismiss());

                } else if (permission.equals(UserPermission.PHONE.getManifestPermission())) {
                    snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.PHONE);
                    snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
                    snackbar.getView().setOnClickListener(v -> snackbar.dismiss());
                }
                break;
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        // Runs on every resume, including the return from the test play.
        super.onResume();

        Log.e(TAG, "onResume faultform fragment");
        // With testsCompleted set and BMP enabled, the stored results are uploaded. Otherwise the
        // continue button is disabled and re-enabled by a 2000 ms CountDownTimer whose 1000 ms
        // ticks do nothing, so taps are blocked for two seconds after each resume.
        if (testsCompleted && new SettingsAdapter(context).isBMPEnabled()) {
            uploadResults(new TestResultProvider(context).testResults());
        } else {
            toggleContinueButton(continueButton, false);
            new CountDownTimer(2000, 1000) {

                @Override
                public void onTick(long tickInterval) {
                }

                @Override
                public void onFinish() {
                    toggleContinueButton(continueButton, true);
                }
            }.start();
        }
    }

    /**
     * Called when the Fragment is visible to the user. This is generally
     * tied to Activity.onStart() of the containing Activity's lifecycle.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Subscribing here and unsubscribing in onStop limits report-sent events to the started
        // fragment; onEvent also checks isSelected.
        FaultServicesController.events(context).subscribe(this);
    }

    /**
     * Called when the Fragment is no longer started. This is generally
     * tied to Activity.onStop() Activity's lifecycle.
     */
    @Override
    public void onStop() {
        super.onStop();
        FaultServicesController.events(context).unSubscribe(this);
    }


    /**
     * Called when this fragment is selected in the Player.
     */
    @Override
    public void selected() {
        super.selected();

        // The registration notice appears only when both registration flags are on and no licence
        // PIN is stored.
        if (getResources().getBoolean(R.bool.show_device_registration)
            && getResources().getBoolean(R.bool.show_account_registration)
            && TextUtils.isEmpty(new SettingsAdapter(context).getLicensePin())) {
                Alerts.alertOkOnlyDialog(getActivity(), getPlayer(),
                        getResources().getString(R.string.fault_check__bundle_registration),
                        getResources().getString(R.string.fault_check__need_bundle_registration));
            }

        // Listeners are attached on each selection; repeating them only replaces the earlier
        // listeners.
        addOnTouchListeners();
        initCheckedTextViews();
    }

    /**
     * Called when this fragment is unselected in the Player.
     */
    @Override
    public void unSelected() {
        super.unSelected();
        if(snackbar != null) {
            snackbar.dismiss();
        }
    }

    /**
     * Completion handler for the TestSequencePlay started in onEvent. It is static and has no
     * fragment reference, so with BMP enabled it only sets testsCompleted for onResume to act on.
     * Without BMP it raises FaultCheckEvent on FaultServicesController's events. A successful play
     * is then completed and a failed one is cancelled.
     */
    public static class FaultTestsCompleteEvent implements ICompleteEvent {

        /**
         * Called when this Play has or has not completed.
         *
         * @param context the Application context
         * @param player  The Player this Play ran in
         * @param success If the Play was completed successfully
         */
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {

            if (success) {
                if (new SettingsAdapter(context).isBMPEnabled()) {
                    testsCompleted = true;
                } else {
                    FaultServicesController.events(context).raiseEvent(FaultCheckEvent.class);
                }
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }

    /**
     * Completion handler for the licence PIN play, declared as an inner class because it reads
     * this fragment's view and validators. After a successful play it repeats the continue
     * button's validate-and-submit steps only if the licence key is now valid, and does nothing
     * otherwise. A failed play sends the user home through Hub.
     */
    public class VerifyCompleteEvent implements ICompleteEvent {

        /**
         * Called when this Play has or has not completed.
         *
         * @param context the Application context
         * @param player  The Player this Play ran in
         * @param success If the Play was completed successfully
         */
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                Log.d("FaultForm", "VerifyCompleteEvent");
                SettingsAdapter settingsAdapter = new SettingsAdapter(context);

                if (settingsAdapter.isLicenceKeyValid()) {
                    if(validateSpinnerSelection() && validateIssueDescription() && validateDateSelection()) {
                        submitOnceRequiredPermissionsGranted();
                    } else {
                        ScrollView scrollView = view.findViewById(R.id.scrollLayout);
                        scrollView.fullScroll(ScrollView.FOCUS_UP);
                    }
                }
            } else {
                Hub.getInstance(context).goHome();
            }
        }
    }
}
