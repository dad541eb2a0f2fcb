/*
 * Builds the ordered list of result rows used for stats and the results screen, one EvaluationItem
 * per test included in the current configuration. It refreshes the session's device lock state
 * first. For each included test it reads the stored state from a TestResultProvider, or from
 * TestUtils for the combined button row, maps "PASSED" and "FAILED" to display text with any other
 * state shown as unknown, and appends the row. A TestConfigParser decides which tests are
 * included. A DiagnosticsSettingsAdapter controls the PIN_LOCK row and can force the glass row
 * through the Buddy option. The account row is appended on every call.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import android.content.Context;

import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;

import java.util.ArrayList;

/**
 * Has no fields, so every call to getTestSummaryList rebuilds the list from scratch, and any
 * instance gives the same result for the same context and stored results.
 */
public class StandardTestSummary {


    /**
     * No setup is needed, because all inputs arrive through the context passed to
     * getTestSummaryList.
     */
    public StandardTestSummary(){

    }

    /** Returns the standard list of tests that checks the status of
    * every test result for stats calculation and results screen. The TestConfigParser
    * determines if a test has been enabled or not and an item is only added
    * if its test was included in the test set.
    */
    public ArrayList<EvaluationItem> getTestSummaryList(Context context) {

        // Runs before the provider is created and before any result is read, so the PIN_LOCK row
        // near the end reads the lock screen result only after this refresh.
        DiagnosticsSession.get(context).refreshDeviceLockState();

        // Initialize a new provider to handle test result access
        TestResultProvider provider = new TestResultProvider(context);

        // Rows appear in the order the blocks below run, so moving a block changes the order on
        // the results screen; each id is added at most once per call.
        ArrayList<EvaluationItem> evaluationItems = new ArrayList<>();
        // Each test is looked up by its config key string, which must match the key used in the
        // test configuration exactly; the row id set inside each block is a separate name and is
        // not derived from the key.
        TestConfigParser parser = new TestConfigParser();

        // If touch test has been enabled then process the test result
        if (parser.isTestEnabled(context, "display-touch")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "DEVICE_TOUCH";
            evaluationItem.title = context.getString(R.string.health_checker__touch_screen_question);
            // The state is a plain string, and getState must return a non-null value here because
            // a switch on a null String throws NullPointerException.
            evaluationItem.state = provider.getTouchTestResult().getState();
            // Matching is exact and case-sensitive: only "PASSED" and "FAILED" get result text,
            // and any other state, such as "STATE_NOT_RUN", falls to the unknown text. For
            // example, a state of "passed" in lower case would show as unknown.
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            // Test rows set the chevron, while the PIN_LOCK and DEVICE_ACCOUNT rows further down
            // set it to false.
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Created once and shared by the glass row's Buddy check and the later PIN_LOCK check.
        DiagnosticsSettingsAdapter diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);

        // If the screen test (crack test) has been enabled then process the test result
        // The screen result is also included whenever Buddy is enabled
        if (parser.isTestEnabled(context, "display-crack") ||
                diagnosticsSettingsAdapter.isBuddyEnabled()) {
            // Either condition is enough: with the crack test disabled but Buddy enabled, the row
            // is still added and shows whatever state the provider returns for the screen test.
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "DEVICE_GLASS";
            evaluationItem.title = context.getString(R.string.health_checker__screen_not_cracked_chipped);
            evaluationItem.state = provider.getScreenTestResult().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    // This row uses its own wording (no cracks or cracked) instead of the working
                    // and fail texts the other rows share.
                    evaluationItem.text = context.getString(R.string.health_checker__no_cracks);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__cracked);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // If the pixel test was enabled then process the result
        if (parser.isTestEnabled(context, "display-pixel")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            // Fetching the result into a local first, as the LCD blocks below also do, changes
            // nothing, since the state is still taken once through getState.
            TestResult result = provider.getPixelsResult();
            evaluationItem.id = "DEVICE_PIXEL";
            evaluationItem.title =
                    context.getString(R.string.health_checker__display_functions_properly);
            evaluationItem.state = result.getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }


        // Add LCD purple ink stain test if enabled

        if (parser.isTestEnabled(context, "display-purple-ink-stain")) {
            // The LCD blocks from here to the pink test all follow one pattern with their own
            // provider getter, title and id, so a new LCD check needs a config key, a getter and a
            // unique id added together.
            EvaluationItem evaluationItem = new EvaluationItem();
            TestResult result = provider.getLcdPurpleInkStainResult();
            evaluationItem.id = "DISPLAY_LCD_PURPLE_INK_STAIN";
            evaluationItem.title = context.getString(R.string.health_checker__lcd_purple_ink_stains);
            evaluationItem.state = result.getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // TestResultsDiffCallback matches rows between two lists by the id, not the config key, so
        // ids must stay unique and unchanged for DiffUtil to pair old and new rows.
        if (parser.isTestEnabled(context, "display-ghost-images")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            TestResult result = provider.getLcdGhostImagesResult();
            evaluationItem.id = "DISPLAY_LCD_GHOST_IMAGES";
            evaluationItem.title = context.getString(R.string.health_checker__lcd_ghost_images);
            evaluationItem.state = result.getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Key "display-coloured-vertical-lines" maps to id "DISPLAY_LCD_VERTICAL_LINES"; the two
        // names differ, so a search by one will not find the other.
        if (parser.isTestEnabled(context, "display-coloured-vertical-lines")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            TestResult result = provider.getLcdVerticalLinesResult();
            evaluationItem.id = "DISPLAY_LCD_VERTICAL_LINES";
            evaluationItem.title = context.getString(R.string.health_checker__lcd_coloured_vertical_lines);
            evaluationItem.state = result.getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }


        if (parser.isTestEnabled(context, "display-black-ink-spots")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            TestResult result = provider.getLcdBlackInkSpotResult();
            evaluationItem.id = "DISPLAY_LCD_BLACK_INK_SPOTS";
            evaluationItem.title = context.getString(R.string.health_checker__lcd_black_inkspots);
            evaluationItem.state = result.getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        if (parser.isTestEnabled(context, "display-lcd-star")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            TestResult result = provider.getLcdStarResult();
            evaluationItem.id = "DISPLAY_LCD_STAR";
            evaluationItem.title = context.getString(R.string.health_checker__lcd_star);
            evaluationItem.state = result.getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        if (parser.isTestEnabled(context, "display-lcd-pink")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            TestResult result = provider.getLcdPinkTestResult();
            evaluationItem.id = "DISPLAY_LCD_PINK";
            evaluationItem.title = context.getString(R.string.health_checker__lcd_pink);
            evaluationItem.state = result.getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }


        // If the rear test (spots on back enclosure) has been enabled then process the test result
        if (parser.isTestEnabled(context, "enclosure-back")) {
            // Config key "enclosure-back" maps to id "DEVICE_REAR_CAPTURE" and to the provider's
            // rear capture result.
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "DEVICE_REAR_CAPTURE";
            evaluationItem.title = context.getString(R.string.health_checker__back_of_device_check);
            evaluationItem.state = provider.getRearCaptureResult().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the button test if buttons have been included
        // The button state is calculated from the state of the buttons completed in the test
        if (parser.isTestEnabled(context, "button-volume-down") ||
                parser.isTestEnabled(context, "button-home") ||
                parser.isTestEnabled(context, "button-power") ||
                parser.isTestEnabled(context, "button-volume-up")) {

            // One combined row stands for all four buttons and is added if any one of them is
            // enabled. For example, with only "button-power" enabled the row still appears, and
            // the || chain stops asking the parser at the first enabled key.
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "DEVICE_BUTTON_ALL";
            evaluationItem.title = context.getString(R.string.health_checker__functioning_keys_question);
            evaluationItem.hasChevron = true;

            // Button test is separate from other tests and we need to call
            // the utility method to do the calculation

            TestUtils testUtils = new TestUtils();
            // The button state comes from TestUtils rather than the provider, then goes through
            // the same PASSED/FAILED/unknown mapping as the other rows; a null return would throw
            // in the switch.
            String buttonState = testUtils.getButtonState(context);

            evaluationItem.state = buttonState;
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItems.add(evaluationItem);
        }

        // Process the audio speaker test if enabled
        if (parser.isTestEnabled(context, "audio-speaker")) {
            // Each audio row is gated by its own key, so any subset of the speaker, microphone,
            // earpiece and headphone rows may appear.
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "AUDIO_SPEAKER";
            evaluationItem.title = context.getString(R.string.health_checker__loudspeaker_functions);
            evaluationItem.state = provider.getAudioSpeakerTestResult().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the microphone test if enabled
        if (parser.isTestEnabled(context, "audio-microphone")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            // This id is "MICROPHONE" with no AUDIO_ prefix, unlike the speaker, earpiece and
            // headphone rows, and DiffUtil matching depends on this exact string.
            evaluationItem.id = "MICROPHONE";
            evaluationItem.title = context.getString(R.string.health_checker__microphone_functions);
            evaluationItem.state = provider.getMicrophoneTestResult().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the earpiece test if enabled
        if (parser.isTestEnabled(context, "audio-earpiece")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "AUDIO_EARPIECE";
            evaluationItem.title = context.getString(R.string.health_checker__earpiece_functions);
            evaluationItem.state = provider.getAudioEarpieceTestResult().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the headphone test if enabled
        if (parser.isTestEnabled(context, "audio-headphone")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "AUDIO_HEADPHONE";
            evaluationItem.title = context.getString(R.string.health_checker__headphone_functions);
            evaluationItem.state = provider.getAudioHeadphoneTestResult().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the front camera test if enabled
        if (parser.isTestEnabled(context, "camera-front")) {
            // The front camera, back camera and flash keys are checked separately, so enabling
            // "camera-back-flash" alone adds only the flash row.
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "CAMERA_FRONT";
            evaluationItem.title = context.getString(R.string.health_checker__front_camera_functions);
            evaluationItem.state = provider.getCameraFrontTestResult().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the back camera test if enabled
        if (parser.isTestEnabled(context, "camera-back")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "CAMERA_BACK";
            evaluationItem.title = context.getString(R.string.health_checker__rear_camera_functions);
            evaluationItem.state = provider.getCameraBackTestResult().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the back camera flash test if enabled
        if (parser.isTestEnabled(context, "camera-back-flash")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "CAMERA_BACK_FLASH";
            evaluationItem.title = context.getString(R.string.health_checker__rear_flash_functions);
            evaluationItem.state = provider.getCameraBackFlashTestResult().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the bluetooth test if enabled
        if (parser.isTestEnabled(context, "detect-bluetooth")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "DETECT_BLUETOOTH";
            evaluationItem.title = context.getString(R.string.health_checker__bluetooth_functions);
            evaluationItem.state = provider.getBluetoothResult().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the detect SIM test if enabled
        if (parser.isTestEnabled(context, "detect-sim")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            // The SIM row reads getSimDetected, and a state other than PASSED or FAILED shows the
            // unknown text like the other rows.
            evaluationItem.id = "DETECT_SIM";
            evaluationItem.title = context.getString(R.string.health_checker__sim_functions);
            evaluationItem.state = provider.getSimDetected().getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
            }
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the battery charge test if enabled
        if (parser.isTestEnabled(context, "battery-charge")) {
            // The charging, health and drain rows set no text, unlike the rows above, so their
            // text field is left as EvaluationItem initialises it.
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "DEVICE_BATTERY_CHARGING";
            evaluationItem.title = context.getString(R.string.health_checker__device_charge_functions);
            evaluationItem.state = provider.getBatteryChargingResult().getState();
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the battery health test if enabled
        if (parser.isTestEnabled(context, "battery-health")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "DEVICE_BATTERY_HEALTH";
            evaluationItem.title = context.getString(R.string.health_checker__battery_status_result);
            // Both results are read even if only one of the two tests ran, and the row merges them
            // into a single state below.
            TestResult batteryHealthResult = provider.getBatteryHealthResult();
            // Traced cases for the merged state: both "STATE_NOT_RUN" gives "STATE_NOT_RUN", and
            // both "PASSED" gives "PASSED". Health "PASSED" with temperature "STATE_NOT_RUN"
            // reaches the else branch and becomes "FAILED", because temperature is not "PASSED".
            // The string literals are compared through equals on getState, so neither state may be
            // null.
            TestResult batteryTempResult = provider.getBatteryTempResult();
            // Battery health combines the health and temperature results
            if (batteryHealthResult.getState().equals("STATE_NOT_RUN") &&
                    batteryTempResult.getState().equals("STATE_NOT_RUN")) {
                // If neither result was run set the state to not run
                evaluationItem.state = "STATE_NOT_RUN";
            }
            else {
                // At least one of the items was run so
                // process the results
                evaluationItem.state = batteryHealthResult.getState().equals("PASSED") &&
                        batteryTempResult.getState().equals("PASSED") ?
                        "PASSED" : "FAILED";
            }
            // This row stores only the merged state and sets no text.
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Process the battery drain test if enabled
        if (parser.isTestEnabled(context, "battery-drain")) {
            EvaluationItem evaluationItem = new EvaluationItem();
            evaluationItem.id = "DEVICE_BATTERY_DRAIN";
            evaluationItem.title = context.getString(R.string.health_checker__battery_drain_result_title);
            // Read like the charging row: the state comes straight from the provider, with no text
            // mapping.
            evaluationItem.state = provider.getBatteryDrainResult().getState();
            evaluationItem.hasChevron = true;
            evaluationItems.add(evaluationItem);
        }

        // Declared at method scope, so it stays in scope to the end of the method. That is why the
        // sensor and network blocks below name their locals mItem, since Java forbids a nested
        // local with the same name as an enclosing one.
        EvaluationItem evaluationItem = new EvaluationItem();
        evaluationItem.id = "PIN_LOCK";
        evaluationItem.title = context.getString(R.string.health_checker__passcode_disabled);
        // The lock screen result is read and the row is built on every call, even when the PIN
        // check setting is off and the row is then dropped.
        evaluationItem.state = provider.getLockScreenDisabledResult().getState();
        evaluationItem.hasChevron = false;
        // If option selected add to test results
        if (diagnosticsSettingsAdapter.isPinCheckEnabled()) {
            // Added only when the PIN check option is on; the test configuration is not consulted
            // for this row.
            evaluationItems.add(evaluationItem);
        }


        // The account item is always added; its title depends on whether this is a Huawei phone
        evaluationItem = new EvaluationItem();
        // A new object is required here, because reusing the PIN_LOCK instance would overwrite the
        // row that may already be in the list.
        evaluationItem.id = "DEVICE_ACCOUNT";
        // The Google title is the default and is replaced only when HuaweiServicesCheck reports a
        // Huawei phone; the state comes from the same signed-out result either way.
        evaluationItem.title = context.getString(R.string.health_checker__google);
        if (HuaweiServicesCheck.isHuaweiPhone(context)) {
            evaluationItem.title = context.getString(R.string.health_checker__huawei);
        }
        evaluationItem.state = provider.getGoogleSignedOutResult().getState();
        // Here PASSED shows the signed-out text and FAILED the not-signed-out text. Only this row
        // also handles "STATE_PERMISSION_NEEDED", and its text is a fixed literal rather than a
        // string resource.
        switch (evaluationItem.state) {
            case "STATE_PERMISSION_NEEDED":
                evaluationItem.text = "Permission needed";
                break;
            case "PASSED":
                evaluationItem.text = context.getString(R.string.health_checker__signed_out);
                break;
            case "FAILED":
                evaluationItem.text = context.getString(R.string.health_checker__not_signed_out);
                break;
            default:
                evaluationItem.text = context.getString(R.string.health_checker__unknown);
        }

        evaluationItem.hasChevron = false;

        // Added on every call with no config or setting check, so the returned list always holds
        // at least this row and is never empty.
        evaluationItems.add(evaluationItem);


        // Process the magnetometer test if enabled
        if (parser.isTestEnabled(context, "sensor-magnetometer")) {
            // The sensor and network rows come after the account row, so they always follow it in
            // the list, and each uses the same PASSED/FAILED/unknown mapping as the earlier test
            // rows.
            EvaluationItem mItem = new EvaluationItem();
            mItem.id = "MAGNETOMETER";
            mItem.title = context.getString(R.string.health_checker__magnetometer_functions);
            mItem.state = provider.getMagnetometerResult().getState();
            switch (mItem.state) {
                case "PASSED":
                    mItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    mItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    mItem.text = context.getString(R.string.health_checker__unknown);
            }
            mItem.hasChevron = true;
            evaluationItems.add(mItem);
        }

        // Process the accelerometer test if enabled
        if (parser.isTestEnabled(context, "sensor-accelerometer")) {
            EvaluationItem mItem = new EvaluationItem();
            mItem.id = "ACCELEROMETER";
            mItem.title = context.getString(R.string.health_checker__accelerometer_functions);
            mItem.state = provider.getAccelerometerResult().getState();
            switch (mItem.state) {
                case "PASSED":
                    mItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    mItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    mItem.text = context.getString(R.string.health_checker__unknown);
            }
            mItem.hasChevron = true;
            evaluationItems.add(mItem);
        }

        // Process the gyroscope test if enabled
        if (parser.isTestEnabled(context, "sensor-gyroscope")) {
            EvaluationItem mItem = new EvaluationItem();
            mItem.id = "GYROSCOPE";
            mItem.title = context.getString(R.string.health_checker__gyroscope_functions);
            mItem.state = provider.getGyroscopeResult().getState();
            switch (mItem.state) {
                case "PASSED":
                    mItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    mItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    mItem.text = context.getString(R.string.health_checker__unknown);
            }
            mItem.hasChevron = true;
            evaluationItems.add(mItem);
        }

        // Process the cellular data test if enabled
        if (parser.isTestEnabled(context, "network-cellular")) {
            EvaluationItem mItem = new EvaluationItem();
            // Key "network-cellular" maps to id "DEVICE_CELL_DATA", and key "network-wifi" below
            // maps to "DEVICE_WIFI".
            mItem.id = "DEVICE_CELL_DATA";
            mItem.title = context.getString(R.string.health_checker__cellular_data_functions);
            mItem.state = provider.getCellDataResult().getState();
            switch (mItem.state) {
                case "PASSED":
                    mItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    mItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    mItem.text = context.getString(R.string.health_checker__unknown);
            }
            mItem.hasChevron = true;
            evaluationItems.add(mItem);
        }

        // Process the Wi-Fi test if enabled
        if (parser.isTestEnabled(context, "network-wifi")) {
            EvaluationItem mItem = new EvaluationItem();
            mItem.id = "DEVICE_WIFI";
            mItem.title = context.getString(R.string.health_checker__wifi_functions);
            mItem.state = provider.getWifiResult().getState();
            switch (mItem.state) {
                case "PASSED":
                    mItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    mItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    mItem.text = context.getString(R.string.health_checker__unknown);
            }
            mItem.hasChevron = true;
            evaluationItems.add(mItem);
        }

        // A new list is built on each call, so the caller owns it; two such lists can be compared
        // with TestResultsDiffCallback.
        return evaluationItems;
    }
}
