/*
 * Shows a test screen that waits for the phone to report cellular service, then runs a test object
 * and a seconds countdown on screen. onActivityCreated either asks the host for permissions or
 * calls setupUI, and showInstructionDialog (after the permission step) calls setupUI too. setupUI
 * fills the views, loads the time-out into remainingSeconds and registers a service-state
 * listener. Once service is reported, the listener unregisters itself and startTest executes the
 * test and starts MyCountDownTimer. The isTestStarted state field ties together the timer,
 * onPause/onResume and finishFragment, and reaching zero stops the test object.
 */
package com.pelritix.fragment;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;

/**
 * Host callbacks go through mListener and test settings through mDataProvider, both inherited from
 * ParentFragment; nearly every method here dereferences mDataProvider, so the fragment needs a
 * DataProvider in its arguments.
 */
public class FragmentCarrierSignalExecutionHomeUser extends ParentFragment implements View.OnClickListener  {
    public static final String TAG = "FragmentCSignalExeFOH";
    public LottieAnimationView animationView;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_execution_second_info, textView_replay_sound;
    public Button button_sdk_next;
    public MyCountDownTimer countDownTimer;
    /**
     * Seconds left on the countdown; setupUI replaces the default with the test's time-out, and
     * each timer tick lowers it, so a restarted timer covers only what is left.
     */
    public int remainingSeconds = 5;
    // 0 - not started, 1 - running, 2 - paused, 3 - finished
    public int isTestStarted = 0;
    /**
     * Built by startTest only after service is reported; it stays null before then, which is why
     * terminateLogicClassExecution checks it.
     */
    public TestClass testLogicClass;
    /**
     * Both held so deInitPhoneStateListener can unregister the listener later; both are cleared
     * together once it does.
     */
    public TelephonyManager telephonyManager = null;
    public PhoneStateListener mPhoneStateListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_two, container, false);
        try {
            // The DataProvider arrives as a Parcelable under "extra_input_action"; without that
            // argument mDataProvider keeps whatever ParentFragment gives it.
            Bundle arguments = getArguments();
            if (arguments != null) {
                mDataProvider = (DataProvider) arguments.getParcelable("extra_input_action");
            }
            animationView =  view.findViewById(R.id.animationView);
            textView_sdk_test_title =   view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction =   view.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = view.findViewById(R.id.textView_execution_second_info);
            textView_replay_sound =  view.findViewById(R.id.textView_replay_sound);
            button_sdk_next =  view.findViewById(R.id.button_sdk_next);
            button_sdk_next.setOnClickListener(this);
        } catch (Exception e) {
            // A failed view lookup is reported to the host, but the inflated view is still
            // returned, so some view fields may stay null.
            if (mListener != null)
                mListener.fragmentError(e);
        }
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "onActivityCreated", " ");
            initListner();
            if (mListener != null) {
                // When permissions are needed, setupUI is not called here; the flow continues
                // through showInstructionDialog, which runs setupUI.
                if(mDataProvider.isPermissionCheckNeeded()) {
                    String[] mPermission = mDataProvider.getPermission();
                    mListener.RequestPermission(mPermission);
                } else {
                    setupUI();
                }
            }
        } catch (Exception e)  {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "onActivityCreated", "excep " + e.getMessage());
            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "setupUI", " ");
            JsonUtil util = new JsonUtil();
            // The next button stays disabled and greyed out for this whole screen; setupUI never
            // re-enables it.
            setButtonDisable(button_sdk_next);

            // A Lottie drawable loops forever; otherwise the animation view is removed from the
            // layout with GONE rather than left as blank space.
            if (mDataProvider.isLottieImage()) {
                animationView.setAnimation(mDataProvider.getDrawableID());
                animationView.setRepeatCount(ValueAnimator.INFINITE);
            } else {
                animationView.setVisibility(View.GONE);
            }

            textView_sdk_test_title.setText(mDataProvider.getTitle());
            textView_sdk_test_instruction.setText(mDataProvider.getInfoText());

            // API 24 added the flags overload of Html.fromHtml; older devices use the one-argument
            // form.
            if (Build.VERSION.SDK_INT >= 24) {
                textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage(), Html.FROM_HTML_MODE_LEGACY));
            } else {
                textView_execution_second_info.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
            }

            textView_replay_sound.setVisibility(View.VISIBLE);
            button_sdk_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);
            button_sdk_next.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));
            util.setButtonShape(getContext(), button_sdk_next);
            button_sdk_next.setEnabled(false);

            // This must run before checkSimServiceState, because the listener can start the timer
            // and the timer length is taken from remainingSeconds.
            remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());
            textView_sdk_test_title.setTag("titletext");
            updateColorConfig();
            checkSimServiceState();

        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "setupUI", "excep " + e.getMessage());
        }
    }

    @Override
    public void showInstructionDialog() {
        // Spoken instructions are started only when the provider enables TTS; setupUI runs either
        // way.
        if(mDataProvider != null && mDataProvider.isTTSEnable()){
            initializeTTS(getActivity(),mDataProvider.getFirstInstructionMessage());
        }
        setupUI();
    }

    @Override
    public void onComplete(Result result) {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "onComplete", "result is " + result.toJSON());
        if (mListener != null) {
            mListener.ExecutionDone(result);
        }
    }

    private void checkSimServiceState() {
        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "checkSimServiceState ", " ---=-=-=-= ");
        // getActivity() is assumed non-null here; a null TelephonyManager leads to the else
        // branch, where nothing is registered and the test never starts from this path.
        telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        if (null != telephonyManager) {
            try {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "checkSimServiceState ", "");
                // The service state is delivered when the listener registers and again on each
                // change. Until it reports in-service, the text shows the getting-ready message,
                // and the first in-service report starts the test.
                mPhoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        int servicesate = serviceState.getState();
                        boolean isSimActive = serviceState(servicesate);
                        LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "checkSimServiceState ", "isSimActive " + isSimActive);
                        // Unregistering before startTest keeps a later in-service report from
                        // starting the test a second time.
                        if (isSimActive) {
                            deInitPhoneStateListener();
                            startTest();
                        } else {
                            updateInfoForSimActive();
                        }
                    }
                };

                telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
            } catch (Exception ex) {
                deInitPhoneStateListener();
                LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "checkSimServiceState ", " Exception " + ex.getMessage());
            }
        } else {
            deInitPhoneStateListener();
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "checkSimServiceState", " telephonyManager is null ");
        }
    }

    private void startTest() {
        // The second argument is passed as true to RunLogicBuilder; a null result means no test
        // class exists for this ID.
        testLogicClass = new RunLogicBuilder(getActivity()).getTestClass(mDataProvider.getTestID(),true);
        if(testLogicClass != null) {
            testLogicClass.execute();
            isTestStarted = 1;
            startTimer();
        } else {
            // With no test class the host is told to skip this test, passing code 118.
            if (mListener != null)
                mListener.actionSkip(118);
        }
    }

    private void deInitPhoneStateListener(){
        try {
            if (null != telephonyManager) {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "deInitPhoneStateListener", " telephony manager not null ");
                if (null != mPhoneStateListener) {
                    // LISTEN_NONE removes every registration of this listener from the
                    // TelephonyManager.
                    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
                // Clearing both fields makes later calls do nothing, and finishFragment relies on
                // that after the listener has already removed itself.
                telephonyManager = null;
                mPhoneStateListener = null;
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "deInitPhoneStateListener ", " Exception " + ex.getMessage());
        }
    }

    /**
     * Returns true only for ServiceState.STATE_IN_SERVICE. Any other state, such as out of service
     * or power off, returns false and only logs.
     */
    private boolean serviceState(int servicesate) {
        boolean isSimActive = false;
        try {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "serviceState", "servicesate: " + servicesate);
            if (servicesate == ServiceState.STATE_IN_SERVICE) {
                isSimActive = true;
            } else {
                LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "serviceState", "servicesate default condition");
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "serviceState ", " Exception " + ex.getMessage());
        }
        return isSimActive;
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private void updateInfoForTestTimer(int time) {
        // Builds the countdown text from the provider's second instruction, the seconds left and a
        // unit string, for example "<message> 4 <unit>".
        String testTime = mDataProvider.getSecondInstructionMessage() + " " + time + " " +  getString(R.string.sdk__carrier_signal_sim_test_test_sec);
        textView_replay_sound.setText(testTime);
    }

    private void updateInfoForTestDefault() {
        String testTime = getString(R.string.sdk__checking_for) +  " " + remainingSeconds + " " +  getString(R.string.sdk__carrier_signal_sim_test_test_sec);
        textView_replay_sound.setText(testTime);
    }

    private void updateInfoForSimActive() {
        String testTime = getString(R.string.sdk__carrier_signal_one_test_sim_getting_ready);
        // Test ID 1005 gets the sdk__carrier_signal_two_test_sim_getting_ready string; every other
        // ID gets the _one_ variant.
        if (mDataProvider.getTestID() == 1005) {
            testTime = getString(R.string.sdk__carrier_signal_two_test_sim_getting_ready);
        }
        textView_replay_sound.setText(testTime);
    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "terminateExecution", " ");
        terminateLogicClassExecution();
    }

    @Override
    public void onProgress(Object o) {

    }

    @Override
    public void onPause() {
        super.onPause();
        // Only a running test moves to paused; when the test has not started or has finished,
        // pausing just cancels any timer.
        if (isTestStarted == 1) {
            isTestStarted = 2;
        }
        cancelTimer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resuming a paused test starts a new timer for the remainingSeconds left. For example, a
        // 5-second test paused after two ticks resumes with 3, so the new timer runs 3000 ms.
        if (isTestStarted == 2) {
            isTestStarted = 1;
            startTimer();
        }
    }

    private void startTimer() {
        // A timer still held, e.g. when setupUI runs again after a resume, is cancelled and
        // cleared first, so the timer below is always built anew.
        cancelTimer();
        if (countDownTimer == null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "startTimer", " ");
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000L);
        }
        LoggerSDK.getInstance().debugLog(getContext(),"DSDK-4771 :FragConnSetExec startTimer timer started");
        countDownTimer.start();
    }

    private void cancelTimer() {
        if (countDownTimer != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "cancelTimer", " ");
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

    /**
     * Inner class so the ticks can read and change the fragment's remainingSeconds and
     * isTestStarted directly; the counter is kept in remainingSeconds and not computed from
     * millisUntilFinished.
     */
    public class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // CountDownTimer sends its first tick as soon as it starts, so with remainingSeconds 5
            // the text shows 5 and the counter drops to 4, then 3 on the next tick, and so on.
            if (getActivity() != null && remainingSeconds >= 0) {
                updateInfoForTestTimer(remainingSeconds);
            } else {
                // A detached fragment or a counter below zero ends the countdown and marks the
                // test finished without calling terminateTest.
                countDownTimer.cancel();
                remainingSeconds = 0;
                isTestStarted = 3;
            }
            // The decrement runs on both branches, so after the else branch remainingSeconds ends
            // at -1.
            remainingSeconds--;
        }

        @Override
        public void onFinish() {
            // The normal end of the countdown, which sets finished state and stops the running
            // test object.
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "MyCountDownTimer onFinish", " ");
            isTestStarted = 3;
            remainingSeconds = 0;
            terminateTest();
        }
    }

    private void terminateTest() {
        // Stops the test object first; the Result that follows is filled with this test's ID and
        // result value 0.
        terminateLogicClassExecution();
        Result result = new Result();
        result.setTestId(mDataProvider.getTestID());
        result.setTestResult(0);
    }

    private void terminateLogicClassExecution() {
        if (null != testLogicClass)
            testLogicClass.terminateExecution();
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG+mDataProvider.getTestID(), "finishFragment", " ");
            // Dropping the reference means a later terminateExecution call no longer reaches the
            // test object.
            if (testLogicClass != null) {
                testLogicClass = null;
            }
            cancelTimer();
            isTestStarted = 3;
            disposeListner();
            dismissTextToSpeech();
            // With mListener cleared, the null checks in onComplete and elsewhere make later
            // callbacks skip the host; the phone listener is removed last.
            mListener = null;
            deInitPhoneStateListener();
        } catch (Exception e){
            e.printStackTrace();
        }
    }
}
