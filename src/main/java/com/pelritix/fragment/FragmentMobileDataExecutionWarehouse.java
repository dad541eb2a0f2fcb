/*
 * Runs a mobile-data test screen: the UI is filled from the DataProvider passed in the arguments,
 * then the fragment either asks the host listener for permissions or goes straight to a
 * prerequisite check. The check runs a chain of conditions: SIM supported, flight mode off, SIM
 * present, Wi-Fi switched off where supported, and mobile network connected. For each unmet
 * condition it shows a blocking dialog and polls once a second on m_handler, re-entering the check
 * when the condition clears. When every condition passes, startTest runs the test logic class and
 * a countdown. The result from the logic, or a failure forced by the timer, reaches mListener at
 * most once, guarded by isResultSent.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;

public class FragmentMobileDataExecutionWarehouse extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragmentBluetoothWH";

    /**
     * Default only; setupUI replaces it with the configured timeout, and each timer tick
     * decrements it.
     */
    public int remainingSeconds = 5;
    public MyCountDownTimer countDownTimer;
    public boolean isPause = false;
    public boolean isUserNavigateToSetting = false;
    /**
     * Values set here: 0 before start, 1 once the logic executes, 2 after onPause, 3 when
     * finished, skipped or timed out.
     */
    public int isTestStarted = 0;

    public AlertDialog dialog;
    public TestClass testLogicClass;
    public Button button_fail;
    public LottieAnimationView animationView;
    public View sdk_test_timer_include_layout;
    public ImageView imageView_sdk_first_set_middle_icon;
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_execution_second_info;
    public TextView textView_skip;
    public Handler m_handler;
    public Runnable m_handlerTask;
    /**
     * LAUNCHED after setupUI, HANDLER_STARTED while a poll loop runs, and STARTED after onPause
     * has stopped a loop, which tells onResume to rerun the check.
     */
    public ParentFragment.TestState testState;
    public AppUtils appUtils;
    public WifiManager wifiManager;
    public ConnectivityManager connectivityManager;
    /**
     * Set only when this fragment itself disabled Wi-Fi, so onComplete and clickSkip turn Wi-Fi
     * back on only in that case.
     */
    public boolean isWifiTurnedOff = false;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Every path that reports to mListener sets this, and the delayed ExecutionDone in onComplete
     * checks it, so only the first report gets through.
     */
    public boolean isResultSent = false;

    public FragmentMobileDataExecutionWarehouse() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Without arguments mDataProvider keeps its inherited value, and setupUI
                // dereferences it later.
                mDataProvider = bundle.getParcelable("extra_input_action");
            }

            //common views used for test

            animationView = view.findViewById(R.id.animationView);
            sdk_test_timer_include_layout = view.findViewById(R.id.sdk_test_timer);
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = view.findViewById(R.id.textView_sdk_test_timer);
            button_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_skip = view.findViewById(R.id.textView_sdk_skip);

            button_fail.setOnClickListener(this);
            textView_skip.setOnClickListener(this);


        } catch (Exception e) {
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " ");
            setupUI();
            if (mListener != null) {
                // The permission path only hands off to the listener; this branch never calls
                // showInstructionDialog, so the prerequisite check does not start here.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excep " + e.getMessage());
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", "");
        JsonUtil jsonUtil = new JsonUtil();
        // INVISIBLE rather than GONE keeps the skip label's space in the layout.
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_skip.setVisibility(View.INVISIBLE);
        }
        // Both branches load getDrawableID: as a looping Lottie animation or as a plain image
        // resource.
        if (mDataProvider.isLottieImage()) {
            imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        }

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        // The fail button stays hidden for the whole run; onClick handles only the skip label.
        button_fail.setVisibility(View.INVISIBLE);
        textView_execution_second_info.setVisibility(View.VISIBLE);
        // The timeout is in seconds. If getTestTimeOut returns 10, the label shows 10 and
        // startTimer later builds a 10000 ms timer.
        remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());
        textView_execution_second_info.setText(getString(R.string.sdk__wifi_test_checking, remainingSeconds));
        appUtils = new AppUtils(getActivity());
        // The no-argument Handler binds to the calling thread's Looper, here the main thread, so
        // every poll runnable runs on the UI thread.
        m_handler = new Handler();
        testState = ParentFragment.TestState.LAUNCHED;
    }

    /**
     * The test class is looked up by test ID. If there is none, a skip is reported with 118 and no
     * timer runs. Otherwise the logic executes and the countdown starts; if the countdown expires,
     * terminateTest forces a failure result.
     */
    public void startTest() {

        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            testLogicClass.execute();
            isTestStarted = 1;
            startTimer();
        } else {
            isResultSent = true;
            if (mListener != null) {
                mListener.actionSkip(118);
            }
        }
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null) {
            if (mDataProvider.isTTSEnable()) {
                initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());

            }
        }


        initListner();
        // Text-to-speech is started first, then the listener, then the condition chain.
        checkMobileDataTestPrerequisite();
    }

    public final void checkMobileDataTestPrerequisite() {

        // Does nothing once the fragment is detached from its activity.
        if (getActivity() != null) {


            appUtils = new AppUtils(getActivity());
            // The order matters. An unsupported SIM ends in the feature-not-supported alert, and
            // each later step runs only after the previous one passes, through recursive calls
            // from the poll loops.
            if (appUtils.isSimSupportedOnDevice(mDataProvider.getTestID())) {
                if (appUtils.isFlightModeON(getActivity())) {

                    // Any earlier alert is dismissed, so one alert is up at a time and the dialog
                    // field always holds the latest one.
                    if (dialog != null)
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    showFlightModeTurnOffAlert();
                    testState = ParentFragment.TestState.HANDLER_STARTED;
                    // poll every second until flight mode is turned off
                    m_handlerTask = new Runnable() {
                        public void run() {

                            // The runnable reposts itself before checking and then removes the
                            // pending post on success. Example: the run at 0 s posts one for 1 s;
                            // at 1 s flight mode is off, so it posts 2 s, removes that post,
                            // dismisses the alert and rechecks.
                            m_handler.postDelayed(m_handlerTask, 1000);
                            if (!appUtils.isFlightModeON(getActivity())) {
                                if (m_handler != null) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                }
                                if (dialog != null)
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                // Re-entering the check moves on to the SIM and then the Wi-Fi and
                                // data steps.
                                checkMobileDataTestPrerequisite();
                            }
                        }
                    };

                    // The first run is synchronous: it checks at once and schedules the next poll.
                    m_handlerTask.run();

                } else if (!appUtils.isSimPresent(1003)) {
                    if (dialog != null)
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    showSIMAbsentDialogue();

                    testState = ParentFragment.TestState.HANDLER_STARTED;
                    // poll every second until a SIM is inserted
                    m_handlerTask = new Runnable() {
                        public void run() {

                            m_handler.postDelayed(m_handlerTask, 1000);
                            // Same repost-then-remove pattern as the flight-mode loop, here ending
                            // once a SIM is detected.
                            if (appUtils.isSimPresent(1003)) {
                                m_handler.removeCallbacks(m_handlerTask);
                                if (m_handler != null) {
                                    m_handler.removeCallbacks(m_handlerTask);
                                }
                                if (dialog != null)
                                    if (dialog.isShowing()) {
                                        dialog.dismiss();
                                    }

                                checkMobileDataTestPrerequisite();
                            }
                        }
                    };

                    m_handlerTask.run();


                } else {
                    wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                    if (wifiManager != null) {
                        if (wifiManager.isWifiEnabled()) {

                            // Wi-Fi is disabled only when the device reports automatic on/off
                            // support. The flag is set before the call, so it stays true even if
                            // setWifiEnabled throws.
                            if (new AppUtils(getActivity()).isWifiAutoONOFFSupported(getActivity())) {
                                try {

                                    isWifiTurnedOff = true;
                                    wifiManager.setWifiEnabled(false);
                                    try {
                                        // Pauses the calling thread for 900 ms before the mobile
                                        // network state is read; an interruption is ignored.
                                        Thread.sleep(900);
                                    } catch (InterruptedException e) {
                                    }
                                } catch (Exception e) {
                                }

                            }
                        }
                    }

                    connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
                    // A one-element array lets the anonymous Runnable below replace the value held
                    // in this final local.
                    final NetworkInfo[] networkInfo = {connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE)};
                    // A null NetworkInfo for the mobile type counts as connected here, so the test
                    // starts.
                    if (networkInfo[0] == null || networkInfo[0].isConnectedOrConnecting()) {
                        startTest();
                    } else {
                        if (dialog != null)
                            if (dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        showDataConnectedDialogue();


                        testState = ParentFragment.TestState.HANDLER_STARTED;
                        // poll every second until mobile data is connected
                        m_handlerTask = new Runnable() {
                            public void run() {

                                m_handler.postDelayed(m_handlerTask, 1000);
                                networkInfo[0] = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
                                // Inside the poll loop a null NetworkInfo keeps polling; only a
                                // connected or connecting network starts the test.
                                if (networkInfo[0] != null && networkInfo[0].isConnectedOrConnecting()) {
                                    if (m_handler != null) {
                                        m_handler.removeCallbacks(m_handlerTask);
                                    }
                                    if (dialog != null)
                                        if (dialog.isShowing()) {
                                            dialog.dismiss();
                                        }

                                    startTest();
                                }
                            }
                        };

                        m_handlerTask.run();


                    }

                }

            } else {
                showAlertFeatureNotSupported(mDataProvider.getTitle());
            }
        }
    }

    /**
     * Shown while mobile data is off. OK stops the current poll and reruns the whole check, which
     * shows a fresh dialog and a new loop if data is still off.
     */
    public final void showDataConnectedDialogue() {

        if (getActivity() != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showDataConnectedDialogue ", "");


            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sdk__mobile_data_test_title));
            builder.setMessage(getString(R.string.sdk__android_mobile_data_test_alert_message_turn_on_mobile_data));
            builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    stopRepeatingTask();
                    checkMobileDataTestPrerequisite();
                }
            });
            // Skip is offered only when skipping is configured as visible; otherwise OK is the
            // only way out.
            if (jsonUtil.isSkipVisible(getContext())) {

                builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // clickSkip also restores Wi-Fi if this fragment turned it off, before
                        // reporting the skip.
                        isUserNavigateToSetting = false;
                        if (m_handler != null) {
                            m_handler.removeCallbacks(m_handlerTask);
                        }
                        clickSkip();
                    }
                });

            }
            dialog = builder.create();
            dialog.show();
        }
    }

    /**
     * No OK button here: the dialog closes only through skip (117), fail (106) or the poll loop
     * detecting a SIM.
     */
    public void showSIMAbsentDialogue() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showSIMAbsentDialogue ", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        // getActivity() is not null-checked here; the only caller invokes this inside its
        // getActivity() guard.
        builder.setTitle(getActivity().getString(R.string.sdk__mobile_data_test_alert_title_insert_sim));
        builder.setMessage(getActivity().getString(R.string.sdk__mobile_data_test_alert_message_insert_sim));
        if (jsonUtil.isSkipVisible(getContext())) {
            builder.setPositiveButton(getString(R.string.sdk__generic_skip), (dialog, which1) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                isResultSent = true;
                if (mListener != null) mListener.actionSkip(117);
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_button_fail), (dialog, which2) -> {
            if (m_handler != null) {
                m_handler.removeCallbacks(m_handlerTask);
            }
            isResultSent = true;
            if (mListener != null) mListener.actionEFail(106);
        });
        dialog = builder.create();
        dialog.show();

    }

    /**
     * OK stops the poll and reruns the check; if flight mode is still on, a new alert and loop
     * start.
     */
    public void showFlightModeTurnOffAlert() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showFlightModeTurnOffAlert ", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        builder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            stopRepeatingTask();
            checkMobileDataTestPrerequisite();
        });
        if (jsonUtil.isSkipVisible(getContext())) {
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                isResultSent = true;
                if (mListener != null) mListener.actionSkip(117);
            });
        }
        dialog = builder.create();
        dialog.show();

    }


    @Override
    public void onProgress(Object update) {

    }

    @Override
    public void onComplete(final Result result) {
        // toJSON is called unconditionally, so result must be non-null.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete ", "result " + result.toJSON());

        // Wi-Fi is restored only for test ID 1003, and only if this fragment turned it off on a
        // device that supports automatic on/off.
        if (mDataProvider.getTestID() == 1003) {
            if (isWifiTurnedOff) {
                if (new AppUtils(getActivity()).isWifiAutoONOFFSupported(getActivity())) {
                    if (wifiManager != null) {
                        wifiManager.setWifiEnabled(true);
                    }
                }
            }
        }

        // Delivery waits delayTime on the main looper and reads isResultSent when it runs. A skip
        // or error reported during the delay suppresses it, and of two completions only the first
        // gets through.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {

                if (!isResultSent) {
                    isResultSent = true;
                    if (mListener != null) {
                        mListener.ExecutionDone(result);
                    }
                }

            }
        }, delayTime);

    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateExecution ", " ");
        terminateLogicClassExecution();
    }

    /**
     * An existing timer is restarted as is. A new one runs remainingSeconds × 1000 ms with 1 s
     * ticks, e.g. 5 s gives 5000 ms.
     */
    private void startTimer() {

        if (countDownTimer == null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTimer ", " ");
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
        }
        countDownTimer.start();
    }

    /**
     * Nulling the timer makes the next startTimer build a fresh one from the current
     * remainingSeconds.
     */
    private void cancelTimer() {

        if (countDownTimer != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "cancelTimer ", " ");
            countDownTimer.cancel();
            countDownTimer = null;
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        isTestStarted = 2;
        // Pausing cancels the countdown. An active poll loop is stopped and the state set to
        // STARTED, so that returning to the screen re-enters the check from the top.
        cancelTimer();
        if (testState == ParentFragment.TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState=ParentFragment.TestState.STARTED;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        isPause = false;

        // Only a poll loop interrupted by onPause triggers a recheck; LAUNCHED or HANDLER_STARTED
        // leave things as they are.
        if(testState==ParentFragment.TestState.STARTED) {
            checkMobileDataTestPrerequisite();
        }

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View view) {
        // Skip stops the running logic, reports 117, then drops the logic reference and cancels
        // the timer.
        if (view.getId() == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
            terminateLogicClassExecution();
            isResultSent = true;
            if (mListener != null) mListener.actionSkip(117);
            finishTest();
        }
    }

    /**
     * Skip from the data dialog restores Wi-Fi under the same conditions as onComplete, reports
     * 117 and releases the listener through disposeListner.
     */
    private void clickSkip() {
        if (mDataProvider.getTestID() == 1003) {
            if (isWifiTurnedOff) {
                if (new AppUtils(getActivity()).isWifiAutoONOFFSupported(getActivity())) {
                    if (wifiManager != null) {
                        wifiManager.setWifiEnabled(true);
                    }
                }
            }
        }


        isResultSent = true;
        if (mListener != null) mListener.actionSkip(117);
        disposeListner();
    }


    /**
     * Clears the logic reference, marks the test finished and stops the countdown.
     */
    private void finishTest() {
        if (testLogicClass != null) {
            testLogicClass = null;
        }
        isTestStarted = 3;
        cancelTimer();
    }

    /**
     * Builds a failure result (result 0, reason 1303) and routes it through onComplete, so the
     * Wi-Fi restore and the single-delivery guard apply to timeouts too.
     */
    private void terminateTest() {
        terminateLogicClassExecution();
        Result result = new Result();
        result.setTestId(mDataProvider.getTestID());
        result.setTestResult(0);
        result.setReasonCode(1303);
        result.setData(null);
        onComplete(result);
    }

    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            testLogicClass.terminateExecution();
        }
    }

    /**
     * Each tick shows the current remainingSeconds and then decrements it, so the label counts
     * down one per second from the configured timeout.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {


            // The label is updated only while the fragment is attached and the count has not gone
            // below zero.
            if (getActivity() != null && remainingSeconds >= 0) {
                String text = getString(R.string.sdk__mobile_data_test_checking_for) + " " + remainingSeconds + " " + getString(R.string.sdk__carrier_signal_sim_test_test_sec);
                textView_execution_second_info.setText(text);

                LoggerSDK.getInstance().log(getActivity(), Log.INFO, "Check_result", "onTick ", "text");
            } else {
                // Once detached or below zero, the timer cancels itself and the count is zeroed;
                // the decrement below still runs afterwards.
                countDownTimer.cancel();
                remainingSeconds = 0;
                isTestStarted = 3;
            }
            remainingSeconds--;


        }

        @Override
        public void onFinish() {
            isTestStarted = 3;
            remainingSeconds = 0;
            // Expiry without a cancel forces the failure path; if the logic already completed,
            // isResultSent keeps only the first delivery.
            terminateTest();
        }
    }

    private void stopRepeatingTask() {
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    /**
     * Teardown: drops the logic and timer, releases listeners and text-to-speech, and nulls
     * mListener so that later callbacks find no listener. Any exception is only printed.
     */
    @Override
    public void finishFragment() {
        try {
            if (testLogicClass != null) {
                testLogicClass = null;
            }
            cancelTimer();
            isTestStarted = 3;
            disposeListner();
            dismissTextToSpeech();
            mListener = null;
            stopRepeatingTask();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
