package com.pelritix.testlogic.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.mirrortestv2.apriltagmath.ScreenData;
import com.pelritix.mirrortestv2.helpers.ScreenTestImageUploadHelper;
import com.pelritix.mirrortestv2.helpers.ScreenTestUxHelper;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.faceDetection.CameraSource;
import com.pelritix.util.screenCrack.MirrorTextView;

import java.io.File;
import java.util.List;

/**
 * Capture step of the screen damage (mirror) test, tests 2002 and 2011. The screen is turned white
 * at full brightness with a mirrored instruction, the user holds it facing a mirror, and after a
 * countdown the front camera takes a picture of the screen's reflection. The picture is stored
 * through ScreenTestImageUploadHelper and its path returned with result code 1001 ("file_path");
 * ScreenDamageTestRunActivity then crops and uploads it. Any other end (no camera, no permission,
 * back) returns a Result under "execution_output" with result code 1003.
 * <p>
 * The screen and preview sizes of the current run are kept for the mirror test helpers and the
 * upload, with the obstruction flag the upload reports. That flag would be set by the AprilTag
 * fraud check (mirrortestv2.fraud), which needs an AprilTag detector; none is in this build, so
 * it stays false and the server judges obstruction from the picture.
 */
public class ScreenDamageTestActivity extends SDKContainerActivity implements SurfaceHolder.Callback {

    public static final String TAG = "ScreenDamageTestAct";
    public static final int RESULT_IMAGE_CAPTURED = 1001;
    public static final int RESULT_EXECUTION_DONE = 1003;
    /**
     * Seconds the user has to face the mirror before the picture is taken.
     */
    public static final int CAPTURE_COUNTDOWN_SECONDS = 5;

    private static ScreenData screenData;
    private static boolean obstructionFraudDetected = false;

    public Camera camera;
    public Camera.CameraInfo cameraInfo;
    public int cameraId = -1;
    public SurfaceView surfaceView;
    public MirrorTextView instructionText;
    public CountDownTimer captureTimer;
    public boolean isCaptureStarted = false;
    public boolean isPause = false;
    public Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Screen and camera preview sizes of the current run, or null before the first run.
     */
    public static ScreenData getScreenData() {
        return screenData;
    }

    /**
     * Whether the AprilTag fraud check found the screen obstructed in the current run; sent with the
     * upload.
     */
    public static boolean isObstructionFraudDetected() {
        return obstructionFraudDetected;
    }

    public static void log(String message) {
        Log.d(TAG, message);
    }

    /**
     * Execution modes 1, 5 and 6 are the warehouse modes.
     */
    public static boolean isWarehouseExecutionMode(Context context) {
        int executionMode = new JsonUtil().getExecutionMode(context);
        return executionMode == 1 || executionMode == 5 || executionMode == 6;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "testId " + mTestId);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        screenData = new ScreenData(this);
        obstructionFraudDetected = false;

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.WHITE);
        // A small preview keeps the camera running while nearly all of the screen stays white.
        int previewSize = Math.max(1, screenData.getScreenWidth() / 20);
        surfaceView = new SurfaceView(this);
        surfaceView.getHolder().addCallback(this);
        root.addView(surfaceView, new FrameLayout.LayoutParams(previewSize, previewSize, Gravity.TOP | Gravity.END));
        instructionText = new MirrorTextView(this, null);
        instructionText.setText(R.string.sdk__mirror_intro_instruction);
        instructionText.setTextColor(Color.BLACK);
        instructionText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        instructionText.setGravity(Gravity.CENTER);
        root.addView(instructionText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);

        ScreenTestUxHelper.hideSystemUI(this);
        ScreenTestUxHelper.adjustScreenBrightness(this, 1.0f);

        if (!mRequestPermissionHandler.isPermissionGranted(this, new String[]{Manifest.permission.CAMERA})) {
            returnResult(10004, 107, null);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (!isResultSent && !isPause) {
            startCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        releaseCamera();
    }

    /**
     * Opens the front camera, starts its preview and the capture countdown. Without a front camera
     * the test ends with 10004/120.
     */
    private void startCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            cameraId = CameraSource.findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT, info);
            if (cameraId < 0) {
                returnResult(10004, 120, null);
                return;
            }
            camera = Camera.open(cameraId);
            if (camera == null) {
                returnResult(10004, 120, null);
                return;
            }
            cameraInfo = info;
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size pictureSize = largest(parameters.getSupportedPictureSizes());
            if (pictureSize != null) {
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            }
            Camera.Size preview = largest(parameters.getSupportedPreviewSizes());
            if (preview != null) {
                parameters.setPreviewSize(preview.width, preview.height);
                screenData.setPreviewSize(preview.width, preview.height);
            }
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            startCaptureCountdown();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "startCamera", "excp " + e.getMessage());
            releaseCamera();
            returnResult(10004, 120, e);
        }
    }

    private static Camera.Size largest(List<Camera.Size> sizes) {
        Camera.Size best = null;
        if (sizes != null) {
            for (Camera.Size size : sizes) {
                if (best == null || (long) size.width * size.height > (long) best.width * best.height) {
                    best = size;
                }
            }
        }
        return best;
    }

    /**
     * Counts down with a beep each second, then takes the picture.
     */
    private void startCaptureCountdown() {
        cancelCaptureCountdown();
        captureTimer = new CountDownTimer(CAPTURE_COUNTDOWN_SECONDS * 1000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                instructionText.setText(getString(R.string.sdk__mirror_intro_instruction) + "\n"
                        + ((millisUntilFinished + 999) / 1000));
                try {
                    ScreenTestUxHelper.playBeep();
                } catch (RuntimeException e) {
                    // No tone generator available; the countdown goes on silently.
                }
            }

            @Override
            public void onFinish() {
                captureTimer = null;
                takePicture();
            }
        };
        captureTimer.start();
    }

    private void cancelCaptureCountdown() {
        if (captureTimer != null) {
            captureTimer.cancel();
            captureTimer = null;
        }
    }

    private void takePicture() {
        if (camera == null || isCaptureStarted || isResultSent) {
            return;
        }
        isCaptureStarted = true;
        try {
            camera.takePicture(null, null, pictureCallback);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "takePicture", "excp " + e.getMessage());
            returnResult(10004, 120, e);
        }
    }

    /**
     * Stores the JPEG (scaled, rotated upright, uncropped) off the main thread and returns its path.
     */
    public Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(final byte[] data, Camera cam) {
            final Camera.Parameters parameters = cam.getParameters();
            final Camera.CameraInfo info = cameraInfo;
            releaseCamera();
            new Thread(() -> {
                File file = null;
                Exception error = null;
                try {
                    if (data != null && data.length > 0) {
                        file = new ScreenTestImageUploadHelper(ScreenDamageTestActivity.this, "mirror")
                                .cameraOrientation(info, parameters)
                                .warehouseMode(isWarehouseExecutionMode(ScreenDamageTestActivity.this))
                                .croppingTechnique(ScreenTestImageUploadHelper.CROPPING_NONE)
                                .scaleAndStoreImage(data);
                    }
                } catch (Exception e) {
                    error = e;
                }
                final File imageFile = file;
                final Exception exception = error;
                handler.post(() -> {
                    if (imageFile != null && imageFile.exists()) {
                        returnImage(imageFile);
                    } else {
                        returnResult(10004, 118, exception);
                    }
                });
            }).start();
        }
    };

    public final void releaseCamera() {
        cancelCaptureCountdown();
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "releaseCamera", "excp " + e.getMessage());
            }
            camera = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        isPause = true;
        if (!isCaptureStarted) {
            releaseCamera();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
            // Coming back before the picture: the countdown starts over.
            if (!isCaptureStarted && !isResultSent && surfaceView.getHolder().getSurface().isValid()) {
                startCamera(surfaceView.getHolder());
            }
        }
    }

    /**
     * Back skips the test (10004/117).
     */
    @Override
    public void onBackPressed() {
        releaseCamera();
        returnResult(10004, 117, null);
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        ScreenTestUxHelper.restoreScreenBrightness(this);
        ScreenTestUxHelper.showSystemUI(this);
        super.onDestroy();
    }

    private void returnImage(File imageFile) {
        if (isResultSent) {
            return;
        }
        isResultSent = true;
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnImage", imageFile.getAbsolutePath());
        Intent intent = new Intent();
        intent.putExtra("file_path", imageFile.getAbsolutePath());
        if (getParent() == null) {
            setResult(RESULT_IMAGE_CAPTURED, intent);
        } else {
            getParent().setResult(RESULT_IMAGE_CAPTURED, intent);
        }
        finish();
    }

    private void returnResult(int testResult, int reasonCode, Exception exception) {
        if (isResultSent) {
            return;
        }
        isResultSent = true;
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "returnResult", "reason " + reasonCode);
        Result result = new ResultBuilder().getResult(testResult, reasonCode, null, exception, mTestId);
        Intent intent = new Intent();
        intent.putExtra("execution_output", result);
        if (getParent() == null) {
            setResult(RESULT_EXECUTION_DONE, intent);
        } else {
            getParent().setResult(RESULT_EXECUTION_DONE, intent);
        }
        finish();
    }
}
