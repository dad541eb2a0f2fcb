/*
 * Runs a drag gesture test in which a ball drawn at the center of a full-size custom view must be
 * long-pressed and dragged into each of four corner targets. onTouch records the touch-down point,
 * onLongClick starts a platform drag only if that point lies on the ball, and onDrag tracks the
 * last drag location until the drag ends, when dragBoxCheck marks the corner rectangles that were
 * built once in onDraw. A handler timer restarts after every drag and, once any drag event has
 * occurred, asks the user whether they had trouble. Every outcome goes through buildTestResult,
 * which accepts only the first result and hands it back to the caller, either directly or after a
 * fatal-test prompt.
 */
package com.pelritix.testlogic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.LibConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class DragGestureTestMainScreenActivity extends SDKContainerActivity implements View.OnTouchListener,
        View.OnDragListener, View.OnLongClickListener {

    public static final String TAG = "DragGestureTestMainScreenActivity";
    /**
     * Test state: 0 until onCreate finishes setup, 1 while running, 2 once buildTestResult has
     * produced a result; the value 2 blocks every later result.
     */
    public int isTestStarted = 0;
    public TextView textView_information;
    /**
     * Seconds between status checks; onCreate replaces this default with the configured timeout
     * for mTestId.
     */
    public int COUNTER_TIME = 20;
    public Handler mHandler;
    public int time = 0;
    public CustomDrawableView view;
    /**
     * Measured size of the drawing view, set on every draw and read by onLongClick to locate the
     * centered ball.
     */
    public int height;
    public int width;
    /**
     * Corner target rectangles in view coordinates; indexes 0 to 3 are left top, right top, left
     * bottom, right bottom, and dragBoxCheck relies on that order.
     */
    public ArrayList<RectF> mRectFList = new ArrayList<>();
    /**
     * Last touch-down position on the ball view, kept so onLongClick can tell whether the press
     * landed on the ball.
     */
    public float mTouchX;
    public float mTouchY;
    public int mBitmapWidth;
    public int mBitmapHeight;
    /**
     * Corner flags set by dragBoxCheck and never cleared, so corners reached in separate drags add
     * up.
     */
    public boolean leftTop;
    public boolean rightTop;
    public boolean leftBottom;
    public boolean rightBottom = false;

    /**
     * Set by any drag event; until it is true, the status checker keeps rescheduling itself
     * instead of asking the user.
     */
    public boolean isBallDraged = false;
    /**
     * True while a plain-text drag is in progress; it hides the ball in onDraw and stops
     * startRepeatingTask from posting.
     */
    public boolean dragStarted = false;
    public AlertDialog dialog;
    public RelativeLayout viewHolder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sdk__execution_activity_drag_test);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", " ");


        COUNTER_TIME = new JsonUtil().getTestTimeOut(this, mTestId);
        mHandler = new Handler();

        // Lets the window extend into the display cutout, so the corner targets can reach the real
        // screen edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            getWindow().getAttributes().layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }

        hideSystemUI();
        textView_information = (TextView) findViewById(R.id.textView_information);
        viewHolder = findViewById(R.id.relativeLayout_sdk_dragView_container);

        view = new CustomDrawableView(this);
        // The tag becomes both the label and the text of the drag data built in onLongClick.
        view.setTag("sdk_drag_ball");

        // The same view is both drag source and drop target, so drag coordinates are relative to
        // this full-size view and match the corner rectangles.
        view.setOnDragListener(this);
        view.setOnLongClickListener(this);
        view.setOnTouchListener(this);

        viewHolder.addView(view);

        // The first status check fires COUNTER_TIME seconds after the screen opens.
        startRepeatingTask();
        isTestStarted = 1;

        updateColorConfig();
    }

    private void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    private void startRepeatingTask() {
        // Skipped during a drag; ACTION_DRAG_ENDED calls this again, so the countdown restarts
        // from zero after each drag.
        if (!dragStarted)
            mHandler.postDelayed(mStatusChecker, COUNTER_TIME * 1000);
    }

    public Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                // The user is only asked once they have tried at least one drag; otherwise the
                // check is posted again for another full period.
                if (isBallDraged) {
                    showConfirmDialog();
                } else {
                    startRepeatingTask();
                }
            } catch (Exception e) {

            }
        }
    };

    private void showConfirmDialog() {
        runOnUiThread(new Runnable() {
            public void run() {
                AlertDialog.Builder alertBuilder = new AlertDialog.Builder(DragGestureTestMainScreenActivity.this, R.style.AlertDialogStyle);

                alertBuilder.setTitle(getText(R.string.sdk__drag_gesture_test_alert_title_did_you_have_trouble));
                alertBuilder.setCancelable(false);
                alertBuilder.setMessage(getText(R.string.sdk__drag_gesture_test_alert_message_did_you_have_trouble));

                alertBuilder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        onClickYes();
                    }
                });

                // Skip is offered only when configuration allows it, and it ends the test with
                // result code 10004.
                if (new JsonUtil().isSkipVisible(DragGestureTestMainScreenActivity.this)) {
                    alertBuilder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            buildTestResult(10004, 117, null, null);
                        }
                    });
                }

                alertBuilder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Answering no resumes the countdown, so the question returns after
                        // another COUNTER_TIME seconds if the test is still unfinished.
                        startRepeatingTask();
                        dialog.dismiss();
                    }
                });

                dialog = alertBuilder.create();
                dialog.show();

                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(AlertDialog.BUTTON_NEUTRAL).setAllCaps(true);

                new SDKColorConfig(DragGestureTestMainScreenActivity.this).applyColorToAlertButtons(dialog);
            }
        });
    }

    private void onClickYes() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClickYes", " ");
        textView_information.setVisibility(View.INVISIBLE);

        // The flags are passed in the order left top, left bottom, right top, right bottom, which
        // differs from the rectangle order.
        Object[] objResult = {leftTop, leftBottom, rightTop, rightBottom};

        // Success codes only when all four corners were reached; any missing corner gives the
        // failure codes.
        if (leftTop && rightTop && leftBottom && rightBottom) {
            buildTestResult(10001, 22151, objResult, null);
        } else {
            buildTestResult(10002, 106, objResult, null);
        }
    }

    @Override
    public void onBackPressed() {
        // Back navigation is disabled while the test runs
    }

    @Override
    public void onResume() {
        super.onResume();
        hideSystemUI();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Removes the pending check so it cannot run after the activity is gone.
        stopRepeatingTask();
        super.onDestroy();
    }

    public class CustomDrawableView extends View {
        public Paint paint;
        public boolean flag = true;
        public Bitmap mBitmap;

        public CustomDrawableView(Context context) {
            super(context);
            paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStrokeWidth(10);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(Color.BLACK);

            Display display = getWindowManager().getDefaultDisplay();
            DisplayMetrics outWidth = new DisplayMetrics();
            display.getMetrics(outWidth);

            //Size of a corner target: 45dp in pixels
            float density = outWidth.density;
            // For example, a density of 2.0 gives 90-pixel square targets.
            pixel = density * 45;
            mBitmap = getBitmapFromVectorDrawable(DragGestureTestMainScreenActivity.this, R.drawable.sdk_drag_ball);
        }

        @SuppressLint("DrawAllocation")
        @Override
        public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // Takes the full size offered by the parent in every measure mode, so the view fills
            // its container.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
        }

        @Override
        public void onDraw(Canvas canvas) {
            try {
                super.onDraw(canvas);
                height = this.getMeasuredHeight();
                width = this.getMeasuredWidth();
                // The rectangles are built from the size at the first draw only; the flag keeps
                // later draws from appending duplicates.
                if (flag) {
                    //Corner targets in order: left top, right top, left bottom, right bottom
                    if (LibConstants.list_of_drag_test_top_corner_devices.contains(Build.MODEL)) {
                        // For models in the configured list, the left top target grows by 50
                        // pixels in each direction, for example 90 to 140.
                        mRectFList.add(new RectF(0, 0, pixel + 50, pixel + 50));
                    } else {
                        mRectFList.add(new RectF(0, 0, pixel, pixel));
                    }

                    // With width 1080 and pixel 90, this target spans x 990 to 1080 and y 0 to 90.
                    mRectFList.add(new RectF(width - pixel, 0, width, pixel));
                    // For this one model string, both bottom targets reach 50 pixels higher than
                    // usual.
                    if (Build.MODEL.equalsIgnoreCase("E5563")) {
                        mRectFList.add(new RectF(0, height - pixel - 50, pixel, height));
                        mRectFList.add(new RectF(width - pixel, height - pixel - 50, width, height));
                    } else {
                        mRectFList.add(new RectF(0, height - pixel, pixel, height));
                        mRectFList.add(new RectF(width - pixel, height - pixel, width, height));
                    }

                    flag = false;
                }

                if (!dragStarted) {
                    // During a drag the ball is left out, because the drag shadow stands in for
                    // it.
                    canvas.drawBitmap(mBitmap, width / 2 - mBitmap.getWidth() / 2, height / 2 - mBitmap.getWidth() / 2, null);

                    //Custom Ball size
                    mBitmapWidth = mBitmap.getWidth();
                    mBitmapHeight = mBitmap.getWidth();
                }
            } catch (Exception e) {
                // Any drawing failure ends the test with failure code 118.
                buildTestResult(10002, 118, null, e);
            }
        }

        public float pixel;
    }


    @Override
    public boolean onDrag(View layoutview, DragEvent dragevent) {
        int action = dragevent.getAction();
        // Every drag event counts, so the status checker will now ask the user instead of waiting.
        isBallDraged = true;
        switch (action) {
            case DragEvent.ACTION_DRAG_STARTED:
                stopRepeatingTask();
                // Only the plain-text clip built in onLongClick hides the ball; other drags leave
                // it drawn.
                if (dragevent.getClipDescription()
                        .hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
                    dragStarted = true;
                    layoutview.invalidate();
                }
                break;

            case DragEvent.ACTION_DRAG_LOCATION:
                // Kept as the latest position, which is the position judged when the drag ends.
                x_cord = dragevent.getX();
                y_cord = dragevent.getY();
                break;

            case DragEvent.ACTION_DRAG_ENTERED:
                break;

            case DragEvent.ACTION_DRAG_EXITED:
                break;

            case DragEvent.ACTION_DROP:
                layoutview.invalidate();
                break;

            case DragEvent.ACTION_DRAG_ENDED:
                dragStarted = false;
                startRepeatingTask();
                // getResult is true when a drop was accepted, which happens for drops inside this
                // view because this listener returns true. For listed models the last location is
                // still checked when the drop was not accepted.
                if (dragevent.getResult()) {
                    dragBoxCheck();
                } else {
                    if (LibConstants.list_of_drag_test_top_corner_devices.contains(Build.MODEL)) {
                        dragBoxCheck();
                    }
                }

                // Reaching the fourth corner ends the test at once with success, without waiting
                // for the dialog.
                if (leftTop && rightTop && leftBottom && rightBottom) {
                    viewHolder.removeView(view);
                    textView_information.setVisibility(View.INVISIBLE);
                    Object[] objResult = {leftTop, leftBottom, rightTop, rightBottom};
                    buildTestResult(10001, 22151, objResult, null);
                }
                // Redraws the view so the ball reappears at the center for the next attempt.
                layoutview.invalidate();

            default:
                break;
        }
        return true;
    }

    public float x_cord = (float) 0.0, y_cord = (float) 0.0;

    /**
     * Tests the last drag location against every rectangle, so more than one corner can be marked
     * where rectangles overlap on a small view.
     */
    private void dragBoxCheck() {
        for (int i = 0; i < mRectFList.size(); i++) {
            if (mRectFList.get(i).contains(x_cord, y_cord)) {
                Log.e("DSDK-5710", "mRectFList index " + i);
                Log.e("DSDK-5710", "mRectFList mRectFList item " + mRectFList.get(i));
                Log.e("DSDK-5710", "mRectFList x-cord " + x_cord);
                Log.e("DSDK-5710", "mRectFList y-cord " + y_cord);
                switch (i) {
                    case 0:
                        leftTop = true;

                        findViewById(R.id.textView_sdk_dragTest_leftTop).setBackgroundResource(R.drawable.sdk_green_tick_drag);
                        break;

                    case 1:
                        findViewById(R.id.textView_sdk_dragTest_rightTop).setBackgroundResource(R.drawable.sdk_green_tick_drag);
                        rightTop = true;
                        break;

                    case 2:
                        findViewById(R.id.textView_sdk_dragTest_leftBottom).setBackgroundResource(R.drawable.sdk_green_tick_drag);
                        leftBottom = true;
                        break;

                    case 3:
                        findViewById(R.id.textView_sdk_dragTest_rightBottom).setBackgroundResource(R.drawable.sdk_green_tick_drag);
                        rightBottom = true;
                        break;
                }
            } else {
                Log.e("DSDK-5710", "mRectFList does not contains x_cord and y_cord ");
            }
        }

    }

    @Override
    public boolean onLongClick(View view) {
        //Start dragging only when the touch went down on the ball
        if (!((mTouchX >= ((width / 2) - (mBitmapWidth / 2)) && mTouchX <= ((width / 2) + (mBitmapWidth / 2)))))
            return true;

        // Together with the horizontal test above, this accepts only presses inside the ball's
        // box; with width 1080 and a 200-pixel ball, x must lie between 440 and 640 (integer
        // division). Returning true in every case consumes the long click.
        if (!(mTouchY >= ((height / 2) - (mBitmapHeight / 2)) && mTouchY <= ((height / 2) + (mBitmapHeight / 2))))
            return true;

        ClipData.Item item = new ClipData.Item((CharSequence) this.view.getTag());

        String[] clipFor = {ClipDescription.MIMETYPE_TEXT_PLAIN};
        // The plain-text MIME type is what ACTION_DRAG_STARTED checks before hiding the ball.
        ClipData dragData = new ClipData((CharSequence) view.getTag(), clipFor, item);
        View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
        view.startDrag(dragData, myShadow, null, 0);

        return true;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        //Touch XY coordinate point
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Coordinates are relative to the ball view, the same frame that onLongClick compares
            // against.
            mTouchX = event.getX();
            mTouchY = event.getY();
        }

        // Returning false lets the view's own touch handling continue, so long-click detection
        // still fires.
        return false;
    }

    private void buildTestResult(int result_response_code, int fatal_flag, Object object, Exception exception) {
        // Only the first call produces a result; later calls from the dialog, a drag, or onDraw
        // are ignored.
        if (isTestStarted != 2) {
            isTestStarted = 2;
            stopRepeatingTask();
            JsonUtil jsonUtil = new JsonUtil();
            Result execution_output = new ResultBuilder().getResult(result_response_code, fatal_flag, object, exception, mTestId);
            try {
                // The fatal prompt appears only when the result value is 0, the test is marked
                // fatal, and the execution mode is 1, 5, or 6.
                if (execution_output.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId)
                        && (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5 || new JsonUtil().getExecutionMode(this) == 6)) {
                    showFatalTestContinueDialog(execution_output);
                } else {
                    returnResult(execution_output, false, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the result and the fatal-dialog outcome through the result intent; if the activity
     * is embedded, the result goes to its parent.
     */
    private void returnResult(Result execution_output, boolean dialogShown, boolean response) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult", " ");
        Intent intent = new Intent();
        intent.putExtra("execution_output", execution_output);
        intent.putExtra("FATAL_DIALOG_SHOWN", dialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", response);
        if (this.getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else this.getParent().setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void showFatalTestContinueDialog(final Result execution_output) {

        AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        alertBuilder.setCancelable(false);
        alertBuilder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        alertBuilder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        // Yes records isEarlyExit as true and reports that the dialog was shown and answered yes.
        alertBuilder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {

            HashMap<String, Object> testData;
            if (execution_output.getData() != null) {
                // Reuses the existing data map, which must be a HashMap, so any earlier result
                // data is kept alongside the flag.
                testData = (HashMap<String, Object>) execution_output.getData();
                testData.put("isEarlyExit", true);
                execution_output.setData(null);
            } else {
                testData = new HashMap<>();
                testData.put("isEarlyExit", true);
            }

            execution_output.setData(testData);
            returnResult(execution_output, true, true);
        });

        // No records isEarlyExit as false and reports that the dialog was shown and answered no.
        alertBuilder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {

            HashMap<String, Object> testData;
            if (execution_output.getData() != null) {
                testData = (HashMap<String, Object>) execution_output.getData();
                testData.put("isEarlyExit", false);
                execution_output.setData(null);
            } else {
                testData = new HashMap<>();
                testData.put("isEarlyExit", false);
            }

            execution_output.setData(testData);
            returnResult(execution_output, true, false);
        });

        AlertDialog dialog = alertBuilder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    /**
     * Rasterizes a drawable at its intrinsic size; the drawable must have positive intrinsic
     * dimensions, because Bitmap.createBitmap rejects sizes of zero or below.
     */
    public static Bitmap getBitmapFromVectorDrawable(Context context, int drawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        Bitmap bitmap = Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);

        return bitmap;
    }
}
