/*
 * Runs a timed barcode-scan step of a screen damage test with the screen dimmed. onCreate checks
 * that a front camera can be opened, starts a zxing CaptureManager decoding into the scanner view,
 * and starts a ten-second VerifyCountdownTimer. When that countdown ends with the window focused,
 * the user is asked whether there was enough time: yes ends the step, and no restarts scanning and
 * the countdown. In execution modes 1 and 5, onResume first runs OS-version, battery and network
 * checks; version and battery failures end the step, while a missing network shows a retry dialog.
 * Every exit goes through returnToContainer, and the shared timer field is replaced each time the
 * countdown restarts.
 */
package com.pelritix.testlogic.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;
import com.pelritix.util.screenCrack.MirrorTextView;
import com.pelritix.util.screenCrack.PositionStatusEnum;
import com.pelritix.util.screenCrack.ScreenTestOverlayView;
import com.journeyapps.barcodescanner.CaptureManager;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.lang.ref.WeakReference;

/**
 * Screen damage test step that scans a barcode with a dimmed screen and, after a timeout,
 * asks the user whether there was enough time before returning the result to the container.
 */
public class ScreenDamageTestBarcodeCaptureActivity extends AppCompatActivity {

	/**
	 * Tag passed to LoggerSDK when the OS version is too old.
	 */
	public String TAG = "ScreenDamageTestBarcodeCaptureActivity";
	public DecoratedBarcodeView barcodeScannerView;
	public CaptureManager capture;
	public ScreenTestOverlayView paintCodeOverlay;

	/**
	 * Holds the instruction text and overlay only through weak references, so running it later
	 * does not keep those views alive.
	 */
	public WeakOverlayRunnable weakOverlayRunnable;
	/**
	 * Set only by openCamera, which releases it at once so the scanner can open the same camera.
	 */
	public Camera camera_;
	/**
	 * Only the low-battery dialog is stored here, so it is the one dismissed by onPause and
	 * onDestroy; the other dialogs are local variables.
	 */
	public Dialog dialog;

	/**
	 * Current countdown; each restart replaces it with a new ten-second instance, and onPause
	 * cancels it.
	 */
	public VerifyCountdownTimer timer;
	public AppUtils appUtils;
	public JsonUtil jsonUtil = new JsonUtil();
	/**
	 * Written by onWindowFocusChanged; a countdown that ends without focus restarts instead of
	 * asking the user.
	 */
	public boolean hasFocus = true;
	public String imei;
	/**
	 * Key of the intent extra holding an Object[] whose first element is the test ID.
	 */
	public final String EXTRA_INPUT_V2 = "extra_input_v2";
	/**
	 * Default test ID, overwritten from the intent in onCreate and placed into every Result.
	 */
	public int testID = 2002;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk__execution_activity_barcode_capture);
		appUtils = new AppUtils(this);

		// Adjust screen brightness and set its initial value
		WindowManager.LayoutParams layout = getWindow().getAttributes();
		// Window brightness uses a 0 to 1 scale, so 0.2 dims the screen for the test.
		layout.screenBrightness = (float) 0.2;
		getWindow().setAttributes(layout);

		barcodeScannerView = findViewById(R.id.zxing_barcode_scanner);
		barcodeScannerView.setCameraDistance((float) 0.1);
		barcodeScannerView.setStatusText("");
		appUtils.setApplicationVolumeLevel(70);
		// If this fails, returnToContainer calls finish, but onCreate still runs to the end.
		openCamera();

		MirrorTextView alignInstructions = findViewById(R.id.txtAlignInstructions);
		alignInstructions.setText(R.string.sdk__screen_crack_detection_test_barcode);
		paintCodeOverlay = findViewById(R.id.paintcode_Overlay);
		weakOverlayRunnable = new WeakOverlayRunnable(alignInstructions, paintCodeOverlay);
		Log.e("DSDK-5376", "test ID in barcode act  " + testID);

		//starting barcode capture object with current view and saved application state
		if (getIntent() != null) {
			// The extra must be an Object[] with an Integer first; anything else makes the cast or
			// unboxing throw.
			Object[] executionObjects = (Object[]) getIntent().getSerializableExtra(EXTRA_INPUT_V2);
			testID = (int) executionObjects[0];
			Log.e("DSDK-5376", "test ID in barcode act  " + testID);
			capture = new CaptureManager(this, barcodeScannerView);
			// Passing the saved state lets CaptureManager restore its own state after recreation.
			capture.initializeFromIntent(getIntent(), savedInstanceState);
			capture.decode();
		}
		//starting screen test qr code detect timer
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Ten seconds with one-second ticks; onTick does nothing, so only onFinish
				// matters.
				timer = new VerifyCountdownTimer(10 * 1000, 1000);
				timer.start();
			}
		});

	}


	// Back navigation is disabled while the test runs
	@Override
	public void onBackPressed() {
		return;
	}

	private void showLowBatteryDialog() {

		AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		alert.setCancelable(false);
		alert.setTitle(R.string.sdk__generic_warning);
		alert.setMessage(R.string.sdk__generic_low_battery);
		alert.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Low battery ends the step with group 2, code 109.
				returnToContainer(2, 109);
			}
		});
		dialog = alert.create();
		dialog.show();
	}

	/**
	 * Opens and releases the front camera, so the scanner can open it, and ends the test with a
	 * failure if it cannot be accessed.
	 */
	public final void openCamera() {
		try {
			// Stays -1 when no camera faces front; camera_ is then null and the step ends with
			// code 120.
			int frontId = -1;
			Camera.CameraInfo info = new Camera.CameraInfo();
			for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
				Camera.getCameraInfo(i, info);
				if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
					frontId = i;
					break;
				}
			}
			camera_ = frontId >= 0 ? Camera.open(frontId) : null;
			if (camera_ == null) {
				returnToContainer(2, 120);
			} else {
				camera_.release();
			}
		} catch (Exception e) {
			// Any exception while querying or opening the camera ends the step with code 118.
			returnToContainer(2, 118);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		capture.onResume();
		AppUtils appUtils = new AppUtils(this);
		// Modes 1 and 5 cancel the countdown; it restarts only once checkInternetConnection finds
		// a network.
		if (((new JsonUtil()).getExecutionMode(this) == 1 || (new JsonUtil()).getExecutionMode(this) == 5)) {
			if (timer != null) {
				timer.cancel();
			}
			showConnectInternetDialog();
		} else if (timer != null) {
			// Other modes restart the countdown at a full ten seconds on every resume.
			timer.cancel();
			timer.start();
		}
	}

	public final void showConnectInternetDialog() {
		// Scanning stops while the checks run; checkInternetConnection resumes it when the network
		// is up.
		capture.onPause();
		capture.onDestroy();
		// API 24 (N) and above continue to the battery check; older versions end the step with
		// code 112 once OK is pressed.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
			checkBattery();
		} else {
			LoggerSDK.getInstance().log(this, Log.INFO, TAG, "showConnectInternetDialog ", " version not supported");
			AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
			builder.setCancelable(false);
			builder.setTitle(getString(R.string.sdk__screen_crack_detection_test_alert_title_os_version_not_supported));
			builder.setMessage(getString(R.string.sdk__screen_crack_detection_test_alert_message_os_version_not_supported));
			builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					returnToContainer(2, 112);
				}
			});

			Dialog dialog = builder.create();
			dialog.show();
			new SDKColorConfig(this).applyColorToAlertButtons((AlertDialog) dialog);
		}
	}

	private void checkBattery() {
		// A low battery cancels the countdown before showing the dialog, so the dialog cannot be
		// followed by the did-you-have-enough-time prompt.
		if (!appUtils.isBatteryLevelValid()) {
			if (timer != null) {
				timer.cancel();
			}
			showLowBatteryDialog();
		} else {
			checkInternetConnection();
		}
	}

	public final void checkInternetConnection() {
		if (!appUtils.isNetworkConnected()) {
			showWifiEnableDialog();
		} else {
			// A new timer is created rather than resuming the one cancelled in onResume, so the
			// user always gets a full ten seconds.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					timer = new VerifyCountdownTimer(10 * 1000, 1000);
					timer.start();
				}
			});
			capture.onResume();
		}
	}

	public void showWifiEnableDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		dialogBuilder.setCancelable(false);
		dialogBuilder.setTitle(getString(R.string.sdk__screen_crack_detection_test_title));
		dialogBuilder.setMessage(getString(R.string.sdk__android_generic_alert_message_turn_on_internet));
		// OK reruns the check, which shows this dialog again while the device is still offline.
		dialogBuilder.setPositiveButton(getString(R.string.sdk__generic_ok), (dialogInterface, i) -> {
			checkInternetConnection();

		});
		// Skip appears only when JsonUtil allows it and ends the step with code 117.
		if (jsonUtil.isSkipVisible(this)) {
			dialogBuilder.setNegativeButton(getString(R.string.sdk__generic_skip), (dialogInterface, i) -> {
				returnToContainer(2, 117);
			});
		}
		Dialog dialog = dialogBuilder.create();
		dialog.show();
		new SDKColorConfig(this).applyColorToAlertButtons((AlertDialog) dialog);
	}

	@Override
	public void onPause() {
		super.onPause();
		capture.onPause();
		// Dismissing here prevents the low-battery dialog from outliving the paused activity.
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
		}
		if (timer != null) {
			// onResume starts the countdown again, so a pause never lets the old countdown finish
			// in the background.
			timer.cancel();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		capture.onDestroy();
		if (dialog != null) {
			dialog.dismiss();
			dialog.cancel();
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		this.hasFocus = hasFocus;
		// Each time focus returns, such as after a dialog closes, the capture is paused and
		// resumed to restart the camera preview.
		if (hasFocus) {
			capture.onPause();
			capture.onResume();
		}
	}

	/**
	 * The group, code and testID become a Result stored under execution_output with result code
	 * 2001; when the activity has a parent, the result is set on the parent instead.
	 */
	public final void returnToContainer(int group, int code) {
		ResultBuilder builder = new ResultBuilder();
		Result result = builder.getResult(group, code, null, null, testID);
		Intent intent = new Intent();
		intent.putExtra("execution_output", result);
		if (getParent() == null) {
			setResult(2001, intent);
		} else {
			getParent().setResult(2001, intent);
		}
		finish();
	}

	/**
	 * Maps positionStatus onto the overlay: every status except JUST_RIGHT turns the red line on,
	 * TOO_FAR also sets the move-forward hint, and TOO_CLOSE sets the move-back hint.
	 */
	public final class WeakOverlayRunnable implements Runnable {
		public static final int INTRO_MESSAGE_WAIT_TIME = 3000;
		public static final int JUST_RIGHT_MILLISECOND_MINIMUM = 2000;
		public static final int TEST_TIMEOUT_TIME = 10000;
		public final int INSTRUCTION_TEXT_COLOR = Color.argb(255, 0, 0, 0);
		public final int INSTRUCTION_TEXT_BACKGROUND = Color.argb(255, 255, 255, 0);
		public final WeakReference<MirrorTextView> textViewWeakReference;
		public final WeakReference<ScreenTestOverlayView> overlayViewWeakReference;
		public PositionStatusEnum positionStatus;
		public boolean isUsingMirror;

		public WeakOverlayRunnable(MirrorTextView textView, ScreenTestOverlayView overlayView) {
			textViewWeakReference = new WeakReference<>(textView);
			overlayViewWeakReference = new WeakReference<>(overlayView);
		}

		@Override
		public void run() {
			// Until a status is assigned, running does nothing.
			if (positionStatus == null) {
				return;
			}
			ScreenTestOverlayView overlayView = overlayViewWeakReference.get();
			MirrorTextView textView = textViewWeakReference.get();
			// If either view has been collected, the overlay is left unchanged.
			if (overlayView != null && textView != null) {
				switch (positionStatus) {
					case TOO_FAR:
						overlayView.setIsredline(true);
						overlayView.setMoveback(false);
						overlayView.setMoveforward(true);
						overlayView.invalidate();
						break;
					case TOO_CLOSE:
						overlayView.setIsredline(true);
						overlayView.setMoveback(true);
						overlayView.setMoveforward(false);
						overlayView.invalidate();
						break;
					case TOO_MUCH_LEAN:
						overlayView.setIsredline(true);
						overlayView.setMoveback(false);
						overlayView.setMoveforward(false);
						overlayView.invalidate();
						break;
					case TOO_LITTLE_LEAN:
						overlayView.setIsredline(true);
						overlayView.setMoveback(false);
						overlayView.setMoveforward(false);
						overlayView.invalidate();
						break;
					case TOO_MUCH_TWIST:
						overlayView.setIsredline(true);
						overlayView.setMoveback(false);
						overlayView.setMoveforward(false);
						overlayView.invalidate();
						break;
					case TOO_LITTLE_TWIST:
						overlayView.setIsredline(true);
						overlayView.setMoveback(false);
						overlayView.setMoveforward(false);
						overlayView.invalidate();
						break;
					case INITIAL_REDBOX_INSTRUCTION:
						overlayView.setIsredline(true);
						overlayView.setMoveback(false);
						overlayView.setMoveforward(false);
						overlayView.invalidate();
						break;
					case FIDUCIAL_NOT_FOUND:
					case BEFORE_DETECTING:
						overlayView.setIsredline(true);
						overlayView.setMoveback(false);
						overlayView.setMoveforward(false);
						overlayView.invalidate();
						break;
					case JUST_RIGHT:
						// JUST_RIGHT is the only status that clears the red line and both hints.
						overlayView.setIsredline(false);
						overlayView.setMoveback(false);
						overlayView.setMoveforward(false);
						overlayView.invalidate();
						break;
				}
			}
		}

		public void setUsingMirror(boolean usingMirror) {
			isUsingMirror = usingMirror;
		}
	}

	/**
	 * When the countdown ends, asks the user whether there was enough time if the window has focus;
	 * otherwise starts a new countdown.
	 */
	public class VerifyCountdownTimer extends CountDownTimer {

		public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long l) {

		}

		@Override
		public void onFinish() {
			// Without focus another window covers the activity, so the user is not prompted.
			if (hasFocus) {
				// Scanning stays paused while the dialog is open; only the No button resumes it.
				capture.onPause();
				AlertDialog.Builder alert = new AlertDialog.Builder(ScreenDamageTestBarcodeCaptureActivity.this, R.style.AlertDialogStyle);
				alert.setCancelable(false);
				alert.setTitle(getString(R.string.sdk__screen_crack_detection_test_alert_title_did_you_have_enough_time));
				alert.setMessage(getString(R.string.sdk__screen_crack_detection_test_alert_message_did_you_have_enough_time));
				alert.setPositiveButton(getString(R.string.sdk__generic_yes), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						try {
							// Yes ends the step with group 0, code 106; an exception is only
							// printed and the activity stays open.
							returnToContainer(0, 106);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				alert.setNegativeButton(getString(R.string.sdk__generic_no), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						capture.onResume();
						// No gives the user another full ten-second countdown, and the next finish
						// asks again.
						timer = new VerifyCountdownTimer(10 * 1000, 1000);
						timer.start();
					}
				});
				if (jsonUtil.isSkipVisible(ScreenDamageTestBarcodeCaptureActivity.this)) {
					// Skip is offered only when JsonUtil allows it and ends the step with code
					// 117.
					alert.setNeutralButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							returnToContainer(2, 117);
						}
					});
				}
				AlertDialog dialog = alert.create();
				dialog.show();
				new SDKColorConfig(ScreenDamageTestBarcodeCaptureActivity.this).applyColorToAlertButtons(dialog);
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Starts another ten-second countdown instead of asking, and repeats until
						// a countdown ends while the window has focus.
						timer = new VerifyCountdownTimer(10 * 1000, 1000);
						timer.start();
					}
				});
			}
		}
	}
}
