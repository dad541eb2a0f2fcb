/*
 * Runs a touch-screen coverage test: a full-screen grid of blocks is drawn, each block the finger
 * passes over is cleared, and the outcome goes back to the caller as a Result. onCreate reads the
 * grid size, coverage mode and idle timeout from the test JSON, then setupGrid sets the grid
 * dimensions and startTest adds the TouchView. TouchView records the blocks on its first draw and
 * marks them from touch events. Lifting the finger arms a delayed check that, after COUNTER_TIME
 * idle seconds, asks the user through a dialog. Each reported outcome goes through
 * buildTestResult, which lets only one result through, optionally via the fatal-test dialog,
 * before returnResult sets the activity result and finishes.
 */
package com.pelritix.testlogic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * testJson, mTestId and getDeviceState come from SDKContainerActivity. The inner TouchView reads
 * and writes this activity's fields directly, so grid size, coverage mode and block state are
 * shared between them.
 */
public class TouchGridSDKActivity extends SDKContainerActivity {

    /**
     * filledBlocksCount starts as the block total of the chosen grid, set in setupGrid. When an
     * ending counts the untouched blocks, that number is subtracted from it, and both values go
     * into dataMap.
     */
    public int remainingBlocksCount = 0, filledBlocksCount = 0;
    public AlertDialog dialog;
    public static final String TAG = "TouchGridSDKActivity";
    public Paint mPaint;
    public Context mContext;
    public AppUtils appUtils;
    /**
     * Progress marker: 0 before the grid is shown, 1 once startTest has run, 2 once
     * buildTestResult has built a result, which blocks every later result.
     */
    public int isTestStarted = 0;
    /**
     * time counts ScreenTouchTimer ticks; count is only zeroed by TouchView.init.
     */
    public int time = 0, count;
    /**
     * Read from the test JSON. 0 uses every block of the grid and 1 uses only the border and
     * diagonal blocks; any other value ends the test in onCreate.
     */
    public int coverage;
    public String sizeValue = "M";
    public boolean isPause;
    /**
     * INIT before any touch or once the confirm dialog opens, TOUCHED while a finger is down or
     * moving, UNTOUCHED after it lifts; mStatusChecker acts only on UNTOUCHED.
     */
    public enum TestExecution {
        INIT,
        TOUCHED,
        UNTOUCHED
    }

    /**
     * Idle time in seconds before the confirm dialog appears; onCreate replaces it with the
     * timeout from the JSON.
     */
    public int COUNTER_TIME = 20;
    /**
     * Default rows and columns; setupGrid overwrites both for each size it handles.
     */
    public int noOfSquareInHeight = 10;
    public int noOfSquareInWidth = 5;
    public RelativeLayout touchLayout;
    public TouchView touchView;
    public TextView timerValueTextView;

    /**
     * Used in coverage 0: rectFList and flags are parallel lists in row-major order, and flags[i]
     * becomes true once block i is touched.
     */
    public ArrayList<RectF> rectFList = new ArrayList<RectF>();
    public ArrayList<Boolean> flags = new ArrayList<>();
    public TestExecution testExecution;
    public Result result;
    /**
     * Holds the block counts; each ending puts both keys before building its result.
     */
    public HashMap<String, Object> dataMap = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) { // let the content extend into the display cutout area
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        hideSystemUI();
        setContentView(R.layout.sdk__execution_activity_touch_grid);

        try {
            JsonUtil jsonUtil = new JsonUtil();
            String sizeValue = jsonUtil.getTouchGridSize(testJson);
            coverage = jsonUtil.getTouchCoverage(testJson);

            // Coverage values other than 0 and 1 skip all setup and end the test at once with
            // state 10004, reason 105.
            if (coverage == 0 || coverage == 1) {
                // mContext and appUtils are set before setupGrid because setupGrid creates the
                // TouchView, whose init reads both to pick the grid colors.
                mContext = this;
                appUtils = new AppUtils(mContext);

                COUNTER_TIME = jsonUtil.getTestTimeOut(this, mTestId);

                setupGrid(sizeValue);
                Resources r = getResources();

                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setDither(true);
                int sdk_touch_pen_color = r.getColor(R.color.sdk_touch_pen_color);
                // In execution mode 0 with configurable colors, the pen color comes from the
                // stored preference instead of the color resource.
                if (new JsonUtil().getExecutionMode(mContext) == 0 && new JsonUtil().isColorConfigurable(mContext))
                    sdk_touch_pen_color = appUtils.getPrefInt("sdk_touch_pen_color", 0);
                mPaint.setColor(sdk_touch_pen_color);
                // TouchView draws the finger path with this paint.
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(12);
            } else {
                buildTestResult(10004, 105, null, null);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "Exception " + e.getMessage());
            buildTestResult(10003, 105, null, e);
        }
    }

    /**
     * Set once the all-blocks result is built in onTouchEvent, so later events do not build it
     * again.
     */
    public boolean isAllGridFilled = false;

    /**
     * Called by startTest on a foldable that is flat or half opened. Both buttons end the test
     * with reason 151: the positive one with state 10004 and the block counts, the negative one
     * with state 10002 and no data. The negative label depends on whether execution mode is 0.
     */
    public void showSensorForScreenNeedToBeInFoldState(String title) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "showSensorForScreenNeedToBeInFoldState ");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.sdk__message_device_need_folded_state));
        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            dataMap.put("Remaining blocks", remainingBlocksCount);
            dataMap.put("Filled blocks", filledBlocksCount);
            buildTestResult(10004, 151, dataMap, null);
        });
        builder.setNegativeButton(new JsonUtil().getExecutionMode(this) == 0
                ? getString(R.string.sdk__generic_i_cant)
                : getString(R.string.sdk__generic_fail), (dialog, which) -> {
            dialog.dismiss();
            dialog.dismiss();
            dataMap.put("Remaining blocks", remainingBlocksCount);
            dataMap.put("Filled blocks", filledBlocksCount);
            buildTestResult(10002, 151, null, null);
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * Maps the size code to rows, columns and a block total; an unsupported code or "NA" ends the
     * test with state 10004, reason 105. For coverage 0 the total is rows times columns, e.g. M
     * gives 15 x 10 = 150.
     */
    private void setupGrid(String sizeValue) {
        LoggerSDK.getInstance().log(TouchGridSDKActivity.this, Log.INFO, TAG, "onCreate", "setupGrid ");
        if (!sizeValue.equals("NA")  && LibConstants.supportedGridSize.contains(sizeValue.toLowerCase())) {
            if (sizeValue.equalsIgnoreCase("S")) {
                this.sizeValue = sizeValue;
                noOfSquareInHeight = 20;
                noOfSquareInWidth = 15;
                filledBlocksCount = 300;
                if (coverage == 1) {
                    noOfSquareInWidth = 20;
                    filledBlocksCount = 112;
                }
            } else if (sizeValue.equalsIgnoreCase("M")) {
                this.sizeValue = sizeValue;
                noOfSquareInHeight = 15;
                noOfSquareInWidth = 10;
                filledBlocksCount = 150;
                // In coverage 1 the columns equal the rows and the total counts border and
                // diagonal blocks once each. For M, 15 x 15 has 56 border and 30 diagonal blocks,
                // minus 4 shared corners and 1 shared center = 81. The other sizes work the same
                // way; an even side such as 20 has no shared center: 76 + 40 - 4 = 112.
                if (coverage == 1) {
                    noOfSquareInWidth = 15;
                    filledBlocksCount = 81;
                }
            } else if (sizeValue.equalsIgnoreCase("L")) {
                this.sizeValue = sizeValue;
                noOfSquareInHeight = 10;
                noOfSquareInWidth = 5;
                filledBlocksCount = 50;
                if (coverage == 1) {
                    noOfSquareInWidth = 10;
                    filledBlocksCount = 52;
                }
            } else if (sizeValue.equalsIgnoreCase("XS")) {
                this.sizeValue = sizeValue;
                noOfSquareInHeight = 25;
                noOfSquareInWidth = 20;
                filledBlocksCount = 500;
                if (coverage == 1) {
                    noOfSquareInWidth = 25;
                    filledBlocksCount = 141;
                }
            } else if (sizeValue.equalsIgnoreCase("XXS")) {
                this.sizeValue = sizeValue;
                noOfSquareInHeight = 30;
                noOfSquareInWidth = 25;
                filledBlocksCount = 750;
                if (coverage == 1) {
                    noOfSquareInWidth = 30;
                    filledBlocksCount = 172;
                }
            }
            // initialise must run first, because startTest adds the TouchView to touchLayout,
            // which initialise looks up.
            initialise();
            startTest();
        } else {
            buildTestResult(10004, 105, null, null);
        }

    }

    /**
     * Left empty so the back button cannot leave the test.
     */
    @Override
    public void onBackPressed() {

    }

    /**
     * Marks the test started, fills touchLayout with a new TouchView and creates the Handler used
     * for the idle check. mHandler stays null before this, so startRepeatingTask and
     * stopRepeatingTask do nothing until then.
     */
    private void startTest() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startTest", "");
        isTestStarted = 1;
        touchView = new TouchView(mContext, null);
        touchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchLayout.addView(touchView);

        testExecution = TestExecution.INIT;
        mHandler = new Handler();
        hideSystemUI();
        // Only the "FLAT" and "HALF_OPENED" states open the fold prompt; any other state lets the
        // test run.
        if (!getDeviceState().equals("NORMAL_DEVICE")) {
            if (getDeviceState().equals("FLAT"))
                showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__touch_test_title));
            else if (getDeviceState().equals("HALF_OPENED"))
                showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__touch_test_title));
        }
    }


    /**
     * Runs on the UI thread. Setting testExecution to INIT stops another prompt until the finger
     * lifts again. Yes ends through onClickYes. Skip, added only when the JSON allows it, reports
     * the counts with state 10004, reason 117. No just closes the dialog and the test goes on.
     */
    private void showConfirmDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                testExecution = TestExecution.INIT;
                AlertDialog.Builder builder = new AlertDialog.Builder(TouchGridSDKActivity.this, R.style.AlertDialogStyle);
                builder.setTitle(getText(com.pelritix.R.string.sdk__touch_test_alert_title_is_your_screen_damage));
                builder.setCancelable(false);
                builder.setMessage(getText(com.pelritix.R.string.sdk__touch_test_alert_message_is_your_screen_damage));

                builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onClickYes();
                    }

                });
                if (new JsonUtil().isSkipVisible(mContext))
                    builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // Counts untouched blocks in whichever structure the coverage mode
                            // filled.
                            if (coverage == 0) {
                                for (int i = 0; i < flags.size(); i++) {
                                    if (!flags.get(i)) {
                                        remainingBlocksCount++;
                                    }
                                }
                            } else {
                                for (int i = 0; i < rectMap.keySet().size(); i++) {
                                    RectF key = (RectF) rectMap.keySet().toArray()[i];
                                    if (!rectMap.get(key)) {
                                        remainingBlocksCount++;
                                    }
                                }
                            }
                            // Filled is the grid total minus untouched: coverage 1 with size M has
                            // 81 blocks, so 9 untouched gives filled 72.
                            filledBlocksCount = filledBlocksCount - remainingBlocksCount;
                            dataMap.put("Remaining blocks", remainingBlocksCount);
                            dataMap.put("Filled blocks", filledBlocksCount);
                            buildTestResult(10004, 117, dataMap, null);


                        }
                    });
                builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                dialog.show();

                // The buttons are read after show() because AlertDialog creates its button views
                // when it is shown.
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);

                SDKColorConfig sdkColorConfig = new SDKColorConfig(TouchGridSDKActivity.this);
                sdkColorConfig.applyColorToAlertButtons(dialog);

            }
        });

    }

    /**
     * Counts untouched blocks, derives the filled count, and reports state 10001, reason 105 when
     * none remain, otherwise state 10002, reason 106. Example: coverage 0 with size L has 50
     * blocks; 3 unflagged give remaining 3, filled 47 and state 10002.
     */
    private void onClickYes() {
        LoggerSDK.getInstance().log(TouchGridSDKActivity.this, Log.ERROR, TAG, "onClickYes", "");
        if (coverage == 0) {
            for (int i = 0; i < flags.size(); i++) {
                if (!flags.get(i)) {
                    remainingBlocksCount++;
                }
            }
        } else {
            for (int i = 0; i < rectMap.keySet().size(); i++) {
                RectF key = (RectF) rectMap.keySet().toArray()[i];
                if (!rectMap.get(key)) {
                    remainingBlocksCount++;
                }
            }
        }
        filledBlocksCount = filledBlocksCount - remainingBlocksCount;
        dataMap.put("Remaining blocks", remainingBlocksCount);
        dataMap.put("Filled blocks", filledBlocksCount);
        if (remainingBlocksCount <= 0) {
            buildTestResult(10001, 105, dataMap, null);
        } else {
            buildTestResult(10002, 106, dataMap, null);
        }
    }

    /**
     * Posted when the finger lifts and removed by any new down or move, so it runs only after
     * COUNTER_TIME seconds with no touch. If the state is still UNTOUCHED, it opens the confirm
     * dialog. Exceptions are swallowed.
     */
    public Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (testExecution == TestExecution.UNTOUCHED) {
                    showConfirmDialog();
                }
            } catch (Exception e) {
            }
        }
    };
    public Handler mHandler;

    /**
     * Removes every pending post of mStatusChecker, so a touch cancels the countdown started by
     * the previous lift.
     */
    private void stopRepeatingTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    /**
     * The delay is COUNTER_TIME converted to milliseconds, e.g. 20 gives 20000 ms.
     */
    private void startRepeatingTask() {
        if (mHandler != null) {
            LoggerSDK.getInstance().log(TouchGridSDKActivity.this, Log.ERROR, TAG, "startRepeatingTask ", "COUNTER_TIME " + COUNTER_TIME);
            mHandler.postDelayed(mStatusChecker, COUNTER_TIME * 1000);
        }
    }

    public void initialise() {
        touchLayout = findViewById(R.id.relativeLayout_sdk_touchView);
        timerValueTextView = findViewById(R.id.textView_sdk_timerText);

    }

    /**
     * Used in coverage 1: border and diagonal blocks in row-major insertion order, each mapped to
     * whether it was touched. RectF equality is by coordinates, so rectangles rebuilt in onDraw
     * find their entries as long as the view keeps its size.
     */
    public LinkedHashMap<RectF, Boolean> rectMap = new LinkedHashMap<>();

    /**
     * Returns true only when every value is true; an empty map also gives true.
     */
    private boolean checkIfAllGridsFilled() {
        boolean isFilled = true;
        for (Map.Entry<RectF, Boolean> entry : rectMap.entrySet()) {
            Log.e("TOUCH_NEW", "checkIfAllGridsFilled getValue "+entry.getValue());
            if (!entry.getValue()) {
                isFilled = false;
            }
        }
        return isFilled;
    }

    /**
     * Single exit for results: the isTestStarted check lets only the first call through. A result
     * whose getTestResult() is 0, for a test marked fatal in execution mode 1, 5 or 6, first asks
     * the user through showFatalTestContinueDialog. Any other result is returned at once.
     * Exceptions while deciding are only logged.
     */
    private void buildTestResult(int state, int reasonCode, Object data, Exception e) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "state && reasonCode" + state + " " + reasonCode);
        if (isTestStarted != 2) {
            isTestStarted = 2;
            ResultBuilder resultBuilder = new ResultBuilder();
            Result result = resultBuilder.getResult(state, reasonCode, data, e, mTestId);
            try {
                if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) &&
                        (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5 ||
                                new JsonUtil().getExecutionMode(this) == 6)) {
                    showFatalTestContinueDialog(result);
                } else {
                    returnResult(result, false, false);
                }
            } catch (Exception e1) {
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "Exception ");
                e1.printStackTrace();
            }
        }
    }

    @Override
    public void showFatalTestContinueDialog(Result result) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "showFatalTestContinueDialog ", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            HashMap<String, Object> data;
            if (result.getData() != null) {
                data = (HashMap<String, Object>) result.getData();
                data.put("isEarlyExit", true);
                result.setData(null);
            } else {
                data = new HashMap<>();
                data.put("isEarlyExit", true);
            }
            result.setData(data);
            returnResult(result, true, true);


        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            HashMap<String, Object> data;
            if (result.getData() != null) {
                data = (HashMap<String, Object>) result.getData();
                data.put("isEarlyExit", false);
                result.setData(null);
            } else {
                data = new HashMap<>();
                data.put("isEarlyExit", false);
            }
            result.setData(data);
            returnResult(result, true, false);
        });
        AlertDialog dialog = builder.create();

        dialog.show();


        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);


    }

    /**
     * Puts the result and both fatal-dialog flags into the extras. When this activity is embedded
     * in a parent, the result is set on the parent, otherwise on this activity; then the activity
     * finishes.
     */
    private void returnResult(Result result, boolean fatalTestDialog, boolean dialogResponse) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "returnResult ", "result is " + result.toJSON());
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", fatalTestDialog);
        intent.putExtra("FATAL_DIALOG_RESPONSE", dialogResponse);
        if (this.getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            this.getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Clears the block structures of the active mode, cancels a pending idle check and closes the
     * confirm dialog if it is showing. Dialogs from the other methods are local and not tracked
     * here.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (coverage == 0) {
            if (rectFList != null) {
                rectFList.clear();
                flags.clear();
            }
        } else {
            if (rectMap != null) {
                rectMap.clear();
            }
        }
        stopRepeatingTask();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Full-screen view that draws the finger path under the grid, stops drawing blocks once they
     * are touched, and turns touch events into block marks and completion checks.
     */
    public class TouchView extends View {
        /**
         * Minimum movement in pixels on either axis before touch_move extends the path.
         */
        public static final float TOUCH_TOLERANCE = 4;

        /**
         * mBitmap and mCanvas are rebuilt in onSizeChanged; touch_up draws each finished stroke
         * into this canvas.
         */
        public Bitmap mBitmap;
        public Canvas mCanvas;
        public Path mPath;
        public Paint mBitmapPaint;
        public Context context;
        public Paint circlePaint;
        public Path circlePath;
        public float mX, mY;
        public float width;
        public float height;

        public TouchView(Context c, AttributeSet attrs) {
            super(c, attrs);
            init();
        }

        public Paint paint;
        /**
         * False until the first onDraw has built the block structures; after that, onDraw draws
         * only untouched blocks.
         */
        public boolean startDrawing;
        public int STROKE_WIDTH = 2;
        public int myColor = 0;
        public int borderColor = 0;

        /**
         * Colors come from resources unless execution mode is 0 with configurable colors, where
         * preferences supply them. This reads the activity's mContext and appUtils, so both must
         * be set before the view is created.
         */
        public final void init() {
            width = 0.0f;
            height = 0.0f;
            count = 0;
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(STROKE_WIDTH);
            startDrawing = false;
            mPath = new Path();
            mBitmapPaint = new Paint(Paint.DITHER_FLAG);
            circlePaint = new Paint();
            circlePath = new Path();
            circlePaint.setAntiAlias(true);
            circlePaint.setColor(Color.BLUE);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setStrokeJoin(Paint.Join.MITER);
            circlePaint.setStrokeWidth(4f);
            Resources r = getResources();
            myColor = r.getColor(R.color.sdk_touch_grid_color);
            borderColor = r.getColor(com.pelritix.R.color.sdk_touch_grid_corner_color);
            if (new JsonUtil().getExecutionMode(mContext) == 0 && new JsonUtil().isColorConfigurable(mContext)) {
                myColor = appUtils.getPrefInt("sdk_touch_grid_color", 0);
                borderColor = appUtils.getPrefInt("sdk_touch_grid_corner_color", 0);
            }

        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }

        /**
         * Takes the size offered by each spec as it is, so with MATCH_PARENT the view fills the
         * whole layout.
         */
        @Override
        public void onMeasure(int wMeasureSpec, int hMeasureSpec) {
            int widthMeasureSpec;
            int heightMeasureSpec;
            try {
                widthMeasureSpec = View.MeasureSpec.getSize(wMeasureSpec);
                heightMeasureSpec = View.MeasureSpec.getSize(hMeasureSpec);
                setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
            } catch (Exception e) {
                buildTestResult(10003, 105, null, e);
            }

        }

        /**
         * Draws the current stroke and cursor circle, then the blocks over them. Block size is the
         * measured size divided by the grid counts: 1080 x 1920 with 10 columns and 15 rows gives
         * 108 x 128 blocks. Any drawing error ends the test with state 10003, reason 105.
         */
        @Override
        public void onDraw(Canvas canvas) {
            try {
                super.onDraw(canvas);
                canvas.drawPath(mPath, mPaint);
                canvas.drawPath(circlePath, circlePaint);
                width = getMeasuredWidth();
                height = getMeasuredHeight();
                float blockHeight = height / noOfSquareInHeight;
                float blockWidth = width / noOfSquareInWidth;

                for (int x = 0; x < noOfSquareInHeight; ++x) {
                    for (int y = 0; y < noOfSquareInWidth; ++y) {

                        // x counts rows and y counts columns, so newx is the left edge from the
                        // column and newy the top edge from the row.
                        float newx = y * blockWidth;
                        float newy = x * blockHeight;
                        RectF rectF = new RectF(newx, newy, newx + blockWidth, newy + blockHeight);
                        // In coverage 1, right and bottom edges are found by rounding the far side
                        // to the view size: 1080 / 15 = 72, and the last column gives 14 * 72 + 72
                        // = 1080. Rows equal columns there, so x == y and x + y + 1 == columns are
                        // the two diagonals.
                        if (coverage == 0) {
                            if (!startDrawing) {
                                rectFList.add(rectF);
                                flags.add(false);
                                drawSquare(canvas, rectF);
                            } else {
                                // Row-major index matching the order of the first draw: with 10
                                // columns, row 2, column 3 is 10 * 2 + 3 = 23.
                                int index = noOfSquareInWidth * x + y;
                                if (!flags.get(index))
                                    drawSquare(canvas, rectF);
                            }
                        } else if (coverage == 1) {
                            // only the border blocks and both diagonals take part in this coverage mode
                            if (newx == 0 || newy == 0 || Math.round(newx + blockWidth) == width || Math.round(newy + blockHeight) == height || x == y || (x + y + 1 == noOfSquareInWidth)) {
                                if (!startDrawing) {
                                    rectMap.put(rectF, false);
                                    drawSquare(canvas, rectF);
                                } else {
                                    // The lookup works because the new RectF equals the stored
                                    // key.
                                    if (!rectMap.get(rectF))
                                        drawSquare(canvas, rectF);
                                }
                            }
                        }
                    }
                }
                // Set after the first full pass, so later draws read the structures instead of
                // adding to them.
                startDrawing = true;
            } catch (Exception e) {
                LoggerSDK.getInstance().log(TouchGridSDKActivity.this, Log.ERROR, TAG, "onDraw ", "");
                buildTestResult(10003, 105, null, e);
            }


        }

        /**
         * Outlines the block in borderColor, then fills it with myColor.
         */
        public final void drawSquare(Canvas canvas, RectF rect) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawRect(rect, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(myColor);
            canvas.drawRect(rect, paint);
        }

        public final void touch_start(float x, float y) {
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        /**
         * Moves shorter than TOUCH_TOLERANCE on both axes are ignored. From (100,100) to
         * (110,104), dx is 10, so a curve with control point (100,100) ends at the midpoint
         * (105,102). The cursor circle of radius 30 then moves to the new point.
         */
        public final void touch_move(float x, float y) {
            float dx = Math.abs(x - mX);
            float dy = Math.abs(y - mY);
            if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                mPath.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
                mX = x;
                mY = y;
                circlePath.reset();
                circlePath.addCircle(mX, mY, 30, Path.Direction.CW);
            }
        }

        /**
         * Ends the stroke at the last point, clears the cursor circle and commits the path to the
         * backing bitmap. mPath is not reset, so later strokes add to the same path.
         */
        public final void touch_up() {
            mPath.lineTo(mX, mY);
            circlePath.reset();
            mCanvas.drawPath(mPath, mPaint);
        }

        /**
         * Down and move mark the test TOUCHED and cancel the idle check; up marks it UNTOUCHED and
         * arms the check. The finger path is drawn only when coverage is not 0. The event's point
         * is then tested against the blocks.
         */
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if (coverage != 0) {
                        touch_start(x, y);
                        invalidate();
                    }
                    testExecution = TestExecution.TOUCHED;
                    stopRepeatingTask();

                    break;
                case MotionEvent.ACTION_MOVE:
                    if (coverage != 0) {
                        touch_move(x, y);
                        invalidate();
                    }
                    testExecution = TestExecution.TOUCHED;
                    stopRepeatingTask();
                    break;
                case MotionEvent.ACTION_UP:
                    if (coverage != 0) {
                        touch_up();
                    }
                    testExecution = TestExecution.UNTOUCHED;
                    startRepeatingTask();

                    break;
            }
            // In coverage 0 the flag is cleared by any block that was unflagged before this event,
            // including one flagged now. So completion is reported on the event after the last
            // block is hit, such as the lift. In coverage 1 the flag comes from
            // checkIfAllGridsFilled after marking.
            boolean isFilledForAllSquares = true;
            if (coverage == 0) {
                for (int i = 0; i < rectFList.size(); i++) {
                    RectF rectF = rectFList.get(i);
                    if (!flags.get(i)) {
                        if (rectF.contains(x, y))
                            flags.set(i, true);
                        isFilledForAllSquares = false;
                    }
                }
            } else {
                for (int i = 0; i < rectMap.keySet().size(); i++) {
                    RectF rectF = (RectF) rectMap.keySet().toArray()[i];
                    if (rectF.contains(x, y)) {
                        rectMap.put(rectF, true);
                    }
                }
                isFilledForAllSquares = checkIfAllGridsFilled();
            }

            // On completion the counts still hold their initial values (remaining 0, filled equal
            // to the grid total) and go out with state 10001, reason 105. Otherwise the view
            // redraws so newly touched blocks disappear.
            if (!isAllGridFilled && isFilledForAllSquares) {
                dataMap.put("Remaining blocks", remainingBlocksCount);
                dataMap.put("Filled blocks", filledBlocksCount);
                buildTestResult(10001, 105, dataMap, null);
                isAllGridFilled = true;
            } else invalidate();
            return true;
        }
    }

    /**
     * Countdown that shows the time left in timerValueTextView and reports the untouched blocks
     * when it ends; its creator supplies the duration and interval.
     */
    public class ScreenTouchTimer extends CountDownTimer {


        public ScreenTouchTimer(long duration, long interval) {
            super(duration, interval);
        }

        /**
         * Shows COUNTER_TIME minus the ticks so far, then counts this tick: with 20, the first
         * tick shows 20 and the next 19. A display error finishes the activity and reports state
         * 10003, reason 105 if no result exists yet.
         */
        @Override
        public void onTick(long millisUntilFinished) {
            try {
                timerValueTextView.setText(appUtils.getDurationString(COUNTER_TIME - time));
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                if (isTestStarted != 2)
                    buildTestResult(10003, 105, null, e);
            }
            time++;
        }

        /**
         * Counts untouched blocks as the other endings do, then reports state 10002, reason 2103
         * with the counts unless a result was already built.
         */
        @Override
        public void onFinish() {

            if (coverage == 0) {
                for (int i = 0; i < flags.size(); i++) {
                    if (!flags.get(i)) {
                        remainingBlocksCount++;
                    }
                }
            } else {
                for (int i = 0; i < rectMap.keySet().size(); i++) {
                    RectF key = (RectF) rectMap.keySet().toArray()[i];
                    if (!rectMap.get(key)) {
                        remainingBlocksCount++;
                    }
                }
            }
            filledBlocksCount = filledBlocksCount - remainingBlocksCount;
            dataMap.put("Remaining blocks", remainingBlocksCount);
            dataMap.put("Filled blocks", filledBlocksCount);
            if (isTestStarted != 2)
                buildTestResult(10002, 2103, dataMap, null);
        }

    }

}
