/*
 * Runs a timed connectivity test screen: it reads the test's DataProvider from the fragment
 * arguments, fills the shared execution layout, starts the TestClass that RunLogicBuilder returns
 * for the test ID and runs a one-second countdown beside it. Results go to the host through
 * mListener: onComplete may switch Wi-Fi back on for test 1003 and then reports ExecutionDone,
 * while a countdown that runs out ends the test here with a fixed failure result. The countdown
 * state lives in remainingSeconds and isTestStarted, which onPause, onResume and finishFragment
 * update so a pause stops the timer and a resume restarts it from the seconds left.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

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

public class FragmentConnectivitySetHomeUserExecution extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragmentFirstSetExe";

    public TextView textView_replay_sound;
    public TextView textView_execution_second_info;

    public LottieAnimationView animationView;

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;

    public Button button_sdk_next;

    /**
     * Seconds left in the countdown; setupUI replaces the initial 5 with the test's timeout, each
     * tick lowers it by one, and startTimer builds every new timer from it, so a resumed test
     * continues from the count it paused at.
     */
    public int remainingSeconds = 5;

    public MyCountDownTimer countDownTimer;

    public TestClass testLogicClass;
    /**
     * Countdown state: 0 before setupUI starts a test, 1 while the timer runs, 2 while paused with
     * a running test, 3 once finished, torn down or timed out; only 2 makes onResume restart the
     * timer.
     */
    public int isTestStarted = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_two, container, false);

        try {
            Bundle bundle = this.getArguments();

            if (bundle != null) {
                // The test description arrives in the arguments under this key, and the rest of
                // the fragment reads it through mDataProvider.
                mDataProvider = bundle.getParcelable("extra_input_action");

            }

            animationView = (LottieAnimationView) view.findViewById(R.id.animationView);

            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = (TextView) view.findViewById(R.id.textView_execution_second_info);
            textView_replay_sound = (TextView) view.findViewById(R.id.textView_replay_sound);

            button_sdk_next = (Button) view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
        } catch (Exception e) {
            // Errors while inflating or binding views are passed to the host instead of thrown,
            // and the inflated view is still returned.
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "onActivityCreated", " ");

            initListner();

            if (mListener != null) {
                // When permissions are needed, setupUI is not run here; the host is asked for them
                // instead, and setupUI then runs only through showInstructionDialog. With no
                // mListener neither happens.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] perList = mDataProvider.getPermission();
                    mListener.RequestPermission(perList);
                } else {
                    setupUI();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "onActivityCreated", "excep " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Prepares the screen and starts the test in order: animation and texts first, then the
     * countdown label, then the test class and timer, so the label already shows the full timeout
     * when the first tick arrives. Any exception is only logged, so a failure here leaves the
     * screen as far as it got and the host is not told.
     */
    private void setupUI() {

        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "setupUI", " ");
            JsonUtil jsonUtil = new JsonUtil();

            // button is disabled by default
            setButtonDisable(button_sdk_next);

            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(LottieDrawable.INFINITE);
            } else {
                animationView.setVisibility(View.GONE);
            }

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());

            // these tests show the first instruction message as HTML
            if (mDataProvider.getTestID() == 1004) {
                // The flag-taking Html.fromHtml overload exists from API 24 (N); older devices use
                // the single-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
                }
            } else if (mDataProvider.getTestID() == 1003) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
                }
            }

            textView_replay_sound.setVisibility(View.VISIBLE);

            // hide the second info text for these tests
            if (mDataProvider.getTestID() == 7001
                    || mDataProvider.getTestID() == 7002
                    || mDataProvider.getTestID() == 1001) {
                textView_execution_second_info.setVisibility(View.GONE);
            }

            button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);
            button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));

            jsonUtil.setButtonShape(getContext(), button_sdk_next);

            button_sdk_next.setEnabled(false);
            button_sdk_next.setTag(null);

            // The timeout both labels the screen and sizes the timer; for example a timeout of 10
            // gives a label showing 10 and a 10000 ms timer in startTimer.
            remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());
            String sub_massage = getString(R.string.sdk__checking_for) + " " + remainingSeconds + " " + getString(R.string.sdk__carrier_signal_sim_test_test_sec);
            textView_replay_sound.setText(sub_massage);
            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();
            // get test class for execution
            RunLogicBuilder testBuilder = new RunLogicBuilder(getActivity());
            testLogicClass = testBuilder.getTestClass(mDataProvider.getTestID(), true);

            // The test is marked running and the timer started only after execute returns, so the
            // countdown runs alongside the test; a missing class skips the test with code 118 and
            // starts no timer.
            if (testLogicClass != null) {
                testLogicClass.execute();

                isTestStarted = 1;

                startTimer();

            } else {
                // skip the test as class not found
                if (mListener != null) {
                    mListener.actionSkip(118);
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "setupUI", "excep " + e.getMessage());
        }
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        setupUI();
    }

    /**
     * Handles a finished result, whether it comes from the test or from terminateTest: for test
     * 1003, if the WIFI_SETTING change flag is set, it clears the flag and, where AppUtils reports
     * automatic Wi-Fi switching as supported, turns Wi-Fi back on before passing the result to the
     * host.
     */
    @Override
    public void onComplete(Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "onComplete", "result is " + result.toJSON());

        WifiManager wifimanager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);

        if (mDataProvider.getTestID() == 1003) {
            if (didUserChangedTheSetting("WIFI_SETTING")) {
                // The flag is cleared before Wi-Fi is switched on, so a second result for the same
                // test does not repeat the switch.
                saveSettingChangeAction("WIFI_SETTING", false);

                if (new AppUtils(getActivity()).isWifiAutoONOFFSupported(getActivity())) {
                    if (wifimanager != null) {
                        try {
                            // A failing setWifiEnabled call only prints its stack trace; the
                            // result is still delivered below.
                            wifimanager.setWifiEnabled(true);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        if (mListener != null) {
            mListener.ExecutionDone(result);
        }
    }

    @Override
    public void onProgress(Object data) {
    }

    /**
     * Stops the test class only; the countdown keeps running until onPause, finishFragment or its
     * own end.
     */
    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "terminateExecution", " ");
        terminateLogicClassExecution();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any pause cancels the timer; if the test was running, onResume rebuilds it from remainingSeconds.
        if (isTestStarted == 1) {
            isTestStarted = 2;
        }
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only a test paused mid-run (state 2) restarts; states 0 and 3 leave the timer off, so a
        // finished or timed-out test never restarts.
        if (isTestStarted == 2) {
            isTestStarted = 1;
            startTimer();
        }
    }

    private void startTimer() {
        // A timer still held, e.g. when setupUI runs again after a resume, is cancelled and
        // cleared first, so a new timer is always built from the current count, e.g. 3 seconds
        // left gives a 3000 ms timer.
        cancelTimer();
        if (countDownTimer == null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "startTimer", " ");
            // CountDownTimer takes milliseconds, hence the factor 1000; the 1000 ms interval gives
            // one tick per second.
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
        }
        LoggerSDK.getInstance().debugLog(getContext(), "DSDK-4771 :FragConnSetExec startTimer timer started");
        countDownTimer.start();
    }

    /**
     * Cancels and drops the timer so that startTimer's null check creates a fresh one; with no
     * timer held it does nothing.
     */
    private void cancelTimer() {
        if (countDownTimer != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "cancelTimer", " ");
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Tears the fragment down: the test class reference is dropped, the timer stopped, the state
     * set to 3 so onResume cannot restart it, and mListener cleared so a later onComplete or skip
     * reaches no host.
     */
    @Override
    public void finishFragment() {
        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "finishFragment", " ");

            if (testLogicClass != null) {
                testLogicClass = null;
            }

            cancelTimer();
            isTestStarted = 3;

            disposeListner();

            //stop text to speech
            dismissTextToSpeech();

            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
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
        int vId = view.getId();

        switch (vId) {
            default:
                break;
        }
    }

    /**
     * Ends a test whose countdown ran out: it stops the test class and reports a failed result
     * (test result 0) with a reason code chosen by test ID, e.g. test 1002 gives 1202. IDs not
     * listed, such as 1004, report nothing to the host.
     */
    private void terminateTest() {

        terminateLogicClassExecution();

        Result returnClass = new Result();
        returnClass.setTestId(mDataProvider.getTestID());
        returnClass.setTestResult(0);

        switch (returnClass.getTestId()) {
            case 7001: {
                returnClass.setReasonCode(7102);
                returnClass.setData(null);
                onComplete(returnClass);
                break;
            }

            case 7002: {
                returnClass.setReasonCode(7203);
                returnClass.setData(null);
                onComplete(returnClass);
                break;
            }

            case 1001: {
                returnClass.setReasonCode(1102);
                returnClass.setData(null);
                onComplete(returnClass);
                break;
            }

            case 1002: {
                returnClass.setReasonCode(1202);
                returnClass.setData(null);
                onComplete(returnClass);
                break;
            }

            case 1003: {
                returnClass.setReasonCode(1303);
                returnClass.setData(null);
                onComplete(returnClass);
                break;
            }

            default: {
                break;
            }
        }
    }

    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            testLogicClass.terminateExecution();
        }
    }

    /**
     * Inner class so each tick can update the fragment's views and its remainingSeconds directly.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Each tick shows the second instruction with the current count and then lowers it, so
            // starting from 5 the label reads 5, then 4, and so on. Once the fragment has no
            // activity or the count is below zero, the timer cancels itself and marks the test
            // finished; the decrement after this still runs, leaving remainingSeconds at -1.
            if ((getActivity() != null) && (remainingSeconds >= 0)) {
                String mssage = mDataProvider.getSecondInstructionMessage() + " " + remainingSeconds + " " + getString(R.string.sdk__carrier_signal_sim_test_test_sec);
                textView_replay_sound.setText(mssage);
            } else {
                countDownTimer.cancel();
                remainingSeconds = 0;
                isTestStarted = 3;
            }
            remainingSeconds--;
        }

        /**
         * The timer ran out with no result delivered: state 3 and a count of 0 keep onResume from
         * restarting it, then terminateTest reports the timeout failure.
         */
        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "MyCountDownTimer onFinish", " ");
            isTestStarted = 3;
            remainingSeconds = 0;
            terminateTest();
        }
    }
}
