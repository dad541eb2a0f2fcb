/*
 * Runs a screen backlight test: the window brightness is stepped from low up to full, then back
 * down to zero, and a progress bar mirrors each level. A single Handler re-posts one Runnable
 * every `delay` ms, and the `testState` enum moves it from INCREMENTING to DECREMENTING to DONE.
 * At DONE the timer is cancelled and the listener is told the run is finished. Lifecycle callbacks
 * pause and resume that same Runnable, and `finishFragment` restores the brightness saved at
 * start. The fields `isTestStarted` (0 idle, 1 running, 2 finished) and `isPause` gate error
 * reporting, completion and resuming.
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
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;

public class FragmentLcdBackLightExecution extends ParentFragment
        implements View.OnClickListener {

    public static final String TAG = "LcdBackLight";
    public Button buttonView_sdk_status_screen_next;
    /**
     * Step size in brightness percent per tick. `startTest` overwrites it and clamps it to 1..100.
     */
    public int lcdBackLightStepsConfig = 1;
    /**
     * Running step counter, reused by both phases. In the down phase it counts how far below
     * `total` the brightness is.
     */
    public int lcdBackLightSteps = lcdBackLightStepsConfig;
    public int delay = 100;
    public int total = 100;

    /**
     * 0 before `startTest`, 1 while the test runs, 2 after `finishFragment`. The value 2
     * suppresses `ExecutionDone` and error reports.
     */
    public int isTestStarted;
    public boolean isPause;
    public Context mContext;

    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    /**
     * Brightness read from system settings at start, scaled to 0..1. `finishFragment` writes it
     * back to the window.
     */
    public float current;
    public View layout_lcd_brightness_progress;
    public ProgressBar lcd_brightness_progress;
    public TESTSTATE testState;


    public FragmentLcdBackLightExecution() {
        // Required empty public constructor
    }

    public Handler increaseBacklightHandler = new Handler();
    /**
     * Each tick schedules the next one first and then sets the brightness. Example with step 5:
     * the up phase shows 5, 10 … 100, then 100 once more while switching phase. The down phase
     * shows 95 … 5 and then 0, which sets DONE.
     */
    public Runnable increaseBacklightRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // While paused the tick does nothing and does not reschedule, so the loop stops
                // until `onResume` posts it again.
                if (!isPause) {

                    if (testState == TESTSTATE.INCREMENTING) {

                        if (lcdBackLightSteps <= total) {

                            increaseBacklightHandler.postDelayed(this, delay);

                            updateBrightness(lcdBackLightSteps);

                            lcdBackLightSteps = lcdBackLightSteps + lcdBackLightStepsConfig;

                        } else  {

                            increaseBacklightHandler.postDelayed(this, delay);

                            // The counter has passed `total`, so full brightness is shown again
                            // and the counter restarts at one step for the down phase.
                            updateBrightness(total);

                            testState = TESTSTATE.DECREMENTING;

                            lcdBackLightSteps = lcdBackLightStepsConfig;
                        }

                    } else if (testState == TESTSTATE.DECREMENTING) {

                        // Brightness is `total` minus the counter. Once the counter reaches 100
                        // the difference is zero and the else branch ends the ramp at 0.
                        if (total - lcdBackLightSteps > 0) {

                            increaseBacklightHandler.postDelayed(this, delay);

                            updateBrightness(total - lcdBackLightSteps);

                            lcdBackLightSteps = lcdBackLightSteps + lcdBackLightStepsConfig;

                        } else {

                            increaseBacklightHandler.postDelayed(this, delay);

                            updateBrightness(0);
                            testState = TESTSTATE.DONE;

                        }
                    }


                    // Checked in the same tick that set DONE. The cancel removes the follow-up
                    // post that was just scheduled, so the loop ends here.
                    if (testState == TESTSTATE.DONE) {

                        cancelInCreasingTimer();
                        loadNextElements();
                    }

                }

            }catch(Exception e) {
                LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "increaseBacklightRunnable", "excep "+e.getMessage());
                // Reporting is skipped by `sendError` once the test is finished.
                sendError(e);
            }
        }
    };

    /**
     * Maps a percent value to the window's 0..1 `screenBrightness`, for example 35 gives 0.35, and
     * sets the progress bar to the raw value. Both changes run on the UI thread. Nothing happens
     * if the fragment is no longer attached to an activity.
     */
    public final void updateBrightness(final int steps) {

        if (getActivity() != null) {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "updateBrightness", "steps "+steps);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    float progress =(float) steps / 100;

                    lcd_brightness_progress.setProgress(steps);

                    WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
                    layout.screenBrightness = progress;
                    getActivity().getWindow().setAttributes(layout);

                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.sdk__execution_fragment_lcd_backlight_test, container, false);
        try {
            Bundle bundle = getArguments();
            if (bundle != null) {
                // `mDataProvider` supplies the title, texts, permissions and test ID used later.
                // `setupUI` dereferences it without a null check.
                mDataProvider = (DataProvider) bundle.getParcelable("extra_input_action");
            }


            textView_sdk_test_title = view.findViewById(R.id.textView_sdk_test_title);
            textView_sdk_test_instruction = view.findViewById(R.id.textView_sdk_test_instruction);
            buttonView_sdk_status_screen_next = view.findViewById(R.id.button_sdk_next);
            layout_lcd_brightness_progress = view.findViewById(R.id.layout_lcd_brightness_progress);
            lcd_brightness_progress = view.findViewById(R.id.lcd_brightness_progress);
            mContext = getActivity();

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

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated", " ");

            setupUI();


            if (mListener != null) {
                // When permissions are needed, the test does not start here. If `mListener` is
                // null, neither the permission request nor the test runs.
                if (mDataProvider.isPermissionCheckNeeded()) {

                    String[] permissions = mDataProvider.getPermission();
                    mListener.RequestPermission(permissions);
                } else {
                    showInstructionDialog();
                }
            }

        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onActivityCreated", "excep "+e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    private void setupUI() {

        JsonUtil jsonUtil = new JsonUtil();


        textView_sdk_test_title.setText(mDataProvider.getTitle());

        // API 24 added the flags overload of `fromHtml`. Flag 0 is the legacy mode, matching the
        // older one-argument call.
        if(Build.VERSION.SDK_INT >= 24) {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage(), 0));
        }else {
            textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getFirstInstructionMessage()));
        }

        layout_lcd_brightness_progress.setVisibility(View.VISIBLE);

        // The Next button starts gray, disabled and unclickable. Nothing in this class enables it.
        buttonView_sdk_status_screen_next.setBackgroundResource(R.drawable.sdk_bottom_layout_button_disabled_gray);

        jsonUtil.setButtonShape(getContext(), buttonView_sdk_status_screen_next);

        buttonView_sdk_status_screen_next.setTextColor(getResources().getColor(R.color.sdk_disabled_button_text_color));

        buttonView_sdk_status_screen_next.setTag(null);
        buttonView_sdk_status_screen_next.setEnabled(false);
        buttonView_sdk_status_screen_next.setClickable(false);
        textView_sdk_test_title.setTag("titletext");

        updateColorConfig();

    }

    @Override
    public void showInstructionDialog() {
        if(mDataProvider != null && mDataProvider.isTTSEnable()) {
            initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
        }

        startTest();

    }



    /**
     * Writes a saved 0..1 brightness back to the window and empties the progress bar, on the UI
     * thread.
     */
    public final void updateDecrementBrightnessFinish(final float current) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "updateDecrementBrightnessFinish ", "current "+current);

        try {
            if (getActivity() != null) {

                getActivity().runOnUiThread(() -> {

                    WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
                    layout.screenBrightness = current;
                    getActivity().getWindow().setAttributes(layout);

                    lcd_brightness_progress.setProgress(0);

                });
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "updateDecrementBrightnessFinish ", "excep "+e.getMessage());
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }
    }

    /**
     * Runs when the ramp reaches DONE. It hides the progress bar and shows the info text. It
     * reports completion only if the fragment has not been finished.
     */
    public final void loadNextElements() {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadNextElements ", " ");

        layout_lcd_brightness_progress.setVisibility(View.GONE);

        textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));

        if(isTestStarted != 2) {

            if (mListener != null) {
                mListener.ExecutionDone(null);
            }
        }else {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "loadNextElements  ", "else isTestStarted "+isTestStarted);
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onResume() {
        super.onResume();

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onResume  ", "isPause "+isPause);

        // `isPause` is set only by `onPause` during an unfinished run. Reposting the Runnable
        // continues from the kept `testState` and counter rather than restarting. The argument to
        // `startIncreaseTimer` is ignored.
        if(isPause) {
            isPause=false;
            startIncreaseTimer(0);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "onPause  ", "isTestStarted "+isTestStarted);

        // Pausing is skipped after DONE or before the test starts, so resuming never restarts a
        // finished or unstarted ramp.
        if(isTestStarted == 1 && testState != TESTSTATE.DONE) {
            isPause = true;
            cancelInCreasingTimer();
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

    private void startTest() {

        try {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest  ", " ");


            // SCREEN_BRIGHTNESS is an integer from 0 to 255, so dividing by 255f gives the window
            // scale. For example, 128 gives about 0.502. `getInt` throws if the setting is
            // missing, which goes to `sendError`.
            current = Settings.System.getInt(mContext.getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS) / 255f;

            isTestStarted =1;
            total = 100;

            // The configured step is clamped to 1..100. A step of 0 would never advance the
            // counter, and a step above 100 would skip every level.
            lcdBackLightStepsConfig = getTestBrightnessProgress(getActivity(), mDataProvider.getTestID());
            if(lcdBackLightStepsConfig > 100) {
                lcdBackLightStepsConfig = 100;
            }

            if(lcdBackLightStepsConfig <=0) {
                lcdBackLightStepsConfig =1;
            }

            delay = getDelay();
            // `delay` depends on the clamped step, so `getDelay` must run after the clamp.
            lcdBackLightSteps = lcdBackLightStepsConfig;
            testState = TESTSTATE.INCREMENTING;
            // The first tick is posted without delay. Only later ticks wait `delay` ms.
            startIncreaseTimer(0);

        }catch (Exception e) {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startTest  ", "excep "+e.getMessage());
            e.printStackTrace();
            sendError(e);
        }
    }

    /**
     * Larger steps tick more slowly: 1–2 gives 50 ms, 3–9 gives 100 ms, 10–20 gives 300 ms, and
     * anything else gives 500 ms. For example, step 5 uses 100 ms, so the 41 ticks of a full run
     * take about 4 seconds.
     */
    public final int getDelay() {
        if(lcdBackLightStepsConfig >= 1 && lcdBackLightStepsConfig <= 2) {

            return 50;

        }else if(lcdBackLightStepsConfig >= 3 && lcdBackLightStepsConfig <= 9) {

            return 100;

        }else if(lcdBackLightStepsConfig >= 10 && lcdBackLightStepsConfig <= 20) {

            return 300;

        }else {

            return 500;
        }
    }

    public final void startIncreaseTimer(int start_From) {

        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "startIncreaseTimer  ", " ");

        // `post` adds another pending run each call. `cancelInCreasingTimer` removes all pending
        // runs of this Runnable at once.
        increaseBacklightHandler.post(increaseBacklightRunnable);
    }

    public final void sendError(Exception e) {

        LoggerSDK.getInstance().log(mContext, Log.ERROR, TAG, "sendError  ", "error message "+e.getMessage());

        // Once the fragment is finished, errors are only logged, because the listener may already
        // be gone.
        if(isTestStarted !=2) {
            if (mListener != null) {
                mListener.fragmentError(e);
            }
        }else {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "sendError  ", "isTestStarted is "+isTestStarted);
        }
    }

    public final void cancelInCreasingTimer() {

        if(increaseBacklightHandler!=null && increaseBacklightRunnable !=null) {

            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "cancelInCreasingTimer  ", " ");


            // Removes only callbacks that have not started yet.
            increaseBacklightHandler.removeCallbacks(increaseBacklightRunnable);
        }
    }


    @Override
    public void finishFragment() {

        try {
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "finishFragment  ", " ");

            // Set first so that any tick or error arriving during teardown skips `ExecutionDone`
            // and `fragmentError`. The saved brightness is restored before the timer stops, and
            // the listener is cleared last.
            isTestStarted = 2;
            updateDecrementBrightnessFinish( current);
            cancelInCreasingTimer();
            dismissTextToSpeech();
            mListener = null;

        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * The order matches the ramp. INCREMENTING is set in `startTest`, DECREMENTING after the peak,
     * and DONE after brightness 0.
     */
    public enum TESTSTATE { INCREMENTING, DECREMENTING, DONE};
}
