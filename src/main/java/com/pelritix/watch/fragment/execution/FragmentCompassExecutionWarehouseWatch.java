/*
 * Runs a compass check on a watch. After a one-second delay it listens to the orientation sensor,
 * or to the accelerometer and magnetic field sensors when no orientation sensor is listed, and
 * reports a pass through the listener once a reading meets the pass rule. The start path is
 * onActivityCreated, then showInstructionDialog, checkSensorAvailability and rotateCompassNow.
 * Every exit goes through unregisterSensorListener, which also cancels the delayed start. Two mode
 * flags choose which branch of onSensorChanged runs, and isResultSend and isPause stop a reading
 * from passing after a fail or skip click or while paused.
 */
package com.pelritix.watch.fragment.execution;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.ResultBuilder;
import com.pelritix.util.AppUtils;

import java.util.List;

public class FragmentCompassExecutionWarehouseWatch extends ParentFragment implements View.OnClickListener
		, SensorEventListener {

	public static final String TAG = "FrCompassWatch";
	/**
	 * Set in onPause and cleared in onResume; while it is true, no sensor reading can produce a
	 * pass.
	 */
	public boolean isPause = false;
	public List<Sensor> sensorList = null;
	/**
	 * Becomes true once rotateCompassNow registers listeners in either branch;
	 * unregisterSensorListener only calls the sensor manager while it is true.
	 */
	public boolean sensorRunning = false;
	public SensorManager sensorManager;
	public int sensorValue = 0;
	/**
	 * Set by the fail and skip clicks so that a sensor event arriving late cannot also report a
	 * pass.
	 */
	public boolean isResultSend;
	public TextView textView_sdk_test_instruction_2;
	public TextView textView_skip;
	public ImageView button_warehouse_result_sdk_fail;
	public Dialog dialog;
	public boolean isTestStarted;
	/**
	 * Mode flags read by onSensorChanged: the first selects the orientation-sensor rule and the
	 * second the accelerometer and magnetometer rule. rotateCompassNow sets exactly one of them,
	 * and the unregister and error paths clear both.
	 */
	public boolean isCompassTestActive;
	public boolean isCompassTestNewLogicActive;
	private Handler compassHandler;
	/**
	 * Latest accelerometer and magnetometer readings. Each event overwrites only its own array, so
	 * the rotation matrix combines the newest value from each sensor.
	 */
	public final float[] mGData = new float[3];
	public final float[] mMData = new float[3];
	/**
	 * Rotation and inclination matrices for getRotationMatrix, which accepts 9- or 16-element
	 * arrays; mOrientation receives azimuth, pitch and roll in radians.
	 */
	public final float[] mR = new float[16];
	public final float[] mI = new float[16];
	public final float[] mOrientation = new float[3];

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater
				.inflate(
						R.layout.watch_sdk__execution_fragment_set_one_skipfail_option_boh,
						container, false);

		// Any failure while looking up views or setting click listeners, such as a missing view,
		// goes to the listener's fragmentError and does not crash inflation.
		try {
			Bundle args = getArguments();
			if (args != null) {
				mDataProvider = args.getParcelable("extra_input_action");
			}
			textView_sdk_test_instruction_2 = view.findViewById(R.id.textView_sdk_test_instruction_2);
			textView_skip = view.findViewById(R.id.textView_sdk_skip);
			button_warehouse_result_sdk_fail = view.findViewById(R.id.button_warehouse_result_sdk_fail);

			button_warehouse_result_sdk_fail.setOnClickListener(this);
			textView_skip.setOnClickListener(this);

		} catch (Exception ex) {
			if (mListener != null) {
				mListener.fragmentError(ex);
			}
		}

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {
			LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", " ");

			setupUI();
			if (mListener != null) {
				// When a permission is required, the sensor check is not started here; only the
				// other branch continues into showInstructionDialog and so into
				// checkSensorAvailability. With no listener, neither branch runs.
				if (mDataProvider.isPermissionCheckNeeded()) {
					String[] permission = mDataProvider.getPermission();
					mListener.RequestPermission(permission);
				} else {
					showInstructionDialog();
				}
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", "Exception " + e.getMessage());

			if (mListener != null) {
				mListener.fragmentError(e);
			}
		}
	}

	private void setupUI() {
		textView_sdk_test_instruction_2.setText(mDataProvider.getInfoText());
	}

	@Override
	public void showInstructionDialog() {
		if (mDataProvider != null && mDataProvider.isTTSEnable()) {
			initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
		}

		// The sensor check starts whether or not text-to-speech was started.
		checkSensorAvailability();
	}


	/**
	 * Method to check compass sensor
	 */
	public final void checkSensorAvailability() {

		// If the device lacks the feature AppUtils checks for, no listener is ever registered and
		// the unsupported-feature alert is shown instead.
		if (new AppUtils(getActivity()).isFeatureSupportedOnDevice(getActivity(), 3003)) {
			//sensor available
			sensorManager = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
			// Only the list is fetched now. Registration waits for the delayed rotateCompassNow
			// call, and unregisterSensorListener removes that pending callback if the test ends
			// first.
			sensorList = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
			// register the sensor listener after a short delay
			compassHandler = new Handler();
			compassHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					rotateCompassNow();
				}
			}, 1000);
		} else {
			unregisterSensorListener();
			showAlertFeatureNotSupportedWatch(mDataProvider.getTitle(), dialog);
		}
	}

	/**
	 * This method registers the sensor listener
	 */
	private void rotateCompassNow() {
		LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "rotateCompassNow", "");
		try {

			// A non-empty orientation list uses its first sensor; an empty or null list falls
			// through to the accelerometer and magnetometer path.
			if (sensorList != null && sensorList.size()>0) {
				sensorRunning = true;
				isCompassTestActive = true;
				isCompassTestNewLogicActive = false;
				LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "rotateCompassNow", "registering sensor");
				sensorManager.registerListener(this, sensorList.get(0), SensorManager.SENSOR_DELAY_GAME);
			} else {
				// sensorRunning is set in this branch too, so that unregisterSensorListener can
				// later remove the two listeners registered below.
				sensorRunning = true;
				LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "rotateCompassNow", "sensor not initiated ");
				if (sensorList != null) {
					LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "rotateCompassNow", "compass sensor not null ");
					LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "rotateCompassNow", "compass sensor size " + sensorList.size());
				}

				isCompassTestActive = false;
				isCompassTestNewLogicActive = true;
				LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "rotateCompassNow ", "Compass Test sensorList is null fetching values using new logic ");

				Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
				Sensor mag = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
				// register listener
				sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
				sensorManager.registerListener(this, mag, SensorManager.SENSOR_DELAY_GAME);

			}

		} catch (Exception e) {
			e.printStackTrace();
			// Any failure during registration ends the test through errorResult, which reports a
			// skip.
			errorResult(e);
		}

	}


	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
		LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onPause", "");
	}

	@Override
	public void onResume() {
		super.onResume();
		LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onResume", "");
		isPause = false;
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
	public void onClick(View view) {
		// Fail and skip both stop the sensors and set isResultSend before reporting, so a sensor
		// event that arrives afterwards cannot send a second, passing result.
		if (view.getId() == R.id.button_warehouse_result_sdk_fail) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG, "onClick ", "button_warehouse_result_sdk_fail ");

			unregisterSensorListener();
			isResultSend = true;
			if (mListener != null) {
				mListener.actionEFail(106);
			}
		}
		if (view.getId() == R.id.textView_sdk_skip) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG, "onClick ", "textView_sdk_skip ");
			unregisterSensorListener();
			isResultSend = true;
			if (mListener != null) {
				mListener.actionSkip(117);
			}
		}

	}

	@Override
	public void terminateExecution() {
		// Stops the sensors only and does not report any result.
		unregisterSensorListener();
	}

	/**
	 * This method to unregister sensor listener
	 */
	public final void unregisterSensorListener() {
		LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "unregisterSensorListener", "");
		try {
			if (compassHandler != null) {
				// Removing all pending callbacks cancels the one-second delayed registration if it
				// has not run yet.
				compassHandler.removeCallbacksAndMessages(null);
			}
			if (sensorRunning) {
				// The null check covers the unsupported-feature path, where no sensor manager was
				// obtained.
				if (sensorManager != null) {
					sensorRunning = false;
					isCompassTestActive = false;
					isCompassTestNewLogicActive = false;
					sensorManager.unregisterListener(this);
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void finishFragment() {
		try {
			isTestStarted = false;
			unregisterSensorListener();
			dismissTextToSpeech();
			// mListener is cleared last, so any sensor event delivered afterwards finds no
			// listener and sends nothing.
			mListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {

		LoggerSDK.getInstance().debugLog(getActivity(), "FrCompassWatch onSensorChanged");
		LoggerSDK.getInstance().debugLog(getActivity(), "FrCompassWatch onSensorChanged isCompassTestActive "+ isCompassTestActive + " isCompassTestNewLogicActive " + isCompassTestNewLogicActive);

		// The orientation azimuth is in degrees from 0 to 360 and is rounded first. For example,
		// 358.4 becomes 358 and passes, 4.6 becomes 5 and fails, and exactly 0 is excluded, so
		// only headings just either side of north pass.
		if (isCompassTestActive){
			if (event != null && event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
				int val = Math.round(event.values[0]);
				sensorValue = val;
				LoggerSDK.getInstance().debugLog(getActivity(), "FrCompassWatch old logic onSensorChanged value " + val);
				if(val != 0 && (val > 355 || val < 5) && !isResultSend && !isPause){

					// Unregistering before reporting clears the mode flags, so further events skip
					// this block.
					unregisterSensorListener();
					LoggerSDK.getInstance().log(getActivity(), Log.INFO, "FragmentCompassExecutionWarehouse", "onSensorChanged","unregisterSensorListner");

					if(mListener!=null){
						Result result = new ResultBuilder().getResult(10001, 0, sensorValue,null,mDataProvider.getTestID());
						mListener.ExecutionDone(result);
						LoggerSDK.getInstance().log(getActivity(), Log.INFO, "FragmentCompassExecutionWarehouse", "onSensorChanged"," Sensor Value "+val);

					}

				}

			}
		}


		// compass test using accelerometer and magnetic field sensors
		if (isCompassTestNewLogicActive) {
			LoggerSDK.getInstance().debugLog(getActivity(), "compass test onSensorChanged using new logic === ");
			try {
				// type stays 0 when the event or its sensor is null. That lands in the default
				// case, which ends the test with a skip before event.values is read.
				int type = 0;
				if(event != null && event.sensor != null) {
					type = event.sensor.getType();
				} else {
					if(event == null){
						LoggerSDK.getInstance().debugLog(getActivity(), "compass test onSensorChanged using new logic event is null ");
					} else{
						LoggerSDK.getInstance().debugLog(getActivity(), "compass test onSensorChanged using new logic event.sensor is null ");
					}
				}

				LoggerSDK.getInstance().debugLog(getActivity(), "compass test onSensorChanged type " + type);
				float[] data = new float[3];

				switch (type) {
					case Sensor.TYPE_ACCELEROMETER:
						data = mGData;
						break;
					case Sensor.TYPE_MAGNETIC_FIELD:
						data = mMData;
						break;
					default:
						LoggerSDK.getInstance().debugLog(getActivity(), "compass test onSensorChanged using new logic type case not matched");
						isCompassTestActive = false;
						isCompassTestNewLogicActive = false;
						unregisterSensorListener(); // unregister the compass sensor

						if (mListener != null) {
							mListener.actionSkip(113);
						}
						return;
				}
				// Copies x, y and z into the field chosen above, so the value survives until the
				// next event from the other sensor.
				for (int i = 0; i < 3; i++) {
					data[i] = event.values[i];
				}
				SensorManager.getRotationMatrix(mR, mI, mGData, mMData);
				SensorManager.getOrientation(mR, mOrientation);
				SensorManager.getInclination(mI);
				// azimuth in degrees
				int val = Math.abs(Math.round(mOrientation[0] * 57.29578F));
				LoggerSDK.getInstance().debugLog(getActivity(), "Campass test new logic val "+ val);
				sensorValue = val;
				// Any non-zero heading passes here, unlike the near-north window of the
				// orientation branch; a rounded 0 keeps listening.
				if(val > 0 && !isResultSend && !isPause){

					unregisterSensorListener();
					LoggerSDK.getInstance().debugLog(getActivity(),"FrCompassWatch new logic onSensorChanged condition pass matched ");
					if(mListener!=null){
						Result result = new ResultBuilder().getResult(10001, 0, sensorValue,null,mDataProvider.getTestID());
						mListener.ExecutionDone(result);
						LoggerSDK.getInstance().log(getActivity(), Log.INFO, TAG, "onSensorChanged for value"," Sensor Value "+val);

					}

				}

			} catch (Exception e) {
				e.printStackTrace();
				errorResult(e);

			}
		}
	}

	/**
	 * Method to send error response in case of any exception
	 *
	 * @param e the exception that occurred
	 */
	public final void errorResult(Exception e) {
		// Shared by registration and event-handling failures. It clears both mode flags even when
		// unregisterSensorListener skipped them because sensorRunning was false, so
		// onSensorChanged ignores any later events.
		LoggerSDK.getInstance().debugLog(getActivity(), "compass test onSensorChanged using new logic exception " + e.getMessage());
		unregisterSensorListener();
		isCompassTestActive = false;
		isCompassTestNewLogicActive = false;

		if (mListener != null) {
			mListener.actionSkip(118);
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int i) {

	}

}
