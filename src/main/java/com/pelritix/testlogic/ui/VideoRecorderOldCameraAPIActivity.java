/*
 * Runs a short video-recording test with the legacy Camera and MediaRecorder APIs and returns one
 * result to the calling activity. The test id picks the front or back camera. Once camera
 * permission and the battery check pass, the surface callback opens the camera and starts
 * recording after a short delay, and a countdown timer ends the test as a success with the
 * recorded file attached. Permission denial, missing hardware, the low-battery dialog, recorder
 * errors and a timeout handler all go through setUpResult or setError, which use isTestStarted as
 * a once-only guard, release the recorder and camera, and pass the result to buildResult. onPause
 * tears everything down and onResume builds it again.
 */
package com.pelritix.testlogic.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;
import com.pelritix.util.LibConstants;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Records a short video with the front or back camera using the legacy Camera API.
 */

public class VideoRecorderOldCameraAPIActivity extends SDKContainerActivity
		implements SurfaceHolder.Callback, MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener, MediaPlayer.OnCompletionListener, RequestPermissionListener {

	public static final String TAG = "BVideoOldCamAPIAct";
	public SurfaceHolder surfaceHolder;
	/**
	 * Test progress: 0 before start, 1 once the battery check passes in initSetup, and 2 once a
	 * result has been built; every result path checks for 2 so only the first result is delivered.
	 */
	public int isTestStarted = 0;
	public boolean isRunning = false;
	public String directionValue = "back";
	/**
	 * Seconds left on the on-screen countdown; it is decremented by VerifyCountdownTimer, sizes
	 * the blink animation and the timer, and is reset to 5 in onPause.
	 */
	public int recordTimer = 5;

	public SurfaceView surfaceView;

	public Camera mCamera;
	public MediaRecorder mediaRecorder;
	/**
	 * 0 for the back camera and 1 for the front, matching BACK and FRONT; getCameraType passes it
	 * on as the camera id.
	 */
	public int iCameraType = 0;
	public VideoView videoView;
	public Animation blinkAnimation;
	public static final int BACK = 0;
	public static final int FRONT = 1;
	public boolean frontCam;
	public boolean rearCam;
	public VerifyCountdownTimer countdownTimer;
	public ImageView imageView_recording;
	public TextView textView_recording;
	public LinearLayout recordingLayout;
	public File mFile;
	public Handler timeout_Handler;
	/**
	 * Recorder max duration in milliseconds (6000), also passed to setMaxDuration.
	 */
	public int VIDEO_RECORD_DURATION = 1000 * 6;
	/**
	 * Overall test timeout: (6000 * 2) + 3 = 12003 ms, armed when camera setup begins.
	 */
	public int TEST_TIMEOUT_DURATION = (VIDEO_RECORD_DURATION*2)+3;
	/**
	 * Filled only on the model branch in setUpcameraForRecording and read only by
	 * getOptimalVideoSize in startRecording.
	 */
	public List<Camera.Size> mSupportedPreviewSizes;
	public List<Camera.Size> mSupportedVideoSizes;
	/**
	 * m_handler and m_handlerTask carry the once-a-second battery poll; onPause and the battery
	 * dialog's OK button remove the task.
	 */
	public Handler m_handler;
	public Runnable m_handlerTask;
	/**
	 * LAUNCHED after initialisation and HANDLER_STARTED while the battery poll runs; onPause turns
	 * HANDLER_STARTED into STARTED so that onResume calls initSetup again.
	 */
	public ParentFragment.TestState testState;
	/**
	 * Set in onPause and cleared in onResume; the delayed recording start checks it so that
	 * recording does not begin while paused.
	 */
	public boolean isPause = false;
	/**
	 * Holds the low-battery dialog so later passes through initSetup and the poll can dismiss or
	 * cancel it.
	 */
	public AlertDialog dialog;

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		initializeUiAndCamera();
	}

	private void initializeUiAndCamera() {

		setContentView(R.layout.sdk__execution_activity_video_recorder_old_cam_api);
		imageView_recording = (ImageView) findViewById(R.id.imageView_recording);
		textView_recording = (TextView) findViewById(R.id.textView_recording);
		surfaceView = (SurfaceView) findViewById(R.id.surfaceView_sdk_cameraSurface);
		recordingLayout = (LinearLayout) findViewById(R.id.recordingLayout);
		// Setting this here lets surfaceCreated go on to camera setup, and it keeps the onResume
		// that follows onCreate from initialising a second time.
		isRunning = true;

		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "initializeUiAndCamera ", " ");
		if (Build.VERSION.SDK_INT < 26) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		try {

			// Test id 8008 selects the front camera and 8007 the back; any other id keeps the
			// "back" default.
			if (mTestId == 8008) {
				directionValue = "front";

			} else if (mTestId == 8007) {
				directionValue = "back";
			}

			// Kept hidden until startRecording shows it.
			recordingLayout.setVisibility(View.INVISIBLE);

			//Permission Handling
			mRequestPermissionHandler = new SDKPermissionHandler();

			testState = ParentFragment.TestState.LAUNCHED;

			m_handler = new Handler();

			initSetup();

		} catch (Exception e) {
			e.printStackTrace();
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.ERROR, TAG, "initializeUiAndCamera ", "excp " + e.getMessage());
			setError(e);
		}
	}


	/**
	 * Gates the test on camera permission and then on battery level; only when both pass does it
	 * call startTest and then initialise, which registers the surface callback that drives camera
	 * setup.
	 */
	private void initSetup() throws Exception {
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "initSetup ", " ");
		//Battery handling
		AppUtils appUtils = new AppUtils(this);

		BMSPermissionUtils permissionUtil = new BMSPermissionUtils(this);

		// The permission list depends on mTestId; if any of it is not granted, handlePermission is
		// called and this activity gets onSuccess or onFailed as the listener.
		String[] mPermissionStr = permissionUtil.getCameraPermissionArray(this, mTestId);

		if (mRequestPermissionHandler.isPermissionGranted(this, mPermissionStr)) {

			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
			// With a valid battery level the test starts at once and isTestStarted becomes 1.
			if (appUtils.isBatteryLevelValid()) {
				isTestStarted = 1;
				startTest();
				initialise();
			} else {

				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				showBatteryLowDialog();
				// Marks the poll as running so onPause knows it must remove the task.
				testState = ParentFragment.TestState.HANDLER_STARTED;
				// Polls the battery level every second until it becomes valid
				m_handlerTask = new Runnable() {
					@Override
					public void run() {
						// The task reposts itself before it checks, so a low reading keeps the
						// poll going; a valid reading removes the repost right away.
						m_handler.postDelayed(m_handlerTask, 1000);

						if (appUtils.isBatteryLevelValid()) {
							m_handler.removeCallbacks(m_handlerTask);
							dialog.cancel();
							try {
								startTest();
								initialise();
								// The surface may already exist when the callback is added late,
								// and surfaceCreated is not called again for an existing surface,
								// so it is called directly.
								if (surfaceHolder.getSurface().isValid()) {
									surfaceCreated(surfaceHolder);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				};
				// Runs the first check at once instead of waiting one second.
				m_handlerTask.run();
			}

		} else {
			// A denied permission is reported through onFailed as setUpResult(10004, 107);
			// onSuccess does nothing.
			handlePermission(this, mPermissionStr, this);
		}

	}
	@Override
	public void onSuccess() {
	}
	@Override
	public void onFailed() {
		setUpResult(10004, 107);
	}

	/**
	 * Non-cancelable, so the only way out is OK, which stops the battery poll and ends the test
	 * with setUpResult(10004, 109). The title and message are set only for test ids 8007 and 8008.
	 */
	public void showBatteryLowDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(VideoRecorderOldCameraAPIActivity.this, R.style.AlertDialogStyle);
		builder.setCancelable(false);

		if (mTestId == 8007) {
			builder.setTitle(R.string.sdk__auto_back_video_test_alert_title_low_battery);
			builder.setMessage(R.string.sdk__auto_back_video_test_alert_message_low_battery);
		} else if (mTestId == 8008) {
			builder.setTitle(R.string.sdk__auto_front_video_test_alert_title_low_battery);
			builder.setMessage(R.string.sdk__auto_front_video_test_alert_message_low_battery);
		}
		builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				m_handler.removeCallbacks(m_handlerTask);
				setUpResult(10004, 109);
			}
		});

		dialog = builder.create();
		dialog.show();
		SDKColorConfig config=new SDKColorConfig(VideoRecorderOldCameraAPIActivity.this);
		config.applyColorToAlertButtons(dialog);
	}

	private void startTest() throws Exception {


		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "startTest", " ");
		// Checks that the selected camera exists. If it is missing, setUpResult(10004, 119) ends
		// the test, and because that also clears isRunning, the later surfaceCreated skips camera
		// setup.
		frontCam = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
		rearCam = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
		if (directionValue.equalsIgnoreCase("back")) {
			iCameraType = 0;
			if(rearCam == false){
				setUpResult(10004, 119);
			}
		} else {

			iCameraType = 1;
			if(frontCam == false){
				setUpResult(10004, 119);
			}
		}
	}

	/**
	 * Registers this activity as the surface callback; camera work starts only in surfaceCreated,
	 * and any failure here ends the test with setUpResult(10002, 120).
	 */
	private void initialise() {
		try {

			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "initialise ", " ");
			surfaceHolder = surfaceView.getHolder();
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		} catch (Exception e) {
			e.printStackTrace();
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.ERROR, TAG, "initialise", " error " + e.getMessage());
			setUpResult(10002, 120);
		}
	}

	public void surfaceCreated(SurfaceHolder holder) {

		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "surfaceCreated ", "");
		try {
			// isRunning is false after a result or a pause, which stops a surface created late
			// from opening the camera.
			if (isRunning) {

				setUpcameraForRecording();
			}
		} catch (Exception e) {
			e.printStackTrace();
			setError(e);
		}

	}

	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	public void surfaceDestroyed(SurfaceHolder holder) {

		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "surfaceDestroyed ", "");

	}

	/**
	 * Stops the preview, then locks the camera to take it back from MediaRecorder after unlock in
	 * startRecording, then releases it and clears mCamera so later calls do nothing.
	 */
	private void releaseCamera() {
		try {

			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "releaseCamera", " ");

			if (mCamera != null) {
				mCamera.stopPreview();
				mCamera.lock();
				mCamera.release();
				mCamera = null;
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "releaseCamera ", "Error " + e.getMessage());
			e.printStackTrace();
		}
	}

	private void setUpcameraForRecording() {
		try {
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "setUpcameraForRecording", " ");

			// The 12003 ms timeout is armed before the camera is opened, so a hang during open or
			// recording still ends the test.
			startTestTimeoutHandler();


			// getCameraType gives 0 or 1, used here as the camera id.
			mCamera = Camera.open(getCameraType());

			if (mCamera != null) {

				// One model gets a 270-degree preview rotation and all others 90.
				if (Build.MODEL.contains("Nexus 5X")) {
					mCamera.setDisplayOrientation(270);
				} else {
					mCamera.setDisplayOrientation(90);
				}

				// On one model the supported preview and video sizes are cached for
				// getOptimalVideoSize; on all models the parameters are read and written back
				// unchanged.
				if (Build.MODEL.equalsIgnoreCase("Q339")) {
					Camera.Parameters parameters = mCamera.getParameters();
					mSupportedPreviewSizes = parameters.getSupportedPreviewSizes();
					mSupportedVideoSizes = parameters.getSupportedVideoSizes();
					mCamera.setParameters(parameters);
				} else {

					Camera.Parameters parameters = mCamera.getParameters();
					mCamera.setParameters(parameters);
				}

				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// Recording starts 100 ms later, only if the activity has not been paused
						// in the meantime and LibConstants.isReleasedAPK is set.
						if (!isPause && LibConstants.isReleasedAPK) {
							try {
								startRecording();
							} catch (IOException e) {
								e.printStackTrace();
								setUpResult(10002, 120);
							}
						}

					}
				}, 100);


			} else {
				setUpResult(10002, 120);
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "setUpcameraForRecording", "excp " + e.getMessage());
			releaseMediaRecorder();
			setUpResult(10002, 120);
		}

	}

	/**
	 * Maps iCameraType 0 to 0 and any other value to 1; the same id goes to Camera.open and
	 * CamcorderProfile.
	 */
	public int getCameraType() {

		if (iCameraType == 0) {
			return 0;
		} else {
			return 1;
		}
	}


	@SuppressLint("NewApi")
	public void startRecording() throws IllegalStateException, IOException {
		try {

			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "startRecording", " ");
			recordingLayout.setVisibility(View.VISIBLE);
			mediaRecorder = new MediaRecorder();
			// The camera must be unlocked before MediaRecorder.setCamera so the recorder can use
			// it; releaseCamera locks it again.
			mCamera.unlock();

			mediaRecorder.setCamera(mCamera);
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			// Audio and video sources are set before the profile or output format, as
			// MediaRecorder requires.
			if (Build.MODEL.equals("506SH") || Build.MODEL.equals("502SH") || Build.MODEL.equals("404SH") || Build.MODEL.equals("503SH")) {
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			} else {
				mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			}

			// For three listed models a high-quality profile is changed to MPEG-4, H.264 and 15
			// fps before use.
			if (Build.MODEL.equalsIgnoreCase("VITA") || Build.MODEL.equalsIgnoreCase("Nova_P2")
					|| Build.MODEL.equalsIgnoreCase("Lenovo TB3-710I")) {
				CamcorderProfile camcorderProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
				camcorderProfile.fileFormat = MediaRecorder.OutputFormat.MPEG_4;
				camcorderProfile.quality = CamcorderProfile.QUALITY_HIGH;
				camcorderProfile.videoCodec = MediaRecorder.VideoEncoder.H264;
				camcorderProfile.videoFrameRate = 15;
				mediaRecorder.setProfile(camcorderProfile);
			}

			else if(Build.MODEL.equalsIgnoreCase("Q339")){

				// On the model that cached sizes, the high-quality profile takes the frame size
				// picked by getOptimalVideoSize for the current surface view dimensions.
				Camera.Size optimalVideoSize = getOptimalVideoSize(mSupportedVideoSizes, mSupportedPreviewSizes, surfaceView.getWidth(), surfaceView.getHeight());
				CamcorderProfile mProfile = CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH);
				mProfile.videoFrameWidth = optimalVideoSize.width;
				mProfile.videoFrameHeight = optimalVideoSize.height;
				mediaRecorder.setProfile(mProfile);
			} else {
				// For the listed models, only when the front camera is in use, the format and
				// encoders are set by hand at 15 fps instead of using a profile.
				if ((Build.MODEL.contains("SM-J2") || Build.MODEL.equals("SM-J120G") || Build.MODEL.equals("Micromax Q424")
						|| Build.MODEL.equals("vivo Y21") || Build.MODEL.equals("P5W") || Build.MODEL.equals("MotoE2")
						|| Build.MODEL.equals("MotoE2(4G-LTE)") || Build.MODEL.equals("Evolve BBG100-1")|| Build.MODEL.equals("Evolve BBG100")) && getCameraType() == FRONT) {

					mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
					mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
					mediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.DEFAULT);
					mediaRecorder.setVideoFrameRate(15);
				} else {
					// Every other case uses the profile for this camera id at the quality chosen
					// by getSupportedVideoQuality.
					mediaRecorder.setProfile(CamcorderProfile.get(getCameraType(), getSupportedVideoQuality()));
				}
			}
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			// The front camera gets a 270-degree hint and the back camera 90.
			mediaRecorder.setOrientationHint(getOrientationHint());
			mediaRecorder.setOutputFile(getOutPutFile());
			// At 6000 ms the recorder reports through onInfo; onInfo acts only on
			// MEDIA_RECORDER_INFO_UNKNOWN, so the countdown timer's finish is what ends the test.
			mediaRecorder.setMaxDuration(VIDEO_RECORD_DURATION);
			mediaRecorder.setOnErrorListener(this);
			mediaRecorder.setOnInfoListener(this);
			mediaRecorder.prepare();
			mediaRecorder.start();
			blinkAnimation = new AlphaAnimation(0.0f, 1.0f);
			blinkAnimation.setDuration(500);
			blinkAnimation.setStartOffset(0);
			blinkAnimation.setRepeatMode(Animation.REVERSE);
			// Fades over 500 ms and reverses; with recordTimer 5 it repeats 7 times.
			blinkAnimation.setRepeatCount(recordTimer + 2);
			textView_recording.startAnimation(blinkAnimation);
			// With recordTimer 5 this runs for 6000 ms and ticks every second, matching the
			// recorder's max duration.
			countdownTimer = new VerifyCountdownTimer((recordTimer + 1) * 1000, 1000);
			countdownTimer.start();

		} catch (Exception e) {
			e.printStackTrace();
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "startRecording", "excp " + e.getMessage());
			setUpResult(10002, 120);
		}

	}

	/**
	 * Returns 270 whenever iCameraType is 1 and 90 otherwise.
	 */
	public int getOrientationHint() {
		if (iCameraType == 1) {
			if (Build.MODEL.contains("Nexus 5X")) {
				return 270;
			} else {
				return 270;
			}

		}

		return 90;
	}

	/**
	 * The file name comes from the test id (8007, 8008), or from directionValue for other ids. The
	 * file is kept in mFile so a successful result can attach it.
	 */
	private String getOutPutFile() {

		String filePath = "";

		if (mTestId == 8007){
			filePath = "auto_back_camera.mp4";
		} else if (mTestId == 8008){
			filePath = "auto_front_camera.mp4";
		} else{
			if(directionValue.equalsIgnoreCase("front")){
				filePath = "front_camera.mp4";
			} else{
				filePath = "back_camera.mp4";
			}
		}
		mFile = (new AppUtils(this)).createFile(filePath);
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "getOutPutFile", "mFile.getAbsolutePath() " + mFile.getAbsolutePath());
		return mFile.getAbsolutePath();
	}

	private void releaseMediaRecorder() {
		try {

			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "releaseMediaRecorder", " ");
			// A failed stop is logged, and the recorder release, camera release and timeout
			// cancel still run.
			if (mediaRecorder != null) {
				try {
					mediaRecorder.stop(); // stop the recording
				} catch (Exception e) {
					e.printStackTrace();
				}
				mediaRecorder.reset(); // clear recorder configuration
				mediaRecorder.release(); // release the recorder object
				mediaRecorder = null;

			}
			// release the camera
			releaseCamera();

			// Cancelling the timeout here means every result path, and onPause, clears the pending
			// timeout.
			stopTestDurationHandler();

		} catch (Exception e) {
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "releaseMediaRecorder ", "excp " + e.getMessage());
			e.printStackTrace();
		}
	}

	@SuppressLint("NewApi")
	private int getSupportedVideoQuality() {

		// Stays 0 if hasProfile throws, and in that case setError also ends the test.
		int videoQuality = 0;
		try {
			// Profiles are checked for the camera in use. The order of preference is 720p, then 480p,
			// then QUALITY_HIGH.
			if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_720P)) {
				videoQuality = CamcorderProfile.QUALITY_720P;

			} else if (CamcorderProfile.hasProfile(getCameraType(), CamcorderProfile.QUALITY_480P)) {
				videoQuality = CamcorderProfile.QUALITY_480P;
			} else {
				videoQuality = CamcorderProfile.QUALITY_HIGH;
			}
		} catch (Exception e) {
			e.printStackTrace();
			setError(e);
		}
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "getSupportedVideoQuality", " videoQuality " + videoQuality);

		return videoQuality;
	}

	/**
	 * A result whose code is 0 for a fatal test in execution mode 1 or 5 goes to the continue
	 * dialog. Any other result is set as RESULT_OK on the parent activity if there is one, or on
	 * this activity otherwise, and the activity finishes. Exceptions are only logged.
	 */
	private void buildResult(Result result) {
		try {
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "buildResult", "confirmResult  " + result.toJSON());
			if (result.getTestResult() == 0
					&& new JsonUtil().isFatalTest(VideoRecorderOldCameraAPIActivity.this, mTestId)
					&& ((new JsonUtil().getExecutionMode(this) == 1)
						|| (new JsonUtil().getExecutionMode(this) == 5))) {
				showFatalTestContinueDialog(result);
			} else {

				Intent resultData = new Intent();
				resultData.putExtra("execution_output", result);
				if (getParent() == null) {
					setResult(Activity.RESULT_OK, resultData);
				} else {
					getParent().setResult(Activity.RESULT_OK, resultData);
				}
				finish();
			}

		} catch (Exception e) {
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "buildResult ", "excp " + e.getMessage());
			e.printStackTrace();
		}
	}

	/**
	 * Sets the success or failure of an test. Stops handler and any other
	 * resources if initialised.
	 */
	private void setUpResult(int testReultResult) {
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "setUpResult: ", "testReultResult " + testReultResult);

		// The first call marks the test finished before releasing resources, so any later call
		// from a timer, listener or timeout only logs.
		if (isTestStarted != 2) {

			isTestStarted = 2;
			// stop recording and release camera
			releaseMediaRecorder();
			isRunning = false;

			Result result = new Result();
			result.setTestId(mTestId);
			result.setTestResult(testReultResult);
			// Only code 10001 attaches mFile to the result.
			if (testReultResult == 10001) {
				result.setData(mFile);
			}

			ResultBuilder resultBuilder = new ResultBuilder();
			// -1 is passed as the reason code because this variant has none.
			Result confirmResult = resultBuilder.getResult(testReultResult, -1, result.getData(),
					null, mTestId);

			buildResult(confirmResult);

		} else {
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "setUpResult ",
					"isTestStarted is " + isTestStarted);
		}
	}

	/**
	 * Sets the success or failure of an test with a reason code. Stops handler
	 * and any other resources if initialised.
	 */
	private void setUpResult(int testReultResult, int reasonCode) {
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "setUpResult: ",
				"testReultResult " + testReultResult + " reason:" + reasonCode);

		// Same once-only guard as the one-argument variant, but the recorder is released before
		// isTestStarted is set to 2.
		if (isTestStarted != 2) {
			releaseMediaRecorder();
			isTestStarted = 2;
			isRunning = false;

			Result result = new Result();
			result.setTestId(mTestId);
			result.setTestResult(testReultResult);
			result.setReasonCode(reasonCode);
			ResultBuilder resultBuilder = new ResultBuilder();
			Result confirmResult = resultBuilder.getResult(testReultResult, reasonCode, null,
					null, mTestId);
			buildResult(confirmResult);

		} else {
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "setTestResult ", "isTestStarted is "
					+ isTestStarted);
		}
	}

	/**
	 * Initialize value for error and build failure result
	 *
	 * @param e
	 *            -Exception
	 */
	private void setError(Exception e) {
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.ERROR, TAG, "setError ", " error message " + e.getMessage());

		// Turns an exception into a result with code 10003 and reason 118 that carries the
		// exception, under the same once-only guard.
		if (isTestStarted != 2) {
			isTestStarted = 2;
			releaseMediaRecorder();
			isRunning = false;
			Result result = new Result();
			result.setTestId(mTestId);
			result.setException(e);
			ResultBuilder resultBuilder = new ResultBuilder();

			Result confirmResult = resultBuilder.getResult(10003, 118,
					null, e, mTestId);
			buildResult(confirmResult);

		} else {
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "setError ", "isTestStarted " + isTestStarted);
		}

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.media.MediaRecorder.OnErrorListener#onError(android.media.MediaRecorder
	 * , int, int)
	 */
	public void onError(MediaRecorder mr, int what, int extra) {
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "Media recorder onError", " what " + what);
		// Any recorder error ends the test with setUpResult(10002, 125), whatever the what and
		// extra values are.
		setUpResult(10002, 125);

	}

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * android.media.MediaRecorder.OnInfoListener#onInfo(android.media.MediaRecorder
	 * , int, int)
	 */
	public void onInfo(MediaRecorder mr, int what, int extra) {
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "Media recorder onInfo", " what " + what);
		// Only MEDIA_RECORDER_INFO_UNKNOWN ends the test; all other info events, including
		// reaching max duration, are only logged.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_UNKNOWN) {

			setUpResult(10002, 125);
		}
	}

	/**
	 * A media player completion reports success with setUpResult(10001), which attaches mFile.
	 */
	public void onCompletion(MediaPlayer mp) {
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "Media recorder onCompletion"," onCompletion");
		setUpResult(10001);
	}

	/**
	 * Drives the on-screen countdown during recording and reports success when it ends.
	 */
	public class VerifyCountdownTimer extends CountDownTimer {

		public VerifyCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);

		}

		@Override
		public void onTick(long millisUntilFinished) {

			// Decremented before display, so with recordTimer 5 the first tick sets it to 4 and
			// shows 5.
			recordTimer--;

			if (recordTimer >= 0) {

				imageView_recording.setImageResource(R.drawable.sdk_recording_video);

				String recording = getString(R.string.sdk__headset_microphone_test_recording, recordTimer + 1);
				textView_recording.setText(recording);
			} else {

				// After recordTimer drops below 0, success is reported directly and the timer is
				// cancelled; the once-only guard in setUpResult ignores any second finish.
				countdownTimer.onFinish();
				countdownTimer.cancel();

			}

		}

		@Override
		public void onFinish() {
			// The normal success path: setUpResult(10001) stops the recorder, which finalises the
			// file, and returns it.
			setUpResult(10001);

		}

	}




	/**
	 * Iterate over supported camera video sizes to see which one best fits the
	 * dimensions of the given view while maintaining the aspect ratio. If none can,
	 * be lenient with the aspect ratio.
	 *
	 * @param supportedVideoSizes
	 *            Supported camera video sizes.
	 * @param previewSizes
	 *            Supported camera preview sizes.
	 * @param w
	 *            The width of the view.
	 * @param h
	 *            The height of the view.
	 * @return Best match camera video size to fit in the view.
	 */
	public static Camera.Size getOptimalVideoSize(List<Camera.Size> supportedVideoSizes,
														List<Camera.Size> previewSizes, int w, int h) {
		// Tolerance for the aspect ratio match.
		final double ASPECT_TOLERANCE = 0.1;
		// Example: a 1080x1920 view gives a target ratio of 0.5625, so a 1920x1080 size (ratio
		// 1.78) fails the 0.1 tolerance. If no size passes, the second loop picks the size whose
		// height is closest to 1920.
		double targetRatio = (double) w / h;

		// Supported video sizes list might be null, it means that we are allowed to use
		// the preview
		// sizes
		List<Camera.Size> videoSizes;
		// previewSizes is also used in contains below, so it must not be null.
		if (supportedVideoSizes != null) {
			videoSizes = supportedVideoSizes;
		} else {
			videoSizes = previewSizes;
		}
		Camera.Size optimalSize = null;

		// Start with max value and refine as we iterate over available video sizes.
		double minDiff = Double.MAX_VALUE;

		// Try to find a video size that match aspect ratio and size. If not, try with
		// the
		// standard algorithm below.
		for (Camera.Size size : videoSizes) {
			double ratio = (double) size.width / size.height;
			if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE)
				continue;
			// A candidate must also be a supported preview size; among those, the one whose height
			// is closest to the view height wins.
			if (Math.abs(size.height - h) < minDiff && previewSizes.contains(size)) {
				optimalSize = size;
				minDiff = Math.abs(size.height - h);
			}
		}

		// Cannot find video size that match the aspect ratio, ignore this requirement
		if (optimalSize == null) {
			// The fallback drops the ratio test but keeps the preview-size and closest-height
			// rules.
			minDiff = Double.MAX_VALUE;
			for (Camera.Size size : videoSizes) {
				if (Math.abs(size.height - h) < minDiff && previewSizes.contains(size)) {
					optimalSize = size;
					minDiff = Math.abs(size.height - h);
				}
			}
		}
		// Null if no video size is also a preview size.
		return optimalSize;
	}

	/**
	 * Lets the user decide whether to continue after a fatal test fails. Either button puts an
	 * isEarlyExit flag (true for yes, false for no) into the result's data map, reusing an
	 * existing map or making a new one, and returns through returnResult with the dialog-shown
	 * flag set.
	 */
	@Override
	public void showFatalTestContinueDialog(final Result result) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		builder.setCancelable(false);
		builder.setTitle(getString(R.string.sdk__generic_fatal_test_alert_title));

		builder.setMessage(getString(R.string.sdk__generic_alert_message_fatal_test_continue));

		builder.setPositiveButton(getString(R.string.sdk__generic_yes), (dialogInterface, i) -> {
			HashMap<String, Object> map;
			if (result.getData() != null) {
				// Any existing data is cast to a HashMap, so a result that has data must carry a
				// map of that type.
				map = (HashMap<String, Object>) result.getData();
				map.put("isEarlyExit", true);
				result.setData(null);
			} else {
				map = new HashMap<>();
				map.put("isEarlyExit", true);
			}

			result.setData(map);

			returnResult(result, true, true);
		});

		builder.setNegativeButton(getString(R.string.sdk__generic_no), (dialogInterface, i) -> {
			HashMap<String, Object> map;
			if (result.getData() != null) {
				map = (HashMap<String, Object>) result.getData();
				map.put("isEarlyExit", false);
				result.setData(null);
			} else {
				map = new HashMap<>();
				map.put("isEarlyExit", false);
			}

			result.setData(map);

			returnResult(result, true, false);
		});

		AlertDialog dialog = builder.create();
		dialog.show();
		SDKColorConfig config = new SDKColorConfig(this);
		config.applyColorToAlertButtons(dialog);
	}

	/**
	 * Like the non-dialog branch of buildResult, but it also puts FATAL_DIALOG_SHOWN and
	 * FATAL_DIALOG_RESPONSE into the intent before setting RESULT_OK and finishing.
	 */
	private void returnResult(Result confirmResult, boolean isDialogShown, boolean isYesSelected) {
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "returnResult ", " confirmResult "
				+ confirmResult.toJSON());
		Intent resultData = new Intent();
		resultData.putExtra("execution_output", confirmResult);
		resultData.putExtra("FATAL_DIALOG_SHOWN", isDialogShown);
		resultData.putExtra("FATAL_DIALOG_RESPONSE", isYesSelected);
		if (getParent() == null) {
			setResult(Activity.RESULT_OK, resultData);
		} else {
			getParent().setResult(Activity.RESULT_OK, resultData);
		}
		finish();
	}

	/**
	 * Left empty, so Back does not leave the activity while the test runs.
	 */
	@Override
	public void onBackPressed() {

	}

	private void stopPlaying() {
		if(videoView != null) {
			videoView.pause();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "onPause ", "");
		// Clearing isRunning makes onResume rebuild the UI and camera setup, and stops a late
		// surfaceCreated from opening the camera.
		isRunning = false;
		isPause = true;
		// The countdown is dropped and recordTimer goes back to 5, so recording restarts from a
		// full count after resume.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
			recordTimer = 5;
		}
		releaseMediaRecorder();
		// A running battery poll is stopped and testState becomes STARTED so onResume can call
		// initSetup again.
		if (testState == ParentFragment.TestState.HANDLER_STARTED) {
			m_handler.removeCallbacks(m_handlerTask);
			testState = ParentFragment.TestState.STARTED;
		}
	}


	@Override
	public void onResume() {
		super.onResume();
		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "onResume ", "");
		isPause = false;
		// After any onPause isRunning is false, so initializeUiAndCamera runs again. That resets
		// testState to LAUNCHED, or to HANDLER_STARTED when polling restarts, before the check
		// below.
		if (!isRunning) {
			initializeUiAndCamera();
		}
		if (testState == ParentFragment.TestState.STARTED) {

			try {
				initSetup();
			} catch (Exception e) {
				LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO, TAG, "onResume ", "excp " + e.getMessage());
				e.printStackTrace();
			}
		}

	}

	/**
	 * Posts a one-shot check TEST_TIMEOUT_DURATION (12003 ms) later; if no result has been
	 * delivered by then, the test ends with setUpResult(10002, 148). Each call replaces
	 * timeout_Handler with a new Handler.
	 */
	private void startTestTimeoutHandler() {
		timeout_Handler = new Handler();
		Log.d(TAG, "6741 startTestTimeoutHandler");
		timeout_Handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO,
						TAG, "6741 startTestTimeoutHandler", "in test Duration handler run isTestStarted " + isTestStarted);

				if (isTestStarted != 2) {
					setUpResult(10002, 148);
				}

			}
		}, TEST_TIMEOUT_DURATION);
	}

	/**
	 * Removes every pending callback and message from the timeout handler and clears it; called
	 * from releaseMediaRecorder, so it runs on every teardown.
	 */
	private void stopTestDurationHandler() {

		LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO,
				TAG, "6741 stopTestDurationHandler", "stop test duration handler ");
		if (timeout_Handler != null) {
			LoggerSDK.getInstance().log(VideoRecorderOldCameraAPIActivity.this, Log.INFO,
					TAG, "6741 stopTestDurationHandler", "stop test duration handler timeout_Handler not null");
			timeout_Handler.removeCallbacksAndMessages(null);
			timeout_Handler = null;

		}


	}

}
