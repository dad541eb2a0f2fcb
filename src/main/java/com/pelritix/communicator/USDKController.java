/*
 * Runs a diagnostic test journey on top of a journey table in the database and a few preference
 * keys. setUpDiagnostics stores the device type and execution mode and seeds the table,
 * getErrorModel vets the stored setup, and launchDiagnostics starts the first pending test, plus
 * the background QCB test 10003 when the mode allows it. Each test is a container activity chosen
 * by test ID; startNextTest and startPreviousTest move along the table, and finishExecution
 * collects every result into a TestSuite for ResultCommunicator. The mode and device_type keys
 * read back as 0 until set, so setUpDiagnostics must run before the other methods.
 */
package com.pelritix.communicator;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.pelritix.PelriTix;
import com.pelritix.common.LoggerSDK;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.TestsContainerProvider;
import com.pelritix.testlogic.QCBParallelExecution;
import com.pelritix.testlogic.QuickCheckBackgroundTest;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DBUtil;
import com.pelritix.util.LibConstants;
import com.pelritix.watch.providers.TestsContainerProviderWatch;

import java.util.ArrayList;
import java.util.List;

public class USDKController {

    public final String TAG = "USDKController";

    /**
     * Context for preferences, database access and activity launches; phone-container launches add
     * FLAG_ACTIVITY_NEW_TASK when it is not an Activity.
     */
    public Context mContext;

    public USDKController(Context context) {
        this.mContext = context;
    }

    /**
     * Prepares a run: copies the stored suite JSON to execution_test_suite, saves device type and
     * mode, sets the global market name, loads default results for the suite's test IDs into the
     * journey table, and resets ptestid, sf_code and SavedLogs. Any exception is logged and
     * swallowed, so steps after the failing one are skipped.
     */
    public void setUpDiagnostics(TestSuite testSuite) {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpDiagnostics", "");
            List<Integer> testIDList = testSuite.getTestIdList();

            AppUtils appUtils = new AppUtils(mContext);
            // The copied suite comes from the test_suite preference, not from the testSuite
            // argument; if that preference was never written, the string NA is copied.
            String testSet = appUtils.getPrefString("test_suite", "NA");
            appUtils.savePrefInt("device_type", testSuite.getDeviceType());
            appUtils.savePrefString("execution_test_suite", testSet);      //testSet = testSuite json

            JsonUtil jsonUtil = new JsonUtil();
            // Stored as mode; getErrorModel, launchDiagnostics and startNextTest read it back,
            // treating 1 and 6 as the modes that allow the background test 10003.
            int executionMode = jsonUtil.getExecutionMode(mContext);
            appUtils.savePrefInt("mode", executionMode);

            LibConstants.DEVICE_MARKET_NAME = jsonUtil.getMarketNameFromJSON(mContext);

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpDiagnostics", "==Device MARKET_NAME == " + LibConstants.DEVICE_MARKET_NAME);

            DBUtil dbUtil = new DBUtil();
            dbUtil.checkJourneyTable(mContext);
            dbUtil.loadDefaultTestResultInJourneyTable(mContext, testIDList, executionMode);

            appUtils.savePrefInt("ptestid", 0);
            appUtils.savePrefInt("sf_code", 116);
            appUtils.savePrefString("SavedLogs", "Logs Start ");
        } catch (Exception e) {
            e.printStackTrace();
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setUpDiagnostics", "exception " + e.getMessage());
        }
    }

    /**
     * Returns null when the setup can run, otherwise an ErrorModel with reason 105 whose exception
     * names the failing check; an exception thrown by any check is wrapped the same way.
     */
    public ErrorModel getErrorModel() {
        ErrorModel errorModel = null;
        JsonUtil jsonUtil = new JsonUtil();
        DBUtil dbUtil = new DBUtil();
        AppUtils appUtils = new AppUtils(mContext);
        int mode = appUtils.getPrefInt("mode", 0);
        int deviceType = appUtils.getPrefInt("device_type", 0);
        try {
            List<Integer> testIDList = dbUtil.getPendingJourneyTestIDList(mContext);
            // Only a null pending list counts as an empty test set; an empty list passes this
            // check.
            if (testIDList != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getErrorModel", " deviceType " + deviceType);

                // For a watch (device type 1) this check does not return early: if a later check
                // also fails its error replaces this one, otherwise this one is returned.
                if (deviceType == 1) {
                        if (!jsonUtil.isValidExecutionModeForWatch(mContext)) {
                            Exception exception = new Exception("Unable to execute.Invalid execution Mode");
                            errorModel = buildErrorModel(105, exception);
                    }
                }

                // Checks run in the order execution mode, button shape, battery level, and the
                // first failure sets the error. Then the 10003 rule: in mode 1 or 6 only a list
                // holding nothing but 10003 is refused, so [10003] fails but [10003, 5] passes; in
                // any other mode any list containing 10003 is refused, so [10003, 5] in mode 2
                // fails.
                if (jsonUtil.isValidExecutionMode(mContext)) {
                    if (jsonUtil.isValidButtonShapeType(mContext)) {
                        if (jsonUtil.isValidBatteryLevel(mContext)) {
                            if (mode == 1 || mode == 6) {
                                if (testIDList.size() == 1) {
                                    if (testIDList.contains(10003)) {
                                        Exception exception = new Exception("Unable to execute.only background test");
                                        errorModel = buildErrorModel(105, exception);
                                    }
                                }
                            } else {
                                if (testIDList.contains(10003)) {
                                    Exception exception = new Exception("Unable to execute.Unsupported test");
                                    errorModel = buildErrorModel(105, exception);
                                }
                            }
                        } else {
                            Exception exception = new Exception("Unable to execute.Invalid Camera Battery Level");
                            errorModel = buildErrorModel(105, exception);
                        }
                    } else {
                        Exception exception = new Exception("Unable to execute.Invalid Button Shape Type");
                        errorModel = buildErrorModel(105, exception);
                    }
                } else {
                    Exception exception = new Exception("Unable to execute.Invalid execution Mode");
                    errorModel = buildErrorModel(105, exception);
                }
            } else {
                Exception exception = new Exception("Unable to execute.TestSet is empty.");
                errorModel = buildErrorModel(105, exception);
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorModel = buildErrorModel(105, e);
        }
        return errorModel;
    }

    /**
     * Builds the same ErrorModel as sendInitConfigurationResultToCaller, but returns it instead of
     * sending it to the listener.
     */
    public final ErrorModel buildErrorModel(int reasonCode, Exception exception) {
        ErrorModel errorModel = new ErrorModel();
        errorModel.setReasonCode(reasonCode);
        errorModel.setException(exception);
        return errorModel;
    }

    /**
     * Applies the same 10003 rules as getErrorModel but reports a refusal through
     * sendInitConfigurationResultToCaller with reason 105 instead of returning it. The pending
     * list is used without a null check, so getErrorModel is the place that rejects a null list.
     */
    public void launchDiagnostics() {
        /* get all pending test id from db */
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "launchDiagnostics", "");

        AppUtils appUtils = new AppUtils(mContext);
        appUtils.clearAllGroupChildTestResult();
        appUtils.logAllAvailableSensors(mContext);

        DBUtil db_util = new DBUtil();
        List<Integer> testIDList = db_util.getPendingJourneyTestIDList(mContext);
        int mode = appUtils.getPrefInt("mode", 0);
        if (mode == 1 || mode == 6) {
            if (testIDList.size() == 1 && testIDList.contains(10003)) {
                Exception exception = new Exception("Unable to execute.only background test");
                sendInitConfigurationResultToCaller(105, exception);
            } else {
                // The background test is posted to the main looper 500 ms later, so startNextTest
                // below launches the first foreground test before QCB setup begins.
                if (testIDList.contains(10003)) {
                    // start the background QCB test shortly after the first test
                    new Handler(Looper.getMainLooper())
                            .postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the pending list read above; it is not re-read when the
                                    // runnable fires.
                                    startQCBTest(testIDList);
                                }
                            }, 500);
                }
                // false lets startNextTest launch a never-executed QCB test once the other tests
                // are done.
                startNextTest(false);
            }
        } else {
            //error handling
            if (testIDList.contains(10003)) {
                Exception exception = new Exception("Unable to execute.Unsupported test");
                sendInitConfigurationResultToCaller(105, exception);
            } else {
                startNextTest(false);
            }
        }
    }

    /**
     * Ends the run only when no test is pending, that is when the next available ID is 0;
     * otherwise it does nothing and finishing is left to startNextTest.
     */
    public void backgroundTestResult() {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "backgroundTestResult", "");
        DBUtil dbUtil = new DBUtil();
        int nextAvailableTestID = dbUtil.getNextAvailableTestID(mContext);
        if (nextAvailableTestID == 0) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startNextTest", "all test done  QCB also done");
            finishExecution();
        }
    }

    /*
     * This function is used for starting new test
     * When req is true a never executed QCB test is not launched at the end
     **/
    public void startNextTest(boolean req) {
        // Next available ID 0 means no test is pending; any other ID is launched in its container
        // activity, and 0 leads to the end-of-run handling below.
        DBUtil db_util = new DBUtil();
        int nextAvailableTestID = db_util.getNextAvailableTestID(mContext);
        db_util.updateTestStartTime(mContext, nextAvailableTestID, 0);

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startNextTest", " next test id== " + nextAvailableTestID);
        if (nextAvailableTestID != 0) {
            /*launch next test */
            Object[] args = {nextAvailableTestID};
            AppUtils appUtils = new AppUtils(mContext);
            // Device type 1 uses the watch container provider; any other value, including the
            // default 0, uses the phone one.
            int deviceType = appUtils.getPrefInt("device_type", 0);
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startNextTest", " deviceType " + deviceType);

            if (deviceType == 1) {
                //Wear
                TestsContainerProviderWatch testsContainerProviderWatch = new TestsContainerProviderWatch(mContext);
                Intent intent = testsContainerProviderWatch.getIntent(nextAvailableTestID);
                intent.putExtra("extra_input", args);
                if (mContext != null) {

                    mContext.startActivity(intent);
                } else {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startNextTest", "No Container activity found");
                }

            } else {
                TestsContainerProvider testsContainerProvider = new TestsContainerProvider(mContext);
                Intent intent = testsContainerProvider.getIntent(nextAvailableTestID);
                // Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity
                // context such as the application context.
                if (!(mContext instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The test ID travels as a one-element Object array under extra_input, which
                // putExtra stores as a Serializable.
                intent.putExtra("extra_input", args);
                if (mContext != null) {
                    mContext.startActivity(intent);
                } else {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startNextTest", "context is null");
                }
            }
        } else {
            AppUtils appUtils = new AppUtils(mContext);
            int mode = appUtils.getPrefInt("mode", 0);
            // With nothing pending in mode 1 or 6, the QCB result decides: reason code 116 with
            // req false launches 10003 as a final test, while any other reason code, req true or
            // no QCB result finishes the run. Other modes finish at once.
            if (mode == 1 || mode == 6) {
                /*check QCB test result */
                Result qcbResult = db_util.getTestResult(mContext, 10003);
                if (qcbResult != null && !req) {
                    int reasoncode = qcbResult.getReasonCode();
                    if (reasoncode == 116) {
                        //User has not started test so ask to do start quick test
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startNextTest", "all test done + QCB result is still never executed");
                        Object[] args = {10003};
                        TestsContainerProvider testsContainerProvider = new TestsContainerProvider(mContext);
                        // This launch always uses the phone container provider, whatever the
                        // device type.
                        Intent intent = testsContainerProvider.getIntent(10003);
                        if (!(mContext instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.putExtra("extra_input", args);
                        mContext.startActivity(intent);
                    } else {
                        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startNextTest", "all test done + QCB result is computed");
                        finishExecution();
                    }
                } else {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startNextTest", "all test done  QCB result is null");
                    finishExecution();
                }
            } else {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startNextTest", "all test done execution mode is FOH");
                finishExecution();
            }
        }
    }

    /*
     * This function is used for sending test result to caller
     * */
    public void sendJourneyProgress( Result testResult) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "sendJourneyProgress", "");
        try {
            // Delivers now if both the SDK instance and the listener exist; otherwise it waits
            // 2000 ms, re-initializes the SDK and tries once more, and TestProgress drops the
            // result if the listener is still unset.
            if (PelriTix.getCurrentInstance() != null && ResultCommunicator.mListener != null) {
                Log.e(TAG,"sendJourneyProgress diag sdk is not null");


                ResultCommunicator.getInstance().TestProgress(testResult);
            } else {
                Log.e(TAG,"sendJourneyProgress diag sdk is null");
                // new Handler() binds to the calling thread's Looper, so this path must run on a
                // Looper thread; elsewhere the constructor throws and the catch below only prints
                // it.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PelriTix.getInstance().reInitDiagnosticSDK(mContext);
                        ResultCommunicator.getInstance().TestProgress(testResult);
                    }
                }, 2000);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /* This function is used for starting the previous test*/
    public void startPreviousTest(int curr_test_id) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPreviousTest", "");
        DBUtil db_util = new DBUtil();
        new AppUtils(mContext).getPrefInt("ptestid", 0);
        int curr_test_id_index = 0;
        int prev_test_id = 0; // 0 means no previous test

        // The previous test is the entry before the current one in the whole journey list, so [5,
        // 7, 9] with 9 gives 7; with 5, or with an ID not in the list, it stays 0 and the run is
        // finished instead.
        ArrayList<Integer> testIDList = db_util.returnJourneyTestIDList(mContext);
        if (testIDList.contains(curr_test_id)) {
            curr_test_id_index = testIDList.indexOf(curr_test_id);
            if (curr_test_id_index > 0) {
                prev_test_id = testIDList.get(curr_test_id_index - 1);
            } else {
                prev_test_id = 0;
                Log.e("DB_BACK_FLOW", "startPreviousTest current test index is 0");
            }
        } else
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPreviousTest", "test list does not contain current testID");

        db_util.updateTestStartTime(mContext, prev_test_id, 0);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startPreviousTest", " testID is== " + prev_test_id);
        if (prev_test_id != 0) {
            Object[] args = {prev_test_id};
            TestsContainerProvider testContainerProvider = new TestsContainerProvider(mContext);
            Intent intent = testContainerProvider.getIntent(prev_test_id);
            if (!(mContext instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("extra_input", args);
            // Like the final QCB launch, this always uses the phone container provider.
            mContext.startActivity(intent);
        } else {
            finishExecution();
        }
    }

    /**
     * Updates the start time of test 10003, then hands the full ID list to the parallel executor
     * when parallel runs are supported, else to the background-test singleton.
     */
    public final void startQCBTest(List<Integer> testIDList) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startQCBTest", "");
        AppUtils appUtils = new AppUtils(mContext);
        DBUtil dbUtil = new DBUtil();
        dbUtil.updateTestStartTime(mContext, 10003, 0);
        if (testIDList != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startQCBTest", "Size of testIDList " + testIDList.size());
        }
        if (appUtils.isParallelSupported()) {
            QCBParallelExecution.Companion.getInstance(mContext).setupTest(testIDList);
        } else {
            QuickCheckBackgroundTest.getInstance().setupTest(mContext, testIDList);
        }

    }

    /**
     * Sends an ErrorModel through ResultCommunicator.onException, where it is dropped if no
     * listener is set; a null exception is allowed and simply not logged.
     */
    public final void sendInitConfigurationResultToCaller(int reasonCode, Exception exception) {
        if (exception != null) {
            LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "sendInitConfigurationResultToCaller ", "exception " + exception.getMessage());
        }
        ErrorModel errorModel = new ErrorModel();
        errorModel.setReasonCode(reasonCode);
        errorModel.setException(exception);
        ResultCommunicator.getInstance().onException(errorModel);
    }

    /**
     * Reads every journey result as a TestSuite and delivers it through TestCompleted, with the
     * same one-time 2000 ms retry as sendJourneyProgress. An exception while reading or delivering
     * immediately is sent as reason 118; one thrown inside the delayed runnable runs later and is
     * not caught here.
     */
    public final void finishExecution() {
        LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "finishExecution", "");
        TestSuite testSuite;
        try {
            DBUtil db_util = new DBUtil();
            AppUtils appUtils = new AppUtils(mContext);
            testSuite = db_util.getJourneyTestResultList(mContext);
            String savedLogs = appUtils.getPrefString("SavedLogs", "NA");
            LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "finishExecution show all saved logs", savedLogs);
            LoggerSDK.getInstance().log(mContext, Log.DEBUG, TAG, "finishExecution", "TestSet Session created");

            if (PelriTix.getCurrentInstance() != null && ResultCommunicator.mListener != null) {
                Log.e(TAG,"diagsdk is not null");
                ResultCommunicator.getInstance().TestCompleted(testSuite);
            } else {
                Log.e(TAG,"diagsdk is null");
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        PelriTix.getInstance().reInitDiagnosticSDK(mContext);
                        ResultCommunicator.getInstance().TestCompleted(testSuite);
                    }
                }, 2000);
            }
        } catch (Exception exception) {
            exception.printStackTrace();
            sendInitConfigurationResultToCaller(118, exception);
        }
    }
}
