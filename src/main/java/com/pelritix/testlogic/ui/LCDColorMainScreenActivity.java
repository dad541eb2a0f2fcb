package com.pelritix.testlogic.ui;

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
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

/**
 * Shows each entry of color_Array full-screen in turn, advanced by the timer and by taps, then
 * returns one Result to the caller and finishes.
 */
public class LCDColorMainScreenActivity extends SDKContainerActivity implements View.OnClickListener {
    public static final String TAG = "LCDColorMainScreenActivity";
    public ScreenColorTestTimer screenColorTestTimer;
    /**
     * Milliseconds left as of the last tick, despite the name; onResume restarts the timer from
     * this value.
     */
    public long remainingSeconds;
    public ConstraintLayout constraintLayout;
    /**
     * Index of the next color to show. Ticks and taps both advance it, so a tap skips ahead and
     * the next tick shows the color after that.
     */
    public int i = 0;
    public long milisecondsFuture = 8500;
    /**
     * 0 before start, 1 while running, 2 once a result has been returned; 2 blocks any second
     * result.
     */
    public int isTestStarted = 0;
    public AppCompatTextView lcdColorTextView;
    /**
     * Seconds per color; times 1000 gives the tick interval.
     */
    public int COUNTER_TIME = 2;
    public Object[] color_Array;
    public boolean isPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        hideSystemUI();
        setContentView(R.layout.sdk__execution_activity_set_two);
        constraintLayout = findViewById(R.id.constraintLayout_sdk_container);
        lcdColorTextView = findViewById(R.id.textView_sdk_lcdColorText);
        if (getIntent() != null) {
            mTestId = 2012;
            new AppUtils(this);
            COUNTER_TIME = new JsonUtil().getTestTimeOut(this,mTestId);
            // A non-positive timeout falls back to 2 seconds, so the tick interval is never zero
            // or negative.
            if (COUNTER_TIME <= 0)
                COUNTER_TIME = 2;
            color_Array = new Object[]{"red", "green", "blue", "yellow"};
        }

        // One interval per color plus 500 ms, so the last color still gets its full interval
        // before the timer ends. For example, 4 colors at 2 s give 4 × 2000 + 500 = 8500.
        milisecondsFuture = (color_Array.length * (COUNTER_TIME * 1000)) + 500;
        constraintLayout.setOnClickListener(this);
        try {
            isTestStarted = 1;
            screenColorTestTimer = new ScreenColorTestTimer(milisecondsFuture, COUNTER_TIME * 1000);
            screenColorTestTimer.start();
        } catch (Exception e) {
            setUpTestError(e);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.constraintLayout_sdk_container) {
            changeScreenColor();
            i++;
        }
    }

    /**
     * Paints color_Array[i], or reports 10001 once i is past the last entry. A name that matches
     * no case leaves the screen unchanged but still uses up a step.
     */
    public final void changeScreenColor() {

        if (color_Array.length > i) {
            switch (((String) color_Array[i]).toLowerCase()) {
                case "red":
                    constraintLayout.setBackgroundColor(Color.RED);
                    lcdColorTextView.setText(getString(R.string.sdk__lcd_color_test_red));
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
                // These cases change only the background and leave the previous label on screen.
                case "white":
                    constraintLayout.setBackgroundColor(Color.WHITE);
                    break;
                case "black":
                    constraintLayout.setBackgroundColor(Color.BLACK);
                    break;
                case "magenta":
                    constraintLayout.setBackgroundColor(Color.MAGENTA);
                    break;
                case "cyan":
                    constraintLayout.setBackgroundColor(Color.CYAN);
                    break;
                case "gray":
                    constraintLayout.setBackgroundColor(Color.GRAY);
                    break;
                default:
            }

        } else {
            setUpResult(10001);
        }
    }

    /**
     * Only the first call stops the timer and returns a result; a tap and onFinish can both reach
     * this.
     */
    private void setUpResult(int testResultState) {
        LoggerSDK.getInstance().log(LCDColorMainScreenActivity.this, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState);
        if (isTestStarted != 2) {
            finishTest();
            isTestStarted = 2;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            returnResult(result, false, false);
        } else {
            LoggerSDK.getInstance().log(LCDColorMainScreenActivity.this, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(LCDColorMainScreenActivity.this, Log.INFO, TAG, "finishTest  ", " ");
            remainingSeconds = 0;
            i = 0;
            if (screenColorTestTimer != null) {
                screenColorTestTimer.cancel();
            }
        } catch (Exception e) {

        }
    }

    private void setUpTestError(Exception exception) {
        LoggerSDK.getInstance().log(LCDColorMainScreenActivity.this, Log.ERROR, TAG, "setUpTestError  ", " error message " + exception.getMessage());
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
            LoggerSDK.getInstance().log(LCDColorMainScreenActivity.this, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * -1 is Activity.RESULT_OK. An embedded activity sets it on its parent so the caller receives
     * it.
     */
    private void returnResult(Result resultMessage, boolean fatalDialogShown, boolean fatalDialogResponse) {
        Intent intent = new Intent();
        intent.putExtra("execution_output", resultMessage);
        intent.putExtra("FATAL_DIALOG_SHOWN", fatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse);
        if (getParent() == null) {
            this.setResult(-1, intent);
        } else {
            this.getParent().setResult(-1, intent);
        }
        finish();
    }

    public class ScreenColorTestTimer extends CountDownTimer {
        public ScreenColorTestTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            remainingSeconds = 0;
            i = 0;
            setUpResult(10001);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            remainingSeconds = millisUntilFinished;
            changeScreenColor();
            i++;
        }
    }

    /**
     * Back is ignored so the test cannot be left without a result.
     */
    @Override
    public void onBackPressed() {
        // do nothing
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        if (screenColorTestTimer != null) {
            screenColorTestTimer.cancel();
            // Nulled so finishTest and the next onPause skip the canceled timer; onResume builds a
            // new one.
            screenColorTestTimer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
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
            screenColorTestTimer = new ScreenColorTestTimer(remainingSeconds, COUNTER_TIME * 1000);
            screenColorTestTimer.start();
        }
    }

}
