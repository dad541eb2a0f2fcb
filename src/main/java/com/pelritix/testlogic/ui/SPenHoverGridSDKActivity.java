/*
 * Runs an S Pen hover test in which a grid of blocks fills the screen, and each stylus hover event
 * over a still-unreached block marks that block so it is no longer drawn. onCreate reads the grid
 * size, pass threshold and timeout from the test configuration. startTest then adds the TouchView
 * and shows a start dialog, or a not-available dialog when feature 2008 is absent. Whenever the
 * pen leaves the screen a delayed check is posted, and if it fires while the state is still
 * UNTOUCHED a dialog asks whether the pen is damaged. Every outcome goes through buildTestResult,
 * which uses isTestStarted == 2 to accept only the first result and then hands it back through
 * returnResult or, for fatal failures in some modes, through the fatal-continue dialog.
 */
package com.pelritix.testlogic.ui;

import android.app.Activity;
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
import androidx.core.view.WindowCompat;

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
 * S Pen hover test: the user hovers the S Pen over the blocks of a grid drawn on the screen.
 */
public class SPenHoverGridSDKActivity extends SDKContainerActivity{

    /**
     * Blocks still unreached when the result is built. The threshold pass sets it, onClickYes and
     * ScreenTouchTimer add to it, and it is then passed as the result data.
     */
    public int remainingBlocksCount = 0;
    public Context mContext;
    public AlertDialog dialog = null;
    /**
     * Hover state read by mStatusChecker. Only UNTOUCHED, set on hover exit or when a dialog
     * releases the user, lets the timeout dialog appear.
     */
    public TestExecution testExecution;
    /**
     * 0 before startTest, 1 while running, and 2 once buildTestResult has produced a result. Once
     * it is 2, every later result is ignored.
     */
    public int isTestStarted = 0;
    public static final String TAG_className = "TouchGridSDKActivity";
    public RelativeLayout touchLayout;
    public Handler mHandler;
    public TouchView touchView;
    /**
     * Ticks counted by ScreenTouchTimer; COUNTER_TIME - time gives the remaining time shown.
     */
    public int time = 0;
    /**
     * Timeout in seconds, replaced in onCreate by the configured value. It is used both for the
     * no-hover wait and for the timer display.
     */
    public int COUNTER_TIME = 20;
    /**
     * Grid rows and columns. The defaults match size L and are replaced in onCreate.
     */
    public int noOfSquareInHeight = 10;
    public int noOfSquareInWidth = 5;
    /**
     * Count of distinct blocks reached. Each block adds one only the first time, because its flag
     * is set at the same moment.
     */
    public int noOfSquareFilled = 0;
    /**
     * Pass percentage, valid from 1 to 100.
     */
    public int threshold;
    public TextView timerValueTextView;
    public Result result;
    /**
     * rectFList and flags are parallel and row-major, so index y * noOfSquareInWidth + x is the
     * same block in both. Both are filled on the first draw of TouchView.
     */
    public ArrayList<RectF> rectFList = new ArrayList<RectF>();
    public ArrayList<Boolean> flags = new ArrayList<Boolean>();
    public AppUtils appUtils;

    public int count;

    /**
     * Runs COUNTER_TIME seconds after startRepeatingTask unless stopRepeatingTask removes it
     * first. The state check skips the dialog if the pen came back or a dialog already set INIT.
     */
    public  Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try{
                if (testExecution == TestExecution.UNTOUCHED) {
                    showConfirmDialog();
                }
            }catch (Exception e){
            }
        }
    };

    public boolean isPause;

    public boolean isAllGridFilled = false;
    public String sizeValue = "M";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();
        setContentView(R.layout.sdk__execution_activity_s_pen_grid);
        // With edge-to-edge enabled, the parent is padded by the top and bottom system bar insets
        // so the grid is not laid out beneath them.
        if (new JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            androidx.core.view.ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_s_pen_parent), new androidx.core.view.OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public androidx.core.view.WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull androidx.core.view.WindowInsetsCompat insets) {
                    androidx.core.graphics.Insets systemBars = insets.getInsets(androidx.core.view.WindowInsetsCompat.Type.systemBars());
                    v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                    return insets;
                }
            });
        }
        try {
            JsonUtil jsonUtil = new JsonUtil();
            String touchGridSize = jsonUtil.getTouchGridSize(testJson);
            threshold = jsonUtil.getTestThreshold(testJson);
            // An out-of-range threshold ends the test with 10004/105. The code below still runs,
            // but buildTestResult has set isTestStarted to 2, so later results are ignored and the
            // check further down stops setup.
            if(threshold<1|| threshold>100 ){
                buildTestResult(10004, 105, null, null);
            }
            mContext = this;
            appUtils = new AppUtils(mContext);
            // The timeout is looked up for this test id and replaces the default of 20.
            COUNTER_TIME = jsonUtil.getTestTimeOut(SPenHoverGridSDKActivity.this, mTestId);
            // Each size maps to rows x columns: S 20x15 = 300 blocks, M 15x10 = 150, L 10x5 = 50,
            // XS 25x20 = 500, XXS 30x25 = 750. "NA" or any other value ends the test with
            // 10004/105.
            if (touchGridSize.equals("NA")) {
                buildTestResult(10004, 105, null, null);
            } else {

                if (touchGridSize.equalsIgnoreCase("S")) {
                    sizeValue = touchGridSize;
                    noOfSquareInHeight = 20;
                    noOfSquareInWidth = 15;
                } else if (touchGridSize.equalsIgnoreCase("M")) {
                    sizeValue = touchGridSize;
                    noOfSquareInHeight = 15;
                    noOfSquareInWidth = 10;
                } else if (touchGridSize.equalsIgnoreCase("L")) {
                    sizeValue = touchGridSize;
                    noOfSquareInHeight = 10;
                    noOfSquareInWidth = 5;
                } else if (touchGridSize.equalsIgnoreCase("XS")) {
                    sizeValue = touchGridSize;
                    noOfSquareInHeight = 25;
                    noOfSquareInWidth = 20;
                } else if (touchGridSize.equalsIgnoreCase("XXS")) {
                    sizeValue = touchGridSize;
                    noOfSquareInHeight = 30;
                    noOfSquareInWidth = 25;
                }   else {
                    buildTestResult(10004, 105, null, null);
                }
            }
            // Only buildTestResult sets this to 2, so any configuration failure above skips
            // building the grid and the dialogs.
            if (isTestStarted == 2) {
                return;
            }
           initialise();
            startTest();
        }catch (Exception e){
            // Any exception during setup reports code 10003 with reason 118 and attaches the
            // exception.
            buildTestResult(10003, 118, null, e);
        }

    }


    /**
     * Creates the grid view and the handler and shows the first dialog. The hover timeout is not
     * armed here; that happens when the user confirms the start dialog.
     */
    private void startTest() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG_className, "startTest", "");
        isTestStarted = 1;
        touchView = new TouchView(mContext,null);
        // The hover listener is attached 100 ms later, after the view has been added below.
        // Drawing fills rectFList and flags.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                touchView.setOnHoverListener(new View.OnHoverListener() {
                    @Override
                    public boolean onHover(View v, MotionEvent event) {

                        // Only stylus events are handled; other tools return false so the event is
                        // not consumed.
                        if (MotionEvent.TOOL_TYPE_STYLUS == event.getToolType(0)) {

                            float x = event.getX();
                            float y = event.getY();
                            int action=event.getAction();

                            // Leaving hover range arms the no-hover timeout, and any other hover
                            // action cancels it. The damage dialog therefore appears only after
                            // COUNTER_TIME seconds with the pen away.
                            if(event.getAction() == MotionEvent.ACTION_HOVER_EXIT){
                                testExecution = TestExecution.UNTOUCHED;
                                startRepeatingTask();

                            }
                            else{
                                // S Pen is hovering over the screen
                                testExecution = TestExecution.TOUCHED;
                                stopRepeatingTask();
                            }

                            // Starts true and is cleared by any block that was unreached before
                            // this event, even one reached now. A fully covered grid alone is
                            // therefore recognized on the following event, though the threshold
                            // check below usually decides first.
                            boolean isAllHovered = true;

                            for (int j = 0; j < rectFList.size(); j++) {
                                RectF rect = rectFList.get(j);
                                boolean isZoneReachedAlready = flags.get(j).booleanValue();

                                if (!isZoneReachedAlready) {
                                    if (rect.contains(x, y)) {
                                        flags.set(j, true);
                                        noOfSquareFilled++;
                                    }
                                    isAllHovered = false;
                                }
                            }

                            // Percentage check in floating point. On the M grid of 150 blocks with
                            // threshold 80, 120 blocks give 120 * 100.0 / 150 = 80.0 >= 80, a pass
                            // with remainingBlocksCount 150 - 120 = 30.
                            if (noOfSquareFilled  * 100.0 / flags.size() >= threshold) {
                                remainingBlocksCount = flags.size() - noOfSquareFilled;
                                isAllHovered = true;

                            }
                            // passes once the threshold percentage of blocks has been hovered

                            if ((isAllGridFilled == false && (isAllHovered))) {
                                buildTestResult(10001, -1, remainingBlocksCount, null);
                                isAllGridFilled = true;
                            } else {
                                v.invalidate();
                            }
                            return true;
                        } else {
                            return false;
                        }

                    }
                });

        }
        }, 100);
        touchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchLayout.addView(touchView);
        // Stays INIT until the start dialog's OK sets UNTOUCHED and arms the timeout.
        testExecution = TestExecution.INIT;
        mHandler = new Handler();
        hideSystemUI();
        // Feature id 2008 is checked through AppUtils. Without it the test can only end as not
        // available, with 10004/113.
        boolean isFeatureSupported = new AppUtils(this).isFeatureSupportedOnDevice(this, 2008);
        // show user dialog box only if hardware present on device
        if(isFeatureSupported)
        {
            showInitialDialog();
        }
        else
        {
            showSensorNotAvailableDialog(getString(R.string.sdk__s_pen_test_title));
        }
    }

    /**
     * Non-cancelable dialog whose single button ends the test with 10004 and reason 113.
     */
    public void showSensorNotAvailableDialog(final String title)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(SPenHoverGridSDKActivity.this, R.style.AlertDialogStyle);
                builder.setTitle(title);
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.sdk__generic_alert_message_feature_not_available));
                builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                buildTestResult(10004, 113,null, null);
                            }
                        }
                );
                dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
                SDKColorConfig sdkColorConfig = new SDKColorConfig(SPenHoverGridSDKActivity.this);
                sdkColorConfig.applyColorToAlertButtons(dialog);
            }
        });
    }

    /**
     * OK sets UNTOUCHED and arms the no-hover timeout. Skip, shown only when the configuration
     * allows it, ends the test with 10004/117.
     */
    private void showInitialDialog() {     //initialising an alert dialog which appears upon start of test
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testExecution = TestExecution.INIT;
                AlertDialog.Builder builder = new AlertDialog.Builder(SPenHoverGridSDKActivity.this, R.style.AlertDialogStyle);
                builder.setTitle(getText(R.string.sdk__s_pen_test_alert_title_check_hovering));
                builder.setCancelable(false);
                String strMsg = null;

                if (threshold == 100){
                    strMsg = getString(R.string.sdk__s_pen_test_alert_message_check_hovering_all);
                }
                else {
                    // The needed block count is rounded up so the shown number always reaches the
                    // threshold. On the L grid of 50 with threshold 75, ceil(37.5) = 38, and 38 *
                    // 100.0 / 50 = 76 >= 75, while 37 would give only 74.
                    int totalSquares = noOfSquareInHeight * noOfSquareInWidth;
                    int thresholdSquares = (int)Math.ceil(threshold * totalSquares / 100.0);
                      strMsg  = getString(R.string.sdk__s_pen_test_alert_message_check_hovering, thresholdSquares);
                }
                builder.setMessage(strMsg);
                builder.setPositiveButton(getString(R.string.sdk__generic_ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                testExecution = TestExecution.UNTOUCHED;
                                startRepeatingTask();
                                dialog.dismiss();
                            }
                        }
                );

                if (new JsonUtil().isSkipVisible(mContext)) {
                    builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    buildTestResult(10004, 117, remainingBlocksCount, null);
                                }
                            }
                    );
                }
                dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
                SDKColorConfig sdkColorConfig = new SDKColorConfig(SPenHoverGridSDKActivity.this);
                sdkColorConfig.applyColorToAlertButtons(dialog);
           }
        });
    }

    /**
     * Yes ends the test through onClickYes, No sets UNTOUCHED and waits another COUNTER_TIME
     * seconds, and Skip ends it with 10004/117. Setting INIT first means a check firing meanwhile
     * does not find UNTOUCHED.
     */
    private void showConfirmDialog() {     //alert dialog shown when the S Pen stays off the screen until the timeout
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testExecution = TestExecution.INIT;
                AlertDialog.Builder builder = new AlertDialog.Builder(SPenHoverGridSDKActivity.this, R.style.AlertDialogStyle);
                builder.setTitle(getText(R.string.sdk__s_pen_test_alert_title_is_your_s_pen_damage));
                builder.setCancelable(false);


                String strMsg = null;

                if (threshold == 100) {
                    strMsg = getString(R.string.sdk__s_pen_test_alert_message_hover_is_your_s_pen_damage_all);
                }
                else {
                    // Same rounding as the start dialog, so both dialogs state the same needed
                    // count.
                    int totalSquares = noOfSquareInHeight * noOfSquareInWidth;
                    int thresholdSquares = (int)Math.ceil(threshold * totalSquares / 100.0);
                    strMsg  = getString(R.string.sdk__s_pen_test_alert_message_hover_is_your_s_pen_damage,thresholdSquares);
                }


                builder.setMessage(strMsg);

                builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                onClickYes();
                            }
                        }
                );

                if (new JsonUtil().isSkipVisible(mContext)) {
                    builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    buildTestResult(10004,117, remainingBlocksCount, null);
                                }
                            }
                    );
                }

                builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // No restarts the wait for another COUNTER_TIME seconds with the
                                // grid progress kept.
                                testExecution = TestExecution.UNTOUCHED;
                                startRepeatingTask();
                                dialog.dismiss();
                            }
                        }
                );
                dialog = builder.create();
                dialog.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);
                SDKColorConfig sdkColorConfig = new SDKColorConfig(SPenHoverGridSDKActivity.this);
                sdkColorConfig.applyColorToAlertButtons(dialog);
            }
        });
    }



    /**
     * Adds each unreached block to remainingBlocksCount. None left reports a pass (10001/2851) and
     * any left a failure (10002/106); for example, 150 blocks with 140 reached gives 10 and a
     * failure.
     */
    private void onClickYes() {     // action to perform on click of Yes
            for(int i=0;i<flags.size();i++) {
                boolean isZoneReachedAlready = flags.get(i).booleanValue();
                if (!isZoneReachedAlready) {
                    remainingBlocksCount = remainingBlocksCount + 1;
                }
            }
            if(remainingBlocksCount<=0){
                buildTestResult(10001, 2851, remainingBlocksCount, null);
            }else {
                buildTestResult(10002, 106, remainingBlocksCount, null);
            }

    }

    /**
     * Removes only the pending mStatusChecker post, so a pen returning before the timeout cancels
     * the dialog.
     */
    private void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * The delay is in milliseconds, so a COUNTER_TIME of 20 posts the check 20000 ms ahead.
     */
    private void startRepeatingTask() {
        mHandler.postDelayed(mStatusChecker, COUNTER_TIME * 1000);

    }

    /**
     * Countdown that shows the remaining time on each tick. On finish it fails the test with
     * reason 2103 and the unreached block count.
     */
    public class ScreenTouchTimer extends CountDownTimer {
        /**
         * @param startTime        StartTime of Countdown Timer
         * @param interval         Interval of Countdown Timer till mill second provided
         */
        public ScreenTouchTimer(long startTime, long interval) {

            super(startTime, interval);
        }

        @Override
        public void onFinish() {
            // Unreached blocks are added onto remainingBlocksCount, the same way onClickYes does
            // it.
            for(int i=0;i<flags.size();i++) {

                boolean isZoneReachedAlready = flags.get(i).booleanValue();

                if (!isZoneReachedAlready) {
                    remainingBlocksCount = remainingBlocksCount + 1;
                }
            }

            if (isTestStarted != 2) {
                buildTestResult(10002, 2103, remainingBlocksCount, null);
            }

        }

        @Override
        public void onTick(long millisUntilFinished) {

            try {
                // Shows the duration for COUNTER_TIME - time; time rises by one per tick, so with
                // 20 the first tick shows 20, then 19.
                timerValueTextView.setText(appUtils.getDurationString(COUNTER_TIME - time));
            } catch (Exception e) {
                // If the label cannot be updated, the activity finishes and an error result
                // (10003/118) is built unless one already exists.
                finish();
                if (isTestStarted != 2)
                    buildTestResult(10003, 118, null, e);
            }
            time++;

        }
    }

    /**
     * Must run before startTest, which adds the grid view to touchLayout.
     */
    public void initialise() {
        touchLayout = (RelativeLayout) findViewById(R.id.relativeLayout_sdk_touchView);

        timerValueTextView = (TextView) findViewById(R.id.textView_sdk_timerText);

    }

    private void buildTestResult(int testExecCode, int reasonCode, Object data, Exception e) {

        // Only the first call produces a result, because every later call returns here. setTestId
        // in onCreate can therefore run several times, for example for a bad threshold and then an
        // unknown grid size, and only the first reason code is kept.
        if(isTestStarted == 2) // if test already completed
            return;
        // Set before the result is built, so any result requested while this one is being returned
        // is ignored.
        isTestStarted = 2;
        Result result = new Result();
        result.setTestId(2062);
        int remainingBlocks = 0;
        // Null or non-Integer data gives 0 remaining blocks.
        if (data != null && data instanceof Integer) {
            remainingBlocks = (int) data;
        }

        HashMap<String, Object> dataMap = new HashMap<>();
        dataMap.put("Remaining blocks", remainingBlocks);

        result.setData(dataMap);
        // A negative count is turned into a pass regardless of the code passed in.
        if (remainingBlocks < 0)
            testExecCode = 10001;

        // Maps 1 and 10001 to 1, 0 and 10002 to 0, and every other code, such as 10003 and 10004,
        // to 2.
        int testResultCode = getTestResult(testExecCode);
        result.setTestResult(testResultCode);
        result.setReasonCode(reasonCode);
        result.setException(e);

        // Every pass carries reason 2851, replacing the reason given by the caller.
        if(testResultCode==1){
            result.setTestResult(1);
            result.setReasonCode(2851);
        }

        try {

            // A failure (0) of a test marked fatal, in execution mode 1, 5 or 6, asks the user
            // before returning. Everything else returns at once.
            if ((result.getTestResult() == 0)
                    && (new JsonUtil().isFatalTest(this, mTestId))
                    && (new JsonUtil().getExecutionMode(this) == 1
                    || new JsonUtil().getExecutionMode(this) == 5
                    || new JsonUtil().getExecutionMode(this) == 6)) {

                showFatalTestContinueDialog(result);

            } else {

                returnResult(result, false, false);

            }

        }
        catch(Exception e1){

        }
    }
    /**
     * Sets the result on the parent activity when embedded, otherwise on this one, and finish then
     * hands it back to the caller.
     */
    private void returnResult(Result result, boolean isFatalTest, boolean isFatalDialogResponse) {
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalTest);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isFatalDialogResponse);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }


    /**
     * Converts the execution code into the test result stored in Result: 1 pass, 0 fail, 2
     * anything else.
     */
    private int getTestResult(int testExecCode) {
        int testResult;
        switch (testExecCode) {
            case 1:
            case 10001:
                testResult = 1;
                break;
            case 0:
            case 10002:
                testResult = 0;
                break;
            default:
                testResult = 2;
                break;
        }
        return testResult;
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        super.onPause();


    }

    /**
     * Cancels the pending no-hover check and closes any open dialog so neither acts after the
     * activity is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rectFList != null) {
            rectFList.clear();
            flags.clear();
        }
        if (mHandler != null) stopRepeatingTask();
        if(dialog!= null && dialog.isShowing()){
            dialog.dismiss();
        }

    }

    @Override
    public void onBackPressed(){
        // back navigation is disabled during the test
  }

    /**
     * INIT while a dialog is up, TOUCHED while the pen hovers, UNTOUCHED while waiting for it.
     * Only UNTOUCHED lets the timeout dialog show.
     */
    public enum TestExecution {
        INIT, TOUCHED, UNTOUCHED
    }

    /**
     * Draws the grid. The first draw also builds rectFList and flags, and later draws paint only
     * blocks not yet reached, so hovered blocks disappear.
     */
    public class TouchView extends View {

        public Paint paint;
        public int myColor = 0;
        public int borderColor = 0;
        public float width;
        public float height;

        public boolean startDrawing;

        public int STROKE_WIDTH = 2;

        public TouchView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        /**
         * Colors come from resources, or, in execution mode 0 with configurable colors, from
         * preferences, where 0 is the fallback value.
         */
        public final void init() {
            width = 0;
            height = 0;
            count=0;

            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(STROKE_WIDTH);

            startDrawing = false;

            myColor = getResources().getColor(R.color.sdk_touch_grid_color);
            borderColor = getResources().getColor(R.color.sdk_touch_grid_corner_color);
            if (new JsonUtil().getExecutionMode(mContext) == 0 && new JsonUtil().isColorConfigurable(mContext)) {
                myColor = appUtils.getPrefInt("sdk_touch_grid_color", 0);
                borderColor = appUtils.getPrefInt("sdk_touch_grid_corner_color", 0);
            }

        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            try {
            setMeasuredDimension(
            MeasureSpec.getSize(widthMeasureSpec),
                    MeasureSpec.getSize(heightMeasureSpec));
            } catch (Exception e) {
                // An exception while measuring ends the test with 10003/118.
                buildTestResult(10003,118,null,e);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                super.onDraw(canvas);
                width = getMeasuredWidth();
                height = getMeasuredHeight();

                // Blocks divide the view evenly; on a 1080 x 2160 view with the M grid, each block
                // is 108 x 144.
                float rectWidth = width / noOfSquareInWidth;
                float rectHeight = height / noOfSquareInHeight;

                for (int y=0; y<noOfSquareInHeight; y++) {
                    for (int x=0; x<noOfSquareInWidth;x++){

                        float left=x*rectWidth;
                        float right= left + rectWidth;

                        float top =y*rectHeight;
                        float bottom= top +rectHeight;
                        RectF rect= new RectF(left,top,right,bottom);

                        // startDrawing is set after the first full pass, so blocks are added to
                        // the lists only once.
                        if(!startDrawing) {
                            // first pass: register every block and draw the full grid
                            rectFList.add(rect);
                            flags.add(false);
                            paint.setStyle(Paint.Style.STROKE);
                            paint.setColor(borderColor);
                            canvas.drawRect(rect, paint);

                            paint.setStyle(Paint.Style.FILL);
                            paint.setColor(myColor);
                            canvas.drawRect(rect, paint);

                        } else {

                                // Row-major index matching the order of the first pass; on the M
                                // grid with 10 columns, row 2, column 3 is flag 23.
                                boolean isZoneReachedAlready = flags.get((y * noOfSquareInWidth) + x).booleanValue();
                            if (!isZoneReachedAlready) {
                                paint.setStyle(Paint.Style.STROKE);
                                paint.setColor(borderColor);
                                canvas.drawRect(rect, paint);

                                paint.setStyle(Paint.Style.FILL);
                                paint.setColor(myColor);
                                canvas.drawRect(rect, paint);

                            }
                        }

                    }
                }
                startDrawing = true;
            } catch (Exception e) {
                // An exception while drawing ends the test with 10003/118.
                buildTestResult(10003,118,null,e);
            }
        }
        /**
         * Touches are consumed and ignored; only the hover listener drives the test.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
           return true;
        }
    }
    /**
     * Asks whether to continue after a fatal failure and stores the answer as isEarlyExit in the
     * result data. The result is then returned with FATAL_DIALOG_SHOWN true and the answer as
     * FATAL_DIALOG_RESPONSE.
     */
    @Override
    public void showFatalTestContinueDialog(Result result) {

        AlertDialog.Builder builder1 = new AlertDialog.Builder(SPenHoverGridSDKActivity.this, R.style.AlertDialogStyle);
        builder1.setCancelable(false);

        builder1.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder1.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));

        builder1.setPositiveButton(getString(R.string.sdk__generic_yes), (dialogInterface, i) -> {
            HashMap<String, Object> dataMap;
            // The existing data map, which holds Remaining blocks, is reused so the count travels
            // with the flag.
            if (result.getData() != null) {
                dataMap = (HashMap<String, Object>) result.getData();
                dataMap.put("isEarlyExit", true);
                result.setData(null);
            } else {
                dataMap = new HashMap<>();
                dataMap.put("isEarlyExit", true);
            }
            result.setData(dataMap);
            returnResult(result, true, true);

        });
        builder1.setNegativeButton(getString(R.string.sdk__generic_no), (dialogInterface, i) -> {
            HashMap<String, Object> dataMap;
            // Same as the Yes branch, but isEarlyExit is false and the dialog response is sent as
            // false.
            if (result.getData() != null) {
                dataMap = (HashMap<String, Object>) result.getData();
                dataMap.put("isEarlyExit", false);
                result.setData(null);
            } else {
                dataMap = new HashMap<>();
                dataMap.put("isEarlyExit", false);
            }
            result.setData(dataMap);
            returnResult(result, true, false);
        });
        AlertDialog alert = builder1.create();
        alert.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(SPenHoverGridSDKActivity.this);
        sdkColorConfig.applyColorToAlertButtons(alert);
    }
}
