/*
 * Runs a paired test in which the user presses both volume keys while the back camera silently
 * takes one photo. Each part adds one Result to testResultList: onKeyDown, onSkip, onFail or the
 * fatal dialog add the volume part (id 4004), and buildCameraResult adds the camera part (id
 * 8003). The first time a path leaves exactly two entries, buildPairResult wraps them into one
 * result for mTestId and finishes the activity. Startup runs onCreate, then the permission check
 * in initialiseUI, then setUpCamera, which binds CameraX after a view post and calls
 * initialiseFile to start the countdown and schedule the capture. onPause tears the camera and
 * timer down, and onResume rebuilds them unless the camera part is already settled.
 */
package com.pelritix.testlogic.ui;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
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
import com.bumptech.glide.Glide;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.QCBCommunicator;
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
 * The activity is passed to bindToLifecycle as the LifecycleOwner, so CameraX use cases follow its
 * lifecycle. It is also the display listener registered in initialiseFile, and its three display
 * callbacks do nothing. As the capture callback it receives onImageSaved and onError on
 * cameraExecutor's thread, not on the UI thread.
 */
public class VolumeKeyAutoBackCameraTestActivityWarehouse extends SDKContainerActivity implements
		View.OnClickListener,
		DisplayManager.DisplayListener,
		ImageCapture.OnImageSavedCallback,
		LifecycleOwner,
		RequestPermissionListener,
		QCBCommunicator.QCBCommunicatorListener {

	/**
	 * Holds the most recently created dialog, which is either the low-battery alert or the "did
	 * you press" confirmation.
	 */
	public AlertDialog dialog;
	/**
	 * Set by setUpCamera and cleared by onPause, so teardown in onPause runs once per camera
	 * setup.
	 */
	public boolean isTestStarted = false;
	public int displayid = -1;
	public Preview preview = null;
	public ExecutorService cameraExecutor;
	public ProcessCameraProvider cameraProvider = null;
	public ImageCapture imageCapture = null;
	public ImageAnalysis imageAnalysis = null;
	public Camera camera = null;
	/**
	 * Target of the capture. It is also attached as data to every camera result and to
	 * setUpResult.
	 */
	public File mFile;
	public String fileName;
	public int lensFacing;
	/**
	 * True between onPause and onResume. The delayed capture runnable and captureImage both check
	 * it, so no picture is taken while paused.
	 */
	public boolean isPause = false;
	/**
	 * Set once a photo is saved, so onResume does not rebuild the camera or recreate the file.
	 */
	private boolean isPictureTaken = false;
	public String USER_ACTION = "USER_ACTION";
	public PreviewView viewFinder;
	/**
	 * The timer's duration is fixed when it is constructed, from remainingSeconds at that moment.
	 */
	public MyCountDownTimer countDownTimer;
	/**
	 * The default is replaced by the configured timeout in validConfig. It is then decremented
	 * once per tick, so it tracks the seconds left across pauses.
	 */
	public int remainingSeconds = 10;
	public DisplayManager displayManager;
	/**
	 * Created lazily by showAutoTestRunningMessage and shown on each timer tick while only the
	 * volume part is recorded.
	 */
	public Toast mToast;
	public String TAG = "VolAutoBackCameraActWH";


	public LottieAnimationView animationView;
	public LinearLayoutCompat sdk_bottom;

	public LinearLayoutCompat sdk_bottom_wh;


	/**
	 * Holds at most one entry per part in practice. Index 0 tells which part finished first, and
	 * reaching size 2 triggers buildPairResult.
	 */
	public ArrayList<Result> testResultList = new ArrayList<>();
	public TextView textView_sdk_test_title;
	public TextView textView_sdk_test_instruction;
	/**
	 * Both flags latch to true in onKeyDown. The volume result is built only once both are true,
	 * in either order.
	 */
	public boolean volumeKeyUp;
	public boolean volumeKeyDown;
	/**
	 * While true, onKeyDown ignores volume presses, so a key press under a dialog does not count.
	 */
	public boolean isConfirmationPopUpShown = false;
	public TextView textView_execution_second_info;
	public TextView buttonView_sdk_fail;
	public TextView textView_warehouse_sdk_skip;
	/**
	 * Inclusive bounds that validConfig applies to the configured auto timeout.
	 */
	public int MIN_TIMEOUT = 10;
	public int MAX_TIMEOUT = 100;

	public ImageView qcbGif;


	/**
	 * Any configuration failure or exception here is reported through buildResult instead of
	 * showing the test screen.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "");
		setContentView(R.layout.sdk__execution_activity_volume_auto_camera_boh);

		// With edge-to-edge drawing, the parent is padded by the system bar insets so content
		// stays clear of the status and navigation bars. The insets are returned unconsumed for
		// child views.
		if (new JsonUtil().isEdgeToEdgeSupported(this)) {

			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_volume_auto_back_camera_parent), new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
					Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(0, systemBars.top, 0, systemBars.bottom);
					return insets;
				}
			});
		}
		try {
			// Both checks must pass: the timeout must lie in range, and the camera part must not
			// be configured as fatal. On failure, buildResult with mTestId 20002 writes both
			// entries and so finishes at once. Any other id adds only one entry, leaving the list
			// at size 1.
			if (validConfig() && isValidFatal()) {
				initialiseUI();
			} else {
				buildResult(mTestId, 2, 105, null, null);
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onCreate", "catch: " + e.getMessage());
			buildResult(mTestId, 2, 118, e, null);
		}
	}

	/**
	 * Binds views and button actions, lays out the bars for the execution mode, then either starts
	 * the camera or asks for permission. Asking for permission resumes the flow through onSuccess
	 * or onFailed.
	 */
	private void initialiseUI() {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseUI", "");

		viewFinder = findViewById(R.id.view_finder);

		textView_sdk_test_title = findViewById(R.id.textView_sdk_test_title);
		textView_sdk_test_instruction = findViewById(R.id.textView_sdk_test_instruction);
		textView_execution_second_info = findViewById(R.id.textView_second_info);

		animationView = findViewById(R.id.animationView);

		button_warehouse_sdk_close_all = findViewById(R.id.button_warehouse_sdk_close_all);
		textView_warehouse_sdk_skip = findViewById(R.id.textView_warehouse_sdk_skip);
		buttonView_sdk_fail = findViewById(R.id.button_warehouse_sdk_fail);
		sdk_bottom_wh = findViewById(R.id.sdk_bottom_wh);
		linearLayout_sdk_back_title = findViewById(R.id.linearLayout_back_button);

		qcbGif = findViewById(R.id.qcb_gif);
		// The spinner is always loaded but is made visible only when QCB is running.
		// isQCBStarted(false) hides it again.
		Glide.with(getApplicationContext()).asGif().load(R.raw.spinner).into(qcbGif);
		if (isQCBRunning()) {
			QCBCommunicator.getInstance().setListener(this);
			if (null != qcbGif)
				qcbGif.setVisibility(View.VISIBLE);
		}

		mRequestPermissionHandler = new SDKPermissionHandler();

		buttonView_sdk_fail.setOnClickListener(view -> onFail());
		linearLayout_sdk_back_title.setOnClickListener(view -> backPressed());
		textView_warehouse_sdk_skip.setOnClickListener(view -> onSkip());
		button_warehouse_sdk_close_all.setOnClickListener(view -> closeAll());

		// setupUI runs after every view above is bound, because it reads and hides those views.
		setupUI();

		BMSPermissionUtils bmsPermissionUtils = new BMSPermissionUtils(this);

		// The permission set comes from BMSPermissionUtils on this path. The other path asks for
		// camera plus both storage permissions.
		if (bmsPermissionUtils.isPlayStorePolicyTargetChangeRequired(this)) {
			String[] permissions = bmsPermissionUtils.getCameraPermissionArray(this, mTestId);

			if (!mRequestPermissionHandler.isPermissionGranted(this, permissions)) {

				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseUI", "permission not granted");

				// Only execution mode 1 asks the user for permission. Every other mode records the
				// camera part at once as 10004/107 without prompting.
				if (new JsonUtil().getExecutionMode(this) == 1) {
					handlePermission(this, permissions, this);
				} else {
					buildCameraResult(10004, 107, null);
				}
			} else {
				setUpCamera();
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "isPermissionChangeRequired", "isPermissionChangeRequired for appversion 33");
			}
		} else {
			String[] permission = {Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
			if (!mRequestPermissionHandler.isPermissionGranted(this, permission)) {
				if (new JsonUtil().getExecutionMode(this) == 1) {
					handlePermission(this, permission, this);
				} else {
					buildCameraResult(10004, 107, null);
				}
			} else {
				setUpCamera();
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "isPermissionChangeRequired", "isPermissionChangeRequired for appversion < 33");
			}
		}
	}

	/**
	 * Buttons get lambda listeners in initialiseUI, so this generic click callback has nothing to
	 * handle.
	 */
	@Override
	public void onClick(View view) {

	}

	/**
	 * Fills in every part that is still missing as 10004/117, then returns the combined list with
	 * RESULT_CANCELED and USER_ACTION "CLOSE_ALL". For an empty list both parts are added. If the
	 * first entry is the camera part, the volume part is added. Otherwise the camera part is
	 * added.
	 */
	@Override
	public void closeAll() {

		// The QCB listener is detached first so no callback arrives while the activity is closing.
		QCBCommunicator.getInstance().deInitListener();

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeAll", "");
		// Cancelling first stops the timer's onFinish from adding a camera result after this list
		// is built.
		cancelTimer();

		ResultBuilder resultBuilder = new ResultBuilder();

		if (testResultList.size() == 0) {
			Result result = resultBuilder.getResult(10004, 117, null, null, 4004);
			testResultList.add(result);

			result = resultBuilder.getResult(10004, 117, null, null, 8003);
			testResultList.add(result);
		} else if (testResultList.get(0).getTestId() == 8003) {
			Result result = resultBuilder.getResult(10004, 117, null, null, 4004);
			testResultList.add(result);
		} else {
			Result result = resultBuilder.getResult(10004, 117, null, null, 8003);
			testResultList.add(result);
		}

		Result result = resultBuilder.getResult(10001, 10001, testResultList, null, mTestId);

		Intent returnIntent = new Intent();
		returnIntent.putExtra(USER_ACTION, "CLOSE_ALL");
		returnIntent.putExtra("DATA", result);

		// When hosted inside a parent activity, the result must be set on the parent for the
		// caller to receive it.
		if (getParent() == null) {
			setResult(RESULT_CANCELED, returnIntent);
		} else {
			getParent().setResult(RESULT_CANCELED, returnIntent);
		}
		finish();
	}

	/**
	 * The system back action is swallowed. Leaving goes through the toolbar's back title, which
	 * calls backPressed.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Returns RESULT_CANCELED with USER_ACTION "BACK" and no result data, so nothing from
	 * testResultList is reported.
	 */
	@Override
	public void backPressed() {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "backPressed", "");

		QCBCommunicator.getInstance().deInitListener();

		Intent returnIntent = new Intent();
		returnIntent.putExtra(USER_ACTION, "BACK");
		if (getParent() == null) {
			setResult(RESULT_CANCELED, returnIntent);
		} else {
			getParent().setResult(RESULT_CANCELED, returnIntent);
		}
		finish();
	}

	/**
	 * Records the volume part as skipped (10004/117). If the camera part is already present this
	 * completes the pair. Otherwise the buttons are disabled so the volume part cannot be recorded
	 * twice while the camera part runs.
	 */
	private void onSkip() {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSkip", "");

		ResultBuilder resultBuilder = new ResultBuilder();
		Result result = resultBuilder.getResult(10004, 117, null, null, 4004);
		testResultList.add(result);

		if (testResultList.size() == 2) {
			buildPairResult();
		} else {
			disableButtons();
			showAutoTestRunningMessage();
		}
	}

	/**
	 * Records the volume part as failed (10002/106). In execution modes 1, 5 or 6, when the
	 * result's test status is 0 and id 4004 is configured as fatal, the child fatal dialog adds
	 * the result instead of this method.
	 */
	private void onFail() {
		ResultBuilder resultBuilder = new ResultBuilder();
		Result result = resultBuilder.getResult(10002, 106, null, null, 4004);
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFail", "volume key result: " + result.toJSON());

		try {

			if (result.getTestResult() == 0 && new JsonUtil().isFatalTest(this, 4004) && (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5 || new JsonUtil().getExecutionMode(this) == 6)) {
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFail", "show fatal test");
				showChildFatalTestContinueDialog(result);
			} else {
				testResultList.add(result);
				if (testResultList.size() == 2) {
					buildPairResult();
				} else {
					disableButtons();
					showAutoTestRunningMessage();
				}
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFail", "catch: " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void showAutoTestStartedMessage() {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showMessage", "");
		Toast.makeText(VolumeKeyAutoBackCameraTestActivityWarehouse.this, getString(R.string.sdk__back_camera_in_background), Toast.LENGTH_SHORT).show();
	}

	/**
	 * Only creates the toast, once, when the volume part was recorded first. onTick is what shows
	 * it, once per second.
	 */
	private void showAutoTestRunningMessage() {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showMessage", "");

		if (testResultList.size() > 0 && testResultList.get(0).getTestId() == 4004) {
			if (mToast == null) {
				mToast = Toast.makeText(VolumeKeyAutoBackCameraTestActivityWarehouse.this, getString(R.string.sdk__generic_wait_for_bg_test), Toast.LENGTH_SHORT);
			}
		}
	}

	/**
	 * Reuses an existing timer. start() restarts the countdown from the duration the timer was
	 * built with.
	 */
	private void startTimer() {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "startTimer", "");
		if (countDownTimer == null) {
			countDownTimer = new MyCountDownTimer(remainingSeconds * 1000, 1000);
		}
		countDownTimer.start();
	}

	/**
	 * Nulling the field makes the next startTimer build a timer from the current remainingSeconds.
	 * For example, if 30 is configured and 12 ticks pass before a pause, the rebuilt timer runs
	 * for 18000 ms.
	 */
	private void cancelTimer() {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "cancelTimer", "");
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
	}

	/**
	 * A new single-thread executor is created on every call because closeCamera shuts the previous
	 * one down. The fixed file name means each run overwrites the same photo.
	 */
	private void setUpCamera() {
		try {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpCamera", "");
			isTestStarted = true;
			lensFacing = CameraSelector.LENS_FACING_BACK;
			fileName = "volume_auto_back_camera_pair.jpg";
			cameraExecutor = Executors.newSingleThreadExecutor();

			// Posting waits until viewFinder is attached, so getDisplay() returns a display.
			// Binding therefore finishes after initialiseFile has already scheduled the capture.
			// captureImage skips the capture while imageCapture is still null.
			viewFinder.post(new Runnable() {
				@Override
				public void run() {
					displayid = viewFinder.getDisplay().getDisplayId();
					bindCameraUseCases();
				}

			});

			initialiseFile();
		} catch (Exception e) {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setUpCamera", "catch: " + e.getMessage());
			buildCameraResult(10003, 118, e);
		} catch (Error e) {
			LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "setUpCamera", "catch:error " + e.getMessage());
			e.printStackTrace();
			// An Error is wrapped in an Exception carrying its message, because the result takes
			// an Exception.
			buildCameraResult(10003, 118, new Exception(e.getMessage()));
		}
	}

	/**
	 * Execution modes 1 and 6 show close-all and the bottom bar. Mode 5 also shows the bottom bar
	 * but keeps close-all and skip INVISIBLE, so they hold their space. Any other mode shows the
	 * back title and removes the bottom bar. Exceptions here are only logged.
	 */
	private void setupUI() {

		try {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setupUI", "");

			TextView title = findViewById(R.id.textView_sdk_toolbar_title);
			setLottieOnKeyAction(0);

			JsonUtil jsonUtil = new JsonUtil();
			title.setText(jsonUtil.getBrandTitleText(this));
			textView_sdk_test_title.setText(getString(R.string.sdk__volume_auto_back_camera_test_title));

			textView_sdk_test_instruction.setText(Html.fromHtml(getString(R.string.sdk__volume_auto_back_camera_test_instruction_screen_primary_info)));

			jsonUtil.setButtonShape(this, buttonView_sdk_fail);

			if (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 6) {

				button_warehouse_sdk_close_all.setVisibility(View.VISIBLE);
				linearLayout_sdk_back_title.setVisibility(View.GONE);
				sdk_bottom_wh.setVisibility(View.VISIBLE);
			} else if (new JsonUtil().getExecutionMode(this) == 5) {

				button_warehouse_sdk_close_all.setVisibility(View.INVISIBLE);
				textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
				linearLayout_sdk_back_title.setVisibility(View.GONE);
				sdk_bottom_wh.setVisibility(View.VISIBLE);
			} else {

				button_warehouse_sdk_close_all.setVisibility(View.INVISIBLE);
				title.setVisibility(View.VISIBLE);
				linearLayout_sdk_back_title.setVisibility(View.VISIBLE);
				sdk_bottom_wh.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "setupUI", "catch " + e.getMessage());
		}
	}

	/**
	 * 0 means no key pressed, 1 up, 2 down and 3 both. Other values keep the current animation but
	 * still set it to repeat forever.
	 */
	private void setLottieOnKeyAction(int i) {
		switch (i) {
			case 0:
				updateLottieAnimation(R.raw.sdk__volume_auto_back_camera_no_key_action);
				break;
			case 1:
				updateLottieAnimation(R.raw.sdk__volume_up_auto_back_camera);
				break;
			case 2:
				updateLottieAnimation(R.raw.sdk__volume_down_auto_back_camera);
				break;
			case 3:
				updateLottieAnimation(R.raw.sdk__volume_up_down_auto_back_camera);
				break;
			default:
				break;
		}
		animationView.setRepeatCount(LottieDrawable.INFINITE);
	}

	/**
	 * The running animation is cancelled before the new resource is set, so the old one does not
	 * keep playing over the swap.
	 */
	public final void updateLottieAnimation(int animation) {
		animationView.cancelAnimation();
		animationView.invalidate();
		animationView.setAnimation(animation);
		animationView.playAnimation();
	}

	/**
	 * Recreates an empty photo file, then starts the timed run or, on low battery, records the
	 * camera part as 10004/109. It runs on every setUpCamera call, including the one from
	 * onResume.
	 */
	private void initialiseFile() {

		try {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseFile", "");

			// getExternalFilesDir returns null when shared storage is unavailable. The resulting
			// exception is caught below and reported as 10003/118.
			File dir = getExternalFilesDir(null).getParentFile();
			File file = new File(dir, fileName);

			// Deleting first means a photo left from an earlier run is never reported as this
			// run's capture.
			if (file.exists()) {
				file.delete();
				file.createNewFile();
			} else {
				file.createNewFile();
			}

			mFile = file;

			if (new AppUtils(VolumeKeyAutoBackCameraTestActivityWarehouse.this).isBatteryLevelValid()) {
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseFile", "battery valid");

				if (new JsonUtil().getExecutionMode(this) == 6) {
					showAutoTestStartedMessage();
				}

				displayManager = (DisplayManager) getSystemService(Context.DISPLAY_SERVICE);
				startTimer();
				displayManager.registerDisplayListener(this, null);
				// The Handler is created on the main thread, so the capture runs on the UI looper
				// 3000 ms later. It is skipped if the activity has been paused by then.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (!isPause)
							captureImage();
					}
				}, 3000);

			} else {
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseFile", "battery not valid");

				// In mode 1 the flag is raised so volume presses are ignored until OK records the
				// low-battery result.
				if (new JsonUtil().getExecutionMode(this) == 1) {
					isConfirmationPopUpShown = true;
					AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
					alertDialog.setTitle(getText(R.string.sdk__volume_auto_back_camera_test_title));
					alertDialog.setCancelable(false);
					alertDialog.setMessage(getString(R.string.sdk__back_camera_flash_test_alert_message_low_battery));
					alertDialog.setPositiveButton(getString(R.string.sdk__generic_ok),
							(dialog, which) -> {
								LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseFile", "Ok pressed");
								dialog.dismiss();
								isConfirmationPopUpShown = false;
								buildCameraResult(10004, 109, null);
							});

					dialog = alertDialog.create();
					dialog.show();
					dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
				} else {
					buildCameraResult(10004, 109, null);
				}
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "initialiseFile", "catch: " + e.getMessage());

			buildCameraResult(10003, 118, e);
		}
	}

	/**
	 * Display metrics and rotation are read on the UI thread before the provider is ready. The
	 * listener then builds and binds the use cases on the main executor.
	 */
	private void bindCameraUseCases() {

		try {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "bindCameraUseCases", "");

			DisplayMetrics metrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(metrics);

			int screenAspectRatio = aspectRatio(metrics.widthPixels, metrics.heightPixels);

			int rotation = viewFinder.getDisplay().getRotation();

			CameraSelector cameraSelector = new CameraSelector.Builder()
					.requireLensFacing(lensFacing)
					.build();

			ListenableFuture cameraProviderFuture = ProcessCameraProvider.getInstance(this);

			cameraProviderFuture.addListener(new Runnable() {
				@Override
				public void run() {
					try {
						cameraProvider = (ProcessCameraProvider) cameraProviderFuture.get();

						preview = new Preview.Builder()
								.setTargetAspectRatio(screenAspectRatio)
								.setTargetRotation(rotation)
								.build();

						imageCapture = new ImageCapture.Builder()
								.setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
								.setTargetAspectRatio(screenAspectRatio)
								.setTargetRotation(rotation)
								.build();

						imageAnalysis = new ImageAnalysis.Builder()
								.setTargetAspectRatio(screenAspectRatio)
								.setTargetRotation(rotation)
								.build();

						// Unbinding first lets a rebind after onResume replace the earlier use
						// cases instead of adding to them.
						cameraProvider.unbindAll();
						camera = cameraProvider.bindToLifecycle(
								VolumeKeyAutoBackCameraTestActivityWarehouse.this,
								cameraSelector,
								preview,
								imageCapture,
								imageAnalysis);

						// The preview surface is attached after binding, so the view finder shows
						// the bound back camera.
						preview.setSurfaceProvider(viewFinder.getSurfaceProvider());
					} catch (Exception e) {
						LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "bindCameraUseCases", "cameraProviderFuture catch: " + e.getMessage());
						// Any binding failure records the camera part as 10002/120.
						buildCameraResult(10002, 120, null);
					} catch (Error e) {
						LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.ERROR, TAG, "bindCameraUseCases", "catch:error " + e.getMessage());
						e.printStackTrace();
						buildCameraResult(10002, 120, null);
					}
				}
			}, ContextCompat.getMainExecutor(this));
		} catch (Exception e) {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "bindCameraUseCases", "catch: " + e.getMessage());
			buildCameraResult(10002, 120, null);
		} catch (Error e) {
			LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "bindCameraUseCases", "catch:error " + e.getMessage());
			e.printStackTrace();
			buildCameraResult(10002, 120, null);
		}
	}

	/**
	 * Picks the CameraX ratio nearest the screen's long/short ratio, with ties going to 4:3. For
	 * 1080x2400 the ratio is 2.222, which is 0.889 away from 4:3 and 0.444 away from 16:9, so the
	 * result is 16:9. For 1536x2048 the ratio is exactly 1.333, so the result is 4:3.
	 */
	private int aspectRatio(int width, int height) {
		double previewRatio = Math.max(width, height) * 1.0 / Math.min(width, height);
		if (Math.abs(previewRatio - 4.0 / 3.0) <= Math.abs(previewRatio - 16.0 / 9.0)) {
			return AspectRatio.RATIO_4_3;
		}
		return AspectRatio.RATIO_16_9;
	}

	/**
	 * An inner class, so its callbacks read and update the activity's fields directly.
	 */
	public class MyCountDownTimer extends CountDownTimer {

		public MyCountDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// remainingSeconds counts ticks on its own rather than using millisUntilFinished. This
			// guard stops the timer if the count has already run down.
			if (remainingSeconds <= 0) {
				countDownTimer.cancel();
				remainingSeconds = 0;
			}

			Log.d(TAG, "Remaining seconds: " + remainingSeconds);

			// The waiting toast repeats only while the volume part is the sole entry.
			if (testResultList.size() == 1 && testResultList.get(0).getTestId() == 4004) {
				if (mToast != null) {
					Log.d(TAG, "mToast not null");
					mToast.show();
				}
			}

			remainingSeconds--;
		}

		/**
		 * Running out of time records the camera part as 10002/108. buildCameraResult ignores this
		 * if a camera result is already first in the list.
		 */
		@Override
		public void onFinish() {

			if (mToast != null)
				mToast.cancel();

			remainingSeconds = 0;
			LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "MyCountDownTimer", "onFinish");

			buildCameraResult(10002, 108, null);
		}
	}

	/**
	 * Writes the photo into mFile with empty metadata. The callbacks run on cameraExecutor, and
	 * nothing happens if binding has not finished or the activity is paused.
	 */
	private void captureImage() {

		try {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "captureImage", "");

			ImageCapture.Metadata metadata = new ImageCapture.Metadata();

			// Create output options object which contains file + metadata
			ImageCapture.OutputFileOptions outputOptions =
					new ImageCapture.OutputFileOptions.Builder(mFile)
							.setMetadata(metadata)
							.build();

			// Setup image capture listener which is triggered after photo has
			// been taken

			if (imageCapture != null && !isPause) {
				imageCapture.takePicture(outputOptions, cameraExecutor, this);
				imageCapture.setFlashMode(ImageCapture.FLASH_MODE_OFF);
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "captureImage", "catch: " + e.getMessage());

			buildCameraResult(10002, 120, null);
		} catch (Error e) {
			LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "bindCameraUseCases", "catch:error " + e.getMessage());
			e.printStackTrace();
			buildCameraResult(10002, 120, null);
		}

	}

	private void onClickNext() {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onClickNext", "");
		showConfirmDialog();
	}

	/**
	 * The flag is raised before the dialog is built, so volume presses are ignored from this point
	 * until a button clears it.
	 */
	private void showConfirmDialog() {

		isConfirmationPopUpShown = true;
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showConfirmDialog", "");

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(VolumeKeyAutoBackCameraTestActivityWarehouse.this, R.style.AlertDialogStyle);
				alertDialog.setTitle(getText(R.string.sdk__volume_auto_back_camera_test_alert_title_did_you_press));
				alertDialog.setCancelable(false);
				alertDialog.setMessage(getString(R.string.sdk__volume_auto_back_camera_test_alert_message_did_you_press));
				// "Yes" treats the keys as failed and goes through onFail.
				alertDialog.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), (dialog, which) -> {

					LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "showConfirmDialog", "yes pressed");
					dialog.dismiss();
					isConfirmationPopUpShown = false;
					onFail();

				});

				// The skip button is added only when the configuration makes skip visible.
				if (new JsonUtil().isSkipVisible(VolumeKeyAutoBackCameraTestActivityWarehouse.this)) {
					alertDialog.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "showConfirmDialog", "skip pressed");
							isConfirmationPopUpShown = false;
							onSkip();
						}
					});

				}

				// "No" only closes the dialog, so the test keeps waiting for key presses.
				alertDialog.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "showConfirmDialog", "no pressed");
						isConfirmationPopUpShown = false;

					}
				});
				dialog = alertDialog.create();
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
				dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
			}
		});
	}

	/**
	 * For test id 20002 the same status, reason, data and exception are written to both parts. For
	 * example, a bad config gives [4004:2/105, 8003:2/105], and the size of 2 finishes at once.
	 * Any other id adds a single entry.
	 */
	private void buildResult(int testId, int testResult, int reasonCode, Exception exception, Object data) {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", "");

		if (testId == 20002) {

			Result result = new Result();
			result.setTestId(4004);
			result.setTestResult(testResult);
			result.setReasonCode(reasonCode);
			result.setData(data);
			result.setException(exception);
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", "volume key result" + result.toJSON());

			Result result1 = new Result();
			result1.setTestId(8003);
			result1.setTestResult(testResult);
			result1.setReasonCode(reasonCode);
			result1.setData(data);
			result1.setException(exception);
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildResult", "auto back camera result" + result1.toJSON());


			testResultList.add(result);
			testResultList.add(result1);
		} else {
			Result result = new Result();
			result.setTestId(testId);
			result.setTestResult(testResult);
			result.setReasonCode(reasonCode);
			result.setException(exception);
			result.setData(data);

			testResultList.add(result);
		}

		if (testResultList.size() == 2) {
			buildPairResult();
		}
	}

	/**
	 * Builds the camera part with mFile as data. It is added only when the list is empty or starts
	 * with the volume part, so a late timer finish or error after a photo adds nothing. For
	 * example, [4004] plus a saved photo becomes [4004, 8003], and the pair completes.
	 */
	private void buildCameraResult(int testResult, int reasonCode, Exception e) {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildCameraResult", "reason code: " + reasonCode);
		ResultBuilder resultBuilder = new ResultBuilder();
		Result result = resultBuilder.getResult(testResult, reasonCode, mFile, e, 8003);
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildCameraResult", "result: " + result.toJSON());
		Log.e(TAG, "Camera result built");
		if ((testResultList.size() > 0 && testResultList.get(0).getTestId() != 8003) || testResultList.size() == 0) {
			// Adding the camera part stops the countdown, since that part is now settled.
			cancelTimer();

			testResultList.add(result);
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildCameraResult", "camera result added to list");
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildCameraResult", "result list size: " + testResultList.size());
		}

		if (testResultList.size() == 2) {
			buildPairResult();
		}
	}

	/**
	 * Permission callbacks: a grant continues into setUpCamera, and a refusal records the camera
	 * part as 10004/107.
	 */
	@Override
	public void onSuccess() {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onSuccess", "");

		setUpCamera();
	}

	@Override
	public void onFailed() {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onFailed", "");
		buildCameraResult(10004, 107, null);

	}
	/**
	 * Returns a single result for mTestId carrying the photo file as data, bypassing
	 * testResultList.
	 */
	public void setUpResult(int testStatus) {
		QCBCommunicator.getInstance().deInitListener();

		Result returnResult = new Result();
		returnResult.setTestId(mTestId);
		returnResult.setTestResult(testStatus);
		returnResult.setData(mFile);

		Intent returnIntent = new Intent();
		returnIntent.putExtra("execution_output", returnResult);
		if (getParent() == null) {
			setResult(RESULT_OK, returnIntent);
		} else {
			getParent().setResult(RESULT_OK, returnIntent);
		}
		finish();
	}

	/**
	 * An overload beside Activity.setResult. The call with an Intent inside it resolves to the
	 * platform method, not back to this one.
	 */
	public void setResult(int testStatus, int reasonCode) {

		QCBCommunicator.getInstance().deInitListener();

		Result returnResult = new Result();
		returnResult.setTestId(mTestId);
		returnResult.setTestResult(testStatus);
		returnResult.setReasonCode(reasonCode);

		Intent returnIntent = new Intent();
		returnIntent.putExtra("execution_output", returnResult);
		if (getParent() == null) {
			setResult(RESULT_OK, returnIntent);
		} else {
			getParent().setResult(RESULT_OK, returnIntent);
		}
		finish();
	}

	/**
	 * Stops the camera and timer once per setup. showChildFatalTestContinueDialog also calls this
	 * directly to halt the test while its dialog is up.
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
			// The first onResume after onCreate finds isPause false, so only a resume after a
			// pause rebuilds anything.
			if (isPause) {
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "isPause true");
				isPause = false;
				// The camera and picture file are left alone once the camera part is recorded or
				// a picture was taken.
				if (!isPictureTaken && !(testResultList.size() == 1 && testResultList.get(0).getTestId() == 8003)) {
					setUpCamera();
				}
				// The countdown is restarted here only while the volume part alone is recorded
				// and setUpCamera did not start it.
				if (countDownTimer == null && testResultList.size() == 1 && testResultList.get(0).getTestId() == 4004) {
					startTimer();
				}
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onResume", "catch: " + e.getMessage());

			buildCameraResult(10003, 118, e);
		}
	}

	/**
	 * The executor is shut down without interrupting a running capture callback. Unbinding is
	 * posted to the UI thread because ProcessCameraProvider.unbindAll must run on the main thread,
	 * and onImageSaved calls this from the executor's thread.
	 */
	private void closeCamera() {

		try {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeCamera", "");

			if (cameraExecutor != null)
				cameraExecutor.shutdown();

			if (displayManager != null)
				displayManager.unregisterDisplayListener(this);

			VolumeKeyAutoBackCameraTestActivityWarehouse.this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (cameraProvider != null)
						cameraProvider.unbindAll();
				}
			});
		} catch (Exception e) {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "closeCamera", "catch: " + e.getMessage());
			buildCameraResult(10003, 118, e);
		} catch (Error e) {
			LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "bindCameraUseCases", "catch:error " + e.getMessage());
			e.printStackTrace();
			buildCameraResult(10002, 120, null);
		}
	}

	/**
	 * Accepts the configured pair timeout only within [MIN_TIMEOUT, MAX_TIMEOUT] inclusive, and
	 * adopts it as the countdown length. For example, 5 is rejected, 100 is accepted and 101 is
	 * rejected.
	 */
	private boolean validConfig() throws Exception {

		boolean isValid = false;

		JsonUtil jsonUtil = new JsonUtil();

		int autoTimeOut = jsonUtil.getPairTestAutoTimeOut(testJson);

		if (autoTimeOut < MIN_TIMEOUT || autoTimeOut > MAX_TIMEOUT) {
			isValid = false;
		} else {
			remainingSeconds = autoTimeOut;
			isValid = true;
		}
		return isValid;
	}

	/**
	 * The pair is rejected when the camera part (8003) is configured as fatal.
	 */
	private boolean isValidFatal() throws Exception {
		if (new JsonUtil().isFatalTest(this, 8003)) {
			return false;
		}
		return true;
	}

	/**
	 * Finishes with RESULT_OK and a 10003/118 result for mTestId that carries the exception.
	 */
	private void setError(Exception exception) {
		Result result = new Result();
		result.setTestId(mTestId);
		result.setException(exception);

		ResultBuilder resultBuilder = new ResultBuilder();
		Result returnResult = resultBuilder.getResult(10003, 118, null, exception, mTestId);

		Intent returnIntent = new Intent();
		returnIntent.putExtra("execution_output", returnResult);

		if (getParent() == null) {
			setResult(RESULT_OK, returnIntent);
		} else {
			getParent().setResult(RESULT_OK, returnIntent);
		}
		finish();
	}


	/**
	 * The activity registers for display events in initialiseFile, but all three display callbacks
	 * are empty.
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

	/**
	 * Called on cameraExecutor's thread. The result is recorded on the UI thread, because
	 * completing the pair touches views and finishes the activity.
	 */
	@Override
	public void onError(@NonNull ImageCaptureException e) {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onError", "Exception: " + e.getMessage());
		runOnUiThread(() -> buildCameraResult(10002, 120, null));
	}

	/**
	 * Called on cameraExecutor's thread. The flag is set before closeCamera so a later onResume
	 * leaves the saved photo alone. The camera part (10001/204) is recorded on the main looper
	 * 1000 ms later.
	 */
	@Override
	public void onImageSaved(@NonNull ImageCapture.OutputFileResults output) {

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onImageSaved", "");
		try {

			output.getSavedUri();
			isPictureTaken = true;

			closeCamera();

			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					buildCameraResult(10001, 204, null);
				}
			}, 1000);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true for every key code, so the platform's default handling of volume keys is
	 * consumed. Both presses must arrive while no confirmation dialog is shown.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			if (!isConfirmationPopUpShown) {
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown", "volume up pressed");
				volumeKeyUp = true;
				setLottieOnKeyAction(1);
			}
		}
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			if (!isConfirmationPopUpShown) {
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown", "volume down pressed");
				volumeKeyDown = true;
				setLottieOnKeyAction(2);
			}
		}
		// The flags stay set, so every later key event re-enters this block. The guard on the list
		// keeps it at a single volume entry.
		if (volumeKeyDown && volumeKeyUp) {
			setLottieOnKeyAction(3);
			ResultBuilder resultBuilder = new ResultBuilder();
			Result result = resultBuilder.getResult(10001, -1, new Object[]{volumeKeyUp, volumeKeyDown}, null, 4004);
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown", "volume key result: " + result.toJSON());
			if ((testResultList.size() > 0 && testResultList.get(0).getTestId() != 4004) || testResultList.size() == 0) {
				testResultList.add(result);
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "onKeyDown", "Result list size: " + testResultList.size());
			}

			// With the camera part already saved the pair completes here. Otherwise the buttons
			// are disabled while the photo and timer run.
			if (testResultList.size() == 2) {
				buildPairResult();
			} else {
				disableButtons();
				showAutoTestRunningMessage();
			}
		}
		return true;
	}

	/**
	 * Greys out and disables fail and skip once the volume part is recorded.
	 */
	private void disableButtons() {
		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "disableButtons", "");

		GradientDrawable skipButton = (GradientDrawable) buttonView_sdk_fail.getBackground();
		// mutate() gives this view its own copy of the drawable, so the stroke change does not
		// spread to other views sharing the same background. The cast requires the background to
		// be a GradientDrawable.
		skipButton.mutate();
		skipButton.setStroke(1, ContextCompat.getColor(this, R.color.sdk_generic_light_grey));

		buttonView_sdk_fail.setEnabled(false);
		buttonView_sdk_fail.setClickable(false);
		buttonView_sdk_fail.setTextColor(Color.parseColor("#CECECE"));
		buttonView_sdk_fail.setTextColor(ContextCompat.getColor(this, R.color.sdk_generic_light_grey));

		textView_warehouse_sdk_skip.setEnabled(false);
		textView_warehouse_sdk_skip.setClickable(false);
		textView_warehouse_sdk_skip.setTextColor(ContextCompat.getColor(this, R.color.sdk_generic_light_grey));
	}

	/**
	 * Wraps the list into one 10001/10001 result for mTestId. A status of 0 on a fatal mTestId in
	 * modes 1, 5 or 6 goes to the parent fatal dialog. Otherwise the result is returned with
	 * RESULT_OK and the activity finishes.
	 */
	private void buildPairResult() {

		QCBCommunicator.getInstance().deInitListener();

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "");

		ResultBuilder resultBuilder = new ResultBuilder();
		Result returnResult = resultBuilder.getResult(10001, 10001, testResultList, null, mTestId);

		try {

			if (returnResult.getTestResult() == 0 && new JsonUtil().isFatalTest(this, mTestId) && (new JsonUtil().getExecutionMode(this) == 1 || new JsonUtil().getExecutionMode(this) == 5 || new JsonUtil().getExecutionMode(this) == 6)) {
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "show fatal pop up");
				showParentFatalTestContinueDialog(returnResult);
			} else {
				LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "returnIntent");
				Intent returnIntent = new Intent();
				returnIntent.putExtra("execution_output", returnResult);
				if (getParent() == null) {
					setResult(RESULT_OK, returnIntent);
				} else {
					getParent().setResult(RESULT_OK, returnIntent);
				}
				finish();
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "buildPairResult", "catch: " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Handles a fatal volume failure. Both buttons mark the result's data map with isEarlyExit
	 * before adding it to the list, and non-null data must be a HashMap.
	 */
	public void showChildFatalTestContinueDialog(Result returnResult) {

		QCBCommunicator.getInstance().deInitListener();

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showChildFatalTestContinueDialog", "");
		// Pausing stops the camera and countdown while the user decides.
		onPause();

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

		alertDialog.setCancelable((false));
		alertDialog.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
		alertDialog.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
		alertDialog.setPositiveButton(getString(R.string.sdk__generic_yes),
				(dialog, which) -> {
					LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "showChildFatalTestContinueDialog", "Yes pressed");
					HashMap<String, Object> resultData = null;
					if (returnResult.getData() != null) {
						resultData = (HashMap<String, Object>) returnResult.getData();
						resultData.put("isEarlyExit", true);
						returnResult.setData(null);
					} else {
						resultData = new HashMap<>();
						resultData.put("isEarlyExit", true);
					}

					returnResult.setData(resultData);
					testResultList.add(returnResult);
					ResultBuilder resultBuilder = new ResultBuilder();
					// On "Yes" with no camera result yet, the camera part is filled in as
					// 10004/147 with mFile, so the pair is complete before returning.
					if (testResultList.size() == 1) {
						LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "showChildFatalTestContinueDialog", "camera result early exit");
						Result result = resultBuilder.getResult(10004, 147, mFile, null, 8003);
						testResultList.add(result);
					}
					Result result = resultBuilder.getResult(10001, 10001, testResultList, null, mTestId);

					Intent returnIntent = new Intent();
					returnIntent.putExtra("execution_output", result);
					returnIntent.putExtra("FATAL_DIALOG_SHOWN", true);
					returnIntent.putExtra("FATAL_DIALOG_RESPONSE", true);

					if (getParent() == null) {
						setResult(RESULT_OK, returnIntent);
					} else {
						getParent().setResult(RESULT_OK, returnIntent);
					}
					finish();
				});

		alertDialog.setNegativeButton(getString(R.string.sdk__generic_no),
				(dialog, which) -> {
					LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "showChildFatalTestContinueDialog", "No pressed");
					HashMap<String, Object> resultData = null;
					if (returnResult.getData() != null) {
						resultData = (HashMap<String, Object>) returnResult.getData();
						resultData.put("isEarlyExit", false);
						returnResult.setData(null);
					} else {
						resultData = new HashMap<>();
						resultData.put("isEarlyExit", false);
					}

					returnResult.setData(resultData);
					testResultList.add(returnResult);
					ResultBuilder resultBuilder = new ResultBuilder();
					// On "No" with the volume part as the only entry, onResume restarts the camera
					// and timer. This works because onPause had set isPause when the test was
					// running.
					if (testResultList.size() == 1) {
						LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "showChildFatalTestContinueDialog", "continue camera test");
						disableButtons();
						onResume();
					} else {
						Result result = resultBuilder.getResult(10001, 10001, testResultList, null, mTestId);

						Intent returnIntent = new Intent();
						returnIntent.putExtra("execution_output", result);
						returnIntent.putExtra("FATAL_DIALOG_SHOWN", true);
						returnIntent.putExtra("FATAL_DIALOG_RESPONSE", false);

						if (getParent() == null) {
							setResult(RESULT_OK, returnIntent);
						} else {
							getParent().setResult(RESULT_OK, returnIntent);
						}
						finish();
					}
				});
		alertDialog.show();
	}

	/**
	 * Marks the combined result with isEarlyExit and always finishes. The two buttons differ only
	 * in that flag and in FATAL_DIALOG_RESPONSE.
	 */
	public void showParentFatalTestContinueDialog(Result returnResult) {

		QCBCommunicator.getInstance().deInitListener();

		LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "");

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.AlertDialogStyle);

		alertDialog.setCancelable((false));
		alertDialog.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));
		alertDialog.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));
		alertDialog.setPositiveButton(getString(R.string.sdk__generic_yes),
				(dialog, which) -> {
					LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "Yes pressed");
					HashMap<String, Object> resultData = null;
					if (returnResult.getData() != null) {
						resultData = (HashMap<String, Object>) returnResult.getData();
						resultData.put("isEarlyExit", true);
						returnResult.setData(null);
					} else {
						resultData = new HashMap<>();
						resultData.put("isEarlyExit", true);
					}

					returnResult.setData(resultData);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("execution_output", returnResult);
					returnIntent.putExtra("FATAL_DIALOG_SHOWN", true);
					returnIntent.putExtra("FATAL_DIALOG_RESPONSE", true);

					if (getParent() == null) {
						setResult(RESULT_OK, returnIntent);
					} else {
						getParent().setResult(RESULT_OK, returnIntent);
					}
					finish();
				});

		alertDialog.setNegativeButton(getString(R.string.sdk__generic_no),
				(dialog, which) -> {
					LoggerSDK.getInstance().log(VolumeKeyAutoBackCameraTestActivityWarehouse.this, Log.INFO, TAG, "showParentFatalTestContinueDialog", "No pressed");
					HashMap<String, Object> resultData = null;
					if (returnResult.getData() != null) {
						resultData = (HashMap<String, Object>) returnResult.getData();
						resultData.put("isEarlyExit", false);
						returnResult.setData(null);
					} else {
						resultData = new HashMap<>();
						resultData.put("isEarlyExit", false);
					}

					returnResult.setData(resultData);
					Intent returnIntent = new Intent();
					returnIntent.putExtra("execution_output", returnResult);
					returnIntent.putExtra("FATAL_DIALOG_SHOWN", true);
					returnIntent.putExtra("FATAL_DIALOG_RESPONSE", false);

					if (getParent() == null) {
						setResult(RESULT_OK, returnIntent);
					} else {
						getParent().setResult(RESULT_OK, returnIntent);
					}
					finish();
				});
		alertDialog.show();
	}

	/**
	 * Only a false value hides the spinner. True leaves it as set in initialiseUI.
	 */
	@Override
	public void isQCBStarted(boolean started) {
		if(!started) {
			if(null!=qcbGif)
				qcbGif.setVisibility(View.GONE);
		}
	}
}
