/*
 * Runs a SIM carrier-signal check inside a fragment. It walks a chain of prerequisites, runs a
 * test logic object under a countdown and passes the outcome to the host listener. The chain goes
 * checkPrerequisite (flight mode), then checkSimCondition (SIM support and presence), then
 * checkSimServiceState (waits for network service), then startTest. Each blocking condition shows
 * a non-cancelable alert and polls once a second on m_handler, re-entering the chain when the
 * condition clears. The fields dialog, m_handler, m_handlerTask, testState, isTestStarted and
 * isRunning coordinate pause and resume, and isResultSent keeps the delayed onComplete from
 * reporting after another outcome was sent.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.PhoneStateListener;
import android.telephony.ServiceState;
import android.telephony.TelephonyManager;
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

/**
 * Fragment class for WAREHOUSE use cases of Carrier Signal Sim 1 & 2
 */
public class FragmentCarrierSignalCheckExecutionWareHouse extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FragmentSignalOneWH";

    /**
     * The alert currently shown; each show method overwrites this field, and callers dismiss the
     * previous alert first so only the latest stays on screen.
     */
    public AlertDialog dialog;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_skip, textView_execution_second_info;
    public Button button_fail;
    public View sdk_test_timer_include_layout;
    public LottieAnimationView animationView;
    public ImageView imageView_sdk_first_set_middle_icon;
    /**
     * Main-thread handler created in showInstructionDialog; the prerequisite polls post
     * m_handlerTask on it every 1000 ms.
     */
    public Handler m_handler;
    /**
     * Reassigned by every blocking check, so removeCallbacks(m_handlerTask) cancels only the most
     * recently created poll.
     */
    public Runnable m_handlerTask;
    public AppUtils appUtils;
    public TestClass testLogicClass;
    /**
     * LAUNCHED after showInstructionDialog, HANDLER_STARTED while a poll runs, STARTED after
     * onPause stopped a poll, which makes onResume rerun checkPrerequisite.
     */
    public ParentFragment.TestState testState;
    /**
     * True while the countdown ticks; onPause clears it so onResume can tell that a started test
     * needs its timer restarted.
     */
    public boolean isRunning = false;
    /**
     * 0 before startTest succeeds, 1 once the test logic runs, 3 after finishFragment; only the
     * value 1 lets onResume restart the timer.
     */
    public int isTestStarted = 0;
    public MyCountDownTimer countDownTimer;
    /**
     * Replaced in setupUI by the configured timeout and decremented once per tick, so a timer
     * rebuilt after a pause runs only for the seconds still left.
     */
    public int remainingSeconds = 5;// test timer duration in seconds
    public JsonUtil jsonUtil = new JsonUtil();
    /**
     * Set before any outcome goes to the listener; the delayed onComplete runnable reports only
     * while it is still false.
     */
    public boolean isResultSent = false;
    public Context mContext;
    /**
     * Kept together with mPhoneStateListener so deInitPhoneStateListener can unregister the
     * listener from the same manager it was registered on.
     */
    public TelephonyManager telephonyManager = null;
    public PhoneStateListener mPhoneStateListener;

    public FragmentCarrierSignalCheckExecutionWareHouse() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);
        try {
            final Bundle mBundle = getArguments();
            if (mBundle != null) {
                // This DataProvider supplies the test ID, texts, images, permissions and TTS
                // settings that every later step reads.
                mDataProvider = mBundle.getParcelable("extra_input_action");
            }
            animationView = mView.findViewById(R.id.animationView);
            sdk_test_timer_include_layout = mView.findViewById(R.id.sdk_test_timer);
            imageView_sdk_first_set_middle_icon = mView.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = mView.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = mView.findViewById(R.id.textView_sdk_test_instruction);
            textView_execution_second_info = mView.findViewById(R.id.textView_sdk_test_timer);
            button_fail = mView.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_skip = mView.findViewById(R.id.textView_sdk_skip);
            button_fail.setOnClickListener(this);
            textView_skip.setOnClickListener(this);
            isRunning = true;
        } catch (Exception e) {
            // A failure while binding views goes to the host, with isResultSent set so a later
            // onComplete does not report a result as well.
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(),  Log.INFO, TAG, "onActivityCreated", "");
            initListner();
            setupUI();
            // With permissions required, the host is asked to request them and the prerequisite
            // chain is not started here; otherwise it starts at once through
            // showInstructionDialog. Without a listener neither happens.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String permission[] = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(),  Log.INFO, TAG, "onActivityCreated", "excep "+e.getMessage());
            if (mListener != null) {
                isResultSent = true;
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Setup UI which shows data on UI based on DataProvider instace
     * Set visibility of skip button based on Json configuration
     * Set Image to ImageView based on lottie image or simple png image
     * Show info title and text from DataProvider
     */
    private void setupUI() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setupUI", " ");
        // INVISIBLE keeps the skip view's layout space while hiding it.
        if (!new JsonUtil().isSkipVisible(getContext())) {
            textView_skip.setVisibility(View.INVISIBLE);
        }
        // Exactly one of the two image views is shown: a Lottie resource loops forever, a plain
        // drawable is set directly.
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
        // The fail button stays hidden here; outcomes arrive through onComplete, the skip text or
        // the alert buttons.
        button_fail.setVisibility(View.INVISIBLE);
        textView_execution_second_info.setVisibility(View.VISIBLE);
        // Overrides the default of 5 seconds with the timeout configured for this test ID;
        // startTimer multiplies it by 1000.
        remainingSeconds = getTestTimeOut(getActivity(), mDataProvider.getTestID());
    }

    /**
     * Configure and start test specific test
     */
    public void startTest() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTest", "");
        final RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
        // A null test class means no logic exists for this test ID, and the test is skipped with
        // code 118 instead of running.
        testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(), true);
        if (testLogicClass != null) {
            // The timer starts after execute so the countdown covers the running test;
            // isTestStarted = 1 lets onResume restart the timer after a pause.
            testLogicClass.execute();
            startTimer();
            isRunning = true;
            isTestStarted = 1;
        } else {
            // isResultSent is set before actionSkip so a later onComplete does not report too.
            isResultSent = true;
            if (mListener != null)
                mListener.actionSkip(118);
        }
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        // The polling handler is created here, so the prerequisite checks depend on this method
        // having run first.
        m_handler = new Handler();
        testState = ParentFragment.TestState.LAUNCHED;
        checkPrerequisite();
    }

    /**
     * Check all prerequisite to start test
     */
    public final void checkPrerequisite() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkPrerequisite", "");
        // Without an attached activity nothing is checked and the chain stops.
        if (getActivity() != null) {
            appUtils = new AppUtils(getActivity());
            if (appUtils.isFlightModeON(getActivity())) {
                // Any earlier alert is closed before the flight-mode alert replaces it.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                showTurnOFFlightModeAlert();
                testState = ParentFragment.TestState.HANDLER_STARTED;
                // The runnable reposts itself before checking, so it runs once a second while
                // flight mode stays on; once it is off, the runnable cancels its own pending post
                // (otherwise the loop would go on) and closes the alert.
                m_handlerTask = new Runnable() {
                    @Override
                    public void run() {
                        m_handler.postDelayed(m_handlerTask, 1000);
                        if (!appUtils.isFlightModeON(getActivity())) {
                            m_handler.removeCallbacks(m_handlerTask);
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            //as airplane mode is turned off now, we check for all the prerequisite
                            // again
                            checkPrerequisite();
                        }
                    }
                };
                // The first check runs synchronously within this call; the later ones run on the
                // handler.
                m_handlerTask.run();
            } else {
                checkSimCondition();
            }
        }
    }

    @Override
    public void checkSimCondition() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "checkSimCondition", "");
        // appUtils may still be null when this is entered directly rather than through
        // checkPrerequisite.
        if (appUtils == null) {
            appUtils = new AppUtils(getActivity());
        }
        // An unsupported SIM slot ends in the feature-not-supported alert, with no polling.
        if (appUtils.isSimSupportedOnDevice(mDataProvider.getTestID())) {
            if (appUtils.isSimPresent(mDataProvider.getTestID())) {
                // Test ID 1005 below API level N gets the lower-version alert whether or not the
                // SIM is present; every other present-SIM case moves on to waiting for network
                // service.
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (mDataProvider.getTestID() == 1005)) {
                    showAlertForLowerVersion();
                } else {
                    checkSimServiceState();
                }
            } else {
                if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.N) && (mDataProvider.getTestID() == 1005)) {
                    showAlertForLowerVersion();
                } else if (mDataProvider.getTestID() == 1005) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    showSecondSIMAbsentAlert();
                    testState = ParentFragment.TestState.HANDLER_STARTED;
                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {
                            m_handler.postDelayed(m_handlerTask, 1000);
                            if (appUtils.isSimPresent(mDataProvider.getTestID())) {
                                m_handler.removeCallbacks(m_handlerTask);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                //as sim is inserted now, we check for all the prerequisite again
                                checkSimCondition();
                            }
                        }
                    };
                    m_handlerTask.run();
                } else {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                    }
                    showSIMAbsentAlert();
                    testState = ParentFragment.TestState.HANDLER_STARTED;
                    m_handlerTask = new Runnable() {
                        @Override
                        public void run() {
                            m_handler.postDelayed(m_handlerTask, 1000);
                            if (appUtils.isSimPresent(mDataProvider.getTestID())) {
                                m_handler.removeCallbacks(m_handlerTask);
                                if (dialog != null && dialog.isShowing()) {
                                    dialog.dismiss();
                                }
                                //as sim is inserted now, we check for all the prerequisite again
                                checkSimCondition();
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

    @Override
    public void onComplete(final Result mResult) {
        // The result is delivered after delayTime ms on the main looper, and only if no other
        // outcome was sent in the meantime; finishFragment nulls mListener, which also stops a
        // pending delivery.
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onComplete ", "result "+mResult.toJSON());
        if (mListener != null) {
            android.os.Handler handler = new android.os.Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isResultSent) {
                        isResultSent = true;
                        if (mListener != null) {
                            mListener.ExecutionDone(mResult);
                        }
                    }
                }
            }, delayTime);
        }
    }

    public final void checkSimServiceState() {
        LoggerSDK.getInstance().log(getActivity(),  Log.INFO, TAG, "checkSimServiceState ", " ---=-=-=-= ");
        // A listener from an earlier call is unregistered first, so repeated calls do not stack
        // listeners.
        deInitPhoneStateListener();
        telephonyManager = ((TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE));
        if (telephonyManager != null) {
            try {
                LoggerSDK.getInstance().log(getActivity(),  Log.INFO, TAG, "checkSimServiceState ", "");
                // Each service-state change is mapped through serviceState. In service unregisters
                // the listener, closes any alert, cancels any poll and starts the test. Any other
                // state closes the alert, shows the getting-ready text and keeps listening.
                mPhoneStateListener = new PhoneStateListener() {
                    @Override
                    public void onServiceStateChanged(ServiceState serviceState) {
                        int servicestate = serviceState.getState();
                        boolean isSimActive = serviceState(servicestate);
                        LoggerSDK.getInstance().log(getActivity(),  Log.INFO, TAG, "checkSimServiceState ", "isSimActive " + isSimActive);
                        if (isSimActive) {
                            // Unregistering before startTest stops a later state change from
                            // starting the test a second time.
                            deInitPhoneStateListener();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            if (m_handler != null) {
                                m_handler.removeCallbacks(m_handlerTask);
                            }
                            startTest();
                        } else {
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                            updateInfoForSimActive();
                        }
                    }
                };
                telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_SERVICE_STATE);
            } catch (Exception ex) {
                // On failure the listener is dropped and no test starts; only a log entry records
                // it.
                deInitPhoneStateListener();
                LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "checkSimServiceState ", " Exception " + ex.getMessage());
            }
        } else {
            deInitPhoneStateListener();
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "checkSimServiceState", " telephonyManager is null ");
        }
    }

    /**
     * Unregisters with LISTEN_NONE and clears both fields; when telephonyManager is already null
     * it does nothing, so a second call is harmless.
     */
    public final void deInitPhoneStateListener() {
        try {
            if (telephonyManager != null) {
                LoggerSDK.getInstance().log(getActivity(),  Log.INFO, TAG, "deInitPhoneStateListener", " telephony manager not null ");
                if (mPhoneStateListener != null) {
                    telephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
                }
                telephonyManager = null;
                mPhoneStateListener = null;
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "deInitPhoneStateListener ", " Exception " + ex.getMessage());
        }

    }

    /**
     * Checks the service state of SIM
     *
     * @param servicestate service state reported by the telephony manager
     * @return true if the SIM is in service
     */
    public final boolean serviceState(int servicestate) {
        boolean isSimActive = false;
        try {
            LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "serviceState", "servicesate: " + servicestate);
            // Only STATE_IN_SERVICE counts as active; out of service, emergency only and power off
            // all give false, as does an exception, because isSimActive starts false.
            switch (servicestate) {
                case ServiceState.STATE_IN_SERVICE:
                    isSimActive = true;
                    break;
                default:
                    isSimActive = false;
                    LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "serviceState", "servicesate default condition");
                    break;
            }
        } catch (Exception ex) {
            LoggerSDK.getInstance().log(getActivity(), Log.ERROR, TAG, "serviceState ", " Exception " + ex.getMessage());
        }
        return isSimActive;
    }

    @Override
    public void terminateExecution() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "terminateExecution ", "");
        // Only the test logic is stopped here; the timer and listeners are left to finishFragment.
        terminateLogicClassExecution();
    }

    /**
     * Start timer after which the test execution is terminated
     */
    private void startTimer() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTimer ", "");
        // cancelTimer nulls a paused timer, so a new one is sized from the seconds still left;
        // e.g. a 10-second test paused after 3 ticks resumes with remainingSeconds 7 and a 7000 ms
        // timer.
        if (countDownTimer == null) {
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
        }
        countDownTimer.start();
    }

    /**
     * Cancel the test timer
     */
    private void cancelTimer() {
        // Nulling the timer makes startTimer build a fresh one from the current remainingSeconds
        // instead of restarting the full duration.
        if (countDownTimer != null) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "cancelTimer ", "");
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing stops the countdown and any poll; STARTED marks an interrupted poll so onResume
        // reruns the whole prerequisite chain instead of keeping the old runnable.
        cancelTimer();
        if (testState == ParentFragment.TestState.HANDLER_STARTED) {
            m_handler.removeCallbacks(m_handlerTask);
            testState = ParentFragment.TestState.STARTED;
        }
        isRunning = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A running test resumes its countdown, and a test stopped in a prerequisite poll restarts
        // the checks. Other states do nothing here, such as LAUNCHED while only the service-state
        // listener waits.
        if ((isTestStarted == 1) && (!isRunning)) {
            startTimer();
        } else if (testState == ParentFragment.TestState.STARTED) {
            checkPrerequisite();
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
    public void onProgress(Object message) {

    }

    @Override
    public void onClick(View v) {
        // Only the skip text is handled: it stops the test logic, marks the result as sent and
        // reports skip code 117.
        if (v.getId() == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
            terminateLogicClassExecution();
            isResultSent = true;
            if (mListener != null)
                mListener.actionSkip(117);
        }
    }

    public final void showSimActiveAlert() {
    }

    /**
     * Show alert that airplane mode is ON
     */
    public void showTurnOFFlightModeAlert() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showTurnOFFlightModeAlert ", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        // The alert cannot be closed by back or outside taps, so a button or the poll must close
        // it.
        builder.setCancelable(false);
        builder.setTitle(getActivity().getString(R.string.sdk__generic_alert_title_turn_off_aeroplane_mode));
        if ((mDataProvider.getTestID() == 1004) || (mDataProvider.getTestID() == 1005)) {
            builder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_aeroplane_mode));
        } else {
            builder.setMessage(getActivity().getString(R.string.sdk__generic_alert_message_turn_off_aeroplane_mode));
        }
        // OK reruns the prerequisite checks, which show the alert again if flight mode is still
        // on.
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            checkPrerequisite();
        });
        if (jsonUtil.isSkipVisible(getContext())) {
            // Skip stops the flight-mode poll before reporting code 117, so the poll cannot
            // restart the chain afterwards.
            builder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                isResultSent = true;
                if (mListener != null)
                    mListener.actionSkip(117);
            });
        }
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Terminate test at any point of time
     */
    private void terminateTest() {
        terminateLogicClassExecution();
        Result mResult = new Result();
        mResult.setTestId(mDataProvider.getTestID());
        mResult.setTestResult(0);
        mResult.setReasonCode(1402);
        mResult.setData(null);
        onComplete(mResult);
    }

    /**
     * Terminate the test execution
     */
    private void terminateLogicClassExecution() {
        if (testLogicClass != null) {
            LoggerSDK.getInstance().log(getContext(),  Log.INFO, TAG, "terminateLogicClassExecution ", "");
            testLogicClass.terminateExecution();
        }
    }

    /**
     * Shows alert that SIM is not present in phone
     */
    public void showSIMAbsentAlert() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showSIMAbsentAlert ", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        // Titles are set only for test IDs 1004 and 1005; any other ID gets an alert with buttons
        // but no title or message.
        if (mDataProvider.getTestID() == 1004) {
            builder.setTitle(getActivity().getString(R.string.sdk__carrier_signal_one_test_alert_title_insert_sim));
            builder.setMessage(getActivity().getString(R.string.sdk__carrier_signal_one_test_alert_message_insert_sim));
        } else if (mDataProvider.getTestID() == 1005) {
            builder.setTitle(getActivity().getString(R.string.sdk__carrier_signal_two_test_alert_title_insert_sim));
            builder.setMessage(getActivity().getString(R.string.sdk__carrier_signal_two_test_alert_message_insert_sim));
        }
        if (jsonUtil.isSkipVisible(getContext())) {
            builder.setPositiveButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                isResultSent = true;
                if (mListener != null)
                    mListener.actionSkip(117);
            });
        }
        // Fail is always offered and skip only when configuration allows it; both stop the SIM
        // poll and set isResultSent before reporting code 106 or 117.
        builder.setNegativeButton(getString(R.string.sdk__generic_fail), (dialog, which) -> {
            if (m_handler != null) {
                m_handler.removeCallbacks(m_handlerTask);
            }
            isResultSent = true;
            if (mListener != null)
                mListener.actionEFail(106);
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * Shows alert that second SIM is not present in phone
     */
    public void showSecondSIMAbsentAlert() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "showSecondSIMAbsentAlert ", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
        builder.setCancelable(false);
        // The second-SIM texts are used regardless of test ID; buttons and codes match
        // showSIMAbsentAlert.
        builder.setTitle(getActivity().getString(R.string.sdk__carrier_signal_two_test_alert_title_no_sim_card));
        builder.setMessage(getActivity().getString(R.string.sdk__carrier_signal_two_test_alert_message_no_sim_card));
        if (new JsonUtil().isSkipVisible(getContext())) {
            builder.setPositiveButton(getString(R.string.sdk__generic_skip), (dialog, which) -> {
                if (m_handler != null) {
                    m_handler.removeCallbacks(m_handlerTask);
                }
                isResultSent = true;
                if (mListener != null)
                    mListener.actionSkip(117);
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_fail), (dialog, which) -> {
            if (m_handler != null) {
                m_handler.removeCallbacks(m_handlerTask);
            }
            isResultSent = true;
            if (mListener != null)
                mListener.actionEFail(106);
        });
        dialog = builder.create();
        dialog.show();
    }

    /**
     * update the execution Text / Timer text
     */
    public final void updateInfoForTestTimer(int remainingSeconds) {
        String timerString;
        // Shows remainingSeconds + 1 because onTick decrements before calling here; e.g. starting
        // from 5, the first tick leaves 4 and displays 5.
        timerString = mDataProvider.getSecondInstructionMessage() + " " + (remainingSeconds + 1) + " " + getString(R.string.sdk__carrier_signal_sim_test_test_sec);
        textView_execution_second_info.setText(timerString);
    }

    /**
     * update the execution Text / Timer text
     */
    public final void updateInfoForTestDefault() {
        String timerString = getString(R.string.sdk__checking_for) + " " + remainingSeconds + " " + getString(R.string.sdk__carrier_signal_sim_test_test_sec);
        textView_execution_second_info.setText(timerString);
    }

    /**
     * update the execution Text / Timer text
     */
    public final void updateInfoForSimActive() {
        String timerString;
        // Test ID 1005 gets the second-SIM text, every other ID the first-SIM text.
        if (mDataProvider.getTestID() == 1005) {
            timerString = getString(R.string.sdk__carrier_signal_two_test_sim_getting_ready);
        } else {
            timerString = getString(R.string.sdk__carrier_signal_one_test_sim_getting_ready);
        }
        textView_execution_second_info.setText(timerString);
    }

    private void stopRepeatingTask() {
        // A null handler means showInstructionDialog never ran, so no poll can be pending.
        if (m_handler != null)
            m_handler.removeCallbacks(m_handlerTask);
    }

    @Override
    public void finishFragment() {
        try {
            if (testLogicClass != null) {
                // The reference is dropped without calling terminateExecution on the test logic.
                testLogicClass = null;
            }
            cancelTimer();
            // The value 3 keeps onResume from restarting the timer.
            isTestStarted = 3;
            disposeListner();
            dismissTextToSpeech();
            // Clearing mListener also stops a pending onComplete delivery, which checks it before
            // reporting.
            mListener = null;
            stopRepeatingTask();
            // Unregistering the phone listener means no later service-state change calls startTest
            // on the finished fragment.
            deInitPhoneStateListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Counts down remainingSeconds * 1000 ms in 1000 ms steps, decrementing the fragment's
     * remainingSeconds and stopping the test logic at the end.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            // Decrement first; once the fragment has no activity, the countdown is cancelled
            // instead of touching views.
            remainingSeconds--;
            if (getActivity() != null) {
                updateInfoForTestTimer(remainingSeconds);
                isRunning = true;
                LoggerSDK.getInstance().log(getActivity(),  Log.INFO, "Check_result", "onTick ", "text");
            } else {
                countDownTimer.cancel();
                isRunning = false;
            }
        }

        @Override
        public void onFinish() {
            // Timing out only asks the test logic to terminate; no Result is built here.
            isRunning = false;
            LoggerSDK.getInstance().log(getContext(),  Log.INFO, TAG, "MyCountDownTimer", "onFinish");
            terminateLogicClassExecution();
        }
    }
}
