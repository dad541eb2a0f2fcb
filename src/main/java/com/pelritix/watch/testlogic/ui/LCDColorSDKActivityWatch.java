/*
 * Runs the watch LCD color test by filling the screen with red, green, blue and yellow in turn,
 * each for a configurable number of seconds, then returns a result to the caller and finishes. A
 * CountDownTimer shows the color at a shared index on each tick and moves the index on. A tap on
 * the layout does the same early, so taps can shorten the run. Once the index passes the last
 * color, or the timer finishes, setUpResult sends result 10001, and isTestStarted lets only one
 * result be returned. Pausing cancels the timer and resuming restarts it from the time left at the
 * last tick.
 */
package com.pelritix.watch.testlogic.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;

public class LCDColorSDKActivityWatch extends SDKContainerActivity implements View.OnClickListener {
    public static final String TAG = "LCDColorSDKActivityWatch";
    public ConstraintLayout constraintLayout;
    public AppCompatTextView lcdColorTextView;
    /**
     * Color names shown in order; changeScreenColor matches them case-insensitively.
     */
    public Object[] color_Array;
    public ScreenColorTestTimer screenColorTestTimer;
    /**
     * Index of the next color to show, advanced by both timer ticks and taps, and reset to 0 when
     * the test finishes.
     */
    public int i = 0;
    /**
     * The default 8500 equals four colors times 2000 ms plus 500; onCreate recomputes it from the
     * actual timeout.
     */
    public long milisecondsFuture = 8500;
    /**
     * 0 before the timer starts, 1 while running, 2 once a result has been returned.
     */
    public int isTestStarted = 0;
    /**
     * Seconds each color stays on screen; it is also the timer interval after multiplying by 1000.
     */
    public int COUNTER_TIME = 2;
    /**
     * Milliseconds left as reported by the last tick; onResume restarts the timer from this value.
     */
    public long remainingSeconds;
    /**
     * Set in onPause so that the next onResume knows the timer was cancelled and must be rebuilt.
     */
    public boolean isPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Display cutout modes exist from API 28. Short-edges mode lets the window extend into the
        // cutout area, so the color covers the whole screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode
                    = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");
        hideSystemUI();
        setContentView(R.layout.sdk__execution_activity_set_two);
        constraintLayout = findViewById(R.id.constraintLayout_sdk_container);
        lcdColorTextView = findViewById(R.id.textView_sdk_lcdColorText);
        Intent intent = getIntent();
        if (intent != null) {
            intent = getIntent();
            // The test id is fixed at 2003 whatever the intent carries. It keys both the timeout
            // lookup and every Result sent back.
            mTestId = 2003;
            COUNTER_TIME = new JsonUtil().getTestTimeOut(this, mTestId);
            // A missing or non-positive timeout from JsonUtil falls back to 2 seconds per color.
            if (COUNTER_TIME <= 0) {
                COUNTER_TIME = 2;
            }
            color_Array = new Object[]{"red", "green", "blue", "yellow"};

        }
        // one interval per color plus half a second of slack
        milisecondsFuture = (color_Array.length * (COUNTER_TIME * 1000)) + 500;
        constraintLayout.setOnClickListener(this);
        try {
            // Marked running before the timer starts, so setUpTestError still sees a value other
            // than 2 and can report a failure.
            isTestStarted = 1;
            // With the default 2 s the run lasts 8500 ms, and ticks at about 0, 2, 4 and 6 s show
            // the four colors. The next tick or onFinish, whichever runs first, finds no color
            // left and ends the test.
            screenColorTestTimer = new ScreenColorTestTimer(milisecondsFuture, COUNTER_TIME * 1000);
            screenColorTestTimer.start();

        } catch (Exception e) {
            // Any exception while creating or starting the timer is returned as an error result
            // and the activity finishes.
            setUpTestError(e);
        }

    }

    public class ScreenColorTestTimer extends CountDownTimer {
        public ScreenColorTestTimer(final long millisInFuture, final long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long msUntilFinished) {
            // Stored so that a pause can restart the timer with the time left at this tick.
            remainingSeconds = msUntilFinished;
            changeScreenColor();
            i++;
        }

        public void onFinish() {
            remainingSeconds = 0;
            i = 0;
            setUpResult(10001);

        }


    }

    private void buildTestResult(final int resultState, final int testStatus, final Object obj, Exception exception) {
        if (isTestStarted != 2) {
            isTestStarted = 2;
            final Result confirmResult = new ResultBuilder().getResult(resultState, testStatus, obj, exception, mTestId);
            Log.e("DSDK-6641", "LCD ColorSDK act buildTestResult confirmResult " + confirmResult.toJSON());
            try {
                returnResult(confirmResult, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }


    @Override
    public void onClick(View view) {
        // A tap shows the next color at once, while the timer keeps its own schedule. For example,
        // two quick taps after the first tick show green and then blue, and the next tick moves on
        // to yellow.
        if (view.getId() == R.id.constraintLayout_sdk_container) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick", "constraintLayout_sdk_container ");
            changeScreenColor();
            i++;
        }
    }


    /**
     * Shows color_Array[i] while i is in range. When i reaches the array length, 4 here, it ends
     * the test with 10001, so stepping past the last color is what triggers the result.
     */
    private void changeScreenColor() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "changeScreenColor", " ");
        if (color_Array.length > i) {
            // A name without a matching case leaves the screen unchanged, but it still uses up a
            // step because every caller increments i.
            switch (((String) color_Array[i]).toLowerCase()) {
                case "black":

                    constraintLayout.setBackgroundColor(Color.BLACK);
                    break;
                case "green":

                    constraintLayout.setBackgroundColor(Color.GREEN);
                    lcdColorTextView.setText(getString(R.string.sdk__lcd_color_test_green));
                    break;
                case "blue":
                    constraintLayout.setBackgroundColor(Color.BLUE);
                    lcdColorTextView.setText(getString(R.string.sdk__lcd_color_test_blue));
                    break;
                case "yellow":
                    constraintLayout.setBackgroundColor(Color.YELLOW);
                    lcdColorTextView.setText(getString(R.string.sdk__lcd_color_test_yellow));
                    break;
                case "red":
                    constraintLayout.setBackgroundColor(Color.RED);
                    lcdColorTextView.setText(getString(R.string.sdk__lcd_color_test_red));
                    break;
                case "white":
                    constraintLayout.setBackgroundColor(Color.WHITE);

                    break;

                case "magenta":
                    constraintLayout.setBackgroundColor(Color.MAGENTA);

                    break;
                case "gray":
                    constraintLayout.setBackgroundColor(Color.GRAY);

                    break;

                case "cyan":
                    constraintLayout.setBackgroundColor(Color.CYAN);

                    break;
            }
        } else {
            setUpResult(10001);

        }

    }

    /**
     * This method is used to set up test result
     *
     * @param testResultState Test Result state
     */
    private void setUpResult(int testResultState) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState);
        // A value of 2 means a result was already returned. A late tick, tap or onFinish then only
        // logs and does nothing else.
        if (isTestStarted != 2) {
            // Cancelling the timer first stops further ticks from calling back into the finishing
            // activity.
            finishTest();
            isTestStarted = 2;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            returnResult(result, false, false);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * This method is used to cancel respective Timer which was started to perform certain test
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "finishTest  ", " ");
            remainingSeconds = 0;
            i = 0;
            if (null != screenColorTestTimer) {
                screenColorTestTimer.cancel();
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Sets an error result when the test timer could not be started
     */
    private void setUpTestError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpTestError  ", " error message " + exception.getMessage());
        // The same once-only guard as setUpResult. The error result uses state 2 and reason code
        // 118 and carries the exception.
        if (isTestStarted != 2) {
            finishTest();
            isTestStarted = 2;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(exception);
            result.setTestResult(2);
            result.setReasonCode(118);
            returnResult(result, false, false);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * This method is used to finish activity and return result to the caller
     *
     * @param result Result Object
     */
    private void returnResult(final Result result, boolean isFatalDialogShown, boolean isFatalDialogResponse) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult", " ");
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isFatalDialogResponse);
        // When the activity is embedded in a parent, the result is set on the parent so that it
        // reaches the parent's caller.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dropping the timer stops ticks while the screen is hidden; onResume builds a new timer.
        isPause = true;
        if (null != screenColorTestTimer) {
            screenColorTestTimer.cancel();
            screenColorTestTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // On the first resume after onCreate isPause is still false, so the timer started in
        // onCreate is not duplicated.
        if (isPause) {
            isPause = false;
            // The restarted timer ticks at once, so step back to show the current color again.
            if (i > 0) {
                i--;
            }
            // No tick has run yet, so the full time is still left.
            if (remainingSeconds <= 0) {
                remainingSeconds = milisecondsFuture;
            }
            // The timer restarts from the time left at the last tick, not at the pause, so a pause
            // can stretch the total run.
            screenColorTestTimer = new ScreenColorTestTimer(remainingSeconds, COUNTER_TIME * 1000);
            screenColorTestTimer.start();

        }

    }

    /**
     * The empty body means the back key neither finishes the activity nor returns a result.
     */
    @Override
    public void onBackPressed() {

    }
}
