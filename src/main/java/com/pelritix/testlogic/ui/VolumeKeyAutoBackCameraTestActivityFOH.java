/*
 * Runs a paired check of the volume keys and the back camera on one screen, and returns one
 * combined result to the caller. After the config, fatal-flag and permission checks pass,
 * setUpCamera binds CameraX use cases and initialiseFile prepares the output picture. On valid
 * battery, initialiseFile also starts a countdown and schedules a capture three seconds later,
 * while onKeyDown watches for both volume keys. The key side (4004) and the camera side (8003)
 * each add a Result to testResultList, and whichever brings the list to two entries triggers
 * buildPairResult, which packs the list under mTestId and finishes the activity. Other entries
 * come from the countdown's timeout, the confirm dialog's Yes or Skip, and the fatal-test dialogs.
 * onPause and onResume tear down and rebuild the camera, with the isPause and isTestStarted flags
 * tracking that state.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.camera.core.AspectRatio;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.ImageAnalysis;
import androidx.camera.core.ImageCapture;
import androidx.camera.core.ImageCaptureException;
import androidx.camera.core.Preview;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.view.PreviewView;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.LifecycleOwner;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;
import com.google.common.util.concurrent.ListenableFuture;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Hosts both halves of the pair test and is its own click, display, image-saved and permission
 * listener, and CameraX binds its use cases to it as the lifecycle owner.
 */
public class VolumeKeyAutoBackCameraTestActivityFOH extends SDKContainerActivity
        implements View.OnClickListener,
        DisplayManager.DisplayListener,
        ImageCapture.OnImageSavedCallback,
        LifecycleOwner, RequestPermissionListener {

    /**
     * volumeKeyUp and volumeKeyDown latch true on the first press of each key and are never
     * cleared, so the keys can be pressed in any order. isTestStarted is set by setUpCamera and
     * cleared by onPause, so teardown runs once per start.
     */
    public boolean volumeKeyUp, volumeKeyDown, isTestStarted = false;
    public TextView textview_sdk_next, textView_execution_second_info;
    public TextView textView_sdk_test_title, textView_sdk_test_instruction;

    /**
     * Holds the most recent low-battery or confirm dialog; initialiseFile and showConfirmDialog
     * both overwrite it.
     */
    public AlertDialog dialog;

    /**
     * Single-thread executor that receives the image-saved and error callbacks; closeCamera shuts
     * it down, and setUpCamera makes a new one for each run.
     */
    public ExecutorService cameraExecutor;
    /**
     * Filled from the view finder's display just before binding; it stays -1 until then.
     */
    public int displayid = -1;
    /**
     * Obtained and registered as a display listener only on the battery-valid path of
     * initialiseFile; closeCamera unregisters it when it is non-null.
     */
    public DisplayManager displayManager;
    public Preview preview = null;
    /**
     * Rebuilt on every bind inside the provider listener. It stays null until the first bind
     * finishes, and captureImage checks for that before taking a picture.
     */
    public ImageCapture imageCapture = null;
    public ImageAnalysis imageAnalysis = null;

    /**
     * Null until a countdown is created and again after cancelTimer. startTimer then builds a new
     * one from the current remainingSeconds, so a restarted countdown covers only the seconds
     * left.
     */
    public com.pelritix.testlogic.ui.VolumeKeyAutoBackCameraTestActivityFOH.MyCountDownTimer countDownTimer;

    public Camera camera = null;
    public ProcessCameraProvider cameraProvider;
    public PreviewView viewFinder;
    public LinearLayoutCompat sdk_bottom, sdk_bottom_wh;
    /**
     * Also serves as the data of every camera Result built in buildCameraResult, including the
     * early-exit camera result.
     */
    public File mFile; // File to save the picture
    /**
     * Set in onPause and cleared in onResume; the delayed capture in initialiseFile and
     * captureImage both skip taking a picture while it is true.
     */
    public boolean isPause = false;
    /**
     * Set once a picture has been saved, after which onResume no longer rebinds the camera.
     */
    private boolean isPictureTaken = false;
    public String USER_ACTION = "USER_ACTION";
    public LottieAnimationView animationView;
    /**
     * Seconds left on the countdown. It starts at 10, is replaced by the configured timeout in
     * validConfig, and is decremented once per tick.
     */
    public int remainingSeconds = 10;
    public String TAG = "VolAutoBackCamtActFOH";
    /**
     * Ordered results of the two halves, with test id 4004 for the volume keys and 8003 for the
     * back camera. Most add paths build the pair result as soon as the size is exactly two.
     */
    public ArrayList<Result> testResultList = new ArrayList<>();
    /**
     * True while a confirm or low-battery dialog is up; onKeyDown does not record volume presses
     * while it is set.
     */
    public boolean isConfirmationPopUpShown = false;
    public String fileName;
    /**
     * Created lazily by showAutoTestRunningMessage and shown on each timer tick while only the
     * volume result is in; onFinish cancels it.
     */
    public Toast mToast;
    /**
     * Always set to the back lens in setUpCamera, and read when the camera selector is built.
     */
    public int lensFacing;
    /**
     * Inclusive bounds, in seconds, for the configured countdown checked by validConfig.
     */
    public int MIN_TIMEOUT = 10, MAX_TIMEOUT = 100;

    /**
     * Edge-to-edge padding is applied first, so it holds even when the test ends early. The config
     * and fatal checks then decide between starting the UI and reporting reason 105, and any
     * exception reports reason 118.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");
        setContentView(R.layout.sdk__execution_activity_volume_auto_camera);

        // With edge-to-edge on, the root layout is padded by the system bar insets at top and
        // bottom so content is not drawn under the bars; left and right padding stay 0.
        if (new JsonUtil().isEdgeToEdgeSupported(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_volume_auto_back_camera_parent), new OnApplyWindowInsetsListener() {
                @NonNull
                @Override
                public WindowInsetsCompat onApplyWindowInsets(@NonNull View view, @NonNull WindowInsetsCompat windowInsetsCompat) {
                    Insets insets = windowInsetsCompat.getInsets(WindowInsetsCompat.Type.systemBars());
                    view.setPadding(0, insets.top, 0, insets.bottom);
                    return windowInsetsCompat;
                }
            });
        }

        try {
            // Both checks must pass. validConfig also loads remainingSeconds, so it has to run
            // before initialiseFile creates the timer.
            if (validConfig() && isValidFatal()) {
                initialiseUI();
            } else {
                // The failure is recorded under mTestId. buildResult splits it into a 4004 entry
                // and an 8003 entry only when that id is 20002, which fills the list to two and
                // returns at once.
                buildResult(mTestId, 2, 105, null, null);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                    "onCreate", "catch: " + e.getMessage());
            buildResult(mTestId, 2, 118,e,null);
        }
    }

    /**
     * Initialize UI components
     */
    public final void initialiseUI() {
        // Views are looked up first because setupUI and the permission branch below both use them.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseUI", "");
        viewFinder = findViewById(R.id.view_finder);
        textView_sdk_test_title = (TextView) findViewById(R.id.textView_sdk_test_title);
        textView_sdk_test_instruction = (TextView) findViewById(R.id.textView_sdk_test_instruction);
        textview_sdk_next = (TextView) findViewById(R.id.textView_sdk_skip);
        textView_execution_second_info = findViewById(R.id.textView_execution_second_info);
        animationView = findViewById(R.id.animationView);

        button_warehouse_sdk_close_all = findViewById(R.id.button_warehouse_sdk_close_all);
        linearLayout_sdk_back_title = findViewById(R.id.linearLayout_back_button);

        // The permission handler must exist before the checks below use it.
        mRequestPermissionHandler = new SDKPermissionHandler();

        textview_sdk_next.setText(getString(R.string.sdk__generic_next));
        // Next opens the confirm dialog rather than ending the test. The toolbar back area and
        // close-all both finish with RESULT_CANCELED.
        textview_sdk_next.setOnClickListener(view -> onClickNext());
        linearLayout_sdk_back_title.setOnClickListener(view -> backPressed());
        button_warehouse_sdk_close_all.setOnClickListener(view -> closeAll());

        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.updateToolbarAndStatusBarColor(this);

        // setupUI needs the views found above, since it sets their text, visibility and colour.
        setupUI();

        BMSPermissionUtils bmsPermissionUtils = new BMSPermissionUtils(this);
        // The permission set depends on the policy check. On that path the camera set comes from
        // BMSPermissionUtils for this test id; otherwise camera plus both storage permissions are
        // required.
        if (bmsPermissionUtils.isPlayStorePolicyTargetChangeRequired(this)) {
            String[] permissions = bmsPermissionUtils.getCameraPermissionArray(this, mTestId);
            if (!mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseUI", "permission not granted");
                // Permissions are only checked here, not requested. A missing one records the
                // camera side as 10004 with reason 107, leaving the volume side to run on its own.
                buildCameraResult(10004, 107, null);
            } else {
                // setUpCamera starts the camera, the picture file and, on valid battery, the
                // countdown.
                setUpCamera();

                LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                        "isPermissionChangeRequired",
                        "isPermissionChangeRequired for appversion 33");
            }
        } else {
            String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
            if (!mRequestPermissionHandler.isPermissionGranted(this, permissions)) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseUI", "permission not granted");
                buildCameraResult(10004, 107, null);
            } else {
                setUpCamera();

                LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                        "isPermissionChangeRequired",
                        "isPermissionChangeRequired for appversion < 33");
            }
        }
    }

    /**
     * @implNote this method assigns close all action
     */
    @Override
    public void closeAll() {
        // Both exits use RESULT_CANCELED and differ only in the USER_ACTION extra: CLOSE_ALL here,
        // BACK in backPressed.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "CLOSE_ALL");
        // When the activity is embedded under a parent activity, the result is set on the parent
        // instead of on this activity.
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * @implNote this method assigns back press action
     */
    @Override
    public void backPressed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");
        Intent intent = new Intent();
        intent.putExtra(USER_ACTION, "BACK");
        if (getParent() == null) {
            setResult(Activity.RESULT_CANCELED, intent);
        } else {
            getParent().setResult(Activity.RESULT_CANCELED, intent);
        }
        finish();
    }

    /**
     * Records the volume side as skipped (10004, reason 117). If the camera result is already in,
     * the pair is finished; otherwise Next is disabled and the wait toast is prepared while the
     * camera keeps running.
     */
    public final void onSkip() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSkip", "");
        Result result;
        result = new ResultBuilder().getResult(10004,
                117, null, null, 4004);
        testResultList.add(result);
        // A size of two after this add means the camera result was recorded first.
        if (testResultList.size() == 2) {
            buildPairResult();
        } else {
            disableButtons();
            showAutoTestRunningMessage();
        }
    }

    /**
     * Runs from the confirm dialog's Yes button. It records the volume side as 10002 with reason
     * 106, carrying the two key flags as an array.
     */
    public final void onFail() {
        Result result = new ResultBuilder().getResult(10002,
                106,
                new Object[]{volumeKeyUp, volumeKeyDown},
                null,
                4004);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFail", "volume key result: " + result.toJSON());

        try{
            // A result whose test result is 0 goes to the child fatal dialog when test 4004 is
            // configured fatal, and that dialog adds the entry itself. Every other case adds it
            // here and follows the same finish-or-wait rule as onSkip.
            if(result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, 4004)) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFail", "show fatal test");
                showChildFatalTestContinueDialog(result);
            } else {
                testResultList.add(result);
                if(testResultList.size() == 2) {
                    buildPairResult();
                } else {
                    disableButtons();
                    showAutoTestRunningMessage();
                }
            }
        } catch(Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFail", "catch: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Called from initialiseFile only in execution mode 6, telling the user that the back camera
     * runs in the background.
     */
    public final void showAutoTestStartedMessage() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showAutoTestStartedMessage", "");
        Toast.makeText(this,
                getString(R.string.sdk__back_camera_in_background),
                Toast.LENGTH_SHORT)
                .show();
    }

    /**
     * Prepares the wait toast but does not show it, and only when the first entry is the volume
     * result. MyCountDownTimer.onTick shows it each second afterwards, and it is made once and
     * reused.
     */
    public final void showAutoTestRunningMessage() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showAutoTestRunningMessage", "");
        if(testResultList.size() > 0 && testResultList.get(0).getTestId() == 4004) {
            if(mToast == null) {
                mToast = Toast.makeText(this,
                        getString(R.string.sdk__generic_wait_for_bg_test),
                        Toast.LENGTH_SHORT);
            }
        }
    }

    /**
     * Builds a timer only when none exists, so a second call while one is running just restarts
     * the same timer from its full length. Example: a 30 s config paused after 12 ticks leaves
     * remainingSeconds at 18, and after cancelTimer the next start creates an 18000 ms timer
     * ticking every 1000 ms.
     */
    public final void startTimer() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTimer", "");
        if (countDownTimer == null) {
            countDownTimer = new com.pelritix.testlogic.ui.VolumeKeyAutoBackCameraTestActivityFOH.MyCountDownTimer(remainingSeconds * 1000, 1000);
        }
        countDownTimer.start();
    }

    /**
     * Clearing the reference lets startTimer build a fresh timer sized to the seconds left.
     * buildCameraResult calls this so that no timeout follows a recorded camera result.
     */
    public final void cancelTimer() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "cancelTimer", "");

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    /**
     * Starts one camera run: it flags the test as started, fixes the lens and file name, makes a
     * fresh executor, schedules the bind and prepares the file. Both Exception and Error are
     * caught and reported as 10003 with reason 118, with an Error wrapped in an Exception by its
     * message.
     */
    private void setUpCamera() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpCamera", "");
            isTestStarted = true;
            lensFacing = CameraSelector.LENS_FACING_BACK;
            fileName = "volume_auto_back_camera_pair.jpg";
            cameraExecutor = Executors.newSingleThreadExecutor();

            // Bind the camera once the view finder is attached to a display
            viewFinder.post(new Runnable() {
                @Override
                public void run() {
                    displayid = viewFinder.getDisplay().getDisplayId();
                    bindCameraUseCases();
                }
            });
            // Runs synchronously after the post is queued, so the timer and the 3 s capture delay
            // start before the camera is bound.
            initialiseFile();
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                    "setUpCamera", "catch: " + e.getMessage());
            buildCameraResult(10003, 118, e);
        } catch (Error e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpCamera", "catch:error " + e.getMessage());
            e.printStackTrace();
            buildCameraResult(10003, 118, new Exception(e.getMessage()));
        }
    }

    /**
     * Fills in texts, visibility and colours. Failures are only logged, so a layout problem here
     * does not stop the test.
     */
    private void setupUI() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setupUI", "");
            TextView textview_brand_title = findViewById(R.id.textView_sdk_toolbar_title);
            setLottieOnKeyAction(0);
            textView_sdk_test_title.setText(getString(R.string.sdk__volume_auto_back_camera_test_title));

            ImageView back_button = findViewById(R.id.imageView_sdk_back);
            JsonUtil jsonUtil = new JsonUtil();
            textView_sdk_test_instruction.setText(Html.fromHtml(getString(R.string.sdk__volume_auto_back_camera_test_instruction_screen_primary_info)));

            textview_brand_title.setText(jsonUtil.getBrandTitleText(this));
            // Close-all is hidden on this screen, while the back area and Next stay visible.
            button_warehouse_sdk_close_all.setVisibility(View.INVISIBLE);
            textview_brand_title.setVisibility(View.VISIBLE);
            linearLayout_sdk_back_title.setVisibility(View.VISIBLE);
            textview_sdk_next.setVisibility(View.VISIBLE);

            AppUtils appUtils = new AppUtils(this);
            // The back button tint defaults to the resource colour. It is replaced by the stored
            // preference, read with a default argument of 0, only when execution mode is 0 and
            // colours are configurable.
            int backButtonColor = getResources().getColor(R.color.sdk_back_button_color);
            if(new JsonUtil().getExecutionMode(this) == 0
                    && new JsonUtil().isColorConfigurable(this))
                backButtonColor = appUtils.getPrefInt("sdk_back_button_color",0);
            back_button.setColorFilter(backButtonColor);
            textview_brand_title.setTag("appbartext");
            textView_sdk_test_title.setTag("titletext");
            textview_sdk_next.setTag("textbutton");
            updateColorConfig();
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setupUI", "catch " + exception.getMessage());
        }
    }

    /**
     * Recreates an empty picture file, then either starts the timed capture or, on low battery,
     * records the camera side as 10004 with reason 109. Any exception, including a null from
     * getExternalFilesDir, becomes 10003 with reason 118.
     */
    public final void initialiseFile() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseFile", "");
            // The file sits in the parent of the app's external files directory under a fixed
            // name, so each run replaces the previous picture.
            File file_auto_back_camera = new File(this.getExternalFilesDir(null).getParent(), fileName);

            // Deleting and then creating leaves an empty file at mFile before the capture writes
            // to it.
            if (file_auto_back_camera.exists()) {
                file_auto_back_camera.delete();
                file_auto_back_camera.createNewFile();
            } else {
                file_auto_back_camera.createNewFile();
            }
            mFile = file_auto_back_camera;
            AppUtils appUtils = new AppUtils(this);
            // On valid battery the order is: the optional mode-6 toast, the timer start, the
            // display listener, then a capture 3000 ms later on the calling thread's looper.
            if (appUtils.isBatteryLevelValid()) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseFile", "battery valid");
                if(new JsonUtil().getExecutionMode(this) == 6) {
                    showAutoTestStartedMessage();
                }
                displayManager = (DisplayManager) this.getSystemService(Context.DISPLAY_SERVICE);
                startTimer();
                displayManager.registerDisplayListener(this, null);
                new Handler()
                        .postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The capture is skipped if the activity paused in the meantime.
                                // If the camera is not bound yet, captureImage does nothing and
                                // the countdown's onFinish later records the timeout.
                                if (!isPause)
                                    captureImage();
                            }
                        }, 3000);
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseFile", "battery not valid");
                // Mode 1 asks the user to acknowledge the low battery before the result is
                // recorded; other modes record it straight away. Setting isConfirmationPopUpShown
                // stops volume presses from being recorded while the dialog is up.
                if(new JsonUtil().getExecutionMode(this) == 1) {
                    isConfirmationPopUpShown = true;
                    AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
                    builder.setTitle(getText(R.string.sdk__volume_auto_back_camera_test_title));
                    builder.setCancelable(false);
                    builder.setMessage(getString(R.string.sdk__back_camera_flash_test_alert_message_low_battery));
                    builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialogInterface, i) -> {
                        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseFile", "Ok pressed");
                        dialogInterface.dismiss();
                        isConfirmationPopUpShown = false;
                        buildCameraResult(10004, 109, null);
                    });
                    dialog = builder.create();
                    dialog.show();
                    dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                    SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
                    sdkColorConfig.applyColorToAlertButtons(dialog);
                } else {
                    buildCameraResult(10004, 109, null);
                }
            }
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseFile", "catch: " + exception.getMessage());
            buildCameraResult(10003, 118, exception);
        }
    }

    /**
     * Binds preview, capture and analysis to this activity's lifecycle on the back lens. The
     * aspect ratio and rotation come from the current display before the provider is ready. Every
     * failure, synchronous or inside the listener, records the camera side as 10002 with reason
     * 120.
     */
    private void bindCameraUseCases() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "bindCameraUseCases", "");
            DisplayMetrics metrics = new DisplayMetrics();
            int screenAspectRatio;
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            screenAspectRatio =
                    aspectRatio(
                            metrics.widthPixels, metrics.heightPixels);
            int rotation = viewFinder.getDisplay().getRotation();
            CameraSelector cameraSelector =
                    new CameraSelector.Builder()
                            .requireLensFacing(lensFacing)
                            .build();
            ListenableFuture<ProcessCameraProvider> cameraProviderFuture =
                    ProcessCameraProvider.getInstance(this);

            // The listener runs on the main executor, so the bind and the surface hookup happen on
            // the UI thread as CameraX requires.
            cameraProviderFuture.addListener(
                    new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // get() does not block here, since the listener runs only once the
                                // future has completed.
                                cameraProvider = cameraProviderFuture.get();
                                preview =
                                        new Preview.Builder()
                                                .setTargetAspectRatio(screenAspectRatio)
                                                .setTargetRotation(rotation)
                                                .build();
                                imageCapture =
                                        new ImageCapture.Builder()
                                                .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                                .setTargetAspectRatio(screenAspectRatio)
                                                .setTargetRotation(rotation)
                                                .build();
                                imageAnalysis =
                                        new ImageAnalysis.Builder()
                                                .setTargetAspectRatio(screenAspectRatio)
                                                .setTargetRotation(rotation)
                                                .build();

                                // Unbinding first clears use cases from an earlier bind, which
                                // matters when onResume calls setUpCamera again.
                                cameraProvider.unbindAll();

                                camera =
                                        cameraProvider.bindToLifecycle(
                                                VolumeKeyAutoBackCameraTestActivityFOH.this,
                                                cameraSelector,
                                                preview,
                                                imageCapture,
                                                imageAnalysis);

                                preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
                            } catch (Exception ex) {
                                LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityFOH.this,
                                        Log.INFO, TAG,
                                        "bindCameraUseCases",
                                        "cameraProviderFuture catch: " + ex.getMessage());
                                buildCameraResult(10002, 120, null);
                            } catch (Error e) {
                                LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityFOH.this,
                                        Log.ERROR, TAG,
                                        "bindCameraUseCases",
                                        "catch:error " + e.getMessage());
                                e.printStackTrace();
                                buildCameraResult(10002, 120, null);
                            }
                        }
                    },
                    ContextCompat.getMainExecutor(this));
        } catch (Exception exception){
            LoggerSDK.getInstance().log(this, Log.INFO, TAG,
                    "bindCameraUseCases", "catch: " + exception.getMessage());
            buildCameraResult(10002, 120, null);
        } catch (Error e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "bindCameraUseCases", "catch:error " + e.getMessage());
            e.printStackTrace();
            buildCameraResult(10002, 120, null);
        }
    }

    /**
     * Picks whichever of 4:3 and 16:9 is closer to the screen's long-to-short ratio, with ties
     * going to 4:3. Example: 1080x2400 gives 2.222, which is 0.889 from 1.333 and 0.444 from
     * 1.778, so 16:9 wins; 1536x2048 gives exactly 1.333 and picks 4:3.
     */
    private int aspectRatio(int width, int height) {
        double previewRatio;
        previewRatio = (double) Math.max(width, height) / Math.min(width, height);
        if (Math.abs(previewRatio - 4.0 / 3.0) <= Math.abs(previewRatio - 16.0 / 9.0)) {
            return AspectRatio.RATIO_4_3;
        }
        return AspectRatio.RATIO_16_9;
    }

    /**
     * Writes one picture to mFile, with the results delivered to this activity on cameraExecutor.
     * Nothing is taken while imageCapture is null or the activity is paused, and errors raised
     * while requesting map to 10002 with reason 120.
     */
    private void captureImage() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "captureImage", "");
            ImageCapture.Metadata metadata = new ImageCapture.Metadata();
            ImageCapture.OutputFileOptions outputFileOptions =
                    new ImageCapture.OutputFileOptions.Builder(mFile).setMetadata(metadata).build();

            if ((imageCapture != null) && !isPause) {
                imageCapture.takePicture(outputFileOptions, cameraExecutor, this);
                imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "captureImage", "catch: " + e.getMessage());
            buildCameraResult(10002, 120, null);
        } catch (Error e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "captureImage", "catch:error " + e.getMessage());
            e.printStackTrace();
            buildCameraResult(10002, 120, null);
        }
    }

    /**
     * Runs on cameraExecutor after the picture is written. The camera is closed at once, and the
     * success result (10001, reason 204) is posted to the main looper one second later so it is
     * built on the UI thread.
     */
    @Override
    public void onImageSaved(@NonNull ImageCapture.OutputFileResults outputFileResults) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onImageSaved", "");
        try {
            outputFileResults.getSavedUri();
            isPictureTaken = true;
            // Shutting down the executor from inside its own callback only stops new work, so this
            // callback still finishes. closeCamera forwards the unbind to the UI thread.
            closeCamera();
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    buildCameraResult(10001, 204, null);
                }
            }, 1000);

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * @implNote Called when permission is granted and sets up the camera
     */
    @Override
    public void onSuccess() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess", "");
        setUpCamera();
    }

    /**
     * @implNote Called when permission is denied and records a skipped camera result
     */
    @Override
    public void onFailed() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed", "");
        buildCameraResult(10004, 107, null);
    }

    /**
     * Tears down only a run in progress. It marks the pause, closes the camera, drops the timer so
     * onResume can rebuild it with the seconds left, and clears isTestStarted so a repeated pause
     * does nothing. showChildFatalTestContinueDialog also calls this directly to halt the run
     * while its dialog is up.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (isTestStarted) {
                isPause = true;
                closeCamera();
                cancelTimer();
                isTestStarted = false;
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onPause", "catch: " + e.getMessage());
            buildCameraResult(10003, 118, e);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "");
        try {
            // Work happens here only after onPause marked a pause; the first resume after onCreate
            // leaves the run set up by initialiseUI alone.
            if (isPause) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "isPause true");
                isPause = false;
                // This rebinds the camera and recreates the picture file unless the camera result
                // is already in or a picture was taken. initialiseFile also starts the timer again
                // when the battery check passes.
                if (!isPictureTaken && !(testResultList.size() == 1 && testResultList.get(0).getTestId() == 8003)) {
                    setUpCamera();
                }
                // Restarts the countdown only when the volume result is in, the camera side is
                // pending and no timer was started by setUpCamera.
                if(countDownTimer == null && testResultList.size() == 1 && testResultList.get(0).getTestId() == 4004) {
                    startTimer();
                }
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "catch: " + e.getMessage());
            buildCameraResult(10003, 118, e);
        }
    }

    /**
     * Stops the executor, drops the display listener and unbinds all use cases. The unbind goes
     * through runOnUiThread because onImageSaved calls this from the camera executor.
     */
    private void closeCamera() {
        try {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeCamera", "");
            if (cameraExecutor != null) {
                cameraExecutor.shutdown();
            }
            if (displayManager != null) {
                displayManager.unregisterDisplayListener(VolumeKeyAutoBackCameraTestActivityFOH.this);
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // cameraProvider is null until the first bind completes, so closing before
                    // that only stops the executor and the listener.
                    if (cameraProvider != null) {
                        cameraProvider.unbindAll();
                    }
                }
            });
        } catch (Exception exception) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeCamera", "catch: " + exception.getMessage());
            buildCameraResult(10003, 118, exception);
        } catch (Error e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "closeCamera", "catch:error " + e.getMessage());
            e.printStackTrace();
            buildCameraResult(10002, 120, null);
        }
    }

    // The hardware back key is ignored while the test runs
    @Override
    public void onBackPressed() {
    }

    /**
     * Clicks are wired with lambdas in initialiseUI, and this listener method does nothing.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * Next never ends the test directly; it always goes through the confirm dialog.
     */
    public final void onClickNext() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClickNext", "");
        showConfirmDialog();
    }

    /**
     * @implNote asks the user whether the volume keys were pressed
     */
    public final void showConfirmDialog() {
        // Set before the dialog is posted, so volume presses are not recorded from this point
        // until a button closes it.
        isConfirmationPopUpShown = true;
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showConfirmDialog", "");
        // Built inside runOnUiThread so the dialog is always created on the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(VolumeKeyAutoBackCameraTestActivityFOH.this, R.style.AlertDialogStyle);
                builder.setTitle(getText(R.string.sdk__volume_auto_back_camera_test_alert_title_did_you_press));
                builder.setCancelable(false);
                builder.setMessage(getString(R.string.sdk__volume_auto_back_camera_test_alert_message_did_you_press));
                // Yes records the volume side through onFail, with whatever key flags have been
                // collected so far.
                builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialogInterface, i) -> {
                    LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityFOH.this, Log.INFO, TAG, "showConfirmDialog", "yes pressed");
                    dialogInterface.dismiss();
                    isConfirmationPopUpShown = false;
                    onFail();
                });

                // Skip is offered only when the config makes it visible.
                if(new JsonUtil().isSkipVisible(VolumeKeyAutoBackCameraTestActivityFOH.this)) {
                    builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityFOH.this, Log.INFO, TAG, "showConfirmDialog", "skip pressed");
                            isConfirmationPopUpShown = false;
                            onSkip();
                        }
                    });
                }

                // No just closes the dialog and re-enables key recording, so the user can keep
                // pressing the keys; no result is recorded.
                builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityFOH.this, Log.INFO, TAG, "showConfirmDialog", "no pressed");
                        isConfirmationPopUpShown = false;
                    }
                });

                dialog = builder.create();
                dialog.show();

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
                dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);

                SDKColorConfig sdkColorConfig = new SDKColorConfig(VolumeKeyAutoBackCameraTestActivityFOH.this);
                sdkColorConfig.applyColorToAlertButtons(dialog);
            }
        });
    }

    /**
     * Adds one result, or, for test id 20002, a matching pair with ids 4004 and 8003 that share
     * the same outcome, reason, data and exception. The pair is finished once the list holds two
     * entries. Example: the config failure in onCreate passes 2 and reason 105; with id 20002 the
     * list goes from 0 to 2 entries and buildPairResult runs at once.
     */
    public final void buildResult(int testId, int testResult, int reasonCode, Exception error, Object finalResultData) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", "");
        if (testId == 20002) {
            Result result1 = new Result();
            result1.setTestId(4004);
            result1.setTestResult(testResult);
            result1.setReasonCode(reasonCode);
            result1.setData(finalResultData);
            result1.setException(error);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", "volume key result" + result1.toJSON());

            Result result2 = new Result();
            result2.setTestId(8003);
            result2.setTestResult(testResult);
            result2.setReasonCode(reasonCode);
            result2.setData(finalResultData);
            result2.setException(error);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", "auto back camera result" + result2.toJSON());

            testResultList.add(result1);
            testResultList.add(result2);
        } else {
            Result result = new Result();
            result.setTestId(testId);
            result.setTestResult(testResult);
            result.setReasonCode(reasonCode);
            result.setException(error);
            result.setData(finalResultData);
            testResultList.add(result);
        }
        // Example: a single 4004 entry added when the camera result is already in brings the size
        // to two, and the pair finishes.
        if(testResultList.size() == 2) {
            buildPairResult();
        }
    }

    /**
     * @param result     the result
     * @param reasonCode the reason code
     * @param error      the error
     * @implNote builds the camera result and adds it to the pair result list
     */
    public final void buildCameraResult(int result, int reasonCode, Exception error) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildCameraResult", "reason code: " + reasonCode);
        ResultBuilder resultBuilder = new ResultBuilder();
        // Every camera result carries mFile as data and test id 8003; the caller's result code and
        // reason pass through unchanged.
        Result result1 = resultBuilder.getResult(result, reasonCode, mFile, error, 8003);
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildCameraResult", "result: " + result1.toJSON());
        Log.e(TAG,"Camera result built");

        /*the camera result is added only if it is not already first in the list*/
        if((testResultList.size() > 0
                && testResultList.get(0).getTestId() != 8003)
                || testResultList.size() == 0) {
            // Cancelling the timer here keeps onFinish from adding a timeout result after the real
            // one.
            cancelTimer();
            testResultList.add(result1);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildCameraResult", "camera result added to list");
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildCameraResult", "result list size: " + testResultList.size());
        }
        // Example: with the list at [4004], a saved picture adds 8003, the size reaches 2 and the
        // pair is built. With the list at [8003], a second camera result is dropped by the guard
        // and the size stays 1.
        if(testResultList.size() == 2) {
            buildPairResult();
        }
    }

    /**
     * Returns a single result for mTestId with the picture file as data and RESULT_OK, bypassing
     * the pair list, then finishes.
     */
    public void setUpResult(int result) {
        Result returnResult = new Result();
        returnResult.setTestId(mTestId);
        returnResult.setTestResult(result);
        returnResult.setData(mFile);

        Intent intent = new Intent();
        intent.putExtra("execution_output", returnResult);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Overloads the framework setResult with a reason code. It builds a single result for mTestId
     * and calls the framework's setResult(int, Intent) inside, so there is no recursion.
     */
    public void setResult(int result, int reasonCode) {
        Result returnResult = new Result();
        returnResult.setTestId(mTestId);
        returnResult.setTestResult(result);
        returnResult.setReasonCode(reasonCode);

        Intent intent = new Intent();
        intent.putExtra("execution_output", returnResult);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /*
The number of seconds the timer lasts is taken from the test config (remainingSeconds)
 */
    public final boolean validConfig() throws Exception {
        boolean isValid = false;
        int timeout = new JsonUtil().getPairTestAutoTimeOut(testJson);
        // Accepts only 10 to 100 inclusive. Example: a configured 30 sets remainingSeconds to 30
        // and returns true, while 5 or 120 leaves it at 10 and returns false, so onCreate reports
        // reason 105.
        if(timeout >= MIN_TIMEOUT && timeout <= MAX_TIMEOUT) {
            isValid = true;
            remainingSeconds = timeout;
        }
        return isValid;
    }

    /**
     * Passes only when the back camera test 8003 is not configured as fatal.
     */
    public final boolean isValidFatal() throws Exception {
        return !new JsonUtil().isFatalTest(this, 8003);
    }

    /**
     * Finishes with RESULT_OK and a 10003 result with reason 118 for mTestId, built by
     * ResultBuilder with the exception attached.
     */
    private void setError(Exception e) {
        Result returnResult = new Result();
        returnResult.setTestId(mTestId);
        returnResult.setException(e);

        Result result1 = new ResultBuilder().getResult(10003, 118, null, e, mTestId);
        Intent intent = new Intent();
        intent.putExtra("execution_output", result1);
        if (getParent() == null) {
            setResult(Activity.RESULT_OK, intent);
        } else {
            getParent().setResult(Activity.RESULT_OK, intent);
        }
        finish();
    }

    /**
     * Capture failures arrive on cameraExecutor, so the 10002 result with reason 120 is built on
     * the UI thread, where list updates and finishing also happen.
     */
    @Override
    public void onError(@NonNull ImageCaptureException exception) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onError", "Exception: " + exception.getMessage());
        runOnUiThread(() -> buildCameraResult(10002, 120, null));
    }

    /**
     * Swaps the animation for key state 0 (none), 1 (up), 2 (down) or 3 (both), cancelling the
     * current one first. Any other value keeps the current animation, and every call sets the
     * repeat count to infinite.
     */
    public final void setLottieOnKeyAction(int action) {
        switch (action) {
            case 0:
                animationView.cancelAnimation();
                animationView.invalidate();
                animationView.setAnimation(R.raw.sdk__volume_auto_back_camera_no_key_action);
                animationView.playAnimation();
                break;
            case 1:
                animationView.cancelAnimation();
                animationView.invalidate();
                animationView.setAnimation(R.raw.sdk__volume_up_auto_back_camera);
                animationView.playAnimation();
                break;
            case 2:
                animationView.cancelAnimation();
                animationView.invalidate();
                animationView.setAnimation(R.raw.sdk__volume_down_auto_back_camera);
                animationView.playAnimation();
                break;
            case 3:
                animationView.cancelAnimation();
                animationView.invalidate();
                animationView.setAnimation(R.raw.sdk__volume_up_down_auto_back_camera);
                animationView.playAnimation();
                break;
        }
        animationView.setRepeatCount(LottieDrawable.INFINITE);
    }

    /**
     * Every key event reaching this method is consumed by returning true, and super is not called,
     * so volume presses do not change the volume.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
            if(!isConfirmationPopUpShown) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown", "volume up pressed");
                volumeKeyUp = true;
                setLottieOnKeyAction(1);
            }
        }

        if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
            if(!isConfirmationPopUpShown) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown", "volume down pressed");
                volumeKeyDown = true;
                setLottieOnKeyAction(2);
            }
        }

        // This block runs on any key code once both flags are true, including later presses, and
        // it sits outside the dialog check.
        if (volumeKeyDown && volumeKeyUp) {
            setLottieOnKeyAction(3);
            Object[] data = {volumeKeyUp, volumeKeyDown};
            Result result = new ResultBuilder().getResult(10001,
                    -1, data, null, 4004);
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown", "volume key result: " + result.toJSON());

            /*the volume key result is added only if it is not already first in the list*/
            if((testResultList.size() > 0
                    && testResultList.get(0).getTestId() != 4004)
                    || testResultList.size() == 0) {
                testResultList.add(result);
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown", "Result list size: " + testResultList.size());
            }
            // Example: with the camera result already in as [8003], the second key adds 4004 and
            // the pair is built. With the list at [4004], repeat presses are dropped by the guard
            // and only disable Next again.
            if(testResultList.size() == 2) {
                buildPairResult();
            } else {
                disableButtons();
                showAutoTestRunningMessage();
            }
        }
        return true;
    }

    /**
     * Only Next is affected: it is disabled, made unclickable and greyed, so the user waits for
     * the camera side. The toolbar back area and close-all are left alone.
     */
    public final void disableButtons() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "disableButtons", "");
        textview_sdk_next.setEnabled(false);
        textview_sdk_next.setClickable(false);
        textview_sdk_next.setTextColor(ContextCompat.getColor(this, R.color.sdk_generic_light_grey));
    }

    /**
     * Inner timer that drives the camera timeout; it reads and writes the activity's
     * remainingSeconds, testResultList and mToast directly.
     */
    public class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            if (remainingSeconds <= 0) {
                countDownTimer.cancel();
                remainingSeconds = 0 ; // Make sure it doesn't go below 0
            }

            Log.d(TAG, "Remaining seconds: " + remainingSeconds);

            // While only the volume result is in, the prepared toast is shown again on each tick
            // so the wait message stays up.
            if(testResultList.size() == 1 && testResultList.get(0).getTestId() == 4004) {
                if(mToast != null) {
                    Log.d(TAG, "mToast not null");
                    mToast.show();
                }
            }

            // remainingSeconds counts ticks instead of using millisUntilFinished, which is how
            // startTimer can size a restarted timer.
            remainingSeconds--;
        }

        @Override
        public void onFinish() {
            if(mToast != null) {
                mToast.cancel();
            }
            remainingSeconds = 0;
            LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityFOH.this,
                    Log.INFO, TAG, "MyCountDownTimer", "onFinish");
            buildCameraResult(10002, 108, null);
        }
    }

    /**
     * Wraps the whole list as the data of one result for mTestId (10001 with reason 10001). When
     * that result's test result is 0 and the parent test is fatal, the user is asked whether to
     * continue; otherwise it returns RESULT_OK and finishes. Exceptions from the fatal lookup are
     * only logged, leaving the activity open.
     */
    public final void buildPairResult() {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "");
        Result finalResult = new ResultBuilder().getResult(10001,
                10001,
                testResultList,
                null,
                mTestId);
        try {
            if(finalResult.getTestResult() == 0
                    && new JsonUtil().isFatalTest(this, mTestId)) {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "show fatal pop up");
                showParentFatalTestContinueDialog(finalResult);
            } else {
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "returnIntent");
                Intent intent = new Intent();
                intent.putExtra("execution_output", finalResult);
                if(getParent() == null) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    getParent().setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        } catch(Exception e) {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "catch: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * @param finalResult the final result
     * @implNote show continue test popup for child fatal flags
     */
    public void showChildFatalTestContinueDialog(Result finalResult) {
        // Shown when the volume result failed and its test is fatal. It halts the run through
        // onPause; either answer then appends the volume result tagged with isEarlyExit (true for
        // Yes, false for No), and existing map data keeps its other keys.
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showChildFatalTestContinueDialog", "");
        onPause();
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showChildFatalTestContinueDialog", "Yes pressed");

            HashMap<String, Object> resultData;
            if(finalResult.getData() != null) {
                resultData = (HashMap<String, Object>) finalResult.getData();
                resultData.put("isEarlyExit", true);
                finalResult.setData(null);
            } else {
                resultData = new HashMap<>();
                resultData.put("isEarlyExit", true);
            }
            finalResult.setData(resultData);
            // The volume entry is added before the size check, so a size of 1 means the camera
            // result had not arrived yet.
            testResultList.add(finalResult);

            ResultBuilder resultBuilder = new ResultBuilder();
            // Yes ends the pair at once. If the volume entry is alone, a camera result of 10004
            // with reason 147 is added so both halves are present before returning with the fatal
            // flags.
            if(testResultList.size() == 1){
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showChildFatalTestContinueDialog", "camera result early exit");
                Result cameraBackResult = resultBuilder.getResult(10004, 147, mFile, null, 8003);
                testResultList.add(cameraBackResult);
            }
            // The combined result is rebuilt from the list so it includes the tagged entry and any
            // early-exit camera entry.
            Result finalResult1 = resultBuilder.getResult(10001, 10001, testResultList, null, mTestId);

            Intent intent = new Intent();
            intent.putExtra("execution_output", finalResult1);
            intent.putExtra("FATAL_DIALOG_SHOWN", true);
            intent.putExtra("FATAL_DIALOG_RESPONSE", true);
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }
            finish();
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showChildFatalTestContinueDialog", "No pressed");

            HashMap<String, Object> resultData;
            if(finalResult.getData() != null) {
                resultData = (HashMap<String, Object>) finalResult.getData();
                resultData.put("isEarlyExit", false);
                finalResult.setData(null);
            } else {
                resultData = new HashMap<>();
                resultData.put("isEarlyExit", false);
            }
            finalResult.setData(resultData);
            testResultList.add(finalResult);

            ResultBuilder resultBuilder = new ResultBuilder();
            // With the volume entry alone, No lets the camera side continue: Next is disabled, and
            // onResume rebuilds the run when onPause above found one in progress. If the camera
            // result was already in, the pair is returned with FATAL_DIALOG_RESPONSE false.
            if(testResultList.size() == 1){
                LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showChildFatalTestContinueDialog", "continue camera test");
                disableButtons();
                onResume();
            } else {
                Result finalResult1 = resultBuilder.getResult(10001, 10001, testResultList, null, mTestId);

                Intent intent = new Intent();
                intent.putExtra("execution_output", finalResult1);
                intent.putExtra("FATAL_DIALOG_SHOWN", true);
                intent.putExtra("FATAL_DIALOG_RESPONSE", false);
                if (getParent() == null) {
                    setResult(Activity.RESULT_OK, intent);
                } else {
                    getParent().setResult(Activity.RESULT_OK, intent);
                }
                finish();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * Final dialog for a failed pair result whose parent test is fatal. Both answers return
     * finalResult with isEarlyExit and FATAL_DIALOG_RESPONSE set to the user's choice, true for
     * Yes and false for No, and then finish.
     */
    public void showParentFatalTestContinueDialog(Result finalResult) {
        LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "");
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
        builder.setCancelable(false);
        builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
        builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
        builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialog, which) -> {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "Yes pressed");

            HashMap<String, Object> resultData;
            if(finalResult.getData() != null) {
                resultData = (HashMap<String, Object>) finalResult.getData();
                resultData.put("isEarlyExit", true);
                finalResult.setData(null);
            } else {
                resultData = new HashMap<>();
                resultData.put("isEarlyExit", true);
            }
            finalResult.setData(resultData);

            Intent intent = new Intent();
            intent.putExtra("execution_output", finalResult);
            intent.putExtra("FATAL_DIALOG_SHOWN", true);
            intent.putExtra("FATAL_DIALOG_RESPONSE", true);
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }
            finish();
        });
        builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialog, which) -> {
            LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "No pressed");

            HashMap<String, Object> resultData;
            if(finalResult.getData() != null) {
                resultData = (HashMap<String, Object>) finalResult.getData();
                resultData.put("isEarlyExit", false);
                finalResult.setData(null);
            } else {
                resultData = new HashMap<>();
                resultData.put("isEarlyExit", false);
            }
            finalResult.setData(resultData);

            Intent intent = new Intent();
            intent.putExtra("execution_output", finalResult);
            intent.putExtra("FATAL_DIALOG_SHOWN", true);
            intent.putExtra("FATAL_DIALOG_RESPONSE", false);
            if (getParent() == null) {
                setResult(Activity.RESULT_OK, intent);
            } else {
                getParent().setResult(Activity.RESULT_OK, intent);
            }
            finish();
        });
        AlertDialog dialog = builder.create();
        dialog.show();
        SDKColorConfig sdkColorConfig = new SDKColorConfig(this);
        sdkColorConfig.applyColorToAlertButtons(dialog);
    }

    /**
     * The display listener is registered in initialiseFile and removed in closeCamera, but display
     * events trigger no action.
     */
    @Override
    public void onDisplayAdded(int displayId) {

    }

    @Override
    public void onDisplayChanged(int displayId) {

    }

    @Override
    public void onDisplayRemoved(int displayId) {

    }

}
