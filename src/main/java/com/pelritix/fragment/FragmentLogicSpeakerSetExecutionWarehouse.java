/*
 * Runs a speaker test that may start only once no headphones are connected. onActivityCreated
 * builds AppUtils, sets up the UI, then either asks for permissions or calls
 * showInstructionDialog. That method may start text-to-speech and then runs
 * checkHeadphoneConnection. While a headset is plugged in, a headset-plug BroadcastReceiver is
 * registered and a dialog that can't be cancelled asks the user to remove it. Both the unplug
 * broadcast and the OK button check again, and once the headset is gone they unregister the
 * receiver and call startTest. Results come into onComplete and are posted to the listener after
 * delayTime, and isResultSent makes sure only the first outcome is passed on.
 */
package com.pelritix.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.providers.RunLogicBuilder;
import com.pelritix.testlogic.TestClass;
import com.pelritix.util.AppUtils;

import java.util.Objects;

public class FragmentLogicSpeakerSetExecutionWarehouse extends ParentFragment implements View.OnClickListener {

	public static final String TAG = "FragSpeakerSetExcWH";
	public TextView textView_sdk_test_title,textView_sdk_test_instruction,textView_execution_second_info,textView_skip;
	public Button button_fail;
	public ImageView imageView_sdk_first_set_middle_icon;
	public View sdk_test_timer_include_layout;
	public LottieAnimationView animationView;

	public AlertDialog dialog;
	public AppUtils appUtils;
	public TestClass testLogicClass;
	public BroadcastReceiver broadcastReceiver;

	/**
	 * Takes the value 0 before the test starts (showInstructionDialog resets it), 1 after
	 * execute() returns, and 3 after finishFragment; onComplete ignores results once it is 3.
	 */
	public int isTestStarted = 0;
	/**
	 * isResultSent is set on every skip, error or delivered result. The delayed send in onComplete
	 * checks it, so a result that arrives after a skip or error is not forwarded.
	 */
	public boolean isResultSent = false, isPause = false ;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.sdk__execution_fragment_set_one_boh, container, false);
		try {
			Bundle bundle = getArguments();
			if (bundle != null) {
				mDataProvider = bundle.getParcelable("extra_input_action");
			}
			animationView = layout.findViewById(R.id.animationView);
			sdk_test_timer_include_layout = layout.findViewById(R.id.sdk_test_timer);

			imageView_sdk_first_set_middle_icon =  layout.findViewById(R.id.imageView_sdk_first_set_middle_icon);
			textView_sdk_test_title =  layout.findViewById(R.id.textView_sdk_test_title);
			textView_sdk_test_instruction = layout.findViewById(R.id.textView_sdk_test_instruction);
			// In this layout the second info text goes into the timer text view.
			textView_execution_second_info = layout.findViewById(R.id.textView_sdk_test_timer);

			button_fail = layout.findViewById(R.id.button_warehouse_result_sdk_fail);
			textView_skip = layout.findViewById(R.id.textView_sdk_skip);
			button_fail.setOnClickListener(this);
			textView_skip.setOnClickListener(this);
		} catch (Exception exp) {
			if (mListener != null) {
				// The flag is set before reporting the error so a later onComplete cannot report a
				// second outcome.
				isResultSent = true;
				mListener.fragmentError(exp);
			}
		}

		return layout;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		try {

			appUtils = new AppUtils(getActivity());
			initListner();
			setupUI();
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG + " " + mDataProvider.getTestID(), "onActivityCreated ", " ");
			if (mListener != null) {
				if (mDataProvider.isPermissionCheckNeeded()) {
					String[] permissionArray = mDataProvider.getPermission();
					mListener.RequestPermission(permissionArray);
				} else {
					showInstructionDialog();
				}
			}
		}catch (Exception  exp){
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "onActivityCreated ", "excp "+ exp.getMessage());
			if (mListener != null) {
				isResultSent = true;
				mListener.fragmentError(exp);
			}
		}

	}

	private void setupUI() {
	    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "setupUI ", " ");
        JsonUtil jsonUtil = new JsonUtil();
        // The same JsonUtil check decides whether the headphone dialog offers a Skip button.
        if(!jsonUtil.isSkipVisible(getContext())){
            textView_skip.setVisibility(View.INVISIBLE);
        }
        // Exactly one of the Lottie view and the static image is shown, and getDrawableID feeds
        // whichever one that is.
        if(mDataProvider.isLottieImage()) {
            imageView_sdk_first_set_middle_icon.setVisibility(View.GONE);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(mDataProvider.getDrawableID());
            animationView.setRepeatCount(LottieDrawable.INFINITE);
        }else {
            imageView_sdk_first_set_middle_icon.setVisibility(View.VISIBLE);
            animationView.setVisibility(View.GONE);
            imageView_sdk_first_set_middle_icon.setImageResource(mDataProvider.getDrawableID());
        }
        // The fail button stays hidden; onClick handles only the skip label.
        button_fail.setVisibility(View.INVISIBLE);
        textView_sdk_test_title.setText(mDataProvider.getTitle());
        textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
        textView_execution_second_info.setText(Objects.requireNonNull(getActivity()).getString(R.string.sdk__speaker_microphone_test_checking));
    }

    @Override
	public void showInstructionDialog() {
		// Both flags are reset, so every call starts the flow as not started and not paused.
		isPause = false;
		isTestStarted = 0;
		if (mDataProvider != null && mDataProvider.isTTSEnable()) {
			// Text-to-speech begins here and runs alongside the headphone check rather than before
			// it.
			initializeTTS(getActivity(), mDataProvider.getFirstInstructionMessage());
		}

		if(mDataProvider.getTestID() == 5008) {
			checkHeadphoneConnection();
		} else {
			checkHeadphoneConnection();
		}

	}

	private void registerHeadphoneBroadcastReceiver() throws Exception {

		// A broadcast with any state other than 1, including the default -1 when the extra is
		// missing, triggers dismissRemoveHeadphonesDialog, which checks the connection again
		// itself.
		broadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (Intent.ACTION_HEADSET_PLUG.equals(intent.getAction())) {
					int headphoneState = intent.getIntExtra("state", -1);
					Log.e("HEADSET_ISSUE", "receiver headphoneState "+headphoneState);
					if(headphoneState != 1){
						dismissRemoveHeadphonesDialog();
					}
				}
			}
		};

		IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
		// Every place that sets broadcastReceiver to null first unregisters it, so a non-null
		// field means the receiver is still registered with the activity.
		Objects.requireNonNull(getActivity()).registerReceiver(broadcastReceiver, filter);

	}

	private void versionNotsupoortedDialog(){

		AlertDialog.Builder builder = new AlertDialog.Builder(Objects.requireNonNull(getActivity()), R.style.AlertDialogStyle);
		builder.setCancelable(false);
		builder.setTitle(R.string.sdk__noise_cancellation_test_title);
		builder.setMessage(R.string.sdk__fingerprint_test_os_version_not_supported);

		builder.setPositiveButton(R.string.sdk__generic_ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The flag is set before skipping with code 112 so a later onComplete cannot also
				// send a result.
				isResultSent = true;
				if (mListener != null) {
					mListener.actionSkip(112);
				}
			}
		});
		builder.show();

	}

	public void checkHeadphoneConnection() {
		Log.e("HEADSET_ISSUE", "checkHeadphoneConnection");
		// If registering the receiver fails, the failure is only printed; the dialog is still
		// shown, and its OK button remains the way to check again.
		if (appUtils.isHeadphoneConnected()) {
			try {
				registerHeadphoneBroadcastReceiver();
			} catch (Exception e) {
				e.printStackTrace();
			}
			showHeadPhoneRemoveDialog();
		} else {
			try {
				LoggerSDK.getInstance().debugLog(getContext(),"DSDK-5614 FraglogicSpWh calling StartTest");
				// Exceptions from startTest are logged here and not reported to the listener.
				startTest();
			} catch (Exception exp) {
			    LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "checkHeadphoneConnection ", "excp "+ exp.getMessage());
				exp.printStackTrace();
			}
		}
	}

	public void showHeadPhoneRemoveDialog() {
		if (getActivity() != null) {
			// Any earlier dialog is dismissed so `dialog` always holds the single removal prompt
			// that the receiver path may dismiss.
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
			builder.setCancelable(false);
			builder.setTitle(mDataProvider.getHeadsetRemoveTitle());
			builder.setMessage(mDataProvider.getHeadsetRemoveMessage());
			builder.setPositiveButton(getString(R.string.sdk__generic_ok), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

					//if still headphone connected then show the popup
					AppUtils appUtils = new AppUtils(getActivity());

					// Pressing OK closes the dialog, so a headset still plugged in gets a new
					// dialog; otherwise the receiver is removed before the test starts so no later
					// plug event can reopen this flow.
					if(appUtils.isHeadphoneConnected()){
						showHeadPhoneRemoveDialog();
					}else{
						try {
							if (broadcastReceiver != null) {
								Objects.requireNonNull(getActivity()).unregisterReceiver(broadcastReceiver);
								broadcastReceiver = null;
							}
							startTest();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			});
			JsonUtil jsonUtil = new JsonUtil();
			if(jsonUtil.isSkipVisible(getContext())){
				// This reports the same skip code, 117, as the skip label in onClick.
				builder.setNegativeButton(getString(R.string.sdk__generic_skip), new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						isResultSent = true;
						if (mListener != null) {
							mListener.actionSkip(117);
						}
					}
				});
			}

			dialog = builder.create();
			dialog.show();

			// The buttons are styled after show(), since AlertDialog creates them only when the
			// dialog is shown.
			Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
			button.setAllCaps(true);
			Button btnNegative = dialog.getButton(AlertDialog.BUTTON_NEGATIVE);
			btnNegative.setAllCaps(true);
			Button btnNeutral = dialog.getButton(AlertDialog.BUTTON_NEUTRAL);
			btnNeutral.setAllCaps(true);
			new SDKColorConfig(getActivity()).applyColorToAlertButtons(dialog);
		}
	}


	/**
	 * Runs when the receiver gets an unplug broadcast. If AppUtils already reports no headset, it
	 * closes the dialog, unregisters the receiver and calls checkHeadphoneConnection, which then
	 * starts the test. Otherwise it checks once more after 300 ms. If the headset still counts as
	 * connected then, nothing happens until the next broadcast or the OK button.
	 */
	public void dismissRemoveHeadphonesDialog() {
		try {
			AppUtils appUtils = new AppUtils(getContext());
			if (!appUtils.isHeadphoneConnected()) {

				Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset not connected");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
				if (broadcastReceiver != null) {
					Objects.requireNonNull(getActivity()).unregisterReceiver(broadcastReceiver);
					broadcastReceiver = null;
				}
				checkHeadphoneConnection();
			} else {
				Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset  connected ");
				Handler handler = new Handler(Looper.getMainLooper());
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						AppUtils appUtils = new AppUtils(getContext());
						if(!appUtils.isHeadphoneConnected()){
							Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset not connected");
							if (dialog != null && dialog.isShowing()) {
								dialog.dismiss();
							}
							if (broadcastReceiver != null) {
								Objects.requireNonNull(getActivity()).unregisterReceiver(broadcastReceiver);
								broadcastReceiver = null;
							}
							checkHeadphoneConnection();
						} else {
							Log.e("HEADSET_ISSUE", "dismissRemoveHeadphonesDialog headset  connected ");
						}
					}
				}, 300);
			}
		} catch (Exception exp) {
		}
	}

	public void startTest() throws Exception {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "startTest ", " ");
		RunLogicBuilder runLogicBuilder = new RunLogicBuilder(getActivity());
		// When the builder has no test class for this ID, nothing runs; the outcome is marked sent
		// and the listener receives actionSkip(118).
		testLogicClass = runLogicBuilder.getTestClass(mDataProvider.getTestID(),true);
		if (testLogicClass != null) {
			testLogicClass.execute();
			isTestStarted = 1;
		} else {
			isResultSent = true;
			if (mListener != null) {
				mListener.actionSkip(118);
			}
		}
	}

	@Override
	public void onComplete(final Result result) {
		// Results are dropped after finishFragment (state 3) or when there is no listener.
		if (mListener != null && isTestStarted != 3) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "onComplete ", "isResultSent " + isResultSent);
			Handler handler = new Handler(Looper.getMainLooper());
			// The send is posted to the main looper after the inherited delayTime, and
			// isResultSent is checked inside the runnable. If two onComplete calls arrive within
			// the delay, the first runnable sets the flag and the second does nothing, and a skip
			// during the delay also stops the send.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!isResultSent) {
						isResultSent = true;
						if (mListener != null) {
							mListener.ExecutionDone(result);
						}
					}
				}
			}, delayTime);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "onComplete ", "isTestStarted " + isTestStarted);
		isPause = true;
		// Only a running test is stopped; onResume then builds a new one through startTest.
		if (isTestStarted == 1) {
			terminateLogicClassExecution();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "onResume ", "isPause, isTestStarted" + isPause + " "+isTestStarted);
		// Needs both a pause and a running test, so a first onResume after creation never starts a
		// test by itself.
		if (isPause && isTestStarted == 1) {
			isPause = false;
			try {
				startTest();
			} catch (Exception e) {
				e.printStackTrace();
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
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.textView_sdk_skip) {
			// The skip label stops any running test and marks the outcome as sent before reporting
			// code 117, so a late onComplete is not forwarded.
			terminateExecution();
			isResultSent = true;
			if (mListener != null) {
		        LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "onClick ", "textView_sdk_skip ");
				mListener.actionSkip(117);
			}
		}
	}

	private void terminateLogicClassExecution() {
		if (testLogicClass != null){
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "terminateLogicClassExecution ", "");
			testLogicClass.terminateExecution();
		}
	}

	@Override
	public void terminateExecution() {
		terminateLogicClassExecution();
	}

	@Override
	public void finishFragment() {
		try {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG , "finishFragment ", " ");
			if (testLogicClass != null) {
				testLogicClass = null;
			}
			// State 3 blocks onComplete and the pause and resume restarts, and clearing mListener
			// stops every later report.
			isTestStarted = 3;
			disposeListner();
			dismissTextToSpeech();
			mListener = null;
			// The headset receiver is unregistered so no plug broadcast reaches this fragment
			// after it finishes.
			if (broadcastReceiver != null){
				Objects.requireNonNull(getActivity()).unregisterReceiver(broadcastReceiver);
				broadcastReceiver = null;
			}
		} catch (Exception exp) {
			exp.printStackTrace();
		}
	}

}
