package com.pelritix.testlogic.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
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

/**
 * Same color sequence as LCDColorMainScreenActivity, but it first checks the fold state. It runs
 * only on a normal device, and a flat or half-opened device gets a dialog instead.
 */
public class LCDColorSDKActivity extends SDKContainerActivity implements View.OnClickListener {
    public static final String TAG = "LCDColorSDKActivity";
    public ScreenColorTestTimer screenColorTestTimer;
    /**
     * Milliseconds left as of the last tick, despite the name; onResume restarts the timer from
     * this value.
     */
    public long remainingSeconds;
    public ConstraintLayout constraintLayout;
    /**
     * Index of the next color. Ticks and taps both advance it, so a tap skips one tick's color.
     */
    public int i = 0;
    public long milisecondsFuture = 8500;
    /**
     * 0 before start, 1 while running, 2 once a result has gone out; 2 blocks every later result.
     */
    public int isTestStarted = 0;
    public AppCompatTextView lcdColorTextView;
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
        LoggerSDK.getInstance().log(LCDColorSDKActivity.this, Log.INFO, TAG, "onCreate", " ");
        hideSystemUI();
        setContentView(R.layout.sdk__execution_activity_set_two);
        constraintLayout = findViewById(R.id.constraintLayout_sdk_container);
        lcdColorTextView = findViewById(R.id.textView_sdk_lcdColorText);
        if (getIntent() != null) {
            mTestId = 2003;
            COUNTER_TIME = new JsonUtil().getTestTimeOut(this, mTestId);
            // A non-positive timeout falls back to 2 seconds, so the tick interval stays positive.
            if (COUNTER_TIME <= 0)
                COUNTER_TIME = 2;
            color_Array = new Object[]{"red", "green", "blue", "yellow"};
        }
        // Any state other than the three checked here starts neither the timer nor a dialog.
        String deviceState = getDeviceState();
        if (deviceState.equals("NORMAL_DEVICE")) {
            // One interval per color plus 500 ms for the last color. For example, 4 colors at 2 s
            // give 4 × 2000 + 500 = 8500.
            milisecondsFuture = (color_Array.length * (COUNTER_TIME * 1000)) + 500;
            constraintLayout.setOnClickListener(this);
            try {
                isTestStarted = 1;
                screenColorTestTimer = new ScreenColorTestTimer(milisecondsFuture, COUNTER_TIME * 1000);
                screenColorTestTimer.start();
            } catch (Exception e) {
                setUpTestError(e);
            }
        } else if (deviceState.equals("FLAT")) {
            showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__lcd_color_test_title));
        } else if (deviceState.equals("HALF_OPENED")) {
            showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__lcd_color_test_title));
        }
    }

    /**
     * The dialog is not cancelable, so one of its buttons must settle the result. Both buttons use
     * reason 151: OK gives 10004 and the other button gives 10002.
     */
    public void showSensorForScreenNeedToBeInFoldState(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(LCDColorSDKActivity.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.sdk__message_device_need_folded_state));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            buildTestResult(10004, 151, null, null);
        });
        int executionMode = new JsonUtil().getExecutionMode(LCDColorSDKActivity.this);
        // Execution mode 0 uses the sdk__generic_i_cant label and any other mode uses
        // sdk__generic_fail; the result is 10002 either way.
        builder.setNegativeButton(executionMode == 0 ? getString(R.string.sdk__generic_i_cant) : getString(R.string.sdk__generic_fail), (dialog, which) -> {
            dialog.dismiss();
            buildTestResult(10002, 151, null, null);
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        // Styled after show(), since an AlertDialog creates its buttons only when it is shown.
        SDKColorConfig config = new SDKColorConfig(this);
        config.applyColorToAlertButtons(dialog);
    }

    /**
     * Guarded by isTestStarted like setUpResult, but cancels no timer, because the fold-dialog
     * path starts none in onCreate.
     */
    private void buildTestResult(int result, int reasonCode, Object SENSOR_MANUALLY, Exception exception) {
        if (isTestStarted != 2) {
            isTestStarted = 2;
            ResultBuilder resultBuilder = new ResultBuilder();
            Result confirmResult = resultBuilder.getResult(result, reasonCode, SENSOR_MANUALLY, exception, mTestId);
            Log.e("DSDK-6641", "LCD ColorSDK act buildTestResult confirmResult " + confirmResult.toJSON());
            try {
                // An exception here is only printed. isTestStarted is already 2, so no later
                // result is sent.
                returnResult(confirmResult, false, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.constraintLayout_sdk_container) {
            LoggerSDK.getInstance().log(LCDColorSDKActivity.this, Log.INFO, TAG, "onClick", "constraintLayout_sdk_container ");
            changeScreenColor();
            i++;
        }
    }

    /**
     * Paints color_Array[i], or reports 10001 once i is past the last entry. An unmatched name
     * changes nothing but still uses up a step.
     */
    private void changeScreenColor() {
        LoggerSDK.getInstance().log(LCDColorSDKActivity.this, Log.INFO, TAG, "changeScreenColor", " ");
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
                // These cases set only the background and keep the previous label.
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
     * Only the first call stops the timer and returns a result; taps, ticks and onFinish can all
     * reach this.
     */
    private void setUpResult(int testResultState) {
        LoggerSDK.getInstance().log(LCDColorSDKActivity.this, Log.INFO, TAG, "setUpResult  ", " testResultState " + testResultState);
        if (isTestStarted != 2) {
            finishTest();
            isTestStarted = 2;
            Result result = new Result();
            result.setTestId(mTestId);
            result.setTestResult(testResultState);
            returnResult(result, false, false);
        } else {
            LoggerSDK.getInstance().log(LCDColorSDKActivity.this, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    private void finishTest() {
        try {
            LoggerSDK.getInstance().log(LCDColorSDKActivity.this, Log.INFO, TAG, "finishTest  ", " ");
            remainingSeconds = 0;
            i = 0;
            if (screenColorTestTimer != null) {
                screenColorTestTimer.cancel();
            }
        } catch (Exception e) {

        }
    }

    private void setUpTestError(Exception exception) {
        LoggerSDK.getInstance().log(LCDColorSDKActivity.this, Log.ERROR, TAG, "setUpTestError  ", " error message " + exception.getMessage());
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
            LoggerSDK.getInstance().log(LCDColorSDKActivity.this, Log.INFO, TAG, "setUpResult  ", "isTestStarted is " + isTestStarted);
        }
    }

    /**
     * -1 is Activity.RESULT_OK. When embedded, the result is set on the parent so the caller
     * receives it.
     */
    private void returnResult(Result resultMessage, boolean fatalDialogShown, boolean fatalDialogResponse) {
        LoggerSDK.getInstance().log(LCDColorSDKActivity.this, Log.INFO, TAG, "returnResult", " ");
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
     * Back is ignored so the test cannot end without a result.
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
            // Nulled so finishTest and the next onPause skip the canceled timer.
            screenColorTestTimer = null;
        }
    }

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
            screenColorTestTimer = new ScreenColorTestTimer(remainingSeconds, COUNTER_TIME * 1000);
            screenColorTestTimer.start();
        }
    }

}
