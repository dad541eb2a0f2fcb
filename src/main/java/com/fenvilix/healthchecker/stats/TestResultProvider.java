/*
 * Turns the raw values of a diagnostics usage summary, plus per-test "has run" flags from
 * TestStateStorage, into TestResult objects whose state is one of STATE_NOT_RUN, INDETERMINATE,
 * PASSED, FAILED or STATE_PERMISSION_NEEDED. Each getter builds a fresh TestResult on every call,
 * so callers get new objects each time. filteredTestResults walks a fixed sequence of getters and
 * drops any test that is excluded or not run, and getTestResultByType dispatches one type to its
 * getter. Other public methods read device identifiers, the carrier name, root and account checks,
 * and resetAllTestResults clears the stores those getters read.
 */
package com.fenvilix.healthchecker.stats;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.dto.TestResultType;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.TestStateStorage;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.utils.RootedCheck;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only a context and one usage summary and caches nothing itself, so every getter re-reads
 * storage and the summary at call time.
 */
public class TestResultProvider {

    /**
     * Expected values of string-typed "functional" fields such as getHomeButtonFunctional; they
     * are compared after toUpperCase, so "pass", "Pass" and "PASS" all match.
     */
    private static final String FAIL = "FAIL";
    private static final String PASS = "PASS";
    /**
     * Expected values of string-typed flag fields; whether TRUE maps to FAILED or PASSED depends
     * on the field, e.g. getLcdBroken treats TRUE as FAILED while getBluetoothWorking treats TRUE
     * as PASSED.
     */
    private static final String TRUE = "TRUE";
    private static final String FALSE = "FALSE";

    /**
     * Used to build TestStateStorage, SettingsAdapter and DiagnosticsSettingsAdapter instances on
     * demand and for permission checks.
     */
    private final Context context;
    /**
     * Source of every measured value; each field is read as null, empty or a value, and null or
     * empty is what turns into STATE_NOT_RUN or INDETERMINATE.
     */
    private final UsageSummary usageSummary;


    /**
     * Lets a caller supply a specific summary, for example one other than the session's current
     * results.
     */
    public TestResultProvider(Context context, UsageSummary usageSummary) {
        this.usageSummary = usageSummary;
        this.context = context;
    }

    /**
     * Fetches the summary once from the diagnostics session; because the field is final, this
     * provider keeps reading that same object for its whole life.
     */
    public TestResultProvider(Context context) {
        this.context = context;
        this.usageSummary = DiagnosticsSession.get(context).getUsageResults();
    }

    /**
     * Treats the argument as an exclusion list: a type in it is left out even if its test ran.
     * Results are appended in a fixed order, and any test whose getter reports STATE_NOT_RUN is
     * omitted, so the list holds only tests that ran or are ungated and have data.
     */
    public List<TestResult> filteredTestResults(List<TestResultType> filteredTests) {
        List<TestResult> testResults = new ArrayList<>();
        // A null exclusion list behaves like an empty one, so nothing is excluded.
        if (filteredTests == null){
            filteredTests = new ArrayList<>();
        }
        // Each check calls the getter once to test the state and again to obtain the object added,
        // so the added result is a second fresh instance built from the same data. Example: with
        // an empty exclusion list, touch run recorded and getLcdBroken "false", the touch result
        // is added as PASSED; with DEVICE_TOUCH excluded it is skipped regardless.
        if (!filteredTests.contains(TestResultType.DEVICE_TOUCH) && !getTouchTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getTouchTestResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_SCREEN) && !getScreenTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getScreenTestResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_BUTTON_HOME) && !getHomeButtonResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getHomeButtonResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_BUTTON_POWER) && !getPowerButtonResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getPowerButtonResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_MICROPHONE_TEST) && !getMicrophoneTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getMicrophoneTestResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_CAMERA_FRONT_TEST) && !getCameraFrontTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getCameraFrontTestResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_CAMERA_BACK_TEST) && !getCameraBackTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getCameraBackTestResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_CAMERA_FRONT_FLASH_TEST) && !getCameraFrontFlashTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getCameraFrontFlashTestResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_CAMERA_BACK_FLASH_TEST) && !getCameraBackFlashTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getCameraBackFlashTestResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_AUDIO_SPEAKER_TEST) && !getAudioSpeakerTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getAudioSpeakerTestResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_AUDIO_EARPIECE_TEST) && !getAudioEarpieceTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getAudioEarpieceTestResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_AUDIO_HEADPHONE_TEST) && !getAudioHeadphoneTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getAudioHeadphoneTestResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_BUTTON_VOLUME_UP) && !getVolumeUpButtonResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getVolumeUpButtonResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_BUTTON_VOLUME_DOWN) && !getVolumeDownButtonResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getVolumeDownButtonResult());
        }
        // Accelerometer, magnetometer, gyroscope, Wi-Fi, SIM, Bluetooth and cell data have no "has
        // run" flag, so they appear here whenever their summary field is non-null or non-empty.
        if (!filteredTests.contains(TestResultType.DEVICE_ACCELEROMETER) && !getAccelerometerResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getAccelerometerResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_MAGNETOMETER) && !getMagnetometerResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getMagnetometerResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_GYROSCOPE) && !getGyroscopeResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getGyroscopeResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_WIFI) && !getWifiResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getWifiResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_DETECT_SIM) && !getSimDetected().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getSimDetected());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_BLUETOOTH) && !getBluetoothResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getBluetoothResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_CELL_DATA) && !getCellDataResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getCellDataResult());
        }
        // Battery health, temperature and drain are listed here but have no case in
        // getTestResultByType, which returns null for health and temperature.
        if (!filteredTests.contains(TestResultType.DEVICE_BATTERY_CHARGING) && !getBatteryChargingResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getBatteryChargingResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_BATTERY_DRAIN_TEST) && !getBatteryDrainResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getBatteryDrainResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_BATTERY_HEALTH_STATUS) && !getBatteryHealthResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getBatteryHealthResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_BATTERY_TEMPERATURE) && !getBatteryTempResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getBatteryTempResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_PIXELS) && !getPixelsResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getPixelsResult());
        }
        if (!filteredTests.contains(TestResultType.DEVICE_REAR_IMAGE_CAPTURE) && !getRearCaptureResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getRearCaptureResult());
        }
        // The crack entry reuses getScreenTestResult, so it adds another result typed
        // DEVICE_SCREEN; excluding DEVICE_SCREEN alone leaves this copy, and both types must be
        // excluded to drop every screen result.
        if (!filteredTests.contains(TestResultType.DISPLAY_LCD_CRACK) && !getScreenTestResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getScreenTestResult());
        }
        if (!filteredTests.contains(TestResultType.DISPLAY_LCD_VERTICAL_LINES) && !getLcdVerticalLinesResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getLcdVerticalLinesResult());
        }
        if (!filteredTests.contains(TestResultType.DISPLAY_LCD_GHOST_IMAGES) && !getLcdGhostImagesResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getLcdGhostImagesResult());
        }
        if (!filteredTests.contains(TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN) && !getLcdPurpleInkStainResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getLcdPurpleInkStainResult());
        }
        if (!filteredTests.contains(TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS) && !getLcdBlackInkSpotResult().getState().contentEquals("STATE_NOT_RUN")) {
            testResults.add(getLcdBlackInkSpotResult());
        }
        // The returned list is newly allocated here, so callers may modify it without affecting
        // later calls.
        return testResults;
    }

    /**
     * Same as filteredTestResults with nothing excluded, giving every run test in the fixed order.
     */
    public List<TestResult> testResults() {
        return filteredTestResults(new ArrayList<>());
    }

    /**
     * Reads the marketing name from the hub settings for the given context rather than from the
     * usage summary.
     */
    public String getDeviceName() {
        return Hub.getSettings(context).getMarketingName();
    }

    /**
     * Maps one result type to its getter; several types have distinct getters but no case here,
     * such as battery health, battery temperature, LCD pink, LCD star, IMEI capture, lock screen,
     * root and Google account.
     */
    public TestResult getTestResultByType(TestResultType type){
        switch (type){
            case DEVICE_TOUCH:
                return getTouchTestResult();
            case DEVICE_SCREEN:
                return getScreenTestResult();
            case DEVICE_BUTTON_HOME:
                return getHomeButtonResult();
            case DEVICE_BUTTON_POWER:
                return getPowerButtonResult();
            case DEVICE_BUTTON_VOLUME_DOWN:
                return getVolumeDownButtonResult();
            case DEVICE_BUTTON_VOLUME_UP:
                return getVolumeUpButtonResult();
            case DEVICE_ACCELEROMETER:
                return getAccelerometerResult();
            case DEVICE_WIFI:
                return getWifiResult();
            case DEVICE_BLUETOOTH:
                return getBluetoothResult();
            case DEVICE_GYROSCOPE:
                return getGyroscopeResult();
            case DEVICE_MAGNETOMETER:
                return getMagnetometerResult();
            case DEVICE_CELL_DATA:
                return getCellDataResult();
            case DEVICE_PIXELS:
                return getPixelsResult();
            case DEVICE_MICROPHONE_TEST:
                return getMicrophoneTestResult();
            case DEVICE_CAMERA_BACK_TEST:
                return getCameraBackTestResult();
            case DEVICE_CAMERA_FRONT_TEST:
                return getCameraFrontTestResult();
            case DEVICE_CAMERA_BACK_FLASH_TEST:
                return getCameraBackFlashTestResult();
            case DEVICE_CAMERA_FRONT_FLASH_TEST:
                return getCameraFrontFlashTestResult();
            case DEVICE_AUDIO_SPEAKER_TEST:
                return getAudioSpeakerTestResult();
            case DEVICE_AUDIO_EARPIECE_TEST:
                return getAudioEarpieceTestResult();
            case DEVICE_AUDIO_HEADPHONE_TEST:
                return getAudioHeadphoneTestResult();
            case DEVICE_BATTERY_CHARGING:
                return getBatteryChargingResult();
            case DEVICE_BATTERY_DRAIN_TEST:
                return getBatteryDrainResult();
            case DEVICE_DETECT_SIM:
                return getSimDetected();
            case DISPLAY_LCD_GHOST_IMAGES:
                return getLcdGhostImagesResult();
            case DISPLAY_LCD_PURPLE_INK_STAIN:
                return getLcdPurpleInkStainResult();
            case DISPLAY_LCD_BLACK_INK_SPOTS:
                return getLcdBlackInkSpotResult();
            case DISPLAY_LCD_VERTICAL_LINES:
                return getLcdVerticalLinesResult();
            case DEVICE_REAR_IMAGE_CAPTURE:
                return getRearCaptureResult();
            // Returns a DEVICE_SCREEN result, matching how filteredTestResults handles the crack
            // type.
            case DISPLAY_LCD_CRACK:
                return getScreenTestResult();
            // Unlisted types yield null, so callers must null-check before reading the state.
            default:
                return null;
        }
    }

    /**
     * Reports the touch test from the LCD-broken flag: not run if storage has no touch run
     * recorded, INDETERMINATE if the flag is empty, otherwise TRUE means FAILED and FALSE means
     * PASSED.
     */
    public TestResult getTouchTestResult() {
        TestResult touchTestResult = new TestResult(TestResultType.DEVICE_TOUCH);
        if (!new TestStateStorage(context).hasTouchTestRan()) {
            touchTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getLcdBroken())) {
            touchTestResult.setState("INDETERMINATE");
        } else {
            // Example: "True" uppercases to "TRUE" and sets FAILED; any other text such as
            // "unknown" falls to INDETERMINATE.
            switch (usageSummary.getLcdBroken().toUpperCase()) {
                case TRUE:
                    touchTestResult.setState("FAILED");
                    break;
                case FALSE:
                    touchTestResult.setState("PASSED");
                    break;
                default:
                    touchTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return touchTestResult;
    }


    /**
     * Combines a config switch, the stored run flag and the crack flag; an image error recorded in
     * the session overrides any crack value with INDETERMINATE.
     */
    public TestResult getScreenTestResult() {
        TestResult screenTestResult = new TestResult(TestResultType.DEVICE_SCREEN);
        // The "display-crack" entry in the test config disables the test; when disabled the result
        // is STATE_NOT_RUN even if a run was recorded.
        boolean skipScreenTest = ! new TestConfigParser().isTestEnabled(context, "display-crack");
        if (skipScreenTest || !new TestStateStorage(context).hasScreenTestRan()) {
            screenTestResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.isScreenCracked() == null || ((DiagnosticsSession.get(context).getImageErrorInfo() != null))) {
            screenTestResult.setState("INDETERMINATE");
        } else if (usageSummary.isScreenCracked()) {
            screenTestResult.setState("FAILED");
        } else {
            screenTestResult.setState("PASSED");
        }
        return screenTestResult;
    }


    /**
     * Reads the home button result as a PASS/FAIL string; same pattern as the other button, camera
     * and audio getters: run flag, then emptiness, then case-insensitive match with INDETERMINATE
     * for other text.
     */
    public TestResult getHomeButtonResult() {
        TestResult homeButtonTestResult = new TestResult(TestResultType.DEVICE_BUTTON_HOME);
        if (!new TestStateStorage(context).hasHomeButtonTestRan()) {
            homeButtonTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getHomeButtonFunctional())) {
            homeButtonTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getHomeButtonFunctional().toUpperCase()) {
                case FAIL:
                    homeButtonTestResult.setState("FAILED");
                    break;
                case PASS:
                    homeButtonTestResult.setState("PASSED");
                    break;
                default:
                    homeButtonTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return homeButtonTestResult;
    }


    /**
     * Power button variant of the PASS/FAIL string pattern, gated by the stored power test flag.
     */
    public TestResult getPowerButtonResult() {
        TestResult powerButtonTestResult = new TestResult(TestResultType.DEVICE_BUTTON_POWER);
        if (!new TestStateStorage(context).hasPowerTestRan()) {
            powerButtonTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getPowerButtonFunctional())) {
            powerButtonTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getPowerButtonFunctional().toUpperCase()) {
                case FAIL:
                    powerButtonTestResult.setState("FAILED");
                    break;
                case PASS:
                    powerButtonTestResult.setState("PASSED");
                    break;
                default:
                    powerButtonTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return powerButtonTestResult;
    }


    /**
     * Volume up variant of the PASS/FAIL string pattern.
     */
    public TestResult getVolumeUpButtonResult() {
        TestResult volumeUpButtonTestResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_UP);
        if (!new TestStateStorage(context).hasVolumeUpTestRan()) {
            volumeUpButtonTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getVolumeUpButtonFunctional())) {
            volumeUpButtonTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getVolumeUpButtonFunctional().toUpperCase()) {
                case FAIL:
                    volumeUpButtonTestResult.setState("FAILED");
                    break;
                case PASS:
                    volumeUpButtonTestResult.setState("PASSED");
                    break;
                default:
                    volumeUpButtonTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return volumeUpButtonTestResult;
    }


    /**
     * Volume down variant of the PASS/FAIL string pattern.
     */
    public TestResult getVolumeDownButtonResult() {
        TestResult volumeDownButtonTestResult = new TestResult(TestResultType.DEVICE_BUTTON_VOLUME_DOWN);
        if (!new TestStateStorage(context).hasVolumeDownTestRan()) {
            volumeDownButtonTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getVolumeDownButtonFunctional())) {
            volumeDownButtonTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getVolumeDownButtonFunctional().toUpperCase()) {
                case FAIL:
                    volumeDownButtonTestResult.setState("FAILED");
                    break;
                case PASS:
                    volumeDownButtonTestResult.setState("PASSED");
                    break;
                default:
                    volumeDownButtonTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return volumeDownButtonTestResult;
    }


    /**
     * Has no stored run flag, so a null summary value means STATE_NOT_RUN and there is no
     * INDETERMINATE outcome; true is PASSED, false is FAILED.
     */
    public TestResult getAccelerometerResult() {
        TestResult accelerometerTestResult = new TestResult(TestResultType.DEVICE_ACCELEROMETER);
        if (usageSummary.getAccelerometeFunctional() == null) {
            accelerometerTestResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getAccelerometeFunctional()) {
            accelerometerTestResult.setState("PASSED");
        } else {
            accelerometerTestResult.setState("FAILED");
        }
        return accelerometerTestResult;
    }


    /**
     * A "broken" flag, so FALSE means PASSED and TRUE means FAILED; an empty value counts as not
     * run, unlike the gated getters where empty means INDETERMINATE.
     */
    public TestResult getWifiResult() {
        TestResult wifiTestResult = new TestResult(TestResultType.DEVICE_WIFI);
        if (TextUtils.isEmpty(usageSummary.getWifiBroken())) {
            wifiTestResult.setState("STATE_NOT_RUN");
        } else {
            switch (usageSummary.getWifiBroken().toUpperCase()) {
                case FALSE:
                    wifiTestResult.setState("PASSED");
                    break;
                case TRUE:
                    wifiTestResult.setState("FAILED");
                    break;
                default:
                    wifiTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return wifiTestResult;
    }


    /**
     * A "working" flag, so the polarity is the reverse of Wi-Fi: TRUE means PASSED and FALSE means
     * FAILED.
     */
    public TestResult getBluetoothResult() {
        TestResult bluetoothTestResult = new TestResult(TestResultType.DEVICE_BLUETOOTH);
        if (TextUtils.isEmpty(usageSummary.getBluetoothWorking())) {
            bluetoothTestResult.setState("STATE_NOT_RUN");
        } else {
            switch (usageSummary.getBluetoothWorking().toUpperCase()) {
                case TRUE:
                    bluetoothTestResult.setState("PASSED");
                    break;
                case FALSE:
                    bluetoothTestResult.setState("FAILED");
                    break;
                default:
                    bluetoothTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return bluetoothTestResult;
    }


    /**
     * Boolean field without a run flag; null is not run, true PASSED, false FAILED.
     */
    public TestResult getMagnetometerResult() {
        TestResult magnetometerTestResult = new TestResult(TestResultType.DEVICE_MAGNETOMETER);
        if (usageSummary.getMagnetometerFunctional() == null) {
            magnetometerTestResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getMagnetometerFunctional()) {
            magnetometerTestResult.setState("PASSED");
        } else {
            magnetometerTestResult.setState("FAILED");
        }
        return magnetometerTestResult;
    }


    /**
     * Same boolean pattern as the magnetometer, for the gyroscope field.
     */
    public TestResult getGyroscopeResult() {
        TestResult gyroscopeTestResult = new TestResult(TestResultType.DEVICE_GYROSCOPE);
        if (usageSummary.getGyroscopeFunctional() == null) {
            gyroscopeTestResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getGyroscopeFunctional()) {
            gyroscopeTestResult.setState("PASSED");
        } else {
            gyroscopeTestResult.setState("FAILED");
        }
        return gyroscopeTestResult;
    }


    /**
     * A "broken" string flag like Wi-Fi: TRUE is FAILED, FALSE is PASSED, empty is not run.
     */
    public TestResult getCellDataResult() {
        TestResult cellDataTestResult = new TestResult(TestResultType.DEVICE_CELL_DATA);
        if (TextUtils.isEmpty(usageSummary.getCellDataBroken())) {
            cellDataTestResult.setState("STATE_NOT_RUN");
        } else {
            switch (usageSummary.getCellDataBroken().toUpperCase()) {
                case TRUE:
                    cellDataTestResult.setState("FAILED");
                    break;
                case FALSE:
                    cellDataTestResult.setState("PASSED");
                    break;
                default:
                    cellDataTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return cellDataTestResult;
    }


    /**
     * Uses a Boolean "broken" field, so true is FAILED and false is PASSED, after the run flag and
     * a null check.
     */
    public TestResult getBatteryChargingResult() {
        TestResult testResult = new TestResult(TestResultType.DEVICE_BATTERY_CHARGING);
        if (!new TestStateStorage(context).hasBatteryChargingTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getBatteryChargeBroken() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.getBatteryChargeBroken()) {
            testResult.setState("FAILED");
        } else if (!usageSummary.getBatteryChargeBroken()) {
            testResult.setState("PASSED");
        } else {
            testResult.setState("INDETERMINATE");
        }
        return testResult;
    }


    /**
     * Ungated boolean: a detected SIM is PASSED, no SIM is FAILED, and null is not run.
     */
    public TestResult getSimDetected() {
        TestResult simTestResult = new TestResult(TestResultType.DEVICE_DETECT_SIM);
        if (usageSummary.getSimDetected() == null) {
            simTestResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getSimDetected()) {
            simTestResult.setState("PASSED");
        } else {
            simTestResult.setState("FAILED");
        }
        return simTestResult;
    }


    /**
     * Gated by the stored health run flag; the Boolean is "good", so true means PASSED.
     */
    public TestResult getBatteryHealthResult() {
        TestResult testResult = new TestResult(TestResultType.DEVICE_BATTERY_HEALTH_STATUS);
        if (!new TestStateStorage(context).hasBatteryHealthTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.isBatteryHealthGood() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.isBatteryHealthGood()) {
            testResult.setState("PASSED");
        } else {
            testResult.setState("FAILED");
        }
        return testResult;
    }


    /**
     * Attaches the drain measurements via setValues only when a pass or fail verdict exists;
     * not-run and INDETERMINATE results carry no values.
     */
    public TestResult getBatteryDrainResult() {
        TestResult testResult = new TestResult(TestResultType.DEVICE_BATTERY_DRAIN_TEST);
        if (!new TestStateStorage(context).hasBatteryDrainTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getBatteryDrainNormal() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.getBatteryDrainNormal()) {
            testResult.setState("PASSED");
            testResult.setValues(usageSummary.getBatteryDrainTestResults());
        } else {
            testResult.setState("FAILED");
            testResult.setValues(usageSummary.getBatteryDrainTestResults());
        }
        return testResult;
    }


    /**
     * Ungated boolean for holding charge; it is not part of filteredTestResults or
     * getTestResultByType, so callers must invoke it directly.
     */
    public TestResult getBatteryHoldingChargeResult() {
        TestResult testResult = new TestResult(TestResultType.DEVICE_BATTERY_HOLDING_CHARGE);
        if (usageSummary.getBatteryHoldingCharge() == null) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getBatteryHoldingCharge()) {
            testResult.setState("PASSED");
        } else {
            testResult.setState("FAILED");
        }
        return testResult;
    }


    /**
     * Gated by the stored temperature run flag; the Boolean is "normal", so true means PASSED.
     */
    public TestResult getBatteryTempResult() {
        TestResult testResult = new TestResult(TestResultType.DEVICE_BATTERY_TEMPERATURE);
        if (!new TestStateStorage(context).hasBatteryTempTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.isTemperatureNormal() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.isTemperatureNormal()) {
            testResult.setState("PASSED");
        } else {
            testResult.setState("FAILED");
        }
        return testResult;
    }


    /**
     * Starts from PASSED so that a run test with a non-null false dead-pixel value keeps that
     * state; only a recorded run with null data or found pixels changes it.
     */
    public TestResult getPixelsResult() {
        TestResult testResult = new TestResult(TestResultType.DEVICE_PIXELS);
        testResult.setState("PASSED");
        // Example: run recorded and getDeadPixelsFound false leaves PASSED; true gives FAILED;
        // null gives INDETERMINATE; no run gives STATE_NOT_RUN.
        if (!new TestStateStorage(context).hasDeadPixelTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getDeadPixelsFound() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.getDeadPixelsFound()) {
            testResult.setState("FAILED");
        }
        return testResult;
    }


    /**
     * Gated by the stored rear capture flag; the Boolean reports success, so true means PASSED and
     * false FAILED.
     */
    public TestResult getRearCaptureResult() {
        TestResult testResult = new TestResult(TestResultType.DEVICE_REAR_IMAGE_CAPTURE);
        testResult.setState("PASSED");
        if (!new TestStateStorage(context).hasRearCaptureTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getRearCaptureResult() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.getRearCaptureResult()) {
            testResult.setState("PASSED");
        } else {
            testResult.setState("FAILED");
        }
        return testResult;
    }


    /**
     * The Boolean reports that ghost images were seen, so true means FAILED; same gated pattern as
     * the other LCD defect getters.
     */
    public TestResult getLcdGhostImagesResult() {
        TestResult testResult = new TestResult(TestResultType.DISPLAY_LCD_GHOST_IMAGES);
        if (!new TestStateStorage(context).hasLcdGhostImagesTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getLcdGhostImages() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.getLcdGhostImages()) {
            testResult.setState("FAILED");
        } else {
            testResult.setState("PASSED");
        }
        return testResult;
    }


    /**
     * Pink-tint defect check with the gated Boolean pattern; it is not included in
     * filteredTestResults or getTestResultByType.
     */
    public TestResult getLcdPinkTestResult() {
        TestResult testResult = new TestResult(TestResultType.DISPLAY_LCD_PINK);
        if (!new TestStateStorage(context).hasLcdPinkTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getLcdPink() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.getLcdPink()) {
            testResult.setState("FAILED");
        } else {
            testResult.setState("PASSED");
        }
        return testResult;
    }


    /**
     * Purple ink stain check; true means a stain was found, giving FAILED.
     */
    public TestResult getLcdPurpleInkStainResult() {
        TestResult testResult = new TestResult(TestResultType.DISPLAY_LCD_PURPLE_INK_STAIN);
        if (!new TestStateStorage(context).hasLcdPurpleInkStainTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getLcdPurpleInkStain() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.getLcdPurpleInkStain()) {
            testResult.setState("FAILED");
        } else {
            testResult.setState("PASSED");
        }
        return testResult;
    }


    /**
     * Star defect check with the gated Boolean pattern; like the pink check, it is reachable only
     * by calling it directly.
     */
    public TestResult getLcdStarResult() {
        TestResult testResult = new TestResult(TestResultType.DISPLAY_LCD_STAR);
        if (!new TestStateStorage(context).hasLcdStarTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getLcdStar() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.getLcdStar()) {
            testResult.setState("FAILED");
        } else {
            testResult.setState("PASSED");
        }
        return testResult;
    }


    /**
     * Black ink spot check; true means spots were found, giving FAILED.
     */
    public TestResult getLcdBlackInkSpotResult() {
        TestResult testResult = new TestResult(TestResultType.DISPLAY_LCD_BLACK_INK_SPOTS);
        if (!new TestStateStorage(context).hasLcdBlackInkSpotTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getLcdBlackInkSpots() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.getLcdBlackInkSpots()) {
            testResult.setState("FAILED");
        } else {
            testResult.setState("PASSED");
        }
        return testResult;
    }


    /**
     * Gated by the vertical lines run flag but reads the coloured vertical lines field; true means
     * lines were seen, giving FAILED.
     */
    public TestResult getLcdVerticalLinesResult() {
        TestResult testResult = new TestResult(TestResultType.DISPLAY_LCD_VERTICAL_LINES);
        if (!new TestStateStorage(context).hasLcdVerticalLinesTestRan()) {
            testResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getLcdColouredVerticalLines() == null) {
            testResult.setState("INDETERMINATE");
        } else if (usageSummary.getLcdColouredVerticalLines()) {
            testResult.setState("FAILED");
        } else {
            testResult.setState("PASSED");
        }
        return testResult;
    }


    /**
     * Microphone variant of the PASS/FAIL string pattern.
     */
    public TestResult getMicrophoneTestResult() {
        TestResult microphoneTestResult = new TestResult(TestResultType.DEVICE_MICROPHONE_TEST);
        if (!new TestStateStorage(context).hasMicrophoneTestRan()) {
            microphoneTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getMicrophoneFunctional())) {
            microphoneTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getMicrophoneFunctional().toUpperCase()) {
                case FAIL:
                    microphoneTestResult.setState("FAILED");
                    break;
                case PASS:
                    microphoneTestResult.setState("PASSED");
                    break;
                default:
                    microphoneTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return microphoneTestResult;
    }


    /**
     * Front camera variant of the PASS/FAIL string pattern.
     */
    public TestResult getCameraFrontTestResult() {
        TestResult cameraFrontTestResult = new TestResult(TestResultType.DEVICE_CAMERA_FRONT_TEST);
        if (!new TestStateStorage(context).hasCameraFrontTestRan()) {
            cameraFrontTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getCameraFrontFunctional())) {
            cameraFrontTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getCameraFrontFunctional().toUpperCase()) {
                case FAIL:
                    cameraFrontTestResult.setState("FAILED");
                    break;
                case PASS:
                    cameraFrontTestResult.setState("PASSED");
                    break;
                default:
                    cameraFrontTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return cameraFrontTestResult;
    }


    /**
     * Reads the same run flag and summary field as getCameraFrontTestResult, so its state always
     * equals that one; only the result type differs.
     */
    public TestResult getManualCameraFrontTestResult() {
        TestResult manualCameraFrontTestResult = new TestResult(TestResultType.DEVICE_MANUAL_FRONT_CAMERA);
        if (!new TestStateStorage(context).hasCameraFrontTestRan()) {
            manualCameraFrontTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getCameraFrontFunctional())) {
            manualCameraFrontTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getCameraFrontFunctional().toUpperCase()) {
                case FAIL:
                    manualCameraFrontTestResult.setState("FAILED");
                    break;
                case PASS:
                    manualCameraFrontTestResult.setState("PASSED");
                    break;
                default:
                    manualCameraFrontTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return manualCameraFrontTestResult;
    }


    /**
     * Back camera variant of the PASS/FAIL string pattern.
     */
    public TestResult getCameraBackTestResult() {
        TestResult cameraBackTestResult = new TestResult(TestResultType.DEVICE_CAMERA_BACK_TEST);
        if (!new TestStateStorage(context).hasCameraBackTestRan()) {
            cameraBackTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getCameraBackFunctional())) {
            cameraBackTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getCameraBackFunctional().toUpperCase()) {
                case FAIL:
                    cameraBackTestResult.setState("FAILED");
                    break;
                case PASS:
                    cameraBackTestResult.setState("PASSED");
                    break;
                default:
                    cameraBackTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return cameraBackTestResult;
    }


    /**
     * Front flash variant of the PASS/FAIL string pattern.
     */
    public TestResult getCameraFrontFlashTestResult() {
        TestResult cameraFrontFlashTestResult = new TestResult(TestResultType.DEVICE_CAMERA_FRONT_FLASH_TEST);
        if (!new TestStateStorage(context).hasCameraFrontFlashTestRan()) {
            cameraFrontFlashTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getCameraFrontFlashFunctional())) {
            cameraFrontFlashTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getCameraFrontFlashFunctional().toUpperCase()) {
                case FAIL:
                    cameraFrontFlashTestResult.setState("FAILED");
                    break;
                case PASS:
                    cameraFrontFlashTestResult.setState("PASSED");
                    break;
                default:
                    cameraFrontFlashTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return cameraFrontFlashTestResult;
    }


    /**
     * Back flash variant of the PASS/FAIL string pattern.
     */
    public TestResult getCameraBackFlashTestResult() {
        TestResult cameraBackFlashTestResult = new TestResult(TestResultType.DEVICE_CAMERA_BACK_FLASH_TEST);
        if (!new TestStateStorage(context).hasCameraBackFlashTestRan()) {
            cameraBackFlashTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getCameraBackFlashFunctional())) {
            cameraBackFlashTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getCameraBackFlashFunctional().toUpperCase()) {
                case FAIL:
                    cameraBackFlashTestResult.setState("FAILED");
                    break;
                case PASS:
                    cameraBackFlashTestResult.setState("PASSED");
                    break;
                default:
                    cameraBackFlashTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return cameraBackFlashTestResult;
    }


    /**
     * Speaker variant of the PASS/FAIL string pattern.
     */
    public TestResult getAudioSpeakerTestResult() {
        TestResult audioSpeakerTestResult = new TestResult(TestResultType.DEVICE_AUDIO_SPEAKER_TEST);
        if (!new TestStateStorage(context).hasAudioSpeakerTestRan()) {
            audioSpeakerTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getAudioSpeakerFunctional())) {
            audioSpeakerTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getAudioSpeakerFunctional().toUpperCase()) {
                case FAIL:
                    audioSpeakerTestResult.setState("FAILED");
                    break;
                case PASS:
                    audioSpeakerTestResult.setState("PASSED");
                    break;
                default:
                    audioSpeakerTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return audioSpeakerTestResult;
    }


    /**
     * Earpiece variant of the PASS/FAIL string pattern.
     */
    public TestResult getAudioEarpieceTestResult() {
        TestResult audioEarpieceTestResult = new TestResult(TestResultType.DEVICE_AUDIO_EARPIECE_TEST);
        if (!new TestStateStorage(context).hasAudioEarpieceTestRan()) {
            audioEarpieceTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getAudioEarpieceFunctional())) {
            audioEarpieceTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getAudioEarpieceFunctional().toUpperCase()) {
                case FAIL:
                    audioEarpieceTestResult.setState("FAILED");
                    break;
                case PASS:
                    audioEarpieceTestResult.setState("PASSED");
                    break;
                default:
                    audioEarpieceTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return audioEarpieceTestResult;
    }


    /**
     * Headphone variant of the PASS/FAIL string pattern.
     */
    public TestResult getAudioHeadphoneTestResult() {
        TestResult audioHeadphoneTestResult = new TestResult(TestResultType.DEVICE_AUDIO_HEADPHONE_TEST);
        if (!new TestStateStorage(context).hasAudioHeadphoneTestRan()) {
            audioHeadphoneTestResult.setState("STATE_NOT_RUN");
        } else if (TextUtils.isEmpty(usageSummary.getAudioHeadphoneFunctional())) {
            audioHeadphoneTestResult.setState("INDETERMINATE");
        } else {
            switch (usageSummary.getAudioHeadphoneFunctional().toUpperCase()) {
                case FAIL:
                    audioHeadphoneTestResult.setState("FAILED");
                    break;
                case PASS:
                    audioHeadphoneTestResult.setState("PASSED");
                    break;
                default:
                    audioHeadphoneTestResult.setState("INDETERMINATE");
                    break;
            }
        }
        return audioHeadphoneTestResult;
    }


    /**
     * Returns an identifier string rather than a TestResult: on Android Q and later the stored
     * value from SettingsAdapter, below Q the TelephonyManager value when the PHONE permission is
     * held, otherwise the token "STATE_PERMISSION_NEEDED".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getImeiResult() {
        String imeiNumber = "";
        // On Q and later the stored value is used without any permission check, so the permission
        // token is returned only on older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            imeiNumber = new SettingsAdapter(context).getImei();
        } else if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            // If the telephony service is unavailable the method falls through and returns the
            // initial empty string.
            if (telephonyManager != null) {
                imeiNumber = telephonyManager.getDeviceId();
            }
        } else {
            // Callers must tell this token apart from a real identifier, since both come back as
            // plain strings.
            return "STATE_PERMISSION_NEEDED";
        }
        return imeiNumber;
    }


    /**
     * PASSED only means a non-empty IMEI is stored in settings; an empty or missing value gives
     * INDETERMINATE, and there is no FAILED or not-run outcome.
     */
    public TestResult getIMEIStateResult() {
        TestResult imeiTestResult = new TestResult(TestResultType.DEVICE_IMEI_CAPTURE);
        SettingsAdapter settingsAdapter = new SettingsAdapter(context);
        String imeiState = settingsAdapter.getImei();
        if (TextUtils.isEmpty(imeiState)) {
            imeiTestResult.setState("INDETERMINATE");
        } else {
            imeiTestResult.setState("PASSED");
        }
        return imeiTestResult;
    }


    /**
     * Same branching as getImeiResult: SettingsAdapter on Q and later, the TelephonyManager below
     * Q with the PHONE permission, else "STATE_PERMISSION_NEEDED".
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public String getSerialResult() {
        String serialNumber = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            serialNumber = new SettingsAdapter(context).getSerialNumber();
        } else if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager != null) {
                serialNumber = telephonyManager.getDeviceId();
            }
        } else {
            return "STATE_PERMISSION_NEEDED";
        }
        return serialNumber;
    }


    /**
     * Prefers the carrier recorded in the summary; only when it is empty does the PHONE permission
     * matter, giving "STATE_PERMISSION_NEEDED" without it and "UNKNOWN" with it.
     */
    public String getOperatorNameResult() {
        String operatorName = "UNKNOWN";
        if (!TextUtils.isEmpty(usageSummary.getCarrier())) {
            return usageSummary.getCarrier();
        } else if (!PermissionHelper.hasPermission(context, UserPermission.PHONE) && TextUtils.isEmpty(usageSummary.getCarrier())) {
            operatorName = "STATE_PERMISSION_NEEDED";
        }
        return operatorName;
    }


    /**
     * A secured lock screen counts as FAILED and an unsecured one as PASSED; a null value means
     * not run.
     */
    public TestResult getLockScreenDisabledResult() {
        TestResult lockScreenTestResult = new TestResult(TestResultType.DEVICE_OEM_LOCK);
        if (usageSummary.getLockScreenSecured() == null) {
            lockScreenTestResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getLockScreenSecured()) {
            lockScreenTestResult.setState("FAILED");
        } else {
            lockScreenTestResult.setState("PASSED");
        }
        return lockScreenTestResult;
    }


    /**
     * Runs the root check on every call rather than reading the summary, so it never reports
     * STATE_NOT_RUN or INDETERMINATE.
     */
    public TestResult getRootedCheckResult() {
        TestResult rootedCheckTestResult = new TestResult(TestResultType.DEVICE_ROOTED);
        RootedCheck rootedCheck = new RootedCheck();
        if (rootedCheck.isDeviceRooted()) {
            rootedCheckTestResult.setState("FAILED");
        } else {
            rootedCheckTestResult.setState("PASSED");
        }
        return rootedCheckTestResult;
    }


    /**
     * Reports whether no Google account is signed in, with the CONTACTS permission checked before
     * the summary is consulted.
     */
    public TestResult getGoogleSignedOutResult() {
        TestResult gAccountTestResult = new TestResult(TestResultType.DEVICE_GOOGLE_ACCOUNT);
        // Without the CONTACTS permission the result is STATE_PERMISSION_NEEDED even if the
        // summary already holds a value.
        if (!PermissionHelper.hasPermission(context, UserPermission.CONTACTS)){
            gAccountTestResult.setState("STATE_PERMISSION_NEEDED");
        } else if (usageSummary.getGoogleAccountSignedOut() == null) {
            // A summary value of false, meaning an account is still signed in, falls to the final
            // else and gives FAILED.
            gAccountTestResult.setState("STATE_NOT_RUN");
        } else if (usageSummary.getGoogleAccountSignedOut()) {
            // On Oreo and later a signed-out summary is trusted only once the stored Oreo account
            // check is complete; until then the result is INDETERMINATE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
                if (settingsAdapter.oreoAccountCheckComplete()) {
                    gAccountTestResult.setState("PASSED");
                } else {
                    gAccountTestResult.setState("INDETERMINATE");
                }
            } else if (UsageSummaryManager.isGoogleSignedOut(context)) {
                gAccountTestResult.setState("PASSED");
            } else {
                gAccountTestResult.setState("FAILED");
            }
        } else {
            gAccountTestResult.setState("FAILED");
        }
        return gAccountTestResult;
    }


    /**
     * Clears stored run state and session results so the gated getters report STATE_NOT_RUN
     * afterwards; resetTestConfig additionally invalidates the SDK test configuration.
     */
    public void resetAllTestResults(boolean resetTestConfig) {
        List<TestResult> allTests = testResults();
        for (TestResult test : allTests) {
            test.setState("STATE_NOT_RUN");
        }
        // Clears the storage behind every has*Ran flag used by the gated getters above.
        new TestStateStorage(context).clearState();
        // Drops the stored session id key so a new run does not reuse the previous one.
        new DiagnosticsSettingsAdapter(context).removeKey("testSessionId");
        // Each stored result set in the session is deleted by its own call, covering the general,
        // trade, fault check, insurance, validation and all-tests stores.
        DiagnosticsSession.get(context).deleteAllStoredResults();
        DiagnosticsSession.get(context).deleteTradeStoredResults();
        DiagnosticsSession.get(context).deleteFaultCheckStoredResults();
        DiagnosticsSession.get(context).deleteInsuranceStoredResults();
        DiagnosticsSession.get(context).deleteValidationStoredResults();
        DiagnosticsSession.get(context).deleteAllTestsStoredResults();
        // Test configs are invalidated only on request, so a plain reset keeps which tests are
        // enabled, including the "display-crack" switch read by getScreenTestResult.
        if (resetTestConfig) {
            new SdkTestSettings(context).invalidateTestConfigs();
        }
    }


}
