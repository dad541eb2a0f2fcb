/*
 * Turns device test results into an upload summary by matching each result's type to one summary
 * field and translating its state string into that field's format. A result type uses one of four
 * formats: "PASS"/"FAIL" strings, "TRUE"/"FALSE" strings, booleans, or the raw state copied
 * unchanged. convertToUsageSummary fills at most one field from a single result.
 * convertListToUsageSummary runs the same mapping over a list into one shared summary, so results
 * processed later can overwrite fields set earlier. The class holds no mutable state; the only
 * shared data is the set of string constants, which define both the input states it recognises and
 * the values it writes.
 */
package com.fenvilix.healthchecker.session.dto;

import android.util.Log;

import com.fenvilix.healthchecker.upload.dto.UsageSummary;

import java.util.Iterator;
import java.util.List;

/**
 * Holds only static members, so callers use it without an instance. The two public methods repeat
 * the same per-type mapping. When a result type is added or changed, update both switches, or
 * single and batch conversion will disagree for that type.
 */
public class TestResultConverter {

    /**
     * Log tag for the debug lines written while a battery drain result is converted.
     */
    private static final String TAG = "TestResultConverter";

    /**
     * Output values for the button, microphone, speaker, earpiece, headphone, camera and flash
     * fields, which store the verdict as a string rather than a boolean.
     */
    private static final String PASS = "PASS";
    private static final String FAIL = "FAIL";
    /**
     * Output values for the string-typed "broken" and "working" fields (touch, cell data,
     * Bluetooth, Wi-Fi). The field's wording decides which one a pass produces. For example, a
     * pass gives "FALSE" for lcdBroken but "TRUE" for blueToothWorking.
     */
    private static final String FALSE = "FALSE";
    private static final String TRUE = "TRUE";
    /**
     * Written only by the cell data, Bluetooth and Wi-Fi mappings, when the upper-cased state is
     * neither PASSED nor FAILED.
     */
    private static final String UNKNOWN = "UNKNOWN";
    /**
     * PASSED, FAILED and INDETERMINATE are the input states the code recognises. They are static
     * final literals, which makes them compile-time constants, and that is what allows them to be
     * used as case labels in the nested String switches below. Building them at runtime would stop
     * those switches from compiling.
     */
    private static final String PASSED = "PASSED";
    private static final String FAILED = "FAILED";
    /**
     * Recognised only by the battery holding charge mapping, which counts it as a pass. Everywhere
     * else it falls through to UNKNOWN or leaves the field unset.
     */
    private static final String INDETERMINATE = "INDETERMINATE";

    /**
     * Returns null when there is nothing to map. Otherwise it returns a fresh summary with at most
     * one field set from this result. A type with no case, or a recognised type whose state
     * matches no branch, still returns a non-null summary with no field set by this method.
     */
    public static UsageSummary convertToUsageSummary(TestResult testResult) {
        // Both checks are needed before switching, because switching on a null enum value throws
        // NullPointerException. Callers can therefore treat a null return as "no type to map"
        // rather than as an empty summary.
        if (testResult == null || testResult.getTestResultType() == null) {
            return null;
        }
        // A new summary is built on each call, so earlier conversions never leak into it. Fields
        // not touched below keep whatever defaults UsageSummary gives them.
        UsageSummary summary = new UsageSummary();
        // Each case sets exactly one summary field and then breaks. The only shared target is
        // DEVICE_SCREEN with DISPLAY_LCD_CRACK, which both write screenCracked.
        switch (testResult.getTestResultType()) {
            case DEVICE_BUTTON_POWER:
                // State is matched case-insensitively, so "passed" and "Passed" both give PASS. A
                // state other than PASSED or FAILED, such as "INDETERMINATE", sets nothing.
                // Because equalsIgnoreCase is called on getState(), the state must be non-null for
                // this and every other if/else mapping.
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setPowerButtonFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setPowerButtonFunctional(FAIL);
                break;
            case DEVICE_BUTTON_VOLUME_DOWN:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setVolumeDownButtonFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setVolumeDownButtonFunctional(FAIL);
                break;
            case DEVICE_BUTTON_VOLUME_UP:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setVolumeUpButtonFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setVolumeUpButtonFunctional(FAIL);
                break;
            case DEVICE_BUTTON_HOME:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setHomeButtonFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setHomeButtonFunctional(FAIL);
                break;
            case DEVICE_MICROPHONE_TEST:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setMicrophoneFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setMicrophoneFunctional(FAIL);
                break;
            case DEVICE_AUDIO_SPEAKER_TEST:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setAudioSpeakerFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setAudioSpeakerFunctional(FAIL);
                break;
            case DEVICE_AUDIO_EARPIECE_TEST:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setAudioEarpieceFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setAudioEarpieceFunctional(FAIL);
                break;
            case DEVICE_AUDIO_HEADPHONE_TEST:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setAudioHeadphoneFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setAudioHeadphoneFunctional(FAIL);
                break;
            case DEVICE_CAMERA_AUTO_FOCUS:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setCameraAutoFocusFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setCameraAutoFocusFunctional(FAIL);
                break;
            case DEVICE_CAMERA_FRONT_TEST:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setCameraFrontFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setCameraFrontFunctional(FAIL);
                break;
            // The manual front camera result writes its own field, separate from
            // cameraFrontFunctional set by DEVICE_CAMERA_FRONT_TEST. Both can exist side by side
            // in a list conversion.
            case DEVICE_MANUAL_FRONT_CAMERA:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setManualCameraFrontFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setManualCameraFrontFunctional(FAIL);
                break;
            case DEVICE_CAMERA_BACK_TEST:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setCameraBackFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setCameraBackFunctional(FAIL);
                break;
            // Keeps the manual back camera verdict apart from the automatic
            // DEVICE_CAMERA_BACK_TEST one, with the same PASS/FAIL wording.
            case DEVICE_MANUAL_BACK_CAMERA:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setManualCameraBackFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setManualCameraBackFunctional(FAIL);
                break;
            case DEVICE_CAMERA_FRONT_FLASH_TEST:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setCameraFrontFlashFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setCameraFrontFlashFunctional(FAIL);
                break;
            case DEVICE_CAMERA_BACK_FLASH_TEST:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setCameraBackFlashFunctional(PASS);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setCameraBackFlashFunctional(FAIL);
                break;
            // The touch test feeds a negatively worded string field. PASSED stores "FALSE" (not
            // broken) and FAILED stores "TRUE", which is the reverse of the PASS/FAIL button
            // fields above.
            case DEVICE_TOUCH:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setLcdBroken(FALSE);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setLcdBroken(TRUE);
                break;
            // These two types fall through to one body, so either result type sets screenCracked.
            // PASSED means no crack and gives false.
            case DEVICE_SCREEN:
            case DISPLAY_LCD_CRACK:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setScreenCracked(false);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setScreenCracked(true);
                break;
            // The LCD defect fields from here through DISPLAY_LCD_PINK are booleans that record
            // whether the defect is present. A pass therefore stores false and a fail stores true.
            case DISPLAY_LCD_BLACK_INK_SPOTS:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setLcdBlackInkSpots(false);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setLcdBlackInkSpots(true);
                break;
            case DISPLAY_LCD_GHOST_IMAGES:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setLcdGhostImages(false);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setLcdGhostImages(true);
                break;
            case DISPLAY_LCD_PURPLE_INK_STAIN:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setLcdPurpleInkStain(false);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setLcdPurpleInkStain(true);
                break;
            case DISPLAY_LCD_VERTICAL_LINES:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setLcdColouredVerticalLines(false);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setLcdColouredVerticalLines(true);
                break;
            case DISPLAY_LCD_STAR:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setLcdStar(false);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setLcdStar(true);
                break;
            case DISPLAY_LCD_PINK:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setLcdPink(false);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setLcdPink(true);
                break;
            // Sensor fields are positively worded booleans, so PASSED gives true. This is the
            // opposite polarity from the LCD defect cases just above.
            case DEVICE_ACCELEROMETER:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setAccelerometeFunctional(true);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setAccelerometeFunctional(false);
                break;
            case DEVICE_GYROSCOPE:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setGyroscopeFunctional(true);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setGyroscopeFunctional(false);
                break;
            case DEVICE_MAGNETOMETER:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setMagnetometerFunctional(true);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setMagnetometerFunctional(false);
                break;
            // A passed rear image capture is recorded as true and a failed one as false. Any other
            // state leaves rearCaptureResult unset.
            case DEVICE_REAR_IMAGE_CAPTURE:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setRearCaptureResult(true);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setRearCaptureResult(false);
                break;
            // This is the only mapping that accepts INDETERMINATE. A battery whose holding test
            // cannot decide is recorded as holding charge.
            case DEVICE_BATTERY_HOLDING_CHARGE:
                // A String switch compares with equals, so only exact upper-case states match
                // here. "passed" in lower case hits no label and leaves the field unset, unlike
                // the equalsIgnoreCase branches. A null state makes this switch throw.
                switch (testResult.getState()) {
                    case PASSED:
                    case INDETERMINATE:
                        summary.setBatteryHoldingCharge(true);
                        break;
                    case FAILED:
                        summary.setBatteryHoldingCharge(false);
                        break;
                }
                break;
            // Negatively worded boolean: a pass means charging is not broken. There is no
            // INDETERMINATE label, so that state leaves batteryChargeBroken unset. Matching is
            // case-sensitive, as in the switch above.
            case DEVICE_BATTERY_CHARGING:
                switch (testResult.getState()) {
                    case PASSED:
                        summary.setBatteryChargeBroken(false);
                        break;
                    case FAILED:
                        summary.setBatteryChargeBroken(true);
                        break;
                }
                break;
            // Case-insensitive two-way mapping: a passed temperature check stores true for
            // temperatureNormal.
            case DEVICE_BATTERY_TEMPERATURE:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setTemperatureNormal(true);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setTemperatureNormal(false);
                break;
            // PASSED stores true for batteryHealthGood and FAILED stores false. Other states leave
            // it unset.
            case DEVICE_BATTERY_HEALTH_STATUS:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setBatteryHealthGood(true);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setBatteryHealthGood(false);
                break;
            // The drain test is the only type that carries detail values into the summary. The
            // state is logged first so it appears in debug output even when it matches neither
            // branch.
            case DEVICE_BATTERY_DRAIN_TEST:
                Log.d(TAG, "BatteryDrainTest :: testResult.getState(): " + testResult.getState());
                // Iterating requires getValues() to be non-null for a drain result, whatever its
                // state. Only the value names are logged, not their readings.
                for (TestResultValue trv : testResult.getValues()) {
                    Log.d(TAG, "BatteryDrainTest testResult.getName():"+trv.getName());
                }
                // The values list is attached only on a definite pass or fail. For another state
                // both batteryDrainNormal and the results list stay unset. Both branches hand over
                // the same list returned by getValues().
                if (testResult.getState().equalsIgnoreCase(PASSED)) {
                    summary.setBatteryDrainNormal(true);
                    summary.setBatteryDrainTestResults(testResult.getValues());
                } else if (testResult.getState().equalsIgnoreCase(FAILED)) {
                    summary.setBatteryDrainNormal(false);
                    summary.setBatteryDrainTestResults(testResult.getValues());
                }
                break;
            // Cell data uses a three-way string mapping. Every state, including INDETERMINATE or
            // an empty string, ends up with a value.
            case DEVICE_CELL_DATA:
                // Upper-casing before the String switch makes matching case-insensitive. For
                // example, "failed" becomes "FAILED" and stores "TRUE", meaning broken.
                switch (testResult.getState().toUpperCase()) {
                    case PASSED:
                        summary.setCellDataBroken(FALSE);
                        break;
                    case FAILED:
                        summary.setCellDataBroken(TRUE);
                        break;
                    // The default makes the field always set for this type. Any unrecognised state
                    // is reported as UNKNOWN instead of being left at the summary default.
                    default:
                        summary.setCellDataBroken(UNKNOWN);
                        break;
                }
                break;
            // Negatively worded boolean: a passed pixel test means no dead pixels were found, so
            // it stores false.
            case DEVICE_PIXELS:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setDeadPixelsFound(false);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setDeadPixelsFound(true);
                break;
            // Positively worded, unlike cell data and Wi-Fi. PASSED stores "TRUE" and FAILED
            // stores "FALSE", with UNKNOWN for anything else after upper-casing.
            case DEVICE_BLUETOOTH:
                switch (testResult.getState().toUpperCase()) {
                    case PASSED:
                        summary.setBlueToothWorking(TRUE);
                        break;
                    case FAILED:
                        summary.setBlueToothWorking(FALSE);
                        break;
                    default:
                        summary.setBlueToothWorking(UNKNOWN);
                        break;
                }
                break;
            // Same shape as the cell data mapping: PASSED stores "FALSE" (not broken), FAILED
            // stores "TRUE", and other states store UNKNOWN.
            case DEVICE_WIFI:
                switch (testResult.getState().toUpperCase()) {
                    case PASSED:
                        summary.setWifiBroken(FALSE);
                        break;
                    case FAILED:
                        summary.setWifiBroken(TRUE);
                        break;
                    default:
                        summary.setWifiBroken(UNKNOWN);
                        break;
                }
                break;
            // A passed SIM detection stores true for simDetected and a failed one stores false.
            case DEVICE_DETECT_SIM:
                if (testResult.getState().equalsIgnoreCase(PASSED))
                    summary.setSimDetected(true);
                else if (testResult.getState().equalsIgnoreCase(FAILED))
                    summary.setSimDetected(false);
                break;
            // From here to BAROMETER the state string is copied unchanged, with no case folding or
            // recognition. "PASSED", "passed", "INDETERMINATE" or null all reach the summary as
            // given.
            case SIGNAL_CARRIER_CHECK_ONE:
                summary.setCarrierSignalCheckOne(testResult.getState());
                break;
            case SIGNAL_CARRIER_CHECK_TWO:
                summary.setCarrierSignalCheckTwo(testResult.getState());
                break;
            // The LCD colour result is forwarded as its raw state, like the other pass-through
            // fields.
            case DISPLAY_LCD_COLOR:
                summary.setLcdColor(testResult.getState());
                break;
            // The automatic camera results keep their raw state. Their manual counterparts earlier
            // in the switch are reduced to PASS/FAIL.
            case DEVICE_AUTO_FRONT_CAMERA:
                summary.setAutoCameraFrontFunctional(testResult.getState());
                break;
            case DEVICE_AUTO_BACK_CAMERA:
                summary.setAutoCameraBackFunctional(testResult.getState());
                break;
            case SIGNAL_AGPS:
                summary.setAgpsFunctional(testResult.getState());
                break;
            case SIGNAL_GPS:
                summary.setGpsFunctional(testResult.getState());
                break;
            case BUTTON_RECENT_APP_KEY:
                summary.setRecentAppKeyFunctional(testResult.getState());
                break;
            // The video recording results for both cameras, automatic and manual, are each stored
            // as the raw state in their own field.
            case CAMERA_BACK_VIDEO:
                summary.setAutoBackCameraVideoFunctional(testResult.getState());
                break;
            case CAMERA_FRONT_VIDEO:
                summary.setAutoFrontCameraVideoFunctional(testResult.getState());
                break;
            case CAMERA_BACK_VIDEO_MANUAL:
                summary.setManualBackCameraVideoFunctional(testResult.getState());
                break;
            case CAMERA_FRONT_VIDEO_MANUAL:
                summary.setManualFrontCameraVideoFunctional(testResult.getState());
                break;
            case DEVICE_LCD_BACK_LIGHT:
                summary.setLcdBacklightFunctional(testResult.getState());
                break;
            case DISPLAY_MULTI_TOUCH:
                summary.setMultiTouchFunctional(testResult.getState());
                break;
            case DISPLAY_DRAG_GESTURE:
                summary.setDragGestureFunctional(testResult.getState());
                break;
            case SENSOR_PROXIMITY:
                summary.setProximitySensorFunctional(testResult.getState());
                break;
            case SENSOR_COMPASS:
                summary.setCompassSensorFunctional(testResult.getState());
                break;
            case SENSOR_LIGHT:
                summary.setLightSensorFunctional(testResult.getState());
                break;
            case DEVICE_USB:
                summary.setUsbFunctional(testResult.getState());
                break;
            case SENSOR_FINGERPRINT:
                summary.setFingerPrintSensorFunctional(testResult.getState());
                break;
            case SENSOR_INFRARED:
                summary.setInfraRedSensorFunctional(testResult.getState());
                break;
            case SENSOR_HALL_SENSOR:
                summary.setHallSensorFunctional(testResult.getState());
                break;
            case SENSOR_HEART_RATE:
                summary.setHeartRateSensorFunctional(testResult.getState());
                break;
            case SENSOR_IRIS:
                summary.setIrisSensorFunctional(testResult.getState());
                break;
            // Performance, radio, rotation and OTG results are copied straight from the state
            // without translation.
            case DEVICE_PERFORMANCE:
                summary.setPerformanceFunctional(testResult.getState());
                break;
            case DEVICE_FM_RADIO:
                summary.setFmRadioFunctional(testResult.getState());
                break;
            case DEVICE_AUTO_ROTATE:
                summary.setAutoRotationFunctional(testResult.getState());
                break;
            case DEVICE_OTG:
                summary.setOtgFunctional(testResult.getState());
                break;
            case AUDIO_SPEAKER_MICROPHONE:
                summary.setSpeakerMicrophoneFunctional(testResult.getState());
                break;
            case AUDIO_MICROPHONE_RECORDING:
                summary.setMicRecFunctional(testResult.getState());
                break;
            case AUDIO_HEADSET_MICROPHONE:
                summary.setHeadsetMicFunctional(testResult.getState());
                break;
            case AUDIO_NOISE_CANCELLATION:
                summary.setNoiseCancellationFunctional(testResult.getState());
                break;
            // The two live call results go to separate fields, so a second call test does not
            // overwrite the first.
            case DEVICE_LIVE_CALL:
                summary.setLiveCallFunctional(testResult.getState());
                break;
            case DEVICE_LIVE_CALL_TWO:
                summary.setLiveCallTwoFunctional(testResult.getState());
                break;
            case DEVICE_NFC:
                summary.setNfcSensorFunctional(testResult.getState());
                break;
            case DEVICE_LONG_STRESS:
                summary.setStressFunctional(testResult.getState());
                break;
            case BUTTON_BACK:
                summary.setBackKeyFunctional(testResult.getState());
                break;
            // Quick check and assisted quick check each keep their own raw state field.
            case DEVICE_QUICK_CHECK:
                summary.setQuickCheckFunctional(testResult.getState());
                break;
            case DEVICE_ASSISTED_QUICK_CHECK:
                summary.setAssistedQuickCheckFunctional(testResult.getState());
                break;
            case FACE_ID:
                summary.setFaceIdFunctional(testResult.getState());
                break;
            case BAROMETER:
                summary.setBarometerFunctional(testResult.getState());
                break;
            // Result types with no case are ignored. The method still returns the empty summary
            // built above rather than null.
            default:
                break;
        }
        // At most one field holds a value taken from this result.
        return summary;
    }

    /**
     * Folds every result in the list into one summary. Returns null only for a null list. An empty
     * list returns a fresh summary with nothing set by this method.
     */
    public static UsageSummary convertListToUsageSummary(List<TestResult> testResultList) {
        // Only the list itself is null-checked. Elements and their types are not, unlike the
        // single-result method.
        if (testResultList == null) {
            return null;
        }
        // One summary is shared across the loop, so every result writes into the same object. The
        // list order decides which value a field ends up with when several results target it.
        UsageSummary summary = new UsageSummary();
        // Each element and its getTestResultType() must be non-null, since the enum switch below
        // dereferences the type directly.
        for (TestResult testResult : testResultList) {
            // There is no default case, so unmatched types are skipped.
            switch (testResult.getTestResultType()) {
                // A later result of the same type overwrites an earlier one only when its state
                // matches. For example, PASSED then FAILED for the power button leaves FAIL.
                // PASSED then INDETERMINATE leaves PASS, because the second result sets nothing.
                case DEVICE_BUTTON_POWER:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setPowerButtonFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setPowerButtonFunctional(FAIL);
                    break;
                case DEVICE_BUTTON_VOLUME_DOWN:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setVolumeDownButtonFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setVolumeDownButtonFunctional(FAIL);
                    break;
                case DEVICE_BUTTON_VOLUME_UP:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setVolumeUpButtonFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setVolumeUpButtonFunctional(FAIL);
                    break;
                case DEVICE_BUTTON_HOME:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setHomeButtonFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setHomeButtonFunctional(FAIL);
                    break;
                case DEVICE_MICROPHONE_TEST:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setMicrophoneFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setMicrophoneFunctional(FAIL);
                    break;
                case DEVICE_AUDIO_SPEAKER_TEST:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setAudioSpeakerFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setAudioSpeakerFunctional(FAIL);
                    break;
                case DEVICE_AUDIO_EARPIECE_TEST:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setAudioEarpieceFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setAudioEarpieceFunctional(FAIL);
                    break;
                case DEVICE_AUDIO_HEADPHONE_TEST:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setAudioHeadphoneFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setAudioHeadphoneFunctional(FAIL);
                    break;
                // PASSED becomes PASS and FAILED becomes FAIL, matching convertToUsageSummary.
                case DEVICE_CAMERA_AUTO_FOCUS:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setCameraAutoFocusFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setCameraAutoFocusFunctional(FAIL);
                    break;
                case DEVICE_CAMERA_FRONT_TEST:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setCameraFrontFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setCameraFrontFunctional(FAIL);
                    break;
                // Same PASS/FAIL mapping the single-result method applies to this type.
                case DEVICE_MANUAL_FRONT_CAMERA:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setManualCameraFrontFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setManualCameraFrontFunctional(FAIL);
                    break;
                case DEVICE_CAMERA_BACK_TEST:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setCameraBackFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setCameraBackFunctional(FAIL);
                    break;
                // Same PASS/FAIL mapping the single-result method applies to this type.
                case DEVICE_MANUAL_BACK_CAMERA:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setManualCameraBackFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setManualCameraBackFunctional(FAIL);
                    break;
                case DEVICE_CAMERA_FRONT_FLASH_TEST:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setCameraFrontFlashFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setCameraFrontFlashFunctional(FAIL);
                    break;
                case DEVICE_CAMERA_BACK_FLASH_TEST:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setCameraBackFlashFunctional(PASS);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setCameraBackFlashFunctional(FAIL);
                    break;
                // As in the single-result method, a passing touch test stores "FALSE" in the
                // negatively worded lcdBroken string field.
                case DEVICE_TOUCH:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setLcdBroken(FALSE);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setLcdBroken(TRUE);
                    break;
                // Both result types share screenCracked here too. If a list holds both, whichever
                // matching one comes later decides the value.
                case DEVICE_SCREEN:
                case DISPLAY_LCD_CRACK:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setScreenCracked(false);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setScreenCracked(true);
                    break;
                // LCD defect booleans record presence of the defect, so PASSED stores false and
                // FAILED stores true, as in the single-result method.
                case DISPLAY_LCD_BLACK_INK_SPOTS:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setLcdBlackInkSpots(false);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setLcdBlackInkSpots(true);
                    break;
                case DISPLAY_LCD_GHOST_IMAGES:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setLcdGhostImages(false);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setLcdGhostImages(true);
                    break;
                case DISPLAY_LCD_PURPLE_INK_STAIN:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setLcdPurpleInkStain(false);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setLcdPurpleInkStain(true);
                    break;
                case DISPLAY_LCD_VERTICAL_LINES:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setLcdColouredVerticalLines(false);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setLcdColouredVerticalLines(true);
                    break;
                case DISPLAY_LCD_STAR:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setLcdStar(false);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setLcdStar(true);
                    break;
                case DISPLAY_LCD_PINK:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setLcdPink(false);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setLcdPink(true);
                    break;
                // Positively worded sensor booleans: a pass stores true.
                case DEVICE_ACCELEROMETER:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setAccelerometeFunctional(true);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setAccelerometeFunctional(false);
                    break;
                case DEVICE_GYROSCOPE:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setGyroscopeFunctional(true);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setGyroscopeFunctional(false);
                    break;
                case DEVICE_MAGNETOMETER:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setMagnetometerFunctional(true);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setMagnetometerFunctional(false);
                    break;
                case DEVICE_REAR_IMAGE_CAPTURE:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setRearCaptureResult(true);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setRearCaptureResult(false);
                    break;
                // Exact-case String switch again. INDETERMINATE counts as holding charge, and a
                // lower-case state matches nothing and leaves any earlier value in place.
                case DEVICE_BATTERY_HOLDING_CHARGE:
                    switch (testResult.getState()) {
                        case PASSED:
                        case INDETERMINATE:
                            summary.setBatteryHoldingCharge(true);
                            break;
                        case FAILED:
                            summary.setBatteryHoldingCharge(false);
                            break;
                    }
                    break;
                // PASSED stores false (not broken) and FAILED stores true. Other states keep
                // whatever an earlier result set.
                case DEVICE_BATTERY_CHARGING:
                    switch (testResult.getState()) {
                        case PASSED:
                            summary.setBatteryChargeBroken(false);
                            break;
                        case FAILED:
                            summary.setBatteryChargeBroken(true);
                            break;
                    }
                    break;
                case DEVICE_BATTERY_TEMPERATURE:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setTemperatureNormal(true);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setTemperatureNormal(false);
                    break;
                case DEVICE_BATTERY_HEALTH_STATUS:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setBatteryHealthGood(true);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setBatteryHealthGood(false);
                    break;
                // Unlike the single-result method, the state line is not logged here. Only the
                // value names are logged, and getValues() must be non-null.
                case DEVICE_BATTERY_DRAIN_TEST:
                    for (TestResultValue trv : testResult.getValues()) {
                        Log.d(TAG, "BatteryDrainTest testResult.getName():"+trv.getName());
                    }
                    // With several drain results, the last one with a PASSED or FAILED state
                    // supplies both the verdict and its values list. Results with other states
                    // leave those fields untouched.
                    if (testResult.getState().equalsIgnoreCase(PASSED)) {
                        summary.setBatteryDrainNormal(true);
                        summary.setBatteryDrainTestResults(testResult.getValues());
                    } else if (testResult.getState().equalsIgnoreCase(FAILED)) {
                        summary.setBatteryDrainNormal(false);
                        summary.setBatteryDrainTestResults(testResult.getValues());
                    }
                    break;
                // Because the default stores UNKNOWN, every cell data result in the list
                // overwrites the field. An UNKNOWN result after a PASSED one replaces "FALSE" with
                // UNKNOWN.
                case DEVICE_CELL_DATA:
                    switch (testResult.getState().toUpperCase()) {
                        case PASSED:
                            summary.setCellDataBroken(FALSE);
                            break;
                        case FAILED:
                            summary.setCellDataBroken(TRUE);
                            break;
                        default:
                            summary.setCellDataBroken(UNKNOWN);
                            break;
                    }
                    break;
                case DEVICE_PIXELS:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setDeadPixelsFound(false);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setDeadPixelsFound(true);
                    break;
                // Bluetooth keeps its positive wording: PASSED stores "TRUE", and every result
                // overwrites the field because of the UNKNOWN default.
                case DEVICE_BLUETOOTH:
                    switch (testResult.getState().toUpperCase()) {
                        case PASSED:
                            summary.setBlueToothWorking(TRUE);
                            break;
                        case FAILED:
                            summary.setBlueToothWorking(FALSE);
                            break;
                        default:
                            summary.setBlueToothWorking(UNKNOWN);
                            break;
                    }
                    break;
                // Wi-Fi uses the negative wording, so PASSED gives "FALSE", and like cell data
                // every result overwrites the field.
                case DEVICE_WIFI:
                    switch (testResult.getState().toUpperCase()) {
                        case PASSED:
                            summary.setWifiBroken(FALSE);
                            break;
                        case FAILED:
                            summary.setWifiBroken(TRUE);
                            break;
                        default:
                            summary.setWifiBroken(UNKNOWN);
                            break;
                    }
                    break;
                // A passed SIM detection stores true and a failed one stores false. Other states
                // keep any earlier value.
                case DEVICE_DETECT_SIM:
                    if (testResult.getState().equalsIgnoreCase(PASSED))
                        summary.setSimDetected(true);
                    else if (testResult.getState().equalsIgnoreCase(FAILED))
                        summary.setSimDetected(false);
                    break;
                // Pass-through cases always overwrite the field, whatever the state. So for these
                // types the last result in the list wins outright, even if its state is empty or
                // null.
                case SIGNAL_CARRIER_CHECK_ONE:
                    summary.setCarrierSignalCheckOne(testResult.getState());
                    break;
                case SIGNAL_CARRIER_CHECK_TWO:
                    summary.setCarrierSignalCheckTwo(testResult.getState());
                    break;
                case DISPLAY_LCD_COLOR:
                    summary.setLcdColor(testResult.getState());
                    break;
                case DEVICE_AUTO_FRONT_CAMERA:
                    summary.setAutoCameraFrontFunctional(testResult.getState());
                    break;
                case DEVICE_AUTO_BACK_CAMERA:
                    summary.setAutoCameraBackFunctional(testResult.getState());
                    break;
                case SIGNAL_AGPS:
                    summary.setAgpsFunctional(testResult.getState());
                    break;
                case SIGNAL_GPS:
                    summary.setGpsFunctional(testResult.getState());
                    break;
                case BUTTON_RECENT_APP_KEY:
                    summary.setRecentAppKeyFunctional(testResult.getState());
                    break;
                case CAMERA_BACK_VIDEO:
                    summary.setAutoBackCameraVideoFunctional(testResult.getState());
                    break;
                case CAMERA_FRONT_VIDEO:
                    summary.setAutoFrontCameraVideoFunctional(testResult.getState());
                    break;
                case CAMERA_BACK_VIDEO_MANUAL:
                    summary.setManualBackCameraVideoFunctional(testResult.getState());
                    break;
                case CAMERA_FRONT_VIDEO_MANUAL:
                    summary.setManualFrontCameraVideoFunctional(testResult.getState());
                    break;
                // Backlight, multi-touch and drag gesture results are each copied as their raw
                // state into their own field.
                case DEVICE_LCD_BACK_LIGHT:
                    summary.setLcdBacklightFunctional(testResult.getState());
                    break;
                case DISPLAY_MULTI_TOUCH:
                    summary.setMultiTouchFunctional(testResult.getState());
                    break;
                case DISPLAY_DRAG_GESTURE:
                    summary.setDragGestureFunctional(testResult.getState());
                    break;
                case SENSOR_PROXIMITY:
                    summary.setProximitySensorFunctional(testResult.getState());
                    break;
                case SENSOR_COMPASS:
                    summary.setCompassSensorFunctional(testResult.getState());
                    break;
                case SENSOR_LIGHT:
                    summary.setLightSensorFunctional(testResult.getState());
                    break;
                case DEVICE_USB:
                    summary.setUsbFunctional(testResult.getState());
                    break;
                case SENSOR_FINGERPRINT:
                    summary.setFingerPrintSensorFunctional(testResult.getState());
                    break;
                case SENSOR_INFRARED:
                    summary.setInfraRedSensorFunctional(testResult.getState());
                    break;
                case SENSOR_HALL_SENSOR:
                    summary.setHallSensorFunctional(testResult.getState());
                    break;
                case SENSOR_HEART_RATE:
                    summary.setHeartRateSensorFunctional(testResult.getState());
                    break;
                case SENSOR_IRIS:
                    summary.setIrisSensorFunctional(testResult.getState());
                    break;
                // Performance through OTG keep their raw states. A repeated type in the list is
                // replaced by its last occurrence.
                case DEVICE_PERFORMANCE:
                    summary.setPerformanceFunctional(testResult.getState());
                    break;
                case DEVICE_FM_RADIO:
                    summary.setFmRadioFunctional(testResult.getState());
                    break;
                case DEVICE_AUTO_ROTATE:
                    summary.setAutoRotationFunctional(testResult.getState());
                    break;
                case DEVICE_OTG:
                    summary.setOtgFunctional(testResult.getState());
                    break;
                case AUDIO_SPEAKER_MICROPHONE:
                    summary.setSpeakerMicrophoneFunctional(testResult.getState());
                    break;
                case AUDIO_MICROPHONE_RECORDING:
                    summary.setMicRecFunctional(testResult.getState());
                    break;
                case AUDIO_HEADSET_MICROPHONE:
                    summary.setHeadsetMicFunctional(testResult.getState());
                    break;
                case AUDIO_NOISE_CANCELLATION:
                    summary.setNoiseCancellationFunctional(testResult.getState());
                    break;
                case DEVICE_LIVE_CALL:
                    summary.setLiveCallFunctional(testResult.getState());
                    break;
                case DEVICE_LIVE_CALL_TWO:
                    summary.setLiveCallTwoFunctional(testResult.getState());
                    break;
                case DEVICE_NFC:
                    summary.setNfcSensorFunctional(testResult.getState());
                    break;
                case DEVICE_LONG_STRESS:
                    summary.setStressFunctional(testResult.getState());
                    break;
                case BUTTON_BACK:
                    summary.setBackKeyFunctional(testResult.getState());
                    break;
                case DEVICE_QUICK_CHECK:
                    summary.setQuickCheckFunctional(testResult.getState());
                    break;
                case DEVICE_ASSISTED_QUICK_CHECK:
                    summary.setAssistedQuickCheckFunctional(testResult.getState());
                    break;
                // Face ID and barometer are the final mapped types. Any type beyond these is
                // skipped by the loop without touching the summary.
                case FACE_ID:
                    summary.setFaceIdFunctional(testResult.getState());
                    break;
                case BAROMETER:
                    summary.setBarometerFunctional(testResult.getState());
                    break;
            }
        }
        // The summary reflects the merged outcome of all matched results in list order, built
        // without any null elements or null types.
        return summary;
    }

}
