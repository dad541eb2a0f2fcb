package com.pelritix.testlogic.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class TouchGridMainScreenActivity extends SDKContainerActivity {
    public static final String TAG = "TouchMainscreen" ;
    public Context mContext;
    public TextView timerValueTextView;
    public RelativeLayout touchLayout;
    public TouchView touchView;
    public Paint mPaint;
    public AppUtils appUtils;
    public Handler mHandler;
    public int remainingBlocksCount = 0;
    public int filledBlocksCount = 0;
    public int isTestStarted = 0;
    public int time = 0;
    public AlertDialog dialog;
    public TestExecution testExecution;
    public int COUNTER_TIME =3;
    public int count;

    public boolean isPause;

    /*Variable - size*/
    public int noOfSquareInHeight = 10;
    public int noOfSquareInWidth = 5;

    /*Variable - Coverage*/
    public int coverage;

    /*rectList */
    public ArrayList<RectF> rectFList = new ArrayList<RectF>();
    public ArrayList<Boolean> flags = new ArrayList<Boolean>();
    public LinkedHashMap<RectF, Boolean> rectMap = new LinkedHashMap<RectF, Boolean>();

    public HashMap<String, Object> dataMap = new HashMap<>();

    // TestCase Enum
    public enum TestExecution {INIT, TOUCHED, UNTOUCHED};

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
    public boolean isAllGridFilled = false;
    public String sizeValue = "M";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideSystemUI();
        setContentView(R.layout.sdk__execution_activity_touch_grid);

        try {
            if(!validConfig()) {
                buildTestResult(10004,
                        105,
                        null, null);
            } else {
                setUpTestConfig(testJson);
                LoggerSDK.getInstance().log(TouchGridMainScreenActivity.this, Log.INFO, TAG, " grid size ", "" +sizeValue);
                LoggerSDK.getInstance().log(TouchGridMainScreenActivity.this, Log.INFO, TAG, " test time out ", "" +COUNTER_TIME);
                mContext = TouchGridMainScreenActivity.this;
                appUtils = new AppUtils(mContext);

                setupGrid(sizeValue);

                mPaint = new Paint();
                mPaint.setAntiAlias(true);
                mPaint.setDither(true);
                int color = getResources().getColor(R.color.sdk_touch_pen_color);
                if(new JsonUtil().getExecutionMode(mContext) == 0 && new JsonUtil().isColorConfigurable(mContext)) {
                   color = appUtils.getPrefInt("sdk_touch_pen_color",0);
                }
                mPaint.setColor(color);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(12);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(TouchGridMainScreenActivity.this, Log.INFO, TAG, "onCreate ", "excp "+e.getMessage());
            buildTestResult(10003,
                    118,
                    null, e);
        }
    }

    public final String setUpTestConfig(String testJson) throws Exception {
        LoggerSDK.getInstance().log( TouchGridMainScreenActivity.this, Log.INFO, TAG, "setUpTestConfig ", "testJson "+ testJson);
        JSONObject testObject = new JSONObject(testJson);
        if (testObject.has("config")) {
            JSONObject configObject = testObject.getJSONObject("config");
            if (configObject != null && configObject.has("tests")) {
                JSONArray testDetailArray = configObject.getJSONArray("tests");
                for (int i = 0; i < testDetailArray.length(); i++) {
                    JSONObject testDetailObject = testDetailArray.getJSONObject(i);
                    if (testDetailObject != null && testDetailObject.has("testID") && testDetailObject.getInt("testID") == 2009
                            && testDetailObject.has("config")) {

                            JSONObject config = testDetailObject.getJSONObject("config");
                            sizeValue = config.getString("gridSize");
                            COUNTER_TIME = config.getInt("timeout");
                            coverage = config.getInt("coverage");

                    }
                }
            }
        }
        return sizeValue;
    }

    private boolean validConfig() throws Exception {
        JsonUtil jsonUtil = new JsonUtil();
        JSONObject testObject = new JSONObject(testJson);
        boolean isConfigValid = false;
        if (testObject.has("config")){
            JSONObject configObject = testObject.getJSONObject("config");
            if (configObject != null && configObject.has("tests")) {
                JSONArray testDetailArray = configObject.getJSONArray("tests");
                for (int i = 0; i < testDetailArray.length(); i++) {
                    JSONObject testDetailObject = testDetailArray.getJSONObject(i);
                    if (testDetailObject != null && testDetailObject.has("testID") && testDetailObject.getInt("testID") == 2009 ) {
                        if (testDetailObject.has("config")) {
                            String GridSize = jsonUtil.getTouchGridSize(String.valueOf(testDetailObject));
                            if (LibConstants.supportedGridSize.contains(GridSize.toLowerCase())) {
                                coverage = jsonUtil.getTouchCoverage(String.valueOf(testDetailObject));

                                if (coverage == 0 || coverage == 1) {
                                    isConfigValid = true;
                                }
                            }
                        }
                    }
                }
            }
        }
        LoggerSDK.getInstance().log(TouchGridMainScreenActivity.this, Log.INFO, TAG, "validConfig ", "isConfigValid "+ isConfigValid);
        return isConfigValid;
    }


    public void showSensorForScreenNeedToBeInUnFoldState(String title) {
        LoggerSDK.getInstance().log(TouchGridMainScreenActivity.this, Log.INFO, TAG, "showSensorForScreenNeedToBeInUnFoldState ", " ");
        AlertDialog.Builder builder = new AlertDialog.Builder(TouchGridMainScreenActivity.this, R.style.AlertDialogStyle);

        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.sdk__message_device_need_unfolded_state));

        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            dialog.dismiss();
            buildTestResult(10004,
                    152, remainingBlocksCount, null);

        });


        String negativeButtonLabel = "";
        if (new JsonUtil().getExecutionMode(TouchGridMainScreenActivity.this) == 0)
            negativeButtonLabel = getString(R.string.sdk__generic_i_cant);
        else
            negativeButtonLabel = getString(R.string.sdk__generic_fail);


        builder.setNegativeButton(negativeButtonLabel,
                (dialog, which) -> {
                    dialog.dismiss();
                    buildTestResult(10002,
                            152, remainingBlocksCount, null);


                });

        AlertDialog dialog1 = builder.create();
        dialog1.show();

        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog1);

    }
    public final void setupGrid(String sizeValue) {
        if (!sizeValue.equals("NA") && LibConstants.supportedGridSize.contains(sizeValue.toLowerCase())) {
            if (sizeValue.equalsIgnoreCase("S")) {
                this.sizeValue = sizeValue;
                noOfSquareInHeight = 20;
                noOfSquareInWidth = 15;
                filledBlocksCount = noOfSquareInHeight * noOfSquareInWidth;
                if (coverage == 1) {
                    noOfSquareInWidth = 20;
                    filledBlocksCount = 112;
                }
            } else if (sizeValue.equalsIgnoreCase("M")) {
                this.sizeValue = sizeValue;
                noOfSquareInHeight = 15;
                noOfSquareInWidth = 10;
                filledBlocksCount = noOfSquareInHeight * noOfSquareInWidth;
                if (coverage == 1) {
                    noOfSquareInWidth = 15;
                    filledBlocksCount = 81;
                }
            } else if (sizeValue.equalsIgnoreCase("L")) {
                this.sizeValue = sizeValue;
                noOfSquareInHeight = 10;
                noOfSquareInWidth = 5;
                filledBlocksCount = noOfSquareInHeight * noOfSquareInWidth;
                if (coverage == 1) {
                    noOfSquareInWidth = 10;
                    filledBlocksCount = 52;
                }
            } else if (sizeValue.equalsIgnoreCase("XS")) {
                this.sizeValue = sizeValue;
                noOfSquareInHeight = 25;
                noOfSquareInWidth = 20;
                filledBlocksCount = noOfSquareInHeight * noOfSquareInWidth;
                if (coverage == 1) {
                    noOfSquareInWidth = 25;
                    filledBlocksCount = 141;
                }
            } else if (sizeValue.equalsIgnoreCase("XXS")) {
                this.sizeValue = sizeValue;
                noOfSquareInHeight = 30;
                noOfSquareInWidth = 25;
                filledBlocksCount = noOfSquareInHeight * noOfSquareInWidth;
                if (coverage == 1) {
                    noOfSquareInWidth = 30;
                    filledBlocksCount = 172;
                }
            } else {
                buildTestResult(10004,
                        105,
                        null, null);
            }

        } else {
            //Failed - grid size not supported
            buildTestResult(10004,
                    105,
                    null, null);
        }

        initialise();
        startTest();
    }

    private void startTest() {
        LoggerSDK.getInstance().log(TouchGridMainScreenActivity.this, Log.INFO, TAG, "startTest ", " ");
        isTestStarted = 1;
        touchView = new TouchView(mContext, null);
        touchView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        touchLayout.addView(touchView);
        testExecution = TestExecution.INIT;
        mHandler = new Handler();
        hideSystemUI();
        AppUtils appUtils = new AppUtils(TouchGridMainScreenActivity.this);
        if (appUtils.isFeatureSupportedOnDevice(TouchGridMainScreenActivity.this, 2009)) {
            if (getDeviceState().equals("NORMAL_DEVICE")) {
                showSensorForScreenNeedToBeInUnFoldState(getString(R.string.sdk__touch_main_test_title));
            } else if (getDeviceState().equals("HALF_OPENED")){
                showSensorForScreenNeedToBeInUnFoldState(getString(R.string.sdk__touch_main_test_title));
            }
        }else {
            //If the feature is not supported on the device, directly notify the Test Not Available message
            showFeatureNotAvailableDialog(getString(R.string.sdk__touch_main_test_title));
        }
    }

    public void showFeatureNotAvailableDialog(String title) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TouchGridMainScreenActivity.this,R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(title);
        builder.setMessage(getString(R.string.sdk__generic_alert_message_feature_not_available));

        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) -> {
            buildTestResult(10004,
                    113,
                    null, null);

        });

        AlertDialog dialog = builder.create();
        dialog.show();

        // Check for customization
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);

    }


    private void showConfirmDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testExecution = TestExecution.INIT;
                AlertDialog.Builder builder = new AlertDialog.Builder(TouchGridMainScreenActivity.this,R.style.AlertDialogStyle);

                builder.setTitle(getText(R.string.sdk__touch_main_test_alert_title_is_your_screen_damage));
                builder.setCancelable(false);
                builder.setMessage(getText(R.string.sdk__touch_main_test_alert_message_is_your_screen_damage));
                builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onClickYes();

                    }
                });


                if(new JsonUtil().isSkipVisible(mContext)) {
                    builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            if (coverage == 0) {
                                for (int i = 0; i < flags.size(); i++) {
                                    if (flags.get(i) == false) {
                                        remainingBlocksCount++;
                                    }
                                }
                            } else {

                                for (int i = 0; i < rectMap.keySet().size(); i++) {
                                    RectF rectF = (RectF) rectMap.keySet().toArray()[i];
                                    if(rectMap.get(rectF) == false) {
                                        remainingBlocksCount++;
                                    }
                                }

                            }
                            filledBlocksCount -= remainingBlocksCount;
                            dataMap.put("Remaining blocks", remainingBlocksCount);
                            dataMap.put("Filled blocks", filledBlocksCount);
                            buildTestResult(10004,
                                    117, dataMap, null);
                        }
                    });
                }



                builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();


                    }
                });

                dialog = builder.create();
                dialog.show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);

                // Check for customization
                SDKColorConfig sdkColorConfig = new SDKColorConfig(TouchGridMainScreenActivity.this);
                sdkColorConfig.applyColorToAlertButtons(dialog);

            }



        });

    }

    public class ScreenTouchTimer extends CountDownTimer {

        public ScreenTouchTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            try {
                timerValueTextView.setText(appUtils.getDurationString(COUNTER_TIME -time));
            } catch (Exception e) {
                e.printStackTrace();
                finish();
                if (isTestStarted != 2) {
                    buildTestResult(10003,
                            118, null, e);
                }
            }
            time++;
        }

        @Override
        public void onFinish() {
            for (int i = 0; i < flags.size(); i++) {
                if (flags.get(i) == false) {
                    remainingBlocksCount += 1;
                }
            }
            if (isTestStarted != 2) {
                buildTestResult(10002,
                        2103, remainingBlocksCount, null);
            }
        }

    }


    private void onClickYes() {
        if(coverage == 0) {
            for (int i = 0; i < flags.size(); i++) {
                if (flags.get(i) == false) {
                    remainingBlocksCount += 1;
                }
            }
        } else {

            for (int i = 0; i < rectMap.keySet().size(); i++) {
                RectF rectF = (RectF) rectMap.keySet().toArray()[i];
                if(rectMap.get(rectF) == false) {
                    remainingBlocksCount++;
                }
            }

        }
        filledBlocksCount -= remainingBlocksCount;
        dataMap.put("Remaining blocks", remainingBlocksCount);
        dataMap.put("Filled blocks", filledBlocksCount);
        if (remainingBlocksCount <= 0) {
            buildTestResult(10001, 201, dataMap, null);
        } else {
            buildTestResult(10002,
                    106, dataMap, null);
        }
    }

    private void stopRepeatingTask() {
        if (mHandler != null)
            mHandler.removeCallbacks(mStatusChecker);
    }

    private void startRepeatingTask() {
        if (mHandler != null)
            mHandler.postDelayed(mStatusChecker, COUNTER_TIME * 1000);
    }

    public void initialise() {
        touchLayout = (RelativeLayout) findViewById(R.id.relativeLayout_sdk_touchView);
        timerValueTextView = (TextView) findViewById(R.id.textView_sdk_timerText);
    }
    // Build the result
    private void buildTestResult(int testResult, int reasonCode, Object data, Exception exception) {
        LoggerSDK.getInstance().log(TouchGridMainScreenActivity.this, Log.INFO, TAG, "buildTestResult ", " ");

        if (isTestStarted != 2) {
            isTestStarted = 2;
            Result result = null;
            JsonUtil jsonUtil = new JsonUtil();

            result = new ResultBuilder().getResult(testResult, reasonCode, data, exception, mTestId);
            try {
                if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) &&
                        (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5 || new JsonUtil().getExecutionMode(this) == 6) ) {
                    showFatalTestContinueDialog(result);
                } else {
                    returnResult(result, false, false);
                }
            }catch (Exception e){

            }

        }
    }

    private void returnResult(Result result, boolean isFatalTestHandled, boolean isContinueTestCard) {
        LoggerSDK.getInstance().log(TouchGridMainScreenActivity.this, Log.INFO, TAG, "returnResult ", " ");

        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalTestHandled);
        intent.putExtra("FATAL_DIALOG_RESPONSE", isContinueTestCard);

        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }

        finish();

    }

    @Override
    public void showFatalTestContinueDialog(Result finalResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(TouchGridMainScreenActivity.this,R.style.AlertDialogStyle);

        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));

        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {

            HashMap<String, Boolean> map ;
            if(finalResult.getData() != null) {
                map = (HashMap<String, Boolean>) finalResult.getData();
                map.put("isEarlyExit", true);
                finalResult.setData(null);
            }else {
                map = new HashMap<String, Boolean>();
                map.put("isEarlyExit", true);
            }
            finalResult.setData(map);

            returnResult(finalResult, true, true);

        });

        builder.setNegativeButton(getString(R.string.sdk__generic_no),
                (dialog, which) -> {
                    HashMap<String, Boolean> map;
                    if (finalResult.getData() != null) {
                        map = (HashMap<String, Boolean>) finalResult.getData();
                        map.put("isEarlyExit", false);
                        finalResult.setData(null);
                    }else {
                        map = new HashMap<String, Boolean>();
                        map.put("isEarlyExit", false);
                    }
                    finalResult.setData(map);
            returnResult(finalResult, true, false);
        });
        AlertDialog dialog = builder.create();
        dialog.show();

        // Check for customization
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    @Override
    public void onBackPressed() {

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

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(coverage == 0) {
            if (rectFList != null) {
                rectFList.clear();
                flags.clear();
            }
        }else{
            if(rectMap !=null) {
                rectMap.clear();
            }
        }
        stopRepeatingTask();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public class TouchView extends View {
        public int STROKE_WIDTH = 2;
        public Paint paint;
        public Canvas mCanvas;
        public Context context;

        public int myColor = 0;
        public int borderColor = 0;


        public boolean startDrawing;

        public float height;
        public float width;

        public static final float TOUCH_TOLERANCE = 4;
        public float mX, mY;

        public Path mPath;

        /*Circle Pen Paint*/
        public Path circlePath;
        public Paint circlePaint;

        /*Bitmap and Pen Paint*/
        public Paint mBitmapPaint;
        public Bitmap mBitmap;

        public TouchView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public final void init() {
            width = 0;
            height = 0;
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

            myColor = getResources().getColor(R.color.sdk_touch_grid_color);
            borderColor = getResources().getColor(R.color.sdk_touch_grid_corner_color);
            if (new JsonUtil().getExecutionMode(TouchGridMainScreenActivity.this.mContext) == 0 && new JsonUtil().isColorConfigurable(TouchGridMainScreenActivity.this.mContext)) {
                myColor = appUtils.getPrefInt("sdk_touch_grid_color",0);
                borderColor = appUtils.getPrefInt("sdk_touch_grid_corner_color",0);
            }

        }

        @Override
        public void onSizeChanged(int w, int h, int oldw, int oldh) {
            super.onSizeChanged(w, h, oldw, oldh);
            mBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
            mCanvas = new Canvas(mBitmap);
        }


        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            try {
                int width = MeasureSpec.getSize(widthMeasureSpec);
                int height = MeasureSpec.getSize(heightMeasureSpec);
                setMeasuredDimension(width, height);

            } catch (Exception e) {
                buildTestResult(10003,
                        118,
                        null, e);
            }
        }

        @Override
        public void onDraw(Canvas canvas) {

            try {
                super.onDraw(canvas);

                /*Draw user drawn path*/
                canvas.drawPath(mPath, mPaint);
                /*Draw circle for Pen*/
                canvas.drawPath(circlePath, circlePaint);

                width = getMeasuredWidth();
                height = getMeasuredHeight();

                //Get cell size in pixel according to parent view size
                float cellWidth = width / noOfSquareInWidth;
                float cellHeight = height / noOfSquareInHeight;

                /*draw grid*/
                RectF rectangle;
                float left = 0;
                float top = 0;
                float right = 0;
                float bottom = 0;

                for (int i = 0; i < noOfSquareInHeight; i++) {
                    for (int j = 0; j < noOfSquareInWidth; j++) {

                        left = j * cellWidth;
                        top = i * cellHeight;
                        right = left + cellWidth;
                        bottom = top + cellHeight;
                        rectangle = new RectF(left, top, right, bottom);
                        if (coverage == 0) { //fullCoverage
                            if (!startDrawing) {

                                rectFList.add(rectangle);
                                flags.add(false);
                                drawSquare(canvas, rectangle);

                            } else {
                                int index = (i * noOfSquareInWidth) + j;
                                if (!flags.get(index)) {
                                    drawSquare(canvas, rectangle);
                                }
                            }
                        } else if (coverage == 1) { //edges and diagonals only
                            if (left == 0 || top == 0 || Math.round(right) == Math.round(width) || Math.round(bottom) == Math.round(height) || i == j || ((j + i + 1) == noOfSquareInWidth)) {

                                if (!startDrawing) {
                                    rectMap.put(rectangle, false);
                                    drawSquare(canvas, rectangle);
                                } else {
                                    if (!rectMap.get(rectangle)) {
                                        drawSquare(canvas, rectangle);
                                    }
                                }

                            }
                        }
                    }
                }
                startDrawing = true;

            } catch (Exception e) {
                buildTestResult(10003,
                        118,
                        null, e);
            }

        }

        // Draws the cell border, then fills the cell
        public final void drawSquare(Canvas canvas, RectF rectangle) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(borderColor);
            canvas.drawRect(rectangle, paint);
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(myColor);
            canvas.drawRect(rectangle, paint);
        }


        public final void touch_start(float x, float y) {

            mPath.moveTo(x, y);
            mX = x;
            mY = y;
        }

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
            mCanvas.drawPath(mPath, mPaint);
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    if(coverage != 0) {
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

            boolean isAllDone = false;
            //loop through possible rectangles to test whether they are being touched
            if(coverage == 0) {
                isAllDone = true;
                for (int i = 0; i < rectFList.size(); i++) {

                    RectF rect = rectFList.get(i);
                    if (!flags.get(i)) {
                        if (rect.contains(x, y)) {
                            flags.set(i, true);
                        }
                        isAllDone = false;
                    }

                }
            }else{
                for (int i = 0; i < rectMap.keySet().size(); i++) {
                    RectF rectF = (RectF) rectMap.keySet().toArray()[i];

                    if (rectF.contains(x, y)) {
                        rectMap.put(rectF,true);
                    }
                }
                isAllDone = checkIfAllGridsFilled();
            }

            if (!isAllGridFilled && isAllDone) {
                //If All Grid area is filled then PASS the test
                dataMap.put("Remaining blocks", remainingBlocksCount);
                dataMap.put("Filled blocks", filledBlocksCount);
                buildTestResult(10001, 201, dataMap, null);
                isAllGridFilled = true;
            }else{
                invalidate();
            }
            return true;
        }
    }

    public final boolean checkIfAllGridsFilled(){
        boolean isAllDone = true;

        for (Map.Entry<RectF, Boolean> map : rectMap.entrySet()) {
            if (!map.getValue()) {
                isAllDone = false;
            }
        }
        LoggerSDK.getInstance().log(TouchGridMainScreenActivity.this, Log.INFO, TAG, "checkIfAllGridsFilled ", "isAllDone "+ isAllDone);

        return isAllDone;


    }

}
