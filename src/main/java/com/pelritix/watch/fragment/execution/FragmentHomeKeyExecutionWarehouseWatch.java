/*
 * Runs a home-key test. It registers a receiver for the close-system-dialogs broadcast and records
 * when the broadcast's reason is the home key. When the fragment resumes after such a press, it
 * unregisters the receiver and reports a pass through the listener after a fixed delay. The test
 * starts from onActivityCreated when no permission is needed, and otherwise through
 * startExecution; both paths go through checkGestureSetup, which sets isTestStarted and registers
 * the receiver. Fail and skip clicks and finishFragment unregister the receiver before reporting
 * or detaching.
 */
package com.pelritix.watch.fragment.execution;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.communicator.Result;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.LibConstants;

import java.util.ArrayList;

public class FragmentHomeKeyExecutionWarehouseWatch extends ParentFragment implements View.OnClickListener {

	public static final String TAG = "FrHomeKeyWatch";
	public boolean isPause = false;
	public boolean isReceiverRegistered = false;

	public ArrayList<String> deviceModel;
	public TextView textView_sdk_test_instruction_2;
	public TextView textView_skip;
	public ImageView button_warehouse_result_sdk_fail;
	public View sdk_test_timer_include_layout;
	public LottieAnimationView animationView;
	public boolean isTestStarted;
	public boolean isUserNavigateToSetting = false;
	public IntentFilter filter;
	public HomeReceiver homeReceiver;
	public Result result;
	/**
	 * Set by HomeReceiver, then read and cleared in onResume.
	 */
	public boolean isHomeKeyPressed;
	public JsonUtil jsonUtil;
	public boolean isGestureSet = false;

	/**
	 * An inner class, so that onReceive can write the fragment's isHomeKeyPressed. Only a
	 * close-system-dialogs intent whose reason extra equals homekey sets the flag; recent apps,
	 * other reasons or a missing reason change nothing.
	 */
	public class HomeReceiver extends BroadcastReceiver {

		public final String SYSTEM_DIALOG_REASON_KEY = "reason";
		public final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
		public final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			String reason;
			if (action != null && action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
				reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
				// The null check is needed because a switch on a null String throws
				// NullPointerException.
				if (reason != null) {
					switch (reason) {
						case SYSTEM_DIALOG_REASON_HOME_KEY:
							isHomeKeyPressed = true;
							break;
						case SYSTEM_DIALOG_REASON_RECENT_APPS:
							break;
					}
				}
			}
		}
	}

	public FragmentHomeKeyExecutionWarehouseWatch() {
		jsonUtil = new JsonUtil();
	}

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
			// On these models, onResume only calls registerHomeReceiver instead of restarting the
			// whole setup. The list is built before the permission branch, because a test started
			// through startExecution after the grant reaches onResume too.
			deviceModel = new ArrayList<>();
			deviceModel.add("LYA-L29");
			deviceModel.add("Redmi 7A");
			deviceModel.add("Redmi 8A Dual");
			deviceModel.add("Redmi Note 5 Pro");

			if (mListener != null) {
				// With a permission required, the receiver is not registered here, and the test
				// waits for startExecution.
				if (mDataProvider.isPermissionCheckNeeded()) {
					String[] permission = mDataProvider.getPermission();
					mListener.RequestPermission(permission);
				} else {
					checkGestureSetup();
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
		// The instruction is a fixed string resource, not the info text from mDataProvider.
		textView_sdk_test_instruction_2.setText(getActivity().getString(R.string.watch_sdk__home_key_test_executionscreen_primaryinfo));
	}

	@Override
	public void showInstructionDialog() {
		// Only starts text-to-speech; the test itself is armed by checkGestureSetup.
		if ( mDataProvider!=null && mDataProvider.isTTSEnable()) {
			initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
		}
	}

	public void startExecution() {
		checkGestureSetup();
	}

	private void checkGestureSetup() {
		isUserNavigateToSetting = false;
		// onResume checks isTestStarted before treating a return to the screen as part of the
		// test.
		isTestStarted = true;
		registerHomeReceiver();

	}

	private void registerHomeReceiver() {
		try {
			// Runs only while homeReceiver is null, so a repeated call, for example from onResume,
			// does not register a second receiver.
			if (homeReceiver == null) {
				LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerHomeReceiver ", " ");
				homeReceiver = new HomeReceiver();
				filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
				isReceiverRegistered = true;
				Log.e("BMS_JENKINS_BUILD", "registerHomeReceiver build version " + Build.VERSION.SDK_INT);
				// From API 33 (TIRAMISU) the receiver is registered through ContextCompat with
				// RECEIVER_NOT_EXPORTED; older versions use the plain Activity call.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
					Log.e("BMS_JENKINS_BUILD", "registerHomeReceiver latest ");
					ContextCompat.registerReceiver(getActivity(), homeReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
				} else {
					Log.e("BMS_JENKINS_BUILD", "registerHomeReceiver old ");
					getActivity().registerReceiver(homeReceiver, filter);
				}

			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "registerHomeReceiver ", "Exception " + e.getMessage());

		}
	}

	@Override
	public void onPause() {
		super.onPause();
		isPause = true;
	}

	@Override
	public void onResume() {
		super.onResume();
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume ", "isPause, isTestStarted, isHomeKeyPressed " + isPause + " " + isTestStarted + " " + isHomeKeyPressed);

		// Only a resume that follows a pause during a started test is handled; a first resume,
		// with isPause still false, does nothing.
		if (isPause && isTestStarted) {
			if (isHomeKeyPressed) {
				// The flag, the receiver and isTestStarted are cleared before posting, so a second
				// resume before the delayed callback runs does not report again.
				isHomeKeyPressed = false;
				unregisterHomeReceiver();
				isTestStarted = false;
				// The pass is posted after LibConstants.KEY_TEST_COMPLETION_DELAY and is skipped
				// if finishFragment has cleared mListener in the meantime.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						if (mListener != null) {
							mListener.actionEPass(202);
						}
					}
				}, LibConstants.KEY_TEST_COMPLETION_DELAY);

			} else {
				// Without a home press the test stays armed. Listed models only re-register the
				// receiver, while all others rerun checkGestureSetup, which also resets
				// isUserNavigateToSetting and isTestStarted.
				if (deviceModel.contains(Build.MODEL)) {
					registerHomeReceiver();
				} else {
					checkGestureSetup();
				}
			}
		}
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
		if (view.getId() == R.id.button_warehouse_result_sdk_fail) {
			// Unregistering before reporting keeps a later home press from being recorded after a
			// fail or skip.
			unregisterHomeReceiver();
			LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG, "onClick ", "button_warehouse_result_sdk_fail ");
			if (mListener != null) {
				mListener.actionEFail(106);

			}
		}
		if (view.getId() == R.id.textView_sdk_skip) {
			unregisterHomeReceiver();
			LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG, "onClick ", "textView_sdk_skip ");
			if (mListener != null) {
				mListener.actionSkip(117);

			}
		}
	}

	/**
	 * Method to unregister home key broadcast receiver
	 */
	private void unregisterHomeReceiver() {
		// Exceptions are swallowed, including the IllegalArgumentException Android throws for a
		// receiver that is not registered, so repeated calls from the click and finish paths do
		// not throw.
		try {
			if (homeReceiver != null) {
				LoggerSDK.getInstance().log(getContext(), Log.INFO,  TAG, "unregisterHomeReceiver ", " ");
				getActivity().unregisterReceiver(homeReceiver);
			}
		} catch (Exception ex) { }
	}


	@Override
	public void finishFragment() {
		try {
			unregisterHomeReceiver();
			isTestStarted = false;
			dismissTextToSpeech();
			// mListener is cleared after unregistering, so a delayed pass callback still pending
			// sends nothing.
			mListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
