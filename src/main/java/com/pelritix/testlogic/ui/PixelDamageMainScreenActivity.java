/*
 * Runs a full-screen pixel check that fills the screen with white and then black so the user can
 * spot damaged pixels, and reports state 10001 once the colors are done. A CountDownTimer advances
 * the color on each tick, and taps on the container advance it too; both go through
 * changeScreenColor and the shared index i. The tick interval comes from a timeout in the test
 * JSON, and the timer is cancelled on pause and rebuilt on resume from the time left.
 * isTestStarted guards setUpResult and setUpTestError so only the first of them sends a result,
 * and a config error ends the test with state 2 and reason 118.
 */
package com.pelritix.testlogic.ui;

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
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.ui.SDKContainerActivity;

import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class PixelDamageMainScreenActivity extends SDKContainerActivity implements View.OnClickListener {
    public static final String TAG = "PixelSDKActivity";
    /**
     * Index into color_Array of the next color to show. Each tick or tap advances it, and past the
     * last color it means the test is over.
     */
    public int i = 0;
    public Object[] color_Array;
    public ConstraintLayout constraintLayout;
    public AppCompatTextView lcdColorTextView;
    /**
     * Despite the name, this holds milliseconds left as passed to onTick, and it seeds the timer
     * rebuilt in onResume.
     */
    public long remainingSeconds;
    /**
     * Total timer length in milliseconds, recomputed in onCreate from COUNTER_TIME.
     */
    public long milisecondsFuture = 8500;
    public ScreenColorTestTimer screenColorTestTimer;
    /**
     * 0 before start, 1 while running, and 2 once a result has been sent.
     */
    public int isTestStarted = 0;
    /**
     * Seconds each color is shown: 2 unless the config gives a positive timeout.
     */
    public int COUNTER_TIME = 2;
    public boolean isPause = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On Android P and later the window extends into the display cutout on the short edges, so
        // the test color covers as much of the panel as the window can.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");
        hideSystemUI();
        setContentView(R.layout.sdk__execution_activity_set_two);
        constraintLayout = findViewById(R.id.constraintLayout_sdk_container);
        lcdColorTextView = findViewById(R.id.textView_sdk_lcdColorText);
        if(getIntent() != null){
            // The first element of extra_input is cast to Integer as the test id. A missing extra
            // leaves mTestId unchanged.
            Object[] extraInput = (Object[]) getIntent().getSerializableExtra("extra_input");
            if(extraInput!=null){
                mTestId = (Integer) extraInput[0];
            }
            // Colors are shown in this order. changeScreenColor only handles these two names, and
            // any other would be passed over without changing the screen.
            color_Array = new Object[2];
            color_Array[0] = "white";
            color_Array[1] = "black";
        }
        constraintLayout.setOnClickListener(this);
        try {
            // A parse failure of testJson, including a matching test with no timeout, is caught
            // below and ends the test through setUpTestError.
            COUNTER_TIME = getCounterTime(testJson);
            if(COUNTER_TIME <=0)
            { COUNTER_TIME = 2; }
            //Adding extra 500 millis for buffer to wait after both color
            milisecondsFuture = color_Array.length * (COUNTER_TIME * 1000) + 500;
            isTestStarted = 1;
            // Example: a timeout of 3 gives 2 * 3000 + 500 = 6500 ms with a tick every 3000 ms.
            // The first tick comes at start and shows white, the next at about 3000 ms shows
            // black, and onFinish at 6500 ms reports 10001. Any tick after black finds i past the
            // array and reports the same result.
            screenColorTestTimer = new ScreenColorTestTimer(milisecondsFuture, COUNTER_TIME * 1000);
            screenColorTestTimer.start();
        } catch (Exception e) {
            setUpTestError(e);
        }
    }

    /**
     * Scans config.tests for entries with testID 2020 that have a config, and takes their timeout.
     * With several matches the last one wins, and with none the current COUNTER_TIME comes back
     * unchanged. It writes COUNTER_TIME as well as returning it, so onCreate's check for zero or
     * less is what restores the default.
     */
    public final int getCounterTime (String testJson) throws Exception {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpTestConfig ",
                "testJson " + testJson);
        JSONObject jsonObject = new JSONObject(testJson);
        if (jsonObject.has("config")) {
            JSONObject configObject = jsonObject.getJSONObject("config");
            if (configObject.has("tests")){
                JSONArray testsArray = configObject.getJSONArray("tests");
                for(int j=0; j<testsArray.length();j++){
                    JSONObject testObject = testsArray.getJSONObject(j);
                    if (testObject.has("testID") && testObject.getInt("testID") == 2020
                            && testObject.has("config")){
                        JSONObject configObject1 = testObject.getJSONObject("config");
                        COUNTER_TIME = configObject1.getInt("timeout");
                    }
                }
            }
        }
        return COUNTER_TIME;
    }


    @Override
    public void onClick(View v) {
        // A tap shows color i and moves on, just as a tick does, so tapping past black ends the
        // test early with 10001. The timer keeps running until finishTest cancels it, and the
        // guard in setUpResult stops a second result.
        if (v.getId() == R.id.constraintLayout_sdk_container) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick", "constraintLayout_sdk_container");
            changeScreenColor();
                i++;
        }
    }

    /**
     * The timer is created on the main thread in onCreate and onResume, so its callbacks share i
     * with onClick on that one thread.
     */
    public class ScreenColorTestTimer extends CountDownTimer {
        public ScreenColorTestTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Reports 10001 directly, whatever color i points at.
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

    private void changeScreenColor() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "changeScreenColor", "");
        // When i equals the array length both colors were shown, so this call ends the test
        // instead of drawing.
        if (color_Array.length > i) {
            switch (((String) color_Array[i]).toLowerCase()) {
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
    private void setUpResult(int testResultState) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState);
        // finishTest cancels the timer and resets i before the state flips to 2, so no later tick
        // or tap can send a second Result.
        if (isTestStarted != 2) {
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
     * Sends the Result under execution_output with both fatal-dialog flags false, on the parent if
     * there is one, and finishes with RESULT_OK.
     */
    private void returnResult(final Result finalResult, boolean showDialog, boolean isFatal) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult", "");
        Intent intent_ = new Intent();
        intent_.putExtra("execution_output", finalResult);
        intent_.putExtra("FATAL_DIALOG_SHOWN", showDialog);
        intent_.putExtra("FATAL_DIALOG_RESPONSE", isFatal);
        if (getParent() == null) {
            setResult(RESULT_OK, intent_);
        } else {
            getParent().setResult(RESULT_OK, intent_);
        }
        finish();
    }

    /**
     * Any exception from cancelling is swallowed so the caller still goes on to send its result.
     */
    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "finishTest  ", " ");
            remainingSeconds = 0;
            i = 0;
            if(screenColorTestTimer!=null){
                screenColorTestTimer.cancel();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Sends state 2 with reason 118 and the exception attached, under the same once-only guard as
     * setUpResult.
     */
    private void setUpTestError(Exception e) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpTestError  ", " error message " + e.getMessage());

        if (isTestStarted != 2) {
            finishTest();
            isTestStarted = 2;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setException(e);
            result.setTestResult(2);
            result.setReasonCode(118);
            returnResult(result, false, false);
        } else {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }

    }

    @Override
    public void onBackPressed() {
        // disable back button
    }

    @Override
    public void onPause() {
        // Cancelling and nulling the timer stops color changes while hidden. i and
        // remainingSeconds keep their values for onResume.
        super.onPause();
        isPause = true;
        if (screenColorTestTimer != null) {
            screenColorTestTimer.cancel();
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
            // Example: with 2-second colors (4500 ms total), a pause after the first tick leaves i
            // at 1 and about 4500 ms left. Resume steps i back to 0, and the new timer's immediate
            // tick shows white again.
            screenColorTestTimer = new ScreenColorTestTimer(remainingSeconds, COUNTER_TIME * 1000);
            screenColorTestTimer.start();
        }
    }

    /**
     * Works like changeScreenColor but also adds a CustomView that draws dots in the opposite
     * color on the background. It does not advance i, and each call adds another view to the
     * container.
     */
    public final void startDummyTest(){
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startDummyTest  ", " ");
        if (color_Array.length > i) {
            switch (((String) color_Array[i]).toLowerCase()) {

                case "white":
                    constraintLayout.setBackgroundColor(Color.WHITE);
                    constraintLayout.addView(new CustomView(getApplicationContext(), Color.BLACK));
                    lcdColorTextView.setText(getString(R.string.sdk__pixel_test_white));
                    break;
                case "black":
                    constraintLayout.setBackgroundColor(Color.BLACK);
                    constraintLayout.addView(new CustomView(getApplicationContext(), Color.WHITE));
                    lcdColorTextView.setText(getString(R.string.sdk__pixel_test_black));
                    break;
            }
        } else {
            setUpResult(10001);
        }
    }

    /**
     * Draws five filled circles of radius 10 to 14 pixels at random spots each time it is drawn,
     * so their positions change on every redraw.
     */
    public class CustomView extends View {
        public Paint paint;
        public int x, y, w, z;
        public int radius;
        public Random random;
        public CustomView(Context context, int color) {
            super(context);
            random = new Random();
            paint = new Paint();
            paint.setColor(color);
        }
        public CustomView(Context context, int color, int x, int y, int w, int z, int radius) {
            super(context);
            random = new Random();
            paint = new Paint();
            paint.setColor(color);

        }
        public void generateRandom() {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Display display = getWindowManager().getDefaultDisplay();
            display.getMetrics(displayMetrics);
            int heightInPixels = displayMetrics.heightPixels;
            int widthInPixels = displayMetrics.widthPixels;
            // The 100 and 200 pixel margins keep circle centers away from the right and bottom
            // edges. For example, a 1080 x 2340 display gives x from 0 to 979 and y from 0 to
            // 2139.
            widthInPixels = widthInPixels - 100;
            heightInPixels = heightInPixels - 200;
            this.x = Math.abs(random.nextInt(widthInPixels));
            this.y = Math.abs(random.nextInt(heightInPixels));
            this.radius = Math.abs(random.nextInt(5)) + 10;
        }
        @Override
        public void onDraw(Canvas canvas) {
            // Each generateRandom call overwrites x, y and radius, so every circle gets fresh
            // values and only the last set stays in the fields.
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
