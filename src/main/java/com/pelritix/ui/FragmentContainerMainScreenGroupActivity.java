/*
 * Runs a group test as a sequence of child tests, each started as its own activity and collected
 * into one combined result. The group moves through three phases held in the inherited
 * testExecution field: SHOW for instructions, RUN while children execute, and CONFIRM for the
 * status screen. setUpConfigurations reads each child's position from the test-suite JSON, orders
 * the enabled children into listOfTest and gives each a null entry in resultHashMap. initTest uses
 * mTestCount as a cursor into that list; onActivityResult stores each returned result and moves
 * the cursor on. When the count reaches the list size, a 10001 result wraps all child results. On
 * FLAT screens, preference flags record that the status screen is pending, so a recreated activity
 * reopens at that screen.
 */
package com.pelritix.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.annotation.Nullable;

import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKTestConfigConstant;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.TestsContainerProvider;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DBUtil;
import com.pelritix.util.LibConstants;
import com.jayway.jsonpath.Configuration;
import com.jayway.jsonpath.DocumentContext;
import com.jayway.jsonpath.JsonPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minidev.json.JSONArray;

/**
 * Implements the fragment listener so the hosted fragment can report instruction, status,
 * permission and pass/fail/skip actions back here; the fragment itself is the inherited fragment
 * field, replaced through updateFragment.
 */
public class FragmentContainerMainScreenGroupActivity extends SDKContainerActivity implements ParentFragment.OnFragmentInteractionListener {

    public static final String TAG = "ContainerMainGroup";
    public Context mContext;
    /**
     * Position of each child in the suite JSON, set by setUpConfigurations; 0 means the child is
     * left out of the run.
     */
    public int touchMainScreenIndex, multiTouchMainScreenIndex, lcdColorMainScreenIndex, v2MainScreenIndex, dragGestureMainScreenIndex, pixelIndex, autofrontcamIndex, manualFrontCameraMainScreenIndex, autofrontvideoIndex,
            manualFrontVideoMainScreenIndex, nativeFrontMainScreenIndex, frontCameraMainScreenIndex, lcdBackLightIndex;

    /**
     * Request codes used when launching children; onActivityResult only logs the code and files
     * results by currentTestId instead.
     */
    public final int REQUEST_CODE_TOUCH_MAIN = 101;
    public final int REQUEST_CODE_MULTI_TOUCH_MAIN = 102;
    public final int REQUEST_CODE_LCD_COLOR_MAIN = 103;
    public final int REQUEST_CODE_SCREEN_CRACK_MAIN = 104;
    public final int REQUEST_CODE_AUTO_FRONT_CAMERA_MAIN = 105;
    public final int REQUEST_CODE_MANUAL_FRONT_MAIN = 106;
    public final int REQUEST_CODE_AUTO_FRONT_VIDEO_MAIN = 107;
    public final int REQUEST_CODE_MANUAL_FRONT_VIDEO_MAIN = 108;
    public final int REQUEST_CODE_NATIVE_FRONT_CAMERA_MAIN = 109;
    public final int REQUEST_CODE_FRONT_CAMERA_MAIN = 110;
    public final int REQUEST_CODE_DRAG_GESTURE_MAIN = 112;
    public final int REQUEST_CODE_PIXEL_MAIN = 111;
    public final int REQUEST_CODE_LCD_BACK_LIGHT_MAIN = 113;

    /**
     * Child test ids in launch order; mTestCount indexes into it, and setUpConfigurations appends
     * to it without clearing it, which initInstructionConfigurations does.
     */
    public ArrayList<Integer> listOfTest = new ArrayList<>();
    /**
     * Id of the child most recently launched; a returned result or a BACK cancel is filed under
     * this key.
     */
    public int currentTestId = 0;
    /**
     * Count of children finished so far; equal to listOfTest.size() means the group is done, and
     * -1 (BACK on the first child) sends initTest back to the instruction screen.
     */
    public int mTestCount = 0;
    /**
     * Insertion order keeps the combined result in launch order; a null value marks a child that
     * has no result yet.
     */
    public LinkedHashMap<Integer, Result> resultHashMap = new LinkedHashMap<>();
    public int foldState = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelritix.R.layout.sdk__container_layout);
        initSelf();
    }

    /**
     * Registers the fold listener, records the screen type once, wires the toolbar buttons, then
     * picks the starting screen: the status screen when a usable stored result or an UNFOLD flag
     * exists, otherwise the instructions.
     */
    private void initSelf() {
        setUpWindowLayoutInfoListener();
        AppUtils appUtils = new AppUtils(this);
        // fold_state is only written while it is 0 (1 for NORMAL_DEVICE, 2 for FLAT); backPressed
        // and closeAll set it back to 0.
        int fold_state = appUtils.getPrefInt("fold_state", 0);
        if (fold_state == 0) {
            if (LibConstants.SCREEN_STATE == "NORMAL_DEVICE") {
                appUtils.savePrefInt("fold_state", 1);
            } else if (LibConstants.SCREEN_STATE == "FLAT") {
                appUtils.savePrefInt("fold_state", 2);
            }
        }
        updateToolBar();
        mContext = this;
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAll();
            }
        });
        try {
            initConfigurations();
            boolean UNFOLD_SKIP_PRESS = appUtils.getPrefBoolean("UNFOLD_SKIP_PRESS", false);
            boolean UNFOLD_CLOSE_ALL_PRESS = appUtils.getPrefBoolean("UNFOLD_CLOSE_ALL_PRESS", false);
            // The UNFOLD flags are set just before the status screen is shown on FLAT devices and
            // cleared in StatusDone, so recreating the activity in between resumes at the status
            // screen rather than restarting the children.
            if (isValidResultPresent() || UNFOLD_SKIP_PRESS || UNFOLD_CLOSE_ALL_PRESS) {
                buildResultForTest();
                initStatusConfiguration();
            } else {
                initInstructionConfigurations();
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "Oncreate ", " Exception  " + e.getMessage());
            // Any failure during setup becomes status 2 with reason 118 through the same path as a
            // fragment error.
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    /**
     * Reads the stored result of group 30001 and accepts it when its test result is 1 or 0, or its
     * reason code is 115 or 105. For example, a stored result 2 with reason 116 returns false.
     */
    @Override
    public boolean isValidResultPresent() throws Exception {
        boolean result = false;
        Result testResult = new DBUtil().getTestResult(this, 30001);
        if (testResult != null && (testResult.getTestResult() == 1 || testResult.getTestResult() == 0 || testResult.getReasonCode() == 115 || testResult.getReasonCode() == 105)) {
            result = true;
        }
        return result;
    }

    /**
     * Starts a fresh instance with the new extras and finishes this one, so listOfTest,
     * resultHashMap and mTestCount start again from empty.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Bundle extras = intent.getExtras();
        Intent recreateIntent = new Intent(this, FragmentContainerMainScreenGroupActivity.class);
        recreateIntent.putExtras(extras);
        startActivity(recreateIntent);
        finish();
    }

    /**
     * While children run or the status screen is up, back returns to the instructions, which also
     * clears all child progress; on the instruction screen it records status 2 with reason 116 for
     * the group and leaves.
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        if (testExecution == TestExecution.CONFIRM || testExecution == TestExecution.RUN) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
                buildIndeterminateResult(2, 118, null, e);
            }
        } else if (testExecution == TestExecution.SHOW) {
            completeTestResult = new Result();
            completeTestResult.setTestId(mTestId);
            completeTestResult.setTestResult(2);
            completeTestResult.setReasonCode(116);
            completeTestResult.setData(null);
            DBUtil dbUtil = new DBUtil();
            // The group result is stored before setBackPressResult, so a later
            // isValidResultPresent check sees reason 116 and rejects it.
            dbUtil.updateResultData(this, mTestId, completeTestResult, completeTestResult.getReasonCode(), dbUtil.isParentChildTest(mTestId), false, 1);
            AppUtils appUtils = new AppUtils(FragmentContainerMainScreenGroupActivity.this);
            int fold_state = appUtils.getPrefInt("fold_state", 0);
            if (fold_state != 0) {
                AppUtils appUtil = new AppUtils(this);
                appUtil.savePrefInt("fold_state", 0);
            }
            setBackPressResult();
        }
    }

    /**
     * Records the same status 2 / reason 116 group result as back on the instruction screen, but
     * from any phase, and resets fold_state before setCloseAllResults.
     */
    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        completeTestResult = new Result();
        completeTestResult.setTestId(mTestId);
        completeTestResult.setTestResult(2);
        completeTestResult.setReasonCode(116);
        completeTestResult.setData(null);
        AppUtils appUtils = new AppUtils(FragmentContainerMainScreenGroupActivity.this);
        int fold_state = appUtils.getPrefInt("fold_state", 0);
        if (fold_state != 0) {
            AppUtils appUtil = new AppUtils(this);
            appUtil.savePrefInt("fold_state", 0);
        }
        DBUtil dbUtil = new DBUtil();
        dbUtil.updateResultData(this, mTestId, completeTestResult, completeTestResult.getReasonCode(), dbUtil.isParentChildTest(mTestId), false, 1);
        setCloseAllResults();
    }

    /**
     * Drops all child progress so that InstructionDone rebuilds the order from JSON;
     * updateFragment gets 0 here and 2 in initStatusConfiguration.
     */
    @Override
    public void initInstructionConfigurations() throws Exception {
        listOfTest.clear();
        resultHashMap.clear();
        testExecution = TestExecution.SHOW;
        updateFragment(mTestId, 0);
    }

    /**
     * Loads and parses the test-suite JSON with the default JsonPath configuration;
     * setUpConfigurations starts the first child only if testExecution is RUN at that point.
     */
    @Override
    public void initExecutionConfigurations() throws Exception {
        setExecutionDefaultConfig();
        if (fragment != null) {
            fragment.finishFragment();
        }
        JsonUtil jsonUtil = new JsonUtil();
        String jsonString = jsonUtil.getTestSuite(this);
        Configuration jsonPathConfiguration = Configuration.defaultConfiguration();
        DocumentContext jsonContext = JsonPath.using(jsonPathConfiguration).parse(jsonString);
        setUpConfigurations(jsonContext);
    }

    /**
     * Shows the status screen for completeTestResult, which callers must build first; stored child
     * results of the group are cleared before the screen is shown.
     */
    @Override
    public void initStatusConfiguration() {
        try {
            Log.e("FLOW_STATUS_ISSUE", "container initStatusConfiguration ");

            if (LibConstants.SCREEN_STATE == "FLAT") {
                updateToolBarForUnfoldedStatusScreen();
            }
            new AppUtils(this).clearAllGroupChildTestResult();
            testExecution = TestExecution.CONFIRM;
            updateFragment(mTestId, 2);
        } catch (Exception e) {
            // If the status screen cannot be shown, a 10003 result with reason 118 is returned
            // directly instead.
            completeTestResult = buildResult(10003, 118, null, e);
            setTestConfirmResult(completeTestResult);
        }
    }

    @Override
    public void RequestPermission(String[] permissions) {
        handlePermission(this, permissions, this);
    }

    /**
     * Moves from the instruction screen to execution; a setup failure becomes status 2, reason
     * 118.
     */
    @Override
    public void InstructionDone() {
        try {
            initExecutionConfigurations();
        } catch (Exception e) {
            e.printStackTrace();
            buildIndeterminateResult(2, 118, null, e);
        }
    }

    @Override
    public void ExecutionDone(Object resultData) {

    }


    /**
     * Clears both UNFOLD flags so the next launch starts at the instructions, then returns the
     * supplied result.
     */
    @Override
    public void StatusDone(Result result) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusDone", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        AppUtils appUtils = new AppUtils(this);
        appUtils.savePrefBoolean("UNFOLD_SKIP_PRESS", false);
        appUtils.savePrefBoolean("UNFOLD_CLOSE_ALL_PRESS", false);
        setTestConfirmResult(result);
    }

    @Override
    public void StatusShowResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "StatusShowResult", "");
        // Hands the fragment completeTestResult, so it shows whatever the last builder stored
        // there.
        if (fragment != null) {
            fragment.showResult(completeTestResult);
        }
    }

    /**
     * Re-reads the suite first; setUpConfigurations puts a null value under every listed child, so
     * the loop below gives each of those a result of 0 with the given statusCode. For example,
     * with children 2009 and 2010 and statusCode X, both become test result 0 / reason X inside a
     * 10001 group result with reason 0.
     */
    @Override
    public void actionIFail(int statusCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionIFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        JsonUtil jsonUtil = new JsonUtil();
        String jsonString = jsonUtil.getTestSuite(this);
        Configuration jsonPathConfiguration = Configuration.defaultConfiguration();
        DocumentContext jsonContext = JsonPath.using(jsonPathConfiguration).parse(jsonString);
        setUpConfigurations(jsonContext);

        // An empty map means no child was listed, so the group itself gets the result: 0 with
        // reason 106 on FLAT, otherwise 0 with statusCode.
        if (resultHashMap.size() > 0) {
            Iterator<Map.Entry<Integer, Result>> itr = resultHashMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, Result> entry = itr.next();
                if (entry.getValue() == null) {
                    Log.e("FOLD_BACK", "setResultAsIndeterminateForAllPendingTest result is null for " + entry.getKey());
                    Result result = new Result();
                    result.setReasonCode(statusCode);
                    result.setTestResult(0);
                    result.setTestId(entry.getKey());
                    resultHashMap.put(entry.getKey(), result);
                }
            }
            Collection<Result> results = resultHashMap.values();
            ArrayList<Result> childTestsList = new ArrayList<>(results);
            testExecution = TestExecution.RUN;
            completeTestResult = buildResult(10001, 0, childTestsList, null);
            Log.e("DSDK-6313", "actionIFail " + completeTestResult.toJSON());
            // On FLAT the result is shown on the status screen before returning; elsewhere it is
            // returned at once.
            if (LibConstants.SCREEN_STATE == "FLAT") {
                new AppUtils(this).savePrefBoolean("UNFOLD_SKIP_PRESS", true);
                initStatusConfiguration();
            } else {
                setTestConfirmResult(completeTestResult);
            }
        } else {
            if (LibConstants.SCREEN_STATE == "FLAT") {
                new AppUtils(this).savePrefBoolean("UNFOLD_SKIP_PRESS", true);
                completeTestResult = new Result();
                completeTestResult.setTestId(mTestId);
                completeTestResult.setTestResult(0);
                completeTestResult.setReasonCode(106);
                initStatusConfiguration();
            } else {
                buildIndeterminateResult(0, statusCode, null, null);
            }
        }
    }

    @Override
    public void actionEPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEPass", "");
        buildPassResultForTest(reasonCode);
    }

    /**
     * Same flow as actionIFail, but pending children and the group get test result 2; the
     * empty-map FLAT case uses reason 117.
     */
    @Override
    public void actionSkip(int statusCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSkip", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        JsonUtil jsonUtil = new JsonUtil();
        String jsonString = jsonUtil.getTestSuite(this);
        Configuration jsonPathConfiguration = Configuration.defaultConfiguration();
        DocumentContext jsonContext = JsonPath.using(jsonPathConfiguration).parse(jsonString);
        setUpConfigurations(jsonContext);
        // Entries still null after setUpConfigurations are marked as skipped with the caller's
        // statusCode.
        if (resultHashMap.size() > 0) {
            Iterator<Map.Entry<Integer, Result>> itr = resultHashMap.entrySet().iterator();
            while (itr.hasNext()) {
                Map.Entry<Integer, Result> entry = itr.next();
                if (entry.getValue() == null) {
                    Log.e("FOLD_BACK", "setResultAsIndeterminateForAllPendingTest result is null for " + entry.getKey());
                    Result result = new Result();
                    result.setReasonCode(statusCode);
                    result.setTestResult(2);
                    result.setTestId(entry.getKey());
                    resultHashMap.put(entry.getKey(), result);
                }
            }
            Collection<Result> results = resultHashMap.values();
            ArrayList<Result> childTestsList = new ArrayList<>(results);
            testExecution = TestExecution.RUN;
            completeTestResult = buildResult(10001, 0, childTestsList, null);
            Log.e("DSDK-6313", "actionSkip " + completeTestResult.toJSON());
            if (LibConstants.SCREEN_STATE == "FLAT") {
                new AppUtils(this).savePrefBoolean("UNFOLD_SKIP_PRESS", true);
                initStatusConfiguration();
            } else {
                setTestConfirmResult(completeTestResult);
            }
        } else {
            if (LibConstants.SCREEN_STATE == "FLAT") {
                new AppUtils(this).savePrefBoolean("UNFOLD_SKIP_PRESS", true);
                completeTestResult = new Result();
                completeTestResult.setTestId(mTestId);
                completeTestResult.setTestResult(2);
                completeTestResult.setReasonCode(117);
                initStatusConfiguration();
            } else {
                buildIndeterminateResult(2, statusCode, null, null);
            }
        }
    }

    /**
     * Pass and fail reports from execution go straight to the inherited builders; the
     * status-screen variants below finish the fragment first.
     */
    @Override
    public void actionEFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionEFail", "");
        buildFailResultForTest(reasonCode);
    }

    @Override
    public void actionSFail(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSFail", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildFailResultForTestStatus(reasonCode);
    }

    @Override
    public void actionSPass(int reasonCode) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "actionSPass", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildPassResultForTestStatus(reasonCode);
    }

    /**
     * Closes the fragment and reports status 2 with reason 118; onActivityResult also routes its
     * exceptions here.
     */
    @Override
    public void fragmentError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "fragmentError", "");
        if (fragment != null) {
            fragment.finishFragment();
        }
        buildIndeterminateResult(2, 118, null, e);
    }

    @Override
    public void buildIndeterminateResult(int status, int reasonCode, Object appResultData, Exception e) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildIndeterminateResult", "reasonCode " + reasonCode);
        completeTestResult = buildResult(status, reasonCode, appResultData, e);
        if (fragment != null) {
            fragment.finishFragment();
        }
        // On FLAT the result goes through the status screen with UNFOLD_SKIP_PRESS set, so
        // recreation lands back there; elsewhere it is returned immediately.
        if (LibConstants.SCREEN_STATE == "FLAT") {
            new AppUtils(this).savePrefBoolean("UNFOLD_SKIP_PRESS", true);
            initStatusConfiguration();
        } else {
            setTestConfirmResult(completeTestResult);
        }
    }

    @Override
    public void onSuccess() {
        fragment.showInstructionDialog();
    }

    @Override
    public void onFailed() {
        // Reports status 2 with reason 107.
        buildIndeterminateResult(2, 107, null, null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LoggerSDK.getInstance().debugIssue("UNFOLDMAIN onActivityResult requestCode " + requestCode);
        LoggerSDK.getInstance().debugIssue("UNFOLDMAIN onActivityResult resultCode " + resultCode);
        Log.e("DSDK-7206", "MAIN_SCREEN onAct requestCode " + requestCode);
        Log.e("DSDK-7206", "MAIN_SCREEN onAct resultCode " + resultCode);


        try {
            if (resultCode == RESULT_OK) {
                Result childTestResult = (Result) data.getSerializableExtra("execution_output");
                if (childTestResult != null) {
                    LoggerSDK.getInstance().debugIssue("UNFOLDMAIN onActivityResult childTestResult " + childTestResult.toJSON());
                    Log.e("DSDK-7206", "MAIN_SCREEN onAct childTestResult " + childTestResult.toJSON());
                    boolean isFatal = false;
                    // An early exit is signalled only by a boolean "isEarlyExit" in a HashMap
                    // payload; any other payload type counts as not fatal.
                    if (childTestResult.getData() != null) {
                        Log.e("DSDK-7206", "MAIN_SCREEN onAct getData not null ");
                        if (childTestResult.getData() instanceof HashMap) {
                            Log.e("DSDK-7206", "MAIN_SCREEN onAct getData instance of hasmap ");
                            HashMap appData = (HashMap) childTestResult.getData();
                            if (appData.containsKey("isEarlyExit")) {
                                Log.e("DSDK-7206", "MAIN_SCREEN onAct getData contains key of fetal");
                                isFatal = (boolean) appData.get("isEarlyExit");
                            }
                        }
                    } else {
                        Log.e("DSDK-7206", "MAIN_SCREEN onAct getData is null ");
                    }
                    Log.e("DSDK-7206", "MAIN_SCREEN onAct isFatal " + isFatal);
                    // The count goes up before initTest so the cursor points at the next child.
                    // With listOfTest [2009, 2012]: after 2009 returns, the count is 1 and 2012
                    // starts; after 2012 returns, the count is 2, equal to the size, and the group
                    // result is built.
                    mTestCount++;
                    resultHashMap.put(currentTestId, childTestResult);
                    if (isFatal) {
                        setResultAsIndeterminateForAllPendingTest(147);
                    } else {
                        initTest();
                    }
                } else {
                    // A missing result leaves the group as it is; no next child is launched.
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onACtivityResult", "childTestResult is null ");
                    Log.e("DSDK-7206", "MAIN_SCREEN onAct childTestResult is null ");

                }
            } else if (resultCode == RESULT_CANCELED) {
                Log.e("DSDK-7206", "MAIN_SCREEN onAct RESULT_CANCELED ");
                // Compares mTestId, not currentTestId, with 2011; when they are equal, the cancel
                // is only logged and no further child is launched.
                if (mTestId != 2011) { //v2
                    // "BACK" steps back to the previous child test, any other action closes all pending tests
                    String userAction = data.getStringExtra("USER_ACTION");
                    // A missing USER_ACTION extra makes this call throw, and the catch below turns
                    // that into fragmentError.
                    if (userAction.equalsIgnoreCase("BACK")) {
                        // With listOfTest [2009, 2012] and 2012 cancelled by BACK, the count drops
                        // from 1 to 0. 2012 gets a reason 117 entry, and initTest relaunches 2009,
                        // whose new result overwrites the old one.
                        mTestCount--;
                        setChildTestAsIndeterminate(currentTestId);
                    }  else {
                        setResultAsIndeterminateForAllPendingTest(117);
                    }
                } else {
                    LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onACtivityResult", "RESULT_CANCELED current test is v2 ");
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            fragmentError(e);
        }
    }

    /**
     * Gives every child still holding null a status 2 result with the given reason and counts each
     * one. The count therefore reaches listOfTest.size(), and initTest builds the group result.
     * For example, with three children, a fatal exit on the second gives a count of 2, the third
     * is filled, the count becomes 3, and the group completes.
     */
    @SuppressLint("NewApi")
    public final void setResultAsIndeterminateForAllPendingTest(int reasonCode) {
        Log.e("DSDK-7206", "setResultAsIndeterminateForAllPendingTest");
        Iterator<Map.Entry<Integer, Result>> itr = resultHashMap.entrySet().iterator();
        while (itr.hasNext()) {
            Map.Entry<Integer, Result> entry = itr.next();
            if (entry.getValue() == null) {
                Log.e("FOLD_BACK", "setResultAsIndeterminateForAllPendingTest result is null for " + entry.getKey());
                Log.e("DSDK-7206", "setResultAsIndeterminateForAllPendingTest result is null for " + entry.getKey());

                Result result = new Result();
                result.setReasonCode(reasonCode);
                result.setTestResult(2);
                result.setTestId(entry.getKey());
                resultHashMap.put(entry.getKey(), result);
                mTestCount++;
            }
        }
        // Marks the status screen as pending so initSelf resumes there if the activity is
        // recreated.
        new AppUtils(this).savePrefBoolean("UNFOLD_CLOSE_ALL_PRESS", true);
        initTest();
    }

    /**
     * Records status 2 / reason 117 for the cancelled child, then lets initTest relaunch whatever
     * mTestCount now points to; the caller has already decremented it, and -1 leads back to the
     * instructions.
     */
    public final void setChildTestAsIndeterminate(int childTestId) {
        Log.e("FOLD_GROUP", "group makeIndeterminateChildTest  child testid " + childTestId);
        Result result = new Result();
        result.setTestId(childTestId);
        result.setTestResult(2);
        result.setReasonCode(117);
        result.setData(null);
        result.setException(null);
        resultHashMap.put(childTestId, result);
        initTest();
    }

    /**
     * Reads thirteen child indexes from paths supplied by SDKTestConfigConstant for group 30001.
     * The set is rejected when all indexes are equal or a non-zero index repeats. Otherwise the
     * child ids are ordered by ascending index and zeros are skipped. For example, touch=2, LCD
     * colour=1 and all others 0 give listOfTest [2012, 2009].
     */
    private void setUpConfigurations(DocumentContext context) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "");
        SDKTestConfigConstant constant = new SDKTestConfigConstant();
        touchMainScreenIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2009));
        multiTouchMainScreenIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2010));
        lcdColorMainScreenIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2012));
        v2MainScreenIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2011));
        autofrontcamIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2015));
        manualFrontCameraMainScreenIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2014));
        autofrontvideoIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2016));
        manualFrontVideoMainScreenIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2017));
        nativeFrontMainScreenIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2018));
        frontCameraMainScreenIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2019));
        dragGestureMainScreenIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2021));
        pixelIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2020));
        lcdBackLightIndex = getTestIndex(context, constant.getChildTestIndex(30001, 2022));

        ArrayList<Integer> arrayList = new ArrayList<>();
        arrayList.add(touchMainScreenIndex);
        arrayList.add(multiTouchMainScreenIndex);
        arrayList.add(lcdColorMainScreenIndex);
        arrayList.add(v2MainScreenIndex);
        arrayList.add(autofrontcamIndex);
        arrayList.add(manualFrontCameraMainScreenIndex);
        arrayList.add(autofrontvideoIndex);
        arrayList.add(manualFrontVideoMainScreenIndex);
        arrayList.add(nativeFrontMainScreenIndex);
        arrayList.add(frontCameraMainScreenIndex);
        arrayList.add(dragGestureMainScreenIndex);
        arrayList.add(pixelIndex);
        arrayList.add(lcdBackLightIndex);
        Set<Integer> set = new HashSet<Integer>();
        boolean isValid = true;
        // All-equal indexes include the all-zero case, where no child would run.
        if (checkAllZeroIndex(arrayList)) {
            isValid = false;
        } else {
            for (Integer value : arrayList) {
                if (value != 0) {
                    if (!set.add(value)) {
                        // Duplicate non-zero index makes the test order invalid
                        isValid = false;
                        break;
                    }
                }
            }
        }
        if (isValid) {
            Collections.sort(arrayList);
            HashMap<Integer, Integer> indexMap = new HashMap<>();
            indexMap.put(2009, touchMainScreenIndex);
            indexMap.put(2010, multiTouchMainScreenIndex);
            indexMap.put(2012, lcdColorMainScreenIndex);
            indexMap.put(2011, v2MainScreenIndex);
            indexMap.put(2015, autofrontcamIndex);
            indexMap.put(2014, manualFrontCameraMainScreenIndex);
            indexMap.put(2016, autofrontvideoIndex);
            indexMap.put(2017, manualFrontVideoMainScreenIndex);
            indexMap.put(2018, nativeFrontMainScreenIndex);
            indexMap.put(2019, frontCameraMainScreenIndex);
            indexMap.put(2021, dragGestureMainScreenIndex);
            indexMap.put(2020, pixelIndex);
            indexMap.put(2022, lcdBackLightIndex);

            // Get the entrySet of the map
            Set<Map.Entry<Integer, Integer>> entrySet = indexMap.entrySet();

            // Convert the entrySet to a list
            List<Map.Entry<Integer, Integer>> list = new ArrayList<>(entrySet);

            // Sort the list in ascending order based on values
            Collections.sort(list, new Comparator<Map.Entry<Integer, Integer>>() {
                @Override
                public int compare(Map.Entry<Integer, Integer> o1, Map.Entry<Integer, Integer> o2) {
                    // Compare the values
                    int result = o1.getValue().compareTo(o2.getValue());
                    Log.e("CHILD_INDEX", "setUpConfigurations result " + result);

                    return result;
                }
            });

            // Zero-index entries sort first and are skipped; each remaining child is appended and
            // reset to a null result, which replaces any value it already had.
            for (Map.Entry<Integer, Integer> entry : list) {
                if (entry.getValue() == 0) {
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpConfigurations ", "index value is 0: do not execute test");
                } else {
                    listOfTest.add(entry.getKey());
                    Log.e("FOLD_BACK", "adding in result map " + entry.getKey());
                    resultHashMap.put(entry.getKey(), null);
                }
            }


            // Only in the RUN phase does building the order also start the first child, with the
            // cursor reset to 0.
            if (testExecution == TestExecution.RUN) {
                mTestCount = 0;
                initTest();
            }
        } else {
            // An invalid index set fails the group with status 10004 and reason 105.
            buildIndeterminateResult(10004, 105, null, null);
        }
    }

    /**
     * The comparison unboxes get(0), so values are compared as numbers; an empty list returns true
     * because the loop never runs.
     */
    public boolean checkAllZeroIndex(List<Integer> arrayList) {
        // True when every index equals the first one
        for (int i : arrayList) {
            if (i != arrayList.get(0)) {
                return false;
            }
        }
        return true;
    }

    /**
     * A path that yields a JSONArray gives its first element as the index. A missing path, an
     * empty array, a non-Integer element or any other result type falls back to 0, which leaves
     * that child out.
     */
    private int getTestIndex(DocumentContext context, String pathAssistedTestBackKeyTest) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getTestIndex ", "pathAssistedTestBackKeyTest");

        int result = 0;
        try {
            Object readObject = context.read(pathAssistedTestBackKeyTest);
            if (readObject instanceof JSONArray) {
                result = (Integer) ((JSONArray) readObject).get(0);
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Three outcomes from the cursor: it equals the list size, so the 10001 group result with
     * reason 0 is built and shown; it is -1, so the instructions are shown again; otherwise the
     * child at that position is launched.
     */
    private void initTest() {
        Log.e("FOLD_BACK", "group initTest listOfTest size " + listOfTest.size());
        Log.e("FOLD_BACK", "initTest mTestCount " + mTestCount);

        if (mTestCount == listOfTest.size()) {
            Collection<Result> results = resultHashMap.values();
            ArrayList<Result> childTestsList = new ArrayList<>(results);
            testExecution = TestExecution.RUN;
            completeTestResult = buildResult(10001, 0, childTestsList, null);

            initStatusConfiguration();
        } else if (mTestCount == -1) {
            try {
                initInstructionConfigurations();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            currentTestId = listOfTest.get(mTestCount);
            Log.d("quick check", "quick_check=");
            launchTest(currentTestId);
        }
    }

    /**
     * Maps the child id to its request code (101 for an unknown id) and starts the child's
     * activity from TestsContainerProvider. extra_input is set to {id, testJson, 0}, and the
     * answer comes back through onActivityResult.
     */
    public final void launchTest(int testName) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "launchTest ", " testName " + testName);
        Log.e("FOLD_GROUP", "group launchTest");
        int requestCode = REQUEST_CODE_TOUCH_MAIN;
        Intent intent;
        switch (testName) {
            case 2009:
                requestCode = REQUEST_CODE_TOUCH_MAIN;
                break;
            case 2010:
                requestCode = REQUEST_CODE_MULTI_TOUCH_MAIN;
                break;
            case 2012:
                requestCode = REQUEST_CODE_LCD_COLOR_MAIN;
                break;
            case 2011:
                requestCode = REQUEST_CODE_SCREEN_CRACK_MAIN;
                break;
            case 2015:
                requestCode = REQUEST_CODE_AUTO_FRONT_CAMERA_MAIN;
                break;
            case 2014:
                requestCode = REQUEST_CODE_MANUAL_FRONT_MAIN;
                break;
            case 2016:
                requestCode = REQUEST_CODE_AUTO_FRONT_VIDEO_MAIN;
                break;
            case 2017:
                requestCode = REQUEST_CODE_MANUAL_FRONT_VIDEO_MAIN;
                break;
            case 2018:
                requestCode = REQUEST_CODE_NATIVE_FRONT_CAMERA_MAIN;
                break;
            case 2019:
                requestCode = REQUEST_CODE_FRONT_CAMERA_MAIN;
                break;
            case 2021:
                requestCode = REQUEST_CODE_DRAG_GESTURE_MAIN;
                break;
            case 2020:
                requestCode = REQUEST_CODE_PIXEL_MAIN;
                break;
            case 2022:
                requestCode = REQUEST_CODE_LCD_BACK_LIGHT_MAIN;
                break;
            default:
                System.out.println("no match");
        }
        Object[] mBundle = {testName, testJson, 0};
        TestsContainerProvider containerProvider = new TestsContainerProvider(mContext);
        intent = containerProvider.getIntent(testName);
        intent.putExtra("extra_input", mBundle);
        startActivityForResult(intent, requestCode);
    }

    @Override
    public void onStop() {
        // While a launched child covers this activity, the listener stays off until onRestart adds
        // it again.
        super.onStop();
        // This pairs with setUpWindowLayoutInfoListener in initSelf and onRestart.
        removeWindowInfoListner();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // The fold state the child last read stays until this listener reads the hinge again.
        String screenState = LibConstants.SCREEN_STATE;
        setUpWindowLayoutInfoListener();
        // Writing the saved value back undoes any change made to SCREEN_STATE during the
        // registration call itself; later listener callbacks can still update it.
        LibConstants.SCREEN_STATE = screenState;
    }

    @Override
    public void actionRepeat() {

    }

    /**
     * The system back key does nothing here; back is handled only through the toolbar title, which
     * calls backPressed.
     */
    @Override
    public void onBackPressed() {

    }
}
