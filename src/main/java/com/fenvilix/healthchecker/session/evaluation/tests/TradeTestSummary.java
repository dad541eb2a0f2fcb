/*
 * Builds the ordered list of EvaluationItem rows that summarise a device check, one row per
 * enabled test plus fixed rows for lock screen and account state and, when a questionnaire was
 * completed, one row per condition question. getTestSummaryList drives everything: it reads the
 * test config through TestConfigParser, per-test states through TestResultProvider, and the
 * session's DeviceTradeInfo and UsageSummary, then appends items block by block, so list order
 * follows block order. Stored trade questions are first reduced to a map of short summary titles,
 * which override the default resource titles of four items. The class keeps no state of its own,
 * so each call re-reads all these sources.
 */
package com.fenvilix.healthchecker.session.evaluation.tests;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.dto.TestResult;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.stats.TestResultProvider;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.healthchecker.utils.ConditionQuestionUtils;
import com.fenvilix.healthchecker.webservices.dto.Question;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Has no fields, so an instance can be reused and each call to getTestSummaryList rebuilds its
 * list from the current config, results and session data.
 */
public class TradeTestSummary {

    /**
     * Turns a questionnaire Question into a condition row with a chevron. Its state comes from the
     * selected answer, so a question with no answer stays INDETERMINATE rather than being counted
     * as passed or failed.
     */
    private EvaluationItem createQuestionItem(Question question){
        EvaluationItem item = new EvaluationItem();
        item.id = question.getQuestionId();
        item.title = question.getLabel();
        // The summary is the part of the label after the first "|" divider, so a label with no
        // divider gives an empty summary.
        item.summary = getQuestionSummary(question.getLabel());
        item.hasChevron = true;
        item.isCondition = true;
        // INDETERMINATE is the fallback for a question the user has not answered. It is only
        // replaced when getSelectedAnswer() returns an answer.
        item.state = "INDETERMINATE";
        if(question.getSelectedAnswer() != null) {
            // A positive answer becomes "TRUE" and then PASSED, and a negative one becomes "FALSE"
            // and then FAILED.
            item.state = getState(question.getSelectedAnswer().isPositiveAnswer());
        }
        return item;
    }

    /**
     * Converts the flag to the strings "TRUE" or "FALSE" so both overloads share one mapping. For
     * example, true gives "true", upper-cased to "TRUE", which maps to PASSED.
     */
    private String getState(boolean flag) {
        return getState(String.valueOf(flag).toUpperCase());
    }

    /**
     * Maps a result word to one of PASSED, FAILED or INDETERMINATE. Matching is exact and case
     * sensitive, so "pass" falls to INDETERMINATE, and a null argument would throw
     * NullPointerException in the switch.
     */
    private String getState(String title) {
        switch (title) {
            case "PASS":
            case "WORKING":
            case "TRUE":
                return "PASSED";
            case "FAIL":
            case "NOT_WORKING":
            case "FALSE":
                return  "FAILED";
            default:
                return "INDETERMINATE";
        }
    }

    /**
     * Returns the trimmed text after the first "|" in the string, or "" when the string is null or
     * empty, has no divider, or ends with the divider. For example, "Screen|  No cracks " gives
     * "No cracks", "A|B|C" gives "B|C", "Screen|" gives "", and "Screen" gives "".
     */
    @VisibleForTesting
    public String getQuestionSummary(String question){
        if(TextUtils.isEmpty(question)){
            return "";
        }
        int dividerPosition = question.indexOf("|");
        // The second bound keeps substring from returning an empty tail when the divider is the
        // last character. That case returns "" through the final return instead.
        if(dividerPosition > -1 && dividerPosition < question.length() - 1){
            // Trimming drops spaces around the divider, so "Title | text" yields "text" rather
            // than " text".
            return question.substring(dividerPosition + 1).trim();
        }
        return "";
    }

    /**
     * Builds the list of evaluation items for the tests enabled in the test config.
     */
    public ArrayList<EvaluationItem> getTestSummaryList(Context context) {

        // The device lock state is refreshed only when the PHONE permission is held, and before
        // any results are read, so the PIN_LOCK row below can reflect the current lock screen.
        // Without the permission, whatever lock state the session already holds is used.
        if(PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            DiagnosticsSession.get(context).refreshDeviceLockState();
        }

        // One settings adapter serves the buddy, battery cutoff and PIN check flags read further
        // down.
        DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

        // Trade info may be null. Every use of it below checks for null before falling back to the
        // usage summary.
        DeviceTradeInfo deviceTradeInfo = DiagnosticsSession.get(context).getCurrentOrStoredDeviceTradeInfo();
        UsageSummary usageSummary = DiagnosticsSession.get(context).getUsageResults();
        TestConfigParser parser = new TestConfigParser();
        TestResultProvider resultProvider = new TestResultProvider(context);
        List<Question> questions = TradeManager.get(context).getStoredQuestions();
        // Maps an item id to a short title taken from a question's notes. Only four ids are ever
        // filled: DEVICE_BUTTON_ALL, DEVICE_TOUCH, DEVICE_GLASS and DEVICE_POWERS_UP.
        HashMap<String, String> questionSummaryMap = new HashMap<>();

        // When two questions map to the same id, the later one in the stored list wins, because
        // put overwrites the earlier value.
        for(Question question : questions){
            // Questions with no metrics cannot be matched to an item and are skipped, which also
            // keeps the contains calls below from running on null.
            if (question.getMetrics() == null){
                continue;
            }
            // Matching is by substring and the branches are checked in order, so a metrics value
            // containing both POWERBUTTON and TOUCH feeds only the button row. A note with no "|"
            // divider stores "", and the item then keeps its resource title.
            if(question.getMetrics().contains("POWERBUTTON")){
                questionSummaryMap.put("DEVICE_BUTTON_ALL", getQuestionSummary(question.getNotes()));
            } else if (question.getMetrics().contains("TOUCH")) {
                questionSummaryMap.put("DEVICE_TOUCH", getQuestionSummary(question.getNotes()));
            } else if (question.getMetrics().contains("SCREENCRACKED")){
                questionSummaryMap.put("DEVICE_GLASS", getQuestionSummary(question.getNotes()));
            } else if (question.getMetrics().contains("BATTERYHOLDSCHARGE")){
                questionSummaryMap.put("DEVICE_POWERS_UP", getQuestionSummary(question.getNotes()));
            }
        }

        // Items are appended in a fixed block order, and that order is the order of the returned
        // list.
        ArrayList<EvaluationItem> results = new ArrayList<>();

        // The touch row gets its title from the question map when that value is non-empty, and
        // from the string resource otherwise.
        if (parser.isTestEnabled(context, "display-touch")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_TOUCH";
            item.title = !TextUtils.isEmpty(questionSummaryMap.get("DEVICE_TOUCH")) ? questionSummaryMap.get(item.id) : context.getString(R.string.health_checker__touch_screen_question);
            item.hasChevron = true;
            String lcdBroken = "";
            // Trade info takes precedence over the usage summary. The usage summary is only
            // consulted when trade info is absent or has no lcdBroken value, and lcdBroken stays
            // "" if neither has one.
            if (deviceTradeInfo != null && deviceTradeInfo.lcdBroken != null) {
                lcdBroken = deviceTradeInfo.lcdBroken;
            } else if(usageSummary.getLcdBroken() != null){
                lcdBroken = usageSummary.getLcdBroken();
            }
            // The match is case sensitive, so only the exact strings "TRUE" and "FALSE" give
            // FAILED or PASSED. Any other value, including the empty default, gives INDETERMINATE.
            switch (lcdBroken) {
                case "TRUE":
                    item.state = "FAILED";
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                case "FALSE":
                    item.state = "PASSED";
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                default:
                    item.state = "INDETERMINATE";
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            results.add(item);
        }

        // The glass row is added when the crack test is enabled, and also whenever the buddy
        // setting is on, even if the test itself is disabled.
        if (parser.isTestEnabled(context, "display-crack") || settingsAdapter.isBuddyEnabled()) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_GLASS";
            item.title = !TextUtils.isEmpty(questionSummaryMap.get("DEVICE_GLASS")) ? questionSummaryMap.get(item.id) : context.getString(R.string.health_checker__screen_not_cracked_chipped);
            item.hasChevron = true;
            String screenCracked = "";
            // The trade info string is used exactly as stored, so it has to be "TRUE" or "FALSE"
            // in upper case to reach the passed or failed case.
            if (deviceTradeInfo != null && deviceTradeInfo.screenCracked != null) {
                screenCracked = deviceTradeInfo.screenCracked;
            } else if( usageSummary.isScreenCracked() != null){
                // The usage summary holds a Boolean, so it is turned into "true" or "false" and
                // upper-cased to match the switch cases. For example, Boolean.TRUE becomes "TRUE"
                // and the row is FAILED with the cracked text.
                screenCracked = usageSummary.isScreenCracked().toString().toUpperCase();
            }
            switch (screenCracked) {
                case "TRUE":
                    item.text = context.getString(R.string.health_checker__cracked);
                    item.state = "FAILED";
                    break;
                case "FALSE":
                    item.text = context.getString(R.string.health_checker__no_cracks);
                    item.state = "PASSED";
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    item.state = "INDETERMINATE";
                    break;
            }
            // This row alone sets overridesShown to false. The other rows leave the field
            // untouched.
            item.overridesShown = false;
            results.add(item);
        }

        // Each LCD defect row copies its state from the matching TestResult and picks text only
        // for PASSED and FAILED. Any other state, such as a test that has not run, keeps that
        // state and shows the unknown text.
        if (parser.isTestEnabled(context, "display-purple-ink-stain")) {
            EvaluationItem item = new EvaluationItem();
            TestResult lcdPurpleInkStainResult = resultProvider.getLcdPurpleInkStainResult();
            item.id = "DISPLAY_LCD_PURPLE_INK_STAIN";
            item.title = context.getString(R.string.health_checker__lcd_purple_ink_stains);
            item.state = lcdPurpleInkStainResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    item.state = "FAILED";
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            results.add(item);
        }

        // Same pattern as the row above, using the ghost images result.
        if (parser.isTestEnabled(context, "display-ghost-images")) {
            EvaluationItem item = new EvaluationItem();
            TestResult ghostImagesResult = resultProvider.getLcdGhostImagesResult();
            item.id = "DISPLAY_LCD_GHOST_IMAGES";
            item.title = context.getString(R.string.health_checker__lcd_ghost_images);
            item.state = ghostImagesResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    item.state = "FAILED";
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            results.add(item);
        }
        if (parser.isTestEnabled(context, "display-coloured-vertical-lines")) {
            EvaluationItem item = new EvaluationItem();
            // Here ghostImagesResult holds the value of getLcdVerticalLinesResult, and the same
            // local name is reused for the next three LCD rows with their own results.
            TestResult ghostImagesResult = resultProvider.getLcdVerticalLinesResult();
            item.id = "DISPLAY_LCD_VERTICAL_LINES";
            item.title = context.getString(R.string.health_checker__lcd_coloured_vertical_lines);
            item.state = ghostImagesResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    item.state = "FAILED";
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            results.add(item);
        }
        if (parser.isTestEnabled(context, "display-black-ink-spots")) {
            EvaluationItem item = new EvaluationItem();
            TestResult ghostImagesResult = resultProvider.getLcdBlackInkSpotResult();
            item.id = "DISPLAY_LCD_BLACK_INK_SPOTS";
            item.title = context.getString(R.string.health_checker__lcd_black_inkspots);
            item.state = ghostImagesResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    item.state = "FAILED";
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            results.add(item);
        }

        // The star row uses getLcdStarResult, mapped to text the same way as the other LCD rows.
        if (parser.isTestEnabled(context, "display-lcd-star")) {
            EvaluationItem item = new EvaluationItem();
            TestResult ghostImagesResult = resultProvider.getLcdStarResult();
            item.id = "DISPLAY_LCD_STAR";
            item.title = context.getString(R.string.health_checker__lcd_star);
            item.state = ghostImagesResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    item.state = "FAILED";
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            results.add(item);
        }
        // The pink row uses getLcdPinkTestResult, mapped to text the same way as the other LCD
        // rows.
        if (parser.isTestEnabled(context, "display-lcd-pink")) {
            EvaluationItem item = new EvaluationItem();
            TestResult ghostImagesResult = resultProvider.getLcdPinkTestResult();
            item.id = "DISPLAY_LCD_PINK";
            item.title = context.getString(R.string.health_checker__lcd_pink);
            item.state = ghostImagesResult.getState();
            switch (item.state) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    item.state = "FAILED";
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            item.hasChevron = true;
            results.add(item);
        }

        // Enabling any one of the four button tests produces a single combined DEVICE_BUTTON_ALL
        // row rather than one row per button.
        if (parser.isTestEnabled(context, "button-volume-down") ||
                parser.isTestEnabled(context, "button-home") ||
                parser.isTestEnabled(context, "button-power") ||
                parser.isTestEnabled(context, "button-volume-up")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_BUTTON_ALL";
            item.title = !TextUtils.isEmpty(questionSummaryMap.get("DEVICE_BUTTON_ALL")) ? questionSummaryMap.get(item.id) : context.getString(R.string.health_checker__functioning_keys_question);
            item.hasChevron = true;
            // The combined state comes from TestUtils.getButtonState. Its string is used both as
            // the state and to choose the text.
            String buttonPressState = new TestUtils().getButtonState(context);
            item.state = buttonPressState;
            switch (buttonPressState) {
                case "PASSED":
                    item.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    item.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    item.text = context.getString(R.string.health_checker__unknown);
            }
            results.add(item);
        }

        // For the battery hold row, an override of true wins outright. Otherwise the measured
        // value decides: true gives PASSED, null gives INDETERMINATE, and false gives FAILED.
        if (parser.isTestEnabled(context, "battery-charge-hold")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_POWERS_UP";
            item.title = !TextUtils.isEmpty(questionSummaryMap.get("DEVICE_POWERS_UP")) ? questionSummaryMap.get(item.id) : context.getString(R.string.health_checker__powers_and_holds_charge_question);
            item.hasChevron = true;
            if( usageSummary.getBatteryHoldingCharge_Override() != null && usageSummary.getBatteryHoldingCharge_Override()){
                item.state = "PASSED";
            } else if (usageSummary.getBatteryHoldingCharge() != null && usageSummary.getBatteryHoldingCharge()){
                item.state = "PASSED";
            } else if ( usageSummary.getBatteryHoldingCharge() == null){
                item.state = "INDETERMINATE";
            } else {
                item.state = "FAILED";
            }
            // The item is always built, but it is only added when both the percentage cutoff and
            // the uptime cutoff are enabled. If either is off, the row is left out even though the
            // test is enabled.
            if (settingsAdapter.getBatteryPercentageCutoffEnabled() && settingsAdapter.getBatteryUptimeCutoffEnabled()) {
                results.add(item);
            }
        }

        // Only PASSED and FAILED get their own text here. Every other state shows the
        // unknown text.
        if (parser.isTestEnabled(context, "display-pixel")) {
            EvaluationItem item = new EvaluationItem();
            TestResult pixelsResult = resultProvider.getPixelsResult();
            item.id = "DEVICE_PIXEL";
            item.title = context.getString(R.string.health_checker__display_functions_properly);
            item.state = pixelsResult.getState();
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
            results.add(item);
        }

        // Audio rows follow the same three-way text mapping as the LCD rows: working text for
        // PASSED, fail text for FAILED, unknown text for anything else.
        if (parser.isTestEnabled(context, "audio-speaker")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "AUDIO_SPEAKER";
            item.title = context.getString(R.string.health_checker__loudspeaker_functions);
            TestResult result = resultProvider.getAudioSpeakerTestResult();
            item.state = result.getState();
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
            results.add(item);
        }

        // The microphone id is "MICROPHONE", with no AUDIO_ prefix, unlike the speaker, earpiece
        // and headphone rows.
        if (parser.isTestEnabled(context, "audio-microphone")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "MICROPHONE";
            item.title = context.getString(R.string.health_checker__microphone_functions);
            TestResult result = resultProvider.getMicrophoneTestResult();
            item.state = result.getState();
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
            results.add(item);
        }

        if (parser.isTestEnabled(context, "audio-earpiece")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "AUDIO_EARPIECE";
            item.title = context.getString(R.string.health_checker__earpiece_functions);
            TestResult result = resultProvider.getAudioEarpieceTestResult();
            item.state = result.getState();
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
            results.add(item);
        }

        if (parser.isTestEnabled(context, "audio-headphone")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "AUDIO_HEADPHONE";
            item.title = context.getString(R.string.health_checker__headphone_functions);
            TestResult result = resultProvider.getAudioHeadphoneTestResult();
            item.state = result.getState();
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
            results.add(item);
        }

        // Camera and flash rows each read their own provider result and share the same three-way
        // text mapping.
        if (parser.isTestEnabled(context, "camera-front")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "CAMERA_FRONT";
            item.title = context.getString(R.string.health_checker__front_camera_functions);
            TestResult result = resultProvider.getCameraFrontTestResult();
            item.state = result.getState();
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
            results.add(item);
        }

        if (parser.isTestEnabled(context, "camera-back")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "CAMERA_BACK";
            item.title = context.getString(R.string.health_checker__rear_camera_functions);
            TestResult result = resultProvider.getCameraBackTestResult();
            item.state = result.getState();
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
            results.add(item);
        }

        if (parser.isTestEnabled(context, "camera-back-flash")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "CAMERA_BACK_FLASH";
            item.title = context.getString(R.string.health_checker__rear_flash_functions);
            TestResult result = resultProvider.getCameraBackFlashTestResult();
            item.state = result.getState();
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
            results.add(item);
        }

        if (parser.isTestEnabled(context, "camera-front-flash")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "CAMERA_FRONT_FLASH";
            item.title = context.getString(R.string.health_checker__front_flash_functions);
            TestResult result = resultProvider.getCameraFrontFlashTestResult();
            item.state = result.getState();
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
            results.add(item);
        }

        // Bluetooth and SIM detection rows use the same state-to-text mapping as the rows above.
        if (parser.isTestEnabled(context, "detect-bluetooth")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DETECT_BLUETOOTH";
            item.title = context.getString(R.string.health_checker__bluetooth_functions);
            TestResult result = resultProvider.getBluetoothResult();
            item.state = result.getState();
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
            results.add(item);
        }

        if (parser.isTestEnabled(context, "detect-sim")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DETECT_SIM";
            item.title = context.getString(R.string.health_checker__sim_functions);
            TestResult result = resultProvider.getSimDetected();
            item.state = result.getState();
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
            results.add(item);
        }


        // The charging row sets its state but never sets text, so it carries whatever text
        // EvaluationItem starts with.
        if (parser.isTestEnabled(context, "battery-charge")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_BATTERY_CHARGING";
            item.title = context.getString(R.string.health_checker__device_charge_functions);
            TestResult result = resultProvider.getBatteryChargingResult();
            item.state = result.getState();
            item.hasChevron = true;
            results.add(item);
        }

        if (parser.isTestEnabled(context, "battery-health")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_BATTERY_HEALTH";
            item.title = context.getString(R.string.health_checker__battery_status_result);
            TestResult healthResult = resultProvider.getBatteryHealthResult();
            TestResult tempResult = resultProvider.getBatteryTempResult();

            // Both results must be STATE_NOT_RUN for the row to report not run. Otherwise only two
            // PASSED results give PASSED, so health PASSED with temperature STATE_NOT_RUN gives
            // FAILED.
            if (healthResult.getState().equals("STATE_NOT_RUN") && tempResult.getState().equals("STATE_NOT_RUN")) {
                item.state = "STATE_NOT_RUN";
            } else {
                item.state = healthResult.getState().equals("PASSED") && tempResult.getState().equals("PASSED") ? "PASSED" : "FAILED";
            }

            item.hasChevron = true;
            results.add(item);
        }

        // Like the charging row, the drain row sets a state without any text.
        if (parser.isTestEnabled(context, "battery-drain")) {
            EvaluationItem item = new EvaluationItem();
            item.id = "DEVICE_BATTERY_DRAIN";
            item.title = context.getString(R.string.health_checker__battery_drain_result_title);
            TestResult result = resultProvider.getBatteryDrainResult();
            item.state = result.getState();
            item.hasChevron = true;
            results.add(item);
        }

        // The PIN row is always built from the lock screen result, but it is only added when the
        // PIN check setting is on. It has no chevron and no text.
        EvaluationItem evaluationItem = new EvaluationItem();
        evaluationItem.id = "PIN_LOCK";
        evaluationItem.title = context.getString(R.string.health_checker__passcode_disabled);
        TestResult result = resultProvider.getLockScreenDisabledResult();
        evaluationItem.state = result.getState();
        evaluationItem.hasChevron = false;
        if (settingsAdapter.isPinCheckEnabled()) {
            results.add(evaluationItem);
        }
        // A fresh instance is needed before reusing this variable. The list holds a reference to
        // the PIN item, so changing that same object would alter the row already added.
        evaluationItem = new EvaluationItem();
        evaluationItem.id = "DEVICE_ACCOUNT";
        evaluationItem.title = context.getString(R.string.health_checker__google);
        // The account row is added whatever the test config says. Its title switches to the Huawei
        // string when HuaweiServicesCheck reports a Huawei phone.
        if(HuaweiServicesCheck.isHuaweiPhone(context)){
            evaluationItem.title = context.getString(R.string.health_checker__huawei);
        }
        TestResult result1 = resultProvider.getGoogleSignedOutResult();
        evaluationItem.state = result1.getState();
        switch (evaluationItem.state) {
            case "PASSED":
                evaluationItem.text = context.getString(R.string.health_checker__signed_out);
                break;
            case "FAILED":
                evaluationItem.text = context.getString(R.string.health_checker__not_signed_out);
                break;
            // This state gets literal English text rather than a string resource, so it is not
            // localised like the other texts.
            case "STATE_PERMISSION_NEEDED":
                evaluationItem.text = "Permission needed";
                break;
            default:
                evaluationItem.text = context.getString(R.string.health_checker__unknown);
                break;
        }
        evaluationItem.hasChevron = false;
        results.add(evaluationItem);

        // Sensor rows reuse evaluationItem and result. Each block assigns a new EvaluationItem
        // first, so items already in the list stay unchanged.
        if (parser.isTestEnabled(context, "sensor-magnetometer")) {
            evaluationItem = new EvaluationItem();
            evaluationItem.id = "MAGNETOMETER";
            evaluationItem.title = context.getString(R.string.health_checker__magnetometer_functions);
            result = resultProvider.getMagnetometerResult();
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
                    break;
            }
            evaluationItem.hasChevron = true;
            results.add(evaluationItem);
        }
        if (parser.isTestEnabled(context, "sensor-accelerometer")) {
            evaluationItem = new EvaluationItem();
            evaluationItem.id = "ACCELEROMETER";
            evaluationItem.title = context.getString(R.string.health_checker__accelerometer_functions);
            // The accelerometer keeps its result in result2. The gyroscope, Wi-Fi and cellular
            // blocks assign the shared result variable instead.
            TestResult result2 = resultProvider.getAccelerometerResult();
            evaluationItem.state = result2.getState();
            switch (evaluationItem.state) {
                case "PASSED":
                    evaluationItem.text = context.getString(R.string.health_checker__working_ok);
                    break;
                case "FAILED":
                    evaluationItem.text = context.getString(R.string.health_checker__test_result_fail);
                    break;
                default:
                    evaluationItem.text = context.getString(R.string.health_checker__unknown);
                    break;
            }
            evaluationItem.hasChevron = true;
            results.add(evaluationItem);
        }
        if (parser.isTestEnabled(context, "sensor-gyroscope")) {
            evaluationItem = new EvaluationItem();
            evaluationItem.id = "GYROSCOPE";
            evaluationItem.title = context.getString(R.string.health_checker__gyroscope_functions);
            result = resultProvider.getGyroscopeResult();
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
                    break;
            }
            evaluationItem.hasChevron = true;
            results.add(evaluationItem);
        }
        // Wi-Fi and cellular data rows use the same three-way text mapping as the sensor rows.
        if (parser.isTestEnabled(context, "network-wifi")) {
            evaluationItem = new EvaluationItem();
            evaluationItem.id = "DEVICE_WIFI";
            evaluationItem.title = context.getString(R.string.health_checker__wifi_functions);
            result = resultProvider.getWifiResult();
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
                    break;
            }
            evaluationItem.hasChevron = true;
            results.add(evaluationItem);
        }

        if (parser.isTestEnabled(context, "network-cellular")) {
            evaluationItem = new EvaluationItem();
            evaluationItem.id = "DEVICE_CELL_DATA";
            evaluationItem.title = context.getString(R.string.health_checker__cellular_data_functions);
            result = resultProvider.getCellDataResult();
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
                    break;
            }
            evaluationItem.hasChevron = true;
            results.add(evaluationItem);
        }

        // Condition question rows are added only when trade info exists and records a completed
        // questionnaire. They are always the last items in the list.
        if(!(deviceTradeInfo == null || deviceTradeInfo.completedQuestionnaire == null)) {
            ConditionQuestionUtils conditionsQuestionUtils = new ConditionQuestionUtils(context);
            // These rows come from ConditionQuestionUtils.getQuestionsForDisplay, not from the
            // stored questions used above for titles. Each one is converted by createQuestionItem.
            List<Question> questionList = conditionsQuestionUtils.getQuestionsForDisplay();
            for(Question question : questionList){
                evaluationItem = createQuestionItem(question);
                results.add(evaluationItem);
            }
        }

        // The list is newly created on each call, and it can be empty apart from the account row,
        // which is the one item added unconditionally.
        return results;
    }
}
