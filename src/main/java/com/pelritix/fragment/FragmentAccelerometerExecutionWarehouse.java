/*
 * Runs a tilt test in which the accelerometer moves a ball drawn over a layout, and the ball must
 * reach all four corners of that layout. The lifecycle drives the setup: onCreateView binds the
 * views, onActivityCreated calls setupUI, then init, then startTest, and after a 500 ms post
 * startSimulation registers this class as the sensor listener. Each onSensorChanged call feeds
 * updateBall, which moves and clamps the ball, ticks off corners in flagArray and, once all four
 * are set, unregisters and reports through buildExecutionData. The fail button reports early with
 * status 0, and skip calls actionSkip instead of reporting a result.
 */
package com.pelritix.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;

import java.util.HashMap;

public class FragmentAccelerometerExecutionWarehouse extends ParentFragment implements View.OnClickListener,
		SensorEventListener {
	
	public static final String TAG = "FragmentAcceExecWare";

	public SensorManager sensorManager;
	public boolean isRunning = false;
	/**
	 * Ball state in pixels within the layout; updateBall changes the positions on every sensor
	 * event and onDraw reads them.
	 */
	public float xPosition, xAcceleration, xVelocity = 0.0f;
	public float yPosition, yAcceleration, yVelocity = 0.0f;
	public DisplayMetrics matrics;
	/**
	 * Largest allowed ball position on each axis: the layout size minus the 30 dp ball, so the
	 * ball's top-left corner stays inside.
	 */
	public float xmax, ymax;
	public Bitmap mBitmap;
	public int isTestStarted;
	/**
	 * One flag per corner: 0 is top-left, 1 is top-right, 2 is bottom-right and 3 is bottom-left,
	 * in screen coordinates where y grows downward.
	 */
	public boolean[] flagArray = new boolean[4];
	public RelativeLayout rel;
	public TextView corner1, corner2, corner3, corner4;
	public Button button_fail;
	public TextView textView_skip;
	public TextView textView_sdk_test_title;
	public TextView textView_sdk_test_instruction;

	/**
	 * Fixed time step per sensor event used by updateBall's motion formula.
	 */
	public float frameTime = 0.666f;
	public CustomDrawableView mCustomDrawableView;
	public float dpiValue;
	public boolean isNextEnabled = false;


	public JsonUtil jsonUtil;

	public FragmentAccelerometerExecutionWarehouse () {
		jsonUtil = new JsonUtil();
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.sdk__status_fragment_accelerometer_boh,
				container,
				false);
		try {
			Bundle mArg = getArguments();
			if(mArg != null) {
				// If there are no arguments, mDataProvider is left as it was, and setupUI will
				// dereference it.
				mDataProvider = (DataProvider) mArg.getParcelable("extra_input_action");
			}
			textView_sdk_test_title = (TextView) rootView.findViewById(R.id.textView_sdk_test_title);
			textView_sdk_test_instruction = (TextView) rootView.findViewById(R.id.textView_sdk_test_instruction);
			rel = (RelativeLayout) rootView.findViewById(R.id.accelerometerview);
			corner1 = (TextView) rootView.findViewById(R.id.textView1);
			corner2 = (TextView) rootView.findViewById(R.id.textView2);
			corner3 = (TextView) rootView.findViewById(R.id.textView3);
			corner4 = (TextView) rootView.findViewById(R.id.textView4);

			button_fail = (Button) rootView.findViewById(R.id.button_warehouse_result_sdk_fail);
			textView_skip = (TextView) rootView.findViewById(R.id.textView_sdk_skip);

			button_fail.setOnClickListener(this);
			textView_skip.setOnClickListener(this);

		} catch (Exception e) {
			if (mListener != null) {
				mListener.fragmentError(e);
			}
		}
		return rootView;

	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "");
		super.onActivityCreated(savedInstanceState);
		try {
			// Any exception from setup, including a missing data provider, is passed to
			// fragmentError instead of being thrown.
			setupUI();
		} catch (Exception e) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", "excp " + e.getMessage());
			if (mListener != null) {
				mListener.fragmentError(e);
			}
		}
	}

	private void setupUI() {

		jsonUtil.setButtonShape(getContext(), button_fail);
		if((!jsonUtil.isSkipVisible(getContext()))){
			// INVISIBLE hides the skip control but keeps its space in the layout.
			textView_skip.setVisibility(View.INVISIBLE);
		}

		sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);

		textView_sdk_test_title.setText(mDataProvider.getTitle());

		// The flag form of fromHtml exists from API 24 on, and the one-argument form is used below
		// that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText(), Html.FROM_HTML_MODE_LEGACY));
		} else {
			textView_sdk_test_instruction.setText(Html.fromHtml(mDataProvider.getInfoText()));
		}

		if (getActivity() instanceof SDKContainerActivity) {
			SDKContainerActivity parent = (SDKContainerActivity) getActivity();
			isNextEnabled = parent.isNextEnabled();
		}

		init();
	}

	private void init() {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "init ", "");
		// get the screen dimensions
		getActivity().getWindowManager().getDefaultDisplay().getMetrics(matrics = new DisplayMetrics());

		// The density must be set before CustomDrawableView is built, because its constructor
		// sizes the bitmap with it.
		dpiValue = matrics.density;

		mCustomDrawableView = new CustomDrawableView(getActivity());
		// The ball stays hidden until startSimulation confirms the sensor feature is supported.
		mCustomDrawableView.setVisibility(View.GONE);
		rel.addView(mCustomDrawableView);

		startTest();
	}

	private boolean checkSensorAvailable() {
		AppUtils appUtils = new AppUtils(getContext());
		// Asks AppUtils whether feature code 3001 is supported on this device.
		return appUtils.isFeatureSupportedOnDevice(getContext(), 3001);
	}

	private void startTest() {
		LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "startTest ", "");
		// Unregisters any earlier listener first. The call does nothing when isRunning is false.
		stopSimulation();
		corner1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_grey_hole_drag));
		corner2.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_grey_hole_drag));
		corner3.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_grey_hole_drag));
		corner4.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_grey_hole_drag));

		// On the first run xmax and ymax are still 0, so this places the ball at 0,0;
		// startSimulation sets the real bounds and recentres it.
		xPosition = xmax / 2;
		yPosition = ymax / 2;
		isTestStarted = 1;

		// startSimulation reads the layout's width and height, which a View reports as 0 until it
		// has been laid out; this post runs it later on the main thread.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				startSimulation();
				LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "startTest ", "startSimulation");
			}
		}, 500);
	}

	private void startSimulation() {

		LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "startSimulation ", "");
		if (checkSensorAvailable()) {
			mCustomDrawableView.setVisibility(View.VISIBLE);
			// get the area the ball can move in, leaving room for the ball's size
			xmax = rel.getWidth() - 30 * dpiValue;
			ymax = rel.getHeight() - 30 * dpiValue;
			xPosition = xmax / 2;
			yPosition = ymax / 2;
			// register the sensor listener to listen to the accelerometer sensor
			sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
					SensorManager.SENSOR_DELAY_GAME);
			isRunning = true;
		} else {
			// Without the sensor feature no listener is registered and isRunning stays false.
			showAlertFeatureNotSupported(mDataProvider.getTitle());

		}
	}

	@Override
	public void onPause() {
		LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onPause ", "");
		super.onPause();
		boolean wasRunning = isRunning;
		stopSimulation();
		// stopSimulation has just cleared isRunning, so setting it back to what it was marks a
		// running test as paused rather than stopped, and onResume re-registers the listener only
		// when this flag and isTestStarted == 1 both hold. A test already ended stays stopped.
		isRunning = wasRunning;
	}

	@Override
	public void onResume() {
		LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onResume ", "");
		super.onResume();
		// startSimulation recomputes the bounds and recentres the ball, so after a pause the ball
		// starts again from the middle.
		if (isRunning && isTestStarted == 1)
			startSimulation();
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.button_warehouse_result_sdk_fail) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "button_warehouse_result_sdk_fail ");
			if (mListener != null) {

				button_fail.setBackground(getResources().getDrawable(
						R.drawable.sdk_button_layout_fail_button_selected));
				button_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
				jsonUtil.setButtonShape(getContext(), button_fail);
				stopSimulation();
				// Reports failure with whichever corners were already reached.
				buildExecutionData(0, 106);
			}
		} else if (id == R.id.textView_sdk_skip) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick ", "textView_sdk_skip ");
			stopSimulation();
			if (mListener != null) {
				// The sensor is stopped even when there is no listener to tell about the skip.
				mListener.actionSkip(117);
			}
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			// get the change of the x and y values of the accelerometer
			yAcceleration = -event.values[1] * 10;
			xAcceleration = event.values[0] * 10;
			// update the ball position
			updateBall();
		}
	}

	private void updateBall() {
		// calculate the new speed of the ball
		float frameTime = this.frameTime;
		// The velocities are locals and are not written back, so each step uses the stored
		// xVelocity and yVelocity. With those at 0 and values[0] = 1: xAcceleration = 10,
		// velocityX = 6.66, xS = 6.66 / 2 * 0.666 ≈ 2.22, and xPosition drops by about 2.22 px.
		float velocityX = xVelocity + (xAcceleration * frameTime);
		float velocityY = yVelocity + (yAcceleration * frameTime);
		// calculate the new position of the ball
		float xS = (xVelocity + velocityX) / 2 * frameTime;
		float yS = (yVelocity + velocityY) / 2 * frameTime;
		xPosition -= xS;
		yPosition -= yS;

		// Clamping sets the coordinate to exactly 0 or the maximum, which lets the exact equality
		// corner tests below match.
		if (xPosition > xmax) {
			xPosition = xmax;
		} else if (xPosition < 0) {
			xPosition = 0;
		}
		if (yPosition > ymax) {
			yPosition = ymax;
		} else if (yPosition < 0) {
			yPosition = 0;
		}
		// when the ball reaches a corner, mark it and move the ball back to the centre

		if (xPosition == 0 && yPosition == 0) {
			xPosition = xmax / 2;
			yPosition = ymax / 2;
			flagArray[0] = true;
			corner1.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
		}

		if (xPosition == xmax && yPosition == 0) {
			xPosition = xmax / 2;
			yPosition = ymax / 2;
			flagArray[1] = true;
			corner2.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
		}

		if (xPosition == xmax && yPosition == ymax) {
			xPosition = xmax / 2;
			yPosition = ymax / 2;
			flagArray[2] = true;
			corner4.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));

		}

		if (xPosition == 0 && yPosition == ymax) {
			xPosition = xmax / 2;
			yPosition = ymax / 2;
			flagArray[3] = true;
			corner3.setBackgroundDrawable(getResources().getDrawable(R.drawable.sdk_green_tick_drag));
		}

		// True only once all four flags are set, whatever order the corners were reached in.
		boolean areAllTrue = true;
		for (boolean b : flagArray) {
			areAllTrue = areAllTrue && b;
		}
		if (areAllTrue) {
			if (isTestStarted != 2) {
				// Stopping first unregisters the listener, so no later event can report the result
				// a second time.
				stopSimulation();
				buildExecutionData(1, 3152);
				LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "updateBall ", " All Blocks are filled ");
			}
		}

	}

	private void stopSimulation() {
		// The isRunning guard keeps unregister calls matched to registrations, so repeated calls
		// from clicks, pauses and finishFragment are harmless.
		if (isRunning) {
			sensorManager.unregisterListener(this);
			isRunning = false;
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "stopSimulation ", "unregisterListener ");
		}
	}

	private void buildExecutionData(int status, int extraInfo) {
		// Maps each corner flag to its name. Note that LeftBottom is index 3 and RightBottom is
		// index 2.
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("LeftTop", flagArray[0]);
		hashMap.put("LeftBottom", flagArray[3]);
		hashMap.put("RightTop", flagArray[1]);
		hashMap.put("RightBottom", flagArray[2]);
		ResultBuilder resultBuilder = new ResultBuilder();
		Result result = resultBuilder.getResult(status, extraInfo, hashMap, null, mDataProvider.getTestID());
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + mDataProvider.getTestID(), "buildExecutionData", extraInfo + "");
		// With no listener attached, for example after finishFragment, the built result is
		// dropped.
		if (mListener != null) {
			mListener.ExecutionDone(result);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}


	@Override
	public void onComplete(Result result) {

	}

	@Override
	public void finishFragment() {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, " finishFragment", " ");
		try {
			dismissTextToSpeech();
			stopSimulation();
			// Clearing the listener stops later clicks or sensor events from reporting anything to
			// the host.
			mListener = null;
		} catch (Exception excp) {
			excp.printStackTrace();
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, " finishFragment", " Exception" + excp.getMessage());
		}
	}

	/*
	 * This view draws the ball on the screen
	 */
	public class CustomDrawableView extends View {

		public CustomDrawableView(Context context) {
			super(context);
			Bitmap bm = getBitmapFromVectorDrawable(getActivity(), R.drawable.sdk_drag_ball);
			// The ball is scaled to a 30 dp square, the same 30 * dpiValue margin that
			// startSimulation takes off the layout size.
			mBitmap = Bitmap.createScaledBitmap(bm, (int) (30 * dpiValue), (int) (30 * dpiValue), false);
		}

		@Override
		public void onDraw(Canvas canvas) {
			canvas.drawBitmap(mBitmap, xPosition, yPosition, null); // draw the ball at its current position
			// Invalidating from inside onDraw schedules another frame each time, so new positions
			// from sensor events are drawn without a separate redraw request.
			invalidate(); // Request to redraw.
		}

	}


}
