/*
 * Runs a stylus grid test: the configured size sets a grid of rows and columns, TouchView draws
 * it, and each stylus contact marks the cell under the pen as filled and stops drawing it. Once
 * the filled share reaches the configured threshold, a pass is reported. After each pen lift or
 * dialog OK, mStatusChecker is posted on mHandler for COUNTER_TIME seconds, and if the pen stays
 * idle it asks whether the S Pen is damaged. Every outcome goes through buildTestResult, which
 * uses isTestStarted == 2 so that only the first result is returned, either directly or after a
 * fatal-test dialog.
 */
package com.pelritix.testlogic.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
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
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * S Pen Grid Test
 */
public class SPenGridSDKActivity extends SDKContainerActivity {
    public static final String TAG = "SPenGridSDKActivity";
    public TextView timerValueTextView;
    public Handler mHandler;
    /**
     * INIT while a dialog is up, TOUCHED while the pen is down, UNTOUCHED after a lift or a dialog
     * dismissal; mStatusChecker prompts only in UNTOUCHED.
     */
    public TestExecution testExecution;
    /**
     * Unfilled-cell count reported as "Remaining blocks"; set in onTouchEvent when the threshold
     * is reached, and increased by counting loops in onClickYes and ScreenTouchTimer.onFinish.
     */
    public int remainingBlocksCount = 0;
    /**
     * 0 before startTest, 1 while running, 2 once buildTestResult has acted; 2 blocks any further
     * result and stops onCreate before the grid is built.
     */
    public int isTestStarted = 0;
    /**
     * Number of ScreenTouchTimer ticks seen so far; subtracted from COUNTER_TIME for the displayed
     * time.
     */
    public int time = 0;
    public Context mContext;
    public RelativeLayout touchLayout;

    public int count;
    /**
     * Percentage of cells that must be filled; onCreate accepts only 1 to 100.
     */
    public int threshold;
    /**
     * COUNTER_TIME is in seconds and is replaced from config in onCreate; the grid counts are
     * replaced by the size branch; noOfSquareFilled counts cells marked filled and is never
     * decreased.
     */
    public int COUNTER_TIME = 20, noOfSquareInHeight = 10, noOfSquareInWidth = 5,
            noOfSquareFilled = 0;
    public AlertDialog dialog;
    public TouchView touchView;
    /**
     * rectFList and flags are parallel lists in row-major order, index i * noOfSquareInWidth + j,
     * filled on the first onDraw; a true flag means the cell is filled.
     */
    public ArrayList<RectF> rectFList = new ArrayList<>();
    public ArrayList<Boolean> flags = new ArrayList<>();

    public Result result;

    /**
     * Runs after COUNTER_TIME seconds of idleness; a pen-down (TOUCHED) or an open dialog (INIT)
     * since the post makes it do nothing.
     */
    public Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (testExecution == TestExecution.UNTOUCHED) {
                    showConfirmDialog();
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log(SPenGridSDKActivity.this, Log.INFO, TAG, "mStatusChecker runnable", "Exception " + e.getMessage());
            }
        }
    };

    /**
     * isAllGridFilled keeps onTouchEvent from reporting the pass more than once.
     */
    public boolean isPause, isAllGridFilled = false;
    public AppUtils appUtils;
    public String sizeValue = "M";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");
        setContentView(R.layout.sdk__execution_activity_s_pen_grid);
        // With edge-to-edge layout the content lies behind the system bars, so the parent is
        // padded by the top and bottom bar insets; horizontal padding stays 0.
        if (new JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_s_pen_parent), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, systemInsets.top, 0, systemInsets.bottom);
                    return insets;
                }
            });
        }
        try {
            JsonUtil jsonUtil = new JsonUtil();

            String size = jsonUtil.getTouchGridSize(testJson);
            threshold = jsonUtil.getTestThreshold(testJson);
            // An out-of-range threshold ends the test with 10004/105; that sets isTestStarted to
            // 2, so the check further down returns before any grid is set up.
            if (threshold < 1 || threshold > 100) {
                buildTestResult(10004, 105, null, null);
            }

            mContext = this;

            appUtils = new AppUtils(mContext);
            // Treated as seconds: startRepeatingTask multiplies it by 1000 for the delay.
            COUNTER_TIME = jsonUtil.getTestTimeOut(this, mTestId);
            // Rows by columns: XXS 30x25 = 750 cells, XS 25x20 = 500, S 20x15 = 300, M 15x10 =
            // 150, L 10x5 = 50; "NA" (exact match) or any other value ends the test with
            // 10004/105.
            if (size.equals("NA")) {
                buildTestResult(10004, 105, null, null);
            } else if (size.equalsIgnoreCase("S")) {
                sizeValue = size;
                noOfSquareInHeight = 20;
                noOfSquareInWidth = 15;
            } else if (size.equalsIgnoreCase("M")) {
                sizeValue = size;
                noOfSquareInHeight = 15;
                noOfSquareInWidth = 10;
            } else if (size.equalsIgnoreCase("L")) {
                sizeValue = size;
                noOfSquareInHeight = 10;
                noOfSquareInWidth = 5;
            } else if (size.equalsIgnoreCase("XS")) {
                sizeValue = size;
                noOfSquareInHeight = 25;
                noOfSquareInWidth = 20;
            } else if (size.equalsIgnoreCase("XXS")) {
                sizeValue = size;
                noOfSquareInHeight = 30;
                noOfSquareInWidth = 25;
            } else {
                buildTestResult(10004, 105, null, null);
            }

            // Any buildTestResult call above has already set isTestStarted to 2, so no grid is
            // built for a test that has ended.
            if (isTestStarted == 2) {
                return;
            }
            initialise();
            startTest();
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "Exception " + exception.getMessage());
            // 10003 is not 10001 or 10002, so getTestResult maps this error to test result 2.
            buildTestResult(10003, 118, null, exception);
        }
    }

    /**
     * This method start the test.
     */
    private void startTest() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startTest", "");

        isTestStarted = 1;
        // touchLayout comes from initialise, so initialise must run before this method or addView
        // fails on null.
        touchView = new TouchView(mContext, null);
        touchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchLayout.addView(touchView);

        // INIT keeps a stray mStatusChecker run inert until the initial dialog's OK sets
        // UNTOUCHED.
        testExecution = TestExecution.INIT;

        // Created in onCreate's call chain, so the Handler uses the main thread's looper and
        // mStatusChecker runs on the UI thread.
        mHandler = new Handler();

        hideSystemUI();
        AppUtils appUtils = new AppUtils(this);
        // If AppUtils reports this feature as unsupported, the not-available dialog is shown
        // instead and the grid cannot be used.
        if (appUtils.isFeatureSupportedOnDevice(this, 2008)) {
            showInitialDialog();
        } else {
            showSensorNotAvailableDialog(getString(R.string.sdk__s_pen_test_title));
        }
    }

    /**
     * Non-cancelable dialog whose only button ends the test with 10004/113, which getTestResult
     * maps to 2.
     */
    public void showSensorNotAvailableDialog(final String title) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "showSensorNotAvailableDialog", "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SPenGridSDKActivity.this, R.style.AlertDialogStyle);
                dialogBuilder.setTitle(title);
                dialogBuilder.setCancelable(false);
                dialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_feature_not_available));
                dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        buildTestResult(10004, 113, null, null);

                    }
                });
                dialog = dialogBuilder.create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                SDKColorConfig sdkColorConfig = new SDKColorConfig(SPenGridSDKActivity.this);
                sdkColorConfig.applyColorToAlertButtons(dialog);

            }
        });
    }

    /**
     * First dialog: it states the goal, and its OK starts the idle timer; Skip, shown only when
     * config allows it, ends the test with 10004/117.
     */
    public final void showInitialDialog() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "showInitialDialog", "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testExecution = TestExecution.INIT;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SPenGridSDKActivity.this, R.style.AlertDialogStyle);
                dialogBuilder.setTitle(getText(R.string.sdk__s_pen_test_alert_title_check_tapping));
                dialogBuilder.setCancelable(false);
                String msg;
                if (threshold == 100) {
                    msg = getString(R.string.sdk__s_pen_test_alert_message_check_tapping_all);
                } else {
                    // number of squares the user has to fill to reach the threshold
                    int total = noOfSquareInHeight * noOfSquareInWidth;
                    // Example: threshold 75 on the 150-cell M grid gives 112.5, rounded up to 113,
                    // and 113/150 = 75.33% meets the percentage >= threshold check in
                    // onTouchEvent.
                    int percentage = (int) Math.ceil(threshold * total / 100.0);
                    msg = getString(R.string.sdk__s_pen_test_alert_message_check_tapping, percentage);
                }
                dialogBuilder.setMessage(msg);
                dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // UNTOUCHED lets mStatusChecker prompt if the pen is not used within
                        // COUNTER_TIME seconds.
                        testExecution = TestExecution.UNTOUCHED;
                        startRepeatingTask();
                        dialog.dismiss();
                    }
                });

                JsonUtil jsonUtil = new JsonUtil();
                boolean isSkipVisible = jsonUtil.isSkipVisible(mContext);
                if (isSkipVisible) {
                    dialogBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            Log.e(TAG, "Skip clicked");
                            // Skip passes remainingBlocksCount as it stands; the map value is read
                            // as an Integer.
                            buildTestResult(10004, 117, remainingBlocksCount, null);
                        }
                    });
                }
                dialog = dialogBuilder.create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
                SDKColorConfig sdkColorConfig = new SDKColorConfig(SPenGridSDKActivity.this);
                sdkColorConfig.applyColorToAlertButtons(dialog);
            }
        });
    }

    /**
     * Shown after an idle timeout. Yes counts unfilled cells and ends the test, No resumes waiting
     * with a fresh timer, and Skip ends with 10004/117. INIT is set first so a second pending
     * mStatusChecker does not open another dialog.
     */
    private void showConfirmDialog() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "showConfirmDialog", "");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testExecution = TestExecution.INIT;
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(SPenGridSDKActivity.this, R.style.AlertDialogStyle);
                dialogBuilder.setTitle(getText(R.string.sdk__s_pen_test_alert_title_is_your_s_pen_damage));
                dialogBuilder.setCancelable(false);
                String msg;
                // The same ceiling rule as in showInitialDialog gives the cell count in the
                // message.
                if (threshold == 100) {
                    msg = getString(R.string.sdk__s_pen_test_alert_message_touch_is_your_s_pen_damage_all);
                } else {
                    int total = noOfSquareInHeight * noOfSquareInWidth;
                    int percentage = (int) Math.ceil(threshold * total / 100.0);
                    msg = getString(R.string.sdk__s_pen_test_alert_message_touch_is_your_s_pen_damage, percentage);
                }
                dialogBuilder.setMessage(msg);
                dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onClickYes();
                    }
                });
                JsonUtil jsonUtil = new JsonUtil();
                boolean isSkipVisible = jsonUtil.isSkipVisible(mContext);
                if (isSkipVisible) {
                    dialogBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            buildTestResult(10004, 117, remainingBlocksCount, null);
                        }
                    });
                }
                dialogBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        testExecution = TestExecution.UNTOUCHED;
                        startRepeatingTask();
                        dialog.dismiss();
                    }
                });
                dialog = dialogBuilder.create();
                dialog.show();
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
                SDKColorConfig sdkColorConfig = new SDKColorConfig(SPenGridSDKActivity.this);
                sdkColorConfig.applyColorToAlertButtons(dialog);
            }
        });
    }

    /**
     * Called when the user confirms damage: every false flag adds one to remainingBlocksCount, and
     * the result depends on whether any remain.
     */
    private void onClickYes() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onClickYes", "remainingBlocksCount " + remainingBlocksCount);
        // count the squares that were never filled
        for (int i = 0; i < flags.size(); i++) {
            if (!flags.get(i)) {
                remainingBlocksCount++;
            }
        }
        // No unfilled cell gives 10001/2851 (pass); otherwise 10002/106 (fail), e.g. 3 of 150 left
        // reports 3 remaining blocks.
        if (remainingBlocksCount <= 0) {
            buildTestResult(10001, 2851, remainingBlocksCount, null);
        } else {
            buildTestResult(10002, 106, remainingBlocksCount, null);
        }
    }

    public enum TestExecution {
        INIT, TOUCHED, UNTOUCHED
    }

    private void stopRepeatingTask() {
        // mHandler exists only after startTest, and onDestroy may call this earlier.
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    private void startRepeatingTask() {
        // postDelayed does not replace an earlier post of the same Runnable, so repeated calls
        // queue more runs; removeCallbacks in stopRepeatingTask clears them all. Example:
        // COUNTER_TIME 20 gives 20000 ms.
        mHandler.postDelayed(mStatusChecker, COUNTER_TIME * 1000);
    }

    /**
     * Fills touchLayout and draws the grid. The first onDraw also builds rectFList and flags,
     * later draws skip filled cells, and stylus events mark cells and check the threshold.
     */
    public class TouchView extends View {

        public Paint paint;
        public float width, height;
        public boolean startDrawing;
        public int STROKE_WIDTH = 2;
        public int myColor = 0;
        public int borderColor = 0;

        public TouchView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        /**
         * Colours come from resources, but in execution mode 0 with configurable colours they are
         * read from preferences, where a missing key yields 0, a fully transparent ARGB colour.
         */
        public final void init() {
            width = 0;height = 0;
            count = 0;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(STROKE_WIDTH);
            // false makes the next onDraw build the grid model before drawing.
            startDrawing = false;
            myColor = getResources().getColor(R.color.sdk_touch_grid_color);
            borderColor = getResources().getColor(R.color.sdk_touch_grid_corner_color);
            if (new JsonUtil().getExecutionMode(mContext) == 0 &&
                    new JsonUtil().isColorConfigurable(mContext)) {
                myColor = appUtils.getPrefInt("sdk_touch_grid_color", 0);
                borderColor = appUtils.getPrefInt("sdk_touch_grid_corner_color", 0);
            }
        }

        @Override
        public void onMeasure(int wMeasureSpec, int hMeasureSpec) {
            try {
                // Takes the spec sizes whatever their mode; with MATCH_PARENT params this is the
                // size of touchLayout.
                setMeasuredDimension(MeasureSpec.getSize(wMeasureSpec), MeasureSpec.getSize(hMeasureSpec));
            } catch (Exception e) {
                LoggerSDK.getInstance().log(SPenGridSDKActivity.this, Log.ERROR, TAG, "TouchView onMeasure", "Exception " + e.getMessage());
                buildTestResult(10003, 118, null, e);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                super.onDraw(canvas);
                width = getMeasuredWidth();
                height = getMeasuredHeight();
                // Float division keeps cells flush: 1080 px wide with 10 columns gives 108 px
                // boxes, and the last right edge lands at 1080.
                float boxWidth = width / (float) noOfSquareInWidth;
                float boxHeight = height / (float) noOfSquareInHeight;
                for (int i = 0; i < noOfSquareInHeight; i++) {
                    for (int j = 0; j < noOfSquareInWidth; j++) {
                        float left, top, right, bottom;
                        left = (float) j * boxWidth;
                        top = (float) i * boxHeight;
                        right = left + boxWidth;
                        bottom = top + boxHeight;
                        RectF rectF = new RectF(left, top, right, bottom);
                        // startDrawing flips only after the whole loop, so the first pass appends
                        // exactly rows x columns entries in the same row-major order that the
                        // index below and onTouchEvent use.
                        if (!startDrawing) {
                            // first pass builds the grid model
                            rectFList.add(rectF);
                            flags.add(false);
                            // Border stroke first, then a fill of the same rect, which covers the
                            // inner half of the stroke line.
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(borderColor);
                            canvas.drawRect(rectF, paint);
                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(myColor);
                            canvas.drawRect(rectF, paint);
                        } else {
                            // filled squares are no longer drawn
                            if (!flags.get(i * noOfSquareInWidth + j)) {
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setColor(borderColor);
                                canvas.drawRect(rectF, paint);
                                paint.setStyle(Paint.Style.FILL);
                                paint.setColor(myColor);
                                canvas.drawRect(rectF, paint);
                            }
                        }
                    }
                }
                // Set after the loops so the model lists are built only once per TouchView.
                startDrawing = true;
            } catch (Exception e) {
                LoggerSDK.getInstance().log(SPenGridSDKActivity.this, Log.ERROR, TAG, "TouchView onDraw", "Exception " + e.getMessage());
                buildTestResult(10003, 118, null, e);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {

            // only stylus input counts for this test
            if (event.getToolType(0) != MotionEvent.TOOL_TYPE_STYLUS) {
                // Only pointer 0's tool type is checked; non-stylus events are consumed with no
                // change in state.
                return true;
            } else if (MotionEvent.TOOL_TYPE_STYLUS == event.getToolType(0)) {
                float x = event.getX();
                float y = event.getY();
                // Lift restarts the idle timer; any other action (down, move) marks TOUCHED and
                // cancels pending checks, so the prompt needs COUNTER_TIME seconds without pen
                // contact.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    testExecution = TestExecution.UNTOUCHED;
                    startRepeatingTask();
                } else {
                    testExecution = TestExecution.TOUCHED;
                    stopRepeatingTask();
                }

                // Set false for any cell that was unfilled on entry, including one filled by this
                // event, so it stays true only if every cell was already filled before this event.
                boolean isOneGridFilled = true;
                for (int i = 0; i < rectFList.size(); i++) {
                    RectF rectF = rectFList.get(i);
                    if (!flags.get(i)) {
                        // RectF.contains includes left and top edges but excludes right and
                        // bottom, so a point on a shared edge belongs to one cell, and only the
                        // current position is tested.
                        if (rectF.contains(x, y)) {
                            flags.set(i, true);
                            noOfSquareFilled++;
                        }
                        isOneGridFilled = false;
                    }
                }
                // Example: 113 of 150 cells gives 75.33, which meets a threshold of 75.
                double percentage = noOfSquareFilled * 100.0 / flags.size();
                if (percentage >= threshold) {
                    isOneGridFilled = true;
                    // Unfilled cells left at the pass, e.g. 150 - 113 = 37, go out as "Remaining
                    // blocks".
                    remainingBlocksCount = flags.size() - noOfSquareFilled;
                }
                // Report the pass once; otherwise redraw so the newly filled cell disappears.
                if (!isAllGridFilled && isOneGridFilled) {
                    buildTestResult(10001, 2851, remainingBlocksCount, null);
                    isAllGridFilled = true;
                } else {
                    invalidate();
                }
            }
            return true;
        }
    }


    /**
     * Countdown whose ticks show COUNTER_TIME minus elapsed ticks in timerValueTextView, and whose
     * finish reports a failure with the unfilled count.
     */
    public class ScreenTouchTimer extends CountDownTimer {
        public ScreenTouchTimer(long miliseconds, long countDownInterval) {
            super(miliseconds, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                timerValueTextView.setText(appUtils.getDurationString(COUNTER_TIME - time));
            } catch (Exception e) {
                // A display error closes the activity and reports 10003/118 unless a result was
                // already built.
                finish();
                if (isTestStarted != 2)
                    buildTestResult(10003, 118, null, e);
            }
            time++;
        }

        @Override
        public void onFinish() {
            // Every unfilled flag adds to remainingBlocksCount before the 10002/2103 failure is
            // reported.
            for (int i = 0; i < flags.size(); i++) {
                if (!flags.get(i)) {
                    remainingBlocksCount++;
                }
            }
            if (isTestStarted != 2)
                buildTestResult(10002, 2103, remainingBlocksCount, null);
        }
    }


    /**
     * initialize all views
     */

    public void initialise() {

        // Must run before startTest, which adds TouchView to this layout.
        touchLayout = (RelativeLayout) findViewById(R.id.relativeLayout_sdk_touchView);

        timerValueTextView = (TextView) findViewById(R.id.textView_sdk_timerText);

    }

    /**
     * Single exit point: only the first call acts, setting isTestStarted to 2. It builds a Result
     * for test 2061 holding "Remaining blocks", maps the state code, and returns the Result
     * directly or through the fatal-test dialog.
     */
    private void buildTestResult(int result, int reasonCode, Object data, Exception exception) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "state && reasonCode" + result + " " + reasonCode);
        if (isTestStarted != 2) {
            isTestStarted = 2;

            // null (used for errors) or any non-Integer becomes 0.
            int dataVal = (data != null && data instanceof Integer) ? (int) data : 0;
            Result result1 = new Result();
            result1.setTestId(2061);
            HashMap hashMapData = new HashMap();
            hashMapData.put("Remaining blocks", dataVal);
            result1.setData(hashMapData);
            // A negative count forces 10001, which maps to pass.
            result = dataVal >= 0 ? result : 10001;
            int testResult = getTestResult(result);
            result1.setTestResult(testResult);
            result1.setReasonCode(reasonCode);
            result1.setException(exception);

            // Any pass is reported with reason 2851 whatever reasonCode was passed in.
            if (testResult == 1) {
                result1.setTestResult(1);
                result1.setReasonCode(2851);
            }

            try {
                // A fail (0) on a fatal test in execution mode 1, 5 or 6 asks the user whether to
                // continue; every other result is returned at once. Exceptions are only logged and
                // not retried, since isTestStarted is already 2.
                if (result1.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) &&
                        (new JsonUtil().getExecutionMode(this) == 1
                                || new JsonUtil().getExecutionMode(this) == 5
                                || new JsonUtil().getExecutionMode(this) == 6)) {
                    showFatalTestContinueDialog(result1);
                } else {
                    returnResult(result1, false, false);
                }
            } catch (Exception e) {
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "Exception" + e.getMessage());
            }
        }
    }

    /**
     * 0 and 10002 map to 0 (fail), 1 and 10001 to 1 (pass), and everything else, e.g. 10003 or
     * 10004, to 2.
     */
    private int getTestResult(int result) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "getTestResult ", "state " + result);
        switch (result) {
            case 0:
            case 10002:
                return 0;
            case 1:
            case 10001:
                return 1;
            default:
                return 2;
        }
    }

    @Override
    public void showFatalTestContinueDialog(final Result result) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "showFatalTestContinueDialog ", " ");
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));

        alertDialogBuilder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));

        // Yes returns the result with FATAL_DIALOG_RESPONSE true; No, below, uses false. Both
        // record isEarlyExit in the data map.
        alertDialogBuilder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialogInterface, which) -> {
            HashMap<String, Boolean> dataMap;
            if (result.getData() != null) {
                // The cast is unchecked, so through erasure the map keeps its "Remaining blocks"
                // Integer and gains the Boolean isEarlyExit.
                dataMap = (HashMap<String, Boolean>) result.getData();
                dataMap.put("isEarlyExit", true);
                result.setData(null);
            } else {
                dataMap = new HashMap<>();
                dataMap.put("isEarlyExit", true);
            }
            result.setData(dataMap);
            returnResult(result, true, true);
        });

        alertDialogBuilder.setNegativeButton(getString(R.string.sdk__generic_no), (dialogInterface, which) -> {
            HashMap<String, Boolean> dataMap;
            if (result.getData() != null) {
                dataMap = (HashMap<String, Boolean>) result.getData();
                dataMap.put("isEarlyExit", false);
                result.setData(null);
            } else {
                dataMap = new HashMap<>();
                dataMap.put("isEarlyExit", false);
            }
            result.setData(dataMap);
            returnResult(result, true, false);
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Puts the Result and both fatal-dialog flags in the intent extras, sets RESULT_OK on the
     * parent activity when embedded or on this one otherwise, then finishes.
     */
    private void returnResult(Result result, boolean showFatalTestDialog, boolean continueTest) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "returnResult ", "result is " + result.toJSON());
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", showFatalTestDialog);
        intent.putExtra("FATAL_DIALOG_RESPONSE", continueTest);
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rectFList != null) {
            rectFList.clear();
            flags.clear();
        }
        // Cancels any pending mStatusChecker so it cannot open a dialog on a destroyed activity,
        // and dismisses an open dialog so its window is not leaked.
        stopRepeatingTask();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Empty body without calling super, so Back does not close the test; it ends only through a
     * result.
     */
    @Override
    public void onBackPressed() {

    }
}
