package com.pelritix.testlogic.ui;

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

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;

import java.util.Random;

/**
 * This class represents the activity of the display pixel damage(pixel colors)
 */
public class PixelDamageSDKActivity extends SDKContainerActivity implements View.OnClickListener {

    public static final String TAG = "PixelSDKActivity";
    public ConstraintLayout constraintLayout;
    public AppCompatTextView lcdColorTextView;
    public long remainingSeconds;
    public ScreenColorTestTimer screenColorTestTimer;
    public int i = 0;
    public long milisecondsFuture = 8500;
    public int isTestStarted = 0;
    public Object[] color_Array;
    public int COUNTER_TIME = 2; //defaults to 2 sec
    public boolean isPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Lets the window draw into the cutout area, so the whole panel takes the test color.
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,
                "onCreate","");

        hideSystemUI();
        setContentView(R.layout.sdk__execution_activity_set_two);
        constraintLayout = findViewById(R.id.constraintLayout_sdk_container);
        lcdColorTextView = findViewById(R.id.textView_sdk_lcdColorText);
        if (getIntent() != null) {

            Object[] inputs = (Object[]) getIntent().getSerializableExtra("extra_input");
            if (inputs != null) {
                mTestId = (int) inputs[0];
            }

            COUNTER_TIME = new JsonUtil().getTestTimeOut(PixelDamageSDKActivity.this,mTestId);
            // A missing or non-positive timeout falls back to 2 seconds per color.
            if (COUNTER_TIME <= 0) {
                COUNTER_TIME = 2;
            }

                color_Array = new Object[2];
                color_Array[0] = "white";
                color_Array[1] = "black";
        }
        // Total run is one interval per color plus 500 ms, so the last color still gets its tick
        // before onFinish. With 2 colors and 2 s that gives 2 * 2000 + 500 = 4500 ms.
        milisecondsFuture = (color_Array.length *
                (COUNTER_TIME*1000)) + 500; // added extra 500 miliseconis with total millisecond
        constraintLayout.setOnClickListener(this);
        try {
            // Only NORMAL_DEVICE starts the timer. FLAT and HALF_OPENED show the fold dialog, and
            // any other state does neither.
            if (getDeviceState().equals("NORMAL_DEVICE")) {
                isTestStarted = 1;
                screenColorTestTimer = new ScreenColorTestTimer(milisecondsFuture, COUNTER_TIME*1000);
                screenColorTestTimer.start();

            } else if (getDeviceState().equals("FLAT")) {
                showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__pixel_test_title));
            } else if (getDeviceState().equals("HALF_OPENED")) {
                showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__pixel_test_title));
            }
        } catch (Exception e) {
            setUpTestError(e);
        }

    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.constraintLayout_sdk_container) {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,
                    "onClick","constraintLayout_sdk_container");

            // Test 2006 only recolors the background; 2007 also scatters dots through
            // startDummyTest.
            if (mTestId == 2006) {
                changeScreenColor();
            }
            if (mTestId == 2007){
                startDummyTest();
            }
            // Taps share index i with the timer, so a tap skips ahead to the next color. Past the
            // last color, the step method ends the test.
            i++;
        }
    }

    /***
     * This method is use to change the background color of screen
     */

    private void changeScreenColor() {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,
                "changeScreenColor","");

        // Once i runs past the color list, the test ends as 10001 through setUpResult.
        if (color_Array.length > i) {
            String colorStringValue = ((String) color_Array[i]).toLowerCase();
            switch (colorStringValue) {
                case "white":
                    constraintLayout.setBackgroundColor(Color.WHITE);
                    lcdColorTextView.setText(getString(R.string.sdk__pixel_test_white));
                    break;

                case "black":
                    constraintLayout.setBackgroundColor(Color.BLACK);
                    lcdColorTextView.setText(getString(R.string.sdk__pixel_test_black));
                    break;
                default:
                    // Do Nothing in case of invalid color string received
                    break;
            }

        } else {
            setUpResult(10001);
        }
    }

    /***
     *
     * When the state of sensor is not in fold state then we can show the dialog on screen for that
     */

    public void showSensorForScreenNeedToBeInFoldState(String title) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,
                "onCreate","showSensorForScreenNeedToBeInFoldState ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        // The dialog cannot be dismissed without a choice: OK reports 10004 and the other button
        // 10002, both with reason 151.
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.sdk__message_device_need_folded_state));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            buildTestResult(10004, 151, null, null);
        });

        // The negative button's label depends on whether the execution mode is 0; the reported
        // result is the same.
        builder.setNegativeButton(new JsonUtil().getExecutionMode(this) == 0 ? getString(R.string.sdk__generic_i_cant) : getString(R.string.sdk__generic_fail), (dialog, which) -> {
            dialog.dismiss();
            buildTestResult(10002, 151, null, null);
        });


        AlertDialog alert1 = builder.create();
        alert1.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(alert1);

    }

    /***
     * This method is use to build the result
     * @param testState :state of the test
     * @param code: reason code
     * @param results: test output
     * @param exception: exception raised, if any
     */


    private void buildTestResult(int testState, int code, Object results, Exception exception) {
        LoggerSDK.getInstance().log(this,Log.ERROR,TAG,
                "buildTestResult ","state && reasonCode"+testState +" "+ code);

        // isTestStarted is 0 before start, 1 while the timer runs and 2 once a result is sent.
        // This guard makes sure only the first result reaches the caller.
        if (isTestStarted == 2) {
            return;
        }
        isTestStarted = 2;
        Result sdkResult = new ResultBuilder().getResult(testState, code, results, exception, mTestId);
        try {
            // A result of 0 on a fatal test asks the user whether to continue in execution modes
            // 1, 5 and 6. All other cases return straight away.
            if ((sdkResult.getTestResult() == 0) &&
                    (new JsonUtil().isFatalTest(PixelDamageSDKActivity.this, mTestId))) {
                if (new JsonUtil().getExecutionMode(this) == 1 ||
                        new JsonUtil().getExecutionMode(this) == 5 ||
                        new JsonUtil().getExecutionMode(this) == 6) {
                    showFatalTestContinueDialog(sdkResult);
                } else {
                    returnResult(sdkResult, false, false);
                }
            } else {
                returnResult(sdkResult, false, false);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this,Log.ERROR,TAG,
                    "buildTestResult ","Exception ");
            e.printStackTrace();

        }
    }

    /***
     * This method is use to build the result on the basis of the state of test
     * @param testResultState: result state of  the test
     */

    private void setUpResult(int testResultState) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,
                "setUpResult  "," testResultState "+testResultState);

        // The timer's onFinish, a tick past the last color and a tap can all land here; only the
        // first one returns a result.
        if (isTestStarted == 2) {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,
                    "setUpResult  ","isTestStarted is "+isTestStarted);
            return;
        }
        // The timer is cancelled before the result goes out, so no later tick can advance i or
        // call back in.
        finishTest();
        isTestStarted = 2;
        Result sdkResult = new Result();
        sdkResult.setTestId(mTestId);
        sdkResult.setTestResult(testResultState);
        returnResult(sdkResult, false, false);
    }

    /***
     * Used to return the result on the basis of the test state
     * @param result: result of the test
     * @param dialogShown: whether the fatal dialog was shown
     * @param choice: response given in the fatal dialog
     */

    private void returnResult(Result result, boolean dialogShown, boolean choice) {
        LoggerSDK.getInstance().log(this,Log.INFO,TAG,
                "returnResult","");

        Intent returnIntent = new Intent();
        returnIntent.putExtra("execution_output", result);
        returnIntent.putExtra("FATAL_DIALOG_SHOWN", dialogShown);
        returnIntent.putExtra("FATAL_DIALOG_RESPONSE", choice);
        // When hosted inside a parent activity, the result goes to the parent so the caller
        // actually receives it.
        if(getParent()==null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }


    /***
     * This method is use to finish the test of change screen color in a loop
     */

    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,
                    "finishTest  "," ");
            remainingSeconds = 0;
            // Resetting i lets a later run start again from the first color.
            i = 0;
            if (screenColorTestTimer != null) {
                screenColorTestTimer.cancel();
            }
        } catch (Exception e) {
            /* Do Nothing if any Exception happen*/
        }
    }

    /****
     * This method is use to set up Error on the basis of the exception
     * @param e:Exception
     */

    private void setUpTestError(Exception e) {
        LoggerSDK.getInstance().log(this,Log.ERROR,TAG,
                "setUpTestError  "," error message "+e.getMessage());

        if (isTestStarted == 2) {
            LoggerSDK.getInstance().log(this,Log.INFO,TAG,
                    "setUpResult  ","isTestStarted is "+isTestStarted);
            return;
        }
        finishTest();
        isTestStarted = 2;
        Result sdkResult = new Result();
        sdkResult.setTestId(mTestId);
        sdkResult.setException(e);
        // Any exception while starting is reported as result 2 with reason 118.
        sdkResult.setTestResult(2);
        sdkResult.setReasonCode(118);
        returnResult(sdkResult, false, false);
    }

    /**
     * Timer used to count COUNTER_TIME seconds per color
     */
    public class ScreenColorTestTimer extends CountDownTimer {

        public ScreenColorTestTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Runs once on start and then every COUNTER_TIME seconds, showing color i and then
            // moving to the next one.
            remainingSeconds = millisUntilFinished;
            if (mTestId == 2006) {
                changeScreenColor();
            }

            if (mTestId == 2007){
                startDummyTest();
            }
            i++;
        }

        @Override
        public void onFinish() {
            // Reached only if the color list did not run out first; the result is still 10001.
            remainingSeconds = 0;
            i = 0;
            setUpResult(10001);
        }
    }


    /**
     * Pause the activity or navigation to another activity
     */
    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        // The timer is dropped, not just cancelled, so onResume always builds a fresh one from
        // remainingSeconds.
        if (screenColorTestTimer != null){
            screenColorTestTimer.cancel();
            screenColorTestTimer = null;
        }
    }

    /**
     * Resume the activity when we come back to this activity
     */
    @Override
    public void onResume() {
        super.onResume();
        if (isPause && isTestStarted == 1) {
            isPause = false;
            // The restarted timer ticks at once, so step back to show the current color again.
            if (i > 0) {
                i--;
            }
            // No tick has run yet, so the full time is still left.
            if (remainingSeconds <= 0) {
                remainingSeconds = milisecondsFuture;
            }
            // remainingSeconds holds the milliseconds left at the last tick, not seconds. The new
            // timer only runs for what was left when paused.
            screenColorTestTimer = new ScreenColorTestTimer(remainingSeconds, COUNTER_TIME*1000);
            screenColorTestTimer.start();
        }
    }
    /**
     * Back is ignored, so the test ends only through the timer, the color list running out or the
     * fold dialog.
     */
    @Override
    public void onBackPressed() {

    }

    public class CustomView extends View {
        public int w,x, y, radius, z;
        public Random random = new Random();
        public Paint paint ;
        public CustomView(Context context, int color, int x, int y, int radius,int z,int w) {
            super(context);
            paint = new Paint();
            paint.setColor(color);
        }

        public CustomView(Context context, int color) {
            super(context);
            paint = new Paint();
            paint.setColor(color);
        }

        /**
         * Picks a random dot: x in [0, width - 100), y in [0, height - 200) and radius 10 to 14.
         * Random.nextInt throws if either bound is 0 or less.
         */
        public void generateRandom(){
            DisplayMetrics displayMetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics( displayMetrics );
            int height = displayMetrics.heightPixels;
            int width = displayMetrics.widthPixels;
            int availableWidth = width - 100;
            x = Math.abs(random.nextInt(availableWidth));
            y = Math.abs(random.nextInt(height - 200));
            radius = Math.abs(random.nextInt(5))+10;
        }
        @Override
        public void onDraw(Canvas canvas) {

            // Each draw picks five new random positions, so the dots move whenever the view is
            // redrawn.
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

    /**
     * Same stepping as changeScreenColor, but each call also adds a contrasting dot view. Earlier
     * dot views stay in the layout.
     */
    private void startDummyTest() {
        LoggerSDK.getInstance().log(this,Log.ERROR,TAG,
                "startDummyTest  "," ");

        if (color_Array.length > i) {
            String colorStringValue = ((String) color_Array[i]).toLowerCase();
            switch (colorStringValue) {
                case "white":
                    constraintLayout.setBackgroundColor(Color.WHITE);
                    CustomView customView2 = new CustomView(getApplicationContext(),Color.BLACK);
                    constraintLayout.addView(customView2);
                    lcdColorTextView.setText(getString(R.string.sdk__pixel_test_white));
                    break;
                case "black":
                    constraintLayout.setBackgroundColor(Color.BLACK);
                    CustomView customView = new CustomView(getApplicationContext(),Color.WHITE);
                    constraintLayout.addView(customView);
                    lcdColorTextView.setText(getString(R.string.sdk__pixel_test_black));
                    break;

                default:
                    // Do Nothing in case of invalid color string received
                    break;
            }

        } else {
            setUpResult(10001);
        }
    }
}
