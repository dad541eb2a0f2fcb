package com.pelritix.testlogic.ui;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;
import com.pelritix.util.faceDetection.CameraSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Volume key test (4004) and auto back camera test (8003) side by side, returned as one pair result
 * for mTestId (20002), on the old camera API for the devices listed for it. The user presses both
 * volume keys (or answers the Next dialog) while the back camera takes a picture by itself three
 * seconds after the preview starts. Each side adds one result; the pair is built when both are in.
 * The countdown, configured as the pair's auto timeout (10 to 100 s), ends the camera side with
 * 10002/108 if no picture came.
 */
public class VolumeKeyAutoBackCamOldApiActivityFOH extends SDKContainerActivity
        implements SurfaceHolder.Callback, RequestPermissionListener {

    public String TAG = "VolKeyBackCamOldApiFOH";
    public final String USER_ACTION = "USER_ACTION";
    public boolean volumeKeyUp, volumeKeyDown, isTestStarted = false, isPause = false;
    public boolean isConfirmationPopUpShown = false;
    private boolean isPictureTaken = false;
    public TextView textview_sdk_next, textView_execution_second_info;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;
    public LottieAnimationView animationView;
    public FrameLayout viewFinder;
    public SurfaceView surfaceView;
    public Camera camera;
    public int cameraId = -1;
    public File mFile;
    public String fileName = "volume_auto_back_camera_pair.jpg";
    public AlertDialog dialog;
    public Toast mToast;
    public MyCountDownTimer countDownTimer;
    public Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Seconds left on the countdown; validConfig sets it from the pair's auto timeout.
     */
    public int remainingSeconds = 10;
    public int MIN_TIMEOUT = 10, MAX_TIMEOUT = 100;
    /**
     * At most one 4004 and one 8003 entry; the pair is built at exactly two.
     */
    public ArrayList<Result> testResultList = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");
        setContentView(getLayoutId());
        if (new JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_volume_auto_back_camera_parent), (view, windowInsets) -> {
                Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars());
                view.setPadding(0, insets.top, 0, insets.bottom);
                return windowInsets;
            });
        }
        try {
            if (validConfig() && isValidFatal()) {
                initialiseUI();
            } else {
                // A timeout out of range or a fatal 8003 configuration ends the pair at once.
                buildResult(mTestId, 2, 105, null, null);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "catch: " + e.getMessage());
            buildResult(mTestId, 2, 118, e, null);
        }
    }

    protected int getLayoutId() {
        return R.layout.sdk__execution_activity_volume_auto_camera;
    }

    /**
     * Finds the views, sets up the buttons of this variant and starts the camera when its
     * permissions are granted.
     */
    protected void initialiseUI() {
        viewFinder = findViewById(R.id.view_finder);
        textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction);
        animationView = findViewById(R.id.animationView);
        button_warehouse_sdk_close_all = findViewById(R.id.button_warehouse_sdk_close_all);
        linearLayout_sdk_back_title = findViewById(R.id.linearLayout_back_button);
        linearLayout_sdk_back_title.setOnClickListener(view -> backPressed());
        button_warehouse_sdk_close_all.setOnClickListener(view -> closeAll());
        initialiseButtons();

        TextView brandTitle = findViewById(R.id.textView_sdk_toolbar_title);
        brandTitle.setText(new JsonUtil().getBrandTitleText(this));
        textView_sdk_test_title.setText(getString(R.string.sdk__volume_auto_back_camera_test_title));
        textView_sdk_test_instruction.setText(Html.fromHtml(getString(R.string.sdk__volume_auto_back_camera_test_instruction_screen_primary_info)));
        textView_sdk_test_title.setTag("titletext");
        setLottieOnKeyAction(0);
        updateColorConfig();

        String[] permissions;
        BMSPermissionUtils bmsPermissionUtils = new BMSPermissionUtils(this);
        if (bmsPermissionUtils.isPlayStorePolicyTargetChangeRequired(this)) {
            permissions = bmsPermissionUtils.getCameraPermissionArray(this, mTestId);
        } else {
            permissions = new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }
        if (mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
            setUpCamera();
        } else {
            onPermissionMissing(permissions);
        }
    }

    /**
     * The front-of-house screen: a Next link that asks whether the keys were pressed, and a back
     * button; close-all is hidden.
     */
    protected void initialiseButtons() {
        textview_sdk_next = findViewById(R.id.textView_sdk_skip);
        textView_execution_second_info = findViewById(R.id.textView_execution_second_info);
        textview_sdk_next.setText(getString(R.string.sdk__generic_next));
        textview_sdk_next.setTag("textbutton");
        textview_sdk_next.setOnClickListener(view -> showConfirmDialog());
        button_warehouse_sdk_close_all.setVisibility(View.INVISIBLE);
        linearLayout_sdk_back_title.setVisibility(View.VISIBLE);
        new SDKColorConfig(this).updateToolbarAndStatusBarColor(this);
    }

    /**
     * Permissions are only checked here; a missing one records the camera side as 10004/107.
     */
    protected void onPermissionMissing(String[] permissions) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPermissionMissing", "");
        buildCameraResult(10004, 107, null);
    }

    @Override
    public void onSuccess() {
        setUpCamera();
    }

    @Override
    public void onFailed() {
        buildCameraResult(10004, 107, null);
    }

    /**
     * Puts a preview surface into the view finder, empties the picture file and, on a valid
     * battery, starts the countdown and schedules the picture three seconds later. The camera
     * itself opens once the surface exists.
     */
    public final void setUpCamera() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpCamera", "");
            isTestStarted = true;
            File file = new File(getExternalFilesDir(null).getParent(), fileName);
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            mFile = file;
            if (!new AppUtils(this).isBatteryLevelValid()) {
                buildCameraResult(10004, 109, null);
                return;
            }
            if (surfaceView == null) {
                surfaceView = new SurfaceView(this);
                surfaceView.getHolder().addCallback(this);
                viewFinder.addView(surfaceView, new FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else if (surfaceView.getHolder().getSurface().isValid()) {
                openCamera(surfaceView.getHolder());
            }
            startTimer();
            handler.postDelayed(captureRunnable, 3000);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpCamera", "catch: " + e.getMessage());
            buildCameraResult(10003, 118, e);
        }
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        if (isTestStarted && !isPause) {
            openCamera(holder);
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        closeCamera();
    }

    /**
     * Opens the first back camera and starts its preview; no back camera, or one that cannot be
     * opened, records the camera side as 10002/120.
     */
    private void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            cameraId = CameraSource.findCamera(Camera.CameraInfo.CAMERA_FACING_BACK, info);
            if (cameraId < 0) {
                buildCameraResult(10002, 120, null);
                return;
            }
            camera = Camera.open(cameraId);
            if (camera == null) {
                buildCameraResult(10002, 120, null);
                return;
            }
            int rotation = getDisplayRotationDegrees();
            camera.setDisplayOrientation((info.orientation - rotation + 360) % 360);
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation((info.orientation + rotation) % 360);
            camera.setParameters(parameters);
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "openCamera", "catch: " + e.getMessage());
            closeCamera();
            buildCameraResult(10002, 120, null);
        }
    }

    private int getDisplayRotationDegrees() {
        return CameraSource.toDegrees(getWindowManager().getDefaultDisplay().getRotation());
    }

    public Runnable captureRunnable = new Runnable() {
        @Override
        public void run() {
            // A pause in the meantime cancels the shot; onResume schedules a new one.
            if (!isPause && camera != null) {
                try {
                    camera.takePicture(null, null, jpegCallback);
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(VolumeKeyAutoBackCamOldApiActivityFOH.this, Log.INFO, TAG, "capture", "catch: " + e.getMessage());
                    buildCameraResult(10002, 120, null);
                }
            }
        }
    };

    /**
     * Writes the JPEG to mFile, closes the camera and records the camera side as 10001/204 a second
     * later.
     */
    public Camera.PictureCallback jpegCallback = new Camera.PictureCallback() {
        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
            isPictureTaken = true;
            closeCamera();
            new Thread(() -> {
                boolean saved = false;
                try (FileOutputStream output = new FileOutputStream(mFile)) {
                    output.write(data);
                    saved = true;
                } catch (Exception e) {
                    LoggerSDK.getInstance().log(VolumeKeyAutoBackCamOldApiActivityFOH.this, Log.INFO, TAG, "onPictureTaken", "catch: " + e.getMessage());
                }
                final boolean isSaved = saved && data != null && data.length > 0;
                handler.postDelayed(() -> {
                    if (isSaved) {
                        buildCameraResult(10001, 204, null);
                    } else {
                        buildCameraResult(10002, 122, null);
                    }
                }, 1000);
            }).start();
        }
    };

    public final void closeCamera() {
        handler.removeCallbacks(captureRunnable);
        if (camera != null) {
            try {
                camera.stopPreview();
                camera.release();
            } catch (Exception e) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeCamera", "catch: " + e.getMessage());
            }
            camera = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (isTestStarted) {
            isPause = true;
            closeCamera();
            cancelTimer();
            isTestStarted = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (isPause) {
            isPause = false;
            // The camera side is only restarted while its result is still missing and no picture was taken.
            if (!hasResult(8003) && !isPictureTaken) {
                setUpCamera();
            }
        }
    }

    private boolean hasResult(int testId) {
        for (Result result : testResultList) {
            if (result.getTestId() == testId) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (!isConfirmationPopUpShown) {
            if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                volumeKeyUp = true;
                setLottieOnKeyAction(volumeKeyDown ? 3 : 1);
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                volumeKeyDown = true;
                setLottieOnKeyAction(volumeKeyUp ? 3 : 2);
            }
        }
        if (volumeKeyUp && volumeKeyDown && !hasResult(4004)) {
            Result result = new ResultBuilder().getResult(10001, -1, new Object[]{volumeKeyUp, volumeKeyDown}, null, 4004);
            addVolumeResult(result);
        }
        // Every key is consumed so the volume does not change during the test.
        return true;
    }

    public final void setLottieOnKeyAction(int action) {
        int animation;
        switch (action) {
            case 1:
                animation = R.raw.sdk__volume_up_auto_back_camera;
                break;
            case 2:
                animation = R.raw.sdk__volume_down_auto_back_camera;
                break;
            case 3:
                animation = R.raw.sdk__volume_up_down_auto_back_camera;
                break;
            default:
                animation = R.raw.sdk__volume_auto_back_camera_no_key_action;
                break;
        }
        animationView.cancelAnimation();
        animationView.setAnimation(animation);
        animationView.setRepeatCount(LottieDrawable.INFINITE);
        animationView.playAnimation();
    }

    /**
     * Asks whether both keys were pressed: Yes records the volume side as failed (10002/106), Skip
     * as 10004/117, No closes the dialog and the test goes on.
     */
    public final void showConfirmDialog() {
        isConfirmationPopUpShown = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setTitle(getText(R.string.sdk__volume_auto_back_camera_test_alert_title_did_you_press));
        builder.setCancelable(false);
        builder.setMessage(getString(R.string.sdk__volume_auto_back_camera_test_alert_message_did_you_press));
        builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            isConfirmationPopUpShown = false;
            onFail();
        });
        if (new JsonUtil().isSkipVisible(this)) {
            builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), (dialogInterface, i) -> {
                dialogInterface.dismiss();
                isConfirmationPopUpShown = false;
                onSkip();
            });
        }
        builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), (dialogInterface, i) -> {
            dialogInterface.dismiss();
            isConfirmationPopUpShown = false;
        });
        dialog = builder.create();
        dialog.show();
        new SDKColorConfig(this).applyColorToAlertButtons(dialog);
    }

    public final void onSkip() {
        if (!hasResult(4004)) {
            addVolumeResult(new ResultBuilder().getResult(10004, 117, null, null, 4004));
        }
    }

    /**
     * Records the volume side as failed; a fatal 4004 asks first whether to go on.
     */
    public final void onFail() {
        if (hasResult(4004)) {
            return;
        }
        Result result = new ResultBuilder().getResult(10002, 106, new Object[]{volumeKeyUp, volumeKeyDown}, null, 4004);
        if (result.getTestResult() == 0 && isFatal(4004)) {
            showChildFatalTestContinueDialog(result);
        } else {
            addVolumeResult(result);
        }
    }

    /**
     * Whether the test is configured fatal; an unreadable configuration counts as not fatal.
     */
    private boolean isFatal(int testId) {
        try {
            return new JsonUtil().isFatalTest(this, testId);
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "isFatal", "catch: " + e.getMessage());
            return false;
        }
    }

    private void addVolumeResult(Result result) {
        testResultList.add(result);
        if (testResultList.size() == 2) {
            buildPairResult();
        } else {
            disableButtons();
            showAutoTestRunningMessage();
        }
    }

    /**
     * Keeps the buttons from recording the volume side a second time.
     */
    protected void disableButtons() {
        textview_sdk_next.setEnabled(false);
        textview_sdk_next.setClickable(false);
        textview_sdk_next.setTextColor(ContextCompat.getColor(this, R.color.sdk_generic_light_grey));
    }

    /**
     * Prepares the "wait for the background test" toast that the countdown shows each second while
     * only the volume side is done.
     */
    public final void showAutoTestRunningMessage() {
        if (mToast == null) {
            mToast = Toast.makeText(this, getString(R.string.sdk__generic_wait_for_bg_test), Toast.LENGTH_SHORT);
        }
    }

    /**
     * A testId of 20002 records the same outcome for both sides at once; any other id adds one
     * entry.
     */
    public final void buildResult(int testId, int testResult, int reasonCode, Exception error, Object data) {
        if (testId == 20002) {
            testResultList.clear();
            testResultList.add(makeResult(4004, testResult, reasonCode, error, data));
            testResultList.add(makeResult(8003, testResult, reasonCode, error, data));
        } else {
            testResultList.add(makeResult(testId, testResult, reasonCode, error, data));
        }
        if (testResultList.size() >= 2) {
            buildPairResult();
        }
    }

    private Result makeResult(int testId, int testResult, int reasonCode, Exception error, Object data) {
        Result result = new Result();
        result.setTestId(testId);
        result.setTestResult(testResult);
        result.setReasonCode(reasonCode);
        result.setException(error);
        result.setData(data);
        return result;
    }

    /**
     * Records the camera side once, with the picture file as data; it also stops the countdown.
     */
    public final void buildCameraResult(int result, int reasonCode, Exception error) {
        if (hasResult(8003) || isResultSent) {
            return;
        }
        cancelTimer();
        closeCamera();
        testResultList.add(new ResultBuilder().getResult(result, reasonCode, mFile, error, 8003));
        if (testResultList.size() == 2) {
            buildPairResult();
        }
    }

    /**
     * Returns both results as one pair result; a failed fatal pair asks first whether to go on.
     */
    public final void buildPairResult() {
        if (isResultSent) {
            return;
        }
        isResultSent = true;
        cancelTimer();
        closeCamera();
        Result finalResult = new ResultBuilder().getResult(10001, 10001, testResultList, null, mTestId);
        if (finalResult.getTestResult() == 0 && isFatal(mTestId)) {
            showFatalTestContinueDialog(finalResult);
        } else {
            returnExecutionResult(finalResult, false, false);
        }
    }

    /**
     * The volume side failed and 4004 is fatal: Yes ends the pair now (the camera side is closed
     * with 10004/147), No keeps the camera side running.
     */
    public void showChildFatalTestContinueDialog(Result volumeResult) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialogInterface, which) -> {
            setEarlyExit(volumeResult, true);
            testResultList.add(volumeResult);
            if (!hasResult(8003)) {
                testResultList.add(new ResultBuilder().getResult(10004, 147, mFile, null, 8003));
            }
            isResultSent = true;
            cancelTimer();
            closeCamera();
            returnExecutionResult(new ResultBuilder().getResult(10001, 10001, testResultList, null, mTestId), true, true);
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialogInterface, which) -> {
            setEarlyExit(volumeResult, false);
            addVolumeResult(volumeResult);
        });
        AlertDialog alert = builder.create();
        alert.show();
        new SDKColorConfig(this).applyColorToAlertButtons(alert);
    }

    /**
     * The pair's auto timeout must lie between MIN_TIMEOUT and MAX_TIMEOUT seconds.
     */
    public final boolean validConfig() throws Exception {
        int timeout = new JsonUtil().getPairTestAutoTimeOut(testJson);
        if (timeout >= MIN_TIMEOUT && timeout <= MAX_TIMEOUT) {
            remainingSeconds = timeout;
            return true;
        }
        return false;
    }

    /**
     * The camera side runs in the background, so 8003 may not be configured fatal.
     */
    public final boolean isValidFatal() throws Exception {
        return !new JsonUtil().isFatalTest(this, 8003);
    }

    public final void startTimer() {
        if (countDownTimer == null) {
            countDownTimer = new MyCountDownTimer(remainingSeconds * 1000L, 1000);
            countDownTimer.start();
        }
    }

    public final void cancelTimer() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    @Override
    public void closeAll() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        cancelWithUserAction("CLOSE_ALL");
    }

    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        cancelWithUserAction("BACK");
    }

    /**
     * Stops the countdown and the camera and ends the screen cancelled, with userAction under
     * USER_ACTION.
     */
    private void cancelWithUserAction(String userAction) {
        cancelTimer();
        closeCamera();
        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, userAction);
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * The hardware back key is ignored while the test runs.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Counts remainingSeconds down; at the end the camera side, if still open, is recorded as
     * 10002/108.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (remainingSeconds > 0) {
                remainingSeconds--;
            }
            if (mToast != null && hasResult(4004) && !hasResult(8003)) {
                mToast.show();
            }
        }

        @Override
        public void onFinish() {
            remainingSeconds = 0;
            countDownTimer = null;
            if (mToast != null) {
                mToast.cancel();
            }
            buildCameraResult(10002, 108, null);
        }
    }
}
