/*
 * Runs a touch test that passes once the screen has held at least two pointers at the same time. A
 * full-screen MultiTouchView draws a circle under each touch point and keeps the largest pointer
 * count seen in pointCounter. A one-second Timer reads that count and returns a result as soon as
 * it reaches two. A Handler shows a "did you touch" dialog after the configured timeout, and its
 * Yes, No and Skip buttons also end the test. Every path that ends the test goes through
 * buildTestResult, which returns at most one result intent and finishes the activity.
 */
package com.pelritix.testlogic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MultiTouchMainScreenActivity extends SDKContainerActivity implements View.OnClickListener {

    public static final String TAG = "MultiTouchmainscreen";
    public TestExecution testExecution;
    /**
     * Test phase: 0 before startTest, 1 while running, 2 once a result has been returned; onResume
     * restarts the timer only in phase 1.
     */
    public int isTestStarted = 0;
    public RelativeLayout touchLayout;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public Button button_next;
    /**
     * Tick budget for the Timer, one tick per second and lowered on each tick; startTest does not
     * reset it, so a restart after a pause continues from the remaining count.
     */
    public int COUNTER_TIME = 10000;
    public Timer timer;
    /**
     * Seconds to wait before asking the user; set in setupTestUI from the test's configured
     * timeout.
     */
    public int timeOut = 0;
    /**
     * Keeps the status checker from stacking a second dialog while one is open; the No button
     * clears it again.
     */
    public boolean isDialogShown = false;
    /**
     * Largest number of simultaneous pointers seen so far; it never goes down while the activity
     * lives.
     */
    public int pointCounter = 0;
    public Handler mHandler;
    public AlertDialog dialog;
    /**
     * Fires timeOut seconds after startRepeatingTask; testExecution starts as null, so the dialog
     * appears unless the timer already set TOUCHED.
     */
    public Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (testExecution != TestExecution.TOUCHED) {
                    if (!isDialogShown) {
                        showConfirmDialog();
                    }
                }
            } catch (Exception e) {

            }
        }
    };

    /**
     * Filled by onTouchEvent and emptied by onDraw after each frame; onDestroy sets it to null,
     * which is why onTouchEvent checks it first.
     */
    public ArrayList<MotionEvent.PointerCoords> cordinateList = new ArrayList<MotionEvent.PointerCoords>();
    public boolean isTestCompleted = false;

    public enum TestExecution {
        INIT, TOUCHED, UNTOUCHED
    }

    //Flag to identify whether the screen is paused or not
    public boolean isPause = false;
    public boolean isTouchEvent = false;

    /**
     * Removes any pending status check, so the dialog cannot pop up after a result was built.
     */
    private void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_activity_multi_touch);
        JsonUtil jsonUtil = new JsonUtil();
        // When edge-to-edge is enabled, the layout draws under the system bars and the listener
        // pads the parent by the bar heights, keeping content clear of the status and navigation
        // bars.
        if (jsonUtil.isEdgeToEdgeSupported(MultiTouchMainScreenActivity.this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_multi_touch_parent), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                    return insets;
                }
            });
        }
        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate ", "");
        // The toolbar's back title reports a cancelled run; the system back key is ignored in
        // onBackPressed.
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                backPressed();
            }
        });

        touchLayout = (RelativeLayout) findViewById(R.id.reletiveLayout_sdk_touchView);
        textView_sdk_test_title = (TextView) findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_instruction = (TextView) findViewById(R.id.textView_sdk_test_instruction);
        button_next = (Button) findViewById(R.id.button_sdk_next);
        button_next.setOnClickListener(this);
        // setupTestUI must run first, because startTest posts to mHandler and uses timeOut, and
        // both are created there.
        setupTestUI();
        try {
            startTest();
        } catch (Exception e) {

        }
    }


    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed ", "");
        Intent onBackPressedIntent = new Intent();
        onBackPressedIntent.putExtra("USER_ACTION", "BACK");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, onBackPressedIntent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, onBackPressedIntent);
        }
        finish();
    }

    public final void setupTestUI() {
        JsonUtil jsonUtil = new JsonUtil();

        textView_sdk_test_title.setText(getString(R.string.sdk__multitouch_test_title));
        textView_sdk_test_instruction.setText(getString(R.string.sdk__multitouch_test_instructionscreen_primaryinfo));
        button_next.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout);
        button_next.setTextColor(getResources().getColor(R.color.primary_color));
        jsonUtil.setButtonShape(this, button_next);

        // The touch view fills touchLayout, so a touch anywhere in that area is counted and drawn.
        View multiTouchView = new MultiTouchView(this);
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        multiTouchView.setLayoutParams(layoutParams);
        touchLayout.addView(multiTouchView);

        timeOut = new JsonUtil().getTestTimeOut(MultiTouchMainScreenActivity.this, mTestId);
        // Created here on the main thread, so the status checker and its dialog run on the UI
        // thread.
        mHandler = new Handler();
        hideSystemUI();
        button_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");
        updateColorConfig();

    }


    private void startRepeatingTask() {
        // timeOut is in seconds and postDelayed takes milliseconds; for example a timeOut of 15
        // posts the check 15000 ms later.
        mHandler.postDelayed(mStatusChecker, timeOut * 1000);
    }

    /**
     * Can be reached from the Handler, the Next button or a restart, so the dialog is built inside
     * runOnUiThread.
     */
    private void showConfirmDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testExecution = TestExecution.INIT;
                AlertDialog.Builder builder = new AlertDialog.Builder(MultiTouchMainScreenActivity.this, R.style.AlertDialogStyle);
                builder.setTitle(getText(R.string.sdk__multitouch_main_test_alert_title_did_you_touch));
                // Not cancelable, so only the Yes, No or Skip button can close it.
                builder.setCancelable(false);
                builder.setMessage(getText(R.string.sdk__multitouch_main_test_alert_message_did_you_touch));
                builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        onClickYes();
                    }
                });

                JsonUtil jsonUtil = new JsonUtil();
                // The Skip button is added only when the configuration allows skipping, and it
                // returns the 10004/117 result pair.
                if (jsonUtil.isSkipVisible(MultiTouchMainScreenActivity.this)) {
                    builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            dialog.dismiss();
                            buildTestResult(10004, 117, null, null);
                        }
                    });
                }

                builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // No re-arms the timeout and clears the flag, so the same question comes
                        // back after another timeOut seconds.
                        startRepeatingTask();
                        isDialogShown = false;
                        dialog.dismiss();
                    }
                });


                dialog = builder.create();
                // Set before show so that a status check firing during display sees the dialog as
                // open.
                isDialogShown = true;
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
                SDKColorConfig sdkColorConfig = new SDKColorConfig(MultiTouchMainScreenActivity.this);
                sdkColorConfig.applyColorToAlertButtons(dialog);
            }

        });
    }

    private void onClickYes() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClickYes ", "pointCounter " + pointCounter);
        // Yes needs more than two recorded pointers: a count of 3 returns 10001/21051, while a
        // count of 2 or less returns 10002/106, with the count as output.
        if (pointCounter > 2) {
            buildTestResult(10001, 21051, pointCounter, null);
        } else {
            buildTestResult(10002, 106, pointCounter, null);
        }
    }

    /**
     * Arms the timeout dialog, marks the test as running and starts a one-second Timer with no
     * initial delay; onResume calls it again after a pause.
     */
    public void startTest() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest ", " ");
        startRepeatingTask();
        isTestStarted = 1;

        timer = new Timer();

        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The check runs on the UI thread, where pointCounter is also updated by touch
                // events.
                MultiTouchMainScreenActivity.this.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // With two or more pointers and budget left, this ends the test on the
                            // next tick; buildTestResult's phase guard makes later ticks no-ops.
                            if (COUNTER_TIME >= 0 && pointCounter >= 2) {   //Finish with success once at least two pointers were seen
                                testExecution = TestExecution.TOUCHED;
                                isTestCompleted = true;
                                buildTestResult(10001, 21051, pointCounter, null);
                            }
                        } catch (Exception e) {

                        }
                        //Decrement the counter on every tick
                        COUNTER_TIME--;
                    }
                });
                // Runs on the Timer thread right after posting the UI work; starting from 10000
                // and losing one per second, it reaches zero after about 10000 ticks.
                if (COUNTER_TIME == 0) {
                    //Counter ran out: mark the test completed and report success if enough pointers were seen
                    if (pointCounter < 2) {
                        // Below two pointers no result is sent here; the test can then end only
                        // through the dialog.
                        isTestCompleted = true;
                    } else {
                        testExecution = TestExecution.TOUCHED;
                        isTestCompleted = true;
                        buildTestResult(10001, 21051, pointCounter, null);
                    }
                    // Stops the ticking once the budget is used up, and clears the reference so
                    // onPause and onDestroy skip it.
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }, 0, 1000);
    }


    /**
     * Guards on phase 2 so that the timer, the dialog buttons and repeated ticks together return
     * only one result; it also cancels any pending dialog before handing the Result to
     * returnResult.
     */
    private void buildTestResult(int resultCode, int failureCode, Object output, Exception error) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildTestResult ", " ");
        if (isTestStarted != 2) {
            isTestStarted = 2;
            stopRepeatingTask();
            Result result = new ResultBuilder().getResult(resultCode, failureCode, output, error, mTestId);
            returnResult(result, false, false);
        }
    }

    /**
     * Packs the Result and the two fatal-dialog flags into a RESULT_OK intent for the parent or
     * the caller, then finishes; this code always passes false for both flags.
     */
    private void returnResult(Result result, boolean isFatalError, boolean fatalUserResponse) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult ", " ");
        Intent returnIntent = new Intent();
        returnIntent.putExtra("execution_output", result);
        returnIntent.putExtra("FATAL_DIALOG_SHOWN", isFatalError);
        returnIntent.putExtra("FATAL_DIALOG_RESPONSE", fatalUserResponse);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, returnIntent);
        } else {
            getParent().setResult(Activity.RESULT_OK, returnIntent);
        }
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume ", " ");
        // isPause is true only after a real pause, so the first onResume after onCreate does not
        // start a second Timer.
        if (isPause) {
            isPause = false;
            // Drops a dialog object that is no longer marked as shown, so a later check does not
            // act on a stale instance.
            if (dialog != null && !isDialogShown) {
                dialog.dismiss();
                dialog = null;
            }
            // Restarts only a test still in progress; once a result is built (phase 2) nothing
            // starts again.
            if (isTestStarted == 1) {
                startTest();
            }
        } else {
            isPause = false;
        }
    }

    /**
     * Left empty so the system back key neither finishes the test nor returns a result.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the stored coordinates and stops both the Timer and the pending dialog check,
        // so neither runs after the activity is gone.
        if (cordinateList != null) {
            cordinateList.clear();
            cordinateList = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (mHandler != null) {
            stopRepeatingTask();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_sdk_next) {
            showConfirmDialog();
        }
    }

    /**
     * Inner view that shares pointCounter, cordinateList and isTouchEvent with the activity:
     * touches record points and redraw, and each draw uses up the recorded points.
     */
    public class MultiTouchView extends View {
        public float STROK_WIDTH = 1;
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public int width, height, radius, myColor = 0;

        public MultiTouchView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        public MultiTouchView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public MultiTouchView(Context context) {
            super(context);
            init();
        }

        public void init() {

            this.width = 0;
            this.height = 0;
            this.radius = 0;
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(STROK_WIDTH);
            // Default circle colour from resources, replaced by the saved preference only in
            // execution mode 0 with colour configuration enabled; that preference falls back to 0
            // when it is not stored.
            myColor = getResources().getColor(R.color.sdk_multitouch_color);
            int executeType = new JsonUtil().getExecutionMode(MultiTouchMainScreenActivity.this);
            if (executeType == 0) {
                if (new JsonUtil().isColorConfigurable(MultiTouchMainScreenActivity.this)) {
                    AppUtils appUtils = new AppUtils(MultiTouchMainScreenActivity.this);
                    myColor = appUtils.getPrefInt("sdk_multitouch_color", 0);
                }
            }
            paint.setColor(myColor);
        }

        @Override
        public void onDraw(Canvas canvas) {
            width = this.getMeasuredWidth();
            height = this.getMeasuredHeight();
            if (width > height) {
                radius = (int) (height * (0.1));
            } else {
                radius = (int) (width * (0.1));
            }
            for (int i = 0; i < cordinateList.size(); i++) {
                canvas.drawCircle(cordinateList.get(i).x, cordinateList.get(i).y, radius, paint);
            }
            // Clearing after drawing means each frame shows only the points from touch events
            // since the previous frame, so circles vanish once touches stop.
            cordinateList.clear();
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            isTouchEvent = true;
            // Single-pointer events never raise the count, and it only grows: with two fingers and
            // then three it becomes 3, and it stays 3 after the fingers lift.
            if (event.getPointerCount() > 1) {
                if (pointCounter < event.getPointerCount()) {
                    pointCounter = event.getPointerCount();
                }
            }
            // Every pointer of the event, including a lone one, is stored so that each finger gets
            // a circle.
            for (int index = 0; index < event.getPointerCount(); index++) {
                MotionEvent.PointerCoords pc = new MotionEvent.PointerCoords();
                event.getPointerCoords(index, pc);
                if (cordinateList != null) {
                    cordinateList.add(pc);
                }
            }
            LoggerSDK.getInstance().log(MultiTouchMainScreenActivity.this, Log.INFO, TAG, "onTouchEvent ", "pointCounter " + pointCounter);
            // Asks for a redraw, so onDraw paints the points just added and then clears them.
            invalidate();
            // Returning true consumes the whole gesture, so the view keeps getting move and
            // pointer-down events for the later fingers.
            return true;
        }

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }
}
