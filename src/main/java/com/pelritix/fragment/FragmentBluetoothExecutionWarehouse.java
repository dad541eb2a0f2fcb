/*
 * Runs a Bluetooth check on one screen. It builds the view from the data provider, then either
 * asks the listener for permissions or clears blockers in a fixed order: airplane mode first, then
 * location services on Android Q and later, then the Bluetooth radio. Only after that does it run
 * the test logic class alongside a countdown. Each blocker dialog is paired with a one-second
 * polling Runnable stored in m_handlerTask, which re-enters the flow once the blocker clears.
 * Every outcome goes to the listener (ExecutionDone, actionSkip, actionIFail or fragmentError),
 * and isResultSent stops the delayed onComplete and the delayed location check from acting after
 * another outcome. Lifecycle callbacks pause and restart the timer and polling using testState,
 * isTestStarted and isUserNavigateToSetting.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;
import com.pelritix.util.GpsUtils;

public class FragmentBluetoothExecutionWarehouse extends ParentFragment implements View.OnClickListener {
    public static final int GPS_REQUEST_CODE = 101;
    public static final String TAG = "FragmentBluetoothWH";

    public final int BLUETOOTH_REQUEST_CODE = 1001;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_execution_second_info, textView_skip;
    public Button button_fail;
    public LottieAnimationView animationView;
    public View sdk_test_timer_include_layout;

    /**
     * Countdown length in seconds. setupUI replaces it with the configured timeout, and each timer
     * tick decrements it after showing it.
     */
    public int remainingSeconds = 5;

    public TestClass testLogicClass;
    public ImageView imageView_sdk_first_set_middle_icon;
    /**
     * Set in onPause. Cleared in onResume only when the user was sent to a settings or GPS prompt,
     * which is when the flow is restarted.
     */
    public boolean isPause = false;

    /**
     * Set just before the user is sent to the Play services GPS prompt or the location settings
     * screen. onResume uses it together with isPause to re-run startBluetoothInstruction.
     */
    public boolean isUserNavigateToSetting = false;

    /**
     * Toggles between location attempts: the first time location is off the user is prompted, and
     * the next time the test is skipped and the flag is cleared.
     */
    public boolean isGpsRequestAsked = false;
    /**
     * LAUNCHED when the blocker flow starts and HANDLER_STARTED while airplane-mode polling runs.
     * onPause turns HANDLER_STARTED into STARTED, and onResume restarts the flow from STARTED.
     */
    public TestState testState;
    /**
     * Values set in this class: 1 once the test logic executes, 2 in onPause, 3 when the countdown
     * ends or the fragment is finished.
     */
    public int isTestStarted = 0;
    /**
     * The tracked alert. Most new alerts dismiss it first, and the polling tasks cancel it once
     * their condition clears.
     */
    public AlertDialog dialog;
    public MyCountDownTimer countDownTimer;
    /**
     * Stays true from the first startTimer until finishFragment, so onResume restarts the
     * countdown after a pause.
     */
    public boolean isTimerStarted = false;
    public Handler m_handler;
    /**
     * Shared by the airplane-mode and Bluetooth polling tasks, so removeCallbacks only reaches
     * whichever task was assigned last.
     */
    public Runnable m_handlerTask;
    public AppUtils appUtils;
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set by every terminal path so that a pending delayed completion or location check does
     * nothing.
     */
    public boolean isResultSent = false;

    public FragmentBluetoothExecutionWarehouse() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view lookups and listener wiring sit in the try block, so a missing view reports
        // fragmentError and marks the result as sent.
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);
        try {
            Bundle args = getArguments();
            if (args != null) {
                // Later steps such as setupUI and startTest dereference mDataProvider, so this
                // argument is expected to be present.
                mDataProvider = args.getParcelable("extra_input_action");
            }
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
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");

            // setupUI must run before the instruction flow because it creates m_handler and
            // appUtils, which the polling tasks and showLocationEnableDialog use.
            setupUI();
            if (mListener != null) {
                // When permissions are required, the listener is asked for them here instead of
                // showing instructions directly.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissionArray = mDataProvider.getPermission();
                    mListener.RequestPermission(permissionArray);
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
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", " ");

        // INVISIBLE hides the skip label but keeps its layout space.
        if (!new JsonUtil().isSkipVisible(getContext())) {
            textView_skip.setVisibility(View.INVISIBLE);
        }

        // The same drawable ID is used either as a looping Lottie animation or as a static image,
        // and the unused view is removed with GONE.
        if (mDataProvider.isLottieImage()) {
            imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(ValueAnimator.INFINITE);
        } else {
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        }

        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(R.string.sdk__bluetooth_test_executionscreen_primaryinfo);

        button_fail.setVisibility(View.INVISIBLE);


        // The configured timeout seeds the countdown. For example, 10 gives a 10000 ms timer in
        // startTimer and an initial label showing 10.
        remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());
        Log.e("AUTO_TEST_TIMEOUT", "remaining second " + remainingSeconds);
        textView_execution_second_info.setText(getString(R.string.sdk__wifi_test_checking, remainingSeconds));

        appUtils = new AppUtils(getActivity());

        // Handler() binds to the current thread's looper; onActivityCreated runs on the main
        // thread, so the polling runs there.
        m_handler = new Handler();

    }

    public void startTest() {

        RunLogicBuilder builder = new RunLogicBuilder(getActivity());
        // When no logic class exists for the test ID, the test is skipped with code 118 instead of
        // being started.
        testLogicClass = builder.getTestClass(mDataProvider.getTestID(), true);

        if (testLogicClass != null) {
            testLogicClass.execute();
            // Marks the test as running before the countdown starts, so onPause can record the
            // paused value 2 against it.
            isTestStarted = 1;
            startTimer();
        } else {
            isResultSent = true;
            if (mListener != null)
                mListener.actionSkip(118);
        }
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            // Text-to-speech is used only when the provider enables it, and it speaks the first
            // instruction message.
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }

        initListner();
        startBluetoothInstruction();
    }

    public final void startBluetoothInstruction() {
        // Resets testState so that a STARTED left by an interrupted poll does not trigger another
        // restart on resume.
        testState = TestState.LAUNCHED;
        LoggerSDK.getInstance().log(getContext(), Log.INFO, "FragmentBluetoothWH", "startBluetoothInstruction ", "");

        try {
            if (getActivity() != null) {
                // Cleared on entry so that returning from settings re-enters this flow only once.
                isUserNavigateToSetting = false;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }

                AppUtils appUtils = new AppUtils(getActivity());
                LocationManager lm = (LocationManager) getActivity().getApplicationContext().getSystemService(Context.LOCATION_SERVICE);

                if (appUtils.isFlightModeON(getActivity())) {

                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    showFlightModeTurnOffAlert();

                    // Lets onPause find and stop this airplane-mode poll.
                    testState = TestState.HANDLER_STARTED;

                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {

                            // The task reposts itself before checking. Once airplane mode is off
                            // it removes that pending post, cancels the alert and restarts the
                            // whole flow, which then checks location and Bluetooth.
                            m_handler.postDelayed(m_handlerTask, 1000);
                            if (!appUtils.isFlightModeON(getActivity())) {
                                m_handler.removeCallbacks(m_handlerTask);
                                dialog.cancel();
                                startBluetoothInstruction();

                            }
                        }
                    };
                    // The first check runs synchronously, and later checks follow every 1000 ms
                    // through the handler.
                    m_handlerTask.run();
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    // On Q and later, location services must be on before Bluetooth is checked.
                    // The check waits one second and is dropped if the activity is gone or a
                    // result was already sent.
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (getActivity() == null || isResultSent) {
                                return;
                            }
                            if (!appUtils.isLocationServiceEnabled(lm)) {
                                showLocationEnableDialog();
                            } else {
                                checkBluetoothState();
                            }
                        }
                    }, 1 * 1000); // 1 seconds
                } else {
                    checkBluetoothState();
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * A missing adapter skips the test with code 118. An enabled adapter, or a disabled one on a
     * device where AppUtils reports automatic on/off support, starts the test; otherwise the user
     * is asked to turn Bluetooth on.
     */
    private void checkBluetoothState() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter != null) {
            if (bluetoothAdapter.isEnabled()) {
                startTest();
            } else {
                if (new AppUtils(getActivity()).isBluetoothAutoONOFFSupported(getActivity())) {
                    startTest();
                } else {
                    showAlertToTurnOnBluetooth();
                }
            }
        } else {
            if (mListener != null)
                mListener.actionSkip(118);
        }
    }

    /**
     * Shows a non-cancelable alert plus a one-second poll that starts the test as soon as the
     * adapter reports enabled. In execution mode 6 the positive button is OK and re-checks;
     * otherwise it is Skip.
     */
    private void showAlertToTurnOnBluetooth() {
        final BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.AlertDialogStyle);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.sdk__bluetooth_connection_test_alert_title_turn_on_bluetooth));
            builder.setMessage(getString(R.string.sdk__bluetooth_test_alert_message_go_to_settings_boh));

            if (new JsonUtil().getExecutionMode(getContext()) == 6) {

                // The OK button stops the poll and re-checks. If Bluetooth is still off,
                // checkBluetoothState opens this alert again with a new poll.
                builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
                    m_handler.removeCallbacks(m_handlerTask);
                    checkBluetoothState();
                });

                builder.setNegativeButton(getString(R.string.sdk__generic_fail), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The Fail button stops polling, terminates any running logic and reports
                        // actionIFail with code 106.
                        m_handler.removeCallbacks(m_handlerTask);

                        terminateLogicClassExecution();
                        isResultSent = true;
                        if (mListener != null) {
                            mListener.actionIFail(106);
                        }
                    }
                });
            } else {


                builder.setPositiveButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                    m_handler.removeCallbacks(m_handlerTask);
                    clickSkip();

                });

                builder.setNegativeButton(getString(R.string.sdk__generic_fail), new DialogInterface.OnClickListener() {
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
            dialog = builder.create();
            dialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }


        // Polls the same adapter every second. When it is enabled, the task stops, cancels the
        // alert and goes back through checkBluetoothState, which then calls startTest.
        m_handlerTask = new Runnable() {
            @Override
            public void run() {

                m_handler.postDelayed(m_handlerTask, 1000);

                if (bluetoothAdapter != null) {
                    if (bluetoothAdapter.isEnabled()) {
                        m_handler.removeCallbacks(m_handlerTask);
                        dialog.cancel();
                        checkBluetoothState();
                    }
                }

            }
        };
        m_handlerTask.run();

    }


    public void showFlightModeTurnOffAlert() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showFlightModeTurnOffAlert ", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);

        builder.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        builder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_airplane_mode));

        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            m_handler.removeCallbacks(m_handlerTask);
            // OK restarts the flow, which either finds airplane mode off or shows this alert again
            // with a new poll.
            startBluetoothInstruction();
        });
        // The Skip button is added only when skip is enabled in configuration, so without it OK is
        // the only way out apart from the poll.
        if (jsonUtil.isSkipVisible(getContext()))
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                isUserNavigateToSetting = false;
                m_handler.removeCallbacks(m_handlerTask);
                isResultSent = true;
                if (mListener != null) {
                    mListener.actionSkip(117);
                }
            });

        dialog = builder.create();
        dialog.show();

    }

    public final void showLocationEnableDialog() {
        /* Uses the Google Play services GPS prompt when available,
         * otherwise falls back to the system location settings.
         * A second request skips the test. */

        if (!isGpsRequestAsked) {
            // The outcome of the Play services prompt is not read here. Because
            // isUserNavigateToSetting is set, a pause and resume around the prompt re-runs
            // startBluetoothInstruction, which checks location again.
            if (appUtils.isGooglePlayServicesAvailable(getActivity())) {
                isUserNavigateToSetting = true;
                isGpsRequestAsked = true;
                new GpsUtils(getActivity()).turnGPSOn(new GpsUtils.onGpsListener() {
                    @Override
                    public void gpsStatus(boolean isGPSEnable) {
                    }
                });
            } else {
                showLocationDialog();
            }
        } else {
            // A second call arrives when location is still off after the first prompt, so the flag
            // is reset and the test is skipped.
            isGpsRequestAsked = false;
            clickSkip();
        }
    }

    public final void showLocationDialog() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showLocationDialog ", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);

        builder.setTitle(mDataProvider.getTitle());
        builder.setMessage(getString(R.string.sdk__assisted_gps_test_alert_message_turn_on_location_request));

        builder.setPositiveButton(getString(R.string.sdk__generic_setting), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                PackageManager packageManager = getActivity()
                        .getPackageManager();

                isUserNavigateToSetting = true;

                // Falls back to the general settings screen when no activity handles the location
                // settings action. Both paths use GPS_REQUEST_CODE.
                if (intent.resolveActivity(packageManager) != null) {
                    startActivityForResult(intent, GPS_REQUEST_CODE);
                } else {
                    Intent settingsPageIntent = new Intent(Settings.ACTION_SETTINGS);
                    startActivityForResult(settingsPageIntent,
                            GPS_REQUEST_CODE);
                }
            }
        });
        if (jsonUtil.isSkipVisible(getContext()))
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    // Clearing the flag keeps a later resume from restarting the flow after the
                    // skip has been reported.
                    isUserNavigateToSetting = false;
                    clickSkip();
                }
            });
        builder.show();
    }

    public void onProgress(Object obj) {

    }

    /**
     * Reports after delayTime on the main looper. The isResultSent check means that the first
     * outcome wins, and the null check covers finishFragment clearing mListener while the callback
     * is pending.
     */
    public void onComplete(Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete ", "result " + result.toJSON());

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
     * The timer is created only once. After a pause, start() runs the same timer again for its
     * full original length, while remainingSeconds carries on from where it stopped.
     */
    private void startTimer() {

        if (countDownTimer == null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTimer", " ");
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
            isTimerStarted = true;
        }
        countDownTimer.start();
    }

    /**
     * Nulling the timer lets a later startTimer build a fresh one using the current
     * remainingSeconds.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "cancelTimer", " ");
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        // The paused value 2 is what lets onResume restart the countdown.
        isTestStarted = 2; // 2 for pause
        // The timer is cancelled but kept, so startTimer reuses it on resume.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Only airplane-mode polling marks HANDLER_STARTED. Stopping it and moving to STARTED
        // makes onResume run the blocker flow again.
        if (testState == TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = TestState.STARTED;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Branch priority on resume: a return from settings restarts the flow, then a paused
        // countdown restarts, then an interrupted airplane poll restarts the flow.
        if (isPause && isUserNavigateToSetting) {
            isPause = false;
            startBluetoothInstruction();
        } else if (isTimerStarted) {
            if (isTestStarted == 2) {
                startTimer();
            }
        } else if (testState == TestState.STARTED) {
            startBluetoothInstruction();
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

    public void onClick(View v) {
        // Only the skip label is handled here. It ends any running logic and reports skip code 117
        // but, unlike clickSkip, does not call disposeListner.
        if (v.getId() == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
            terminateLogicClassExecution();
            isResultSent = true;
            if (mListener != null) {
                mListener.actionSkip(117);
            }
        }
    }

    /**
     * Shared skip path for the dialogs. It terminates the logic, marks the result as sent, reports
     * code 117 and then disposes the listener.
     */
    private void clickSkip() {
        terminateLogicClassExecution();
        isResultSent = true;
        if (mListener != null) {
            mListener.actionSkip(117);
        }
        disposeListner();
    }

    /**
     * Called when the countdown runs out. It builds a result with test result 0 and reason code
     * 1202 and routes it through onComplete, so it is still subject to delayTime and isResultSent.
     */
    public final void terminateTest() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateTest", " ");
        terminateLogicClassExecution();

        com.pelritix.communicator.Result result = new com.pelritix.communicator.Result();
        result.setTestId(mDataProvider.getTestID());
        result.setTestResult(0);
        result.setReasonCode(1202);
        result.setData(null);
        onComplete(result);
    }

    /**
     * A no-op when startTest never created a logic class, for example when a blocker was still
     * showing.
     */
    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateLogicClassExecution", " ");
            testLogicClass.terminateExecution();
        }
    }

    private void stopRepeatingTask() {
        if (m_handler != null) {
            m_handler.removeCallbacks(m_handlerTask);
        }
    }

    /**
     * Clearing mListener stops any pending onComplete runnable from reporting. Cancelling the
     * timer and polling stops further callbacks into this fragment.
     */
    public void finishFragment() {
        try {
            if (testLogicClass != null) {
                testLogicClass = null;
            }
            isTestStarted = 3;
            isTimerStarted = false;
            cancelTimer();
            dismissTextToSpeech();
            if (mListener != null) {
                mListener = null;
            }
            stopRepeatingTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each tick shows the value of remainingSeconds and then decrements it. With 5 seconds, ticks
     * show 5, 4, 3 and so on, and onFinish then ends the test.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // The else branch runs once remainingSeconds has gone negative, which can happen when
            // a restarted timer outlasts the count, or when the activity is gone. It stops the
            // timer and finishes the test directly.
            if (getActivity() != null && remainingSeconds >= 0) {
                String text = getString(R.string.sdk__bluetooth_test_checking_for)
                        + " " + remainingSeconds + " "
                        + getString(R.string.sdk__carrier_signal_sim_test_test_sec);
                textView_execution_second_info.setText(text);

                LoggerSDK.getInstance().log(getActivity(), Log.INFO, "Check_result", "onTick ", "text");
            } else {
                countDownTimer.cancel();
                remainingSeconds = 0;
                isTestStarted = 3;
                onFinish();
            }
            // Runs after both branches, so it also takes the zero set in the else branch down to
            // -1.
            remainingSeconds--;
        }

        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "MyCountDownTimer  ", "onFinish ");
            isTestStarted = 3;
            remainingSeconds = 0;
            // stop the test
            terminateTest();
        }
    }

}
