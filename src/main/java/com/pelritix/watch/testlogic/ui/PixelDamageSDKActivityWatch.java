/*
 * Runs a timed screen test that steps the full-screen layout through a white and then a black
 * background, moving on at each CountDownTimer tick or each tap on the layout. Test 2006 only
 * changes the background and the label, while test 2007 also adds a view that draws five small
 * circles in the opposite color at random spots. The timer, the taps and the lifecycle callbacks
 * share colorIndex, remainingSeconds and isTestStarted. Running past the last color, the timer
 * finishing or a start error sends a Result back and closes the activity, and isTestStarted at 2
 * blocks any later result.
 */
package com.pelritix.watch.testlogic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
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
import com.pelritix.watch.ui.SDKContainerActivityWatch;

import java.util.Random;

public class PixelDamageSDKActivityWatch extends SDKContainerActivityWatch implements View.OnClickListener {

    public static final String TAG = "PixelSDKActivityWatch";
    public ConstraintLayout constraintLayout;
    public AppCompatTextView lcdColorTextView;
    /**
     * Color names read by index in changeScreenColor and startDummyTest; onCreate fills it with
     * white, then black.
     */
    public Object[] color_Array;
    /**
     * Index of the next entry of color_Array to show; it goes up after each tick or tap and is
     * reset to 0 when the test ends.
     */
    public int colorIndex = 0;
    /**
     * Total timer length in milliseconds; onCreate recomputes it, and onResume reuses it when no
     * tick has stored a remaining time.
     */
    public long milisecondsFuture = 8500;
    /**
     * 0 before start, 1 once the timer is created, 2 after a result has been returned; every
     * result path checks for 2, so only one Result is sent.
     */
    public int isTestStarted = 0;
    /**
     * Seconds each color stays on screen; multiplied by 1000, it is also the timer interval.
     */
    public int COUNTER_TIME = 2;
    public ScreenColorTestTimer screenColorTestTimer;
    /**
     * Holds milliseconds, not seconds: the last millisUntilFinished seen, used to resume the timer
     * with the time left.
     */
    public long remainingSeconds;
    public boolean isPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");
        hideSystemUI();
        setContentView(R.layout.sdk__execution_activity_set_two);
        constraintLayout = findViewById(R.id.constraintLayout_sdk_container);
        lcdColorTextView = (AppCompatTextView) findViewById(R.id.textView_sdk_lcdColorText);
        if (getIntent() != null) {
            // The extra is an Object array whose first element is the test id; if the extra is
            // missing, mTestId keeps whatever value the base class gave it.
            Object[] input = (Object[]) getIntent().getSerializableExtra("extra_input");
            if (input != null)
                mTestId = (int) input[0];
            // A configured timeout of zero or less falls back to 2 seconds per color.
            COUNTER_TIME = new JsonUtil().getTestTimeOut(PixelDamageSDKActivityWatch.this, mTestId);
            if (COUNTER_TIME <= 0)
                COUNTER_TIME = 2;
            color_Array = new Object[2];
            color_Array[0] = "white";
            color_Array[1] = "black";
        }
        // one tick per color plus a small margin for latency
        milisecondsFuture = color_Array.length * (COUNTER_TIME * 1000) + 500;
        // A tap advances the color the same way a tick does, so the user can step ahead of the
        // timer.
        constraintLayout.setOnClickListener(this);

        try {
            isTestStarted = 1;
            // Created only after color_Array and milisecondsFuture are set, since each tick reads
            // them.
            screenColorTestTimer = new ScreenColorTestTimer(milisecondsFuture, COUNTER_TIME * 1000);
            screenColorTestTimer.start();
        } catch (Exception e) {
            // A failure to start the timer reports state 2 with reason 118 instead of a pass.
            setUpTestError(e);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.constraintLayout_sdk_container) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick", "constraintLayout_sdk_container");
            // Only ids 2006 and 2007 change the screen; for any other id a tap just advances
            // colorIndex.
            if (mTestId == 2006) {
                changeScreenColor();
            }
            if (mTestId == 2007) {
                startDummyTest();
            }
            colorIndex++;
        }
    }

    /**
     * this method change the background screen of constraint layout
     */

    private void changeScreenColor() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "changeScreenColor", "");
        // Once colorIndex has passed the last color, the next step ends the test with 10001
        // instead of drawing.
        if (color_Array.length > colorIndex) {
            // Names are lowercased, so case in color_Array does not matter; a name other than
            // white or black matches no case and leaves the screen unchanged.
            String strColorInputName = ((String) color_Array[colorIndex]).toLowerCase();

            switch (strColorInputName) {
                case "white":
                    constraintLayout.setBackgroundColor(Color.WHITE);
                    lcdColorTextView.setText(getString(R.string.sdk__pixel_test_white));
                    break;
                case "black":
                    constraintLayout.setBackgroundColor(Color.BLACK);
                    lcdColorTextView.setText(getString(R.string.sdk__pixel_test_black));
                    break;
            }
        } else {
            setUpResult(10001);
        }
    }

    public class ScreenColorTestTimer extends CountDownTimer {

        public ScreenColorTestTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Saved so that onResume can restart the timer with only the time left.
            remainingSeconds = millisUntilFinished;
            if (mTestId == 2006)
                changeScreenColor();
            if (mTestId == 2007)
                startDummyTest();
            colorIndex++;
        }

        @Override
        public void onFinish() {
            // When the timer runs out the test reports 10001; if a tap or tick has already
            // reported, setUpResult ignores this call.
            remainingSeconds = 0;
            colorIndex = 0;
            setUpResult(10001);
        }
    }

    private void buildTestResult(int state, int reasonCode, Object data, Exception exception) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "state && reasonCode" + state + " " + reasonCode);

        // This guard keeps a second result from being built after the test has ended.
        if (isTestStarted != 2) {
            isTestStarted = 2;
            Result result = new ResultBuilder().getResult(state, reasonCode, data, exception, mTestId);
            try {
                // A result of 0 for a test marked fatal, in execution mode 1, 5 or 6, shows the
                // fatal-test dialog instead of returning at once.
                if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) && (new JsonUtil().getExecutionMode(this) == 1
                        || new JsonUtil().getExecutionMode(this) == 5 || new JsonUtil().getExecutionMode(this) == 6)
                ) {
                    showFatalTestContinueDialog(result);
                } else returnResult(result, false, false);
            } catch (Exception e) {
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "Exception ");
                e.printStackTrace();
            }
        }
    }

    /**
     * this method provide the output result back to the Diagnostics app
     *
     * @param testResultState
     */
    private void setUpResult(int testResultState) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult  ", " testResultState "+ testResultState);
        if (isTestStarted != 2) {
            // Cancels the timer and resets colorIndex before returning, so no later tick can
            // change the screen of the finishing activity.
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
     * this method returns the result to the calling activity
     */

    private void returnResult(Result result, boolean isFatalDialogShow, boolean isFatalDialogResponse) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult", "");
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShow);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isFatalDialogResponse);
        // When the activity is hosted inside a parent activity, the result is set on the parent so
        // that the caller receives it.
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * this method stop the count down timers
     */
    private void finishTest() {
        try {

            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "finishTest  ", " ");
            remainingSeconds = 0;
            colorIndex = 0;
            // The timer is null after onPause; errors from cancel are ignored so the result is
            // still returned.
            if (screenColorTestTimer != null)
                screenColorTestTimer.cancel();
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onBackPressed() {
        // disable back show to complete test
    }

    private void setUpTestError(Exception exception) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpTestError  ", " error message "+exception.getMessage());
        if (isTestStarted != 2) {
            finishTest();
            isTestStarted = 2;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(exception);
            // A test error reports state 2 with reason 118 and attaches the exception.
            result.setTestResult(2);
            result.setReasonCode(118);
            returnResult(result, false, false);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but isPause is still false then, so the timer
        // started in onCreate is not duplicated.
        if (isPause) {
            isPause = false;
            // The restarted timer ticks at once, so step back to show the current color again.
            if (colorIndex > 0) {
                colorIndex--;
            }
            // No tick has run yet, so the full time is still left.
            if (remainingSeconds <= 0) {
                remainingSeconds = milisecondsFuture;
            }
            // A new timer is needed because onPause cancelled and dropped the old one; starting it
            // with only the time left keeps a pause from lengthening the test.
            screenColorTestTimer = new ScreenColorTestTimer(remainingSeconds, COUNTER_TIME * 1000);
            screenColorTestTimer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks that the timer must be rebuilt on resume; colorIndex and remainingSeconds are
        // kept.
        isPause = true;
        if (screenColorTestTimer != null) {
            screenColorTestTimer.cancel();
            screenColorTestTimer = null;
        }
    }

    private void startDummyTest() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startDummyTest  ", " ");
        // Steps through the colors the same way as changeScreenColor, and also adds a CustomView
        // in the opposite color so the circles stand out from the background.
        if (color_Array.length > colorIndex) {
            String strColorInputName = ((String) color_Array[colorIndex]).toLowerCase();
            switch (strColorInputName) {
                case "white":
                    constraintLayout.setBackgroundColor(Color.WHITE);

                    // Each step adds a new CustomView without removing the earlier ones, so
                    // earlier circle views stay in the layout.
                    constraintLayout.addView(new CustomView(this.getApplicationContext(), Color.BLACK));
                    lcdColorTextView.setText(getString(R.string.sdk__pixel_test_white));
                    break;
                case "black":
                    constraintLayout.setBackgroundColor(Color.BLACK);

                    constraintLayout.addView(new CustomView(this.getApplicationContext(), Color.WHITE));
                    lcdColorTextView.setText(getString(R.string.sdk__pixel_test_black));
                    break;
            }
        } else {
            setUpResult(10001);
        }

    }

    public class CustomView extends View {

        public Paint paint;
        /**
         * Each view has its own Random, so the positions differ on every draw.
         */
        public Random random = new Random();

        public int x, y, radius;
        public int z, w;

        public CustomView(Context context, int color) {
            super(context);
            paint = new Paint();
            paint.setColor(color);
        }

        public CustomView(Context context, int color, int centerX, int centerY, int width, int height, int r) {
            super(context);
            paint = new Paint();
            paint.setColor(color);
        }


        public void generateRandom() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            PixelDamageSDKActivityWatch.this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            int height = displayMetrics.heightPixels;
            // Example: on a 454 by 454 px display, x falls in 0..353 and y in 0..253; nextInt
            // throws if the width is 100 px or less or the height 200 px or less.
            int width = displayMetrics.widthPixels - 100;
            x = Math.abs(random.nextInt(width));

            y = Math.abs(random.nextInt(height - 200));

            // nextInt(5) gives 0..4, so the radius is 10 to 14 px; Math.abs does not change these
            // non-negative values.
            int size = Math.abs(random.nextInt(5));
            radius = 10 + size;
        }

        @Override
        public void onDraw(Canvas canvas) {
            // Each draw picks five fresh positions, so any redraw moves all five circles.
            generateRandom();
            canvas.drawCircle(x, y, radius, paint);
            generateRandom();
            canvas.drawCircle(x, y, radius, paint);
            generateRandom();
            canvas.drawCircle(x, y, radius, paint);
            generateRandom();
            canvas.drawCircle(x, y, radius, paint);
            generateRandom();
            canvas.drawCircle(x, y, radius, paint);
        }
    }
}
