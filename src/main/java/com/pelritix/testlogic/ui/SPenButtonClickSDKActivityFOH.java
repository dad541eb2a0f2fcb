/*
 * Runs an S Pen button check as a full-screen step and hands a pass, fail or skip result back to
 * the screen that launched it. onCreate builds the views, then startTest checks device support and
 * connects to the pen remote service. A button-down event from the registered listener passes the
 * test, as does a stylus-button hover that is already recorded when the test restarts. The Next
 * button opens a confirmation dialog whose answers fail, skip or restart the test. Every outcome
 * goes through buildTestResult, which the isTestStarted flag lets run once; it disconnects the
 * pen, then returns the Result and finishes.
 */
package com.pelritix.testlogic.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.SDKColorConfig;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.JsonUtil;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.util.AppUtils;
import com.samsung.android.sdk.penremote.ButtonEvent;
import com.samsung.android.sdk.penremote.SpenEvent;
import com.samsung.android.sdk.penremote.SpenEventListener;
import com.samsung.android.sdk.penremote.SpenRemote;
import com.samsung.android.sdk.penremote.SpenUnit;
import com.samsung.android.sdk.penremote.SpenUnitManager;

public class SPenButtonClickSDKActivityFOH extends SDKContainerActivity {

	public static final String TAG = "SPenButton";

	public final String USER_ACTION = "USER_ACTION";
	/**
	 * Only startTest assigns this, setting it to INIT.
	 */
	public SPenButtonClickSDKActivityFOH.TestExecution testExecution;

	public SpenRemote spenRemote;
	public SpenUnitManager mSpenUnitManager;

	/**
	 * 0 - initial
	 * 1 - start test performed
	 * 2 - testdone
	 */
	public int isTestStarted = 0;
	/**
	 * Set by onPause only while a test is running (isTestStarted is 1), and read by onResume to
	 * decide whether to restart; onResume clears it.
	 */
	public boolean isPause = false;

	public LottieAnimationView animationView;
	public JsonUtil jsonUtil = new JsonUtil();
	public Button buttonView_sdk_next;
	public TextView textView_sdk_skip;

	/**
	 * Holds whichever dialog was built last, the not-available one or the confirmation one, so
	 * onResume can avoid restarting while it is on screen.
	 */
	public AlertDialog dialog;
	/**
	 * True while the confirmation dialog waits for an answer; each of its buttons clears it before
	 * acting.
	 */
	public boolean isConfirmationPopUpShown = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.sdk__execution_activity_s_button_foh);

		// On edge-to-edge layouts the root view is padded top and bottom by the system bar insets,
		// so content is not drawn under the bars; left and right padding stay at zero.
		if (new JsonUtil().isEdgeToEdgeSupported(this)) {
			WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
			ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.sdk_layout_s_pen_parent), new OnApplyWindowInsetsListener() {
				@NonNull
				@Override
				public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
					Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
					v.setPadding(0, systemBars.top, 0, systemBars.bottom);
					return insets;
				}
			});
		}
		// Any failure in setup or in starting the test ends here in a dialog, and the activity
		// stays open with no result set.
		try {
			initialise();
			startTest();

		} catch (Exception e) {
			exception("onCreate", e);
		}
	}

	public void initialise() throws Exception {
		try {
			updateToolBar();
			TextView title = findViewById(R.id.textView_sdk_test_title);
			TextView infoView = findViewById(R.id.textView_sdk_test_instruction);
			buttonView_sdk_next = findViewById(R.id.button_sdk_next);
			textView_sdk_skip = findViewById(R.id.textView_sdk_skip);
			buttonView_sdk_next.setBackgroundResource(R.drawable.sdk_button_secondary_button_layout);
			buttonView_sdk_next.setTextColor(getResources().getColor(R.color.primary_color));
			// Next does not pass the test; it asks the user whether the pen is damaged.
			buttonView_sdk_next.setOnClickListener(v -> onClickNext());
			linearLayout_sdk_back_title.setVisibility(View.INVISIBLE);
			textView_sdk_skip.setOnClickListener(v -> onSkip());

			ImageView imageView_sdk_back = findViewById(R.id.imageView_sdk_back);
			AppUtils utils = new AppUtils(this);
			int colorBlack = getResources().getColor(R.color.sdk_back_button_color);
			// The back arrow takes the configured preference color only when execution mode is 0
			// and color configuration is enabled, with transparent as the default if the
			// preference is missing; otherwise the resource color is used.
			imageView_sdk_back.setColorFilter(new JsonUtil().getExecutionMode(this) == 0 && new JsonUtil().isColorConfigurable(this) ? utils.getPrefInt("sdk_back_button_color", Color.TRANSPARENT) : colorBlack);

			mRequestPermissionHandler = new SDKPermissionHandler();

			animationView = findViewById(R.id.animationView);
			animationView.setAnimation(R.raw.s_pen_button);
			animationView.setRepeatCount(LottieDrawable.INFINITE);
			// Hover events on the whole content view go to hoverListener, which records stylus
			// button presses made while the pen hovers.
			findViewById(android.R.id.content).setOnHoverListener(hoverListener);

			title.setText(getString(R.string.sdk__s_pen_button_test_title));
			jsonUtil.setButtonShape(this,buttonView_sdk_next);
			infoView.setText(getString(R.string.sdk__s_pen_test_button_click_primaryinfo));
			buttonView_sdk_next.setTag("yesnobutton");
			title.setTag("titletext");

			updateColorConfig();

		} catch (Exception e) {
			// Rethrows so onCreate shows the error and skips startTest when the screen could not be set up.
			throw e;
		}
	}

	/**
	 * Marks the test as running, so onPause will disconnect and flag a restart. Feature code 2008
	 * decides between connecting to the pen and a dialog that ends the test with result 2 and
	 * reason 113.
	 */
	private void startTest() {
		isTestStarted = 1;
		testExecution = SPenButtonClickSDKActivityFOH.TestExecution.INIT;

		if (new AppUtils(this).isFeatureSupportedOnDevice(this, 2008)) {
			initialiseSPen();
		} else {
			showSensorNotAvailableDialog(getString(R.string.sdk__s_pen_test_title));
		}

	}

	/**
	 * Connects when not already connected, then checks for an earlier press; this is how a hover
	 * press turns into a pass on a later restart. Errors are only printed, so a failed setup
	 * leaves the screen waiting for Next or Skip.
	 */
	private void initialiseSPen() {
		try {
			spenRemote = SpenRemote.getInstance();
			if (spenRemote!=null) {
				spenRemote.setConnectionStateChangeListener(new SpenRemote.ConnectionStateChangeListener() {
					@Override
					public void onChange(int newState) {
						Log.i(TAG, "Connection State = " + newState);
					}
				});
			} else {
				Log.e(TAG, "initialiseSPen spenremote null");
			}
			if (!spenRemote.isConnected()) {
				connectToSpenRemote();
			}

			// A recorded press passes at once; the reason 118 given here is replaced by 2852 in
			// buildTestResult because the result maps to 1.
			if(samsungSdkButtonPressState || hoverStylusButtonPressState) {
				Log.d(TAG, "BUTTON : Pressed");
				buildTestResult(10001, 118, null, null);

			}

		} catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * onSuccess keeps the unit manager so buildTestResult can unregister later, and listens to
	 * unit 0 for button events. onFailure only logs, which leaves the test waiting for user input.
	 */
	public SpenRemote.ConnectionResultCallback connectionResultCallback = new SpenRemote.ConnectionResultCallback() {
		@Override
		public void onSuccess(SpenUnitManager spenDeviceList){
			Log.d(TAG, "onConnected");
			mSpenUnitManager = spenDeviceList;
			SpenUnit mButtonUnit = mSpenUnitManager.getUnit(0);
			mSpenUnitManager.registerSpenEventListener(mButtonEventListener, mButtonUnit);
			mSpenUnitManager.getUnit(1);
		}
		@Override
		public void onFailure(int errorCode){
			Log.d(TAG, "onFailure "+ errorCode);
		}
	};

	/**
	 * Both flags are only ever set to true and never cleared, so once a press is seen, any later
	 * startTest passes immediately.
	 */
	public boolean samsungSdkButtonPressState = false;
	public boolean hoverStylusButtonPressState = false;

	public SpenEventListener mButtonEventListener = new SpenEventListener(){
		@Override
		public void onEvent(SpenEvent event) {
			// Only ACTION_DOWN counts. The first one ends the test as a pass, and
			// buildTestResult's guard ignores any that follow.
			ButtonEvent buttonEvent = new ButtonEvent(event);
			int action = buttonEvent.getAction();
			if ( action == ButtonEvent.ACTION_DOWN ) {

				Log.d(TAG, "BUTTON : Pressed");
				samsungSdkButtonPressState = true;
				buildTestResult(10001, 2852, null, null);
			}
		}
	};

	/**
	 * Connecting is asynchronous, and its outcome arrives in connectionResultCallback. Both
	 * Exception and Error are caught and printed, so neither ends the activity.
	 */
	private void connectToSpenRemote() {
		try {
			if(spenRemote.isConnected()) {
				return ;
			}
			if (spenRemote != null) {
				spenRemote.connect(this, connectionResultCallback);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		catch (java.lang.Error e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false so hover events are not consumed. A press seen here does not end the test by
	 * itself; initialiseSPen picks it up the next time startTest runs.
	 */
	public View.OnHoverListener hoverListener = new View.OnHoverListener() {
		@Override
		public boolean onHover(View v, MotionEvent event) {
			if (isStylusButtonPressed(event)) {
				hoverStylusButtonPressState = true;
				Log.d(TAG, "Button Pressed");
			}
			return false;
		}};

	/**
	 * Only the first pointer is checked, and the button state must equal the primary stylus button
	 * exactly, so a press that also holds another button does not count.
	 */
	private boolean isStylusButtonPressed(MotionEvent e) {
		if (e.getToolType(0) == MotionEvent.TOOL_TYPE_STYLUS) {
			return e.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY;
		} else {
			return false;
		}
	}

	/**
	 * Same outcome as answering Yes in the confirmation dialog: result 0, reason 106.
	 */
	private void onFail() {
		buildTestResult(10002, 106, null, null);
	}

	private void onClickNext() {
		showConfirmDialog();
	}

	/**
	 * Code 10004 maps to result 2 in getTestResult; the reason is 117.
	 */
	private void onSkip() {
		buildTestResult(10004, 117, null, null);
	}


	/**
	 * Finishes with result code 0 and an empty intent, set on the parent when this activity is
	 * embedded, so no Result extra reaches the caller.
	 */
	@Override
	public void closeAll() {
		Intent mIntent = new Intent();
		if (getParent() == null) {
			setResult(0, mIntent);
		} else {
			getParent().setResult(0, mIntent);
		}
		finish();
	}

	/**
	 * The dialog cannot be cancelled, and its OK button only closes it.
	 */
	public void exception(String method, Exception e) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		builder.setCancelable(false);
		builder.setTitle("Exception on method - " + method);
		builder.setMessage(e.getMessage());
		builder.setPositiveButton(getString(R.string.sdk__generic_ok), (dInterface, which) -> {

		});

		AlertDialog dialog = builder.create();
		dialog.show();
		new SDKColorConfig(this).applyColorToAlertButtons(dialog);
	}

	/*
	 * Builds the test result once and returns it to the caller.
	 */
	private void buildTestResult(int result, int reason, Object Ids, Exception e) {

		// Setting isTestStarted to 2 first turns every later call into a no-op, so whichever comes
		// first wins: the pen event, a dialog answer or skip. Disconnect errors are only logged,
		// so the result is still returned.
		if (isTestStarted != 2) {
			isTestStarted = 2 ;

			Log.e(TAG, "Buildresult called");
			try {
				spenRemote.disconnect(this);
				if (mSpenUnitManager != null) {
					SpenUnit mButtonUnit = mSpenUnitManager.getUnit(0);
					mSpenUnitManager.unregisterSpenEventListener(mButtonUnit);
				}
			} catch (Exception e1) {
				Log.e(TAG, "BuildResult exception" + e1.getMessage());
			}

			// Example: (10002, 106) gives test id 2063 with result 0 and reason 106, while (10001,
			// 118) gives result 1 and reason 2852, because every pass is reported with 2852.
			Result testOut = new Result();
			testOut.setTestId(2063);
			int testResult = getTestResult(result);
			testOut.setTestResult(testResult);
			testOut.setReasonCode(reason);
			testOut.setException(e);

			if (testResult == 1) {
				testOut.setTestResult(1);
				testOut.setReasonCode(2852);
			}

			try {
				// An exception here is swallowed, and because isTestStarted is already 2 no second
				// attempt is made.
				returnResult(testOut, false, false);
			} catch (Exception e1) {
			}
		}
	}

	/**
	 * Sends the Result with the two fatal-dialog flags, which buildTestResult always passes as
	 * false, and finishes with RESULT_OK on this activity or on its parent.
	 */
	private void returnResult(Result result, boolean isFatalDialogShown, boolean isFatalDialogAnswered) {
		Intent mIntent = new Intent();
		mIntent.putExtra("execution_output", result);
		mIntent.putExtra("FATAL_DIALOG_SHOWN", isFatalDialogShown);
		mIntent.putExtra("FATAL_DIALOG_RESPONSE", isFatalDialogAnswered);
		if (getParent() == null) {
			setResult(RESULT_OK, mIntent);
		} else {
			getParent().setResult(RESULT_OK, mIntent);
		}
		finish();
	}

	/**
	 * The dialog can only be left through its Yes button, which ends the test with result 2 and
	 * reason 113.
	 */
	public void showSensorNotAvailableDialog (String featureName) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.AlertDialogStyle);
		builder.setTitle(featureName);
		builder.setCancelable(false);
		builder.setMessage(getString(R.string.sdk__generic_alert_message_feature_not_available));
		builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				buildTestResult(10004, 113, null, null);
			}
		});
		dialog = builder.create();
		dialog.show();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
		new SDKColorConfig(this).applyColorToAlertButtons(dialog);
	}

	public enum TestExecution {
		INIT,
		TOUCHED,
		UNTOUCHED;
	}

	/**
	 * Example: 1 and 10001 give 1, 0 and 10002 give 0, and anything else, such as 10004 for skip,
	 * gives 2.
	 */
	private int getTestResult(int result) {
		int testResult;
		switch (result) {
			case 1:
			case 10001:
				testResult = 1;
				break;
			case 0:
			case 10002:
				testResult = 0;
				break;
			default:
				testResult = 2;
		}
		return testResult;
	}

	/**
	 * Disconnects the pen first, so button events stop while the user answers. Yes fails the test
	 * with reason 106. No runs startTest again, which reconnects and passes at once if a press was
	 * already recorded.
	 */
	private void showConfirmDialog() {
		spenRemote.disconnect(this);
		isConfirmationPopUpShown = true;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				AlertDialog.Builder builder = new AlertDialog.Builder(SPenButtonClickSDKActivityFOH.this,
						R.style.AlertDialogStyle);
				builder.setTitle(getText(R.string.sdk__s_pen_test_alert_title_is_your_s_pen_damage));

				builder.setCancelable(false);
				builder.setMessage(getString(R.string.sdk__s_pen_test_alert_message_button_is_your_s_pen_damaged));
				builder.setPositiveButton(getString(R.string.sdk__generic_confirm_dialog_yes), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isConfirmationPopUpShown = false;
						buildTestResult(10002, 106, null, null);
					}
				});
				// The Skip button is added only when JsonUtil allows skipping; it gives result 2
				// with reason 117.
				if (new JsonUtil().isSkipVisible(SPenButtonClickSDKActivityFOH.this)) {
					builder.setNeutralButton(getString(R.string.sdk__generic_confirm_dialog_skip), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							isConfirmationPopUpShown = false;
							buildTestResult(10004, 117, null, null);
						}
					});
				}
				builder.setNegativeButton(getString(R.string.sdk__generic_confirm_dialog_no), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						isConfirmationPopUpShown = false;
						startTest();
					}
				});

				dialog = builder.create();
				dialog.show();
				dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAllCaps(true);
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setAllCaps(true);
				dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setAllCaps(true);
				new SDKColorConfig(SPenButtonClickSDKActivityFOH.this).applyColorToAlertButtons(dialog);

			}
		});
	}


	@Override
	public void onResume() {
		super.onResume();
		// Restarts only after a pause that interrupted a running test, and not while a dialog is
		// open, because the dialog's buttons decide what happens next.
		if (isPause && !isConfirmationPopUpShown && (dialog == null || !dialog.isShowing())) {
			startTest();
		}
		isPause = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Only a running test is interrupted. Before the start or after the result, nothing is
		// disconnected and no restart is flagged.
		if (isTestStarted == 1) {
			if(spenRemote != null && spenRemote.isConnected()) {
				spenRemote.disconnect(this);
			}
			isPause = true;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * The empty body without a super call makes Back do nothing, so the user leaves only through
	 * Next, Skip or a dialog.
	 */
	@Override
	public void onBackPressed() {

	}

}
