/*
 * Runs a multi-touch screen check. A full-screen view draws a circle under each finger and records
 * how many pointers appeared together in one frame. A one-second timer returns a pass as soon as
 * that count reaches two. If no pass is recorded within the configured timeout, or the user taps
 * the next button, a dialog asks whether they touched the screen. Every path that ends the test
 * goes through buildTestResult, which hands back a single Result and finishes the activity. The
 * timer is cancelled in onPause and rebuilt in onResume, keeping its remaining tick count.
 */
package com.pelritix.testlogic.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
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

/**
 * Activity hosting the touch view, the timers and the confirm dialog; it receives clicks from the
 * next button.
 */
public class MultiTouchSDKActivity extends SDKContainerActivity implements View.OnClickListener {

    public static final String TAG = "MultiTouchSDKActivity";

    public RelativeLayout           touchLayout;

    public TextView                 textView_sdk_test_title;
    public TextView                 textView_sdk_test_instruction;
    public Button                   button_next;

    /**
     * 0 before start, 1 once startTest has run, 2 once a result has been returned; 2 blocks any
     * further result.
     */
    public int                      isTestStarted = 0; // 0-initial
    /**
     * Remaining timer ticks, one per second, decremented on the UI thread. Starting at 10000, the
     * timer stops itself after roughly 10000 seconds. startTest does not reset it, so a resumed
     * test carries on from the current value.
     */
    public int                      COUNTER_TIME = 10000;
    /**
     * Set to INIT each time the dialog is built and to TOUCHED when the timer sees two points; the
     * status checker stays silent only on TOUCHED.
     */
    public TestExecution            testExecution;
    public Timer                    timer;
    public int                      timeOut = 0;
    public AlertDialog              dialog;
    /**
     * True from dialog.show until the No button; Yes and Skip leave it true because they end the
     * test.
     */
    public boolean                  isDialogShown = false;
    public Handler                  mHandler;
    /**
     * Pointer count taken from onDraw; it stops updating once it reaches 2 or more.
     */
    public int                      pointCounter = 0;

    /**
     * Posted once, timeOut seconds after setup; it opens the dialog unless a touch pass was
     * recorded or a dialog is already up.
     */
    public Runnable                 mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                if(testExecution != TestExecution.TOUCHED && !isDialogShown) {
                    showConfirmDialog();
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * Points for the next frame: filled by touch events, emptied by every onDraw, nulled in
     * onDestroy.
     */
    public ArrayList<PointF> cordinateList = new ArrayList<>();

    /**
     * Drops the pending status check so no dialog appears after a result or after destroy.
     */
    private void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk__execution_activity_multi_touch);

        JsonUtil jsonUtil = new JsonUtil();
        if (jsonUtil.isEdgeToEdgeSupported(this)) {
            // Enable edge-to-edge
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            getWindow().setNavigationBarColor(Color.TRANSPARENT);

            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_multi_touch_parent), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                    Insets systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                    // Pads top and bottom by the system bar insets so content drawn edge-to-edge
                    // does not sit under the status and navigation bars; left and right stay 0.
                    v.setPadding(0, systemBarsInsets.top, 0, systemBarsInsets.bottom);
                    return insets;
                }
            });
        }

        updateToolBar();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,"onCreate"," ");
        // The toolbar back area is the only way to cancel, because hardware back is ignored.
        linearLayout_sdk_back_title.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backPressed();
            }
        });

        touchLayout = (RelativeLayout) findViewById(R.id.reletiveLayout_sdk_touchView);
        textView_sdk_test_title=(TextView)findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_instruction=(TextView)findViewById(R.id.textView_sdk_test_instruction);
        button_next = (Button)findViewById(R.id.button_sdk_next);
        button_next.setOnClickListener(this);

        setupTestUI();
        try {
            startTest();
        } catch (Exception e) {
        }
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,"backPressed"," ");
        Intent intent = new Intent();
        intent.putExtra("USER_ACTION","BACK");
        if (getParent() == null) {
            setResult(RESULT_CANCELED, intent);
        } else {
            getParent().setResult(RESULT_CANCELED, intent);
        }
        finish();
    }

    private void setupTestUI() {
        JsonUtil jsonUtil = new JsonUtil();
        textView_sdk_test_title.setText(getString(R.string.sdk__multitouch_test_title));
        textView_sdk_test_instruction.setText(getString(R.string.sdk__multitouch_test_instructionscreen_primaryinfo));

        button_next.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout);
        button_next.setTextColor(getResources().getColor(R.color.primary_color));

        jsonUtil.setButtonShape(this, button_next);

        View multiTouchView = new MultiTouchView(this);
        multiTouchView.setLayoutParams(
		    	new ViewGroup.LayoutParams(
		        	ViewGroup.LayoutParams.MATCH_PARENT,
		        	ViewGroup.LayoutParams.MATCH_PARENT));
        touchLayout.addView(multiTouchView);

        timeOut = jsonUtil.getTestTimeOut(this, mTestId);

        mHandler = new Handler();
        // timeOut is in seconds, so a value of 30 posts the checker 30000 ms later.
        mHandler.postDelayed(mStatusChecker, timeOut * 1000);

        button_next.setTag("yesnobutton");
        textView_sdk_test_title.setTag("titletext");

        updateColorConfig();
    }

    public enum TestExecution
    {
        INIT,
        TOUCHED,
        UNTOUCHED;
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.button_sdk_next) {
            showConfirmDialog();
        }
    }

    /**
     * Builds and shows the dialog on the UI thread, so it can be called from either the button or
     * the checker.
     */
    private void showConfirmDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                testExecution = TestExecution.INIT;
                AlertDialog.Builder builder = new AlertDialog.Builder(MultiTouchSDKActivity.this, R.style.AlertDialogStyle);
                builder.setTitle(getText(R.string.sdk__multitouch_test_alert_title_did_you_touch));
                // Not cancelable, so only its buttons can close it.
                builder.setCancelable(false);
                builder.setMessage(getText(R.string.sdk__multitouch_test_alert_message_did_you_touch));
                builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                        onClickYes();
                    }
                });

                // Skip appears only when configuration allows it and returns code 10004 with error
                // 117.
                boolean flag = new JsonUtil().isSkipVisible(MultiTouchSDKActivity.this);
                if (flag) {
                    builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
                       public void onClick(DialogInterface dialog, int whichButton) {
                           dialog.dismiss();
                           buildTestResult(10004, 117, null, null);
                       }
                    });
                }

                // No only closes the dialog; the timer keeps running, and the next button can open
                // the dialog again.
                builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        isDialogShown = false;
                        dialog.dismiss();
                    }
                });
                dialog = builder.create();
                isDialogShown = true;
                dialog.show();

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
                new SDKColorConfig(MultiTouchSDKActivity.this).applyColorToAlertButtons(dialog);
            }
        });
    }

    private void onClickYes() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClickYes", "pointCounter " + pointCounter);
        // Yes passes only with more than two points. For example, pointCounter 3 gives 10001/2451,
        // while 2 or 1 gives 10002/106.
        if(pointCounter > 2) {
            buildTestResult(10001, 2451, pointCounter, null);
        } else {
            buildTestResult(10002, 106, pointCounter, null);
        }
    }

    public void startTest() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,"startTest "," ");
        // Marks the test running; buildTestResult treats only 2 as finished.
        isTestStarted = 1;

        timer = new Timer();
        // runs immediately, then every 1000ms
        timer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // The check and the decrement run on the UI thread, the same thread where onDraw
                // writes pointCounter.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // Passes as soon as two points were drawn together; later ticks are
                            // harmless because buildTestResult returns only once.
                            if (COUNTER_TIME >= 0 && pointCounter >= 2) {
                                testExecution = TestExecution.TOUCHED;
                                buildTestResult(10001, 2451, pointCounter, null);
                            }
                        } catch (Exception e) {
                        }

                        // This decrement runs only after the posted runnable executes, so the zero
                        // check below, on the timer thread, can read a value from before this
                        // tick's decrement.
                        COUNTER_TIME--;

                    }
                });

                // End-of-count check on the timer thread: it passes if two points were seen, then
                // cancels and clears the timer.
                if (COUNTER_TIME == 0) {
                    if(pointCounter >= 2) {
                        testExecution = TestExecution.TOUCHED;
                        buildTestResult(10001, 2451, pointCounter, null);
                    }
                    if (timer != null) {
                        timer.cancel();
                        timer = null;
                    }
                }
            }
        }, 0, 1000);
    }

    private void buildTestResult(int resultCode, int errorCode, Object body, Exception ex) {
        // Ensures one result per run, whether it comes from the timer, a dialog button or the end
        // of the count.
        if(isTestStarted != 2) {
            isTestStarted = 2;
            stopRepeatingTask();
            Result result = new ResultBuilder().getResult(resultCode, errorCode, body, ex, mTestId);
            // No fatal dialog is involved on these paths, so both flags are false.
            returnResult(result, false, false);
        }
    }

    private void returnResult(Result confirmResult, boolean fatalDialogShown, boolean fatalDialogResponse) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,"returnResult","confirmResult " + confirmResult.toJSON());
        Intent intent = new Intent();
        //put Execution Result object in the intent.
        intent.putExtra("execution_output",confirmResult);

        //send fatal dialog status in the intent
        intent.putExtra("FATAL_DIALOG_SHOWN", fatalDialogShown);
        //send fatal dialog clicked response in the intent
        intent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse );
        // RESULT_OK with the Result under execution_output goes to the parent activity when
        // embedded.
        if(getParent() == null) {
            setResult(RESULT_OK,intent);
        } else {
            getParent().setResult(RESULT_OK,intent);
        }
        finish();
    }
    /**
     * Separates a resume after a pause from the first resume after onCreate, which has already
     * started the timer.
     */
    public boolean isPause = false;

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        // Stops the ticks while paused; onResume builds a new Timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG,"onResume ", " ");
        if (isPause) {
            isPause = false;
            // A dialog closed with No (isDialogShown false) is discarded, while a dialog still
            // awaiting an answer stays up.
            if (dialog != null && !isDialogShown) {
                dialog.dismiss();
                dialog = null;
            }
            // Restarts ticking with a fresh Timer; COUNTER_TIME continues from where it was
            // paused.
            startTest();
        } else {
            isPause = false;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The list is nulled only after it is cleared, releasing the points at teardown.
        if(cordinateList != null) {
            cordinateList.clear();
            cordinateList = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Also removes a status check that has not fired yet.
        stopRepeatingTask();

    }

    /**
     * Consumed without calling super, so the test cannot be left with the hardware back key.
     */
    @Override
    public void onBackPressed() {
        // Hardware back is ignored
    }

    public boolean isTouchEvent = false;
    /**
     * Full-size view that collects pointer positions from touch events and draws them as filled
     * circles.
     */
    public class MultiTouchView extends View {
        public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        public float STROK_WIDTH = 1f;
        public int radius;
        public int width, height;
        public int myColor = 0;
        public void init() {
            width = 0;
            height = 0;
            radius = 0;
            paint.setStyle(Paint.Style.FILL);
            paint.setStrokeWidth(STROK_WIDTH);

            myColor = getResources().getColor(R.color.sdk_multitouch_color);
            int mode = new JsonUtil().getExecutionMode(MultiTouchSDKActivity.this);
            // In execution mode 0 with configurable colours, the stored preference replaces the
            // resource colour; the preference defaults to 0 when unset.
            if (mode == 0 && new JsonUtil().isColorConfigurable(MultiTouchSDKActivity.this)) {
                myColor = new AppUtils(MultiTouchSDKActivity.this).getPrefInt("sdk_multitouch_color", 0);
            }
            paint.setColor(myColor);
        }

        public MultiTouchView(Context context) {
            super(context);
            init();
        }

        public MultiTouchView(Context context, AttributeSet attrs, int defStyle) {
            super(context, attrs, defStyle);
            init();
        }

        public MultiTouchView(Context context, AttributeSet attrs) {
            super(context, attrs);
            init();
        }

        public void onDraw(Canvas canvas) {
            width = getMeasuredWidth ();
            height = getMeasuredHeight ();
            // The radius is 10% of the shorter side; for example, a 1080 x 2000 view gives
            // (int)(1080 * 0.1) = 108.
            radius = (int) ( (width <= height ? width : height) * 0.1f);

            // pointCounter follows the frame's point count only while it is below 2, so it holds
            // its first value of 2 or more.
            if(pointCounter<2) {
                pointCounter = cordinateList.size();
            }
            for(int i = 0; i < cordinateList.size(); i++) {
                canvas.drawCircle ( cordinateList.get ( i ).x, cordinateList.get ( i ).y, radius , paint );
            }
            LoggerSDK.getInstance().log(MultiTouchSDKActivity.this, Log.INFO, TAG,"onDraw", "pointCounter " + pointCounter);

            // Clearing after each draw means a frame shows only points gathered since the previous
            // draw; held fingers come back on the next MOVE.
            cordinateList.clear();
        }

        public void onMeasure ( int widthMeasureSpec, int heightMeasureSpec ) {
            // Takes the offered sizes whatever the measure mode, so the view fills what its parent
            // allows.
            int widthSize = MeasureSpec.getSize ( widthMeasureSpec );
            int heightSize = MeasureSpec.getSize ( heightMeasureSpec );
            setMeasuredDimension ( widthSize, heightSize );
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            isTouchEvent = true;
            int actionMask = event.getActionMasked();
            boolean doInvalidate = false;
            switch (actionMask) {
                // The down event adds only the pointer that just went down, found by
                // getActionIndex.
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    final int downPointerIndex = event.getActionIndex();
                    final float downX= event.getX(downPointerIndex);
                    final float downY= event.getY(downPointerIndex);
                    cordinateList.add ( new PointF ( downX, downY ) );
                    doInvalidate=true;
                    break;
                // Example with two fingers: DOWN adds one point, a draw clears it, POINTER_DOWN
                // adds one more. The next MOVE rebuilds both positions, so the frame holds 2
                // points and onDraw sets pointCounter to 2.
                case MotionEvent.ACTION_MOVE:
                    // track the current position of every pointer
                    cordinateList.clear();

                    int pointerCount = event.getPointerCount();
                    for (int i = 0; i < pointerCount; i++) {
                        float x = event.getX(i);
                        float y = event.getY(i);
                        cordinateList.add ( new PointF ( x, y ) );
                    }
                    doInvalidate = true;
                    break;
                // On up events the list is pruned by the lifted pointer's index, but only when
                // that index is still in range.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_UP:
                    final int upPointerIndex = event.getActionIndex();
                    // the list is cleared on every draw, so the index may be out of range
                    if(!cordinateList.isEmpty() && upPointerIndex < cordinateList.size()) {
                        cordinateList.remove(upPointerIndex);
                    }
                    doInvalidate=true;
                    break;
                default:
                    break;
            }
            if(doInvalidate) invalidate();
            // Returning true claims the gesture, so this view keeps receiving the MOVE and UP
            // events that follow a DOWN.
            return true;
        }

    }

}
