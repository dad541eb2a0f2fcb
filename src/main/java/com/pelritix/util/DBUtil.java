/*
 * Keeps per-test results in two SDKDatabaseHelper tables, a journey table for the current run and
 * a device history table, with each Result stored as its toJSON() form.
 * loadDefaultTestResultInJourneyTable seeds one placeholder row per test before a run. The
 * seven-argument updateResultData merges a finished result with the stored config and timing, then
 * saveTestResult passes it to the three-argument updateResultData, which upserts the journey row
 * and then the history row. getJourneyTestResultList reads the journey rows back, flattens parent
 * and child results into one TestSuite keyed by test ID, and syncs each entry into history. Each
 * method that touches the database opens its own helper for that call and closes it afterwards.
 */
package com.pelritix.util;

import android.content.Context;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.communicator.TestSuite;
import com.pelritix.database.SDKDatabaseHelper;
import com.pelritix.providers.JsonUtil;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

public class DBUtil {


    public static final String TAG = "DBUtil";


    /**
     * Writes a row with test result 2 for each ID in list order, and reason and journey state
     * depend on device support. For example, with executionMode 6 and test 1005 on a device where
     * isSimSupportedOnDevice is false, the row gets reason 113, journey state 1 and supported
     * state 0. A supported test gets reason 116 and journey state 0.
     */
    public void loadDefaultTestResultInJourneyTable(Context context, List<Integer> testIDList, int executionMode) throws Exception {


        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(context);

        try {

            JsonParser parser = new JsonParser();
            JsonUtil jsonUtil = new JsonUtil();

            for (int i = 0; i < testIDList.size(); i++) {
                Result result = new Result();
                result.setTestId(testIDList.get(i));
                result.setTestResult(2);


                long insertResult = 0;
                int supportedState = getTestSupportedState(context, testIDList.get(i));
                int journeyState = 0;

                Log.e("DB_BACK_FLOW ", "loadDefaultTestResultInJourneyTable testID " + testIDList.get(i));
                Log.e("BOH_SUPPORTED_ISSUE ", "supportedState " + supportedState);

                if (supportedState == 0) {
                    // These two IDs always get 112 when unsupported, and 1005 and 1008 get 112
                    // only when the SIM check passes.
                    if (testIDList.get(i) == 2002 || testIDList.get(i) == 5008) {
                        result.setReasonCode(112);
                    } else if (testIDList.get(i) == 1005 || testIDList.get(i) == 1008) {
                        boolean isSIMSupported = new AppUtils(context).isSimSupportedOnDevice(testIDList.get(i));
                        if (isSIMSupported) {
                            result.setReasonCode(112);
                        } else {
                            result.setReasonCode(113);
                        }
                    } else {
                        result.setReasonCode(113);
                    }
                    journeyState = getJourneyStateForNonSupportedTest(executionMode);
                    result.setTestStartTime(System.currentTimeMillis());
                    result.setTestEndTime(System.currentTimeMillis());
                    result.setTestDuration(0);
                } else {
                    result.setReasonCode(116);
                }

                // Timing is zeroed for every seeded row, whichever support branch ran above.
                result.setTestDuration(0);
                result.setTestStartTime(0);
                result.setTestEndTime(0);
                result.setExecutionMode(executionMode);
                // The config is turned into a string and parsed back into a Gson JsonObject. If
                // the config is not a JSON object, the cast throws and the shared catch below ends
                // the loop, so rows already inserted stay and later IDs are skipped.
                result.setTestConfig((JsonObject) parser.parse(jsonUtil.getTestConfig(context, testIDList.get(i)).toString()));


                // Arguments in order are test ID, journey state, supported state, the status value
                // 2, and the serialized Result.
                insertResult = sdkDatabaseHelper.insertJourneyResult(testIDList.get(i), journeyState, supportedState, 2, result.toJSON());

                LoggerSDK.getInstance().debugIssue("DbUtil loadDefaultTestResultInJourneyTable insertResult " + insertResult);

            }


        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(context, Log.ERROR, TAG, "loadDefaultTestResultInJourneyTable", "exception " + e.getMessage());
            LoggerSDK.getInstance().debugIssue("loadDefaultTestResultInJourneyTable  exception " + e.getMessage());
        } finally {
            sdkDatabaseHelper.close();
        }

    }

    /**
     * Sets only the journey state of this test's row to 0 through updateJourneyState.
     */
    public void updateTestResultToDefault(Context context, int testID, int executionMode) {
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(context);
        try {

            sdkDatabaseHelper.updateJourneyState(testID, 0);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sdkDatabaseHelper.close();
        }
    }

    /**
     * The reasonCode argument is applied only when no Result is passed, in which case a new Result
     * with test result 2 is built. When resetTestTimeAndDuration is true, the saved timing is
     * zeroed. Otherwise the timing runs from the stored start time to now. The execution mode
     * saved is the one supplied by JsonUtil.
     */
    public void updateResultData(Context context, int mTestID, Result mTestResult, int reasonCode, boolean setCompleted, boolean resetTestTimeAndDuration, int executionMode) {

        try {

            Result result = null;

            if (mTestResult == null) {
                result = new Result();
                result.setTestId(mTestID);
                result.setReasonCode(reasonCode);
                result.setTestResult(2);
            } else {
                result = mTestResult;
            }


            Log.e("V2_REBASE", "DbUtils updateResultData mTestID " + mTestID);

            // The stored row must be read before updateResult, because its test config is copied
            // onto the outgoing result. If the read returns null, updateResult throws, and the
            // catch below only logs it.
            Result dbTestResult = getTestResult(context, mTestID);
            dbTestResult = updateResult(context, result, dbTestResult, getTestStartTime(context, mTestID), resetTestTimeAndDuration);
            LoggerSDK.getInstance().dbLogs("DBUtil setBackPressResult updateResultData $$$$$###### " + dbTestResult.toJSON());
            Log.e("DSDK-6177", " dbutil updateResultData " + dbTestResult.toJSON());
            saveTestResult(context, dbTestResult, executionMode);


        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(context, Log.ERROR, TAG, "updateJourneyTestResult", "exception " + e.getMessage());
        }
    }


    public void updateTestStartTime(Context context, int testId, int testState) {
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(context);
        try {
            sdkDatabaseHelper.updateTestTime(testId, testState);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sdkDatabaseHelper.close();
        }
    }


    /**
     * Delegates to the three-argument updateResultData, which does all the writing.
     */
    public final void saveTestResult(Context mContext, Result result, int executionMode) {
        LoggerSDK.getInstance().dbLogs(" saveTestResult result " + result.toJSON());
        updateResultData(mContext, result, executionMode);
    }


    /**
     * Inserts or updates the journey row first, and then applies the history rules. A new journey
     * row gets journey state 1 and a supported state freshly computed from the device.
     */
    public final void updateResultData(Context mContext, Result result, int executionMode) {
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(mContext);

        LoggerSDK.getInstance().dbLogs(" updateResultData result " + result.toJSON());

        try {
            boolean journeyResultPresent = sdkDatabaseHelper.isJourneyResultPresent(result.getTestId());
            if (journeyResultPresent) {
                LoggerSDK.getInstance().dbLogs(" updateResultData journey result already present --> update testid " + result.getTestId());
                Log.e("DSDK-6177", " dbutil updateResultData isJourneyResultPresent ");
                sdkDatabaseHelper.updateJourneyTestResult(result.getTestId(), executionMode, result.getTestResult(), result.toJSON(), System.currentTimeMillis());
            } else {
                LoggerSDK.getInstance().dbLogs(" updateResultData journey result not present --> insert testid " + result.getTestId());
                Log.e("DSDK-6177", " dbutil updateResultData isJourneyResultPresent false ");
                int supportedState = getTestSupportedState(mContext, result.getTestId());
                sdkDatabaseHelper.insertJourneyResult(result.getTestId(), 1, supportedState, result.getTestResult(), result.toJSON());
            }

            // History rules are the same as in updateHistoryTable, so keep the two in step.
            // Results 0 and 1 overwrite history. A result of 2 overwrites only when the stored
            // result is also 2, the reason codes differ, and the stored reason is not 113, and the
            // status then written is 1. For example, stored 2/116 with new 2/112 becomes status 1,
            // while stored 2/113 stays as it is. Any other result value leaves an existing history
            // row untouched.
            if (sdkDatabaseHelper.isHistoryResultPresent(result.getTestId())) {
                if (result.getTestResult() == 1 || result.getTestResult() == 0) {
                    sdkDatabaseHelper.updateDeviceHistoryTable(result.getTestId(), result.getTestResult(), result.toJSON());
                } else if (result.getTestResult() == 2) {
                    Result mHistoryResult = sdkDatabaseHelper.getHistoryResult(result.getTestId()); // stored reason code 113 is kept
                    if (mHistoryResult.getTestResult() == 2 && mHistoryResult.getReasonCode() != result.getReasonCode() && mHistoryResult.getReasonCode() != 113) {
                        sdkDatabaseHelper.updateDeviceHistoryTable(result.getTestId(), 1, result.toJSON());
                    }
                }
            } else {
                sdkDatabaseHelper.insertResultDeviceHistoryResultTable(result.getTestId(), result.getTestResult(), result.toJSON());
            }
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().dbLogs(" updateResultData exception " + e.getMessage());
        } finally {
            sdkDatabaseHelper.close();
        }


    }

    /**
     * Applies only the history half of the three-argument updateResultData, with the same rules:
     * insert if absent, overwrite for 0 or 1, and for 2 only when the reason differs from a stored
     * non-113 reason on a stored result of 2.
     */
    public final void updateHistoryTable(Context context, Result result) {
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(context);
        try {
            if (sdkDatabaseHelper.isHistoryResultPresent(result.getTestId())) {

                if (result.getTestResult() == 1 || result.getTestResult() == 0) {
                    sdkDatabaseHelper.updateDeviceHistoryTable(result.getTestId(), result.getTestResult(), result.toJSON());
                } else if (result.getTestResult() == 2) {
                    Result mHistoryResult = sdkDatabaseHelper.getHistoryResult(result.getTestId()); // stored reason code 113 is kept
                    if (mHistoryResult.getTestResult() == 2 && mHistoryResult.getReasonCode() != result.getReasonCode() && mHistoryResult.getReasonCode() != 113) {
                        sdkDatabaseHelper.updateDeviceHistoryTable(result.getTestId(), 1, result.toJSON());
                    }
                }
            } else {
                sdkDatabaseHelper.insertResultDeviceHistoryResultTable(result.getTestId(), result.getTestResult(), result.toJSON());
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sdkDatabaseHelper.close();
        }
    }

    /**
     * Sets journey state 1 on every test ID that returnJourneyPendingTestIDList reports, one
     * update per ID.
     */
    public void updatePendingResults(Context context, int reasonCode, int testRespType) {
        LoggerSDK.getInstance().debugIssue("updatePendingResults ");
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(context);
        ArrayList<Integer> journeyPendingTestIDList = sdkDatabaseHelper.returnJourneyPendingTestIDList();
        for (int i = 0; i < journeyPendingTestIDList.size(); i++) {

            LoggerSDK.getInstance().debugIssue(" dbutils updatePendingResults testId " + journeyPendingTestIDList.get(i));
            Log.e("CHILD_RESULT_CLOSE_ALL", "updatePendingResults testID " + journeyPendingTestIDList.get(i));

            sdkDatabaseHelper.updateJourneyState(journeyPendingTestIDList.get(i), 1);
        }
        sdkDatabaseHelper.close();

    }

    /**
     * Thin wrapper that returns whatever returnFirstJourneyTest yields and then closes the helper.
     */
    public int getFirstJourneyTestID(Context context) {
        LoggerSDK.getInstance().dbLogs("getFirstJourneyTestID ");
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(context);
        int firstJourneyTestID = sdkDatabaseHelper.returnFirstJourneyTest();
        sdkDatabaseHelper.close();
        return firstJourneyTestID;
    }

    public ArrayList<Integer> getPendingJourneyTestIDList(Context context) {
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(context);
        ArrayList<Integer> testIDArrayList = sdkDatabaseHelper.returnJourneyPendingTestIDList();
        sdkDatabaseHelper.close();

        return testIDArrayList;
    }

    /**
     * Builds the TestSuite from the journey rows. The LinkedHashMap holds one Result per test ID
     * in insertion order, so the ID list and the result list line up index by index. Putting an
     * existing key keeps its old position, but removing it and putting it again moves it to the
     * end, which is why several branches remove before they put. If an exception is thrown, the
     * suite is returned without its lists or transaction ID.
     */
    public TestSuite getJourneyTestResultList(Context context) {
        LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "getJourneyTestResultList", " fetching journey result from db");

        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(context);
        TestSuite testSuite = new TestSuite();

        try {
            LinkedHashMap<Integer, Result> hashMap = new LinkedHashMap<>();
            ArrayList<Result> journeyResultList = sdkDatabaseHelper.returnJourneyResults();
            new AppUtils(context).getPrefInt("sf_code", 116);

            if (journeyResultList != null && journeyResultList.size() > 0) {
                for (int i = 0; i < journeyResultList.size(); i++) {

                    Result mResult = journeyResultList.get(i);

                    if (isParentChildTest(mResult.getTestId())) {

                        LoggerSDK.getInstance().dbLogs(" getJourneyTestResultList parent child");

                        // A reason of 116 is replaced by the stored "sf_code" preference. Because
                        // the preference defaults to 116, the reason stays 116 when the preference
                        // is not set.
                        int reason = new AppUtils(context).getPrefInt("sf_code", 116);

                        if (mResult.getReasonCode() == 116) {
                            mResult.setReasonCode(reason);
                        }

                        hashMap.put(mResult.getTestId(), mResult);

                        updateHistoryTable(context, mResult);


                        // Nested results are flattened two levels deep. A child that is itself a
                        // parent-child test contributes its own children too. Children are put
                        // without removal, so an ID already in the map keeps its earlier position
                        // but takes the newer Result.
                        if (mResult.getChildTestResult() != null) {
                            ArrayList<Result> childTestList = mResult.getChildTestResult();
                            if (childTestList.size() > 0) {
                                for (int j = 0; j < childTestList.size(); j++) {


                                    LoggerSDK.getInstance().dbLogs(" getJourneyTestResultList adding child result");

                                    hashMap.put(childTestList.get(j).getTestId(), childTestList.get(j));
                                    updateHistoryTable(context, childTestList.get(j));

                                    if (isParentChildTest(childTestList.get(j).getTestId())) {
                                        Result childResult = childTestList.get(j);
                                        if (childResult.getChildTestResult() != null) {
                                            ArrayList<Result> childResults = childResult.getChildTestResult();
                                            if (childResults.size() > 0) {
                                                for (int k = 0; k < childResults.size(); k++) {
                                                    LoggerSDK.getInstance().dbLogs(" getJourneyTestResultList adding root child result");

                                                    hashMap.put(childResults.get(k).getTestId(), childResults.get(k));
                                                    updateHistoryTable(context, childResults.get(k));
                                                }
                                            }
                                        }
                                    }
                                }
                            } else {
                                Log.e("DSDK-6203", "getJourneyTestResultList ####  parent child but child not present " + mResult.getTestId());
                            }
                        } else {
                            Log.e("DSDK-6203", "getJourneyTestResultList ####  parent child but child is null " + mResult.getTestId());

                            // The parent was put into the map just above, so this branch runs and
                            // first drops that entry so it can be placed again at the end.
                            if (hashMap.containsKey(mResult.getTestId())) {
                                hashMap.remove(mResult.getTestId());

                                // For 5003, the entries 5051 and 5052 are dropped from the map,
                                // and only the parent is put back.
                                if (mResult.getTestId() == 5003) {
                                    if (hashMap.containsKey(5051)) {
                                        hashMap.remove(5051);
                                    }
                                    if (hashMap.containsKey(5052)) {
                                        hashMap.remove(5052);
                                    }
                                    hashMap.put(mResult.getTestId(), mResult);

                                } else if (canChildResultBuildWithoutExecution(mResult.getTestId())) {


                                    // The parent's reason code, after any sf_code swap, becomes
                                    // the reason code for every generated child, and the parent
                                    // itself is then marked 115. For example, parent 2002 with
                                    // reason 113 gets default children with reason 113, and the
                                    // parent's reason becomes 115.
                                    int failReasonCode = mResult.getReasonCode();
                                    ArrayList<Result> childTestArrayList = getChildTestResults(context, mResult.getTestId(), failReasonCode);
                                    mResult.setChildTestResult(childTestArrayList);
                                    mResult.setReasonCode(115);
                                    hashMap.put(mResult.getTestId(), mResult);

                                    // Each generated child is removed and put again so that it
                                    // follows its parent in the order, even if the ID was added
                                    // earlier.
                                    for (int j = 0; j < childTestArrayList.size(); j++) {
                                        if (hashMap.containsKey(childTestArrayList.get(j).getTestId())) {
                                            hashMap.remove(childTestArrayList.get(j).getTestId());
                                        }
                                        hashMap.put(childTestArrayList.get(j).getTestId(), childTestArrayList.get(j));
                                    }
                                } else {
                                    hashMap.put(mResult.getTestId(), mResult);
                                }
                            }

                        }
                    } else {
                        LoggerSDK.getInstance().dbLogs(" getJourneyTestResultList dedicated");

                        int reason = new AppUtils(context).getPrefInt("sf_code", 116);

                        if (mResult.getReasonCode() == 116) {
                            mResult.setReasonCode(reason);
                        }

                        // The remove followed by put moves a repeated ID to the end, so the last
                        // row seen fixes both the value and the position.
                        if (hashMap.containsKey(mResult.getTestId())) {
                            LoggerSDK.getInstance().dbLogs(" getJourneyTestResultList dedicated testID list contains current test");
                            hashMap.remove(mResult.getTestId());
                        }

                        hashMap.put(mResult.getTestId(), mResult);
                        updateHistoryTable(context, mResult);

                    }
                }
            }

            // Both lists come from the same map, so index i of the IDs matches index i of the
            // results.
            ArrayList<Integer> updatedTestIdList = new ArrayList<>(hashMap.keySet());
            ArrayList<Result> updatedResultList = new ArrayList<>(hashMap.values());

            testSuite.setTestIdList(updatedTestIdList);
            testSuite.setResultList(updatedResultList);
            testSuite.setTransactionID(new AppUtils(context).getTransactionID());

            LoggerSDK.getInstance().debugIssue("-----------Journey Result session loop -------------");

            for (int i = 0; i < updatedResultList.size(); i++) {

                LoggerSDK.getInstance().log(context, Log.DEBUG, TAG, "DiagnosticsTestResult ====== ", " result:- " + updatedResultList.get(i).toJSON());


            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sdkDatabaseHelper.close();
        }
        return testSuite;
    }

    /**
     * Picks the JsonUtil builder by parent ID, and any other ID gets an empty list. The ten IDs
     * handled here are exactly those that canChildResultBuildWithoutExecution accepts, so keep the
     * two in step.
     */
    public final ArrayList<Result> getChildTestResults(Context context, int testID, int reasonCode) {
        ArrayList<Result> childTestArrayList = new ArrayList<>();
        JsonUtil jsonUtil = new JsonUtil();

        if (testID == 10002) {
            childTestArrayList = jsonUtil.getAssistedChildTestsDefaultResult(context, testID, reasonCode);
        } else if (testID == 20001) {
            childTestArrayList = jsonUtil.getTouchSpeakerMicPairChildTestsDefaultResult(context, testID, reasonCode);
        } else if (testID == 20002) {
            childTestArrayList = jsonUtil.getVolumeBackCameraPairChildTestsDefaultResult(context, testID, reasonCode);
        } else if (testID == 2008) {
            childTestArrayList = jsonUtil.getSPenChildTestsDefaultResult(context, testID, reasonCode);
        } else if (testID == 30001) {
            childTestArrayList = jsonUtil.getUnfoldedGroupChildTestsDefaultResult(context, testID, reasonCode);
        } else if (testID == 10001) {
            childTestArrayList = jsonUtil.getQuickCheckChildTestsDefaultResult(context, testID, reasonCode);
        } else if (testID == 9001) {
            childTestArrayList = jsonUtil.getStressChildsTestsDefaultResult(context, testID, reasonCode);
        } else if (testID == 2002) {
            childTestArrayList = jsonUtil.getScreenCrackChildTestDefaultResult(context, testID, reasonCode);
        } else if (testID == 8018) {
            childTestArrayList = jsonUtil.getAutoFrontBackChildTestsDefaultResult(context, testID, reasonCode);
        } else if (testID == 8019) {
            childTestArrayList = jsonUtil.getAutoFrontBackVideoChildTestsDefaultResult(context, testID, reasonCode);
        }

        return childTestArrayList;
    }

    /**
     * Returns the stored journey Result for the test, as given by getJourneyResult.
     */
    public Result getTestResult(Context mContext, int testID) {

        LoggerSDK.getInstance().dbLogs(" getTestResult testID " + testID);

        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(mContext);
        Result result = sdkDatabaseHelper.getJourneyResult(testID);
        sdkDatabaseHelper.close();
        return result;
    }

    /**
     * Returns the start time stored for the test, and updateResult uses it as the start of the
     * measured duration.
     */
    public long getTestStartTime(Context mContext, int testID) {
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(mContext);

        long jStartTime = sdkDatabaseHelper.getTestStartTime(testID);
        sdkDatabaseHelper.close();

        LoggerSDK.getInstance().dbLogs(" getTestStartTime " + jStartTime);

        return jStartTime;
    }

    public ArrayList<Integer> returnJourneyTestIDList(Context delegateContext) {
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(delegateContext);
        ArrayList<Integer> journeyTestIDList = sdkDatabaseHelper.returnJourneyTestIDList();
        sdkDatabaseHelper.close();
        return journeyTestIDList;
    }

    /**
     * Reports whether the helper finds a valid journey result for this test, and the helper
     * decides what counts as valid.
     */
    public boolean isValidResultState(Context mContext, int testID) {
        LoggerSDK.getInstance().dbLogs(" isValidResultState ");
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(mContext);
        boolean isValidResultState = sdkDatabaseHelper.isValidJourneyResultPresent(testID);
        sdkDatabaseHelper.close();
        return isValidResultState;
    }

    /**
     * Asks the helper for the next test ID to perform.
     */
    public int getNextAvailableTestID(Context mContext) {
        SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(mContext);
        int nextAvailableTestID = sdkDatabaseHelper.getNextTestIDtoPerform();
        sdkDatabaseHelper.close();
        return nextAvailableTestID;
    }

    /**
     * Maps device support to the supportedState value stored in journey rows, 1 for supported and
     * 0 for not supported.
     */
    public final int getTestSupportedState(Context context, int testID) {
        boolean isFeatureSupportedOnDevice = new AppUtils(context).isFeatureSupportedOnDevice(context, testID);
        return isFeatureSupportedOnDevice ? 1 : 0;
    }


    /**
     * Changes the passed result in place and returns it. dbTestResult must be non-null because its
     * config is read first. When isTestingStarted is false, for example with a start of 1000 and a
     * current time of 4000, the duration is 3000, the start is 1000 and the end is 4000. The two
     * clock reads can differ by a millisecond. The execution mode always comes from JsonUtil, not
     * from the caller.
     */
    public final Result updateResult(Context context, Result result, Result dbTestResult, long dbStartTime, boolean isTestingStarted) {
        JsonUtil mJsonUtil = new JsonUtil();
        JsonObject testConfig = dbTestResult.getTestConfig();

        if (isTestingStarted) {
            result.setTestDuration(0);
            result.setTestStartTime(0);
            result.setTestEndTime(0);
        } else {
            result.setTestDuration(System.currentTimeMillis() - dbStartTime);
            result.setTestStartTime(dbStartTime);
            result.setTestEndTime(System.currentTimeMillis());
        }
        result.setTestConfig(testConfig);
        result.setExecutionMode(mJsonUtil.getExecutionMode(context));
        return result;
    }

    /**
     * Returns the journey state stored for a non supported test:
     * 1 for execution modes 1 and 6, otherwise 0.
     *
     * @param executionMode
     * @return
     */

    public final int getJourneyStateForNonSupportedTest(int executionMode) {


        return 1 == executionMode ||
                6 == executionMode ? 1 : 0;
    }


    /**
     * Creates the journey table only when isJourneyTableExists reports it missing. Exceptions are
     * logged and not passed on.
     */
    public void checkJourneyTable(Context context) {

        try {
            SDKDatabaseHelper sdkDatabaseHelper = new SDKDatabaseHelper(context);
            if (sdkDatabaseHelper.isJourneyTableExists()) {
                LoggerSDK.getInstance().debugIssue("DBUtil checkJourneyTable JourneyTable present ");
            } else {

                LoggerSDK.getInstance().debugIssue("DBUtil checkJourneyTable JourneyTable not present ");
                sdkDatabaseHelper.createJourneyTable();

            }
            sdkDatabaseHelper.close();
        } catch (Exception e) {
            LoggerSDK.getInstance().debugIssue("DBUtil checkJourneyTable exception  " + e.getMessage());
            e.printStackTrace();
        }

    }

    /*
    * Parent tests whose default child results can be built without running the test.
    *  */
    public final boolean canChildResultBuildWithoutExecution(int testID) {
        // Every ID accepted here is also in isParentChildTest, which getJourneyTestResultList
        // checks first.
        if (testID == 2002 || testID == 2008 || testID == 9001 || testID == 30001 || testID == 8018 || testID == 8019 || testID == 10001 || testID == 10002 || testID == 20001 || testID == 20002) {
            return true;
        } else {
            return false;
        }
    }

    public boolean isParentChildTest(int testID) {
        // Fifteen IDs whose stored results may carry nested child results. The five of them not
        // accepted by canChildResultBuildWithoutExecution (5003, 2011, 8022, 8009, 10003) are put
        // back unchanged when their children are null, and 5003 additionally drops 5051 and 5052.
        if (testID == 2002 || testID == 2008 || testID == 5003 || testID == 30001 || testID == 2011 || testID == 8018 || testID == 8019 || testID == 8022 || testID == 8009 || testID == 9001 || testID == 20001 || testID == 20002 || testID == 10001 || testID == 10002 || testID == 10003) {
            return true;
        } else {
            return false;
        }
    }


}
