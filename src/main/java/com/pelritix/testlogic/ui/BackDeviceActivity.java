/*
 * Runs a back-camera positioning screen for a device test. A full-screen CameraX preview of the
 * back lens sits under a transparent SurfaceView, on which a rounded guide box, a dimmed surround,
 * an instruction banner and optional arrows are painted. onCreate sets things up in order: it
 * reads the intent input, keeps the screen and CPU awake, starts the camera asynchronously,
 * registers the overlay callback and starts a 20-second timeout. When the timeout ends, the user
 * can restart the timer or skip, and skipping builds a Result that buildTestResult maps and hands
 * back as the activity result.
 */
package com.pelritix.testlogic.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Region;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class BackDeviceActivity extends SDKContainerActivity implements SurfaceHolder.Callback {

    public static final String TAG = "BackDeviceActivity";

    /**
     * The guide box is inset by 1/BOX_SCALE of the preview size on each side, so with 5 it covers
     * the middle three fifths of each dimension.
     */
    public static final int BOX_SCALE = 5;
    public final int PASS_FRAME_COUNT = 15;
    public final int MIN_PHONE_AREA = 4000;
    public final int MAX_PHONE_AREA = 7000;
    public int frameCount;
    /**
     * drawFocusRect locks its canvas through this field, not through the callback's parameter, so
     * it is assigned before addCallback in onCreate.
     */
    public SurfaceHolder holder;
    public SurfaceView surfaceView;
    public Paint paint;
    public Canvas canvas;
    /**
     * Geometry of the guide box, recomputed from the current preview size on every drawFocusRect
     * call.
     */
    public int left, top, right, bottom, xOffset, yOffset, boxHeight, boxWidth, diameter, cameraWidth, cameraHeight;
    /**
     * Resolved once in onCreate and used by surfaceChanged as the border, banner and stroke color.
     */
    public int color_2;
    public float rx, ry;
    public PreviewView previewView;
    public ExecutorService cameraExecutor;
    public ListenableFuture<ProcessCameraProvider> cameraProviderFuture;
    /**
     * Set true when the user skips or presses back, and reset to false in onResume.
     */
    public boolean isOtherScreenLaunched;
    public PowerManager.WakeLock wakeLock;
    public CountDownTimer timeOutCounter;
    public boolean isTimerRunning;
    public Object[] objects;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // Input passed by the caller under "extra_input"; the cast expects an Object[], and an
        // absent extra yields null.
        objects = (Object[]) getIntent().getSerializableExtra("extra_input");
        setContentView(R.layout.activity_device_back);

        previewView = findViewById(R.id.preview_view);
        // FLAG_KEEP_SCREEN_ON keeps the display on while the window is visible, while the partial
        // wake lock only keeps the CPU running.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        acquireWakeLock();
        makeFullscreen();
        color_2 = getResources().getColor(R.color.sdk_generic_yellow);
        // Single-thread executor, shut down in onDestroy.
        cameraExecutor = Executors.newSingleThreadExecutor();
        cameraProviderFuture = ProcessCameraProvider.getInstance(this);
        // The listener runs on the main thread once the provider future completes, which is where
        // CameraX expects bindToLifecycle to be called.
        cameraProviderFuture.addListener(() -> {
            try {
                ProcessCameraProvider cameraProvider = cameraProviderFuture.get();
                bindPreview(cameraProvider);
            } catch (ExecutionException | InterruptedException e) {
            }
        }, ContextCompat.getMainExecutor(this));
        surfaceView = findViewById(R.id.overlay);
        // Placing the overlay surface above the window keeps it over the preview, and the
        // TRANSPARENT format lets cleared pixels show the camera image through.
        surfaceView.setZOrderOnTop(true);
        holder = surfaceView.getHolder();
        holder.setFormat(PixelFormat.TRANSPARENT);
        // Registering the callback leads to surfaceChanged, which performs the first
        // drawFocusRect.
        holder.addCallback(this);
        frameCount = 0;
        // When the timer runs out, the user may retry or skip the test
        timeOutCounter = new CountDownTimer(20000, 1000) {
            // Only onFinish matters: the counter runs 20000 ms with 1000 ms ticks that do nothing.
            @Override
            public void onTick(long l) {
            }

            @Override
            public void onFinish() {
                // A new dialog is built each time the timer finishes.
                AlertDialog.Builder builder = new AlertDialog.Builder(BackDeviceActivity.this, R.style.AlertDialogStyle);
                builder.setTitle(getResources().getString(R.string.sdk__back_device_timeout_title));
                builder.setMessage(getResources().getString(R.string.sdk__back_device_timeout_description));
                builder.setPositiveButton(getResources().getString(R.string.sdk__generic_button_try_again), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // The dialog is dismissed and the timer restarts; the test screen stays up.
                        timeOutCounter.start();
                        isTimerRunning = true;
                    }

                });
                // Skip path: marks another screen as launched, releases the wake lock, stops the
                // timer and reports the test result.
                builder.setNegativeButton(getResources().getString(R.string.sdk__mirror_skip_test), (dialogInterface, i) -> {
                    isOtherScreenLaunched = true;
                    if (wakeLock.isHeld()) {
                        wakeLock.release();
                    }
                    timeOutCounter.cancel();
                    // State 10004 is not one of the codes getTestResult maps, so the result
                    // becomes 2; buildTestResult then calls returnResult directly without the
                    // fatal dialog, and a copy of the same fields goes to setTestConfirmResult.
                    final Result result = buildTestResult(10004, 117, null, null);
                    final Result resultOutPut = new Result();
                    resultOutPut.setTestId(result.getTestId());
                    resultOutPut.setTestResult(result.getTestResult());
                    resultOutPut.setReasonCode(result.getReasonCode());
                    resultOutPut.setException(result.getException());
                    setTestConfirmResult(resultOutPut);

                });
                final AlertDialog alert = builder.create();
                // Not cancelable, so the user must choose retry or skip rather than dismiss it
                // with back or an outside tap.
                alert.setCancelable(false);
                alert.show();

            }
        };
        timeOutCounter.start();
        isTimerRunning = true;
    }

    /**
     * Acquires a partial wake lock that releases itself after 10 minutes; any failure is only
     * logged, and wakeLock then stays unassigned.
     */
    public final void acquireWakeLock() {
        try {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "DiagSDK:Wakelock");
            wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "acquireWakeLock ", " Exception  " + e.getMessage());
        }
    }

    /**
     * Hides the status and navigation bars using both the older system UI flag and
     * WindowInsetsControllerCompat; with decor fitting disabled, content draws behind the bars,
     * and a swipe shows them only briefly.
     */
    public final void makeFullscreen() {
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        View decorView = getWindow().getDecorView();
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(getWindow(), decorView);
        if (windowInsetsController != null) {
            windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            // Hide both the status bar and the navigation bar
            windowInsetsController.hide(WindowInsetsCompat.Type.statusBars());
            windowInsetsController.hide(WindowInsetsCompat.Type.navigationBars());
        }
    }

    /**
     * Binds only a Preview use case for the back lens to this activity's lifecycle, so CameraX
     * starts and stops the camera with the activity.
     */
    public final void bindPreview(@NonNull ProcessCameraProvider cameraProvider) {

        Preview preview = new Preview.Builder().build();
        CameraSelector cameraSelector = new CameraSelector.Builder()
                .requireLensFacing(CameraSelector.LENS_FACING_BACK)
                .build();
        preview.setSurfaceProvider(previewView.getSurfaceProvider());
        // Unbinding first ensures no earlier use case stays attached to the camera before this one
        // is bound.
        cameraProvider.unbindAll();
        cameraProvider.bindToLifecycle(this, cameraSelector, preview);
    }

    /**
     * Rotates rather than mirrors, returning a new bitmap; with 90 or 270 the dimensions swap, so
     * a 100x40 image becomes 40x100.
     */
    public Bitmap flipBitMap(final Bitmap mBitmap, int angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, true);
    }

    /**
     * Redraws the whole overlay into the surface: clears it, strokes the guide box, dims
     * everything outside it, paints a banner with the text at the top, and draws arrows according
     * to arrowDirection.
     */
    public final void drawFocusRect(int color, String text, ArrowDirection arrowDirection) {
        DisplayMetrics metrics = new DisplayMetrics();
        Display display = getWindowManager().getDefaultDisplay();
        display.getMetrics(metrics);

        // Box geometry comes from the preview view's size, not from the display metrics read
        // above.
        cameraHeight = previewView.getHeight();
        cameraWidth = previewView.getWidth();
        diameter = Math.min(cameraHeight, cameraWidth);

        canvas = holder.lockCanvas();
        // The surface keeps its previous frame, so it is cleared to transparent before drawing.
        canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
        //border's properties
        paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(10);

        // Example: a 1080x1920 preview gives left 216, top 384, right 864 and bottom 1536, so the
        // box is 648 wide and 1152 tall.
        left = cameraWidth / BOX_SCALE;
        top = cameraHeight / BOX_SCALE;
        right = cameraWidth - left;
        bottom = cameraHeight - top;
        xOffset = left;
        yOffset = top;
        boxHeight = bottom - top;
        boxWidth = right - left;


        int cornerRadius = 50;
        rx = cornerRadius;
        ry = cornerRadius;

        // Border drawn as a 10-px stroke with 50-px rounded corners.
        canvas.drawRoundRect(left, top, right, bottom, rx, ry, paint);

        // Render the overlay
        Paint paint = new Paint();
        paint.setColor(Color.argb(250, 0, 0, 0));
        paint.setColorFilter(new PorterDuffColorFilter(paint.getColor(), PorterDuff.Mode.DARKEN));
        canvas.save();
        // DIFFERENCE clipping excludes the box, so the dim fill below covers only the area outside
        // the guide rectangle.
        canvas.clipRect(left, top, right, bottom, Region.Op.DIFFERENCE);
        // Draw outer rectangle
        Paint paint1 = new Paint();
        // Alpha 128 dims the surround to roughly half, leaving the preview visible beneath.
        paint1.setColor(Color.argb(128, 0, 0, 0));
        canvas.drawRect(0, 0, cameraWidth, cameraHeight, paint1);
        canvas.restore();

        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setColor(color);
        this.paint.setStrokeWidth(5);
        // A filled banner, 100 px tall, spans from the top of the overlay across the box's width.
        canvas.drawRoundRect(left, 0, right, 100, rx, ry, this.paint);
        this.paint.setColor(Color.BLACK);
        this.paint.setTextSize(50);
        this.paint.setTextAlign(Paint.Align.CENTER);
        canvas
                .drawText(text, cameraWidth / 2, 50 + this.paint.getFontSpacing() / 2, this.paint);

        this.paint.setColor(Color.YELLOW);
        // The arrow bitmap is decoded again on every redraw.
        Bitmap horizontalArrowRight = BitmapFactory.decodeResource(getResources(),
                R.drawable.back_test_arrow);

        // A transparent paint hides the arrows drawn with it
        switch (arrowDirection) {
            // The paint's alpha is what shows or hides these bitmap draws; its color does not tint
            // them. In NONE, all eight are drawn with alpha 0, so no arrows appear.
            case NONE:
                this.paint.setColor(Color.TRANSPARENT);
                // Arrow offsets are fixed pixel amounts (for example left + 500 and top - 190),
                // not scaled to the box, so with left 216 the top and bottom arrows land at x 716.
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 180), left - 200, top + 150, this.paint);
                canvas.drawBitmap(horizontalArrowRight, right - 80, top + 150, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 270), left + 500, top - 190, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 90), left + 500, bottom - 80, this.paint);
                canvas.drawBitmap(horizontalArrowRight, left - 200, top + 150, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 180), right - 80, top + 150, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 90), left + 500, top - 190, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 270), left + 500, bottom - 80, this.paint);
                break;
            // The first four draws use alpha 0; the four yellow-paint draws are the visible ones,
            // using at each position the rotations that OUTWARDS hides.
            case INWARDS:
                this.paint.setColor(Color.TRANSPARENT);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 180), left - 200, top + 150, this.paint);
                canvas.drawBitmap(horizontalArrowRight, right - 80, top + 150, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 270), left + 500, top - 180, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 90), left + 500, bottom - 80, this.paint);
                this.paint.setColor(Color.YELLOW);
                canvas.drawBitmap(horizontalArrowRight, left - 200, top + 150, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 180), right - 80, top + 150, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 90), left + 500, top - 190, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 270), left + 500, bottom - 80, this.paint);
                break;
            case OUTWARDS:
                this.paint.setColor(Color.TRANSPARENT);
                canvas.drawBitmap(horizontalArrowRight, left - 200, top + 150, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 180), right - 80, top + 150, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 90), left + 500, top - 180, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 270), left + 500, bottom - 80, this.paint);
                this.paint.setColor(Color.YELLOW);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 180), left - 200, top + 150, this.paint);
                canvas.drawBitmap(horizontalArrowRight, right - 80, top + 150, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 270), left + 500, top - 190, this.paint);
                canvas.drawBitmap(flipBitMap(horizontalArrowRight, 90), left + 500, bottom - 80, this.paint);
                break;
        }

        // Posting the canvas shows the new frame and releases the lock taken by lockCanvas.
        holder.unlockCanvasAndPost(canvas);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the camera executor and the timer, and releases the wake lock if it was obtained
        // and is still held.
        cameraExecutor.shutdown();
        timeOutCounter.cancel();
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the flag on return to this screen, whatever set it earlier.
        isOtherScreenLaunched = false;
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
        // Redraws the guide with no arrows each time the surface's size or format changes,
        // including right after it is first created.
        drawFocusRect(color_2, getResources().getString(R.string.sdk__back_device_position_device), ArrowDirection.NONE);
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {

    }

    /**
     * Selects which arrow set drawFocusRect makes visible.
     */
    public enum ArrowDirection {
        NONE,
        INWARDS,
        OUTWARDS
    }

    @Override
    public void onBackPressed() {
        // Back leaves through the default handling and stops the timer and wake lock, without
        // building a test result.
        super.onBackPressed();
        isOtherScreenLaunched = true;
        timeOutCounter.cancel();
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    /**
     * Builds a Result for test 2013 from a state code, then either asks through the fatal-test
     * dialog or immediately sets it as the activity result; exceptions from that step are logged,
     * and the Result is returned in every case.
     */
    public final Result buildTestResult(int state, int reasonCode, Object data, Exception e) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "state && reasonCode " + state + " " + reasonCode);
        Result result = new Result();
        result.setTestId(2013);
        result.setTestResult(getTestResult(state));
        result.setReasonCode(reasonCode);
        result.setException(e);
        if (result.getTestResult() == 1) {
            result.setTestResult(1);
            result.setReasonCode(reasonCode);
        }
        try {
            // A failing fatal test in execution modes 1, 5 and 6 asks the user before continuing
            if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) &&
                    (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5 || new JsonUtil().getExecutionMode(this) == 6)) {
                showFatalTestContinueDialog(result);
            } else {
                returnResult(result, false, false);
            }
        } catch (Exception e1) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "buildTestResult ", "Exception " + e1.getMessage());
        }
        return result;

    }

    /**
     * Maps state codes to a result value: 0 and 10002 give 0, 1 and 10001 give 1, and any other
     * code, such as 10004, gives 2.
     */
    private int getTestResult(int state) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "getTestResult ", "state " + state);
        int result;
        switch (state) {
            case 0:
            case 10002:
                result = 0;
                break;
            case 1:
            case 10001:
                result = 1;
                break;
            default:
                result = 2;
                break;
        }
        return result;
    }

    /**
     * Packs the Result and the two fatal-dialog flags into an intent with RESULT_OK, without
     * finishing the activity.
     */
    private void returnResult(Result result, boolean fatalDialogShown, boolean fatalDialogResponse) {
        LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "returnResult ", "result is " + result.toJSON());
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        intent.putExtra("FATAL_DIALOG_SHOWN", fatalDialogShown);
        intent.putExtra("FATAL_DIALOG_RESPONSE", fatalDialogResponse);
        // When this activity is embedded in a parent activity, the result goes to the parent
        // instead.
        if (getParent() == null) {
            setResult(RESULT_OK, intent);
        } else {
            getParent().setResult(RESULT_OK, intent);
        }
    }
}
