/*
 * Runs a touch-screen test on a watch, in which the user must touch every cell of a grid drawn
 * over the display, or, with coverage 1, only the border and diagonal cells. onCreate reads the
 * coverage mode and timeout, then setupGrid and startTest add a TouchView. The view records cells
 * that are touched into rectFList and flags, or into rectMap, and onDraw stops painting those
 * cells. After each finger lift, a delayed check asks the user whether the screen is damaged if no
 * new touch arrives within COUNTER_TIME seconds. Every outcome goes through buildTestResult, which
 * reports only the first result and hands it to returnResult or to a fatal-test dialog.
 */
package com.pelritix.watch.testlogic.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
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
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;
import com.pelritix.watch.ui.SDKContainerActivityWatch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class TouchGridSDKActivityWatch extends SDKContainerActivityWatch {

    public static final String TAG = "TouchGridSDKActivity";
    /**
     * Untouched cells counted when a result is built; filledBlocksCount starts as the expected
     * total and this count is subtracted from it, so 16 cells with 3 untouched give remaining 3
     * and filled 13.
     */
    public int remainingBlocksCount = 0;
    public int filledBlocksCount = 0;
    /**
     * Test phase flag: 0 before startTest, 1 once the view is attached, 2 after a result has been
     * built; buildTestResult and the timer check for 2 so that only one result is ever reported.
     */
    public int isTestStarted = 0;
    /**
     * Timer ticks elapsed; ScreenTouchTimer shows COUNTER_TIME minus this, so 20 minus 5 ticks
     * shows 15.
     */
    public int time = 0;



    /**
     * Idle timeout in seconds, replaced in onCreate by the test's configured timeout and
     * multiplied by 1000 when posted, so 20 becomes a 20000 ms delay.
     */
    public int COUNTER_TIME = 20;
    public int noOfSquareInHeight = 10;
    public int noOfSquareInWidth = 5;
    public int coverage;
    public int count;
    public boolean isPause;

    public Paint mPaint;
    public Context mContext;
    public Result result;
    public TouchView touchView;
    public RelativeLayout touchLayout;
    public Handler mHandler;
    public TextView timerValueTextView;
    public boolean isAllGridFilled = false;
    public AppUtils appUtils;
    public Dialog dialog;

    /**
     * Coverage 0 keeps cells in rectFList and their touched state in flags as parallel lists, in
     * row-major order, so cell (i, j) is at index j * noOfSquareInWidth + i.
     */
    public ArrayList<RectF> rectFList = new ArrayList<>();
    public ArrayList<Boolean> flags = new ArrayList<>();
    /**
     * Coverage 1 keeps only the border and diagonal cells here; lookups rely on RectF value
     * equality, so later draw passes must compute the same rectangles as the first pass.
     */
    public LinkedHashMap<RectF, Boolean> rectMap = new LinkedHashMap<>();
    public HashMap<String, Object> dataMap = new HashMap<>();

    public enum TestExecution {INIT, TOUCHED, UNTOUCHED}

    /**
     * INIT after start or after the confirm dialog opens, TOUCHED while a finger is down or
     * moving, UNTOUCHED after it lifts; only UNTOUCHED lets the delayed check open the dialog.
     */
    public TestExecution testExecution;

    /**
     * Posted after each finger lift and removed on the next press or move, so it only runs after
     * COUNTER_TIME seconds with no touch; the state check skips the dialog if a touch came in
     * meanwhile.
     */
    public Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if (testExecution == TestExecution.UNTOUCHED)
                    showConfirmDialog();
            } catch (Exception e) {
            }
        }
    };

    private void startRepeatingTask() {
        // mHandler is created in startTest, so before the test starts this posts nothing.
        if (mHandler != null) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startRepeatingTask ", "COUNTER_TIME " + COUNTER_TIME);
            mHandler.postDelayed(mStatusChecker, COUNTER_TIME * 1000);
        }
    }

    /**
     * Removing the pending check on press and move restarts the idle countdown from the next lift
     * instead of letting an earlier lift fire it.
     */
    private void stopRepeatingTask() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mStatusChecker);
        }
    }

    public String sizeValue = "M";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");
        // On Android P and later the window is allowed to extend into the display cutout, so the
        // grid can cover the full screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        hideSystemUI();

        setContentView(R.layout.watch_sdk__execution_activity_touch);
        try {
            // Only coverage 0 and 1 are supported; any other value builds an unsupported result
            // with codes 10004 and 105 and no grid is drawn.
            coverage = new JsonUtil().getTouchCoverage(testJson);

            // 0: full screen grid, 1: edges and diagonals only
            if (coverage == 0 || coverage == 1) {
                // mContext and appUtils must be set before setupGrid, because the TouchView
                // created there reads both in its init.
                mContext = this;
                appUtils = new AppUtils(mContext);
                JsonUtil jsonUtil = new JsonUtil();
                COUNTER_TIME = jsonUtil.getTestTimeOut(this, mTestId);

                // The grid view is added here before mPaint exists; this is still valid because
                // onDraw runs only after onCreate returns, by which point mPaint is configured
                // below.
                setupGrid("L");
                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setDither(true);
                int penColor = getResources().getColor(R.color.sdk_touch_pen_color);

                // The pen colour from resources is replaced by a stored preference only in
                // execution mode 0 when colours are configurable.
                if (new JsonUtil().getExecutionMode(mContext) == 0 &&
                        new JsonUtil().isColorConfigurable(mContext))
                    penColor = appUtils.getPrefInt("sdk_touch_pen_color", 0);

                mPaint.setColor(penColor);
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

    private void setupGrid(String size) {

        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "setupGrid ");
        // height and width of grid is fixed for gridsize = 'L'. So gridSize = 'L'
        if (size.equals("NA") || !LibConstants.supportedGridSize.contains(size.toLowerCase())) {
            buildTestResult(10004, 105, null, null);
        } else {
            if (size.equalsIgnoreCase("L")) {
                sizeValue = size;
                // Size L gives a 4 by 4 grid with 16 expected cells; coverage 1 widens it to 5
                // columns and sets the expected count to 52, overriding the defaults of 10 by 5.
                noOfSquareInHeight = 4;
                noOfSquareInWidth = 4;
                filledBlocksCount = 16;
                if (coverage == 1) {
                    noOfSquareInWidth = 5;
                    filledBlocksCount = 52;
                }
            }
            initialise();
            startTest();
        }
    }


    private void startTest() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startTest", "");
        // From here on buildTestResult can still run once, and setting 2 there stops further
        // results.
        isTestStarted = 1;
        touchView = new TouchView(mContext, null);
        touchView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchLayout.addView(touchView);
        testExecution = TestExecution.INIT;
        // Created on the thread that runs onCreate, so the delayed status check is delivered on
        // the UI thread.
        mHandler = new Handler();
        hideSystemUI();
    }

    /**
     * Asks whether the screen is damaged; the button labels are crossed, so the negative button
     * reads yes and leads to onClickYes, while the positive button reads no and only closes the
     * dialog so testing can continue.
     */
    private void showConfirmDialog() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Resetting to INIT means a later delayed check shows the dialog again only after
                // another finger lift.
                testExecution = TestExecution.INIT;
                // Any earlier dialog is closed first, so at most one confirm dialog is open.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = new Dialog(mContext);
                dialog.setCancelable(false);
                Button btnPositive;
                Button btnNegative;
                Button btnInvalid;

                View mView = getLayoutInflater().inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

                TextView testTitle = mView.findViewById(R.id.textView_sdk_test_title);
                TextView testDescription = mView.findViewById(R.id.textView_sdk_test_instruction_2);
                testTitle.setText(getText(R.string.sdk__touch_test_alert_title_is_your_screen_damage));
                testDescription.setText(getText(R.string.sdk__touch_test_alert_message_is_your_screen_damage));

                btnPositive = mView.findViewById(R.id.button_sdk_action_positive);
                btnNegative = mView.findViewById(R.id.button_sdk_action_negative);
                btnInvalid = mView.findViewById(R.id.button_sdk_action_neutral);
                btnNegative.setText(getString(R.string.sdk__generic_confirm_dialog_yes));
                btnPositive.setText(getString(R.string.sdk__generic_confirm_dialog_no));
                btnInvalid.setText(getString(R.string.sdk__generic_confirm_dialog_skip));

                // The skip button is only made visible when the configuration allows skipping.
                if (new JsonUtil().isSkipVisible(mContext))
                    btnInvalid.setVisibility(View.VISIBLE);


                btnPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                    }
                });

                btnInvalid.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();

                        // Skip counts untouched cells the same way as onClickYes, from flags for
                        // coverage 0 or from rectMap otherwise, and reports codes 10004 and 117
                        // with both counts.
                        if (coverage == 0) {

                            for (int i = 0; i < flags.size(); i++) {
                                boolean flag = flags.get(i);
                                if (!flag)
                                    ++remainingBlocksCount;
                            }
                        } else {
                            for (int i = 0; i < rectMap.keySet().size(); i++) {
                                RectF rectF = (RectF) rectMap.keySet().toArray()[i];
                                boolean flag = rectMap.get(rectF);
                                if (!flag)
                                    ++remainingBlocksCount;
                            }
                        }
                        filledBlocksCount -= remainingBlocksCount;
                        dataMap.put("Remaining blocks", remainingBlocksCount);
                        dataMap.put("Filled blocks", filledBlocksCount);
                        buildTestResult(10004, 117, dataMap, null);
                    }
                });
                btnNegative.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        onClickYes();
                    }
                });

                dialog.setContentView(mView);
                dialog.show();
            }
        });
    }

    /**
     * Answers yes to the damage question: with no untouched cells it reports 10001 and 105,
     * otherwise 10002 and 106, attaching remaining and filled counts in both cases.
     */
    private void onClickYes() {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "onClickYes", "");
        if (coverage == 0) {
            for (int i = 0; i < flags.size(); i++) {
                boolean flag = flags.get(i);
                if (!flag)
                    ++remainingBlocksCount;
            }
        } else {
            // Each pass converts the key set to an array and picks index i, so the loop visits
            // every cell in insertion order.
            for (int i = 0; i < rectMap.keySet().size(); i++) {
                RectF rectF = (RectF) rectMap.keySet().toArray()[i];
                boolean flag = rectMap.get(rectF);
                if (!flag)
                    ++remainingBlocksCount;
            }
        }
        // Example: coverage 0 on the 4 by 4 grid with 5 untouched cells gives remaining 5 and
        // filled 16 minus 5, which is 11.
        filledBlocksCount -= remainingBlocksCount;
        dataMap.put("Remaining blocks", remainingBlocksCount);
        dataMap.put("Filled blocks", filledBlocksCount);
        if (remainingBlocksCount <= 0) // SUCESS
        {
            buildTestResult(10001, 105, dataMap, null);
        } else {
            buildTestResult(10002, 106, dataMap, null);
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
    }

    /**
     * Looks up the container that receives the TouchView and the timer label; it must run before
     * startTest, which adds the view to touchLayout.
     */
    public void initialise() {
        touchLayout = findViewById(R.id.relativeLayout_sdk_touchView);
        timerValueTextView = findViewById(R.id.textView_sdk_timerText);
    }

    /**
     * Countdown that updates the timer label on each tick and, on finish, reports a timeout result
     * with codes 10002 and 2103 and the cell counts, unless a result was already built.
     */
    public class ScreenTouchTimer extends CountDownTimer {

        public ScreenTouchTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        public void onTick(long millisUntilFinished) {
            try {
                // If the label update throws, the activity finishes and a 10003 and 105 result is
                // built, unless one already exists.
                timerValueTextView.setText(appUtils.getDurationString(COUNTER_TIME - time));
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                if (isTestStarted != 2) {
                    buildTestResult(10003, 105, null, e);
                }
            }
            time++;

        }

        public void onFinish() {
            if (coverage == 0) {

                for (int i = 0; i < flags.size(); i++) {
                    boolean flag = flags.get(i);
                    if (!flag)
                        ++remainingBlocksCount;
                }
            } else {
                for (int i = 0; i < rectMap.keySet().size(); i++) {
                    RectF rectF = (RectF) rectMap.keySet().toArray()[i];
                    boolean flag = rectMap.get(rectF);
                    if (!flag)
                        ++remainingBlocksCount;
                }
            }
            filledBlocksCount -= remainingBlocksCount;
            dataMap.put("Remaining blocks", remainingBlocksCount);
            dataMap.put("Filled blocks", filledBlocksCount);
            if (isTestStarted != 2) {
                buildTestResult(10002, 2103, dataMap, null);
            }
        }
    }

    /**
     * Single exit point for results: the first call sets isTestStarted to 2 and later calls do
     * nothing. A failing result of a fatal test in execution mode 1, 5 or 6 goes to the continue
     * dialog; every other result is returned directly.
     */
    private void buildTestResult(int state, int reason, Object data, Exception e) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "state && reasonCode" + state + " " + reason);
        if (isTestStarted != 2) {
            isTestStarted = 2;
            // A local result is built here, so the result field is left unchanged.
            Result result = new ResultBuilder().getResult(state, reason, data, e, mTestId);
            try {

                if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) &&
                        (new JsonUtil().getExecutionMode(this) == 1 ||
                                new JsonUtil().getExecutionMode(this) == 5 ||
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
    public void showFatalTestContinueDialog(Result confirmResult) {

        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "showFatalTestContinueDialog ", "");
        dialog = new Dialog(mContext);
        dialog.setCancelable(false);
        Button btnPositive;
        Button btnNegative;
        Button btnInvalid;

        View mView = getLayoutInflater().inflate(R.layout.watch_sdk__alert_dialog_grey_background, null);

        TextView testTitle = mView.findViewById(R.id.textView_sdk_test_title);
        TextView testDescription = mView.findViewById(R.id.textView_sdk_test_instruction_2);
        testTitle.setText(getText(R.string.sdk__generic_fatal_test_alert_title));
        testDescription.setText(getText(R.string.sdk__generic_alert_message_fatal_test_continue));

        btnPositive = mView.findViewById(R.id.button_sdk_action_positive);
        btnNegative = mView.findViewById(R.id.button_sdk_action_negative);
        btnInvalid = mView.findViewById(R.id.button_sdk_action_neutral);
        btnPositive.setText(getString(R.string.sdk__generic_confirm_dialog_yes));
        btnNegative.setText(getString(R.string.sdk__generic_confirm_dialog_no));

        if (new JsonUtil().isSkipVisible(mContext))
            btnInvalid.setVisibility(View.VISIBLE);

        btnPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Existing result data is reused as a HashMap when present, so the early-exit flag
                // is added next to any cell counts already in it.
                HashMap resultData;
                if (confirmResult.getData() != null) {
                    resultData = (HashMap) confirmResult.getData();
                    resultData.put("isEarlyExit", true);
                    confirmResult.setData(null);
                } else {
                    resultData = new HashMap();
                    resultData.put("isEarlyExit", true);
                }
                confirmResult.setData(resultData);
                // The dialog is not dismissed here; returnResult finishes the activity right
                // after.
                returnResult(confirmResult, true, true);

            }
        });

        btnInvalid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

                HashMap resultData;
                if (confirmResult.getData() != null) {
                    resultData = (HashMap) confirmResult.getData();
                    resultData.put("isEarlyExit", false);
                    confirmResult.setData(null);
                } else {
                    resultData = new HashMap();
                    resultData.put("isEarlyExit", false);
                }
                confirmResult.setData(resultData);
                // Returned with the dialog marked shown but the user's answer recorded as false,
                // matching isEarlyExit false.
                returnResult(confirmResult, true, false);


            }
        });
        btnNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(mView);
        dialog.show();
    }


    /**
     * Packs the result and the two fatal-dialog flags into an intent, sets it as RESULT_OK on the
     * parent activity when embedded or on this one otherwise, then finishes.
     */
    private void returnResult(Result result, boolean isFatalTestDialogShown, boolean fatalTestDialogResponse) {

        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "returnResult ", "result is " + result.toJSON());
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalTestDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", fatalTestDialogResponse);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }

        finish();


    }


    /**
     * Full-screen view that draws the cells still to be touched, follows the finger with a path
     * and a circle in coverage 1, and marks a cell as touched when a touch event falls inside it.
     */
    public class TouchView extends View {
        /**
         * Moves shorter than 4 pixels on both axes are ignored, which keeps the path from gaining
         * tiny segments.
         */
        public static final float TOUCH_TOLERANCE = 4;
        public boolean startDrawing = false;
        public float mX, mY;
        public float height, width;
        public Path mPath;
        public Paint mBitmapPaint;
        public Paint circlePaint;
        public Path circlePath;
        public Paint paint;
        public Context context;
        public Canvas mCanvas;
        public Bitmap mBitmap;
        public int STROKE_WIDTH = 2;
        public int myColor = 0;
        public int borderColor = 0;

        public TouchView(Context c, AttributeSet attrs) {
            super(c, attrs);
            init();
        }

        public final void init() {

            width = 0;
            height = 0;
            // count belongs to the outer activity, so creating the view resets it.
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
            circlePaint.setStyle(Style.STROKE);
            circlePaint.setStrokeJoin(Paint.Join.MITER);
            circlePaint.setStrokeWidth(4f);
            myColor = getResources().getColor(R.color.sdk_touch_grid_color);
            borderColor = getResources().getColor(R.color.sdk_touch_grid_corner_color);

            // As with the pen colour, the grid and border colours come from preferences only in
            // execution mode 0 with configurable colours.
            if (new JsonUtil().getExecutionMode(mContext) == 0 &&
                    new JsonUtil().isColorConfigurable(mContext)) {
                myColor = appUtils.getPrefInt("sdk_touch_grid_color", 0);
                borderColor = appUtils.getPrefInt("sdk_touch_grid_corner_color", 0);
            }
        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            // Off-screen bitmap sized to the view; touch_up draws into its canvas, so touch_up
            // relies on a size change having happened first.
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            try {
                // Takes the offered size regardless of measure mode, so the view fills whatever
                // its parent allows.
                int widthSize = MeasureSpec.getSize(widthMeasureSpec);
                int heightSize = MeasureSpec.getSize(heightMeasureSpec);
                this.setMeasuredDimension(widthSize, heightSize);
            } catch (Exception e) {
                buildTestResult(10003, 105, null, e);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                super.onDraw(canvas);
                // The path is drawn before the cells, so untouched cells paint over it and it
                // stays visible only over touched cells.
                canvas.drawPath(mPath, mPaint);
                canvas.drawPath(circlePath, circlePaint);
                width = this.getMeasuredWidth();
                height = this.getMeasuredHeight();
                // Example: a 400 by 400 view with a 4 by 4 grid gives 100-pixel cells, so i = 2, j
                // = 1 spans (200, 100) to (300, 200) and maps to flags index 1 * 4 + 2 = 6.
                float w = width / noOfSquareInWidth;
                float h = height / noOfSquareInHeight;
                for (int j = 0; j < noOfSquareInHeight; j++) {
                    for (int i = 0; i < noOfSquareInWidth; i++) {

                        float l = i * w;
                        float t = j * h;
                        float r = l + w;
                        float b = t + h;
                        RectF rectF = new RectF(l, t, r, b);

                        if (coverage == 0) {
                            // The first pass registers every cell as untouched and draws it; later
                            // passes only redraw cells still untouched.
                            if (!startDrawing) {
                                rectFList.add(rectF);
                                flags.add(false);
                                drawSquare(canvas, rectF);
                            } else {
                                Boolean flg = flags.get(j * noOfSquareInWidth + i);
                                if (!flg) {
                                    drawSquare(canvas, rectF);
                                }
                            }
                        } else if (coverage == 1) {
                            // cross lines
                            if (l == 0 || t == 0 || Math.round(r) == width || Math.round(b) == height ||
                                    j == i || i + j + 1 == noOfSquareInWidth) {
                                if (!startDrawing) {
                                    rectMap.put(rectF, false);
                                    drawSquare(canvas, rectF);
                                } else {
                                    // A rectangle that does not match the first pass gives null
                                    // here, and unboxing it throws, which is caught below and
                                    // reported as 10003 and 105.
                                    Boolean flg = rectMap.get(rectF);
                                    if (!flg) {
                                        drawSquare(canvas, rectF);
                                    }
                                }

                            }
                        }
                    }
                }
                // Set only after the loops finish, so cells are registered exactly once, on the
                // first complete draw.
                startDrawing = true;
            } catch (Exception e) {
                LoggerSDK.getInstance().log(TouchGridSDKActivityWatch.this, Log.ERROR, TAG, "onDraw ", "");
                buildTestResult(10003, 105, null, e);
            }
        }

        /**
         * The border is stroked first and the same rectangle is then filled, so the fill covers
         * the inner half of the 2-pixel stroke and only the outer half shows.
         */
        public final void drawSquare(Canvas canvas, RectF rectF) {
            paint.setStyle(Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawRect(rectF, paint);

            paint.setStyle(Style.FILL);
            paint.setColor(myColor);
            canvas.drawRect(rectF, paint);
        }

        public final void touch_start(float x, float y) {
            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

        /**
         * Smooths the path with a quadratic curve to the midpoint; moving from (100, 100) to (110,
         * 103) gives dx 10, so the curve ends at (105, 101.5) and the 30-pixel circle moves to
         * (110, 103).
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

        public final void touch_up() {
            mPath.lineTo(mX, mY);
            circlePath.reset();
            // commit the path to our offscreen
            mCanvas.drawPath(mPath, mPaint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            float x = event.getX();
            float y = event.getY();
            boolean isAllFilled = false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    if(coverage!=0) {
                        touch_start(x, y);
                        invalidate();
                    }
                    testExecution = TestExecution.TOUCHED;
                    stopRepeatingTask();
                    break;
                case MotionEvent.ACTION_MOVE:
                    if(coverage!=0) {
                        touch_move(x, y);
                        invalidate();
                    }
                    testExecution = TestExecution.TOUCHED;
                    stopRepeatingTask();
                    break;
                case MotionEvent.ACTION_UP:
                    if(coverage!=0) {
                        touch_up();
                    }
                    // A lift starts the idle countdown that may open the damage dialog.
                    testExecution = TestExecution.UNTOUCHED;
                    startRepeatingTask();
                    break;
            }

            if (coverage == 0) {
                // In coverage 0, isAllFilled is decided before this event's cell is marked, so
                // touching the last cell is reported as complete on the next event.
                isAllFilled = true;
                for (int i = 0; i < rectFList.size(); i++) {

                    RectF rectF = rectFList.get(i);
                    if (!flags.get(i)) {
                        isAllFilled = false;
                        if (rectF.contains(x, y)) {
                            flags.set(i, true);
                        }
                    }
                }
            } else {
                // Every cell containing the point is marked, so a point on a shared edge can mark
                // two neighbours.
                for (int i = 0; i < rectMap.keySet().size(); i++) {
                    RectF rectF1 = (RectF) rectMap.keySet().toArray()[i];
                    if (rectF1.contains(x, y)) {
                        rectMap.put(rectF1, true);
                    }
                }
                isAllFilled = checkIfAllGridsFilled();
            }
            // isAllGridFilled ensures completion is reported only once, as a 10001 and 105 result
            // with the current counts.
            if (!isAllGridFilled && isAllFilled) {

                dataMap.put("Remaining blocks", remainingBlocksCount);
                dataMap.put("Filled blocks", filledBlocksCount);
                buildTestResult(10001, 105, dataMap, null);
                isAllGridFilled = true;
            } else {
                invalidate();
            }

            return true;
        }
    }

    /**
     * Returns true only when every registered cell is marked, which is also true for an empty map
     * before the first draw.
     */
    private boolean checkIfAllGridsFilled() {
        boolean isAllVisited = true;
        for (Map.Entry entry : rectMap.entrySet()) {
            Log.e("TOUCH_NEW", "checkIfAllGridsFilled getValue " + entry.getValue());
            if (!((boolean) entry.getValue())) {
                isAllVisited = false;
            }
        }
        return isAllVisited;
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
     * Clears the cell records, cancels any pending status check so it cannot run after
     * destruction, and dismisses an open dialog so its window is not left attached to a destroyed
     * activity.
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
     * Left empty so the back button neither finishes the activity nor ends the test.
     */
    @Override
    public void onBackPressed() {

    }
}
