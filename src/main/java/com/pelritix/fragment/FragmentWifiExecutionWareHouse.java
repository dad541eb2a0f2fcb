/*
 * Runs a Wi-Fi check step. It first makes sure airplane mode is off, location services are on and
 * Wi-Fi is on, or that Wi-Fi can be switched automatically. Failing checks show dialogs and a
 * one-second poll on m_handler that re-enters startWifiInstruction once the condition changes.
 * When everything holds, startTest executes the test logic from RunLogicBuilder and starts a
 * countdown. A result from onComplete, or a 1102 failure when the countdown finishes, goes to
 * mListener only while isResultSent is still false. setupUI must run before any check because it
 * creates appUtils and m_handler, and the pause and resume callbacks stop and restart the polling
 * and the timer using the flag fields.
 */
package com.pelritix.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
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
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;
import com.pelritix.util.GpsUtils;

/**
 * Registers itself as the click listener for the skip text and the fail button, so onClick
 * dispatches on the view id.
 */
public class FragmentWifiExecutionWareHouse extends ParentFragment implements View.OnClickListener {


    public static final String TAG = "FragmentWifiWH";
    /**
     * Request code passed to startActivityForResult when the location settings screen is opened.
     */
    public static final int GPS_REQUEST_CODE = 101;
    public static final int WIFI_REQUEST_CODE = 102;
    public View sdk_test_timer_include_layout;
    public LottieAnimationView animationView;

    public ImageView imageView_sdk_first_set_middle_icon;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_execution_second_info, textView_skip;
    public Button button_fail;
    public Handler handler = new Handler();


    /**
     * LAUNCHED while the checks run, HANDLER_STARTED while a one-second polling task is active,
     * and STARTED after onPause has cancelled that polling, which tells onResume to run the checks
     * again.
     */
    public TestState testState;
    public MyCountDownTimer countDownTimer;
    public TestClass testLogicClass;
    /**
     * Defaults to 5. setupUI replaces it with getTestTimeOut, and each countdown tick decrements
     * it, so it is both the displayed count and the length of any timer created later.
     */
    public int remainingSeconds = 5;
    public AppUtils appUtils;
    public AlertDialog dialog;
    /**
     * Holds only the most recent polling runnable, so removeCallbacks cancels whichever poll is
     * current and not any earlier one.
     */
    public Runnable m_handlerTask;
    /**
     * Null until setupUI runs, so any poll or dialog callback that touches it needs setupUI to
     * have run first.
     */
    public Handler m_handler;
    public boolean isGPS = false;
    public boolean isPause = false;
    /**
     * Set when the user is sent to settings or to the system location prompt. onResume then
     * re-runs the checks after the pause that this navigation causes.
     */
    public boolean isUserNavigateToSetting = false;
    /**
     * Toggles between calls to showLocationEnableDialog: the first call asks for location, the
     * next one skips the step and clears the flag.
     */
    public boolean isGpsRequestAsked = false;
    /**
     * Holds 0 before start, 1 while running, 2 if paused mid-run and 3 once finished or torn down.
     * onPause never lowers 3 back to 2.
     */
    public int isTestStarted = 0;
    public boolean isTimerStarted = false;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set by every skip, fail and error path. onComplete and the delayed location check test it so
     * that no result is reported after one has already been sent.
     */
    public boolean isResultSent = false;

    /**
     * If RunLogicBuilder returns no logic for this test ID, the step reports a skip with code 118
     * instead of running.
     */
    public void startTest() {

            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "startTest ", " ");

            testLogicClass = new RunLogicBuilder(getActivity()).getTestClass(mDataProvider.getTestID(), true);
            if (testLogicClass != null) {
                testLogicClass.execute();
                // Marked as running before the timer starts so that a pause in between is recorded
                // as 2 and resumes the timer.
                isTestStarted = 1;
                startTimer();
            } else {
                isResultSent = true;
                if (null != mListener) {
                    mListener.actionSkip(118);
                }

            }

    }

    @Override
    public void showInstructionDialog() {

        // Speaks the first instruction only when the data provider enables text-to-speech. The
        // checks start either way.
        if(mDataProvider != null && mDataProvider.isTTSEnable()){

            initializeTTS(getActivity(),mDataProvider.getFirstInstructionMessage());
        }
        testState = TestState.LAUNCHED;
        startWifiInstruction();
    }

    /**
     * Checks airplane mode, then location, then Wi-Fi, stopping at the first one that fails. Each
     * failing branch eventually calls this method again, so it must tolerate being re-entered with
     * dialogs or polls left over from earlier calls.
     */
    private void startWifiInstruction() {

        testState = TestState.LAUNCHED;
        if (getActivity() != null) {
            isUserNavigateToSetting = false;
            final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // Closes any dialog left by a previous pass so that prompts do not stack when the
            // checks are re-run.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
            final LocationManager locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
            if (appUtils.isFlightModeON(getActivity())) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showFlightModeTurnOffAlert();
                testState = TestState.HANDLER_STARTED;
                // Polls every second until airplane mode is turned off
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        // Schedules the next run before checking. On success removeCallbacks drops
                        // that just-posted run, so the poll stops. For example, a run at 0s posts
                        // one for 1s; at 1s airplane mode is off, so the run pending for 2s is
                        // removed and the checks restart.
                        m_handler.postDelayed(m_handlerTask, 1000L);
                        if (!appUtils.isFlightModeON(getActivity())) {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                            startWifiInstruction();
                        }
                    }
                };
                m_handlerTask.run();
            } else if (!appUtils.isLocationServiceEnabled(locationManager)) {

                LoggerSDK.getInstance().debugLog(getActivity(), "FragmentW startWifiInstruction 2 ");
                Handler handler = new Handler(Looper.getMainLooper());

                // Re-tests location after one second instead of prompting at once, and only
                // prompts if it is still off. It returns early if the fragment is detached or a
                // result has already been sent.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getActivity() == null || isResultSent) {
                            return;
                        }
                        if (!appUtils.isLocationServiceEnabled(locationManager)) {
                            showLocationEnableDialog();
                        }
                        else
                        {
                            startWifiInstruction();

                        }
                    }
                }, 1000L);


            } else if (!wifiManager.isWifiEnabled()) {
                // When the device supports switching Wi-Fi automatically, the test starts without
                // prompting the user.
                if (new AppUtils(getActivity()).isWifiAutoONOFFSupported(getActivity())) {
                    startTest();
                }
                else {
                    // The alert can send the user away, so resuming has to re-run the checks.
                    isUserNavigateToSetting = true;
                    showWifiTurnOnAlert();
                }
            } else {


                LoggerSDK.getInstance().debugLog(getActivity(), "FragmentW startWifiInstruction 3" );

                startTest();

            }
        }

    }

    /**
     * Shows a dialog the user cannot cancel, then polls once a second. The poll closes the dialog
     * and re-runs the checks when Wi-Fi comes on. Fail terminates the logic and reports code 106
     * in every mode.
     */
    public void showWifiTurnOnAlert() {
        final WifiManager wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getActivity().getString(R.string.sdk__wifi_connection_test_alert_title_turn_on_wifi));
        alertDialog.setMessage(getActivity().getString(R.string.sdk__wifi_test_alert_message_go_to_settings_boh));

        // In execution mode 6 the positive button only retries the checks. In other modes it skips
        // the step with code 117.
        if(new JsonUtil().getExecutionMode(getContext()) == 6){
            alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
                m_handler.removeCallbacks(m_handlerTask);
                startWifiInstruction();
            });
            alertDialog.setNegativeButton(getString(R.string.sdk__generic_fail), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    m_handler.removeCallbacks(m_handlerTask);
                    terminateLogicClassExecution();
                    isResultSent = true;
                    if (mListener != null) {
                        mListener.actionIFail(106);
                    }
                }
            });
        }else {

            alertDialog.setPositiveButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                m_handler.removeCallbacks(m_handlerTask);
                clickSkip();
            });
            alertDialog.setNegativeButton(getString(R.string.sdk__generic_fail), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    m_handler.removeCallbacks(m_handlerTask);
                    terminateLogicClassExecution();
                    isResultSent = true;
                    if (mListener != null) {
                        mListener.actionIFail(106);
                    }
                }
            });
        }

        dialog = alertDialog.create();
        dialog.show();
        // Marks polling as active so that onPause cancels it and onResume restarts the checks.
        testState = TestState.HANDLER_STARTED;
        // Polls every second until Wi-Fi is turned on
        m_handlerTask = new Runnable() {
            @Override
            public void run() {
                m_handler.postDelayed(m_handlerTask, 1000L);
                if (wifiManager != null && wifiManager.isWifiEnabled()) {
                    m_handler.removeCallbacks(m_handlerTask);
                    dialog.cancel();
                    startWifiInstruction();

                }
            }
        };
        m_handlerTask.run();

    }

    /**
     * OK re-runs the checks at once. Skip appears only when isSkipVisible allows it and reports
     * code 117. The poll that detects airplane mode being turned off is started by the caller.
     */
    public void showFlightModeTurnOffAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        alertDialog.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            m_handler.removeCallbacks(m_handlerTask);
            startWifiInstruction();
        });
        if (jsonUtil.isSkipVisible(getContext())) {
            alertDialog.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                m_handler.removeCallbacks(m_handlerTask);
                isUserNavigateToSetting = false;
                isResultSent = true;
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });
        }
        dialog = alertDialog.create();
        dialog.show();


    }

    private void showLocationEnableDialog() {
        if (!isGpsRequestAsked) {
            // With Play Services, GpsUtils shows the location request and its callback stores the
            // outcome in isGPS. Without them, a plain dialog leads to the settings screen.
            if (appUtils.isGooglePlayServicesAvailable(getActivity())) {

                isUserNavigateToSetting = true ;
                isGpsRequestAsked = true;
                GpsUtils gpsUtils = new GpsUtils(getActivity());
                gpsUtils.turnGPSOn(new GpsUtils.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                        isGPS = isGPSEnable;
                    }
                });
            } else {
                showLocationDialog();
            }

        } else {
            // Reached on the second consecutive location failure, so the step is skipped rather
            // than asking again.
            isGpsRequestAsked = false;
            clickSkip();
        }

    }

    private void showLocationDialog() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        alertDialog.setCancelable(false);
        alertDialog.setTitle(mDataProvider.getTitle());
        alertDialog.setMessage(getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request));
        alertDialog.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Falls back to the general settings screen when no activity handles the location
                // settings intent. Either way the return is handled in onResume, through
                // isUserNavigateToSetting.
                Intent viewIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packageManager = getActivity().getPackageManager();
                isUserNavigateToSetting = true;
                if (viewIntent.resolveActivity(packageManager) != null) {
                    startActivityForResult(viewIntent, GPS_REQUEST_CODE);
                } else {
                    Intent viewIntent1 = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(viewIntent1, GPS_REQUEST_CODE);
                }
            }
        });
        if (jsonUtil.isSkipVisible(getContext())) {
            alertDialog.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    isUserNavigateToSetting = false;
                    clickSkip();
                }
            });
        }
        alertDialog.show();
    }

    @Override
    public void onComplete(final Result result) {
        if (mListener != null) {
            Handler handler = new Handler(Looper.getMainLooper());

            handler.postDelayed(new Runnable() {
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


    }


    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    /**
     * cancelTimer clears the timer, so after a pause a new one is built from the current
     * remainingSeconds. For example, a 10-second test paused after four ticks resumes with a 6000
     * ms timer.
     */
    private void startTimer() {
        if (countDownTimer == null) {
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000L);
            isTimerStarted = true;
        }
        countDownTimer.start();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);
        try {
            Bundle mArgs = getArguments();
            if (mArgs != null) {
                // Reads the test's DataProvider from the "extra_input_action" argument. Any
                // failure while setting up views goes to fragmentError and marks the result as
                // sent.
                mDataProvider = (DataProvider) mArgs.getParcelable("extra_input_action");


            }
            sdk_test_timer_include_layout = view.findViewById(R.id.sdk_test_timer);
            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = (ImageView) view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = (TextView) view.findViewById(R.id.textView_sdk_test_timer);
            button_fail = (Button) view.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);


            button_fail.setOnClickListener(this);
            textView_skip.setOnClickListener(this);

        } catch (Exception e) {
            if (null != mListener) {
                isResultSent = true;
                mListener.fragmentError(e);
            }

        }
        return view;
    }


    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        // Keeps the finished state 3 so that a later resume does not restart a completed
        // countdown.
        if (isTestStarted != 3) {
            isTestStarted = 2;
        }
        cancelTimer();
        // Stops any check poll and moves to STARTED so that the next onResume restarts the checks
        // from scratch.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }

    }


    @Override
    public void onResume() {
        super.onResume();
        Log.e("WIFI_ISSUE","onResume");
        // The user is returning from settings or the location prompt, so the checks are
        // re-evaluated before anything else.
        if(isPause  && isUserNavigateToSetting)
        {
            isPause = false;
            Log.e("WIFI_ISSUE","isUserNavigateToSetting condition");
            startWifiInstruction();
        }

        else if (isTimerStarted) {
            // Resumes the countdown only when it was paused mid-run. A finished or torn-down test
            // (3) stays stopped.
            if (isTestStarted == 2) {
                startTimer();
            }

        } else {
            // A poll was cancelled by onPause, so the checks are run again.
            if (testState == TestState.STARTED) {
                startWifiInstruction();
            }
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
    public void onProgress(Object progressData) {

    }


    @Override
    public void onClick(View v) {
        // Only the skip text is handled here. It terminates the running logic and reports skip
        // code 117.
        if (v.getId() == R.id.textView_sdk_skip) {
            terminateLogicClassExecution();
            isResultSent = true;
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        }
    }

    private void clickSkip() {
        terminateLogicClassExecution();
        isResultSent = true;
        if (mListener != null) {
            mListener.actionSkip(117);
        }
    }

    /**
     * Builds a failed result (test result 0, reason 1102) and sends it through onComplete, so it
     * is still delayed and still dropped if a result was already sent.
     */
    private void terminateTest() {
        terminateLogicClassExecution();
        Result result = new Result();
        result.setTestId(mDataProvider.getTestID());
        result.setTestResult(0);
        result.setReasonCode(1102);
        result.setData(null);
        onComplete(result);
    }

    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            testLogicClass.terminateExecution();
        }
    }

    @Override
    public void finishFragment() {
        // Tears everything down. Setting isTestStarted to 3 keeps onResume from restarting the
        // timer, and clearing mListener silences any later callbacks.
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


    private void stopRepeatingTask() {

        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    private void setupUI() {

        // Hidden with INVISIBLE rather than GONE, so the layout keeps the space the skip text
        // took.
        if (!new JsonUtil().isSkipVisible(getContext())) {
            textView_skip.setVisibility(View.INVISIBLE);
        }

        if (mDataProvider.isLottieImage()) {
            imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(mDataProvider.getDrawableID());
            // A repeat count of -1 makes the Lottie animation loop indefinitely.
            animationView.setRepeatCount(-1);

        } else {
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        }
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(R.string.sdk__wifi_test_executionscreen_primaryinfo);
        button_fail.setVisibility(View.INVISIBLE);
        textView_execution_second_info.setVisibility(View.VISIBLE);
        // The configured timeout replaces the default 5 before any timer exists, so the first
        // countdown uses it.
        remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());
        textView_execution_second_info.setText(getString(R.string.sdk__wifi_test_checking, remainingSeconds));
        appUtils = new AppUtils(getActivity());
        m_handler = new Handler();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // The listener is initialised before setupUI, and both happen before any check. With a
            // listener, either permissions are requested first or the instruction flow starts
            // directly.
            initListner();
            setupUI();

            if (null != mListener) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            if (null != mListener) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.e("WIFI_ISSUE","onActivityResult");
    }

    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Shows the current count and then decrements it. For a 5-second timer the ticks
            // display 5, 4, 3, 2, 1, leaving 0 when onFinish fires.
            if (getActivity() != null && remainingSeconds >= 0) {
                String checkingText = getString(R.string.sdk__wifi_test_checking, remainingSeconds);
                textView_execution_second_info.setText(checkingText);
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, "Check_result", "onTick ", " " + checkingText);
            } else {
                // Stops the countdown when the fragment is detached or the count has gone
                // negative. The decrement below still runs, leaving -1.
                countDownTimer.cancel();
                remainingSeconds = 0;
                isTestStarted = 3;

            }
            remainingSeconds--;

        }

        @Override
        public void onFinish() {
            // A countdown that runs out ends the test as a timeout failure through terminateTest.
            isTestStarted = 3;
            remainingSeconds = 0;
            terminateTest();
        }
    }

}
