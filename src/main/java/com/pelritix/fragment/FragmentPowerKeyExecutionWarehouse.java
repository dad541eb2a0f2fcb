/*
 * Runs a screen-wake check: the view shows a title, an icon and HTML instructions from the data
 * provider, and then the fragment either asks the listener for permissions or starts the check
 * straight away. Starting registers a receiver for screen broadcasts and a countdown timer. The
 * receiver raises a shared flag that the timer reads once a second, and the timer reports a pass
 * to the listener once the flag is seen while the fragment is not paused. The fail button and the
 * skip view report their own codes, and finishFragment undoes the receiver, speech, listener and
 * timer.
 */
package com.pelritix.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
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
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;

public class FragmentPowerKeyExecutionWarehouse extends ParentFragment
        implements View.OnClickListener {

    public static final String TAG = "HOME_KEY_ISSUE";

    public Result result;

    public LottieAnimationView animationView;
    public View sdk_test_timer_include_layout;
    public ImageView imageView_sdk_first_set_middle_icon;
    public TextView textView_sdk_test_title;
    public Button button_warehouse_sdk_fail;
    public TextView textView_warehouse_sdk_skip;
    public VerifyCountdownTimer timer;
    public ScreenLockReceiver ScreenLockreceiver;
    /**
     * Set by ScreenLockReceiver and cleared by VerifyCountdownTimer.onTick; both callbacks run on
     * the main thread, so the flag needs no locking.
     */
    public boolean screenLockFlag = false;
    public IntentFilter filter;
    /**
     * Set in onPause and cleared in onResume only after the check has started; onTick does not
     * report a pass while this is true.
     */
    public boolean isPause;
    public boolean isTestStarted;
    public TextView textView_sdk_test_instruction;
    /**
     * Guards unregisterReceiver so the receiver is unregistered at most once.
     */
    public boolean receiverRegistered = false;
    public JsonUtil jsonUtil = new JsonUtil();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);

        try {
            Bundle arguments = getArguments();
            if (arguments != null) {
                // If the arguments carry no provider, setupUI throws later in onActivityCreated
                // and the error goes to the listener's fragmentError.
                mDataProvider = arguments.getParcelable("extra_input_action");
            }
            animationView = view.findViewById(R.id.animationView);
            sdk_test_timer_include_layout = view.findViewById(R.id.sdk_test_timer);
            imageView_sdk_first_set_middle_icon = view.findViewById(R.id.imageView_sdk_first_set_middle_icon);
            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            button_warehouse_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            textView_warehouse_sdk_skip = view.findViewById(R.id.textView_sdk_skip);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);

            textView_warehouse_sdk_skip.setOnClickListener(this);
            button_warehouse_sdk_fail.setOnClickListener(this);

            JsonUtil jsonUtil = new JsonUtil();
            Boolean skip = jsonUtil.isSkipVisible(getContext());
            // INVISIBLE rather than GONE, so the skip view keeps its space in the layout.
            if (!skip) textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
        } catch (Exception e) {
            if (mListener != null)
                mListener.fragmentError(e);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "");

            setupUI();

            // With no listener attached, neither the permission request nor the check is started.
            if (mListener != null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permissionRequired = mDataProvider.getPermission();
                    mListener.RequestPermission(permissionRequired);
                } else {
                    startExecution();
                }

            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated ", "Exception " + e.getMessage());

            if (mListener != null)
                mListener.fragmentError(e);
        }
    }

    private void setupUI() {

        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
        animationView.setVisibility(View.GONE);
        imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
        imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // Hidden but kept in the layout, because this check uses no on-screen countdown.
        sdk_test_timer_include_layout.setVisibility(View.INVISIBLE);

        // The two-argument fromHtml exists from API 24 (N); older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.button_warehouse_result_sdk_fail) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail ");
                // The selected background replaces the current drawable, so setButtonShape is
                // applied again afterwards.
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
                // Code 106 reports a failure that the user chose.
                mListener.actionEFail(106);
            }
        }
        if (id == R.id.textView_sdk_skip) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
                // Code 117 reports a skip.
                mListener.actionSkip(117);
            }
        }
    }

    @Override
    public void onComplete(Result result) {

    }

    /**
     * Called directly from onActivityCreated when no permission check is needed; it sets
     * isTestStarted first so onResume can clear isPause from then on.
     */
    public void startExecution() {
        isTestStarted = true;
        registerReceiverForTest();
        // A 10000 ms run with a 1000 ms interval gives about ten ticks per cycle, and onFinish
        // starts a new cycle, so the flag is polled once a second until the timer is cancelled.
        timer = new VerifyCountdownTimer(10000, 1000);
        timer.start();
    }

    private void registerReceiverForTest() {
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerReceiverForTest ", "");
        ScreenLockreceiver = new ScreenLockReceiver();
        filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);

        // Set before registering, so unregisterReceiver treats the receiver as live as soon as it
        // has been created.
        receiverRegistered = true;
        getActivity().registerReceiver(ScreenLockreceiver, filter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        isPause = true;

    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ", "isPause, isTestStarted " + isPause + " " + isTestStarted);
        // Clears the pause only once the check has started. For example, if the screen is switched
        // off and on, onPause sets isPause, the receiver sets screenLockFlag, and after this line
        // runs the next tick reports the pass.
        if (isPause && isTestStarted) {
            isPause = false;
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
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment ", "");
            // Stops further pause tracking in onResume before the resources are released.
            isTestStarted = false;
            unregisterReceiver();
            dismissTextToSpeech();
            // Dropping the listener stops any tick that is still pending from reporting a pass
            // after the fragment has finished.
            mListener = null;
            // Cancels whichever timer is current, since onFinish replaces the field with each new
            // cycle.
            if (timer != null) {
                timer.cancel();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void unregisterReceiver() {
        try {
            if (receiverRegistered && ScreenLockreceiver != null) {
                LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "unregisterReceiver ", " ");
                getActivity().unregisterReceiver(ScreenLockreceiver);
                receiverRegistered = false;
                ScreenLockreceiver = null;
            }
        } catch (Exception e) {

        }
    }

    /**
     * Timer that checks every tick whether the screen was woken up and
     * restarts itself when it runs out
     */
    public class VerifyCountdownTimer extends CountDownTimer {

        /**
         *  @param millisInFuture    The number of millis in the future from the call to {@link #start()} until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive {@link #onTick(long)} callbacks.
         */
        public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // The flag is cleared before the pass is reported, so one wake event gives one
            // actionEPass call even while ticks continue.
            if (screenLockFlag && !isPause) {
                screenLockFlag = false;
                //Test Passed....
                if (mListener != null) {
                    // Code 202 reports a pass; the timer keeps running until finishFragment
                    // cancels it.
                    mListener.actionEPass(202);
                }
            }
        }

        @Override
        public void onFinish() {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "VerifyCountdownTimer ", "onFinish ");
            // Overwrites the field so that finishFragment cancels this newest timer instead of the
            // one that has just ended.
            timer = new VerifyCountdownTimer(10000, 1000);
            timer.start();
        }
    }


    /**
     * Receiver class to know the status of the device screen
     * is in lock mode or not
     */

    public class ScreenLockReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "ScreenLockReceiver ", "intent " + intent.getAction());
            // ACTION_SCREEN_ON and ACTION_USER_PRESENT both set the flag, so waking the screen
            // passes even without unlocking; ACTION_SCREEN_OFF is only logged.
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT) || intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                screenLockFlag = true;
            }
        }
    }

}
