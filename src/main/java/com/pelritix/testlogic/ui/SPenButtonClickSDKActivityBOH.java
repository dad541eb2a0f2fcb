/*
 * Runs an S Pen button test screen: it shows an animation, connects to the S Pen remote SDK, and
 * finishes with a result as soon as a button press is seen, the user taps fail or skip, or the
 * feature is reported missing. Presses arrive two ways: through the SDK button listener, and
 * through a hover listener on the content view that flags a stylus primary-button hover. Every
 * exit funnels through buildTestResult, which uses isTestStarted as a once-only guard, disconnects
 * the SDK and maps the code to a result. It then returns that result to the caller, or first asks
 * about continuing after a fatal failure. Pause disconnects, and resume restarts the test while no
 * dialog is open.
 */
package com.pelritix.testlogic.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.samsung.android.sdk.penremote.ButtonEvent;
import com.samsung.android.sdk.penremote.SpenEvent;
import com.samsung.android.sdk.penremote.SpenEventListener;
import com.samsung.android.sdk.penremote.SpenRemote;
import com.samsung.android.sdk.penremote.SpenUnit;
import com.samsung.android.sdk.penremote.SpenUnitManager;

import java.util.HashMap;

/**
 * SPenButtonClickSDKActivity Test Class to check SPen Button Click
 */
public class SPenButtonClickSDKActivityBOH extends SDKContainerActivity implements QCBCommunicator.QCBCommunicatorListener {
    public static final String TAG = "SPenButtonClickActivity";

    public enum TestExecution {
        INIT, TOUCHED, UNTOUCHED
    }

    public final String USER_ACTION = "USER_ACTION";
    /**
     * Progress flag: 0 before startTest, 1 while the test is running, 2 once a result has been
     * built; buildTestResult only acts while it is not 2, and onPause only disconnects while it is
     * 1.
     */
    public int isTestStarted = 0;
    /**
     * Set by onPause while the test runs, so onResume knows to call startTest again and reconnect.
     */
    public boolean isPause = false;
    public TextView textView_warehouse_sdk_skip;
    public Button buttonView_sdk_fail;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Reset to INIT by each startTest; nothing in this class moves it to TOUCHED or UNTOUCHED.
     */
    public SPenButtonClickSDKActivityBOH.TestExecution testExecution;
    /**
     * Set by the SDK listener; with hoverStylusButtonPressState it lets initialiseSPen finish the
     * test at once on a restart if a press was already seen.
     */
    public boolean samsungSdkButtonPressState = false;
    public boolean hoverStylusButtonPressState = false;
    public SpenRemote spenRemote;
    public SpenUnitManager mSpenUnitManager;
    /**
     * Holds the feature-missing dialog so onResume can avoid restarting the test behind it while
     * it is showing.
     */
    public AlertDialog dialog;
    public LottieAnimationView animationView;
    public SpenRemote.ConnectionResultCallback connectionResultCallback = new SpenRemote.ConnectionResultCallback() {
        @Override
        public void onSuccess(SpenUnitManager spenUnitManager) {
            Log.d(TAG, "onConnected");
            // The manager is kept so buildTestResult can unregister the button listener later.
            mSpenUnitManager = spenUnitManager;
            SpenUnit MainButtonUnit = mSpenUnitManager
                    .getUnit(SpenUnit.TYPE_BUTTON);
            // Registers the button listener on the main button unit; without this no SDK press
            // reaches buildTestResult.
            mSpenUnitManager.registerSpenEventListener(
                    mButtonEventListener, MainButtonUnit);
            SpenUnit airActionUnit = mSpenUnitManager
                    .getUnit(SpenUnit.TYPE_AIR_MOTION);
        }

        @Override
        public void onFailure(int i) {
            Log.d(TAG, "onFailure " + i);
        }

    };
    public SpenEventListener mButtonEventListener = new SpenEventListener() {
        @Override
        public void onEvent(SpenEvent event) {
            ButtonEvent buttonEvent = new ButtonEvent(event);
            // Only the press-down action counts; release and other actions are ignored. The pass
            // result with reason 2852 ends the test, and later events then stop at the
            // isTestStarted guard.
            if (buttonEvent.getAction() == ButtonEvent.ACTION_DOWN) {
                Log.d(TAG, "BUTTON : Pressed");
                samsungSdkButtonPressState = true;
                buildTestResult(10001, 2852, null, null);
            }
        }
    };

    /**
     * Android Activity Lifecycle Method
     * @param savedInstanceState
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_activity_s_button_boh);
        try {
            initialise();
            // The listener is set only when a quick closure run is active; the test starts in
            // either case.
            if (!isQCBRunning()) {
            } else {
                //Set QCB Broadcast listener
                QCBCommunicator.getInstance().setListener(SPenButtonClickSDKActivityBOH.this);
            }
            //Start the test
            startTest();
        } catch (Exception e) {

            // Any failure in initialise or startTest is shown to the user in a non-cancelable
            // dialog instead of ending the activity.
            exception("onCreate", e);
        }
    }

    /**
     * User Interface loading along with OnCLick Listeners to appropriate views and inflating activity with its layout is done here
     * @throws Exception
     */
    public void initialise() throws Exception {

        try {

            super.updateToolBar();
            TextView testTitleTextView = (TextView) findViewById(R.id.textView_sdk_test_title);
            TextView textView_sdk_information = (TextView)findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_information.setText(getString(R.string.sdk__s_pen_test_button_click_primaryinfo));
            textView_warehouse_sdk_skip = (TextView) findViewById(R.id.textView_sdk_skip);
            buttonView_sdk_fail = (Button) findViewById(R.id.button_warehouse_result_sdk_fail);
            buttonView_sdk_fail.setOnClickListener(v -> {
                onFail();
            });
            linearLayout_sdk_back_title.setOnClickListener(v -> {
                backPressed();
            });
            textView_warehouse_sdk_skip.setOnClickListener(v -> {
                onSkip();
            });
            button_warehouse_sdk_close_all.setOnClickListener(v -> {
                closeAll();
            });

            mRequestPermissionHandler = new SDKPermissionHandler();
            animationView = (LottieAnimationView) this.findViewById(R.id.animationView);
            animationView.setAnimation(R.raw.s_pen_button);
            animationView.setRepeatCount(LottieDrawable.INFINITE);
            // Hover events over the whole content view feed the stylus-button check, a second
            // source of presses besides the SDK listener.
            findViewById(android.R.id.content).setOnHoverListener(hoverListener);
            testTitleTextView.setText(getString(R.string.sdk__s_pen_button_test_title));
            jsonUtil.setButtonShape(this, buttonView_sdk_fail);


        } catch (Exception e) {
            // Rethrown so onCreate shows the error and stops before starting the test.
            throw e;
        }
    }


    /**
     * Starts the test if the device supports the S Pen feature,
     * otherwise shows the feature not available dialog
     */
    private void startTest() {
        // Marks the test running; onPause uses this to decide whether to disconnect, and this line
        // runs again from onResume after a pause.
        isTestStarted = 1;
        testExecution = TestExecution.INIT;
        // Feature code 2008 is checked through AppUtils; when it is unsupported, the dialog ends
        // the test as not executed.
        if (new AppUtils(this).isFeatureSupportedOnDevice(this, 2008)) {
            initialiseSPen();
        } else {
            showSensorNotAvailableDialog(getString(R.string.sdk__s_pen_test_title));
        }
    }

    /**
     * method is responsible for initialising SPen remote sdk
     * and connecting to it to register user actions
     */
    public final void initialiseSPen() {
        try {
            spenRemote = SpenRemote.getInstance();
            if (null != spenRemote) {
                spenRemote.setConnectionStateChangeListener(new SpenRemote.ConnectionStateChangeListener() {
                    @Override
                    public void onChange(int i) {
                        Log.i(TAG, "Connection State = " + i);
                    }
                });
            }else{
                Log.e(TAG, "initialiseSPen spenremote null");
            }
            // Connects only when not yet connected; on success the SDK calls
            // connectionResultCallback, which registers the button listener.
            if (!spenRemote.isConnected()) {
                connectToSpenRemote();
            }
            // On a restart after a pause, a press already recorded by either source passes the
            // test at once; the reason 118 is replaced with 2852 by buildTestResult because 10001
            // maps to pass.
            if (samsungSdkButtonPressState || hoverStylusButtonPressState) {
                Log.d(TAG, "BUTTON : Pressed");
                buildTestResult(10001, 118, null, null);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    public final void connectToSpenRemote() {
        try {
            // Repeated calls, such as one from each resume, return here without asking the SDK to
            // connect again.
            if (spenRemote.isConnected()) {
                return;
            }
            if (null != spenRemote) {
                spenRemote.connect(this, connectionResultCallback);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

    public View.OnHoverListener hoverListener = new View.OnHoverListener() {

        @Override
        public boolean onHover(View view, MotionEvent motionEvent) {
            if (isStylusButtonPressed(motionEvent)) {
                hoverStylusButtonPressState = true;
                Log.d(TAG, "Button Pressed");
            }
            // Returning false leaves the hover event unconsumed, so other views still receive it.
            return false;
        }
    };

    public final boolean isStylusButtonPressed(MotionEvent event) {
        // Only pointer 0 is checked, and the button state must equal the primary stylus button
        // exactly, so the primary button held together with another button does not match.
        return event.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS && event.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY;
    }

    /**
     * Set the test result as Failed
     */
    private void onFail() {
        // 10002 maps to result 0, so a failure here goes through the fatal-test check in
        // buildTestResult.
        buildTestResult(10002, 106, null, null);
    }


    /**
     * Set the test result as NOT Executed
     */
    private void onSkip() {
        // 10004 falls to the default in getTestResult and yields result 2.
        buildTestResult(10004, 117, null, null);
    }

    /**
     * close the test and all remaining tests
     */
    @Override
    public void closeAll() {
        // The quick closure listener is released before the activity finishes, as returnResult
        // also does.
        QCBCommunicator.getInstance().deInitListener();
        Intent resultIntent = new Intent();
        resultIntent.putExtra(USER_ACTION, "CLOSE_ALL");
        // When this activity runs inside a parent activity, the result is set on the parent so the
        // caller sees it; otherwise it is set here.
        if (getParent() == null) {
            setResult(RESULT_CANCELED, resultIntent);
        } else {
            getParent().setResult(RESULT_CANCELED, resultIntent);
        }
        finish();
    }


    /**
     * Shows the alert popup with the error details
     * @param methodName
     * @param e
     */
    public void exception(String methodName, Exception e) {

        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        builder.setCancelable(false);
        builder.setTitle("Exception on method - " + methodName);
        builder.setMessage(e.getMessage());
        // The OK button does nothing beyond the dialog's default dismissal; the activity stays
        // open.
        builder.setPositiveButton(getString(R.string.sdk__generic_ok),
                (dialog, which) -> {

                });
        builder.show();
    }

    /**
     * create result object
     *
     * @param testResultFail
     * @param reasonCode
     * @param quickClosureTestResult
     * @param e
     */


    private void buildTestResult(int testResultFail, int reasonCode, Object quickClosureTestResult, Exception e) {
        // Guard that makes the method run at most once per test: an SDK press, a restart with a
        // recorded press, fail, skip and the feature dialog can all reach here, and only the first
        // one produces a result.
        if (isTestStarted != 2){
        isTestStarted = 2;
        Log.e(TAG, "Buildresult called");
        try {
            spenRemote.disconnect(this);
            if (mSpenUnitManager != null) {
                SpenUnit penButtonUnit = mSpenUnitManager
                        .getUnit(SpenUnit.TYPE_BUTTON);
                mSpenUnitManager.unregisterSpenEventListener(penButtonUnit);
            }
        } catch (Exception exception) {
            Log.e(TAG, "BuildResult exception" + exception.getMessage());
        }
        Result result = new Result();
        result.setTestId(2063);
        // Example: fail passes 10002, which maps to 0 and keeps reason 106; skip passes 10004,
        // which maps to 2 and keeps reason 117, or 113 from the feature dialog.
        int totalResult = getTestResult(testResultFail);
        result.setTestResult(totalResult);
        result.setReasonCode(reasonCode);
        result.setException(e);

        // Every pass is reported with reason 2852 whatever reason the caller gave, e.g. 118 from
        // initialiseSPen becomes 2852.
        if (totalResult == 1) {
            result.setTestResult(1);
            result.setReasonCode(2852);
        }

        try {
            // Only a failed result (0) for a test marked fatal for mTestId can lead to the dialog;
            // a pass or a not-executed result goes straight back.
            if ((result.getTestResult() == 0) && (new JsonUtil().isFatalTest(this, mTestId))) {
                // Execution modes 1, 5 and 6 ask the user first; other modes return the fatal
                // failure without asking.
                if((new JsonUtil().getExecutionMode(this)==1) || (new JsonUtil().getExecutionMode(this)==5) || (new JsonUtil().getExecutionMode(this)==6)) {

                    showFatalTestContinueDialog(result);
                }
                else {
                    returnResult(result, false, false);
                }

            } else {
                returnResult(result, false, false);
            }
        } catch (Exception f) {
        }
    }}

    /**
     * To provide user with an alert dialog in case the failed test is fatal.
     * @param result
     */
    @Override
    public void showFatalTestContinueDialog(Result result) {
        AlertDialog.Builder Builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        Builder.setCancelable(false);
        Builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        Builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        Builder.setPositiveButton(getString(R.string.sdk__generic_yes),
                (dialog, which) -> {
                    // An existing data map is reused and the flag is added to it, so its earlier
                    // entries are kept.
                    if (result.getData() != null) {
                        HashMap<String, Boolean> caliDetail = (HashMap<String, Boolean>) result.getData();
                        caliDetail.put("isEarlyExit", true);
                        result.setData(null);
                        result.setData(caliDetail);
                    }
                    else {
                        HashMap<String, Boolean> caliDetail = new HashMap<String, Boolean>();
                        caliDetail.put("isEarlyExit", true);
                        result.setData(caliDetail);
                    }
                    // Yes means early exit: both flags set to true tell the caller that the dialog
                    // was shown and the user chose to stop.
                    returnResult(result, true, true);
                });
        Builder.setNegativeButton(getString(R.string.sdk__generic_no),
                (dialog, which) -> {
                    if (result.getData() != null) {
                        HashMap<String, Boolean> caliDetail = (HashMap<String, Boolean>) result.getData();
                        caliDetail.put("isEarlyExit", false);
                        result.setData(null);
                        result.setData(caliDetail);
                    }
                    else {
                        HashMap<String, Boolean> caliDetail = new HashMap<String, Boolean>();
                        caliDetail.put("isEarlyExit", false);
                        result.setData(caliDetail);
                    }
                    // No records isEarlyExit as false; the caller still learns that the dialog was
                    // shown.
                    returnResult(result, true, false);
                });
        Builder.show();
    }

    /**
     * user action result object set to result and resultcode encoded with intent and sent back to the calling activity
     *
     * @param result - result object with test result and reason code
     */
    private void returnResult(Result result, boolean isFatalDialogShown, boolean isEarlyExitClicked) {
        QCBCommunicator.getInstance().deInitListener();
        Intent resultIntent = new Intent();
        // The caller reads the Result under execution_output, together with the two fatal-dialog
        // flags.
        resultIntent.putExtra("execution_output", result);
        resultIntent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        resultIntent.putExtra("FATAL_DIALOG_RESPONSE", isEarlyExitClicked);
        if (getParent() == null) {
            setResult(RESULT_OK, resultIntent);
        } else {
            getParent().setResult(RESULT_OK, resultIntent);
        }
        finish();
    }


    /**
     * Back key press is ignored
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Maps test result to proper value
     *
     * @param testResult
     * @return
     */
    public final int getTestResult(int testResult) {
        // The default of 2 covers every code other than 0, 1, 10001 and 10002, such as the skip
        // code 10004.
        int actualCustomerTestResult = 2;
        switch (testResult) {
            case 1:
            case 10001:
                actualCustomerTestResult = 1;
                break;
            case 0:
            case 10002:
                actualCustomerTestResult = 0;
                break;
        }
        return actualCustomerTestResult;
    }

    /**
     * Show Dialog for the error
     * @param permissionName
     */
    public void showSensorNotAvailableDialog(String permissionName) {
        AlertDialog.Builder builder = new AlertDialog.Builder(SPenButtonClickSDKActivityBOH.this,
                R.style.AlertDialogStyle);
        builder.setTitle(permissionName);
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.sdk__generic_alert_message_feature_not_available));

        builder.setPositiveButton(
                getString(R.string.sdk__generic_confirm_dialog_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int i) {
                        dialog.dismiss();
                        // Confirming the dialog records the test as not executed (10004 maps to 2)
                        // with reason 113.
                        buildTestResult(10004, 113, null, null);
                    }
                });


        dialog = builder.create();
        dialog.show();
        // getButton is called after show because the dialog's buttons exist only once it has been
        // shown.
        dialog.getButton(dialog.BUTTON_POSITIVE).setAllCaps(true);
    }

    /**
     * Android Activity Life cycle general method to resume the test
     */
    @Override
    public void onResume() {
        super.onResume();
        // Restarts only after a pause that happened while the test ran, and not while the
        // feature-missing dialog is open; startTest then reconnects and checks for presses already
        // recorded.
        if (isPause && (dialog == null || !dialog.isShowing())) {
            startTest();
        }
        isPause = false;
    }

    /**
     * Android Activity Life cycle general method to pause the test
     */

    @Override
    public void onPause() {
        super.onPause();
        // After a result is built isTestStarted is 2, so a pause caused by finishing neither
        // disconnects again nor schedules a restart.
        if (isTestStarted == 1) {
            if (spenRemote != null && spenRemote.isConnected())
                spenRemote.disconnect(this);
            isPause = true;
        }
    }

    /**
     * Android Activity Life cycle general method
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * callback to check quickclosure started or not
     * @param isRunning
     */
    @Override
    public void isQCBStarted(boolean isRunning) {
        // When the quick closure run reports it is not running, its indicator is hidden; a true
        // value leaves the indicator as it is.
        if (!isRunning) {
            if (qcbGif != null)
                qcbGif.setVisibility(View.GONE);
        }
    }
}
