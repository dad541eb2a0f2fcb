/*
 * Builds the ordered list of evaluation items that a diagnostics summary shows, one item per
 * enabled check plus one per stored condition question. getEvaluationItems asks TestConfigParser
 * which checks are enabled, reads each check's state from TestResultProvider, UsageSummary or
 * TestUtils, and maps that state to a display text from string resources. The question helpers
 * work together: normalizeState and toState turn an answer into PASSED, FAILED or INDETERMINATE;
 * toEvaluationItem wraps a Question as a condition item; extractSummary takes the text after a
 * pipe to use as a summary or a title override. No state is kept between calls, so each call
 * rebuilds the list from the current stores.
 */
package jaltaria.evaluation;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.evaluation.tests.TestUtils;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.webservices.dto.Question;

import jaltaria.questions.QuestionStore;
import jaltaria.leasestate.LeaseStateStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no fields, so one instance can be shared and called repeatedly; each call of
 * getEvaluationItems creates its own parser, provider and settings adapter from the given Context.
 */
public class DiagnosticsEvaluationBuilder {
    /**
     * Folds the answer vocabularies into three states: "PASS", "TRUE" and "WORKING" give PASSED;
     * "FALSE", "FAIL" and "NOT_WORKING" give FAILED; any other text, including lowercase "true",
     * gives INDETERMINATE. The match is exact and case sensitive, and a String switch needs a
     * non-null argument.
     */
    public final String normalizeState(String answerState) {
        switch (answerState) {
            case "PASS":
            case "TRUE":
            case "WORKING": return "PASSED";
            case "FALSE":
            case "FAIL":
            case "NOT_WORKING": return "FAILED";
            default: return "INDETERMINATE";
        }
    }

    /**
     * Upper-cases the boolean's text so that it hits the TRUE or FALSE case of normalizeState; for
     * example, false becomes "false", then "FALSE", then FAILED. Because of this, a boolean never
     * produces INDETERMINATE.
     */
    public final String toState(boolean booleanValue) {
        String booleanString = String.valueOf(booleanValue).toUpperCase();
        return normalizeState(booleanString);
    }
    /**
     * Turns a stored question into a condition item whose id and title come from the question. The
     * summary is the part of the label after the pipe, and the item always shows a chevron.
     */
    public final EvaluationItem toEvaluationItem(Question question) {
        EvaluationItem evaluationItem = new EvaluationItem();
        evaluationItem.id = question.getQuestionId();
        evaluationItem.title = question.getLabel();
        evaluationItem.summary = extractSummary(question.getLabel());
        evaluationItem.hasChevron = true;
        evaluationItem.isCondition = true;
        evaluationItem.state = "INDETERMINATE";
        // A question with no selected answer keeps the INDETERMINATE default. Otherwise, a
        // positive answer gives PASSED and a negative one gives FAILED, through toState.
        if (question.getSelectedAnswer() != null) {
            evaluationItem.state = toState(question.getSelectedAnswer().isPositiveAnswer());
        }
        return evaluationItem;
    }

    /**
     * Returns the trimmed text after the first pipe, or an empty string. For example, "Screen|  No
     * cracks " gives "No cracks", and "Screen only" gives "". Null or empty input also returns ""
     * and never throws.
     */
    @VisibleForTesting
    public String extractSummary(String label) {
        if (TextUtils.isEmpty(label)) {
            return "";
        }
        int pipeLocation = label.indexOf("|");
        // The upper bound rejects a pipe in the last position. For "Label|", the pipe is at index
        // 5 and the length minus one is also 5, so no substring is taken and "" is returned. A
        // later pipe stays part of the summary, so "a|b|c" gives "b|c".
        boolean pipeFound = pipeLocation > -1 && pipeLocation < label.length() -1;
        if (pipeFound) {
            return label.substring(pipeLocation + 1).trim();
        }
        return "";
    }

    /**
     * Assembles the items in a fixed order: display, LCD and button checks, battery charge hold,
     * pixel, audio, camera, radio and battery checks, then lock and account status, sensors and
     * networks, and finally the stored condition questions. Most checks appear only when
     * TestConfigParser enables them. The returned list is new on each call and belongs to the
     * caller.
     */
    public ArrayList<EvaluationItem> getEvaluationItems(Context context) {

        // refresh lock state when the phone permission is granted
        if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            DiagnosticsSession.get(context).refreshDeviceLockState();
        }

        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

        // The usage summary is read once up front. Only the battery-charge-hold item uses it.
        UsageSummary usageSummary = DiagnosticsSession.get(context).getUsageResults();
        TestConfigParser testConfigParser = new TestConfigParser();
        TestResultProvider testResultProvider = new TestResultProvider(context);

        // These questions are read only to supply title overrides. The questions that become items
        // are loaded again near the end of this method, behind a separate gate.
        List<Question> questions = QuestionStore.getInstance(context).loadQuestions();

        // Keyed by evaluation item id, with the summary taken from a question's notes as the
        // value. A key that is absent, or whose value is empty, makes the item fall back to its
        // built-in string resource.
        Map<String, String> questionTextMap = new HashMap<>();

        // Titles taken from the notes of matching health check questions
        for (Question question: questions) {
            // Questions without metrics cannot be matched to a check, so they add nothing to the
            // map.
            if (question.getMetrics() == null) {
                continue;
            }
            // The chain is tested in this order, and only the first match counts for each
            // question. A question whose metrics contain both POWERBUTTON and TOUCH therefore
            // fills only the button key. When several questions match the same key, the last one
            // in the list wins.
            if (question.getMetrics().contains("POWERBUTTON")) {
                // The title is the part of the notes after the pipe. Notes of "Keys|All keys
                // respond" give the title "All keys respond", while notes with no pipe give "",
                // which later falls back to the default string.
                questionTextMap.put("DEVICE_BUTTON_ALL", extractSummary(question.getNotes()));
            } else if(question.getMetrics().contains("TOUCH")) {
                questionTextMap.put("DEVICE_TOUCH", extractSummary(question.getNotes()));
            } else if (question.getMetrics().contains("SCREENCRACKED")) {
                questionTextMap.put("DEVICE_GLASS", extractSummary(question.getNotes()));
            } else if (question.getMetrics().contains("BATTERYHOLDSCHARGE")) {
                questionTextMap.put("DEVICE_POWERS_UP", extractSummary(question.getNotes()));
            }
        }

        // The order of the add calls below sets the order of the items in the result. Moving a
        // block moves its row.
        ArrayList<EvaluationItem> items = new ArrayList<>();

        // The touch-screen item is present only when the display-touch test is enabled. Its state
        // is copied unchanged from the provider's touch result.
        if (testConfigParser.isTestEnabled(context, "display-touch")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_TOUCH";
            item.title = context.getString(R.string.health_checker__touch_screen_question);
            item.state = testResultProvider.getTouchTestResult().getState();
            // Only the exact states FAILED and PASSED get their own text. Any other value, such as
            // STATE_NOT_RUN, shows the unknown text. Most of the check blocks below repeat this
            // mapping.
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        // The glass item also appears when the display-crack test is disabled, provided
        // isBuddyEnabled returns true on the settings adapter.
        if (testConfigParser.isTestEnabled(context, "display-crack") || settingsAdapter.isBuddyEnabled()){
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_GLASS";
            item.title = context.getString(R.string.health_checker__screen_not_cracked_chipped);
            item.state = testResultProvider.getScreenTestResult().getState();
            switch (item.state) {
                case "FAILED":
                    // For this check, FAILED shows the cracked text instead of the generic fail
                    // text, and PASSED shows the no-cracks text.
                    item.text = context.getString(R.string.health_checker__cracked);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__no_cracks);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        // Each LCD defect check below follows the same pattern as touch: a config key, its own
        // result getter and a fixed id. The state is copied as is and mapped to the fail, ok or
        // unknown text.
        if (testConfigParser.isTestEnabled(context, "display-purple-ink-stain")) {
            TestResult testResult = testResultProvider.getLcdPurpleInkStainResult();
            EvaluationItem item = new EvaluationItem();
            item.id = "DISPLAY_LCD_PURPLE_INK_STAIN";
            item.title = context.getString(R.string.health_checker__lcd_purple_ink_stains);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }

            item.hasChevron = true;
            items.add(item);
        }

        if (testConfigParser.isTestEnabled(context, "display-ghost-images")) {
            TestResult testResult = testResultProvider.getLcdGhostImagesResult();
            EvaluationItem item = new EvaluationItem();
            item.id = "DISPLAY_LCD_GHOST_IMAGES";
            item.title = context.getString(R.string.health_checker__lcd_ghost_images);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }

            item.hasChevron = true;
            items.add(item);
        }

        if (testConfigParser.isTestEnabled(context, "display-coloured-vertical-lines")) {
            TestResult testResult = testResultProvider.getLcdVerticalLinesResult();
            EvaluationItem item = new EvaluationItem();
            item.id = "DISPLAY_LCD_VERTICAL_LINES";
            item.title = context.getString(R.string.health_checker__lcd_coloured_vertical_lines);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }

            item.hasChevron = true;
            items.add(item);
        }

        if (testConfigParser.isTestEnabled(context, "display-black-ink-spots")) {
            TestResult testResult = testResultProvider.getLcdBlackInkSpotResult();
            EvaluationItem item = new EvaluationItem();
            item.id = "DISPLAY_LCD_BLACK_INK_SPOTS";
            item.title = context.getString(R.string.health_checker__lcd_black_inkspots);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }

            item.hasChevron = true;
            items.add(item);
        }

        if (testConfigParser.isTestEnabled(context, "display-lcd-star")) {
            TestResult testResult = testResultProvider.getLcdStarResult();
            EvaluationItem item = new EvaluationItem();
            item.id = "DISPLAY_LCD_STAR";
            item.title = context.getString(R.string.health_checker__lcd_star);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }

            item.hasChevron = true;
            items.add(item);
        }

        if (testConfigParser.isTestEnabled(context, "display-lcd-pink")) {
            TestResult testResult = testResultProvider.getLcdPinkTestResult();
            EvaluationItem item = new EvaluationItem();
            item.id = "DISPLAY_LCD_PINK";
            item.title = context.getString(R.string.health_checker__lcd_pink);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }

            item.hasChevron = true;
            items.add(item);
        }

        // If any one of the four button tests is enabled, this single combined item is produced.
        // There is never one item per button.
        if (testConfigParser.isTestEnabled(context, "button-volume-down")
                || testConfigParser.isTestEnabled(context, "button-home")
                || testConfigParser.isTestEnabled(context, "button-power")
                || testConfigParser.isTestEnabled(context, "button-volume-up")) {
            TestUtils utils = new TestUtils();
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_BUTTON_ALL";
            // A non-empty summary from a POWERBUTTON question replaces the default keys title. A
            // missing key or an empty summary both keep the string resource.
            String title = questionTextMap.get(item.id);
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.health_checker__functioning_keys_question);
            }
            item.title = title;
            item.hasChevron = true;
            // Unlike the other checks, the state comes from TestUtils and not from
            // TestResultProvider. The switch below then maps it in the usual way.
            item.state = utils.getButtonState(context);
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            items.add(item);
        }
        // The battery-charge-hold state is derived from UsageSummary fields and not from a
        // TestResult. Like the button item, its title can be overridden by a question summary.
        if (testConfigParser.isTestEnabled(context, "battery-charge-hold")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_POWERS_UP";
            String title = questionTextMap.get(item.id);
            if (TextUtils.isEmpty(title)) {
                title = context.getString(R.string.health_checker__powers_and_holds_charge_question);
            }
            item.title = title;
            item.hasChevron = true;

            // An override of TRUE wins over the measured value. With the override null or FALSE,
            // the measured value decides: TRUE gives PASSED, FALSE gives FAILED, and null gives
            // INDETERMINATE. For example, an override of FALSE with a measured value of null still
            // ends as INDETERMINATE.
            Boolean batteryChargeHoldOverride = usageSummary.getBatteryHoldingCharge_Override();
            if (batteryChargeHoldOverride != null && batteryChargeHoldOverride) {
                item.state = "PASSED";
            } else if (usageSummary.getBatteryHoldingCharge() != null && usageSummary.getBatteryHoldingCharge()) {
                item.state = "PASSED";
            } else if (usageSummary.getBatteryHoldingCharge() == null) {
                item.state = "INDETERMINATE";
            } else {
                item.state = "FAILED";
            }
            // only add battery charge hold item if both battery cutoffs are enabled
            if (settingsAdapter.getBatteryPercentageCutoffEnabled() && settingsAdapter.getBatteryUptimeCutoffEnabled()) {
                // When either cutoff setting is off, the state computed above is dropped and this
                // check has no row.
                items.add(item);
            }
        }

        // The pixel item is included only when the display-pixel test is enabled. Its state comes
        // from the pixels result.
        if (testConfigParser.isTestEnabled(context, "display-pixel")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getPixelsResult();
            item.id = "DEVICE_PIXEL";
            item.title = context.getString(R.string.health_checker__display_functions_properly);
            item.state = testResult.getState();
            // Only PASSED and FAILED have their own text. Every other state shows the unknown text.
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        // The audio checks for speaker, microphone, earpiece and headphone each have their own
        // config key and result getter. Each one follows the same state-to-text mapping as touch.
        if (testConfigParser.isTestEnabled(context, "audio-speaker")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getAudioSpeakerTestResult();
            item.id = "AUDIO_SPEAKER";
            item.title = context.getString(R.string.health_checker__loudspeaker_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        if (testConfigParser.isTestEnabled(context, "audio-microphone")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getMicrophoneTestResult();
            item.id = "MICROPHONE";
            item.title = context.getString(R.string.health_checker__microphone_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        if (testConfigParser.isTestEnabled(context, "audio-earpiece")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getAudioEarpieceTestResult();
            item.id = "AUDIO_EARPIECE";
            item.title = context.getString(R.string.health_checker__earpiece_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        if (testConfigParser.isTestEnabled(context, "audio-headphone")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getAudioHeadphoneTestResult();
            item.id = "AUDIO_HEADPHONE";
            item.title = context.getString(R.string.health_checker__headphone_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        // The camera and flash checks keep the same pattern. Front and back flash are separate
        // keys, so either can be present without the other.
        if (testConfigParser.isTestEnabled(context, "camera-front")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getCameraFrontTestResult();
            item.id = "CAMERA_FRONT";
            item.title = context.getString(R.string.health_checker__front_camera_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        if (testConfigParser.isTestEnabled(context, "camera-back")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getCameraBackTestResult();
            item.id = "CAMERA_BACK";
            item.title = context.getString(R.string.health_checker__rear_camera_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        if (testConfigParser.isTestEnabled(context, "camera-back-flash")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getCameraBackFlashTestResult();
            item.id = "CAMERA_BACK_FLASH";
            item.title = context.getString(R.string.health_checker__rear_flash_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        if (testConfigParser.isTestEnabled(context, "camera-front-flash")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getCameraFrontFlashTestResult();
            item.id = "CAMERA_FRONT_FLASH";
            item.title = context.getString(R.string.health_checker__front_flash_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }

        // The Bluetooth and SIM detection items take the provider state as is and map it to the
        // fail, ok or unknown text.
        if (testConfigParser.isTestEnabled(context, "detect-bluetooth")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getBluetoothResult();
            item.id = "DETECT_BLUETOOTH";
            item.title = context.getString(R.string.health_checker__bluetooth_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }

        if (testConfigParser.isTestEnabled(context, "detect-sim")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getSimDetected();
            item.id = "DETECT_SIM";
            item.title = context.getString(R.string.health_checker__sim_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }

        // Battery charging sets no text at all. Only the id, title, state and chevron are filled,
        // so whatever reads the item must cope with text left unset.
        if (testConfigParser.isTestEnabled(context, "battery-charge")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getBatteryChargingResult();
            item.id = "DEVICE_BATTERY_CHARGING";
            item.title = context.getString(R.string.health_checker__device_charge_functions);
            item.state = testResult.getState();
            item.hasChevron = true;
            items.add(item);
        }
        // Battery health merges two results into one state, and like charging it sets no text.
        if (testConfigParser.isTestEnabled(context, "battery-health")) {
            EvaluationItem item = new EvaluationItem();
            TestResult health = testResultProvider.getBatteryHealthResult();
            TestResult temp = testResultProvider.getBatteryTempResult();
            item.id = "DEVICE_BATTERY_HEALTH";
            item.title = context.getString(R.string.health_checker__battery_status_result);
            // The result is STATE_NOT_RUN only when both tests are not run. Otherwise, PASSED
            // requires both to be exactly PASSED. For example, health PASSED with temperature
            // STATE_NOT_RUN gives FAILED.
            if (health.getState().equals("STATE_NOT_RUN") && temp.getState().equals("STATE_NOT_RUN")) {
                item.state = "STATE_NOT_RUN";
            } else {
                item.state = health.getState().equals("PASSED") && (temp.getState().equals("PASSED")) ? "PASSED" : "FAILED";
            }
            item.hasChevron = true;
            items.add(item);
        }
        // The drain item carries only the provider state, with no text and no merging.
        if (testConfigParser.isTestEnabled(context, "battery-drain")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getBatteryDrainResult();
            item.id = "DEVICE_BATTERY_DRAIN";
            item.title = context.getString(R.string.health_checker__battery_drain_result_title);
            item.state = testResult.getState();
            item.hasChevron = true;
            items.add(item);
        }

        // The lock item is always built and its result is always read, but the item is added only
        // when the PIN check setting is on. It has no chevron and no text.
        EvaluationItem pinLockItem = new EvaluationItem();
        pinLockItem.id = "PIN_LOCK";
        pinLockItem.title = context.getString(R.string.health_checker__passcode_disabled);
        TestResult statusResult = testResultProvider.getLockScreenDisabledResult();
        pinLockItem.state = statusResult.getState();
        pinLockItem.hasChevron = false;
        if (settingsAdapter.isPinCheckEnabled()) {
            items.add(pinLockItem);
        }
        // The account item has no config gate, so every returned list contains it. This also means
        // the result is never empty.
        EvaluationItem googleItem = new EvaluationItem();
        googleItem.id = "DEVICE_ACCOUNT";
        googleItem.title = context.getString(R.string.health_checker__google);
        // When the vendor services check returns true, the title switches to the alternative
        // account string. The state source stays the same.
        if (HuaweiServicesCheck.isHuaweiPhone(context)) {
            googleItem.title = context.getString(R.string.health_checker__huawei);
        }
        statusResult = testResultProvider.getGoogleSignedOutResult();
        googleItem.state = statusResult.getState();

        // Besides PASSED and FAILED, this switch also handles STATE_PERMISSION_NEEDED, which shows
        // a fixed, non-resource text. Every other state shows the unknown text.
        switch (googleItem.state) {
            case "STATE_PERMISSION_NEEDED":
                googleItem.text = "Permission needed";
                break;
            case "FAILED":
                googleItem.text = context.getString(R.string.health_checker__not_signed_out);
                break;
            case "PASSED":
                googleItem.text = context.getString(R.string.health_checker__signed_out);
                break;
            default:
                googleItem.text = context.getString(R.string.health_checker__unknown);
                break;
        }
        googleItem.hasChevron = false;
        items.add(googleItem);

        // Sensor tests: Magnetometer, Accelerometer, Gyroscope
        // Network tests : Wifi, Cellular
        if (testConfigParser.isTestEnabled(context, "sensor-magnetometer")) {
            // The magnetometer, accelerometer and gyroscope items each depend on their own sensor
            // key and use the common state-to-text mapping.
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getMagnetometerResult();
            item.id = "MAGNETOMETER";
            item.title = context.getString(R.string.health_checker__magnetometer_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        if (testConfigParser.isTestEnabled(context, "sensor-accelerometer")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getAccelerometerResult();
            item.id = "ACCELEROMETER";
            item.title = context.getString(R.string.health_checker__accelerometer_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }
        if (testConfigParser.isTestEnabled(context, "sensor-gyroscope")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getGyroscopeResult();
            item.id = "GYROSCOPE";
            item.title = context.getString(R.string.health_checker__gyroscope_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }

        // The Wi-Fi and cellular data items follow the same pattern, using the wifi and cell data
        // results.
        if (testConfigParser.isTestEnabled(context, "network-wifi")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getWifiResult();
            item.id = "DEVICE_WIFI";
            item.title = context.getString(R.string.health_checker__wifi_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }

        if (testConfigParser.isTestEnabled(context, "network-cellular")) {
            EvaluationItem item = new EvaluationItem();
            TestResult testResult = testResultProvider.getCellDataResult();
            item.id = "DEVICE_CELL_DATA";
            item.title = context.getString(R.string.health_checker__cellular_data_functions);
            item.state = testResult.getState();
            switch (item.state) {
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            items.add(item);
        }

        // finally add in any other condition questions dynamically
        if (new LeaseStateStore(context).isQuestionsRetrieved()) {
            // The questions are reloaded only after the lease store reports that they were
            // retrieved. If the store reports otherwise, no question items are added, even though
            // the same questions may already have supplied titles above.
            questions = QuestionStore.getInstance(context).loadQuestions();
            for (Question question : questions) {
                // Each question becomes a condition item with a chevron, through toEvaluationItem.
                // These items always come after every fixed item, in the order the store returns
                // them.
                items.add(toEvaluationItem(question));
            }
        }
        // The list always contains at least the account item. Its other contents depend on the
        // config, the settings and whether the questions were retrieved at the time of this call.
        return items;
    }
}
