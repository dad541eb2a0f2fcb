/*
 * Shows a waiting screen with a looping progress animation while a background quick-check test
 * runs, and checks the stored result for test 10003 once per second through a countdown timer. A
 * tick ends the wait early once that result exists with a reason code other than 116. When the
 * countdown runs out with the code still 116, the background test is stopped. The close button and
 * the timer both stop the test through the same choice between the parallel and the single runner,
 * and each exit path cancels the timer before finishing.
 */
package com.pelritix.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.testlogic.QCBParallelExecution;
import com.pelritix.testlogic.QuickCheckBackgroundTest;
import com.pelritix.util.AppUtils;
import com.pelritix.util.DBUtil;

public class BackgroundTestActivity extends SDKContainerActivity {

    public static int EXECUTION_COUNTDOWN_INTERVAL = 1000;

    /**
     * Holds the running countdown; cancelTimer sets it to null, so null means no timer is active
     * and repeated cancels do nothing.
     */
    public ExecutionTimer executionTimer;
    public LottieAnimationView animationView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d("BackgroundTestActivity", "onCreate");
        setContentView(R.layout.sdk__execution_activity_bg_waiting_screen);
        animationView = findViewById(R.id.animationView);
        updateToolBar();
        startTimer();
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });
        animationView.setAnimation(R.raw.circular_progress_bar);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
    }

    /**
     * The back key is swallowed, so the screen closes only through the close button, an early tick
     * result or the end of the countdown.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onDestroy() {
        // Cancelling before super.onDestroy keeps pending ticks from reading the database and
        // calling finish on a destroyed activity.
        cancelTimer();
        super.onDestroy();
    }

    /**
     * When we forcefully close test
     */
    @Override
    public void closeAll() {
        if(new AppUtils(this).isParallelSupported()){
            QCBParallelExecution.Companion.getInstance(this).stopBGTest(this, 4, 0);
        }else {
            QuickCheckBackgroundTest.getInstance().stopBGTest(this, 4, 0);
        }
        cancelTimer();
        finish();
    }

    private void cancelTimer() {
        Log.e("QCB_CHECK", "qcb act cancelTimer");
        if (executionTimer != null) {
            LoggerSDK.getInstance().dbLogs("QCB background cancelTimer");
            executionTimer.cancel();
            executionTimer = null;
        }
    }

    public class ExecutionTimer extends CountDownTimer {

        public ExecutionTimer(long totalTime, long interval) {
            super(totalTime, interval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            LoggerSDK.getInstance().dbLogs("QCB background waiting act tick");
            Log.e("QCB_CHECK", "qcb act tick");

            // The result is read fresh on every tick; a null result keeps waiting until the
            // countdown ends.
            Result resultExecutionTest = new DBUtil().getTestResult(BackgroundTestActivity.this, 10003);
            if(resultExecutionTest != null) {
                if (resultExecutionTest.getReasonCode() != 116) {
                    Log.e("QCB_CHECK", "qcb act tick qcb result reaosn code is not never executed");
                    LoggerSDK.getInstance().dbLogs("QCB SDkContainer qcb is never executed");
                    onFinish();   //A stored result other than "never executed" means waiting can stop
                }
            }
        }

        @Override
        public void onFinish() {
            LoggerSDK.getInstance().dbLogs("QCB background waiting finish");
            // Cancelling first stops further ticks, because onTick itself calls onFinish early;
            // the second cancelTimer below then finds the field null and does nothing.
            cancelTimer();

            Result resultExecutionTest = new DBUtil().getTestResult(BackgroundTestActivity.this, 10003);
            if (resultExecutionTest != null && resultExecutionTest.getReasonCode() == 116) {   //Still never executed: stop background test and cancel timer
                LoggerSDK.getInstance().dbLogs("QCB SDkContainer qcb is never executed");
                if(new AppUtils(BackgroundTestActivity.this).isParallelSupported()){
                    QCBParallelExecution.Companion.getInstance(BackgroundTestActivity.this).stopBGTest(BackgroundTestActivity.this, 4, 0);
                }else {
                    QuickCheckBackgroundTest.getInstance().stopBGTest(BackgroundTestActivity.this, 4, 0);
                }
                cancelTimer();
            }
            // Finishes in every case, including a null result or one whose code is no longer 116.
            finish();
        }
    }

    /**
     * The wait is 20 seconds when parallel execution is supported and 60 seconds otherwise, which
     * gives about 20 or 60 one-second ticks.
     */
    private void startTimer() {
        if(new AppUtils(this).isParallelSupported()){
            executionTimer = new ExecutionTimer(20 * 1000, EXECUTION_COUNTDOWN_INTERVAL);
        }else {
            executionTimer = new ExecutionTimer(60 * 1000, EXECUTION_COUNTDOWN_INTERVAL);
        }
        executionTimer.start();
    }
}
