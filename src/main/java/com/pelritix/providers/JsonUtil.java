/*
 * Reads a test-suite JSON document stored as a preference string and turns it into execution-mode
 * flags, per-test settings, colors and default result records for the test flow. Most reads start
 * from getTestSuite, which returns the "execution_test_suite" preference or "NA". They then either
 * walk TestSuite.tests with org.json or evaluate a path from SDKTestConfigConstant with JsonPath,
 * and fall back to a fixed default when a key, a type or the parse is missing. createResultForTest
 * and loadAllTestWithDefaultJSONSet write a "Result" object into entries of that same document and
 * save it back under the same key. isValidResultState, getResult and the result-list methods later
 * read those records. A few readers, such as getQuickCheckTestIdList, getApiKey, isRoboticsOn and
 * getStressTestConfig, use the separate "test_suite" preference instead, so they never see stored
 * results.
 */
package com.pelritix.providers;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.view.View;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.Result;
import com.pelritix.mirrortestv2.helpers.ChildTestHelper;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DeviceUtils;
import com.pelritix.util.LibConstants;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;
import com.jayway.jsonpath.ReadContext;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no instance state besides the log tag, and every method rereads the preferences. That is
 * why methods can freely create another JsonUtil and get the same answers.
 */
public class JsonUtil {
    /**
     * Log tag passed to LoggerSDK by the methods that log through it.
     */
    public static final String TAG = "JsonUtil";

    /**
     * Returns the stored suite JSON, or the literal "NA" when nothing is saved. Callers that parse
     * it without checking get a JSONException for "NA", and most of them catch it and treat the
     * setting as missing.
     */
    public String getTestSuite(Context context) {
        AppUtils appUtils = new AppUtils(context);
        return appUtils.getPrefString("execution_test_suite", "NA");
    }

    /**
     * The mode comes from TestSuite.executionMode. The result is 0 both when the key holds 0 and
     * when the suite is "NA", malformed or lacks TestSuite, because the JSONException is
     * swallowed. So a device with no stored suite behaves as mode 0 everywhere this is used. A
     * non-numeric value such as "abc" also makes getInt throw and yields 0.
     */
    public int getExecutionMode(Context context) {
        String testSuite = getTestSuite(context);
        // Starts at 0 so that an absent executionMode key reads as mode 0, not as an error.
        int executionMode = 0;
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("executionMode")) {
                executionMode = testSuiteJSON.getInt("executionMode");
            }
        } catch (JSONException e) {
        }
        return executionMode;
    }

    /**
     * True only for modes 1 and 6. The early return for 0 gives the same answer the comparison
     * would, so the result is simply membership in {1, 6}.
     */
    public boolean isBOHMode(Context context) {
        int executionMode = getExecutionMode(context);
        if (executionMode == 0) {
            return false;
        }
        return (executionMode == 1
                || executionMode == 6);
    }

    /**
     * Because getExecutionMode falls back to 0, this is also true when no readable suite exists.
     */
    public boolean isFOHMode(Context context) {
        int executionMode = getExecutionMode(context);
        return (executionMode == 0);
    }

    /**
     * Tied directly to mode 0, so it changes whenever isFOHMode changes.
     */
    public boolean isEdgeToEdgeSupported(Context context) {
        return isFOHMode(context);
    }


    /**
     * Only JSONException is caught, so the "Config error" thrown when auto_next_timer is absent
     * escapes to the caller, while an unreadable suite quietly returns 0. A present but
     * non-integer value such as 5.5 or "5" also leaves 0, because of the instanceof Integer check.
     */
    public int getAutoNextTimer(Context context) throws Exception {
        String testSuite = getTestSuite(context);
        int autoNextTimerValue = 0;
        try {
            JSONObject jsonObject = new JSONObject(testSuite);
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("auto_next_timer")) {
                if (testSuiteJSON.get("auto_next_timer") instanceof Integer)
                    autoNextTimerValue = testSuiteJSON.getInt("auto_next_timer");
            } else throw new Exception("Config error");
        } catch (JSONException e) {
        }
        return autoNextTimerValue;
    }

    /**
     * Returns the entry's "config" object or null. getTestJSON returns null when no entry matches,
     * and the has call on that null throws. The broad catch turns that, and any parse failure,
     * into null.
     */
    public JSONObject getTestConfig(Context context, int testId) {
        JSONObject testConfig = null;
        try {
            JSONObject testJSON = getTestJSON(context, testId);
            if (testJSON.has("config")) {
                testConfig = testJSON.getJSONObject("config");
            }
        } catch (Exception ex) {

        }
        return testConfig;
    }

    /**
     * Scans the children of test 30001 and overwrites the result on each match. So the config of
     * the last child that has both testID and config wins. Example: children [{testID:1,
     * config:A}, {testID:2, config:B}] return B. Returns null when 30001, its config or its tests
     * are missing.
     */
    public JSONObject getTestConfigForChildOfGroupTest(Context context) {
        JSONObject testConfig = null;
        try {
            JSONObject testJSON = getTestJSON(context, 30001);
            if (testJSON.has("config")) {
                JSONObject testConfigJSON = testJSON.getJSONObject("config");
                if (testConfigJSON.has("tests")) {
                    JSONArray jsonArray = testConfigJSON.getJSONArray("tests");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        JSONObject individualJSON = jsonArray.getJSONObject(index);
                        if (individualJSON.has("testID")) {
                            if (individualJSON.has("config")) {
                                testConfig = individualJSON.getJSONObject("config");
                            }
                        }
                    }
                }
            }
        } catch (Exception ex) {

        }
        return testConfig;
    }

    /**
     * Unlike getExecutionMode, this does not swallow parse errors. "NA" or a suite without
     * TestSuite throws JSONException to the caller.
     */
    public boolean isValidExecutionMode(Context context) throws JSONException {
        String testSuite = getTestSuite(context);
        //create json object from testSuite
        JSONObject jsonObject = new JSONObject(testSuite);
        //extract key testSuite from json object
        JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");

        // -1 marks the key as absent, so it never matches an accepted mode and the method returns
        // false.
        int executionMode = -1;
        if (testSuiteJSON.has("executionMode")) {
            executionMode = testSuiteJSON.getInt("executionMode");

        }

        // Accepted modes are 0, 1 and 6. Modes 2 to 5, which other methods here branch on, are
        // reported invalid.
        if (executionMode == 0
                || executionMode == 1
                || executionMode == 6) {
            return true;
        }
        return false;
    }

    /**
     * Same parsing and the same exceptions as isValidExecutionMode, but only mode 1 counts as
     * valid.
     */
    public boolean isValidExecutionModeForWatch(Context context) throws JSONException {
        String testSuite = getTestSuite(context);
        //create json object from testSuite
        JSONObject jsonObject = new JSONObject(testSuite);
        //extract key testSuite from json object
        JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");

        int executionMode = -1;
        if (testSuiteJSON.has("executionMode")) {
            executionMode = testSuiteJSON.getInt("executionMode");

        }

        if (executionMode == 1) {
            return true;
        }
        return false;
    }

    /**
     * getButtonShapeType throws a plain Exception when buttonShapeType is absent, and that is
     * caught here. So absence, a non-integer value (reported as -1) and any value other than 0 or
     * 1 all give false.
     */
    public boolean isValidButtonShapeType(Context context) throws JSONException {
        boolean isValidButtonShapeType = false;
        try {
            int buttonShapeType = getButtonShapeType(context);
            if (buttonShapeType == 1 ||
                    buttonShapeType == 0) {
                isValidButtonShapeType = true;
            }
        } catch (Exception ex) {
        }
        return isValidButtonShapeType;
    }

    /**
     * Auto-advance is on only for modes 2 and 4. Mode 0, including the unreadable-suite fallback,
     * is off.
     */
    public boolean isAutoNextEnable(Context context) {

        int executionMode = getExecutionMode(context);
        if (executionMode == 0) {
            return false;
        }
        return (executionMode == 2 ||
                executionMode == 4);
    }

    /**
     * The expression reduces to "visible unless the mode is 3, 4 or 5". Tracing mode 1: not 0, not
     * 2, but !(false) is true, so visible. Mode 4: the first two terms are false and !(true) is
     * false, so hidden.
     */
    public boolean isSkipVisible(Context context) {
        int executionMode = getExecutionMode(context);
        return (executionMode == 0 ||
                executionMode == 2
                || !(executionMode == 3 ||
                executionMode == 4 ||
                executionMode == 5
        ));
    }

    /**
     * Defaults to visible. The JsonPath read changes that only when the path yields a json-smart
     * array, and then element 0 is cast to boolean. A missing path, an empty array or a
     * non-boolean element throws and is swallowed, leaving true. A path that yields a bare Boolean
     * instead of an array also leaves true.
     */
    public boolean getSkipVisibility(Context context, int testId) {
        boolean isSkipVisible = true;
        String testSuite = new JsonUtil().getTestSuite(context);

        // "NA" means no stored suite and is skipped rather than handed to JsonPath.
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String path = constant.getStressTestSkipVisibilityPath(testId);
                Object configValue = parse.read(path);
                // JsonPath's default configuration returns a json-smart array for indefinite paths
                // such as filters, so that is the only shape handled.
                if (configValue instanceof net.minidev.json.JSONArray) {
                    isSkipVisible = (boolean) ((net.minidev.json.JSONArray) configValue).get(0);
                }
            } catch (Exception e) {

            }
        }
        return isSkipVisible;
    }

    /**
     * Lists testIDs from TestSuite.tests that AppUtils reports as supported on this device,
     * keeping suite order. Throws when config is not an object with TestSuite, or when an entry
     * lacks a numeric testID. A missing tests array only logs and returns an empty list.
     */
    public ArrayList<Integer> getSupportedTestIds(Context context, String config) throws Exception {
        ArrayList<Integer> supportedTestIds = new ArrayList<>();

        JSONArray jsonArray = null;
        jsonArray = getJSONArray(config);
        AppUtils appUtils = new AppUtils(context);


        if (jsonArray != null) {

            LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "getSupportedTestIds ", "jsonArray: " + jsonArray.toString());
            LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "getSupportedTestIds ", "jsonArray size: " + jsonArray.length());

            for (int i = 0; i < jsonArray.length(); i++) {
                LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "getSupportedTestIds ", "jsonObject: " + jsonArray.getJSONObject(i).toString());
                // Unsupported ids are dropped without logging. A testID listed twice in the suite
                // is added twice.
                if (appUtils.isFeatureSupportedOnDevice(context, jsonArray.getJSONObject(i).getInt("testID"))) {
                    supportedTestIds.add(jsonArray.getJSONObject(i).getInt("testID"));
                }
            }
        } else {
            LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "getSupportedTestIds ", "jsonArray null ");
        }
        return supportedTestIds;
    }

    /**
     * Filters by LibConstants.list_of_fold_group_supported_test instead of device support,
     * dropping ids found in that list. The cast takes testID exactly as parsed. A number too large
     * for Integer, or a quoted id, throws ClassCastException, and nothing here catches it.
     */
    public ArrayList<Integer> getTestIds(Context context, String config) throws Exception {
        ArrayList<Integer> supportedTestIds = new ArrayList<>();
        JSONArray jsonArray = null;
        jsonArray = getJSONArray(config);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++)
            {
                    Integer testId = (Integer) jsonArray.getJSONObject(i).get("testID");
                    if (!LibConstants.list_of_fold_group_supported_test.contains(testId)) {
                        supportedTestIds.add(testId);
                    }
            }
        }
        return supportedTestIds;
    }

    /**
     * Function to get the list of the sub test of the Parent test
     * testID : testID of the test for which list of the sub test needs to get
     *
     * @param context
     * @param testID
     */
    public ArrayList<Integer> getQuickCheckTestIdList(Context context, int testID) throws Exception {
        ArrayList<Integer> supportedTestIds = new ArrayList<>();
        AppUtils appUtils = new AppUtils(context);
        // This is a different preference from the one getTestSuite reads. Results written by
        // createResultForTest go to "execution_test_suite" and do not appear here.
        String mainTestSuite = appUtils.getPrefString("test_suite", "NA");
        JSONArray jsonArray = null;
        jsonArray = getJSONArray(mainTestSuite);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject individualJSON = jsonArray.getJSONObject(i);
                // Every entry is checked, so if testID appears twice, the sub-test ids of both are
                // appended. A matching entry without config returns null at once. That differs
                // from the empty list returned when nothing matches or config has no tests.
                // Example: parent 10001 with config.tests [{testID:3001},{testID:1001}] gives
                // [3001, 1001].
                if (individualJSON.getInt("testID") == testID) {

                    if (individualJSON.has("config")) {
                        JSONObject testConfigJSON = individualJSON.getJSONObject("config");
                        if (testConfigJSON.has("tests")) {
                            JSONArray testArray = testConfigJSON.getJSONArray("tests");

                            for (int j = 0; j < testArray.length(); j++) {
                                JSONObject subTestJSON = testArray.getJSONObject(j);
                                supportedTestIds.add(subTestJSON.getInt("testID"));
                            }
                        }
                    } else return null;
                }
            }
        }
        return supportedTestIds;
    }

    /**
     * Shared parser for a suite string. Throws JSONException when the string is "NA" or lacks
     * TestSuite. Returns null rather than an empty array when TestSuite has no tests key, so
     * callers must null-check.
     */
    public JSONArray getJSONArray(String testSuite) throws Exception {
        JSONArray jsonArray = null;
        //create json object from testSuite
        JSONObject jsonObject = new JSONObject(testSuite);
        //extract key testSuite from json object
        JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
        //extract key "tests" from testsuite json object
        if (testSuiteJSON.has("tests")) {
            jsonArray = testSuiteJSON.getJSONArray("tests");
        }
        return jsonArray;
    }

    /**
     * Linear search over TestSuite.tests that returns the first entry whose testID equals testId.
     * Returns null when none matches or tests is absent. An entry without testID makes getInt
     * throw and ends the search. The returned object belongs to a freshly parsed document, so
     * edits to it are not saved anywhere.
     */
    public JSONObject getTestJSON(Context context, int testId) throws Exception {
        String config = getTestSuite(context);
        JSONArray jsonArray = getJSONArray(config);
        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject individualJSON = jsonArray.getJSONObject(i);
                if (individualJSON.getInt("testID")
                        == testId) {
                    return individualJSON;

                }
            }
        }
        return null;
    }

    /**
     * Collects the distinct child testIDs under test 30001 and checks membership. Any failure is
     * printed and yields false, including a missing 30001 entry, where null from getTestJSON makes
     * has throw. Example: children 2009, 2010, 2009 give the list [2009, 2010], and testId 2010
     * returns true.
     */
    public boolean isUnfoldChildTestPresent(Context context, int testId) {
        LoggerSDK.getInstance().debugIssue("isUnfoldChildTestPresent");
        List<Integer> childTestIdList = new ArrayList<>();
        boolean isUnfoldChildTestPresent = false;
        try {
            JSONObject groupTestBatteryJSON = getTestJSON(context, 30001);
            if (groupTestBatteryJSON.has("config")) {
                JSONObject testConfigJSON = groupTestBatteryJSON.getJSONObject("config");
                if (testConfigJSON.has("tests")) {
                    JSONArray testArray = testConfigJSON.getJSONArray("tests");
                    for (int j = 0; j < testArray.length(); j++) {
                        JSONObject subTestJSON = testArray.getJSONObject(j);
                        // Children without testID are skipped instead of failing, so one
                        // incomplete child does not hide the others.
                        if (subTestJSON.has("testID")) {
                            int childTestId = subTestJSON.getInt("testID");
                            Log.e("DSDK-6948", "isUnfoldChildTestPresent testID " + childTestId);
                            if (!childTestIdList.contains(childTestId)) {
                                childTestIdList.add(childTestId);
                            }
                        }
                    }
                }
            }
            isUnfoldChildTestPresent = childTestIdList.contains(testId);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        Log.e("DSDK-6948", "isUnfoldChildTestPresent isUnfoldChildTestPresent " + isUnfoldChildTestPresent);
        return isUnfoldChildTestPresent;
    }

    /**
     * Same walk as getTestConfigForChildOfGroupTest, but matched on childTestId, and with repeated
     * ids the last matching config wins. Nothing is caught here: a missing 30001 entry makes has
     * throw NullPointerException to the caller, and a matching child without config yields null.
     */
    public JSONObject getGroupChildTestJSON(Context context, int childTestId) throws Exception {
        LoggerSDK.getInstance().debugIssue("getGroupChildTestJSON");
        JSONObject childGroupTestConfig = null;
        JSONObject groupTestConfigJSON = getTestJSON(context, 30001);
        if (groupTestConfigJSON.has("config")) {
            JSONObject testConfig = groupTestConfigJSON.getJSONObject("config");
            if (testConfig.has("tests")) {
                JSONArray testArray = testConfig.getJSONArray("tests");
                for (int i = 0; i < testArray.length(); i++) {
                    JSONObject childTestObj = testArray.getJSONObject(i);
                    if (childTestObj.has("testID")) {
                        if (childTestObj.getInt("testID") == childTestId) {
                            if (childTestObj.has("config")) {
                                childGroupTestConfig = childTestObj.getJSONObject("config");
                            }
                        }
                    }
                }
            }
        }
        LoggerSDK.getInstance().debugIssue("getGroupChildTestJSON childGroupTestConfig " + childGroupTestConfig);
        return childGroupTestConfig;
    }

    /**
     * Attaches testResult under "Result" on the first entry whose testID matches, then saves the
     * whole suite back to "execution_test_suite". executionMode matters only when testResult is
     * null. Then mode 5 gives reason code 147, any other mode gives 117, and the fresh result gets
     * testResult 2. Throws when the suite lacks tests. If no entry matches, the suite is written
     * back with no change.
     */
    public final void createResultForTest(Context context, int testId, Result testResult, int executionMode) throws Exception {
        int reasonCode;

        if (executionMode == 5) {
            reasonCode = 147;
        } else {
            reasonCode = 117;
        }

        // A caller-supplied result is stored as given; its reason code is not adjusted by
        // executionMode.
        if (testResult == null) {
            testResult = new Result();
            testResult.setTestId(testId);
            testResult.setReasonCode(reasonCode);
            testResult.setTestResult(2);
        }
        String config = getTestSuite(context);
        JSONObject jsonObject = new JSONObject(config);
        //extract key testSuite from json object
        JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
        //extract key "tests" from testsuite json object
        JSONArray jsonArray = null;
        if (testSuiteJSON.has("tests")) {
            jsonArray = testSuiteJSON.getJSONArray("tests");
        } else {
            throw new Exception("No test node");
        }
        if (jsonArray != null) {


            // The break stops at the first match, so a testID listed twice gets the result only on
            // its first entry.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject testJSON = jsonArray.getJSONObject(i);
                if (testJSON.getInt("testID") == testId) {
                    testJSON.put("Result", testResult.toJSON());
                    Log.e("DB_OPERATION", "createResultForTest TestResult=" + testResult.toJSON());
                    jsonArray.put(i, testJSON);
                    break;
                }
            }
        }


        testSuiteJSON.put("tests", jsonArray);
        jsonObject.put("TestSuite", testSuiteJSON);
        AppUtils appUtils = new AppUtils(context);
        // Serializing jsonObject captures the in-place edit to the entry. This preference write is
        // what makes it visible to later getTestSuite calls.
        appUtils.savePrefString("execution_test_suite", jsonObject.toString());
        Log.e("CLOSE_ALL", "result json " + jsonObject.toString());
    }


    /**
     * Gives every entry in tests a placeholder result, overwriting any existing Result. The
     * placeholder has reason code 116, testResult 2, zero timings and the current execution mode.
     * One Result object is reused, so its testID and config are set before each toJSON call.
     * updateDefaultReasonCode later relies on the 116 code to find tests that were never run.
     */
    public void loadAllTestWithDefaultJSONSet(Context context, List<Integer> testIdList) throws Exception {
        String config = getTestSuite(context);
        JsonParser jsonParser = new JsonParser();
        int executionMode = getExecutionMode(context);
        Result testResult = new Result();
        testResult.setTestResult(2);
        testResult.setReasonCode(116);

        // Throws JSONException when the stored suite is "NA" or lacks TestSuite, before anything
        // is changed.
        JSONObject jsonObject = new JSONObject(config);
        //extract key testSuite from json object
        JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
        //extract key "tests" from testsuite json object
        JSONArray jsonArray = null;
        testResult.setTestDuration(0L);
        testResult.setTestStartTime(0L);
        testResult.setTestEndTime(0L);
        testResult.setExecutionMode(executionMode);
        if (testSuiteJSON.has("tests")) {
            jsonArray = testSuiteJSON.getJSONArray("tests");
        } else {
            throw new Exception("No test node");
        }

        if (jsonArray != null) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject individualJSON = jsonArray.getJSONObject(i);
                // The entry's org.json config is turned back into text and reparsed with Gson's
                // JsonParser, because Result holds a Gson JsonObject. Entries without config set
                // null, which clears the config left on the shared Result by the previous
                // iteration.
                if (individualJSON.has("config")) {
                    JsonObject testConfig = (JsonObject) jsonParser.parse(individualJSON.getJSONObject("config").toString());
                    testResult.setTestConfig(testConfig);
                } else {
                    testResult.setTestConfig(null);
                }
                // getInt throws for an entry without testID. That aborts the method before the
                // save, so no entry is updated.
                testResult.setTestId(individualJSON.getInt("testID"));
                individualJSON.put("Result", testResult.toJSON());
                Log.e("DB_OPERATION", "load default update testJSON " + individualJSON);
                jsonArray.put(i, individualJSON);
            }
        }

        testSuiteJSON.put("tests", jsonArray);
        jsonObject.put("TestSuite", testSuiteJSON);
        AppUtils appUtils = new AppUtils(context);

        appUtils.savePrefString("execution_test_suite", jsonObject.toString());
    }

    /**
     * Handles each id whose stored result still carries the placeholder 116: it sets testResult 2
     * and picks a reason code. Source 5 gives 147. Otherwise modes 1, 5 or 6 give 117, and other
     * modes keep 116. Example: source 2 in mode 6 turns 116 into 117. Each id needs an entry with
     * a Result, because getResult returns null otherwise and getReasonCode then throws.
     */
    public void updateDefaultReasonCode(Context context, List<Integer> testIdList, int source) throws Exception {
        for (int i = 0; i < testIdList.size(); i++) {
            int testId = testIdList.get(i);
            Result testResult = getResult(context, testId);
            if (testResult.getReasonCode() == 116) {
                testResult.setTestId(testId);
                testResult.setTestResult(2);
                // Source is checked before the mode, so source 5 wins even when the stored mode
                // would give 117.
                if (source == 5) {
                    testResult.setReasonCode(147);
                } else if (getExecutionMode(context) == 1 ||
                        getExecutionMode(context) == 5
                        || getExecutionMode(context) == 6) {
                    testResult.setReasonCode(117);
                } else {
                    testResult.setReasonCode(116);
                }

                // Parent tests get a list of default child results unless source is 3. Only 9001,
                // 10001 and 10002 produce a non-empty list.
                if(source!=3 && isParentChildTest(testResult.getTestId())){
                    testResult.setChildTestResult(getDefaultReasonCodeForChildResult(context, testResult.getTestId(), source));
                }
                // createResultForTest reparses and saves the suite on every call, so each updated
                // id costs a full read and write. The result passed is non-null, so source has no
                // effect on its reason code there.
                createResultForTest(context, testId, testResult, source);
            }
        }

    }

    /**
     * Dispatches on the parent id. Any other id returns an empty list, including parents that
     * isParentChildTest accepts, such as 2008.
     */
    public final ArrayList<Result> getDefaultReasonCodeForChildResult(Context context, int testId, int executionMode) {
        ArrayList<Result> defaultResultListForChild = new ArrayList<>();
        switch (testId) {
            case 9001 :
                defaultResultListForChild = getResultListForStressTest(context, executionMode);
                break;
            case 10002 :
                defaultResultListForChild = getResultListForAssistedQuickCheck(context, executionMode);
                break;
            case 10001 :
                defaultResultListForChild = getResultListForQuickCheck(context, executionMode);
                break;
        }

        return defaultResultListForChild;
    }

    /**
     * Which of the three stress children appear depends on AppUtils flags read at the paths for
     * 9001. The order is 9052, 9051, 9053, which differs from the 9051, 9052, 9053 order built by
     * getStressChildsTestsDefaultResult.
     */
    public final ArrayList<Result> getResultListForStressTest(Context context, int executionMode) {
        SDKTestConfigConstant constant = new SDKTestConfigConstant();
        AppUtils appUtils = new AppUtils(context);
        boolean isBatteryHeatingTestAvailable = appUtils.getStressTestChildTestConfiguartion(constant
                .getStressTestBatteryHeatingTestPath(9001));
        boolean isBatteryDrainAvailable = appUtils.getStressTestChildTestConfiguartion(constant
                .getStressTestBatteryDrainTestPath(9001));
        boolean isPerformanceTestAvailable = appUtils.getStressTestChildTestConfiguartion(constant
                .getStressTestPerformanceTestPath(9001));
        ArrayList<Result> listofResult = new ArrayList<>();

        if(isBatteryHeatingTestAvailable) {
            listofResult.add(buildchildResult(9052, executionMode));
        }
        if(isBatteryDrainAvailable){
             listofResult.add(buildchildResult(9051, executionMode));
        }
        if(isPerformanceTestAvailable) {
            listofResult.add(buildchildResult(9053, executionMode));
        }

        return listofResult;
    }

    /**
     * Reads each child's position under parent 10002 and builds results in ascending position
     * order, skipping children whose position is 0 or unreadable. Example: 4001 at 2, 3001 at 1
     * and the rest 0 give results for 3001, then 4001, each with 147 in mode 5 and 117 otherwise.
     */
    public final ArrayList<Result> getResultListForAssistedQuickCheck(Context context, int executionMode) {
        ArrayList<Result> listofResult = new ArrayList<>();
        String testsuite = getTestSuite(context);
        DocumentContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testsuite);
        SDKTestConfigConstant constant = new SDKTestConfigConstant();

        int rearCameraIndex = getTestIndex(context, parse, constant.
                getChildTestIndex(10002, 4002));

        int frontCameraIndex = getTestIndex(context, parse, constant.
                getChildTestIndex(10002, 4001));

        int powercycleTestIndex = getTestIndex(context, parse, constant.
                getChildTestIndex(10002, 4003));

        int auxiliaryTestIndex = getTestIndex(context, parse, constant.
                getChildTestIndex(10002, 4004));

        int usbTestIndex = getTestIndex(context, parse, constant.
                getChildTestIndex(10002, 4005));

        int gpsTestIndex = getTestIndex(context, parse, constant.
                getChildTestIndex(10002, 3001));

        int cellularTestIndex = getTestIndex(context, parse, constant.
                getChildTestIndex(10002, 3002));

        int sdCardTestIndex = getTestIndex(context, parse, constant.
                getChildTestIndex(10002, 3003));

        int simTestIndex = getTestIndex(context, parse, constant.
                getChildTestIndex(10002, 3004));

        int nfcTestIndex = getTestIndex(context, parse, constant.
                getChildTestIndex(10002, 3005));


        HashMap<Integer, Integer> integerHashMap = new HashMap<>();
        integerHashMap.put(4002, rearCameraIndex);
        integerHashMap.put(4001, frontCameraIndex);
        integerHashMap.put(4003, powercycleTestIndex);
        integerHashMap.put(4004, auxiliaryTestIndex);
        integerHashMap.put(4005, usbTestIndex);
        integerHashMap.put(3001, gpsTestIndex);
        integerHashMap.put(3002, cellularTestIndex);
        integerHashMap.put(3004, simTestIndex);
        integerHashMap.put(3005, nfcTestIndex);
        integerHashMap.put(3003, sdCardTestIndex);

        // Entries are copied into a list because a HashMap has no order to sort. Collections.sort
        // is stable, so children with equal positions keep the HashMap's iteration order, which is
        // not the order of the put calls.
        Set<Map.Entry<Integer, Integer>> entries = integerHashMap.entrySet();

        //Copying entries from HashMap to List
        List<Map.Entry<Integer, Integer>> list = new ArrayList<Map.Entry<Integer, Integer>>(entries);
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> first, final Map.Entry<Integer, Integer> second) {

                // compareTo on the boxed positions gives ascending order. The log fires whenever
                // the sort compares two equal nonzero positions, so one duplicate can be logged
                // more than once.
                int result = first.getValue().compareTo(second.getValue());
                if (result == 0 && first.getValue() != 0 && second.getValue() != 0) {
                    // duplicate entry in config file
                    LoggerSDK.getInstance().log(context, Log.INFO, TAG,
                            "setUpConfigurations ", "duplicate indexing");
                }
                return result;
            }
        });

        // Zero entries sort to the front and are skipped, so only nonzero positions produce
        // results. A negative position would sort before the zeros and still be included.
        for (Map.Entry<Integer, Integer> entry : list) {
            if (entry.getValue() == 0) {
                // test does not execute
                LoggerSDK.getInstance().log(context, Log.INFO, TAG,
                        "setUpConfigurations ", "index value is 0: do not execute test");
                continue;
            } else {
                listofResult.add(buildchildResult(entry.getKey(), executionMode));
            }
        }


        return listofResult;
    }

    /**
     * Same scheme as getResultListForAssistedQuickCheck, applied to 21 children under parent
     * 10001. 7001 is not among them, unlike the 22 children read by
     * getQuickCheckChildTestsDefaultResult.
     */
    public final ArrayList<Result> getResultListForQuickCheck(Context context, int executionMode) {
        ArrayList<Result> listofResult = new ArrayList<>();
        String testsuite = getTestSuite(context);
        DocumentContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testsuite);
        SDKTestConfigConstant constant = new SDKTestConfigConstant();
        int testIndex3003 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 3003));
        int testIndex3004 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 3004));
        int testIndex3001 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 3001));
        int testIndex3005 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 3005));
        int testIndex1001 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 1001));
        int testIndex1002 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 1002));
        int testIndex3006 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 3006));
        int testIndex1003 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 1003));
        int testIndex1004 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 1004));
        int testIndex1005 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 1005));
        int testIndex3007 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 3007));
        int testIndex4010 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 4010));
        int testIndex4013 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 4013));
        int testIndex5003 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 5003));
        int testIndex5008 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 5008));
        int testIndex6002 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 6002));
        int testIndex8003 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 8003));
        int testIndex8004 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 8004));
        int testIndex8007 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 8007));
        int testIndex8008 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 8008));
        int testIndex8012 = getTestIndex(context, parse, constant.getChildTestIndex(10001, 8012));

        // Each child id is a distinct key, so no position is overwritten. Adding a child means
        // adding both a getTestIndex read and a put here.
        HashMap<Integer, Integer> integerHashMap = new HashMap<>();
        integerHashMap.put(1001, testIndex1001);
        integerHashMap.put(1002, testIndex1002);
        integerHashMap.put(1003, testIndex1003);
        integerHashMap.put(3003, testIndex3003);
        integerHashMap.put(3004, testIndex3004);
        integerHashMap.put(3001, testIndex3001);
        integerHashMap.put(3005, testIndex3005);
        integerHashMap.put(3006, testIndex3006);
        integerHashMap.put(1004, testIndex1004);
        integerHashMap.put(1005, testIndex1005);
        integerHashMap.put(3007, testIndex3007);
        integerHashMap.put(4010, testIndex4010);
        integerHashMap.put(4013, testIndex4013);
        integerHashMap.put(5003, testIndex5003);
        integerHashMap.put(5008, testIndex5008);
        integerHashMap.put(6002, testIndex6002);
        integerHashMap.put(8003, testIndex8003);
        integerHashMap.put(8004, testIndex8004);
        integerHashMap.put(8007, testIndex8007);
        integerHashMap.put(8008, testIndex8008);
        integerHashMap.put(8012, testIndex8012);

        Set<Map.Entry<Integer, Integer>> entries = integerHashMap.entrySet();

        //Copying entries from HashMap to List
        List<Map.Entry<Integer, Integer>> list = new ArrayList<Map.Entry<Integer, Integer>>(entries);
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> first, final Map.Entry<Integer, Integer> second) {

                int result = first.getValue().compareTo(second.getValue());
                if (result == 0 && first.getValue() != 0 && second.getValue() != 0) {
                    // duplicate entry in config file
                    LoggerSDK.getInstance().log(context, Log.INFO, TAG,
                            "setUpConfigurations ", "duplicate indexing");
                }
                return result;
            }
        });

        // This loop has no continue: the if branch only logs, and the else adds results for
        // nonzero positions.
        for (Map.Entry<Integer, Integer> entry : list) {
            if (entry.getValue() == 0) {
                // test does not execute
                LoggerSDK.getInstance().log(context, Log.INFO, TAG,
                        "setUpConfigurations ", "index value is 0: do not execute test");
            } else {
                listofResult.add(buildchildResult(entry.getKey(), executionMode));
            }
        }


        return listofResult;

    }

    /**
     * Builds a bare placeholder child with testResult 2, reason 147 in mode 5 and 117 in any other
     * mode. This is the same choice createResultForTest makes for a null result.
     */
    public final Result buildchildResult(int testid, int executionMode) {
        Result result = new Result();
        result.setTestId(testid);
        int reasonCode;
        if(executionMode == 5){
            reasonCode = 147;
        }else{
            reasonCode = 117;
        }
        result.setReasonCode(reasonCode);
        result.setTestResult(2);
        return result;
    }

    /**
     * Reads a numeric position at a JsonPath, counting only a json-smart array result whose first
     * element is an Integer. A missing path, an empty array, a Long or Double element, or a scalar
     * result all leave 0, which callers treat as "do not run". The log message is fixed and does
     * not name the path.
     */
    public final int getTestIndex(Context context, DocumentContext parsedRead, String testJsonPath) {

        LoggerSDK.getInstance().log(context, Log.INFO, TAG,
                "getTestIndex ", "pathAssistedTestBackKeyTest");
        int testIndex = 0;
        try {
            Object indexConfigValue = parsedRead.read(testJsonPath);
            if (indexConfigValue instanceof net.minidev.json.JSONArray) {
                testIndex = (int) ((net.minidev.json.JSONArray) indexConfigValue).get(0);
            }
        } catch (Exception ex) {
        }

        return testIndex;

    }

    /**
     * True when the stored Result has a testResult other than 2, and false when no Result exists.
     * A test id missing from the suite throws NullPointerException, and a Result without
     * testResult throws JSONException.
     */
    public boolean isValidResultState(Context context, int testId) throws Exception {
        JSONObject testJSON = getTestJSON(context, testId);
        if (testJSON.has("Result")) {
            JSONObject test = testJSON.getJSONObject("Result");
            return test.getInt("testResult") != 2;
        }
        return false;
    }

    /**
     * Flattens parent, child and grandchild results into one list keyed by testID, so a later
     * record for an id replaces an earlier one. Removing before put matters: a LinkedHashMap keeps
     * a key's original position on a plain put, so remove-then-put moves it to the end. Example:
     * ids [3001, 10001] where 10001 has child 3001 end as [10001, 3001], holding the child's copy.
     */
    public List<Result> getResultListForSession(Context context, List<Integer> testIds) throws Exception {
        LinkedHashMap<Integer,Result> parentMap = new LinkedHashMap<>();
        List<Result> resultList = new ArrayList<>();
        Gson gson = new Gson();
        try {
            for (int i = 0; i < testIds.size(); i++) {
                // A test id absent from the suite gives null here, and the has call then throws,
                // which ends collection at that id.
                JSONObject testJSON = getTestJSON(context, testIds.get(i));

                if (testJSON.has("Result")) {
                    // Gson builds the Result, including nested child lists, from the stored JSON
                    // text of the entry's Result object.
                    Result result = gson.fromJson(String.valueOf(testJSON.getJSONObject("Result")), Result.class);
                    JsonUtil jsonUtil = new JsonUtil();
                    // Only ids that isParentChildTest accepts are expanded. Other tests are stored
                    // as a single entry in the else branch below.
                    if (jsonUtil.isParentChildTest(result.getTestId())) {
                        if (parentMap.containsKey(result.getTestId())) {
                            parentMap.remove(result.getTestId());
                        } else {
                            Log.d("TestSession", "Parent test is not already present");
                        }
                        parentMap.put(result.getTestId(), result);
                        ArrayList<Result> childTestResult = result.getChildTestResult();
                        if (childTestResult != null) {
                            if (childTestResult != null && childTestResult.size() > 0) {
                                for (int j = 0; j < childTestResult.size(); j++) {
                                    // A child with its own children is stored and then followed by
                                    // its sub-children. A child whose children are null is stored
                                    // as a leaf in the else branch.
                                    if(childTestResult.get(j).getChildTestResult() != null){
                                        if (parentMap.containsKey(childTestResult.get(j).getTestId())) {
                                            parentMap.remove(childTestResult.get(j).getTestId());
                                        } else {
                                            Log.d("TestSession", "child test is not already present");
                                        }
                                        parentMap.put(childTestResult.get(j).getTestId(), childTestResult.get(j));
                                        ArrayList<Result> subChildTestResult = childTestResult.get(j).getChildTestResult();
                                        if (subChildTestResult != null && subChildTestResult.size() > 0) {
                                            for (int k = 0; k < subChildTestResult.size(); k++) {
                                                if (parentMap.containsKey(subChildTestResult.get(k).getTestId())) {
                                                    parentMap.remove(subChildTestResult.get(k).getTestId());
                                                } else {
                                                    Log.d("TestSession", "SubChild test is not already present");
                                                }
                                                parentMap.put(subChildTestResult.get(k).getTestId(), subChildTestResult.get(k));
                                            }
                                        }
                                    }else{
                                        // A 5003 child with no children evicts any stored 5051 and
                                        // 5052 records before it is added, so those ids drop out
                                        // of the session list. A parent 5003 with an empty or null
                                        // child list does the same in the two branches below.
                                        if(childTestResult.get(j).getTestId() == 5003){
                                            if(parentMap.containsKey(5051)){
                                                parentMap.remove(5051);

                                            }
                                            if(parentMap.containsKey(5052)){
                                                parentMap.remove(5052);
                                            }
                                        }else {
                                            Log.d("TestSession", "TestSession_child result are null");
                                        }
                                        if (parentMap.containsKey(childTestResult.get(j).getTestId())) {
                                            parentMap.remove(childTestResult.get(j).getTestId());
                                        } else {
                                            Log.d("TestSession", "child test is not already present");
                                        }
                                        parentMap.put(childTestResult.get(j).getTestId(), childTestResult.get(j));
                                    }
                                }
                            }else{
                                // The child list exists but is empty: the parent stays as stored,
                                // and only the 5003 eviction applies.
                                if(result.getTestId() == 5003){
                                    if(parentMap.containsKey(5051)){
                                        parentMap.remove(5051);

                                    }
                                    if(parentMap.containsKey(5052)){
                                        parentMap.remove(5052);
                                    }
                                }else {
                                    Log.d("TestSession", "TestSession_child result are null");
                                }
                            }
                        }else{
                            // The parent has no child list at all; the same 5003 eviction rule
                            // applies as for an empty list.
                            if(result.getTestId() == 5003){
                                if(parentMap.containsKey(5051)){
                                    parentMap.remove(5051);

                                }
                                if(parentMap.containsKey(5052)){
                                    parentMap.remove(5052);
                                }
                            }else {
                                Log.d("TestSession", "TestSession_child result are null");
                            }
                        }
                    } else {
                        // Non-parent tests are placed at the end with the same remove-then-put
                        // rule, so a later duplicate moves to the last position.
                        if (parentMap.containsKey(result.getTestId())) {
                            parentMap.remove(result.getTestId());
                        } else {
                            Log.d("TestSession", "Parent test is not already present");
                        }
                        parentMap.put(result.getTestId(), result);
                    }
                }
            }
        } catch (Exception e) {
            // stop at the first unreadable entry and keep what was collected so far
        }

        if(parentMap.values()!=null){
            // The list is copied out of the map in the map's current insertion order.
            resultList = new ArrayList<>(parentMap.values());
        }else {
            Log.d("TestSession", "Result List values are null");
        }

        return resultList;
    }

    /**
     * Results come in the order of testIds, with no deduplication and no child expansion. Ids
     * without a Result are skipped. An id absent from the suite throws NullPointerException to the
     * caller.
     */
    public final List<Result> getResultList(Context context, List<Integer> testIds) throws Exception {
        List<Result> resultList = new ArrayList<>();
        Gson gson = new Gson();
        for (int i = 0; i < testIds.size(); i++) {
            JSONObject testJSON = getTestJSON(context, testIds.get(i));
            if (testJSON.has("Result")) {
                Result result = gson.fromJson(String.valueOf(testJSON.getJSONObject("Result")), Result.class);
                resultList.add(result);
            }
        }
        return resultList;
    }

    /**
     * Order and duplicates follow resultList. Each id is logged under two tags before being added.
     */
    public final List<Integer> getTestIdListForSession(Context context, List<Result> resultList) throws Exception {
        List<Integer> testIdList = new ArrayList<>();
        for(int i=0; i<resultList.size(); i++) {
            Log.d("TestId", "Id=" + resultList.get(i).getTestId());
            Log.e("STRESS_DEFAULT_ENTRY", "JSON Util getTestIdListForSession " + resultList.get(i).getTestId());
            testIdList.add(resultList.get(i).getTestId());
        }
        return testIdList;

    }

    /**
     * Returns null when the entry has no Result, and throws when the id is absent. Gson builds a
     * new Result each call, so changes to it persist only through createResultForTest.
     */
    public final Result getResult(Context context, int testId) throws Exception {
        Result result = null;
        Gson gson = new Gson();
        JSONObject testJSON = getTestJSON(context, testId);
        if (testJSON.has("Result")) {
            result = gson.fromJson(String.valueOf(testJSON.getJSONObject("Result")), Result.class);
        }
        return result;
    }

    /**
     * Modes 0, 2, 3, 4 and 6 always show the screen. Modes 1 and 5 show it only for the 20 test
     * ids listed. Any other mode from the suite, such as 7, throws. Example: mode 5 with testID
     * 3001 falls through the switch and returns false. getTestId, which throws for a config
     * without testID, runs only in modes 1 and 5.
     */
    public boolean isInstructionScreenON(Context context, String testconfig) throws Exception {
        int executionMode = getExecutionMode(context);
        if (executionMode == 0
                || executionMode == 2
                || executionMode == 4
                || executionMode == 3
                || executionMode == 6) {
            return true;
        } else if (executionMode == 1
                || executionMode == 5) {
            int testId = getTestId(testconfig);
            switch (testId) {
                case 2008:
                case 2018:
                case 3019:
                case 4008:
                case 5001:
                case 5009:
                case 5015:
                case 7003:
                case 8009:
                case 9001:
                case 2012:
                case 2013:
                case 8001:
                case 8002:
                case 8015:
                case 8016:
                case 5004:
                case 5005:
                case 5006:
                case 5007:
                    return true;
            }
        } else {
            throw new Exception("Invalid Execution Mode");
        }
        return false;
    }

    /**
     * Only test 2011 can be true, and only in modes 0 or 6. Every other id returns false without
     * reading the mode.
     */
    public boolean isInstructionScreenONForV2MainTest(Context context, int testId) throws Exception {
        if (testId == 2011) {
            int executionMode = getExecutionMode(context);
            if (executionMode == 0 ||
                    executionMode == 6) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only test 2018 can be true, in modes 0, 1 or 6; the last two come through isBOHMode, which
     * reads the preferences a second time.
     */
    public boolean isInstructionScreenONForNativeFrontCamMainTest(Context context, int testId) throws Exception {
        if (testId == 2018) {
            int executionMode = getExecutionMode(context);
            if (executionMode == 0 ||
                    isBOHMode(context)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Mode 6 is grouped with 1 and 5 as off here, while isInstructionScreenON treats 6 as on.
     * Unlisted modes throw.
     */
    public boolean isStatusScreenON(Context context, String testconfig) throws Exception {
        int executionMode = getExecutionMode(context);
        if (executionMode == 0
                || executionMode == 2
                || executionMode == 4
                || executionMode == 3) {
            return true;
        } else if (executionMode == 1 || executionMode == 5 || executionMode == 6) {
            return false;
        } else {
            throw new Exception("Invalid Execution Mode");
        }
    }

    /**
     * Takes a single test entry as a string, with testID at its top level, not the whole suite. A
     * missing key throws "Config error", and a non-numeric testID throws JSONException.
     */
    public int getTestId(String config) throws Exception {
        JSONObject jsonObject = new JSONObject(config);
        if (!jsonObject.has("testID")) {
            throw new Exception("Config error");
        }
        return jsonObject.getInt("testID");
    }

    /**
     * A missing config throws. A config without timeout returns -1 as the "none" sentinel.
     */
    public int getTestTimeOut(String config) throws Exception {
        JSONObject jsonObject = new JSONObject(config);
        if (!jsonObject.has("config")) {
            throw new Exception("Config error");
        }
        JSONObject testConfig = jsonObject.getJSONObject("config");
        if (testConfig.has("timeout")) {
            return testConfig.getInt("timeout");
        } else {
            return -1;
        }
    }

    /**
     * Returns 100 when threshold is absent; a missing config still throws.
     */
    public int getTestThreshold(String config) throws Exception {
        JSONObject jsonObject = new JSONObject(config);
        if (!jsonObject.has("config")) {
            throw new Exception("Config error");
        }
        JSONObject testConfig = jsonObject.getJSONObject("config");
        if (testConfig.has("threshold")) {
            return testConfig.getInt("threshold");
        } else {
            return 100;
        }
    }

    /**
     * Returns "NA" when gridSize is absent; a missing config still throws.
     */
    public String getTouchGridSize(String config) throws Exception {
        JSONObject jsonObject = new JSONObject(config);
        if (!jsonObject.has("config")) {
            throw new Exception("Config error");
        }
        JSONObject testConfig = jsonObject.getJSONObject("config");
        if (testConfig.has("gridSize")) {
            return testConfig.getString("gridSize");
        } else {
            return "NA";
        }
    }

    /**
     * Returns -1 when coverage is absent; a missing config still throws.
     */
    public int getTouchCoverage(String config) throws Exception {
        JSONObject jsonObject = new JSONObject(config);
        if (!jsonObject.has("config")) {
            throw new Exception("Config error");
        }
        JSONObject testConfig = jsonObject.getJSONObject("config");
        if (testConfig.has("coverage")) {
            return testConfig.getInt("coverage");
        } else {
            return -1;
        }
    }

    /**
     * Returns null, not an empty array, when config or neural is absent. An empty neural array
     * gives a zero-length array, so callers can tell the two cases apart.
     */
    public String[] getNeuralNetworkTests(JSONObject jsonObject) throws Exception {
        String[] neuralTestNames = null;
        if (jsonObject.has("config")) {
            JSONObject testConfig = jsonObject.getJSONObject("config");
            if (testConfig.has("neural")) {
                JSONArray neuralNetwork = testConfig.getJSONArray("neural");
                neuralTestNames = new String[neuralNetwork.length()];
                for (int i = 0; i < neuralNetwork.length(); i++) {
                    neuralTestNames[i] = neuralNetwork.getString(i);
                }
            }
        }
        return neuralTestNames;
    }

    /**
     * Works on an already-parsed test entry and returns -1 when config or fraud is absent.
     */
    public int getFraud(JSONObject jsonObject) throws Exception {
        int fraud = -1;
        if (jsonObject.has("config")) {
            JSONObject testConfig = jsonObject.getJSONObject("config");
            if (testConfig.has("fraud")) {
                fraud = testConfig.getInt("fraud");
            }
        }
        return fraud;
    }

    /**
     * Default 45, replaced only when the path for this test yields a json-smart array with an
     * Integer first element. A stored "NA" skips parsing entirely.
     */
    public int getBatteryTemperatureThreshold(Context context, int testId) throws Exception {
        int temperatureThreshold = 45;
        String testSuite = getTestSuite(context);
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String temperatureThresholdPath = constant.getBatteryTemperatureTestThreshold(testId);
                Object configValue = parse.read(temperatureThresholdPath);
                if (configValue instanceof net.minidev.json.JSONArray) {
                    temperatureThreshold = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }
            } catch (Exception e) {

            }
        }
        return temperatureThreshold;

    }

    /**
     * Every failure yields false. A missing fataltestids array throws "Config error", which is
     * caught and printed.
     */
    public boolean isFatalTest(Context context, int testId) throws Exception {
        boolean isFatal = false;
        try {
            String testSuite = getTestSuite(context);
            JSONObject jsonObject = new JSONObject(testSuite);
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (!testSuiteJSON.has("fataltestids")) {
                throw new Exception("Config error");
            }
            JSONArray jsonArray = testSuiteJSON.getJSONArray("fataltestids");
            for (int index = 0; index < jsonArray.length(); index++) {
                // The cast needs Integer elements. A Long or string element throws and ends the
                // scan, keeping whatever was found before it. Example: [5, "x", 7] with testId 7
                // returns false because the scan stops at "x".
                if (testId == (int) jsonArray.get(index)) {
                    isFatal = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isFatal;
    }

    /**
     * Reports -1 for an unreadable suite or a non-Integer value, but throws a plain Exception when
     * the key is missing, because only JSONException is caught.
     */
    public int getButtonShapeType(Context context) throws Exception {
        String testSuite = getTestSuite(context);
        int buttonShapeType = -1;
        try {
            JSONObject jsonObject = new JSONObject(testSuite);
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("buttonShapeType")) {
                if (testSuiteJSON.get("buttonShapeType") instanceof Integer)
                    buttonShapeType = testSuiteJSON.getInt("buttonShapeType");
            } else throw new Exception("Config error");
        } catch (JSONException e) {
        }
        return buttonShapeType;
    }

    /**
     * Default 3, replaced only when the path for this test and mode yields a json-smart array with
     * an Integer first element.
     */
    public int getFocusCount(Context context, int testID, int mode) {
        int autoFocusCount = 3;
        String testSuite = new JsonUtil().getTestSuite(context);
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getTestAutoFocusCountConfigurationPathForQuickCheck(testID, mode);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof net.minidev.json.JSONArray) {
                    autoFocusCount = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }
            } catch (Exception ex) {

            }
        }
        return autoFocusCount;
    }

    /**
     * Same rule with default 20, using the auto-focus timeout path for this test and mode.
     */
    public int getTestTimeOut(Context context, int testID, int mode) {
        int testTimeout = 20;
        String testSuite = new JsonUtil().getTestSuite(context);
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String testTimeOutConfigurationPath = constant.getTestTimeOutConfigurationPathForAutoFocus(testID, mode);
                Object configValue = parse.read(testTimeOutConfigurationPath);
                if (configValue instanceof net.minidev.json.JSONArray) {
                    testTimeout = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }
            } catch (Exception ex) {

            }
        }
        return testTimeout;
    }

    /**
     * Default 20. Each instanceof check that matches sets the timeout from element 0. Any failure
     * is printed and keeps the default, and both returns log the value first.
     */
    public int getTestTimeOut(Context context, int testID) {
        int testTimeout = 20;
        String testSuite = new JsonUtil().getTestSuite(context);
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getTestTimeOutConfigurationPath(testID);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof JSONArray) {
                    testTimeout = (int) ((JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    testTimeout = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    testTimeout = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
            LoggerSDK.getInstance().debugIssue("JSON Util getTestTimeOut " + "testTimeout " + testTimeout);
            return testTimeout;
        }
        LoggerSDK.getInstance().debugIssue("JSON Util getTestTimeOut " + "testTimeout " + testTimeout);
        return testTimeout;
    }

    /**
     * Shape 1 gives 70 and shape 0 gives 5. Anything else throws, including -1 and a missing key,
     * which throws from getButtonShapeType. The shape is read from preferences up to twice.
     */
    public int getButtonCornerRadius(Context context) throws Exception {
        int cornerRadius;
        if (getButtonShapeType(context) == 1) {
            cornerRadius = 70;
        } else if (getButtonShapeType(context) == 0) {
            cornerRadius = 5;
        } else throw new Exception("Config error");
        return cornerRadius;
    }

    /**
     * Applies the radius to each view's background, which must be a GradientDrawable;
     * setCornerRadius takes pixels. The first failure ends the loop, so later views keep their
     * radius. Failures include a ClassCastException from another drawable type and a config error.
     * The radius is recomputed from preferences for every view.
     */
    public void setButtonShape(Context context, View... button) {
        try {
            JsonUtil jsonUtil = new JsonUtil();
            GradientDrawable drawable;
            for (View v : button) {
                drawable = (GradientDrawable) v.getBackground();
                drawable.setCornerRadius(jsonUtil.getButtonCornerRadius(context));
            }
        } catch (Exception ex) {
            Log.e("ERROR", "INCATCH of setButtonShape ");
        }
    }

    /**
     * Valid only for an integer cameraBatteryLevel from 1 to 100 inclusive. Zero, -1 and a missing
     * key all give false.
     */
    public boolean isValidBatteryLevel(Context context) {
        boolean isValidBatteryLevel = false;
        try {
            int batteryLevel = getBatteryLevel(context);
            if (batteryLevel >= 1 && batteryLevel <= 100) {
                isValidBatteryLevel = true;
            }
        } catch (Exception ex) {
        }
        return isValidBatteryLevel;
    }

    /**
     * Same pattern as getButtonShapeType. An unreadable suite or a non-Integer value gives -1, and
     * a missing key throws a plain Exception.
     */
    public int getBatteryLevel(Context context) throws Exception {
        String testSuite = getTestSuite(context);
        int cameraBatteryLevel = -1;
        try {
            JSONObject jsonObject = new JSONObject(testSuite);
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("cameraBatteryLevel")) {
                if (testSuiteJSON.get("cameraBatteryLevel") instanceof Integer)
                    cameraBatteryLevel = testSuiteJSON.getInt("cameraBatteryLevel");
            } else throw new Exception("Config error");
        } catch (JSONException e) {
        }
        return cameraBatteryLevel;
    }

    /**
     * Returns -1 when config, limits or failure is absent. A limits value that is not an object
     * throws JSONException.
     */
    public int getScreenMirrorRetryFailureCount(JSONObject jsonObject) throws Exception {
        int retryFailureCount = -1;
        if (jsonObject.has("config")) {
            JSONObject testConfig = jsonObject.getJSONObject("config");
            if (testConfig.has("limits")) {
                JSONObject testConfigLimits = testConfig.getJSONObject("limits");
                if (testConfigLimits.has("failure")) {
                    retryFailureCount = testConfigLimits.getInt("failure");
                }
            }
        }
        return retryFailureCount;
    }

    /**
     * Same structure as the failure count, reading limits.error.
     */
    public int getScreenMirrorRetryErrorCount(JSONObject jsonObject) throws Exception {
        int retryErrorCount = -1;
        if (jsonObject.has("config")) {
            JSONObject testConfig = jsonObject.getJSONObject("config");
            if (testConfig.has("limits")) {
                JSONObject testConfigLimits = testConfig.getJSONObject("limits");
                if (testConfigLimits.has("error")) {
                    retryErrorCount = testConfigLimits.getInt("error");
                }
            }
        }
        return retryErrorCount;
    }

    /**
     * get config data for mp3 player playAll enable or not
     *
     * @param context
     * @param testId  audio test id
     * @return
     */
    public boolean isMultipleSoundEnable(Context context, int testId) {
        // False when the test is absent (the null entry throws and is caught) or the key is
        // missing. org.json's getBoolean also accepts the strings "true" and "false".
        boolean isMultipleSoundEnable = false;
        try {
            JSONObject testJSON = getTestJSON(context, testId);
            if (testJSON.has("config")) {
                JSONObject testConfig = testJSON.getJSONObject("config");
                if (testConfig.has("multipleSounds")) {
                    isMultipleSoundEnable = testConfig.getBoolean("multipleSounds");
                }
            }
        } catch (Exception ex) {

        }
        return isMultipleSoundEnable;
    }


    /**
     * enable auto loop for mp3 player
     *
     * @param context
     * @param testId
     * @return
     */
    public boolean isSoundInLoop(Context context, int testId) {
        // Same defaults as isMultipleSoundEnable, reading the loop key.
        boolean isSingleFileInLoop = false;
        try {
            JSONObject testJSON = getTestJSON(context, testId);
            if (testJSON.has("config")) {
                JSONObject testConfig = testJSON.getJSONObject("config");
                if (testConfig.has("loop")) {
                    isSingleFileInLoop = testConfig.getBoolean("loop");
                }
            }
        } catch (Exception ex) {

        }
        return isSingleFileInLoop;
    }

    /**
     * True in modes 1 and 6 regardless of config, or in mode 0 when multipleSounds is false or
     * absent. Each getExecutionMode call reparses the suite, so it can be read up to three times.
     */
    public boolean isSingleFilePlay(Context context, int testId) {
        Log.e("DSDK-4720", "isSingleFilePlay is");
        if (new JsonUtil().getExecutionMode(context) == 1
                || new JsonUtil().getExecutionMode(context) == 6
                || isFOHSingleFile(context, testId)) {
            Log.e("DSDK-4720", "mode");
            return true;
        } else {
            Log.e("DSDK-4720", "mode else");
            return false;
        }
    }
    public boolean isFOHSingleFile(Context context, int testId) {
        Log.e("DSDK-4720", "isFOHSingleFile");
        // Mode 0 with multipleSounds true returns false, as does any other mode.
        if (new JsonUtil().getExecutionMode(context) == 0
                && !isMultipleSoundEnable(context, testId)) {
            Log.e("DSDK-4720", "isFOHSingleFile mode");
            return true;

            }else{
                Log.e("DSDK-4720", "isFOHSingleFile mode else");
                return false;
            }
    }


    /**
     * Requires loop to be true first, then the same mode rule as isSingleFilePlay. Example: mode 6
     * with loop false returns false.
     */
    public boolean isSingleFileInLoopMode(Context context, int testId) {
        if (isSoundInLoop(context, testId)) {
            if (new JsonUtil().getExecutionMode(context) == 1
                    || new JsonUtil().getExecutionMode(context) == 6
                    || isFOHSingleFile(context, testId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Stricter than the getters above: both loop and multipleSounds must be real JSON booleans. A
     * quoted "true" fails here even though getBoolean would accept it.
     */
    public boolean isAllAudioTestConfigValid(Context context, int testId) {
        try {
            JSONObject testJSON = getTestJSON(context, testId);
            if (testJSON.has("config")) {
                JSONObject testConfig = testJSON.getJSONObject("config");
                if (testConfig.has("loop") && testConfig.get("loop") instanceof Boolean) {
                    if (testConfig.has("multipleSounds") && testConfig.get("multipleSounds") instanceof Boolean) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Requires only loop to be a real JSON boolean.
     */
    public boolean isDummyAudioTestConfigValid(Context context, int testId) {
        try {
            JSONObject testJSON = getTestJSON(context, testId);
            if (testJSON.has("config")) {
                JSONObject testConfig = testJSON.getJSONObject("config");
                if (testConfig.has("loop") && testConfig.get("loop") instanceof Boolean) {
                    return true;
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * True only when mp3FilePath is a JSON string; a number or a missing key gives false.
     */
    public boolean isConfiguredFilePathValueTypeValid(Context context, int testId) {

        try {
            JSONObject testJSON = getTestJSON(context, testId);
            if (testJSON.has("config")) {
                JSONObject testConfig = testJSON.getJSONObject("config");
                if (testConfig.has("mp3FilePath") && testConfig.get("mp3FilePath") instanceof String) {
                    return true;
                }
            }
        } catch (Exception ex) {

        }


        return false;
    }

    /**
     * Also requires a non-empty string. A value of only spaces counts as non-empty.
     */
    public boolean isConfiguredFilePathValueNonEmpty(Context context, int testId) {
        try {
            JSONObject testJSON = getTestJSON(context, testId);
            if (testJSON.has("config")) {
                JSONObject testConfig = testJSON.getJSONObject("config");
                if (testConfig.has("mp3FilePath") && testConfig.get("mp3FilePath") instanceof String) {
                    String mp3FileName = (String) testConfig.get("mp3FilePath");
                    return !mp3FileName.isEmpty();
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * The suffix check ignores case: "song.MP3" passes, while "song.mp3 " with a trailing space
     * fails.
     */
    public boolean isConfiguredFilePathValidFormat(Context context, int testId) {

        try {
            JSONObject testJSON = getTestJSON(context, testId);
            if (testJSON.has("config")) {
                JSONObject testConfig = testJSON.getJSONObject("config");

                if (testConfig.has("mp3FilePath") && testConfig.get("mp3FilePath") instanceof String) {
                    String mp3FileName = (String) testConfig.get("mp3FilePath");
                    return mp3FileName.toLowerCase().endsWith(".mp3");
                }
            }
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Falls back to "sdk_melody.mp3" when the test, its config or the key is missing. A non-string
     * value makes the cast throw before the assignment, which keeps the fallback. An empty string
     * is returned as is.
     */
    public String getAudioFilePath(Context context, int testId) {
        String mp3FileName;
        mp3FileName = "sdk_melody.mp3";
        try {
            JSONObject testJSON = getTestJSON(context, testId);
            if (testJSON.has("config")) {
                JSONObject testConfig = testJSON.getJSONObject("config");
                if (testConfig.has("mp3FilePath"))
                    mp3FileName = (String) testConfig.get("mp3FilePath");
            }
        } catch (Exception ex) {

        }
        return mp3FileName;
    }

    /**
     * Default 2900. Both org.json and json-smart array results are accepted, and element 0 must be
     * an Integer.
     */
    public int getStressBatteryCapacity(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        int batteryCapacity = 2900;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getStressBatteryCapacityConfigurationPath(testId);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof JSONArray) {
                    batteryCapacity = (int) ((JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    Log.e("STRESS_BATTERY", "instance of json array ");
                    batteryCapacity = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {

            }
        }
        return batteryCapacity;

    }

    /**
     * Default of one battery, with the same array and Integer rule.
     */
    public int getStressNumberOfBattery(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        int numberOfBattery = 1;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getStressNumberOfBatteryConfigurationPath(testId);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof JSONArray) {
                    numberOfBattery = (int) ((JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    Log.e("STRESS_BATTERY", "instance of json array ");
                    numberOfBattery = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {

            }
        }
        return numberOfBattery;
    }

    /**
     * Static, so it builds its own JsonUtil to read the suite. Default 45. If the read returns
     * null, getClass throws. That and any other failure are printed, and the default is kept.
     */
    public static int getMinBatteryLevel(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        Log.e("STRESS_BATTERY", "testId " + testId);
        int testTimeout = 45;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getStressMinBatteryLevelConfigurationPath(testId);
                Log.e("STRESS_BATTERY", "path " + autoFocusCountConfigurationPath);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                Log.e("STRESS_BATTERY", "value " + configValue);
                Log.e("STRESS_BATTERY", "value type " + configValue.getClass());
                if (configValue instanceof net.minidev.json.JSONArray) {
                    Log.e("STRESS_BATTERY", "instance of json array ");
                    testTimeout = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }
                if (configValue instanceof JSONArray) {
                    testTimeout = (int) ((JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                Log.e("STRESS_BATTERY", "getMinBatteryLevel exception " + ex.getMessage());
            }
        }
        Log.e("STRESS_BATTERY", "testTimeout " + testTimeout);
        return testTimeout;
    }

    /**
     * Default 20, replaced from element 0 of either array type at the battery threshold path.
     */
    public int getStressBatteryThresholdValue(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        int testTimeout = 20;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getStressBatteryThresholdValueConfigurationPath(testId);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof JSONArray) {
                    testTimeout = (int) ((JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    testTimeout = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {

            }
        }
        return testTimeout;
    }

    /**
     * Default 20, replaced from element 0 of either array type at the CPU threshold path.
     */
    public int getStressCpuThresholdValue(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        int testTimeout = 20;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getStressCpuThresholdValueConfigurationPath(testId);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof JSONArray) {
                    testTimeout = (int) ((JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    Log.e("STRESS_BATTERY", "instance of json array ");
                    testTimeout = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {

            }
        }
        return testTimeout;
    }

    /**
     * Default 20, replaced from element 0 of either array type at the RAM threshold path.
     */
    public int getStressRamThresholdValue(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        int testTimeout = 20;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getStressRamThresholdValueConfigurationPath(testId);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof JSONArray) {
                    testTimeout = (int) ((JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    Log.e("STRESS_BATTERY", "instance of json array ");
                    testTimeout = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {

            }
        }
        return testTimeout;
    }

    /**
     * Default 20, replaced from element 0 of either array type at the disk threshold path.
     */
    public int getStressDiskThresholdValue(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        int testTimeout = 20;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getStressDiskThresholdValueConfigurationPath(testId);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof JSONArray) {
                    testTimeout = (int) ((JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    Log.e("STRESS_BATTERY", "instance of json array ");
                    testTimeout = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {

            }
        }
        return testTimeout;
    }

    /**
     * Default 20, read from the battery temperature record-check path.
     */
    public int getStressBatteryTempRecordCheckValue(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        int testTimeout = 20;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getStressBatteryTempRecordCheckValueConfigurationPath(testId);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof JSONArray) {
                    testTimeout = (int) ((JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    Log.e("STRESS_BATTERY", "instance of json array ");
                    testTimeout = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {

            }
        }
        return testTimeout;
    }

    /**
     * Default 20, read from the performance record-check path.
     */
    public int getStressPerformanceRecordCheckValue(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        int testTimeout = 20;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getStressPerformanceRecordCheckValueConfigurationPath(testId);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof JSONArray) {
                    testTimeout = (int) ((JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    Log.e("STRESS_BATTERY", "instance of json array ");
                    testTimeout = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {

            }
        }
        return testTimeout;
    }

    /**
     * Default 20, read from the frequency volume path; failures are swallowed silently.
     */
    public int getStressFrequencyVolume(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        int frequencyVolume = 20;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String autoFocusCountConfigurationPath = constant.getStressFrequencyVolumeConfigurationPath(testId);
                Object configValue = parse.read(autoFocusCountConfigurationPath);
                if (configValue instanceof JSONArray) {
                    frequencyVolume = (int) ((JSONArray) configValue).get(0);
                }
                if (configValue instanceof net.minidev.json.JSONArray) {
                    Log.e("STRESS_BATTERY", "instance of json array ");
                    frequencyVolume = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception ex) {

            }
        }
        return frequencyVolume;
    }

    /**
     * Default false. Element 0 must be a Boolean, or the cast throws and the default stays.
     */
    public boolean isvideoPreviewON(Context context, int testId) {
        String testSuite = new JsonUtil().getTestSuite(context);
        boolean requestCoupon = false;
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                Object configValue = parse.read(constant.getStressTestVideoPreviewConfigurationPath(testId));
                if (configValue instanceof JSONArray) {
                    requestCoupon = (boolean) ((JSONArray) configValue).get(0);
                }

                if (configValue instanceof net.minidev.json.JSONArray) {
                    Log.e("STRESS_BATTERY", "instance of json array ");
                    requestCoupon = (boolean) ((net.minidev.json.JSONArray) configValue).get(0);
                }

            } catch (Exception e) {
            }
        }

        return requestCoupon;
    }

    /**
     * A missing config throws. A non-Integer volume such as 0.5 or "5" returns 0.
     */
    public int getVolumeLevel(String testConfig) throws Exception {
        JSONObject jsonObject = new JSONObject(testConfig);
        if (!jsonObject.has("config")) {
            throw new Exception("Config error");
        }
        JSONObject testConfigJSON = jsonObject.getJSONObject("config");
        if (testConfigJSON.has("volume") && testConfigJSON.get("volume") instanceof Integer) {
            return testConfigJSON.getInt("volume");
        } else {
            return 0;
        }
    }

    /**
     * True when any integer in config.frequencies is 6000, 8000, 12000, 13000 or 15000. Example:
     * [440, 8000] returns true, while [440, "8000"] returns false because the string is skipped.
     * Unlike the neighbouring getters, a missing config returns false instead of throwing.
     */
    public boolean isValidFrequency(String testConfig) throws Exception {
        boolean isValidFrequency = false;
        JSONObject jsonObject = new JSONObject(testConfig);
        if (jsonObject.has("config")) {
            JSONObject testConfigJSON = jsonObject.getJSONObject("config");
            if (testConfigJSON.has("frequencies") && testConfigJSON.get("frequencies") instanceof JSONArray) {
                JSONArray jsonArray = testConfigJSON.getJSONArray("frequencies");
                for (int index = 0; index < jsonArray.length(); index++) {
                    if (jsonArray.get(index) instanceof Integer) {
                        int frequencyValue = (int) jsonArray.get(index);
                        if (frequencyValue == 6000 || frequencyValue == 8000
                                || frequencyValue == 12000 || frequencyValue == 13000 || frequencyValue == 15000) {
                            isValidFrequency = true;
                        }
                    }
                }
            }
        }
        return isValidFrequency;
    }

    /**
     * Returns 0 when autotesttimeout is absent or not an Integer; a missing config throws.
     */
    public int getPairTestAutoTimeOut(String testConfig) throws Exception {
        JSONObject jsonObject = new JSONObject(testConfig);
        if (!jsonObject.has("config")) {
            throw new Exception("Config error");
        }
        JSONObject testConfigJSON = jsonObject.getJSONObject("config");
        if (testConfigJSON.has("autotesttimeout") && testConfigJSON.get("autotesttimeout") instanceof Integer) {
            return testConfigJSON.getInt("autotesttimeout");
        } else {
            return 0;
        }
    }

    /**
     * childTestId 0 selects the parent-level threshold path, and any other value selects the child
     * path under testId. Default 0.
     */
    public int getSignalLevelThreshold(Context context, int childTestId,int testId) {
        int signalLevle = 0;
        String testSuite = new JsonUtil().getTestSuite(context);
        if (!testSuite.equals("NA")) {
            ReadContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testSuite);
            try {
                SDKTestConfigConstant constant = new SDKTestConfigConstant();
                String signalLevelThresholdConfigurationPath;
                if(childTestId == 0) {
                     signalLevelThresholdConfigurationPath = constant.getSignalLevelThresholdConfigurationPath(testId);
                }else{
                     signalLevelThresholdConfigurationPath = constant.getChildSignalLevelThresholdConfigurationPath(childTestId,testId);
                }
                Object configValue = parse.read(signalLevelThresholdConfigurationPath);
                if (configValue instanceof net.minidev.json.JSONArray) {
                    signalLevle = (int) ((net.minidev.json.JSONArray) configValue).get(0);
                }
            } catch (Exception ex) {

            }
        }
        return signalLevle;
    }
    /**
     * Get the default result of the test according to reason code for child test when parent test create result
     **/
    public ArrayList<Result> getAssistedChildTestsDefaultResult(Context context, int testId,int resultReasonCode) {
        // Reads the same ten positions as getResultListForAssistedQuickCheck through the
        // two-argument getTestIndex. These results carry the given reason code plus zero duration
        // and timestamps. When all positions are 0, the empty list is returned without building
        // the map.
        ArrayList<Result> listofResult = new ArrayList<>();
        String testsuite = getTestSuite(context);
        DocumentContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testsuite);
        SDKTestConfigConstant constant = new SDKTestConfigConstant();
        int rearCameraIndex = getTestIndex(parse, constant.
                getChildTestIndex(10002, 4002));

        int frontCameraIndex = getTestIndex(parse, constant.
                getChildTestIndex(10002, 4001));

        int powercycleTestIndex = getTestIndex(parse, constant.
                getChildTestIndex(10002, 4003));

        int auxiliaryTestIndex = getTestIndex(parse, constant.
                getChildTestIndex(10002, 4004));

        int usbTestIndex = getTestIndex(parse, constant.
                getChildTestIndex(10002, 4005));

        int gpsTestIndex = getTestIndex(parse, constant.
                getChildTestIndex(10002, 3001));

        int cellularTestIndex = getTestIndex(parse, constant.
                getChildTestIndex(10002, 3002));


        int sdCardTestIndex = getTestIndex(parse, constant.
                getChildTestIndex(10002, 3003));


        int simTestIndex = getTestIndex(parse, constant.
                getChildTestIndex(10002, 3004));

        int nfcTestIndex = getTestIndex(parse, constant.
                getChildTestIndex(10002, 3005));

        if (rearCameraIndex == 0 && frontCameraIndex == 0
                &&  auxiliaryTestIndex==0
                && powercycleTestIndex==0 && gpsTestIndex==0
                && cellularTestIndex==0 &&
                sdCardTestIndex == 0 &&
                usbTestIndex==0 &&
                simTestIndex == 0 && nfcTestIndex == 0) {
            return listofResult;
        }
        HashMap<Integer, Integer> integerHashMap = new HashMap<>();
        integerHashMap.put(4002, rearCameraIndex);
        integerHashMap.put(4001, frontCameraIndex);
        integerHashMap.put(4003, powercycleTestIndex);
        integerHashMap.put(4004, auxiliaryTestIndex);
        integerHashMap.put(4005, usbTestIndex);
        integerHashMap.put(3001, gpsTestIndex);
        integerHashMap.put(3002, cellularTestIndex);
        integerHashMap.put(3003, sdCardTestIndex);
        integerHashMap.put(3004, simTestIndex);
        integerHashMap.put(3005, nfcTestIndex);

        Set<Map.Entry<Integer, Integer>> entries = integerHashMap.entrySet();

        //Copying entries from HashMap to List
        List<Map.Entry<Integer, Integer>> list = new ArrayList<Map.Entry<Integer, Integer>>(entries);
        // Ascending by position; stability keeps HashMap iteration order for equal positions.
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> first, final Map.Entry<Integer, Integer> second) {

                int result = first.getValue().compareTo(second.getValue());
                if (result == 0 && first.getValue() != 0 && second.getValue() != 0) {
                    // duplicate entry in config file is tolerated here
                }
                return result;
            }
        });

        for (Map.Entry<Integer, Integer> entry : list) {
            if (entry.getValue() == 0) {
                // test does not execute
            } else {
                Result testResult = new Result();
                testResult.setTestId(entry.getKey());
                testResult.setTestResult(2);
                testResult.setReasonCode(resultReasonCode);
                testResult.setTestDuration(0L);
                testResult.setTestStartTime(0L);
                testResult.setTestEndTime(0L);
                listofResult.add(testResult);
            }
        }


        return listofResult;
    }


    /**
     * Get the default result of the test according to reason code for child test when parent test create result
     **/
    public ArrayList<Result> getQuickCheckChildTestsDefaultResult(Context context, int testId,int resultReasonCode) {
        // Same scheme for 22 children under parent 10001, including 7001, with the given reason
        // code and zero timings.
        ArrayList<Result> listofResult = new ArrayList<>();
        String testsuite = getTestSuite(context);
        DocumentContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testsuite);
        SDKTestConfigConstant constant = new SDKTestConfigConstant();
        int testIndex3003 = getTestIndex(parse, constant.getChildTestIndex(10001, 3003));
        int testIndex3004 = getTestIndex(parse, constant.getChildTestIndex(10001, 3004));
        int testIndex3001 = getTestIndex(parse, constant.getChildTestIndex(10001, 3001));
        int testIndex3005 = getTestIndex(parse, constant.getChildTestIndex(10001, 3005));
        int testIndex1001 = getTestIndex(parse, constant.getChildTestIndex(10001, 1001));
        int testIndex1002 = getTestIndex(parse, constant.getChildTestIndex(10001, 1002));
        int testIndex3006 = getTestIndex(parse, constant.getChildTestIndex(10001, 3006));
        int testIndex3007 = getTestIndex(parse, constant.getChildTestIndex(10001, 3007));
        int testIndex1003 = getTestIndex(parse, constant.getChildTestIndex(10001, 1003));
        int testIndex1004 = getTestIndex(parse, constant.getChildTestIndex(10001, 1004));
        int testIndex1005 = getTestIndex(parse, constant.getChildTestIndex(10001, 1005));
        int testIndex5003 = getTestIndex(parse, constant.getChildTestIndex(10001, 5003));
        int testIndex5008 = getTestIndex(parse, constant.getChildTestIndex(10001, 5008));
        int testIndex8007 = getTestIndex(parse, constant.getChildTestIndex(10001, 8007));
        int testIndex8003 = getTestIndex(parse, constant.getChildTestIndex(10001, 8003));
        int testIndex8004 = getTestIndex(parse, constant.getChildTestIndex(10001, 8004));
        int testIndex8008 = getTestIndex(parse, constant.getChildTestIndex(10001, 8008));
        int testIndex6002 = getTestIndex(parse, constant.getChildTestIndex(10001, 6002));
        int testIndex4010 = getTestIndex(parse, constant.getChildTestIndex(10001, 4010));
        int testIndex4013 = getTestIndex(parse, constant.getChildTestIndex(10001, 4013));
        int testIndex8012 = getTestIndex(parse, constant.getChildTestIndex(10001, 8012));
        int testIndex7001 = getTestIndex(parse, constant.getChildTestIndex(10001, 7001));
        if (testIndex3003 == 0 && testIndex3004 == 0
                && testIndex3001 == 0 && testIndex3005 == 0
                && testIndex1001 == 0 && testIndex1002 == 0
                && testIndex7001 == 0 && testIndex3006 == 0
                && testIndex1003 == 0 && testIndex1004 == 0
                && testIndex1005 == 0 && testIndex5003 == 0
                && testIndex5008 == 0 && testIndex8003 == 0
                && testIndex8004 == 0 && testIndex8007 == 0
                && testIndex8008 == 0 && testIndex6002 == 0
                && testIndex3007 == 0 && testIndex4010 == 0
                && testIndex4013 == 0 && testIndex8012 == 0) {
            return listofResult;
        }
        HashMap<Integer, Integer> integerHashMap = new HashMap<>();
        integerHashMap.put(1001, testIndex1001);
        integerHashMap.put(1002, testIndex1002);
        integerHashMap.put(1003, testIndex1003);
        integerHashMap.put(1004, testIndex1004);
        integerHashMap.put(1005, testIndex1005);
        integerHashMap.put(3003, testIndex3003);
        integerHashMap.put(7001, testIndex7001);
        integerHashMap.put(3004, testIndex3004);
        integerHashMap.put(3001, testIndex3001);
        integerHashMap.put(3005, testIndex3005);
        integerHashMap.put(3006, testIndex3006);
        integerHashMap.put(3007, testIndex3007);
        integerHashMap.put(5003, testIndex5003);
        integerHashMap.put(5008, testIndex5008);
        integerHashMap.put(8007, testIndex8007);
        integerHashMap.put(8003, testIndex8003);
        integerHashMap.put(8004, testIndex8004);
        integerHashMap.put(8008, testIndex8008);
        integerHashMap.put(6002, testIndex6002);
        integerHashMap.put(4010, testIndex4010);
        integerHashMap.put(4013, testIndex4013);
        integerHashMap.put(8012, testIndex8012);
        Set<Map.Entry<Integer, Integer>> entries = integerHashMap.entrySet();

        //Copying entries from HashMap to List
        List<Map.Entry<Integer, Integer>> list = new ArrayList<Map.Entry<Integer, Integer>>(entries);
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> first, final Map.Entry<Integer, Integer> second) {

                int result = first.getValue().compareTo(second.getValue());
                if (result == 0 && first.getValue() != 0 && second.getValue() != 0) {
                    // duplicate entry in config file is tolerated here
                }
                return result;
            }
        });

        // Only nonzero positions produce a result, each a fresh Result in ascending position
        // order.
        for (Map.Entry<Integer, Integer> entry : list) {
            if (entry.getValue() == 0) {
                // test does not execute
            } else {
                Result testResult = new Result();
                testResult.setTestId(entry.getKey());
                testResult.setTestResult(2);
                testResult.setReasonCode(resultReasonCode);
                testResult.setTestDuration(0L);
                testResult.setTestStartTime(0L);
                testResult.setTestEndTime(0L);
                listofResult.add(testResult);
            }
        }


        return listofResult;
    }

    /**
     * Get the default result of the test according to reason code for child test when parent test create result
     **/
    public ArrayList<Result> getTouchSpeakerMicPairChildTestsDefaultResult(Context context, int testId,int resultReasonCode) {
        // Always returns exactly two placeholders, 2001 then 5003, with the given reason code and
        // data and exception set to null.
        ArrayList<Result> listofResult = new ArrayList<>();
        Result testResult = new Result();
        testResult.setTestId(2001);
        testResult.setTestResult(2);
        testResult.setReasonCode(resultReasonCode);
        testResult.setData(null);
        testResult.setException(null);
        listofResult.add(testResult);
        Result testResult1 = new Result();
        testResult1.setTestId(5003);
        testResult1.setTestResult(2);
        testResult1.setReasonCode(resultReasonCode);
        testResult1.setData(null);
        testResult1.setException(null);
        listofResult.add(testResult1);
        return listofResult;
    }

    /**
     * Get the default result of the test according to reason code for child test when parent test create result
     **/
    public ArrayList<Result> getVolumeBackCameraPairChildTestsDefaultResult(Context context, int testId,int resultReasonCode) {
        // Always two placeholders, 4004 then 8003, built the same way.
        ArrayList<Result> listofResult = new ArrayList<>();
        Result testResult = new Result();
        testResult.setTestId(4004);
        testResult.setTestResult(2);
        testResult.setReasonCode(resultReasonCode);
        testResult.setData(null);
        testResult.setException(null);
        listofResult.add(testResult);
        Result testResult1 = new Result();
        testResult1.setTestId(8003);
        testResult1.setTestResult(2);
        testResult1.setReasonCode(resultReasonCode);
        testResult1.setData(null);
        testResult1.setException(null);
        listofResult.add(testResult1);
        return listofResult;
    }
    /**
     * Get the default result of the test according to reason code for child test when parent test create result
     **/
    public ArrayList<Result> getSPenChildTestsDefaultResult(Context context, int testId,int resultReasonCode) {
        // Three children under parent 2008, ordered by configured position. Unlike the other
        // builders, timings are not set here, so they keep whatever Result starts with.
        ArrayList<Result> listofResult = new ArrayList<>();
        String testsuite = getTestSuite(context);
        DocumentContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testsuite);
        SDKTestConfigConstant constant = new SDKTestConfigConstant();
        int sPenBattery = getTestIndex(parse, constant.
                getChildTestIndex(2008, 2061));

        int sPenNotification = getTestIndex(parse, constant.
                getChildTestIndex(2008, 2063));

        int sPenDetectMode = getTestIndex(parse, constant.
                getChildTestIndex(2008, 2062));


        if (sPenBattery == 0 && sPenNotification == 0
                && sPenDetectMode == 0 ) {
            return listofResult;
        }
        HashMap<Integer, Integer> integerHashMap = new HashMap<>();
        integerHashMap.put(2061, sPenBattery);
        integerHashMap.put(2063, sPenNotification);
        integerHashMap.put(2062, sPenDetectMode);

        Set<Map.Entry<Integer, Integer>> entries = integerHashMap.entrySet();

        //Copying entries from HashMap to List
        List<Map.Entry<Integer, Integer>> list = new ArrayList<Map.Entry<Integer, Integer>>(entries);
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> first, final Map.Entry<Integer, Integer> second) {

                int result = first.getValue().compareTo(second.getValue());
                if (result == 0 && first.getValue() != 0 && second.getValue() != 0) {
                    // duplicate entry in config file is tolerated here
                }
                return result;
            }
        });

        for (Map.Entry<Integer, Integer> entry : list) {
            if (entry.getValue() == 0) {
                // test does not execute
            } else {
                Result testResult = new Result();
                testResult.setTestId(entry.getKey());
                testResult.setTestResult(2);
                testResult.setReasonCode(resultReasonCode);
                listofResult.add(testResult);
            }
        }


        return listofResult;
    }

    /**
     * Get the default result of the test according to reason code for child test when parent test create result
     **/
    public ArrayList<Result> getStressChildsTestsDefaultResult(Context context, int testId,int resultReasonCode) {
        // Adds children only where the AppUtils flags for 9001 are set, in the order 9051, 9052,
        // 9053. Each child has testResult 2, the given reason code and null data.
        ArrayList<Result> listofResult = new ArrayList<>();
        String testsuite = getTestSuite(context);
        JsonPath.using(Configuration.defaultConfiguration()).parse(testsuite);
        SDKTestConfigConstant constant = new SDKTestConfigConstant();
        AppUtils appUtils = new AppUtils(context);
        boolean isBatteryHeatingTestAvailable = appUtils.getStressTestChildTestConfiguartion(constant
                .getStressTestBatteryHeatingTestPath(9001));
        boolean isBatteryDrainAvailable = appUtils.getStressTestChildTestConfiguartion(constant
                .getStressTestBatteryDrainTestPath(9001));
        boolean isPerformanceTestAvailable = appUtils.getStressTestChildTestConfiguartion(constant
                .getStressTestPerformanceTestPath(9001));


        if (isBatteryDrainAvailable){
            Result testResult = new Result();
            testResult.setTestId(9051);
            testResult.setTestResult(2);
            testResult.setReasonCode(resultReasonCode);
            testResult.setData(null);
            listofResult.add(testResult);
        }

        if (isBatteryHeatingTestAvailable){
            Result testResult1 = new Result();
            testResult1.setTestId(9052);
            testResult1.setTestResult(2);
            testResult1.setReasonCode(resultReasonCode);
            testResult1.setData(null);
            listofResult.add(testResult1);
        }

        if (isPerformanceTestAvailable){
            Result testResult2 = new Result();
            testResult2.setTestId(9053);
            testResult2.setTestResult(2);
            testResult2.setReasonCode(resultReasonCode);
            testResult2.setData(null);
            listofResult.add(testResult2);

        }


        return listofResult;
    }

    /**
     * Reads 13 child positions under parent 30001 and builds placeholder results in ascending
     * position order, skipping zeros.
     */
    public ArrayList<Result> getUnfoldedGroupChildTestsDefaultResult(Context context, int testId, int resultReasonCode) {
        ArrayList<Result> listofResult = new ArrayList<>();
        String testsuite = getTestSuite(context);
        DocumentContext parse = JsonPath.using(Configuration.defaultConfiguration()).parse(testsuite);
        SDKTestConfigConstant constant = new SDKTestConfigConstant();
        int installedAppIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2009));

        int defaultAppIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2010));

        int bluetoothIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2012));

        int wifiIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2011));

        int gpsIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2015));

        int simTestIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2014));

        int rooTDetectionIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2016));

        int netWorkSuspectedAppIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2017));

        int batteryInfoIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2018));

        int backgroundInfoIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2019));

        int storageInfoIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2020));

        int memoryInfoIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2021));

        int ramUsageInfoIndex = getTestIndex(parse, constant.
                getChildTestIndex(30001, 2022));

        ArrayList<Integer> listResult = new ArrayList<>();
        listResult.add(installedAppIndex);
        listResult.add(defaultAppIndex);
        listResult.add(bluetoothIndex);
        listResult.add(wifiIndex);
        listResult.add(gpsIndex);
        listResult.add(simTestIndex);
        listResult.add(rooTDetectionIndex);
        listResult.add(netWorkSuspectedAppIndex);
        listResult.add(batteryInfoIndex);
        listResult.add(backgroundInfoIndex);
        listResult.add(storageInfoIndex);
        listResult.add(memoryInfoIndex);
        listResult.add(ramUsageInfoIndex);

        // Returns an empty list when checkAllZeroIndex reports every index zero; an all-zero
        // config hits this path.
        if (checkAllZeroIndex(listResult)) {
            return listofResult;
        } else {
            Collections.sort(listResult);

        }

        // The result order comes from sorting these entries by position, not from the sorted
        // integer list above.
        HashMap<Integer, Integer> integerHashMap = new HashMap<>();
        integerHashMap.put(2009, installedAppIndex);
        integerHashMap.put(2010, defaultAppIndex);
        integerHashMap.put(2012, bluetoothIndex);
        integerHashMap.put(2011, wifiIndex);
        integerHashMap.put(2015, gpsIndex);
        integerHashMap.put(2014, simTestIndex);
        integerHashMap.put(2016, rooTDetectionIndex);
        integerHashMap.put(2017, netWorkSuspectedAppIndex);
        integerHashMap.put(2018, batteryInfoIndex);
        integerHashMap.put(2019, backgroundInfoIndex);
        integerHashMap.put(2021, memoryInfoIndex);
        integerHashMap.put(2022, ramUsageInfoIndex);
        integerHashMap.put(2020, storageInfoIndex);

        Set<Map.Entry<Integer, Integer>> entries = integerHashMap.entrySet();

        //Copying entries from HashMap to List
        List<Map.Entry<Integer, Integer>> list = new ArrayList<Map.Entry<Integer, Integer>>(entries);
        Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
            @Override
            public int compare(Map.Entry<Integer, Integer> first, final Map.Entry<Integer, Integer> second) {

                int result = first.getValue().compareTo(second.getValue());
                if (result == 0 && first.getValue() != 0 && second.getValue() != 0) {
                    // duplicate entry in config file is tolerated here
                }
                return result;
            }
        });

        for (Map.Entry<Integer, Integer> entry : list) {
            if (entry.getValue() == 0) {
                // test does not execute
            } else {
                Result testResult = new Result();
                testResult.setTestId(entry.getKey());
                testResult.setTestResult(2);
                testResult.setReasonCode(resultReasonCode);


                listofResult.add(testResult);
            }
        }


        return listofResult;
    }

    /**
     * Get the default result of the test according to reason code for child test when parent test create result
     **/
    public ArrayList<Result> getAutoFrontBackChildTestsDefaultResult(Context context, int testId,int resultReasonCode) {
        // Always two placeholders, 8004 then 8003.
        ArrayList<Result> listofResult = new ArrayList<>();
        Result testResult = new Result();
        testResult.setTestId(8004);
        testResult.setTestResult(2);
        testResult.setReasonCode(resultReasonCode);
        testResult.setData(null);
        testResult.setException(null);
        listofResult.add(testResult);
        Result testResult1 = new Result();
        testResult1.setTestId(8003);
        testResult1.setTestResult(2);
        testResult1.setReasonCode(resultReasonCode);
        testResult1.setData(null);
        testResult1.setException(null);
        listofResult.add(testResult1);
        return listofResult;
    }

    /**
     * Get the default result of the test according to reason code for child test when parent test create result
     **/
    public ArrayList<Result> getAutoFrontBackVideoChildTestsDefaultResult(Context context, int testId,int resultReasonCode) {
        // Always two placeholders, 8008 then 8007.
        ArrayList<Result> listofResult = new ArrayList<>();
        Result testResult = new Result();
        testResult.setTestId(8008);
        testResult.setTestResult(2);
        testResult.setReasonCode(resultReasonCode);
        testResult.setData(null);
        testResult.setException(null);
        listofResult.add(testResult);
        Result testResult1 = new Result();
        testResult1.setTestId(8007);
        testResult1.setTestResult(2);
        testResult1.setReasonCode(resultReasonCode);
        testResult1.setData(null);
        testResult1.setException(null);
        listofResult.add(testResult1);
        return listofResult;
    }
    /**
     * True when every value is zero. An empty list also returns true, because the loop never
     * runs.
     */
    public boolean checkAllZeroIndex(List<Integer> listResult) {
        for (int value : listResult) {
            if (value != 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * Get the default result of the test according to reason code for child test when parent test create result
     **/
    public ArrayList<Result> getScreenCrackChildTestDefaultResult(Context context, int testId,int reasonCode) {
        // Assigns the static ChildTestHelper.testID first, so that shared field holds testId while
        // getChildResults runs and afterwards. The list allocated above is replaced by the
        // returned one.
        ArrayList<Result> listResult = new ArrayList<>();
        ChildTestHelper.testID = testId;
        listResult = ChildTestHelper.getChildResults(context, reasonCode,testId);
        return listResult;
    }

    /**
     * Same reading rule as the three-argument getTestIndex, without the log line: only an Integer
     * first element of a json-smart array counts, and anything else gives 0.
     */
    public final int getTestIndex(DocumentContext parse, String pathDeadPixel) {
        int testIndex = 0;
        try {
            Object index = parse.read(pathDeadPixel);
            if (index instanceof net.minidev.json.JSONArray) {
                testIndex = (int) ((net.minidev.json.JSONArray) index).get(0);
            }
        } catch (Exception ex) {

        }
        return testIndex;
    }

    /**
     * Starts from the bundled resource color and replaces it only when
     * TestSuite.color.primary_color is a string that Color.parseColor accepts, such as "#1A73E8"
     * or "#801A73E8". "1A73E8" without the hash fails and keeps the resource. A JSON error,
     * including a stored "NA", also keeps the resource.
     */
    public int getPrimaryColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.primary_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("primary_color")) {
                    String colorCode = color.getString("primary_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule, keyed by color.secondary_color.
     */
    public int getSecondaryColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.secondary_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("secondary_color")) {
                    String colorCode = color.getString("secondary_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule, keyed by color.tertiary_color.
     */
    public int getTertiaryColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.tertiary_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("tertiary_color")) {
                    String colorCode = color.getString("tertiary_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule, keyed by color.color_red_card.
     */
    public int getCardRedColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.color_red_card);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("color_red_card")) {
                    String colorCode = color.getString("color_red_card");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule, keyed by color.inboundactiontext.
     */
    public int getInboundActionTextColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.inboundactiontext);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("inboundactiontext")) {
                    String colorCode = color.getString("inboundactiontext");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule, keyed by the screen damage instruction color.
     */
    public int getScreenCrackInstructionColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_screen_damage_instruction_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_screen_damage_instruction_color")) {
                    String colorCode = color.getString("sdk_screen_damage_instruction_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the mirror progress background.
     */
    public int getMirrorProgressBackgroundColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_mirror_progress_background_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_mirror_progress_background_color")) {
                    String colorCode = color.getString("sdk_mirror_progress_background_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule, keyed by color.transparent.
     */
    public int getTransparentColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.transparent);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("transparent")) {
                    String colorCode = color.getString("transparent");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the touch grid color.
     */
    public int getTouchGridColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_touch_grid_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_touch_grid_color")) {
                    String colorCode = color.getString("sdk_touch_grid_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the multitouch color.
     */
    public int getMultiTouchColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_multitouch_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_multitouch_color")) {
                    String colorCode = color.getString("sdk_multitouch_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the touch pen color.
     */
    public int getTouchPenColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_touch_pen_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_touch_pen_color")) {
                    String colorCode = color.getString("sdk_touch_pen_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the touch, speaker and microphone pen color.
     */
    public int getTouchSpeakerMicrophonePenColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_touch_speaker_microphone_pen_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_touch_speaker_microphone_pen_color")) {
                    String colorCode = color.getString("sdk_touch_speaker_microphone_pen_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the touch grid corner color.
     */
    public int getTouchGridCornerColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_touch_grid_corner_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_touch_grid_corner_color")) {
                    String colorCode = color.getString("sdk_touch_grid_corner_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule; the key has a double underscore and must match it exactly.
     */
    public int getRecordingWaveformColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk__recording_waveform_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk__recording_waveform_color")) {
                    String colorCode = color.getString("sdk__recording_waveform_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the headset mic waveform; the double underscore in the key is also
     * required.
     */
    public int getHeadsetMicRecordingWaveformColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk__headset_mic_recording_waveform_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk__headset_mic_recording_waveform_color")) {
                    String colorCode = color.getString("sdk__headset_mic_recording_waveform_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for disabled button text.
     */
    public int getDisabledButtonTextColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_disabled_button_text_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_disabled_button_text_color")) {
                    String colorCode = color.getString("sdk_disabled_button_text_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for filled button text.
     */
    public int getFilledButtonTextColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_filled_button_text_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_filled_button_text_color")) {
                    String colorCode = color.getString("sdk_filled_button_text_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * The default resource sdk_generic_text_grey and the JSON key sdk_generic_text_color have
     * different names. Renaming one does not rename the other.
     */
    public int getGenericTextColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_generic_text_grey);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_generic_text_color")) {
                    String colorCode = color.getString("sdk_generic_text_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the video timer background.
     */
    public int getVideoTimerBackgroundColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_video_timer_background_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_video_timer_background_color")) {
                    String colorCode = color.getString("sdk_video_timer_background_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for test titles.
     */
    public int getTestTitleColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_test_title_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_test_title_color")) {
                    String colorCode = color.getString("sdk_test_title_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Falls back to the same grey resource as getGenericTextColor but reads its own key,
     * sdk_test_info_color.
     */
    public int getTestInfoColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_generic_text_grey);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_test_info_color")) {
                    String colorCode = color.getString("sdk_test_info_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for text buttons.
     */
    public int getTextButtonColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_text_button_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_text_button_color")) {
                    String colorCode = color.getString("sdk_text_button_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for action bar text.
     */
    public int getActionBarTextColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_action_bar_text_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_action_bar_text_color")) {
                    String colorCode = color.getString("sdk_action_bar_text_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the screen damage thank-you text.
     */
    public int getScreenDamageThankYouTextColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_screen_damage_thank_you_text_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_screen_damage_thank_you_text_color")) {
                    String colorCode = color.getString("sdk_screen_damage_thank_you_text_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the screen damage scan instruction text.
     */
    public int getScreenDamageScanInstructionTextColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_screen_damage_scan_instruction_text_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_screen_damage_scan_instruction_text_color")) {
                    String colorCode = color.getString("sdk_screen_damage_scan_instruction_text_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the hold-steady background.
     */
    public int getScreenDamageHoldSteadyBackgroundColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_screen_damage_hold_steady_background_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_screen_damage_hold_steady_background_color")) {
                    String colorCode = color.getString("sdk_screen_damage_hold_steady_background_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the scan instruction background.
     */
    public int getScreenDamageScanInstructionBackgroundColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_screen_damage_scan_instruction_background_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_screen_damage_scan_instruction_background_color")) {
                    String colorCode = color.getString("sdk_screen_damage_scan_instruction_background_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the performance fail color.
     */
    public int getPerformanceFailColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_performance_fail_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_performance_fail_color")) {
                    String colorCode = color.getString("sdk_performance_fail_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the scan box corner color.
     */
    public int getScreenDamageScanBoxCornerColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_screen_damage_scan_box_corner_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_screen_damage_scan_box_corner_color")) {
                    String colorCode = color.getString("sdk_screen_damage_scan_box_corner_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the scan box corner pass color.
     */
    public int getScreenDamageScanBoxCornerPassColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_screen_damage_scan_box_corner_pass_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_screen_damage_scan_box_corner_pass_color")) {
                    String colorCode = color.getString("sdk_screen_damage_scan_box_corner_pass_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Same override rule for the back button color.
     */
    public int getBackButtonColor(Context context) {
        int defaultColorCode = context.getResources().getColor(R.color.sdk_back_button_color);
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("sdk_back_button_color")) {
                    String colorCode = color.getString("sdk_back_button_color");
                    if (isValidColor(colorCode)) {
                        defaultColorCode = Color.parseColor(colorCode);
                    }
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Defaults to LibConstants.acceptableContrastRatio. getDouble also accepts an integer such as
     * 3, giving 3.0, and no range check is applied.
     */
    public double getAcceptableContrastRatio(Context context) {
        double defaultColorCode = LibConstants.acceptableContrastRatio;
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("acceptableContrastRatio")) {
                    defaultColorCode = color.getDouble("acceptableContrastRatio");
                }
            }
        } catch (JSONException e) {
        }
        return defaultColorCode;
    }

    /**
     * Defaults to LibConstants.isContrast and reads color.contrast when present.
     */
    public boolean isContrast(Context context) {
        boolean isContrast = LibConstants.isContrast;
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("color")) {
                JSONObject color = testSuiteJSON.getJSONObject("color");
                if (color.has("contrast")) {
                    isContrast = color.getBoolean("contrast");
                }
            }
        } catch (JSONException e) {
        }
        return isContrast;
    }

    /**
     * False unless TestSuite.isColorConfigurable is present and reads as true; the value is logged
     * before returning.
     */
    public boolean isColorConfigurable(Context context) {
        boolean isColorConfigurable = false;
        String testSuite = getTestSuite(context);
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("isColorConfigurable")) {
                isColorConfigurable = testSuiteJSON.getBoolean("isColorConfigurable");
            }
        } catch (JSONException e) {
        }
        Log.e("DSDK-6135", "Json util isColorConfigurable " + isColorConfigurable);
        return isColorConfigurable;
    }

    /**
     * Color.parseColor throws IllegalArgumentException for strings it cannot read. The color
     * getters use this check so that a bad value falls back to the resource instead of escaping.
     */
    public final boolean isValidColor(String color) {
        try {
            Color.parseColor(color);
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * Reads logs_api_key from the "test_suite" preference, not from the one that holds results.
     * Returns "NA" when the key is absent or the suite is unreadable.
     */
    public String getApiKey(Context context) {
        String apiKey = "NA";
        String testSuite = getTestSuiteForApiKey(context);
        Log.d("BMP", "getApiKey testSuite loaded");
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("logs_api_key")) {
                apiKey = testSuiteJSON.getString("logs_api_key");
            }
        } catch (JSONException e) {
        }
        return apiKey;
    }

    /**
     * Plain read of the "test_suite" preference, with "NA" when unset; getApiKey and isRoboticsOn
     * go through it.
     */
    public String getTestSuiteForApiKey(Context context) {
        AppUtils appUtils = new AppUtils(context);
        return appUtils.getPrefString("test_suite", "NA");
    }


    /**
     * False unless robotics_integration is present and reads as true in the "test_suite"
     * preference.
     */
    public boolean isRoboticsOn(Context context) {
        String testSuite = getTestSuiteForApiKey(context);
        boolean roboticsIntegration = false;
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");
            if (testSuiteJSON.has("robotics_integration")) {
                roboticsIntegration = testSuiteJSON.getBoolean("robotics_integration");
            }
        } catch (JSONException e) {
        }
        return roboticsIntegration;
    }


    /**
     * Ends by saving the chosen name under MARKET_NAME. A missing key, an unreadable suite, or a
     * stored value of "NA" in any letter case all fall back to AppUtils.getMarketName. Example:
     * marketName "na" leads to the device lookup.
     */
    public String getMarketNameFromJSON(Context context) {
        String testSuite = getTestSuite(context);
        String marketName = "NA";
        AppUtils appUtils = new AppUtils(context);

        try {
            JSONObject jsonObject = new JSONObject(testSuite);
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");

            if (testSuiteJSON.has("marketName")) {
                marketName = testSuiteJSON.getString("marketName");
            } else {
                marketName = "NA";
            }
            LoggerSDK.getInstance().debugIssue(" ###====marketName ###====: " + marketName);

        } catch (JSONException e) {
        }

        if (marketName.equalsIgnoreCase("NA")) {
            marketName = appUtils.getMarketName();
        }

        appUtils.savePrefString("MARKET_NAME", marketName);
        return marketName;
    }

    /**
     * Starts from the bundled title string. Only in mode 0 is TestSuite.text.brandTitleTextKey
     * read, and "NA" or blank text such as "  " keeps the default. Other modes never read the key.
     */
    public String getBrandTitleText(Context context) {
        String sdk_brandTitleText = context.getResources().getString(R.string.sdk__generic_test_title);

        if (isFOHMode(context)) {
            String testSuiteJsonString = getTestSuite(context);
            try {
                //create json object from testSuiteJsonString
                JSONObject jsonObjectData = new JSONObject(testSuiteJsonString);

                //extract key testSuite from json object
                JSONObject testSuiteJSONObject = jsonObjectData.getJSONObject("TestSuite");

                //extract key "text" from testsuite json object
                if (testSuiteJSONObject.has("text")) {
                    JSONObject tsJSONObject = testSuiteJSONObject.getJSONObject("text");
                    if (tsJSONObject.has("brandTitleTextKey")) {
                        String quickCheckValue = tsJSONObject.getString("brandTitleTextKey");
                        if (!(quickCheckValue.equals("NA") || quickCheckValue.trim().isEmpty())) {
                            sdk_brandTitleText = quickCheckValue;
                        }
                    }
                }
            } catch (JSONException e) {
            }
        }
        return sdk_brandTitleText;
    }

    /**
     * Get the stress test load names enabled in the test suite for this device
     *
     * @param context
     * @param childId
     * @return
     */
    public ArrayList<String> getStressTestConfig(Context context, int childId) {
        // Checks 11 stress load names in a fixed order for this childId, and the returned list
        // keeps that order. The suite comes from "test_suite", or from AppUtils.readConfigFile
        // when that is "NA". A failure is sent to the cloud logger and returns the names collected
        // so far.
        ArrayList<String> config_list = new ArrayList<>();
        String config = "NA";
        try {

            List<String> confiList = new ArrayList<>();


            confiList.add("webcall");
            confiList.add("animation");
            confiList.add("bluetooth");
            confiList.add("gps");
            confiList.add("threads");
            confiList.add("wifi");
            confiList.add("brightness");
            confiList.add("flash");
            confiList.add("vibration");
            confiList.add("frequency");
            confiList.add("videorecording");

            AppUtils appUtils = new AppUtils(context);
            config = appUtils.getPrefString("test_suite", "NA");
            if (config.equalsIgnoreCase("NA")) {
                config = appUtils.readConfigFile();
            }
            //create json object from testSuite
            DocumentContext read = JsonPath.using(Configuration.defaultConfiguration()).parse(config);
            for (int i = 0; i < confiList.size(); i++) {
                // Each name is tested against the same path prefix for childId.
                // configureLoadingMap catches its own errors, so one failing name does not stop
                // the loop.
                boolean isConfigEnable = configureLoadingMap(context, childId, confiList.get(i), SDKTestConfigConstant.getStressTestLoadingPath(childId), read);
                if (isConfigEnable) {
                    config_list.add(confiList.get(i));
                }
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().infoLogOnCloud(context, Log.ERROR, TAG, "initConfiguration", "exception " + ex.getMessage());
        }

        return config_list;

    }

    /**
     * Check whether a stress load is enabled for the device category.
     *
     * @param context
     * @param childId
     * @param configName
     * @param path
     * @param read
     */
    public final boolean configureLoadingMap(Context context, int childId, String configName, String path, DocumentContext read) {
        // Reads the path "$.TestSuite." + path + deviceCategory + "." + configName, for example
        // "$.TestSuite.<path><category>.gps". Only a json-smart array whose first element is true
        // counts, and then isConfigON can still turn it off for this device. An "ERROR" category,
        // a missing path or a non-boolean value leaves false. The device category is recomputed
        // for every name.
        try {
            boolean isEnable = false;
            String deviceCategory = getDeviceCategory(context, childId);
            Log.d("6308", "deviceCategory" + deviceCategory);
            Object configValue = read.read("$.TestSuite." + path + deviceCategory + "." + configName);
            if (configValue instanceof net.minidev.json.JSONArray) {
                boolean booleanValue = (boolean) ((net.minidev.json.JSONArray) configValue).get(0);
                if (booleanValue) {
                    isEnable = isConfigON(context, configName);
                }
            }
            return isEnable;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Requires a battery capacity of at least 1500 and at least one battery, both from AppUtils's
     * stress getters. Otherwise it returns "ERROR", which then becomes part of the path read in
     * configureLoadingMap. Example: capacity 1200 gives "ERROR" whatever the count.
     */
    public final String getDeviceCategory(Context context, int childId) {

        //get capacity of battery from config
        int batteryCapacity = new AppUtils(context).getStressBatteryCapacity(context, childId);
        // Get number of battery from config.
        int batteryCount = new AppUtils(context).getStressNumberOfBattery(context, childId);
        // Get device category as per the battery capacity and battery count.
        if (batteryCapacity >= 1500 && batteryCount > 0) {
            return new DeviceUtils(context).getDeviceCategory(context, batteryCapacity, batteryCount);
        } else {
            return "ERROR";
        }
    }

    /**
     * Based on configuration the load method is selected to generate the load
     *
     * @param context
     * @param config  is to identify the load method
     * @return
     */
    public final boolean isConfigON(Context context, String config) {
        // Unknown names return false. gps is off for one device make, and threads is off for one
        // model or that same make, all matched ignoring case. Every other listed load is on.
        switch (config) {
            case "webcall":
                return true;
            case "animation":
                return true;
            case "bluetooth":
                return true;
            case "gps":
                if (new AppUtils(context).getMake().equalsIgnoreCase("HUAWEI")) {
                    return false;
                } else {
                    return true;
                }

            case "threads": {
                AppUtils appUtils = new AppUtils(context);
                if (appUtils.getModel().equalsIgnoreCase("A1601") || appUtils.getMake().equalsIgnoreCase("HUAWEI")) {
                    return false;
                } else {
                    return true;
                }
            }

            case "wifi":
                return true;
            case "brightness":
                return true;
            case "flash":
                return true;
            case "vibration":
                return true;
            case "frequency":
                return true;
            case "videorecording":
                return true;
            default:
                return false;
        }
    }

    /**
     * read autoscanfingerprint flag
     *
     * @param testConfig config parsed
     * @return
     * @throws Exception
     */
    public boolean isAutoscanFingerprint(String testConfig) throws Exception {
        //create json object from testSuite
        JSONObject jsonObject = new JSONObject(testConfig);
        // Takes one test entry as a string. A missing config throws "Config error", and a missing
        // autoscanenabled key returns false. A value that is neither boolean nor "true"/"false"
        // makes getBoolean throw, and that propagates.
        Log.e("SD-6240", "isAutoscanFingerprintEnabled jsonObject= " + jsonObject);
        if (!jsonObject.has("config")) {
            Log.e("SD-6240", "isAutoscanFingerprintEnabled KEY_TEST_CONFIG not present");
            throw new Exception("Config error");
        }
        JSONObject configJSON = jsonObject.getJSONObject("config");
        Log.e("SD-6240", "isAutoscanFingerprintEnabled configJSON= " + configJSON);
        if (configJSON.has("autoscanenabled")) {
            boolean isAutoscanEnabled = configJSON.getBoolean("autoscanenabled");
            Log.e("SD-6240", "isAutoscanFingerprintEnabled isAutoscanFingerprintEnabled= " + isAutoscanEnabled);
            return isAutoscanEnabled;
        }
        Log.e("SD-6240", "isAutoscanFingerprintEnabled isAutoscanFingerprintEnabled= " + "default is false");
        return false;
    }

    /**
     * A missing watchSupportedTestIds array throws inside the try and is caught, so the caller
     * gets an empty list. The cast needs Integer elements, and the first other element ends the
     * loop, keeping the ids read before it.
     */
    public ArrayList<Integer> getWatchSupportedTestIds(Context context, String testSuite) throws Exception {

        ArrayList<Integer> watchSupportedTestId = new ArrayList<>();
        try {
            //create json object from testSuite
            JSONObject jsonObject = new JSONObject(testSuite);
            //extract key testSuite from json object
            JSONObject testSuiteJSON = jsonObject.getJSONObject("TestSuite");

            if (!testSuiteJSON.has("watchSupportedTestIds")) {
                LoggerSDK.getInstance().log(context, Log.DEBUG, TAG,
                        "getWatchSupportedTestIds ", "error: WatchSupporteTestIDs array not present ");
                throw new Exception("Config error: WatchSupporteTestIDs array not present");
            }

            JSONArray jsonArray = testSuiteJSON.getJSONArray("watchSupportedTestIds");
            for (int i = 0; i < jsonArray.length(); i++) {
                int testRelatedId = (int) jsonArray.get(i);
                watchSupportedTestId.add(testRelatedId);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return watchSupportedTestId;
    }


    /**
     * A fixed set of 15 parent ids. getDefaultReasonCodeForChildResult builds children for only
     * three of them, and updateDefaultReasonCode uses this set to decide whether to ask.
     */
    public final boolean isParentChildTest(int testId) {
        if (testId == 2002
                || testId == 2008
                || testId == 2011
                || testId == 2013
                || testId == 5003
                || testId == 8009
                || testId == 8022
                || testId == 9001
                || testId == 8018
                || testId == 8019
                || testId == 20001
                || testId == 20002
                || testId == 10001
                || testId == 10002
                || testId == 10003) {
            return true;
        }
        return false;
    }

    /**
     * Only testId 0 reports support; every real test id returns false.
     */
    public boolean isTestProgressEventSupported(int testId) {
        if (testId == 0) {
            return true;
        }
        return false;
    }


}
