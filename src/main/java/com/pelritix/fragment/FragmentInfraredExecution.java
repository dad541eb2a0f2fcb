/*
 * Runs an infrared hardware test and shows a countdown while it runs. It reads a DataProvider from
 * the fragment arguments and builds the test logic for the provider's test ID. It starts that
 * logic and a CountDownTimer, and reports the logic's Result to the listener. When the countdown
 * ends without a result, it reports null and stops the logic. isTestStarted, remainingSeconds,
 * isAlertVisible and isResultSent are shared by the lifecycle callbacks, the timer and the
 * confirmation dialog. Together they decide when the timer may restart and whether a result has
 * already been sent.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;

public class FragmentInfraredExecution extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "FragInfraredExe";

    public LottieAnimationView animationView;

    /**
     * Whole seconds left on the countdown. setupUI replaces the initial 5 with the test's timeout.
     * Each tick decrements it, and startTimer sizes a new timer from it, so a restarted countdown
     * continues from what is left rather than from the full timeout.
     */
    public int remainingSeconds = 5;
    public Button button_next;
    public TextView text_checking,textView_sdk_test_title,textView_sdk_test_instruction;


    public TestClass testLogicClass;

    /**
     * Test state. 0 means not started, 1 means running with the timer, 2 means paused by onPause,
     * and 3 means finished. onResume restarts the timer only from state 2.
     */
    public int isTestStarted = 0;

    /**
     * True while the confirmation dialog is showing. It stops onResume from restarting the
     * countdown behind the dialog, and the dialog's No button clears it.
     */
    public boolean isAlertVisible = false;
    /**
     * Set once a Result has been passed to ExecutionDone. terminateTest checks it so that a
     * timeout does not send a second, null result.
     */
    public boolean isResultSent = false;

    /**
     * Null whenever the countdown is cancelled, because cancelTimer clears it. startTimer then
     * builds a fresh timer.
     */
    public MyCountDownTimer countDownTimer;

    public ImageView imageView_sdk_first_set_middle_icon;

    public FragmentInfraredExecution() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View vi = inflater.inflate(R.layout.sdk__execution_fragment_set_two,
                container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // Later steps use mDataProvider without a null check. If the arguments lack it,
                // the call in onActivityCreated throws, and the exception is forwarded to
                // fragmentError.
                this.mDataProvider = bundle.getParcelable("extra_input_action");
            }

            animationView = vi.findViewById(R.id.animationView);
            imageView_sdk_first_set_middle_icon = vi.findViewById(R.id.imageView_sdk_first_set_middle_icon);

            //Text field
            textView_sdk_test_title = vi.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = vi.findViewById(R.id.textView_sdk_test_instruction);
            text_checking = vi.findViewById(R.id.textView_replay_sound);

            //button
            button_next = vi.findViewById(R.id.button_sdk_next);
            button_next.setOnClickListener(this);

        } catch (Exception e) {
            if (mListener != null)
                mListener.fragmentError(e);
        }
        return vi;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
            initListner();
            // With no listener attached, neither the permission request nor setupUI runs, so the
            // test never starts.
            if (mListener != null) {

                // When permissions are needed, UI setup is deferred. showInstructionDialog also
                // runs setupUI.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    setupUI();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    private void setupUI() {

        JsonUtil jsonUtil = new JsonUtil();

        setButtonDisable(button_next);
        jsonUtil.setButtonShape(getContext(), button_next);

        // show lottie image
        if(mDataProvider.isLottieImage()) {
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        } else {
            animationView.setVisibility(View.GONE);
        }

        // disable next
        setButtonDisable(button_next);
        // title
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // info
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());

        // The label is built from the field's current value before the timeout is loaded below.
        // The first timer tick overwrites it.
        String checking = getString(R.string.sdk__infrared_test_checking_for)+" "+remainingSeconds + " "+getString(R.string.sdk__carrier_signal_sim_test_test_sec);
        text_checking.setText(checking);
        text_checking.setVisibility(View.VISIBLE);

        // The timeout sets the timer length in startTimer. For example, a timeout of 10 gives a
        // 10000 ms timer with 1000 ms ticks.
        remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());

        textView_sdk_test_title.setTag("titletext");

        updateColorConfig();

        startTestExecution();
    }

    private void startTestExecution() {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTestExecution", "");
        RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        // A null TestClass means no logic exists for this test ID. The else branch skips the test
        // with reason 118 instead of starting a timer.
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);

        if(testLogicClass!=null) {
            testLogicClass.execute();
            isTestStarted = 1;
            // The countdown starts only after execute(), with the state already at 1, so onPause
            // can see a running test.
            startTimer();
        } else {
            if(mListener!=null) {
                mListener.actionSkip(118);
            }
        }

    }
    @Override
    public void showInstructionDialog() {
        if(mDataProvider!=null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        setupUI();
    }

    @Override
    public void onComplete(Result result) {

        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete", "");

        // A null Result is ignored here. The test is then reported only when the countdown
        // finishes, as ExecutionDone(null).
        if(result!=null) {
            // Reason 118 with an exception is reported as a fragment error, and isResultSent stays
            // false. Every other case is passed to ExecutionDone and marks the result as sent.
            if (result.getReasonCode() == 118) {
                if (mListener != null && result.getException() != null) {
                    mListener.fragmentError(result.getException());
                } else if (mListener != null) {
                    isResultSent = true;
                    mListener.ExecutionDone(result);
                }
            } else {
                if (mListener != null) {
                    isResultSent = true;
                    mListener.ExecutionDone(result);
                }
            }
        }
    }

    @Override
    public void terminateExecution() {
        terminateLogicClassExecution();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running test becomes paused. The timer is cancelled in every case, which discards
        // it but keeps remainingSeconds.
        if(isTestStarted==1) {
            isTestStarted = 2;
        }
        cancelTimer();
    }
    @Override
    public void onResume() {
        super.onResume();
        // The timer resumes from the seconds left. For example, a 10 s timeout paused after 3
        // ticks restarts as a 7000 ms timer. It does not restart while the dialog is open.
        if(isTestStarted==2 && !isAlertVisible) {
            isTestStarted = 1;
            startTimer();
        }
    }

    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long startTime, long interval) {
            super(startTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The shown value adds one back, so it is the count before this tick. For example,
            // with 10 left, the tick stores 9 and shows 10.
            remainingSeconds = remainingSeconds-1;

            // Without an activity, getString cannot be used. The timer stops and the test is
            // marked finished.
            if(getActivity()!=null) {
                String checking = getString(R.string.sdk__infrared_test_checking_for)+" " + (remainingSeconds + 1) + " " + getString(R.string.sdk__infrared_test_seconds);
                text_checking.setText(checking);
            } else {
                countDownTimer.cancel();
                isTestStarted = 3;
            }
        }

        @Override
        public void onFinish() {
            // Reached only when the full time runs out without a cancel. It marks the test
            // finished before reporting.
            isTestStarted = 3;
            terminateTest();
        }
    }

    private void startTimer() {
        // An existing timer is reused. After cancelTimer has cleared the field, a new timer is
        // built from the current remainingSeconds.
        if(countDownTimer==null) {
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
        }
        countDownTimer.start();
    }

    private void cancelTimer() {
        if(countDownTimer!=null) {
            countDownTimer.cancel();
            countDownTimer = null;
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
    public void onProgress(Object obj) {
    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.button_sdk_next) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_sdk_next");
            // The countdown stops while the user answers the confirmation dialog.
            cancelTimer();
            showUserConfirmationDialog(mDataProvider);
        }
    }

    private void terminateTest() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateTest", "");
        // Sends null only if onComplete has not already delivered a result. The test logic is
        // terminated in either case.
        if(mListener!=null && !isResultSent) {
            mListener.ExecutionDone(null);
        }
        terminateExecution();
    }

    private void terminateLogicClassExecution() {
        if(testLogicClass!=null) {
            testLogicClass.terminateExecution();
        }
    }

    public void showUserConfirmationDialog(DataProvider mDataProvider) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        // Not cancelable, so the user must pick a button to leave the dialog.
        builder.setCancelable(false);
        builder.setTitle(mDataProvider.getConfirmDialogTitle());
        builder.setMessage(mDataProvider.getConfirmDialogMessage());

        // A dialog is built and shown only for test ID 3011.
        if (mDataProvider.getTestID() == 3011) {

            // Set up the buttons
            builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {
                dialog.dismiss();
                terminateExecution();
                if (mListener != null) {
                    mListener.actionEPass(201);
                }
            });
            JsonUtil jsonUtil = new JsonUtil();
            if (jsonUtil.isSkipVisible(getContext())) {
                // The Skip button is added only when skip is enabled. It ends the logic and skips
                // with reason 117.
                builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialog, which) -> {
                    dialog.dismiss();
                    terminateExecution();
                    if (mListener != null) {
                        mListener.actionSkip(117);
                    }
                });
            }
            builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialog, which) -> {
                // onClick cleared the timer, so this builds a new one for the seconds that are
                // left.
                startTimer();
                dialog.dismiss();
                isAlertVisible = false;
            });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();

            SDKColorConfig mSDKColorConfig = new SDKColorConfig(getActivity());
            mSDKColorConfig.applyColorToAlertButtons(alertDialog);

            // Set after show() so that onResume will not restart the timer while the dialog is up.
            isAlertVisible = true;
        }
    }

    @Override
    public void finishFragment() {

        try {

            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", "");
            if (testLogicClass != null) {
                // Drops the reference without calling terminateExecution on it.
                testLogicClass = null;
            }
            // State 3 keeps onResume from restarting the countdown after the fragment is finished.
            isTestStarted = 3;
            disposeListner();
            cancelTimer();
            dismissTextToSpeech();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

}
