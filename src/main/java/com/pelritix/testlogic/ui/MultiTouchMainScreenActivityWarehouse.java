/*
 * Runs a timed multi-touch check. A full-screen custom view records the largest number of pointers
 * down at once and draws a filled circle under each. A one-second timer ends the test once at
 * least two pointers have been seen or the countdown reaches zero. onCreate builds the UI and
 * reads the timeout, then starts the timer only when the device supports the feature and reports a
 * state other than NORMAL_DEVICE or HALF_OPENED; otherwise a dialog ends the test. Skip, fail, the
 * dialogs and the timer all go through buildTestResult, which acts once and then either asks the
 * fatal-test question or hands the Result back through setResult and finish. onPause stops the
 * timer, and onResume restarts it if the test is still running.
 */
package com.pelritix.testlogic.ui;

import android.app.Activity;
import android.content.Context;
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
import com.pelritix.communicator.QCBCommunicator;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MultiTouchMainScreenActivityWarehouse extends SDKContainerActivity implements View.OnClickListener, QCBCommunicator.QCBCommunicatorListener { //MULTITOUCH
    public static final String TAG = "MultiTouchSDKActivity";
    /**
     * Drives startTest's one-second tick. It is cancelled and set to null on pass, timeout, pause
     * and close-all, so a non-null value means a countdown is scheduled.
     */
    public Timer timer;
    // 0 = not started, 1 = running, 2 = result already built
    public int isTestStarted = 0;
    public RelativeLayout touchLayout;
    /**
     * Seconds left. onCreate replaces 15 with the configured timeout before any timer starts, and
     * each tick lowers it by one.
     */
    public int timeOut = 15;
    /**
     * Largest simultaneous pointer count seen so far. Only events with more than one pointer raise
     * it, so it stays 0 until a two-finger touch; touches of 1, 3 and then 2 pointers leave it at
     * 3.
     */
    public int pointCounter = 0;
    /**
     * Positions from touch events since the last draw. onTouchEvent fills the list and onDraw
     * empties it after drawing.
     */
    public ArrayList<MotionEvent.PointerCoords> cordinateList = new ArrayList<>();
    public Handler mHandler;
    /**
     * Set in onPause so that onResume can tell a return from pause apart from the first resume
     * after onCreate.
     */
    public boolean isPause = false;
    public boolean isTouchEvent = false;

    public Button button_fail;
    public TextView textView_sdk_skip, textView_sdk_test_title, textView_sdk_test_instruction;

    public JsonUtil jsonUtil = new JsonUtil();

    public TestExecution testExecution;

    /**
     * In this class only TOUCHED is ever assigned, each time just before a passing result is
     * built.
     */
    public enum TestExecution {
        INIT,
        TOUCHED,
        UNTOUCHED

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_activity_multi_touch_boh);
        // For edge-to-edge, the parent is padded by the system-bar insets at top and bottom so
        // content stays clear of the bars; the side padding is set to 0.
        if (new JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_multi_touch_parent), new OnApplyWindowInsetsListener() {
                @Override
                public @NonNull
                WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                    return insets;
                }
            });
        }
        updateToolBar();

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate ", "");
        // button_warehouse_sdk_close_all is not assigned in this class, so it must already be
        // non-null here or onCreate throws.
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAll();
            }
        });
        textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction);
        textView_sdk_skip = findViewById(R.id.textView_sdk_skip);
        button_fail = findViewById(R.id.button_warehouse_result_sdk_fail);

        button_fail.setOnClickListener(this);
        textView_sdk_skip.setOnClickListener(this);
        touchLayout = findViewById(R.id.reletiveLayout_sdk_touchView);
        // The drawing view is added in code and fills the touch area, so every touch there reaches
        // its onTouchEvent.
        MultiTouchView multiTouchView = new MultiTouchView(this);
        multiTouchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchLayout.addView(multiTouchView);

        // The QCB listener is registered only when QCB is running; closeAll and returnResult
        // deregister it unconditionally.
        if (isQCBRunning()) {
            QCBCommunicator.getInstance().setListener(this);
        }
          // setUpUI uses the views found above, so it has to run after those lookups.
          setUpUI();
        // The timeout must be set before startTest, because the first tick runs at once with this
        // value.
        timeOut = new JsonUtil().getTestTimeOut(this, super.mTestId);

        // Devices reporting NORMAL_DEVICE or HALF_OPENED get the unfold dialog instead of the
        // test, and any other state starts the timer. An exception from startTest is caught and
        // ignored, which leaves the screen open with no countdown.
        if (new AppUtils(this).isFeatureSupportedOnDevice(this, 2010)) {
            if (getDeviceState().equals("NORMAL_DEVICE")) {
                showSensorForScreenNeedToBeInUnFoldState(getString(R.string.sdk__multitouch_main_test_title));
            }else if (getDeviceState().equals("HALF_OPENED")) {
                showSensorForScreenNeedToBeInUnFoldState(getString(R.string.sdk__multitouch_main_test_title));
            } else
                try {
                    startTest();
                } catch (Exception ex) {
                }
        } else {
            showFeatureNotAvailableDialog(getString(R.string.sdk__multitouch_main_test_title));
        }
    }

    /**
     * The dialog cannot be cancelled and its only button ends the test. No timer is running at
     * this point, because startTest was not called.
     */
    public void showFeatureNotAvailableDialog(String title) {
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(MultiTouchMainScreenActivityWarehouse.this, R.style.AlertDialogStyle);
        confirmationDialogBuilder.setCancelable(false);
        confirmationDialogBuilder.setTitle(title);
        confirmationDialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_feature_not_available));
        confirmationDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            buildTestResult(10004, 113, null, null);

        });
        confirmationDialogBuilder.show();
    }

    /**
     * Both buttons end the test, each with its own result codes. The negative button's label
     * depends on whether the execution mode is 0.
     */
    public void showSensorForScreenNeedToBeInUnFoldState(String title) {
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(MultiTouchMainScreenActivityWarehouse.this, R.style.AlertDialogStyle);
        confirmationDialogBuilder.setCancelable(false);
        confirmationDialogBuilder.setTitle(title);
        confirmationDialogBuilder.setMessage(getString(R.string.sdk__message_device_need_unfolded_state));
        confirmationDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            buildTestResult(10004, 152, null, null);
        });
        confirmationDialogBuilder.setNegativeButton(new JsonUtil().getExecutionMode(this) == 0 ? getString(R.string.sdk__generic_i_cant) : getString(R.string.sdk__generic_fail),
                (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                    buildTestResult(10002, 152, null, null);
                });
        confirmationDialogBuilder.show();
    }

    /**
     * Stops the countdown so no further ticks are scheduled, then reports RESULT_CANCELED with
     * USER_ACTION set to CLOSE_ALL.
     */
    @Override
    public void closeAll() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("USER_ACTION", "CLOSE_ALL");
        // An activity embedded in a parent reports through that parent; otherwise it reports
        // through its own setResult.
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    private void setUpUI() {
        JsonUtil jsonUtil = new JsonUtil();
        // INVISIBLE hides the skip link but keeps its space in the layout.
        if (!jsonUtil.isSkipVisible(MultiTouchMainScreenActivityWarehouse.this))
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        textView_sdk_test_title.setText(getString(R.string.sdk__multitouch_main_test_title));
        textView_sdk_test_instruction.setText(getString(R.string.sdk__multitouch_main_test_instructionscreen_primaryinfo));
        jsonUtil.setButtonShape(this, button_fail);
    }

    /**
     * Each call creates a new Timer with a delay of 0, so one tick runs at once and then one every
     * 1000 ms. timeOut is not reset here, so a restart from onResume continues with the seconds
     * that remain.
     */
    public void startTest() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest ", " ");
        isTestStarted = 1;
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The tick's work is posted to the UI thread because it reads counts written by
                // the touch view and may finish the activity.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The test passes early once two or more simultaneous pointers have
                            // been seen; timeOut >= 0 keeps this check from firing after the
                            // countdown has gone below zero.
                            if (timeOut >= 0 && pointCounter >= 2) {
                                testExecution = TestExecution.TOUCHED;
                                if (timer != null) {
                                    timer.cancel();
                                    timer = null;
                                }
                                buildTestResult(10001, 21051, pointCounter, null);
                            }
                        } catch (Exception e) {

                        }
                        // The decrement still runs after an early pass, and any second
                        // buildTestResult call is ignored by the isTestStarted latch. With timeOut
                        // 15, the tick at 0 s lowers it to 14 and the tick at 14 s lowers it to 0,
                        // so the test ends 14 seconds after it starts.
                        timeOut--;
                        if (timeOut == 0) {
                            // At zero, fewer than two pointers gives a fail result.
                            if(pointCounter<2)
                            {
                                buildTestResult(10002, 108, null, null);
                            }else{
                                testExecution = TestExecution.TOUCHED;
                                buildTestResult(10001, 21051, pointCounter, null);
                            }
                            if (timer != null) {
                                timer.cancel();
                                timer = null;
                            }
                        }
                    }
                });
            }
        }, 0, 1000);
    }

    /**
     * As an inner class, the view writes the activity's pointCounter and cordinateList directly.
     * It only counts and draws; the timer decides when the test ends.
     */
    public class MultiTouchView extends View {
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public float STROK_WIDTH = 1;
        public int width, height, radius;


        public MultiTouchView(Context context) {
            super(context);
            init();
        }

        public MultiTouchView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public MultiTouchView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
            init();
        }

        /**
         * Sets up the shared paint once; width, height and radius are recomputed on every draw.
         */
        public void init() {
            width = 0;
            height = 0;
            radius = 0;
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(STROK_WIDTH);
            int color = getResources().getColor(R.color.sdk_multitouch_color);
            paint.setColor(color);

        }

        @Override
        public void onDraw(Canvas canvas) {
            width = getMeasuredWidth();
            height = getMeasuredHeight();
            // The radius is 10% of the shorter side, so a 1080×2000 view gives 108 px.
            radius = (int) (width <= height ? width * 0.1 : height * 0.1);

            for (int i = 0; i < cordinateList.size(); i++) {
                canvas.drawCircle(cordinateList.get(i).x, cordinateList.get(i).y, radius, paint);
            }
            // Because the list is cleared after drawing, circles disappear on the next redraw
            // unless new touch events add points.
            cordinateList.clear();

        }

        /**
         * Takes the size the parent offers regardless of the spec mode, so with MATCH_PARENT the
         * view fills the touch layout.
         */
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            //set measuredDimension here
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            isTouchEvent = true;
            // The counter only grows, so lifting fingers never lowers a count already reached.
            if(event.getPointerCount() >1) {
                if (pointCounter < event.getPointerCount()) {
                    pointCounter = event.getPointerCount();
                }
            }
            for (int i = 0; i < event.getPointerCount(); i++) {
                // A new PointerCoords is needed for each pointer because the list keeps the
                // objects until onDraw; reusing one object would leave every entry holding the
                // last pointer's position.
                MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                event.getPointerCoords(i, pointerCoords);
                if (cordinateList != null) {
                    cordinateList.add(pointerCoords);
                }
            }
            invalidate();
            // Returning true claims the gesture, so the later MOVE and UP events keep arriving
            // here and update the circles.
            return true;
        }

    }

    @Override
    public void onClick(View view) {
        // Skip and fail both go through buildTestResult, so a click after a result has already
        // been built only logs and, for fail, restyles the button.
        if (view.getId() == R.id.textView_sdk_skip) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick ", " textView_sdk_skip");
            buildTestResult(10004, 117, null, null);
        } else if (view.getId() == R.id.button_warehouse_result_sdk_fail) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail");
            button_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(this, button_fail);
            buildTestResult(10002, 106, null, null);
        }
    }

    /**
     * Acts only once: the first call sets isTestStarted to 2, and later calls from the timer,
     * dialogs or buttons are ignored. Setting 2 also stops onResume from restarting the timer. A
     * result with getTestResult() of 0, for a test that JsonUtil marks fatal and in execution mode
     * 1, 5 or 6, goes to the fatal-test dialog. Every other result is returned at once, and so is
     * any result whose check throws.
     */
    public final void buildTestResult(int testResultCode, int testReasonCode, Object testSuccessObject, Exception e) {
        if (isTestStarted!=2) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick ", "buildTestResult");
            isTestStarted = 2;
            Result result = new ResultBuilder().getResult(testResultCode, testReasonCode, testSuccessObject, e, mTestId);
            try {
                if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) && (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5 || new JsonUtil().getExecutionMode(this) == 6)) {
                    showFatalTestContinueDialog(result);
                } else {
                    returnResult(result, false, false);
                }
            } catch (Exception e1) {
                returnResult(result, false, false);
            }
        }
    }

    /**
     * FATAL_DIALOG_SHOWN records whether the fatal dialog was used, and FATAL_DIALOG_RESPONSE
     * carries the user's answer to it.
     */
    private void returnResult(Result result, boolean isFatalTestDialogRequired, boolean isFatalTestQuitConfirmed) {
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalTestDialogRequired);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isFatalTestQuitConfirmed);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void showFatalTestContinueDialog(Result result) {
        AlertDialog.Builder confirmationDialogBuilder = new AlertDialog.Builder(MultiTouchMainScreenActivityWarehouse.this, R.style.AlertDialogStyle);
        confirmationDialogBuilder.setCancelable(false);
        confirmationDialogBuilder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        confirmationDialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        confirmationDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialogInterface, i) -> {
            HashMap<String, Object> hashMap;
            // The existing data is cast to HashMap, so any other type of data throws a
            // ClassCastException here.
            if (result.getData() != null) {
                hashMap = (HashMap<String, Object>) result.getData();
                hashMap.put("isEarlyExit", true);
                result.setData(null);
            } else {
                hashMap = new HashMap<String, Object>();
                hashMap.put("isEarlyExit", true);
            }
            result.setData(hashMap);
            returnResult(result, true, true);

        });
        confirmationDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_no), (dialogInterface, i) -> {
            HashMap<String, Object> hashMap;
            if (result.getData() != null) {
                hashMap = (HashMap<String, Object>) result.getData();
                hashMap.put("isEarlyExit", false);
                result.setData(null);
            } else {
                hashMap = new HashMap<String, Object>();
                hashMap.put("isEarlyExit", false);
            }
            result.setData(hashMap);
            returnResult(result, true, false);
        });
        confirmationDialogBuilder.show();
    }

    /**
     * Back is ignored, so the test ends only through its buttons, its dialogs or the timer.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onPause() {
        super.onPause();
        // The countdown stops while paused, but timeOut keeps its value.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isPause = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
            // Only a running test restarts. A finished test (2), or one never started (0, for
            // example while a dialog is showing), stays as it is.
            if (isTestStarted == 1) {
                startTest();
            }

        } else {

            isPause = false;
        }
    }

    @Override
    public void isQCBStarted(boolean status) {
        // When QCB reports that it did not start, qcbGif is hidden if it exists.
        if (!status && qcbGif != null) {
            qcbGif.setVisibility(View.GONE);
        }
    }
}
