/*
 * Runs one Bluetooth hardware test for a host test runner and reports the outcome (result, skip,
 * fail or error) through mListener. After the view is built and any permission request is made,
 * startBluetoothInstruction checks airplane mode, then location services on Android 10 and later,
 * then the Bluetooth adapter. Each failing check shows a blocking dialog, and m_handler polls once
 * a second until the condition clears. Once Bluetooth is usable, startTest runs the TestClass from
 * RunLogicBuilder and starts MyCountDownTimer. The test's own result and the timer's timeout
 * result both pass through onComplete, where isResultSent lets only the first one through; onPause
 * and onResume pause and restart the timer and checks, and finishFragment tears everything down.
 */
package com.pelritix.watch.fragment.execution;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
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

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;

/**
 * Implements View.OnClickListener only for the skip text view that onCreateView registers.
 */
public class FragmentBluetoothExecutionWarehouseWatch extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragmentBluetoothWHWatch";
    public final int BLUETOOTH_REQUEST_CODE = 1001;
    public static final int GPS_REQUEST_CODE = 101;
    public MyCountDownTimer countDownTimer;
    /**
     * Seconds left on the countdown. setupUI replaces the default with the configured timeout for
     * the test ID, and MyCountDownTimer.onTick lowers it by one per tick.
     */
    public int remainingSeconds = 5;
    public TextView textView_sdk_test_instruction_2;
    public TextView textView_sdk_test_timer;
    public TextView textView_skip;
    public Button button_fail;
    public TestClass testLogicClass;
    /**
     * LAUNCHED on each pass through startBluetoothInstruction, HANDLER_STARTED while the
     * airplane-mode poll runs, and STARTED after onPause has stopped that poll, which tells
     * onResume to rerun the checks.
     */
    public ParentFragment.TestState testState;

    public View sdk_test_timer_include_layout;
    /**
     * The one dialog on screen; each show method dismisses the current dialog before replacing
     * this reference.
     */
    public Dialog dialog;
    public boolean isPause = false;
    /**
     * Set only when the location dialog opens system settings, so that onResume reruns the checks
     * on return; startBluetoothInstruction clears it.
     */
    public boolean isUserNavigateToSetting = false;
    public boolean isGpsRequestAsked = false;
    public AppUtils appUtils;
    public int isTestStarted = 0; // 0 : not started // 1: started ,2 : in pause,3 : finished
    public boolean isTimerStarted = false;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * One shared poll runnable. The airplane-mode loop and the Bluetooth-off loop both store
     * themselves in m_handlerTask, so removeCallbacks acts on whichever loop was created last.
     */
    public Handler m_handler; //handler runnable
    public Runnable m_handlerTask;
    public LottieAnimationView animationView;
    public ImageView imageView_sdk_first_set_middle_icon;

    /**
     * Set before each direct listener call and checked in onComplete and in the delayed location
     * check, so a late test or timeout result is dropped after a skip, fail, error or earlier
     * result.
     */
    public boolean isResultSent = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.watch_sdk__execution_fragment_set_one_skip_option_boh, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }
            if (view != null) {

                textView_sdk_test_timer = view.findViewById(R.id.textView_sdk_test_timer);
                textView_sdk_test_instruction_2 = view.findViewById(R.id.textView_sdk_test_instruction_2);
                textView_skip = view.findViewById(R.id.textView_sdk_skip);
                textView_skip.setOnClickListener(this);

            }
        } catch (Exception e) {
            // isResultSent is set before reporting, so a later onComplete cannot deliver a second
            // result.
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
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "onActivityCreated", "");
            // setupUI must run first: it creates m_handler, which the poll loops use, and loads
            // the timeout that startTimer uses.
            setupUI();

            if (mListener != null) {
                // When permissions are needed, the host runner is asked for them and the checks
                // start only when showInstructionDialog is called from elsewhere; if mListener is
                // null, nothing starts.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String permission[] = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "onActivityCreated", "excep " + e.getMessage());
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }


    }

    private void setupUI() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                "setupUI", " ");
        textView_sdk_test_timer.setVisibility(View.GONE);
        // The timeout is read from configuration for this test ID; startTimer later uses it as the
        // countdown length (seconds times 1000 ms).
        remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                "setupUI", "remainingSeconds " + remainingSeconds);
        textView_sdk_test_instruction_2.setText(getString(R.string.sdk__wifi_test_checking, remainingSeconds));

        appUtils = new AppUtils(getActivity());
        // A Handler made this way binds to the calling thread's looper, which is the main thread
        // in lifecycle callbacks, so the poll runnables run on the UI thread.
        m_handler = new Handler();

    }


    public void startTest() {
        RunLogicBuilder builder = new RunLogicBuilder(getActivity());
        testLogicClass = builder.getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            testLogicClass.execute();
            // Marking the test started and starting the timer ties the run to MyCountDownTimer,
            // which reports a timeout result unless the test finishes first.
            isTestStarted = 1;
            startTimer();
        } else {
            /*
             * No callback from TestClass if instance is null and
             * For gracefully terminating flow need to send data to test runner
             * so called callback from here only with Skip reason code.
             * */
            isResultSent = true;
            if (mListener != null) {
                mListener.actionSkip(118);
            }
        }
    }


    @Override
    public void showInstructionDialog() {
        initListner();
        startBluetoothInstruction();
    }

    private void startBluetoothInstruction() {
        // Reset to LAUNCHED on every pass; onPause stops the poll only when the state is
        // HANDLER_STARTED.
        testState = TestState.LAUNCHED; //mark it launched
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                "startBluetoothInstruction ", "");
        try {
            if (getActivity() != null) {
                // Cleared on every pass, so one settings visit triggers only one rerun from
                // onResume.
                isUserNavigateToSetting = false;

                if (dialog != null && dialog.isShowing())
                    dialog.dismiss();


                // This local AppUtils, which the runnables below capture, shadows the field.
                AppUtils appUtils = new AppUtils(getActivity());
                LocationManager service = (LocationManager) getActivity().getApplicationContext()
                        .getSystemService(Context.LOCATION_SERVICE);
                // Checks run in order: airplane mode, then location on Android 10 (Q) and later,
                // then Bluetooth. Each failing check shows its own dialog.
                if (appUtils.isFlightModeON(getActivity())) {
                    if (dialog != null && dialog.isShowing())
                        dialog.dismiss();
                    showFlightModeTurnOffAlert();
                    testState = TestState.HANDLER_STARTED; //mark handler started

                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {
                            // The runnable reposts itself before checking, so it polls every
                            // second. Once airplane mode is off, the removeCallbacks below drops
                            // that pending post and the checks restart from the top.
                            m_handler.postDelayed(m_handlerTask, 1000);
                            if (!appUtils.isFlightModeON(getActivity())) {

                                m_handler.removeCallbacks(m_handlerTask);
                                dialog.cancel();
                                startBluetoothInstruction();

                            }
                        }
                    };
                    // The first check runs at once and later ones every 1000 ms through the
                    // repost.
                    m_handlerTask.run();

                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                    // The location check waits one second on the main looper. It stops if the
                    // fragment was detached or a result was already sent in that time, for example
                    // after a skip.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        public void run() {

                            if (getActivity() == null || isResultSent) {
                                return;
                            }
                            if (!appUtils.isLocationServiceEnabled(service)) {
                                showLocationEnableDialog();
                            } else {
                                checkBluetoothState();
                            }

                        }
                    }, 1000);
                } else {
                    // Below Android 10 the location check is skipped.
                    checkBluetoothState();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    private void checkBluetoothState() {
        // getDefaultAdapter returns null on devices without Bluetooth, which is reported as skip
        // 118.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null) {
            if (mListener != null)
                mListener.actionSkip(118);
        } else if (mBluetoothAdapter.isEnabled()) {
            startTest();
        } else {
            AppUtils appUtils = new AppUtils(getActivity());
            // If AppUtils reports that Bluetooth can be switched on and off automatically, the
            // test starts even with the adapter off; otherwise the user is asked to turn it on.
            if (appUtils.isBluetoothAutoONOFFSupported(getActivity())) {
                startTest();
            } else {
                showAlertToTurnOnBluetooth();
            }

        }
    }


    private void showAlertToTurnOnBluetooth() {
        // Captured once for the poll below; checkBluetoothState calls this method only after
        // finding a non-null adapter.
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        if (dialog != null && dialog.isShowing())
            dialog.dismiss();
        try {
            dialog = new Dialog(getActivity());
            dialog.setCancelable(false);
            LayoutInflater inflater = getLayoutInflater();
            View dialogLayout = inflater.inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

            TextView textView_sdk_test_title = dialogLayout.findViewById(R.id.textView_sdk_test_title);
            TextView textView_sdk_test_instruction = dialogLayout.findViewById(R.id.textView_sdk_test_instruction_2);
            textView_sdk_test_title.setText(mDataProvider.getTitle());

            textView_sdk_test_instruction.setText(getActivity().getString(R.string.sdk__bluetooth_test_alert_message_go_to_settings_boh));

            Button button_positive = dialogLayout.findViewById(R.id.button_sdk_action_positive);
            Button button_negative = dialogLayout.findViewById(R.id.button_sdk_action_negative);
            Button button_neutral = dialogLayout.findViewById(R.id.button_sdk_action_neutral);

            // Execution mode 6 shows OK and Fail; any other mode shows Skip and Fail and hides OK.
            int testExecutionMode = new JsonUtil().getExecutionMode(getContext());
            if (testExecutionMode == 6) {
                button_positive.setText(getString(R.string.sdk__generic_ok));
                button_negative.setText(getString(R.string.sdk__generic_fail));
                button_neutral.setVisibility(View.GONE);
            } else {
                button_neutral.setVisibility(View.VISIBLE);
                button_positive.setVisibility(View.GONE);
                button_neutral.setText(getString(R.string.sdk__generic_skip));
                button_negative.setText(getString(R.string.sdk__generic_fail));
            }


            button_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each button first stops the poll, so the poll cannot call
                    // checkBluetoothState a second time alongside the button's own action.
                    m_handler.removeCallbacks(m_handlerTask);
                    // OK rechecks; if Bluetooth is still off, this shows a fresh alert with a new
                    // poll.
                    checkBluetoothState();

                }
            });

            button_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_handler.removeCallbacks(m_handlerTask);
                    terminateLogicClassExecution();

                    isResultSent = true;
                    if (mListener != null) {
                        // Fail reports reason 106 directly, without going through onComplete.
                        mListener.actionIFail(106);
                    }

                }
            });

            button_neutral.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    m_handler.removeCallbacks(m_handlerTask);
                    clickSkip();

                }
            });

            dialog.setContentView(dialogLayout);
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The poll starts even if building the dialog threw. As soon as the adapter reports
        // enabled, it closes the dialog and rechecks, which leads to startTest. testState is not
        // changed here, so onPause does not stop this poll.
        m_handlerTask = new Runnable() {
            @Override
            public void run() {
                m_handler.postDelayed(m_handlerTask, 1000);
                if (bluetoothAdapter != null && bluetoothAdapter.isEnabled()) {

                    m_handler.removeCallbacks(m_handlerTask);
                    dialog.cancel();
                    checkBluetoothState();

                }
            }
        };
        m_handlerTask.run();
    }


    public void showFlightModeTurnOffAlert() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                "showFlightModeTurnOffAlert ", "");
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();


        dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

        TextView textView_sdk_test_title = dialogLayout.findViewById(R.id.textView_sdk_test_title);
        TextView textView_sdk_test_instruction = dialogLayout.findViewById(R.id.textView_sdk_test_instruction_2);

        textView_sdk_test_title.setText(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        textView_sdk_test_instruction.setText(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));

        Button button_positive = dialogLayout.findViewById(R.id.button_sdk_action_positive);
        Button button_negative = dialogLayout.findViewById(R.id.button_sdk_action_negative);
        Button button_neutral = dialogLayout.findViewById(R.id.button_sdk_action_neutral);

        button_negative.setVisibility(View.GONE);
        button_positive.setText(getString(R.string.sdk__generic_ok));
        button_neutral.setText(getString(R.string.sdk__generic_skip));

        button_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Runs the whole check again. If airplane mode is still on, the alert is shown
                // again with a new poll loop; the running poll is stopped first.
                m_handler.removeCallbacks(m_handlerTask);
                startBluetoothInstruction();
            }
        });

        button_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Skip here reports 117 without terminating a TestClass.
                m_handler.removeCallbacks(m_handlerTask);
                isUserNavigateToSetting = false;
                ///Skip test (Send Skip callback to test runner)
                isResultSent = true;
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            }
        });

        dialog.setContentView(dialogLayout);
        dialog.show();
    }


    private void showLocationEnableDialog() {
        LoggerSDK.getInstance().debugLog(getActivity(),
                "FragmentBluetoothWHWatch showLocationEnableDialog ");

        showLocationDialog();

    }


    private void showLocationDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                "showLocationDialog ", "");
        if (dialog != null && dialog.isShowing())
            dialog.dismiss();


        dialog = new Dialog(getActivity());
        dialog.setCancelable(false);
        LayoutInflater inflater = getLayoutInflater();
        View dialogLayout = inflater.inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

        TextView textView_sdk_test_title = dialogLayout.findViewById(R.id.textView_sdk_test_title);
        TextView textView_sdk_test_instruction = dialogLayout.findViewById(R.id.textView_sdk_test_instruction_2);

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(getActivity().getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request));

        Button button_positive = dialogLayout.findViewById(R.id.button_sdk_action_positive);
        Button button_negative = dialogLayout.findViewById(R.id.button_sdk_action_negative);
        Button button_neutral = dialogLayout.findViewById(R.id.button_sdk_action_neutral);

        button_negative.setVisibility(View.GONE);
        button_positive.setText(getString(R.string.sdk__generic_setting));
        button_neutral.setText(getString(R.string.sdk__generic_skip));

        button_positive.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens location settings when some activity resolves the intent, and falls back
                // to the general settings screen otherwise. onResume picks up the return and
                // reruns the checks because isUserNavigateToSetting is set.
                final Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                final ComponentName toLaunch = intent.resolveActivity(getActivity().getPackageManager());
                isUserNavigateToSetting = true;
                if (toLaunch != null) {
                    startActivityForResult(intent, GPS_REQUEST_CODE);
                } else {
                    Intent intentSettings = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(intentSettings, GPS_REQUEST_CODE);
                }
            }
        });

        button_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                isUserNavigateToSetting = false;
                // clickSkip also terminates any TestClass and calls disposeListner, which the skip
                // text view's path does not do.
                clickSkip();
            }
        });

        dialog.setContentView(dialogLayout);
        dialog.show();
    }

    @Override
    public void onProgress(Object object) {

    }

    @Override
    public void onComplete(Result result) {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                "onComplete ", "result " + result.toJSON());
        if (mListener != null) {
            // Delivery waits delayTime ms on the main looper and happens only if no result was
            // sent yet, so when the test result and the timeout both arrive, the first to run
            // wins. mListener is checked again because finishFragment may clear it during the
            // delay.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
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

    private void startTimer() {
        if (countDownTimer == null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "startTimer", " ");
            // With remainingSeconds 5 this is a 5000 ms countdown ticking every 1000 ms. onPause
            // keeps the instance, so on resume start() restarts it from its full original length
            // while remainingSeconds keeps its lowered value.
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
            isTimerStarted = true;
        }
        countDownTimer.start();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "cancelTimer", " ");
            // Setting the field to null makes a later startTimer build a new timer sized from the
            // current remainingSeconds.
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        // Set to 2 even if the test never started; onResume restarts the timer only when
        // isTimerStarted is also true.
        isTestStarted = 2; // in pause state
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Only the airplane-mode poll is tracked this way; the STARTED state tells onResume to
        // rerun the checks.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }




    @Override
    public void onResume() {
        super.onResume();

        // Returning from the location settings screen reruns all checks.
        if (isPause && isUserNavigateToSetting) {
            isPause = false;
            startBluetoothInstruction();
        } else {
            // Otherwise a running test resumes its countdown, or, before the test has started, a
            // check cut short by onPause is rerun.
            if (isTimerStarted) {
                if (isTestStarted == 2) {
                    startTimer();
                }
            } else {
                if (testState == TestState.STARTED) {
                    startBluetoothInstruction();
                }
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
    public void onClick(View view) {

        // Skipping during the test stops the TestClass and reports 117 directly; isResultSent
        // blocks any pending or later onComplete delivery.
        if (view.getId() == R.id.textView_sdk_skip) {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "onClick ", "textView_sdk_skip ");
            terminateLogicClassExecution();

            isResultSent = true;
            if (mListener != null)
                mListener.actionSkip(117);


        }

    }


    private void clickSkip() {
        terminateLogicClassExecution();

        isResultSent = true;
        if (mListener != null)
            mListener.actionSkip(117);
        disposeListner();
    }

    private void terminateTest() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                "terminateTest", " ");
        terminateLogicClassExecution();
        // The timeout becomes a result with test result 0 and reason 1202. It goes through
        // onComplete, so it is dropped if another result has already been sent.
        Result result = new Result();
        result.setTestId(mDataProvider.getTestID());
        result.setTestResult(0);
        result.setReasonCode(1202);
        result.setData(null);
        onComplete(result);
    }

    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "terminateLogicClassExecution", " ");
            testLogicClass.terminateExecution();
        }
    }

    private void stopRepeatingTask() {
        if (m_handler != null)
            m_handler.removeCallbacks(m_handlerTask);
    }

    @Override
    public void finishFragment() {

        try {

            if (testLogicClass != null) {
                testLogicClass = null;
            }

            // Clearing mListener below turns any pending onComplete delivery into a no-op.
            isTestStarted = 3;
            isTimerStarted = false;
            cancelTimer();
            if (mListener != null) {
                mListener = null;
            }
            stopRepeatingTask();
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Times the test; the seconds shown on screen come from remainingSeconds, not from
     * millisUntilFinished.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {

            // remainingSeconds drops below zero when the ticks outnumber the starting count, for
            // example after a resume. Paused at 2, a fresh 5000 ms run shows 2, 1 and 0; the next
            // tick sees -1, cancels the timer and calls onFinish itself. A detached fragment also
            // finishes early, before getString is called without an activity.
            if (getActivity() == null || remainingSeconds < 0) {
                countDownTimer.cancel();
                remainingSeconds = 0;
                isTestStarted = 3;
                onFinish();
            } else {
                String text = getString(R.string.sdk__bluetooth_test_checking_for) + " " + remainingSeconds + " " + getString(R.string.sdk__carrier_signal_sim_test_test_sec);
                textView_sdk_test_instruction_2.setText(text);
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, "Check_result",
                        "onTick ", "text");
            }
            // Both branches reach the decrement, after the value is shown.
            remainingSeconds--;
        }

        /**
         * Reached either when the countdown ends or from onTick; both paths report the timeout
         * through terminateTest.
         */
        public void onFinish() {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG,
                    "MyCountDownTimer  ", "onFinish ");
            isTestStarted = 3;
            remainingSeconds = 0;
            terminateTest();
        }


    }
}
