/*
 * Builds the fixed, ordered list of 28 summary rows for a diagnostics run from results that are
 * already available for each test. buildEvaluationItems first refreshes the session's device lock
 * state, then creates one TestResultProvider and reads one result per row; the button row reads
 * from TestUtils instead. Each row gets its state string copied onto it and, for most rows, a
 * localized text chosen by a PASSED/FAILED/other switch. The battery health row merges two results
 * into one state, and four rows get a state but no text.
 */
package jaltaria.diagnostics;

import android.content.Context;

import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.tests.TestUtils;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.ArrayList;

/**
 * Keeps no fields and builds a new list on each call, so one instance can be reused for any number
 * of builds.
 */
public class EvaluationItemBuilder {

    /**
     * Builds the result summary items shown for each diagnostic test.
     */
    public ArrayList<EvaluationItem> buildEvaluationItems(Context context) {
        // Runs before the provider is created and before any result is read, so every read below
        // happens after this refresh has returned.
        DiagnosticsSession.get(context).refreshDeviceLockState();

        // One provider serves every row except the button row. Each getter returns a TestResult,
        // and its getState() string decides the row.
        TestResultProvider diagUtils = new TestResultProvider(context);

        // Rows are appended in code order, so moving a block moves that row in the returned list.
        // All 28 rows are added whatever their states.
        ArrayList<EvaluationItem> evalItems = new ArrayList<>();
        TestConfigParser testConfigParser = new TestConfigParser();
            EvaluationItem imeiCaptureItem = new EvaluationItem();
            // The id is a fixed string key for the row and does not depend on the result or its
            // state.
            imeiCaptureItem.id = "IMEI_CAPTURE";
            imeiCaptureItem.title = context.getString(R.string.health_checker__list_imei_capture_title);
            // getState() must not return null here, because a switch on a null String throws
            // NullPointerException and the whole build would end without returning a list.
            imeiCaptureItem.state = diagUtils.getIMEIStateResult().getState();

            // This is the mapping most rows share: "PASSED" gives working_ok, "FAILED" gives
            // test_result_fail, and any other string, such as "STATE_NOT_RUN" or "INDETERMINATE",
            // falls to default and gives unknown. Matching is exact and case-sensitive, so
            // "passed" would show unknown.
            switch (imeiCaptureItem.state) {
                case "PASSED":
                    imeiCaptureItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    imeiCaptureItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    imeiCaptureItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            // hasChevron is true for every row except PIN_LOCK and DEVICE_ACCOUNT.
            imeiCaptureItem.hasChevron = true;
            evalItems.add(imeiCaptureItem);


            EvaluationItem touchScreenItem = new EvaluationItem();
            touchScreenItem.id = "DEVICE_TOUCH";
            touchScreenItem.title = context.getString(R.string.health_checker__touch_screen_question);
            // The touch test result is mapped with the same PASSED/FAILED/other switch as the IMEI
            // row.
            touchScreenItem.state = diagUtils.getTouchTestResult().getState();

            switch (touchScreenItem.state) {
                case "PASSED":
                    touchScreenItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    touchScreenItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    touchScreenItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            touchScreenItem.hasChevron = true;
            evalItems.add(touchScreenItem);


            EvaluationItem deviceGlassItem = new EvaluationItem();
            deviceGlassItem.id = "DEVICE_GLASS";
            deviceGlassItem.title = context.getString(R.string.health_checker__screen_not_cracked_chipped);
            // The glass row reads the screen test result, not a dedicated glass getter.
            deviceGlassItem.state = diagUtils.getScreenTestResult().getState();

            // This switch uses crack-specific wording: PASSED shows no_cracks and FAILED shows
            // cracked. Any other state still shows unknown.
            switch (deviceGlassItem.state) {
                case "PASSED":
                    deviceGlassItem.text = context.getString(R.string.health_checker__no_cracks);
                    break;
                case "FAILED":
                    deviceGlassItem.text = context.getString(R.string.health_checker__cracked);
                    break;
                default:
                    deviceGlassItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            deviceGlassItem.hasChevron = true;
            evalItems.add(deviceGlassItem);


            // This row and the next three LCD rows each read their own getter but use the generic
            // mapping. A FAILED LCD check therefore shows test_result_fail, not a defect-specific
            // text.
            EvaluationItem lcdPurpleInkStainItem = new EvaluationItem();
            lcdPurpleInkStainItem.id = "DISPLAY_LCD_PURPLE_INK_STAIN";
            lcdPurpleInkStainItem.title = context.getString(R.string.health_checker__lcd_purple_ink_stains);
            lcdPurpleInkStainItem.state = diagUtils.getLcdPurpleInkStainResult().getState();

            switch (lcdPurpleInkStainItem.state) {
                case "PASSED":
                    lcdPurpleInkStainItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    lcdPurpleInkStainItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    lcdPurpleInkStainItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            lcdPurpleInkStainItem.hasChevron = true;
            evalItems.add(lcdPurpleInkStainItem);


            EvaluationItem lcdGhostImagesItem = new EvaluationItem();
            lcdGhostImagesItem.id = "DISPLAY_LCD_GHOST_IMAGES";
            lcdGhostImagesItem.title = context.getString(R.string.health_checker__lcd_ghost_images);
            // The ghost image result is independent of the purple ink result, so one LCD check
            // failing does not change the other's row.
            lcdGhostImagesItem.state = diagUtils.getLcdGhostImagesResult().getState();

            switch (lcdGhostImagesItem.state) {
                case "PASSED":
                    lcdGhostImagesItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    lcdGhostImagesItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    lcdGhostImagesItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            lcdGhostImagesItem.hasChevron = true;
            evalItems.add(lcdGhostImagesItem);


            EvaluationItem lcdVerticalLinesItem = new EvaluationItem();
            lcdVerticalLinesItem.id = "DISPLAY_LCD_VERTICAL_LINES";
            lcdVerticalLinesItem.title = context.getString(R.string.health_checker__lcd_coloured_vertical_lines);
            // The vertical lines row follows the same pattern, with its state taken from
            // getLcdVerticalLinesResult.
            lcdVerticalLinesItem.state = diagUtils.getLcdVerticalLinesResult().getState();

            switch (lcdVerticalLinesItem.state) {
                case "PASSED":
                    lcdVerticalLinesItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    lcdVerticalLinesItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    lcdVerticalLinesItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            lcdVerticalLinesItem.hasChevron = true;
            evalItems.add(lcdVerticalLinesItem);


            // The black ink spot row is the last of the four LCD rows; its state comes from
            // getLcdBlackInkSpotResult.
            EvaluationItem lcdBlackSpots = new EvaluationItem();
            lcdBlackSpots.id = "DISPLAY_LCD_BLACK_INK_SPOTS";
            lcdBlackSpots.title = context.getString(R.string.health_checker__lcd_black_inkspots);
            lcdBlackSpots.state = diagUtils.getLcdBlackInkSpotResult().getState();

            switch (lcdBlackSpots.state) {
                case "PASSED":
                    lcdBlackSpots.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    lcdBlackSpots.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    lcdBlackSpots.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            lcdBlackSpots.hasChevron = true;
            evalItems.add(lcdBlackSpots);


            EvaluationItem deviceDisplayItem = new EvaluationItem();
            // The pixel result is held in a local before the id and title are set. Only its state
            // is used, so reading it earlier does not change the row.
            TestResult pixelsTestResult = diagUtils.getPixelsResult();
            deviceDisplayItem.id = "DEVICE_PIXEL";
            // The title reuses the display-functions string, while the id names the pixel test.
            deviceDisplayItem.title = context.getString(R.string.health_checker__display_functions_properly);
            deviceDisplayItem.state = pixelsTestResult.getState();

            switch (deviceDisplayItem.state) {
                case "PASSED":
                    deviceDisplayItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    deviceDisplayItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    deviceDisplayItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            deviceDisplayItem.hasChevron = true;

            evalItems.add(deviceDisplayItem);

            // This is the only row whose state does not come from the provider;
            // TestUtils.getButtonState(context) returns the state string directly.
            EvaluationItem buttonItem = new EvaluationItem();
            buttonItem.id = "DEVICE_BUTTON_ALL";
            buttonItem.title = context.getString(R.string.health_checker__functioning_keys_question);
            buttonItem.hasChevron = true;
            String buttonState = new TestUtils().getButtonState(context);
            buttonItem.state = buttonState;
            // Switching on the local buttonState gives the same result as switching on
            // buttonItem.state, because both hold the same string. A null from getButtonState
            // would throw here.
            switch (buttonState) {
                case "PASSED":
                    buttonItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    buttonItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    buttonItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            evalItems.add(buttonItem);

            // The speaker, microphone, earpiece and headphone rows each read a separate getter and
            // use the generic mapping. For example, a PASSED speaker shows working_ok and an
            // unrecognised state shows unknown.
            EvaluationItem speakerItem = new EvaluationItem();
            speakerItem.id = "AUDIO_SPEAKER";
            speakerItem.title = context.getString(R.string.health_checker__loudspeaker_functions);
            speakerItem.state = diagUtils.getAudioSpeakerTestResult().getState();

            switch (speakerItem.state) {
                case "PASSED":
                    speakerItem.text = context.getString(
                            R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    speakerItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    speakerItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            speakerItem.hasChevron = true;
            evalItems.add(speakerItem);

            EvaluationItem microphoneItem = new EvaluationItem();
            microphoneItem.id = "MICROPHONE";
            microphoneItem.title = context.getString(R.string.health_checker__microphone_functions);
            // The microphone state is read independently of the speaker, so one audio row can pass
            // while another fails.
            microphoneItem.state = diagUtils.getMicrophoneTestResult().getState();

            switch (microphoneItem.state) {
                case "PASSED":
                    microphoneItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    microphoneItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    microphoneItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }

            microphoneItem.hasChevron = true;
            evalItems.add(microphoneItem);


            EvaluationItem audioEarpieceItem = new EvaluationItem();
            audioEarpieceItem.id = "AUDIO_EARPIECE";
            audioEarpieceItem.title = context.getString(R.string.health_checker__earpiece_functions);
            // The earpiece row has its own getter and gets the same three-way text choice.
            audioEarpieceItem.state = diagUtils.getAudioEarpieceTestResult().getState();

            switch (audioEarpieceItem.state) {
                case "PASSED":
                    audioEarpieceItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    audioEarpieceItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    audioEarpieceItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            audioEarpieceItem.hasChevron = true;
            evalItems.add(audioEarpieceItem);


            EvaluationItem audioHeadphoneItem = new EvaluationItem();
            audioHeadphoneItem.id = "AUDIO_HEADPHONE";
            audioHeadphoneItem.title = context.getString(R.string.health_checker__headphone_functions);
            // The headphone row uses the same generic mapping. Any state other than PASSED or
            // FAILED shows unknown.
            audioHeadphoneItem.state = diagUtils.getAudioHeadphoneTestResult().getState();

            switch (audioHeadphoneItem.state) {
                case "PASSED":
                    audioHeadphoneItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    audioHeadphoneItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    audioHeadphoneItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            audioHeadphoneItem.hasChevron = true;
            evalItems.add(audioHeadphoneItem);


            // The front camera, rear camera and rear flash are three separate rows, so a failed
            // flash leaves the rear camera row's state unchanged.
            EvaluationItem cameraFrontItem = new EvaluationItem();
            cameraFrontItem.id = "CAMERA_FRONT";
            cameraFrontItem.title = context.getString(R.string.health_checker__front_camera_functions);
            cameraFrontItem.state = diagUtils.getCameraFrontTestResult().getState();

            switch (cameraFrontItem.state) {
                case "PASSED":
                    cameraFrontItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    cameraFrontItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    cameraFrontItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            cameraFrontItem.hasChevron = true;
            evalItems.add(cameraFrontItem);


            EvaluationItem cameraBackItem = new EvaluationItem();
            cameraBackItem.id = "CAMERA_BACK";
            cameraBackItem.title = context.getString(R.string.health_checker__rear_camera_functions);
            // The rear camera state comes from getCameraBackTestResult and is mapped to text the
            // same way as the front camera.
            cameraBackItem.state = diagUtils.getCameraBackTestResult().getState();

            switch (cameraBackItem.state) {
                case "PASSED":
                    cameraBackItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    cameraBackItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    cameraBackItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            cameraBackItem.hasChevron = true;
            evalItems.add(cameraBackItem);


            EvaluationItem cameraBackFlashItem = new EvaluationItem();
            cameraBackFlashItem.id = "CAMERA_BACK_FLASH";
            cameraBackFlashItem.title = context.getString(R.string.health_checker__rear_flash_functions);
            // The rear flash gets its own row and getter and is mapped with the generic switch.
            cameraBackFlashItem.state = diagUtils.getCameraBackFlashTestResult().getState();

            switch (cameraBackFlashItem.state) {
                case "PASSED":
                    cameraBackFlashItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    cameraBackFlashItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    cameraBackFlashItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            cameraBackFlashItem.hasChevron = true;
            evalItems.add(cameraBackFlashItem);


            EvaluationItem bluetoothItem = new EvaluationItem();
            bluetoothItem.id = "DETECT_BLUETOOTH";
            bluetoothItem.title = context.getString(R.string.health_checker__bluetooth_functions);
            bluetoothItem.state = diagUtils.getBluetoothResult().getState();


            // Bluetooth uses the generic mapping. A state such as "STATE_PERMISSION_NEEDED" has no
            // case here and would show unknown, unlike on the account row.
            switch (bluetoothItem.state) {
                case "PASSED":
                    bluetoothItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    bluetoothItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    bluetoothItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            bluetoothItem.hasChevron = true;
            evalItems.add(bluetoothItem);


            EvaluationItem simDetectItem = new EvaluationItem();
            simDetectItem.id = "DETECT_SIM";
            simDetectItem.title = context.getString(R.string.health_checker__sim_functions);
            // getSimDetected supplies the SIM detection result, which is mapped like the other
            // hardware rows.
            simDetectItem.state = diagUtils.getSimDetected().getState();

            switch (simDetectItem.state) {
                case "PASSED":
                    simDetectItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    simDetectItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    simDetectItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            simDetectItem.hasChevron = true;
            evalItems.add(simDetectItem);


            EvaluationItem deviceBatteryChargingItem = new EvaluationItem();
            deviceBatteryChargingItem.id = "DEVICE_BATTERY_CHARGING";
            deviceBatteryChargingItem.title = context.getString(R.string.health_checker__device_charge_functions);
            // The charging state is copied without a switch, so this method gives the row no text,
            // unlike the rows above.
            deviceBatteryChargingItem.state = diagUtils.getBatteryChargingResult().getState();


            deviceBatteryChargingItem.hasChevron = true;
            evalItems.add(deviceBatteryChargingItem);

            EvaluationItem deviceBatteryHealthItem = new EvaluationItem();
            deviceBatteryHealthItem.id = "DEVICE_BATTERY_HEALTH";
            deviceBatteryHealthItem.title = context.getString(R.string.health_checker__battery_status_result);

            // Both battery results are read once each, before the comparison, and feed a single
            // row.
            TestResult overHeatTestResult = diagUtils.getBatteryHealthResult();
            TestResult batteryTempTestResult = diagUtils.getBatteryTempResult();


            // Combined state: both battery tests must agree, otherwise any non-pass counts as failed
            if (overHeatTestResult.getState().equals("STATE_NOT_RUN") && batteryTempTestResult.getState().equals("STATE_NOT_RUN")) {
                // This is reached only when both states are STATE_NOT_RUN. One not run and the
                // other PASSED, for example, matches no branch and ends as FAILED.
                deviceBatteryHealthItem.state = "STATE_NOT_RUN";
            } else if (overHeatTestResult.getState().equals("INDETERMINATE") && batteryTempTestResult.getState().equals("INDETERMINATE")) {
                // Both must be INDETERMINATE. INDETERMINATE paired with PASSED ends as FAILED.
                deviceBatteryHealthItem.state = "INDETERMINATE";
            } else if (overHeatTestResult.getState().equals("PASSED") && batteryTempTestResult.getState().equals("PASSED")) {
                // PASSED needs both the overheat result and the temperature result to be PASSED.
                deviceBatteryHealthItem.state = "PASSED";
            } else {
                // Every other pair ends here, including both FAILED, a mix such as STATE_NOT_RUN
                // with INDETERMINATE, and any state string not named above. equals() is called on
                // each getState() result, so a null state would throw before this point.
                deviceBatteryHealthItem.state = "FAILED";
            }

            // Like the charging row, the battery health row gets a state but no text.
            deviceBatteryHealthItem.hasChevron = true;
            evalItems.add(deviceBatteryHealthItem);

            EvaluationItem deviceBatteryDrainItem = new EvaluationItem();
            deviceBatteryDrainItem.id = "DEVICE_BATTERY_DRAIN";
            deviceBatteryDrainItem.title = context.getString(R.string.health_checker__battery_drain_result_title);
            // The drain state is copied without a switch, so the drain row also has no text.
            deviceBatteryDrainItem.state = diagUtils.getBatteryDrainResult().getState();


            deviceBatteryDrainItem.hasChevron = true;
            evalItems.add(deviceBatteryDrainItem);

            EvaluationItem lockScreenDisabledItem = new EvaluationItem();
            lockScreenDisabledItem.id = "PIN_LOCK";
            lockScreenDisabledItem.title = context.getString(R.string.health_checker__passcode_disabled);
            // The lock screen row's state is copied as is, with no text and no chevron.
            lockScreenDisabledItem.state = diagUtils.getLockScreenDisabledResult().getState();


            lockScreenDisabledItem.hasChevron = false;
            evalItems.add(lockScreenDisabledItem);


            EvaluationItem googleSignoutItem = new EvaluationItem();
            googleSignoutItem.id = "DEVICE_ACCOUNT";
            // The title starts as the Google text and is replaced with the Huawei text when
            // HuaweiServicesCheck.isHuaweiPhone returns true. The state below comes from the same
            // getter either way.
            googleSignoutItem.title = context.getString(R.string.health_checker__google);
            if (HuaweiServicesCheck.isHuaweiPhone(context)) {
                googleSignoutItem.title = context.getString(R.string.health_checker__huawei);
            }

            googleSignoutItem.state = diagUtils.getGoogleSignedOutResult().getState();

            // This switch has its own wording: PASSED shows signed_out and FAILED shows
            // not_signed_out. STATE_PERMISSION_NEEDED has its own case, so this row shows unknown
            // only for states outside those three.
            switch (googleSignoutItem.state) {
                case "PASSED":
                    googleSignoutItem.text = context.getString(R.string.health_checker__signed_out);
                    break;
                case "FAILED":
                    googleSignoutItem.text = context.getString(R.string.health_checker__not_signed_out);
                    break;
                case "STATE_PERMISSION_NEEDED":
                    // This text is a literal string, not a string resource, so it reads the same
                    // in every locale.
                    googleSignoutItem.text = "Permission needed";
                    break;
                default:
                    googleSignoutItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }

            // After PIN_LOCK, this is the second row with hasChevron set to false.
            googleSignoutItem.hasChevron = false;
            evalItems.add(googleSignoutItem);


            // The magnetometer, accelerometer and gyroscope are three separate sensor rows, each
            // read from its own getter and mapped with the generic switch.
            EvaluationItem magnetometerItem = new EvaluationItem();
            magnetometerItem.id = "MAGNETOMETER";
            magnetometerItem.title = context.getString(R.string.health_checker__magnetometer_functions);
            magnetometerItem.state = diagUtils.getMagnetometerResult().getState();


            switch (magnetometerItem.state) {
                case "PASSED":
                    magnetometerItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    magnetometerItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;

                default:
                    magnetometerItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            magnetometerItem.hasChevron = true;
            evalItems.add(magnetometerItem);


            EvaluationItem accelerometerItem = new EvaluationItem();
            accelerometerItem.id = "ACCELEROMETER";
            accelerometerItem.title = context.getString(R.string.health_checker__accelerometer_functions);
            // The accelerometer state is independent of the magnetometer state, so each sensor row
            // can differ.
            accelerometerItem.state = diagUtils.getAccelerometerResult().getState();


            switch (accelerometerItem.state) {
                case "PASSED":
                    accelerometerItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    accelerometerItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    accelerometerItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            accelerometerItem.hasChevron = true;
            evalItems.add(accelerometerItem);


            EvaluationItem gyroscopeItem = new EvaluationItem();
            gyroscopeItem.id = "GYROSCOPE";
            gyroscopeItem.title = context.getString(R.string.health_checker__gyroscope_functions);
            // The gyroscope is the last sensor row and uses the same PASSED/FAILED/other mapping.
            gyroscopeItem.state = diagUtils.getGyroscopeResult().getState();


            switch (gyroscopeItem.state) {
                case "PASSED":
                    gyroscopeItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    gyroscopeItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    gyroscopeItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            gyroscopeItem.hasChevron = true;
            evalItems.add(gyroscopeItem);


            // Cell data and Wi-Fi end the list. They are separate rows, so one connection failing
            // does not change the other's state.
            EvaluationItem networkDataItem = new EvaluationItem();
            networkDataItem.id = "DEVICE_CELL_DATA";
            networkDataItem.title = context.getString(R.string.health_checker__cellular_data_functions);
            networkDataItem.state = diagUtils.getCellDataResult().getState();


            switch (networkDataItem.state) {
                case "PASSED":
                    networkDataItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    networkDataItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    networkDataItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            networkDataItem.hasChevron = true;
            evalItems.add(networkDataItem);


            EvaluationItem wifiItem = new EvaluationItem();
            wifiItem.id = "DEVICE_WIFI";
            wifiItem.title = context.getString(R.string.health_checker__wifi_functions);
            // The Wi-Fi state comes from getWifiResult, and any state other than PASSED or FAILED
            // shows unknown.
            wifiItem.state = diagUtils.getWifiResult().getState();


            switch (wifiItem.state) {
                case "PASSED":
                    wifiItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    wifiItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    wifiItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            wifiItem.hasChevron = true;
            evalItems.add(wifiItem);

        // Returns all 28 rows in the order they were added. Nothing is filtered out by state, so a
        // test that did not run still has its row with its state and, on rows that have a text
        // switch, the unknown text.
        return evalItems;
    }
}
