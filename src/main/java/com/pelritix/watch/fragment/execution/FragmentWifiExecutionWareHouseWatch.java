/*
 * Runs a timed Wi-Fi test screen whose start is gated by a pre-check, startWifiInstruction, which
 * needs airplane mode off, location services on and Wi-Fi enabled (or auto Wi-Fi toggling
 * supported) before startTest builds and executes the test logic class. A blocking condition shows
 * a non-cancelable dialog; for airplane mode and Wi-Fi a handler polls every second and re-enters
 * the pre-check once it clears. After start, a countdown shows the seconds left and, on finish,
 * ends the logic and reports a result through onComplete, which delivers only if no skip, fail or
 * error has set isResultSent first. onPause stops the timer and polling, and onResume restarts the
 * pre-check or the timer based on the flags left behind.
 */
package com.pelritix.watch.fragment.execution;

import android.app.Dialog;
import android.content.Context;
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
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;

public class FragmentWifiExecutionWareHouseWatch extends ParentFragment implements View.OnClickListener {


    /**
     * Set by startTest from RunLogicBuilder; stays null if the pre-check never passes, and
     * finishFragment drops the reference.
     */
    public TestClass testLogicClass;
    public Handler handler = new Handler();
    /**
     * Countdown seconds shared with the inner timer: setupUI replaces the default 5 with the
     * configured timeout, and onTick decrements it, so a restarted timer continues from what is
     * left.
     */
    public int remainingSeconds = 5;
    public MyCountDownTimer countDownTimer;
    public boolean isGPS = false;
    /**
     * Set in onPause; onResume clears it only in the return-from-settings branch.
     */
    public boolean isPause = false;
    /**
     * True while the user has been sent to system settings from the Wi-Fi alert or the location
     * dialog, so onResume reruns the pre-check on return.
     */
    public boolean isUserNavigateToSetting = false;
    public boolean isGpsRequestAsked = false;
    /**
     * HANDLER_STARTED means a polling runnable is queued; onPause removes it and downgrades to
     * STARTED so onResume knows to restart the pre-check.
     */
    public TestState testState;


    public TextView  textView_sdk_test_timer;
    public TextView textView_sdk_test_instruction_2;
    public TextView textView_skip;
    public View sdk_test_timer_include_layout;
    public Button button_fail;
    public AppUtils appUtils;
    /**
     * Hold runnable handler
     */
    public Handler m_handler;
    /**
     * Holds the one polling runnable in use; each alert replaces it, and every removeCallbacks
     * call targets whatever this field holds at that moment.
     */
    public Runnable m_handlerTask;
    /**
     * Single dialog shared by all alerts; each builder dismisses the previous one before replacing
     * this reference.
     */
    public Dialog dialog;
    /**
     * Test phase: 0 not started, 1 running, 2 interrupted by onPause, 3 finished or torn down;
     * onResume restarts the timer only at 2.
     */
    public int isTestStarted = 0;
    /**
     * Set when the first timer is created; from then on onResume takes the timer branch instead of
     * restarting the pre-check.
     */
    public boolean isTimerStarted = false;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Guard shared by every outcome path: skip, fail and error set it directly, and the delayed
     * runnable in onComplete delivers only while it is still false.
     */
    public boolean isResultSent = false;
    public static final String TAG = "FragmentWifiExecutionWareHouseWatch";
    /**
     * Request code for the location settings screen; onActivityResult only logs, so the return is
     * handled in onResume through isUserNavigateToSetting.
     */
    public static final int GPS_REQUEST_CODE = 101;
    public static final int WIFI_REQUEST_CODE = 102;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.watch_sdk__execution_fragment_set_one_skip_option_boh, container,
                false);
        // Any failure while binding views is reported through fragmentError, and isResultSent is
        // set so a later onComplete cannot also deliver a result.
        try {
            // Get arguments if required
            Bundle extras = getArguments();
            if (extras != null) {
                // Without arguments mDataProvider is not assigned here, yet setupUI and later
                // steps read the test ID from it.
                mDataProvider = (DataProvider) extras.getParcelable("extra_input_action");
            }
            textView_sdk_test_timer = (TextView) rootView.findViewById(R.id.textView_sdk_test_timer);
            textView_sdk_test_instruction_2 = (TextView) rootView.findViewById(R.id.textView_sdk_test_instruction_2);

            // Only the skip text view gets a click listener; onClick reacts to its ID alone.
            textView_skip = (TextView) rootView.findViewById(R.id.textView_sdk_skip);
            textView_sdk_test_instruction_2.setVisibility(View.VISIBLE);
            textView_skip.setOnClickListener(this);



        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }

        return rootView;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {

            // setupUI must run before the pre-check, because it creates appUtils and m_handler,
            // which startWifiInstruction and its polling use.
            initListner();
            setupUI();
            // With no listener attached nothing is started.
            if (null != mListener) {
                // When permissions are needed the request goes to the listener and the pre-check
                // is not entered from here.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissionsArray = mDataProvider.getPermission();
                    mListener.RequestPermission(permissionsArray);
                } else {
                    showInstructionDialog();
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        textView_sdk_test_timer.setVisibility(View.GONE);
        // If the configured timeout is 10, the instruction shows 10 and startTimer later builds a
        // 10,000 ms countdown.
        remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());
        textView_sdk_test_instruction_2.setText(getString(R.string.sdk__wifi_test_checking,remainingSeconds));
        appUtils = new AppUtils(getActivity());
        m_handler = new Handler();
    }

    public void startTest() {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "startTest ", " ");
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        // If no logic class is returned for the test ID, the test is skipped with code 118, no
        // timer is started and isTestStarted stays unchanged.
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            testLogicClass.execute();
            // isTestStarted is set to 1 before the timer starts, so a pause while counting is
            // marked 2 and resumable.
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
        testState = TestState.LAUNCHED;
        startWifiInstruction();
    }

    /**
     * Checks airplane mode, then location services, then Wi-Fi, in that order, and starts the test
     * only when all pass; it re-enters itself from polling, dialog buttons and onResume, so each
     * call first clears the settings flag and dismisses any open dialog.
     */
    private void startWifiInstruction()
    {
        testState = TestState.LAUNCHED;

        // Once detached there is no activity to reach system services, so the call does nothing.
        if (getActivity() != null) {
            isUserNavigateToSetting = false;
            WifiManager wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }

           LocationManager locationManager = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

            if (appUtils.isFlightModeON(getActivity())) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showFlightModeTurnOffAlert();
                // Marked before polling starts so onPause knows a runnable must be removed.
                testState = TestState.HANDLER_STARTED;
                // Poll every second until flight mode is turned off
                m_handlerTask = new Runnable()
                {
                    @Override
                    public void run()
                    {

                        // Each tick queues the next one first; when airplane mode is off,
                        // removeCallbacks drops that just-queued tick and the pre-check is rerun.
                        m_handler.postDelayed(m_handlerTask,1000);
                        if(!appUtils.isFlightModeON(getActivity()))
                        {
                            m_handler.removeCallbacks(m_handlerTask);
                            dialog.cancel();
                          startWifiInstruction() ;
                        }
                    }
                };


                // Running directly makes the first check immediate; later checks follow every 1000
                // ms.
                m_handlerTask.run();

            }else if ( ! appUtils.isLocationServiceEnabled(locationManager) ){
                LoggerSDK.getInstance().debugLog(getActivity(), "FragmentW startWifiInstruction 2 ");
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The delayed recheck is dropped if the fragment detached or an outcome
                        // was already reported during the wait.
                        if (getActivity() == null || isResultSent) {
                            return;
                        }
                        if (!appUtils.isLocationServiceEnabled(locationManager)){
                            showLocationEnableDialog();
                        }else {
                            startWifiInstruction();
                        }
                    }
                }, 1000);
            }else if (!wifiManager.isWifiEnabled()) {
                // When the device supports toggling Wi-Fi automatically the test starts even with
                // Wi-Fi off; otherwise the user is sent to the alert and marked as going to
                // settings.
                if (new AppUtils(getActivity()).isWifiAutoONOFFSupported(getActivity())) {
                    startTest();
                } else {
                    isUserNavigateToSetting = true;
                    showWifiTurnOnAlert();
                }
            }else {
                LoggerSDK.getInstance().debugLog(getActivity(), "FragmentW startWifiInstruction 3");
                startTest();
            }
        }
    }


    /**
     * Shows the Wi-Fi alert and polls every second until Wi-Fi is on, then reruns the pre-check;
     * the buttons either rerun it, report a fail with code 106, or skip, each removing the polling
     * first.
     */
    public void showWifiTurnOnAlert()
    {
        // Captured by the polling runnable below, so each tick reads Wi-Fi state through this one
        // manager.
        WifiManager wifiManager = (WifiManager)getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        View vw = getLayoutInflater().inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

        TextView textView_sdk_test_title = (TextView) vw.findViewById(R.id.textView_sdk_test_title);
        TextView textView_sdk_test_instruction_2 = (TextView) vw.findViewById(R.id.textView_sdk_test_instruction_2);

        textView_sdk_test_title.setText(getActivity().getString(R.string.sdk__wifi_test_title));
        textView_sdk_test_instruction_2.setText(getActivity().getString(R.string.sdk__wifi_test_alert_message_go_to_settings_boh));

        Button button_sdk_action_positive = (Button) vw.findViewById(R.id.button_sdk_action_positive);
        Button button_sdk_action_negative = (Button) vw.findViewById(R.id.button_sdk_action_negative);
        Button button_sdk_action_neutral = (Button) vw.findViewById(R.id.button_sdk_action_neutral);


        // Execution mode 6 gets OK and Fail buttons; any other mode gets Skip and Fail, with OK
        // hidden.
        if (new JsonUtil().getExecutionMode(getContext()) == 6) {
            button_sdk_action_positive.setText(getString(R.string.sdk__generic_ok));
            button_sdk_action_negative.setText(getString(R.string.sdk__generic_fail));
            button_sdk_action_neutral.setVisibility(View.GONE);
        } else {
            button_sdk_action_neutral.setVisibility(View.VISIBLE);
            button_sdk_action_positive.setVisibility(View.GONE);
            button_sdk_action_neutral.setText(getString(R.string.sdk__generic_skip));
            button_sdk_action_negative.setText(getString(R.string.sdk__generic_fail));
        }


        button_sdk_action_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_handler.removeCallbacks(m_handlerTask);
               startWifiInstruction();
            }
        });
        button_sdk_action_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_handler.removeCallbacks(m_handlerTask);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Ends any running logic before reporting so it cannot complete after the fail.
                terminateLogicClassExecution();
                isResultSent = true;
                if (mListener != null) {
                    mListener.actionIFail(106);
                }
            }
        });

        button_sdk_action_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_handler.removeCallbacks(m_handlerTask);
                clickSkip();
            }
        });
        dialog.setContentView(vw);
        dialog.show();
        // Set after the dialog shows so onPause removes the polling created next and onResume can
        // resume it through the pre-check.
        testState = TestState.HANDLER_STARTED;
        // Poll every second until Wi-Fi is turned on
        m_handlerTask = new Runnable()
        {
            @Override
            public void run()
            {

                // Same queue-first pattern as the airplane-mode poll: the removal cancels the tick
                // queued on this pass.
                m_handler.postDelayed(m_handlerTask,1000);
                if(wifiManager != null  && wifiManager.isWifiEnabled()) {
                    m_handler.removeCallbacks(m_handlerTask);
                    dialog.cancel();
                   startWifiInstruction();


                }
            }
        };

        m_handlerTask.run();
    }


    /**
     * Builds the airplane-mode dialog with OK, which reruns the pre-check, and Skip, which reports
     * code 117; the caller, not this method, starts the polling and sets the handler state.
     */
    public void showFlightModeTurnOffAlert()
    {
        if(dialog != null && dialog.isShowing())
        {
            dialog.dismiss();
        }
        dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        View vw = getLayoutInflater().inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

        TextView textView_sdk_test_title = (TextView) vw.findViewById(R.id.textView_sdk_test_title);
        TextView textView_sdk_test_instruction_2 = (TextView) vw.findViewById(R.id.textView_sdk_test_instruction_2);

        textView_sdk_test_title.setText(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        textView_sdk_test_instruction_2.setText(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));


        Button button_sdk_action_positive = (Button) vw.findViewById(R.id.button_sdk_action_positive);
        Button button_sdk_action_negative = (Button) vw.findViewById(R.id.button_sdk_action_negative);
        Button button_sdk_action_neutral = (Button) vw.findViewById(R.id.button_sdk_action_neutral);
        button_sdk_action_negative.setVisibility(View.GONE);

        button_sdk_action_positive.setText(getString(R.string.sdk__generic_ok));
        button_sdk_action_neutral.setText(getString(R.string.sdk__generic_skip));

        button_sdk_action_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_handler.removeCallbacks(m_handlerTask);
                startWifiInstruction();
            }
        });

        button_sdk_action_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_handler.removeCallbacks(m_handlerTask);
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                isUserNavigateToSetting = false;
                // Skip from here reports directly without ending the logic class, since the test
                // starts only after airplane mode is off.
                isResultSent = true;
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            }
        });

        dialog.setContentView(vw);
        dialog.show();
    }

    private void showLocationEnableDialog(){
        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentWifiExecutionWareHouseWatch showLocationEnableDialog ");
            showLocationDialog();
    }

    /**
     * The dialog keeps no poll; after the Settings button the flow continues in onResume, and the
     * open dialog is dismissed when the pre-check runs again.
     */
    private void showLocationDialog() {
        LoggerSDK.getInstance().debugLog(getActivity(), "FragmentWifiExecutionWareHouseWatch showLocationDialog ");
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        View vw = getLayoutInflater().inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

        TextView textView_sdk_test_title = (TextView) vw.findViewById(R.id.textView_sdk_test_title);
        TextView textView_sdk_test_instruction_2 = (TextView) vw.findViewById(R.id.textView_sdk_test_instruction_2);

        // The title comes from the data provider rather than a fixed string, unlike the other
        // alerts.
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction_2.setText(getActivity().getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request));

        Button button_sdk_action_positive = (Button) vw.findViewById(R.id.button_sdk_action_positive);
        Button button_sdk_action_negative = (Button) vw.findViewById(R.id.button_sdk_action_negative);
        Button button_sdk_action_neutral = (Button) vw.findViewById(R.id.button_sdk_action_neutral);
        button_sdk_action_negative.setVisibility(View.GONE);

        button_sdk_action_positive.setText(getString(R.string.sdk__generic_setting));
        button_sdk_action_neutral.setText(getString(R.string.sdk__generic_skip));

        button_sdk_action_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packageManager = getActivity().getPackageManager();
                // Set before launching so onResume treats the return as coming back from settings,
                // whichever screen opens.
                isUserNavigateToSetting = true;
                // If no activity handles the location settings action, the general settings screen
                // is opened with the same request code.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, GPS_REQUEST_CODE);
                } else {
                    intent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intent, GPS_REQUEST_CODE);
                }


            }
        });

        button_sdk_action_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isUserNavigateToSetting = false;
                clickSkip();
            }
        });
        dialog.setContentView(vw);
        dialog.show();
    }



    @Override
    public void onProgress(Object obj) {
    }

    @Override
    public void onComplete(final Result result) {
        if (mListener != null) {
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
    }

    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }


    /**
     * Inner timer sharing the fragment's counters; the label shows remainingSeconds, not
     * millisUntilFinished.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);

        }

        @Override
        public void onFinish() {
            // Marks the test finished so onResume will not restart the timer, then reports the
            // timeout result.
            isTestStarted = 3;
            remainingSeconds = 0;
            terminateTest();

        }

        @Override
        public void onTick(long millisUntilFinished) {
             // If the fragment has detached or the counter went negative, the timer stops and is
             // marked finished without sending any result.
             if (getActivity() != null && remainingSeconds >= 0) {
                 String title = getString(R.string.sdk__wifi_test_checking,remainingSeconds);
                textView_sdk_test_instruction_2.setText(title);
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, "Check_result", "onTick ", " " + title);
            } else {
                countDownTimer.cancel();
                remainingSeconds = 0;
                isTestStarted = 3;
            }
            // Decrements after display, so a 5-second run labels its ticks 5, 4, 3 and onward.
            remainingSeconds--;
        }
    }


    /**
     * After onPause the timer is nulled, so a restart builds a new one from the seconds left:
     * paused with 3 remaining gives a 3000 ms timer.
     */
    private void startTimer() {
        if (countDownTimer == null) {
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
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
    public void onPause() {
        super.onPause();
        isPause = true;
        // A finished state (3) is kept; any other state becomes 2, even before the test started.
        if (isTestStarted != 3) {
            isTestStarted = 2;
        }
        cancelTimer();
        // Polling is stopped only when one was marked as queued; STARTED tells onResume to rerun
        // the pre-check.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }


    @Override
    public void onResume() {
        super.onResume();


        Log.e("WIFI_ISSUE","onResume");
        // Returning from settings reruns the pre-check first; otherwise a created timer resumes
        // only if it was interrupted, and with no timer a pre-check that was interrupted while
        // polling is restarted.
        if(isPause && isUserNavigateToSetting)
        {
            isPause = false;
            Log.e("WIFI_ISSUE","isUserNavigateToSetting condition");
            startWifiInstruction();
        }

        else if (isTimerStarted) {
            if (isTestStarted == 2) {
                startTimer();
            }

        } else {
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
    public void onClick(View v) {
        // Skipping from the screen ends any running logic before reporting code 117, and
        // isResultSent keeps a later onComplete from also delivering.
        if (v.getId() == R.id.textView_sdk_skip) {
            terminateLogicClassExecution();
            isResultSent = true;
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        }
    }

    /**
     * Shared skip path for dialog buttons: dismisses the dialog, ends the logic and reports code
     * 117.
     */
    private void clickSkip() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        terminateLogicClassExecution();
        isResultSent = true;
        if (mListener != null) {
            mListener.actionSkip(117);
        }
    }

    /**
     * Builds the timeout result (result 0, reason 1102, no data) and sends it through onComplete,
     * so the delay and isResultSent guard apply.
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

    private void stopRepeatingTask() {
        // m_handler exists only after setupUI, so teardown before that is tolerated.
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }


    /**
     * Teardown: drops the logic reference, stops the timer and marks the test finished so onResume
     * cannot restart it, clears mListener so a pending onComplete runnable sends nothing, then
     * stops polling and closes the dialog; any exception is only printed.
     */
    @Override
    public void finishFragment() {
       try
        {
            if (testLogicClass != null) {
                testLogicClass = null;
            }
            cancelTimer();
            isTestStarted = 3;
            disposeListner();
            mListener = null;
            stopRepeatingTask();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The result of the settings screen is only logged; the recheck happens in onResume.
        Log.e("WIFI_ISSUE", "onActivityResult");
    }
}
