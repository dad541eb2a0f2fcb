/*
 * Runs a backlight check that sweeps the activity window's brightness up to full and back down to
 * zero, over and over, while the user answers pass, fail or skip. onActivityCreated either
 * requests permissions or calls showInstructionDialog, which starts speech and then startTest.
 * startTest saves the system brightness, checks the test ID against the device's fold state,
 * clamps the step size and calls init. init picks the tick delay and posts
 * increaseBacklightRunnable, which reposts itself each tick and walks testState. onPause and
 * onResume stop and restart that chain, and finishFragment ends the test and restores the saved
 * brightness.
 */
package com.pelritix.watch.fragment.execution;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;

public class FragmentLcdBackLightWarehouseExecutionWatch extends ParentFragment implements View.OnClickListener {
    public static final String TAG = "FrLcdBackLightWatch";
    /**
     * isExecutionDone is written by the result helpers. isNextEnabled is copied from the container
     * activity in setupUI. isPause makes a tick do nothing and not repost.
     */
    public boolean isExecutionDone = false, isNextEnabled = false, isPause = false;
    /**
     * Brightness saved by startTest, scaled from the 0–255 system setting to a 0.0–1.0 window
     * value, so a setting of 128 gives about 0.50; finishFragment restores it.
     */
    public float current;
    public TextView textView_sdk_test_instruction;
    public ImageView button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass;
    public TextView textView_warehouse_sdk_skip;

    public int lcdBackLightStepsConfig = 1; // 1% to 100%
    /**
     * lcdBackLightSteps is the sweep cursor and total is the top of the sweep in percent. delay is
     * the gap in milliseconds between ticks and is replaced by getDelay in init. isTestStarted is
     * 0 before the sweep, 1 while it runs and 2 after finishFragment.
     */
    public int lcdBackLightSteps = 1, delay= 100, total = 100, isTestStarted;
    /**
     * The no-argument Handler binds to the looper of the thread that creates this fragment; every
     * tick of the sweep is posted to it.
     */
    public Handler increaseBacklightHandler = new Handler();

    public View layout_lcd_brightness_progress;
    public ProgressBar lcd_brightness_progress;
    public Context mContext;
    public JsonUtil jsonUtil = new JsonUtil();
    public Result result;
    /**
     * Null until init sets INCREMENTING; while it is null, a tick matches neither branch and
     * nothing happens.
     */
    public TESTSTATE testState;
    public enum TESTSTATE {
        INCREMENTING, DECREMENTING, DONE
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.watch_sdk__execution_fragment_lcd_backlight_test_boh, container, false);

        // Errors while reading arguments or binding views are printed and reported to the
        // listener, and the view is still returned.
        try {
            if (getArguments() != null) {
                mDataProvider = (DataProvider) getArguments().getParcelable("extra_input_action");
            }

            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction_2);
            layout_lcd_brightness_progress = view.findViewById(R.id.layout_lcd_brightness_progress);
            lcd_brightness_progress = view.findViewById(R.id.lcd_brightness_progress);
            // The context is captured once here and used by every log call and by startTest to
            // read the system setting.
            mContext = getContext();

            button_warehouse_result_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_result_sdk_pass = view.findViewById(R.id.button_warehouse_result_sdk_pass);
            textView_warehouse_sdk_skip = view.findViewById(R.id.textView_sdk_skip);

            button_warehouse_result_sdk_pass.setOnClickListener(this);
            button_warehouse_result_sdk_fail.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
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
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated ", " ");
            setupUI();
            // Without a listener, neither the permission request nor the test is started.
            if (mListener!= null) {
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else {
                    showInstructionDialog();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated ", "Exception " + e.getMessage());
            e.printStackTrace();
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }


    private void setupUI() {
        // INVISIBLE keeps the skip link's space in the layout while hiding it.
        if (!jsonUtil.isSkipVisible(getContext())) {
            textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
        }
        String htmlText = getString(R.string.watch_sdk__lcd_back_light_test_executionscreen_primaryinfo_warehouse);
        // The flag form of Html.fromHtml exists from API 24 (N); older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(htmlText, Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(htmlText));
        }
        // isNextEnabled stays false when the host is any other activity.
        if (getActivity() instanceof SDKContainerActivity) {
            isNextEnabled = ((SDKContainerActivity) getActivity()).isNextEnabled();
        }
    }




    @Override
    public void showInstructionDialog() {
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        // startTest runs whether or not TTS is enabled.
        startTest();
    }


    /**
     * One tick of the sweep. With a step of 25, increments show 25, 50, 75 and 100, then 100 again
     * while switching direction. Decrements then show 75, 50 and 25, and finally 0, which triggers
     * a restart.
     */
    public Runnable increaseBacklightRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // A paused tick neither changes brightness nor reposts, which ends the chain until
                // onResume posts it again.
                if (!isPause) {
                    if (testState == TESTSTATE.INCREMENTING) {
                        if (lcdBackLightSteps <= total) {
                            // The next tick is queued before updateBrightness runs, so it stays
                            // queued even if that call throws.
                            increaseBacklightHandler.postDelayed(this, delay);
                            updateBrightness(lcdBackLightSteps);
                            lcdBackLightSteps += lcdBackLightStepsConfig;
                        } else {
                            increaseBacklightHandler.postDelayed(this, delay);
                            updateBrightness(total);
                            testState = TESTSTATE.DECREMENTING;
                            lcdBackLightSteps = lcdBackLightStepsConfig;

                        }
                    } else if (testState == TESTSTATE.DECREMENTING) {
                        // The cursor is subtracted from total. With a step of 25, cursors 25, 50
                        // and 75 give 75, 50 and 25; cursor 100 gives 0, which falls to the else
                        // branch.
                        if (total - lcdBackLightSteps > 0) {
                            increaseBacklightHandler.postDelayed(this, delay);
                            int progress = total - lcdBackLightSteps;
                            updateBrightness(progress);
                            lcdBackLightSteps += lcdBackLightStepsConfig;
                        } else {
                            // The post queued here is removed again by cancelIncresingTimer, and
                            // init then posts a fresh tick. The sweep therefore restarts at the
                            // lowest step with a newly computed delay, and this loop only ends on
                            // onPause or finishFragment.
                            increaseBacklightHandler.postDelayed(this, delay);
                            updateBrightness(0);
                            cancelIncresingTimer();
                            init();
                        }
                    }
                }
            } catch (Exception e ){
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "increaseBacklightRunnable ", "excep " + e.getMessage());
                setError(e);
            }

        }
    };

    /**
     * Maps a 0–100 percent to both the progress bar and the window brightness fraction; 75 sets
     * the bar to 75 and the brightness to 0.75. Nothing happens once the fragment has no activity.
     */
    private void updateBrightness(int steps) {
        if (getActivity() != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "updateBrightness ", "steps " + steps );
            final int finalSteps = steps;
            // Window attributes are changed through runOnUiThread, and getActivity() is called
            // again inside because the body may run later.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    final float newProgress = finalSteps / 100.0f;
                    lcd_brightness_progress.setProgress(finalSteps);
                    WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
                    layout.screenBrightness = newProgress;
                    getActivity().getWindow().setAttributes(layout);
                }
            });
        }
    }


    /**
     * Puts the window back to a saved 0.0–1.0 brightness and empties the progress bar; failures go
     * to the listener.
     */
    private void updateDecrementBrightnessFinish(float steps) {
        try {
            if (getActivity() != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "updateDecrementBrightnessFinish ", "current " + steps);
                getActivity().runOnUiThread(() -> {
                    WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
                    layout.screenBrightness = steps;
                    getActivity().getWindow().setAttributes(layout);
                    lcd_brightness_progress.setProgress(0);
                });
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "updateDecrementBrightnessFinish ", "excep " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onPause ", "isTestStarted " + isTestStarted);
        // Only an active sweep is cancelled, and isPause is set so onResume knows to restart it.
        if (isTestStarted == 1) {
                isPause = true;
                cancelIncresingTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onResume ", "isPause " + isPause);
        // Reposting keeps testState and the cursor, so the sweep continues from where it paused
        // rather than starting over.
        if (isPause) {
            isPause = false;
            startIncreaseTimer(0);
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
        int id = view.getId();
        // The three id checks are independent and the ids differ; each needs a listener and passes
        // its fixed code through unchanged.
        if ((id == R.id.button_warehouse_result_sdk_fail)) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail ");
                mListener.actionEFail(106);
            }
        }

        if ((id == R.id.button_warehouse_result_sdk_pass)) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_pass ");
                mListener.actionEPass(201);

            }
        }

        if ((id == R.id.textView_sdk_skip)) {
            if (mListener != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
                mListener.actionSkip(117);
            }
        }
    }

    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            // Settings.System.getInt without a default throws SettingNotFoundException when the
            // setting is absent; the catch below turns that into an error Result.
            current = Settings.System.getInt(mContext.getContentResolver(), "screen_brightness") / 255f;
            // Only two test IDs start the sweep; any other ID leaves isTestStarted at 0 and
            // nothing runs. For this ID the device state must be "NORMAL_DEVICE"; FLAT and
            // HALF_OPENED show the folded-screen alert, and any other state does nothing.
            if (mDataProvider.getTestID() == 4006) {
                if (getDeviceState().equals("NORMAL_DEVICE")) {
                    isTestStarted = 1;
                    total = 100;
                    lcdBackLightStepsConfig = getTestBrightnessProgress(getActivity(), mDataProvider.getTestID());
                    // The step is clamped to 1–100, so a value of 150 becomes 100 and 0 or below
                    // becomes 1, which keeps the cursor moving and getDelay in range.
                    if (lcdBackLightStepsConfig > 100) {
                        lcdBackLightStepsConfig = 100;
                    }

                    if (lcdBackLightStepsConfig <= 0) {
                        lcdBackLightStepsConfig = 1;
                    }
                    init();
                } else if (getDeviceState().equals("FLAT")) {
                    showAlertDeviceScreenShouldBeFolded(getString(R.string.sdk__lcd_back_light_test_title));
                } else if (getDeviceState().equals("HALF_OPENED")) {
                    showAlertDeviceScreenShouldBeFolded(getString(R.string.sdk__lcd_back_light_test_title));
                }
            } else if (mDataProvider.getTestID() == 2022) {
                if (getDeviceState().equals("FLAT")) {
                    isTestStarted = 1;
                    total = 100;
                    lcdBackLightStepsConfig = getTestBrightnessProgress(getActivity(), mDataProvider.getTestID());
                    if (lcdBackLightStepsConfig > 100) {
                        lcdBackLightStepsConfig = 100;
                    }
                    if (lcdBackLightStepsConfig <= 0) {
                        lcdBackLightStepsConfig = 1;
                    }
                    init();
                } else if (getDeviceState().equals("NORMAL_DEVICE")) {
                    showAlertDeviceScreenShouldBeUnFolded(getString(R.string.sdk__lcd_back_light_test_title));
                } else if (getDeviceState().equals("HALF_OPENED")) {
                    showAlertDeviceScreenShouldBeUnFolded(getString(R.string.sdk__lcd_back_light_test_title));
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "excp " + e.getMessage());
            setError(e);
        }
    }

    /**
     * Called by startTest and at the end of every down sweep; it resets the cursor to one step and
     * posts the first tick at once.
     */
    private void init() {
        delay = getDelay();
        lcdBackLightSteps = lcdBackLightStepsConfig;
        testState = TESTSTATE.INCREMENTING;
        startIncreaseTimer(0);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "init ", "delay, lcdBackLightSteps " + delay + " " + lcdBackLightSteps);
    }


    /**
     * Bigger steps get longer ticks: 1–2 gives 50 ms, 3–9 gives 100, 10–20 gives 300 and 21–100
     * gives 500. With a step of 25, one cycle is nine ticks 500 ms apart, about 4 seconds.
     */
    private int getDelay() {
        if (lcdBackLightStepsConfig >= 1 && lcdBackLightStepsConfig <= 2) {
            return 50;
        } else if (lcdBackLightStepsConfig >= 3   && lcdBackLightStepsConfig <= 9) {
            return 100;
        } else if (lcdBackLightStepsConfig >= 10 && lcdBackLightStepsConfig <= 20) {
            return 300;
        } else {
            return 500;
        }
    }


    /**
     * The tick runs at the handler's next turn; the spacing between later ticks comes from the
     * runnable's own postDelayed.
     */
    private void startIncreaseTimer(int time) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startIncreaseTimer ", " ");
        increaseBacklightHandler.post(increaseBacklightRunnable);
    }


    /**
     * Records the test ID and outcome and marks execution done; it is ignored once finishFragment
     * has set isTestStarted to 2.
     */
    private void setResult(int testResultState) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState);
        if (isTestStarted != 2) {
            result = new Result();
            result.setTestId(mDataProvider.getTestID());
            result.setTestResult(testResultState);
            isExecutionDone = true;
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * The reason code only reaches the log; the Result gets the same fields as in the one-argument
     * form.
     */
    private void setResult(int testResultState, int subTestResultCode) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState + " Reason " + subTestResultCode);
        if (isTestStarted != 2) {
            result = new Result();
            result.setTestId(mDataProvider.getTestID());
            result.setTestResult(testResultState);
            isExecutionDone = true;
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * Builds a Result carrying the exception with fixed result and reason codes and marks
     * execution not done; it is ignored after finishFragment.
     */
    private void setError(Exception e) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError  ", "error message " + e.getMessage());
        if (isTestStarted != 2) {
            result = new Result();
            result.setTestId(mDataProvider.getTestID());
            result.setException(e);
            result.setTestResult(2);
            result.setReasonCode(118);
            isExecutionDone = false;
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setError  ", "isTestStarted is " + isTestStarted);
        }
    }

    private void cancelIncresingTimer() {
        if (increaseBacklightHandler != null && increaseBacklightRunnable != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "cancelIncresingTimer  ", "  ");
            // removeCallbacks drops every pending post of the runnable, which stops the
            // self-reposting chain.
            increaseBacklightHandler.removeCallbacks(increaseBacklightRunnable);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishFragment  ", "  ");
            // Setting 2 first makes later setResult and setError calls no-ops and keeps onPause
            // from flagging a restart.
            isTestStarted = 2;
            // Restores the brightness saved in startTest before the sweep is stopped.
            updateDecrementBrightnessFinish(current);
            cancelIncresingTimer();
            dismissTextToSpeech();
            // Clearing the listener turns later pass, fail and skip clicks into no-ops.
            mListener = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
