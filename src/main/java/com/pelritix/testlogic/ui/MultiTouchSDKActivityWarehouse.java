package com.pelritix.testlogic.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

public class MultiTouchSDKActivityWarehouse extends SDKContainerActivity implements View.OnClickListener,
    QCBCommunicator.QCBCommunicatorListener
{
    public static final String TAG = "MultiTouchSDKActivity";
    public TextView textView_sdk_test_title;
    public TextView textView_sdk_test_instruction;
    public TextView textView_sdk_skip;
    public Button button_fail;
    public RelativeLayout touchLayout;
    public int timeOut = 15;
    public Timer timer;
    public Handler mHandler;
    public int isTestStarted = 0;
    public TestExecution testExecution;
    public boolean isTestCompleted = false;
    public boolean isPause = false;
    public JsonUtil jsonUtil = new JsonUtil();
    public int pointCounter = 0;
    public ArrayList<PointF> cordinateList = new ArrayList<>();
    public boolean isTouchEvent = false;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_activity_multi_touch_boh);

        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isEdgeToEdgeSupported(MultiTouchSDKActivityWarehouse.this))
        {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_multi_touch_parent), new androidx.core.view.OnApplyWindowInsetsListener()
            {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets)
                {
                    Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());

                    v.setPadding(0, systemBars.top, 0, systemBars.bottom);
                    return insets;
                }
            });
        }

        if(isQCBRunning())
            QCBCommunicator.getInstance().setListener(this);
        updateToolBar();
        button_warehouse_sdk_close_all.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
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
        MultiTouchView multiTouch = new MultiTouchView(MultiTouchSDKActivityWarehouse.this);
        multiTouch.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        touchLayout.addView(multiTouch);

        setUpUI();
        timeOut = new JsonUtil().getTestTimeOut(MultiTouchSDKActivityWarehouse.this, mTestId);
        if(getDeviceState().equals("NORMAL_DEVICE"))
        {
            try
            {
                startTest();
            }
            catch (Exception e)
            {
            }

        }
        else if(getDeviceState().equals("FLAT"))
        {
            showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__multitouch_test_title));
        }
        else if(getDeviceState().equals("HALF_OPENED"))
        {
            showSensorForScreenNeedToBeInFoldState(getString(R.string.sdk__multitouch_test_title));
        }
    }

    public void showSensorForScreenNeedToBeInFoldState(String title)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MultiTouchSDKActivityWarehouse.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle((title));
        builder.setMessage(getString(R.string.sdk__message_device_need_folded_state));

        builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialog, which) ->
        {
            dialog.dismiss();
            buildTestResult(10004, 151, null, null);
        });
        String cantStr;
        if (new JsonUtil().getExecutionMode(MultiTouchSDKActivityWarehouse.this) == 0)
        {
            cantStr = getString(R.string.sdk__generic_i_cant);
        }
        else
        {
            cantStr = getString(R.string.sdk__generic_fail);
        }
        builder.setNegativeButton(cantStr, (dialog, which) ->
        {
            dialog.dismiss();
            buildTestResult(10002, 151, null, null);
        });
        builder.show();
    }
    @Override
    public void closeAll()
    {
        QCBCommunicator.getInstance().deInitListener();
        cancelTimer();
        Intent intent_parent = new Intent();
        intent_parent.putExtra("USER_ACTION", "CLOSE_ALL");
        if (this.getParent() == null)
        {
            setResult(Activity.RESULT_CANCELED, intent_parent);
        }
        else
        {
            this.getParent().setResult(Activity.RESULT_CANCELED, intent_parent);
        }

        finish();
    }

    /* hide the skip button if not allowed,
     * set the text values and the fail button shape
     * */
    private void setUpUI()
    {
        JsonUtil jsonUtil = new JsonUtil();
        boolean isSkipVisible = jsonUtil.isSkipVisible(MultiTouchSDKActivityWarehouse.this);
        if(!isSkipVisible)
        {
            textView_sdk_skip.setVisibility(View.INVISIBLE);
        }
        textView_sdk_test_title.setText(getString(R.string.sdk__multitouch_test_title));
        textView_sdk_test_instruction.setText(getString(R.string.sdk__multitouch_test_instructionscreen_primaryinfo));
        jsonUtil.setButtonShape(MultiTouchSDKActivityWarehouse.this, button_fail);
    }

    public void startTest()
    {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTest ", " ");
        isTestStarted = 1;
        cancelTimer();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask()
        {
            @Override
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        try
                        {
                            if (timeOut >= 0)
                            {
                                if(pointCounter >= 2)
                                {
                                        testExecution = TestExecution.TOUCHED;
                                        isTestCompleted = true;
                                        buildTestResult(10001, 2451,pointCounter,null);
                                }
                            }


                        }
                        catch (Exception e)
                        {
                        }
                        if (timeOut == 0)
                        {
                            if(pointCounter < 2)
                            {
                                isTestCompleted = true;
                                buildTestResult(10002, 108,null,null);
                            }
                            else
                            {
                                testExecution = TestExecution.TOUCHED;
                                isTestCompleted = true;
                                buildTestResult(10001, 2451,pointCounter,null);
                            }

                        }
                        timeOut--;
                    }
                });
            }
        }, 0, 1000);
    }

    private void cancelTimer()
    {
        if (timer != null)
        {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onClick(View view)
    {
        if (view.getId() == R.id.textView_sdk_skip)
        {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick", "textView_sdk_skip");
            buildTestResult(10004, 117, null, null);
        }
        else if (view.getId() == R.id.button_warehouse_result_sdk_fail)
        {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_fail");
            button_fail.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
            button_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
            jsonUtil.setButtonShape(MultiTouchSDKActivityWarehouse.this, button_fail);
            buildTestResult(10002, 106, null, null);
        }
    }

    private void buildTestResult(int result, int message, Object data, Exception exception)
    {
        if(isTestStarted != 2)
        {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildTestResult", "");
            cancelTimer();
            isTestStarted = 2;
            ResultBuilder resultBuilder = new ResultBuilder();
            JsonUtil jsonUtil = new JsonUtil();
            Result response = resultBuilder.getResult(result, message, data, exception, mTestId);
            try
            {
                if (response.getTestResult() == 0 && new JsonUtil().isFatalTest(MultiTouchSDKActivityWarehouse.this, mTestId) &&
                        (new JsonUtil().getExecutionMode(MultiTouchSDKActivityWarehouse.this) == 1 ||
                                new JsonUtil().getExecutionMode(MultiTouchSDKActivityWarehouse.this) == 5 ||
                                new JsonUtil().getExecutionMode(MultiTouchSDKActivityWarehouse.this) == 6))
                {
                    showFatalTestContinueDialog(response);
                }
                else
                {
                    returnResult(response, false, false);
                }
            }
            catch (Exception e)
            {
                returnResult(response, false, false);
            }
        }
    }

    private void returnResult(Result response, boolean isFatalDialogShown,
                              boolean userResponseForFatalDialog)
    {
        QCBCommunicator.getInstance().deInitListener();
        Intent intent = new Intent();
        intent.putExtra("execution_output", response);
        intent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", userResponseForFatalDialog);

        if (this.getParent() == null)
        {
            setResult(Activity.RESULT_OK, intent);
        }
        else
        {
            this.getParent().setResult(Activity.RESULT_OK, intent);
        }

        finish();
    }


    @Override
    public void showFatalTestContinueDialog(final Result response)
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(MultiTouchSDKActivityWarehouse.this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));

        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) ->
        {
            HashMap<String,Object> map;
            if(response.getData() != null)
            {
                map = (HashMap<String, Object>) response.getData();
                map.put("isEarlyExit", true);
                response.setData(null);
            }
            else
            {
                map = new HashMap<>();
                map.put("isEarlyExit", true);
            }

            response.setData(map);

            returnResult(response, true, true);
    });
            builder.setNegativeButton(getString(R.string.sdk__generic_no),(dialog,which) ->
            {
                HashMap<String,Object> map;
                if(response.getData() != null)
                {
                    map = (HashMap<String, Object>) response.getData();
                    map.put("isEarlyExit", false);
                    response.setData(null);
                }
                else
                {
                    map = new HashMap<>();
                    map.put("isEarlyExit", false);
                }

                response.setData(map);
                returnResult(response, true, false);
            });

            builder.show();
        }
    public final void sendResult()
    {
        finish();
    }

    @Override
    public void onPause()
    {
        super.onPause();
        isPause = true;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (isPause)
        {
            isPause = false;
            if (MultiTouchSDKActivityWarehouse.this.isTestStarted == 1)
            {
                startTest();
            }
        }
        else
        {
            isPause = false;
            if (isTestCompleted)
            {
                sendResult();
            }
        }
    }

    @Override
    public void onBackPressed()
    {

    }

    public enum TestExecution
    {
        INIT, TOUCHED, UNTOUCHED
    }


    public class MultiTouchView extends View
    {
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public float STROK_WIDTH = 1f;
        public int radius;
        public int width;
        public int height;

        public MultiTouchView(Context context)
        {
            super(context);
            init();
        }

        public MultiTouchView(Context context, AttributeSet attr)
        {
            super(context, attr);
            init();
        }
        public MultiTouchView(Context context, AttributeSet attr, int defStyle)
        {
            super(context, attr, defStyle);
            init();
        }
        public void init()
        {
            width = 0;
            height = 0;
            radius = 0;
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(STROK_WIDTH);
            int fillColor = getResources().getColor(R.color.sdk_multitouch_color);
            paint.setColor(fillColor);

        }

        @Override
        public void onDraw(Canvas canvas)
        {
            width  = getMeasuredWidth();
            height = getMeasuredHeight();

            radius = (int) ((width<height?width:height) * 0.1f);
            // remember the touch point count until two simultaneous touches were seen
            if(pointCounter < 2)
            {
                pointCounter = cordinateList.size();
            }
            for (int i=0; i < cordinateList.size(); i++)
            {
                canvas.drawCircle(cordinateList.get(i).x, cordinateList.get(i).y, radius, paint);
            }
            cordinateList.clear();

        }

        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
        {
            setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        }

        @Override
        public boolean onTouchEvent(MotionEvent event)
        {
            isTouchEvent = true;

            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    int index = event.getActionIndex();
                    float x = event.getX(index);
                    float y = event.getY(index);
                    PointF point = new PointF(x, y);
                    cordinateList.add(point);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    cordinateList.clear();
                    int pointerCount = event.getPointerCount();
                    for (int p = 0; p < pointerCount; p++)
                    {
                        float x2 = event.getX(p);
                        float y2 = event.getY(p);
                        PointF point2 = new PointF(x2, y2);
                        cordinateList.add(point2);
                    }
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_POINTER_UP:
                    int upIndex = event.getActionIndex();
                    if(upIndex < cordinateList.size())
                        cordinateList.remove(upIndex);
                    invalidate();
                    break;
            }
            return true;

        }
    }

}
