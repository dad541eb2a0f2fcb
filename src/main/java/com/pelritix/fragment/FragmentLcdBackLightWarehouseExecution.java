/*
 * Runs a screen backlight check: the window brightness repeatedly ramps up from one step to full
 * and back down to zero while the operator watches and taps pass, fail or skip. onActivityCreated
 * fills the views from mDataProvider, then either requests permissions or calls
 * showInstructionDialog, which calls startTest. startTest checks the fold state against the test
 * ID, clamps the step size and calls init, which posts increaseBacklightRunnable on a Handler that
 * reposts itself every delay ms. onPause and onResume stop and restart that loop through isPause.
 * finishFragment marks the test finished, restores the brightness saved at start, stops the loop
 * and drops the listener.
 */
package com.pelritix.fragment;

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
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;

/**
 * Brightness is driven through the window's own layout attributes, so the system brightness
 * setting is only read, never written.
 */
public class FragmentLcdBackLightWarehouseExecution extends ParentFragment implements View.OnClickListener {

    public static final String TAG = "LcdBackLight";
    public boolean isExecutionDone = false;
    public View layout_lcd_brightness_progress;
    public ProgressBar lcd_brightness_progress;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction, textView_sdk_test_instruction2;
    /**
     * Holds 0 before the ramp starts, 1 once startTest has started it and 2 after finishFragment;
     * onPause acts only on 1, and the result and error setters do nothing on 2.
     */
    public int isTestStarted;
    public Result result;
    public Context mContext;
    public Button button_warehouse_sdk_fail;
    public Button button_warehouse_sdk_pass;
    public TextView textView_warehouse_sdk_skip;
    /**
     * Brightness at test start as a 0..1 fraction, for example a system value of 51 gives 51 / 255
     * = 0.2; finishFragment writes it back to the window.
     */
    public float current;
    public JsonUtil jsonUtil;
    /**
     * Copied from SDKContainerActivity in setupUI; nothing else in this class reads it.
     */
    public boolean isNextEnabled = false;
    /**
     * While true the runnable does nothing and does not repost, so the loop stops until onResume
     * clears it.
     */
    public boolean isPause = false;
    /**
     * Step size per tick, in percent; startTest clamps it to 1..100, and it also selects the tick
     * delay in getDelay.
     */
    public int lcdBackLightStepsConfig = 1;
    /**
     * Running position within the current ramp; it starts at lcdBackLightStepsConfig and grows by
     * that amount each tick in both directions.
     */
    public int lcdBackLightSteps = 1;
    public int delay = 100;
    public int total = 100;
    public TESTSTATE testState;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * every tick runs on that looper.
     */
    public Handler increaseBacklightHandler = new Handler();

    public FragmentLcdBackLightWarehouseExecution() {
        jsonUtil = new JsonUtil();
    }

    /**
     * Takes a percentage from 0 to 100 and applies it both to the progress bar and, as a fraction,
     * to the window brightness.
     */
    private void updateBrightness(int i) {
        if (getActivity() != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "updateBrightness ", "steps " + i);
            // Window attributes and views are changed on the UI thread because the runnable's
            // handler is not guaranteed to be that thread.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // For example i = 37 gives screenBrightness 0.37.
                    float brightness = i / 100.0f;
                    lcd_brightness_progress.setProgress(i);
                    WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                    lp.screenBrightness = brightness;
                    getActivity().getWindow().setAttributes(lp);
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.sdk__execution_fragment_sdk_lcd_backlight_test_boh, container, false);
        try {
            Bundle arguments = getArguments();
            // Without arguments mDataProvider keeps whatever value it already had.
            if (arguments != null) {
                mDataProvider = (DataProvider) arguments.getParcelable("extra_input_action");
            }
            textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
            textView_sdk_test_instruction2 = (TextView) view.findViewById(R.id.textView_sdk_test_instruction_2);
            layout_lcd_brightness_progress = view.findViewById(R.id.layout_lcd_brightness_progress);
            lcd_brightness_progress = (ProgressBar) view.findViewById(R.id.lcd_brightness_progress);
            mContext = getContext();
            //Button
            button_warehouse_sdk_fail = (Button) view.findViewById(R.id.button_warehouse_result_sdk_fail);
            button_warehouse_sdk_pass = (Button) view.findViewById(R.id.button_warehouse_result_sdk_pass);
            //TextView
            textView_warehouse_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
            button_warehouse_sdk_pass.setOnClickListener(this);
            button_warehouse_sdk_fail.setOnClickListener(this);
            textView_warehouse_sdk_skip.setOnClickListener(this);

        } catch (Exception e) {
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
            if (mListener != null) {
                // Permission results are handled outside this class; only the path without a
                // permission check starts the test directly from here.
                if (mDataProvider.isPermissionCheckNeeded()) {
                    String[] permission = mDataProvider.getPermission();
                    mListener.RequestPermission(permission);
                } else showInstructionDialog();
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated ", "Exception " + e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {
        jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass, button_warehouse_sdk_fail);
        boolean isSkipVisible = jsonUtil.isSkipVisible(getContext());
        // INVISIBLE rather than GONE keeps the skip label's space so the layout does not shift.
        if (!isSkipVisible)
            textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        // The two-argument fromHtml exists only from API 24; older devices use the single-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
        } else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
        }
        textView_sdk_test_instruction2.setVisibility(View.VISIBLE);
        textView_sdk_test_instruction2.setText(getString(R.string.sdk__lcd_back_light_test_executionscreen_primaryinfo_warehouse));
        layout_lcd_brightness_progress.setVisibility(View.VISIBLE);
        if(getActivity() instanceof SDKContainerActivity){
           isNextEnabled = ((SDKContainerActivity)getActivity()).isNextEnabled();
        }
    }

    @Override
    public void showInstructionDialog() {
        // Speech, when enabled, is started before the ramp and runs alongside it.
        if (mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }
        startTest();
    }

    /**
     * Restores the saved brightness and empties the progress bar; called only from finishFragment.
     */
    private void updateDecrementBrightnessFinish(final float current) {
        try {
            if (getActivity() != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "updateDecrementBrightnessFinish ", "current " + current);
                getActivity().runOnUiThread(()-> {
                        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
                        lp.screenBrightness = current;
                        getActivity().getWindow().setAttributes(lp);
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

    // Ramps the brightness up to total, then back down to zero, and restarts the cycle
    public Runnable increaseBacklightRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // With step 10 and total 100 the up ramp shows 10, 20 … 100; the next tick finds
                // 110 > 100, shows 100 again, switches to DECREMENTING and resets the counter to
                // 10.
                if (!isPause) {
                    if (testState == TESTSTATE.INCREMENTING) {
                        if (lcdBackLightSteps <= total) {
                            // Reposting before updating keeps the loop alive at a fixed cadence
                            // regardless of how long the brightness post takes.
                            increaseBacklightHandler.postDelayed(increaseBacklightRunnable, delay);
                            updateBrightness(lcdBackLightSteps);
                            lcdBackLightSteps += lcdBackLightStepsConfig;
                        } else {
                            increaseBacklightHandler.postDelayed(increaseBacklightRunnable, delay);
                            updateBrightness(total);
                            testState = TESTSTATE.DECREMENTING;
                            lcdBackLightSteps = lcdBackLightStepsConfig;
                        }
                    } else if (testState == TESTSTATE.DECREMENTING) {
                        // Continuing the same trace, the down ramp shows 90, 80 … 10; when the
                        // counter reaches 100 the difference is 0 and the cycle ends.
                        if ((total - lcdBackLightSteps) > 0) {
                            increaseBacklightHandler.postDelayed(increaseBacklightRunnable, delay);
                            updateBrightness((total - lcdBackLightSteps));
                            lcdBackLightSteps += lcdBackLightStepsConfig;
                        } else {
                            increaseBacklightHandler.postDelayed(increaseBacklightRunnable, delay);
                            updateBrightness(0);
                            // Removes the tick just posted above, so init's immediate post is the
                            // only one queued and the cycle restarts from the bottom with a
                            // freshly computed delay.
                            cancelIncresingTimer();

                            init();
                        }

                    }
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "increaseBacklightRunnable ", "excep " + e.getMessage());
                setError(e);
            }
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onPause ", "isTestStarted " + isTestStarted);
        // Only a running ramp is paused; a finished or never-started test is not restarted by
        // onResume.
        if (isTestStarted == 1) {
            isPause = true;
            cancelIncresingTimer();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onResume ", "isPause " + isPause);
        if (isPause) {
            isPause = false;
            // testState and lcdBackLightSteps are untouched while paused, so the ramp resumes from
            // where it stopped rather than restarting.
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
        // Each branch first shows the button's selected style, then reports to the listener; once
        // finishFragment has cleared mListener, clicks do nothing.
        if (id == R.id.button_warehouse_result_sdk_fail) {
            if(mListener != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail ");
                button_warehouse_sdk_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
                button_warehouse_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_fail);
                mListener.actionEFail(106);
            }
        } else if (id == R.id.button_warehouse_result_sdk_pass) {
            if(mListener != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_pass ");
                button_warehouse_sdk_pass.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
                button_warehouse_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
                jsonUtil.setButtonShape(getContext(), button_warehouse_sdk_pass);
                mListener.actionEPass(201);
            }
        } else if(id == R.id.textView_sdk_skip){
            if(mListener != null) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
                mListener.actionSkip(117);
            }
        }
    }

    private void startTest() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "");
            // getInt without a default throws Settings.SettingNotFoundException when the setting
            // is absent, which the catch below turns into an error result.
            current = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255f;
            // Test 4006 runs only on a device in the NORMAL_DEVICE state and test 2022 only in
            // FLAT; other fold states show a fold or unfold alert and never start the ramp, and
            // any other ID does nothing.
            if (mDataProvider.getTestID() == 4006) {
                if (getDeviceState().equals("NORMAL_DEVICE")) {
                    isTestStarted = 1;
                    total = 100;
                    lcdBackLightStepsConfig = getTestBrightnessProgress(getActivity(), mDataProvider.getTestID());
                    // Clamping keeps the step within 1..100: a step of 0 would never advance the
                    // counter, and for example a configured 150 becomes 100.
                    if (lcdBackLightStepsConfig > 100) lcdBackLightStepsConfig = 100;
                    if (lcdBackLightStepsConfig <= 0) lcdBackLightStepsConfig = 1;

                    init();
                } else if (getDeviceState().equals("FLAT")) {
                    showAlertDeviceScreenShouldBeFolded(getString(R.string.sdk__lcd_back_light_test_title));
                }else if (getDeviceState().equals("HALF_OPENED")) {
                    showAlertDeviceScreenShouldBeFolded(getString(R.string.sdk__lcd_back_light_test_title));
                }
            } else if (mDataProvider.getTestID() == 2022) {
                if (getDeviceState().equals("FLAT")) {
                    isTestStarted = 1;
                    total = 100;
                    lcdBackLightStepsConfig = getTestBrightnessProgress(getActivity(), mDataProvider.getTestID());
                    if (lcdBackLightStepsConfig > 100) lcdBackLightStepsConfig = 100;
                    if (lcdBackLightStepsConfig <= 0) lcdBackLightStepsConfig = 1;
                    init();
                } else if (getDeviceState().equals("NORMAL_DEVICE")) {
                    showAlertDeviceScreenShouldBeUnFolded(getString(R.string.sdk__lcd_back_light_test_title));
                }else if (getDeviceState().equals("HALF_OPENED")) {
                    showAlertDeviceScreenShouldBeUnFolded(getString(R.string.sdk__lcd_back_light_test_title));
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest ", "excp " + e.getMessage());
            setError(e);
        }
    }

    /**
     * Used both for the first start and for each new cycle, so every cycle begins at one step of
     * brightness while ramping up.
     */
    private void init() {
        delay = getDelay();
        lcdBackLightSteps = lcdBackLightStepsConfig;
        testState = TESTSTATE.INCREMENTING;
        startIncreaseTimer(0);
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "init ", "delay, lcdBackLightSteps " + delay + " " + lcdBackLightSteps);
    }

    /**
     * Larger steps get longer pauses: steps 1–2 tick every 50 ms, 3–9 every 100 ms, 10–20 every
     * 300 ms, anything else every 500 ms. With step 1 one up ramp takes about 100 ticks, roughly 5
     * s.
     */
    private int getDelay() {
        if (lcdBackLightStepsConfig >= 1 && lcdBackLightStepsConfig <= 2) {//update every 50 ms
            return 50;
        } else if (lcdBackLightStepsConfig >= 3 && lcdBackLightStepsConfig <= 9) {//update every 100 ms
            return 100;
        } else if (lcdBackLightStepsConfig >= 10 && lcdBackLightStepsConfig <= 20) {
            return 300;
        }
        return 500;
    }

    private void startIncreaseTimer(int var) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startIncreaseTimer ", " ");
        // post queues the first tick with no delay; later ticks come from the runnable's own
        // postDelayed calls.
        increaseBacklightHandler.post(increaseBacklightRunnable);
    }

    private void setResult(int testResult) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResult);
        // Once finishFragment has set the state to 2, a late call no longer replaces the stored
        // result.
        if (isTestStarted != 2) {
            result = new Result();
            result.setTestId(mDataProvider.getTestID());
            result.setTestResult(testResult);
            isExecutionDone = true;

        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * Builds the same result as the single-argument form; reasonCode is only written to the log
     * line.
     */
    private void setResult(int testResult, int reasonCode) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResult + " Reason " + reasonCode);
        if (isTestStarted != 2) {
            result = new Result();
            result.setTestId(mDataProvider.getTestID());
            result.setTestResult(testResult);
            isExecutionDone = true;
        } else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * Marks the test as result 2 with reason 118 and leaves isExecutionDone false; like setResult
     * it is ignored after finishFragment.
     */
    private void setError(Exception error) {
        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "setError  ", "error message " + error.getMessage());
        if (isTestStarted != 2) {
            result = new Result();
            result.setTestId(mDataProvider.getTestID());
            result.setException(error);
            result.setTestResult(2);
            result.setReasonCode(118);
            isExecutionDone = false;
        }else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "setError  ", "isTestStarted is " + isTestStarted);
        }
    }

    public final void cancelIncresingTimer() {
        if (increaseBacklightHandler != null && increaseBacklightRunnable != null) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "cancelIncresingTimer  ", "  ");
            // removeCallbacks drops every pending post of the runnable, and calling it when
            // nothing is queued has no effect.
            increaseBacklightHandler.removeCallbacks(increaseBacklightRunnable);
        }
    }

    @Override
    public void finishFragment() {
        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishFragment  ", "  ");
            // Set first so that any error raised while tearing down is not recorded as a result.
            isTestStarted = 2;
            // The restore is posted to the UI thread; cancelling the timer next stops any queued
            // tick from overriding it.
            updateDecrementBrightnessFinish(current);
            cancelIncresingTimer();
            dismissTextToSpeech();
            // Clearing the listener makes later clicks and error reports in this class skip the
            // callback.
            mListener = null;
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * The runnable acts only on INCREMENTING and DECREMENTING, and init always resets the state to
     * INCREMENTING.
     */
    public enum TESTSTATE {
        INCREMENTING, DECREMENTING, DONE;
    }
}
