/*
 * Runs an automatic fingerprint sensor check as a screen fragment. It shows the test's title,
 * instructions and optional Lottie animation from the DataProvider passed in its arguments. On
 * each resume it checks permission and feature support, then starts listening for a fingerprint.
 * Listening needs an AES/CBC/PKCS7 cipher built from a key generated in the Android keystore,
 * wrapped in a CryptoObject and handed to FingerprintHandler, which calls back onAuthenticated,
 * onAuthenticationFail or onError. Outcomes reach the host through mListener as pass, fail or skip
 * codes. Pausing stops listening and dismisses any dialog, and isTestComplete stops a later resume
 * from starting again once a callback has arrived.
 */
package com.pelritix.fragment;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyProperties;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;
import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.common.RequestPermissionListener;
import com.pelritix.common.SDKPermissionHandler;
import com.pelritix.communicator.Result;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.testlogic.FingerprintHandler;
import com.pelritix.util.AppUtils;

import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

/**
 * Acts as its own click listener, permission listener and fingerprint callback, so every test
 * outcome is decided inside this class.
 */
public class FragmentAutoFingerprintExecutionWarehouse extends ParentFragment implements View.OnClickListener,
		RequestPermissionListener, FingerprintHandler.Callback {

	public static final String TAG = "FragmentAutoFingerprintExecutionWarehouse";
	/**
	 * Keystore alias for the AES key; generateKey creates a key under this alias on every start
	 * and generateCipher reads it back by the same name.
	 */
	public static final String KEY_NAME = "my_key";
	/**
	 * Starts at 0, is set to 1 when execution begins and to 2 once setResult reports; nothing in
	 * this class reads it.
	 */
	public int isTestStarted = 0;
	public SDKPermissionHandler mRequestPermissionHandler;
	public LottieAnimationView animationView;
	public boolean isPause = false;
	public AlertDialog dialog;
	/**
	 * True while one of the OK dialogs is up; onPause dismisses the dialog only when this is set,
	 * and onResume clears it before testing again.
	 */
	public boolean isDailogShown = false;
	/**
	 * Set by every FingerprintHandler callback; once true, onResume returns early so the test is
	 * not restarted.
	 */
	public boolean isTestComplete = false;
	public TextView textView_sdk_test_title;
	public TextView textView_sdk_test_instruction;
	public Button button_warehouse_result_sdk_fail_with_fingerprint_setup;
	public TextView textView_execution_second_info, textView_warehouse_sdk_skip;
	public Button button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass;
	public View sdk_bottom;
	public FingerprintHandler mFingerprintUiHelper;
	public KeyStore keyStore;
	public KeyGenerator keyGenerator;
	public Cipher mCipher;
	public FingerprintManager.CryptoObject cryptoObject;
	public JsonUtil jsonUtil = new JsonUtil();

	/**
	 * Recorded on manual fail and pass taps; in this class they are only written to the onResume
	 * log.
	 */
	public boolean isFailButtonPress = false;
	public boolean isPassButtonPress = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.sdk__execution_fragment_fingerprint_boh, container, false);

		try {

			// The DataProvider stored under extra_input_action supplies the title, texts,
			// animation, permissions and test ID for every later step.
			Bundle bundle = getArguments();
			if (bundle != null) {
				mDataProvider = bundle.getParcelable("extra_input_action");
			}

			mRequestPermissionHandler = new SDKPermissionHandler();
			animationView = (LottieAnimationView) view.findViewById(R.id.animationView);

			textView_sdk_test_title = (TextView) view.findViewById(R.id.textView_sdk_test_title);
			textView_sdk_test_instruction = (TextView) view.findViewById(R.id.textView_sdk_test_instruction);
			textView_execution_second_info = (TextView) view.findViewById(R.id.textView_sdk_test_timer);
			textView_execution_second_info.setText(getString(R.string.sdk__auto_fingerprint_test_checking));

			textView_warehouse_sdk_skip = (TextView) view.findViewById(R.id.textView_sdk_skip);
			sdk_bottom = view.findViewById(R.id.sdk_bottom);
			button_warehouse_result_sdk_fail = (Button) view.findViewById(R.id.button_warehouse_result_sdk_fail);
			button_warehouse_result_sdk_fail_with_fingerprint_setup = (Button) view.findViewById(
					R.id.button_warehouse_result_sdk_fail_fingerprint_already_set);
			button_warehouse_result_sdk_pass = (Button) view.findViewById(R.id.button_warehouse_result_sdk_pass);

			// All four controls route to onClick, which tells them apart by view ID.
			button_warehouse_result_sdk_fail.setOnClickListener(this);
			button_warehouse_result_sdk_fail_with_fingerprint_setup.setOnClickListener(this);
			button_warehouse_result_sdk_pass.setOnClickListener(this);
			textView_warehouse_sdk_skip.setOnClickListener(this);

		} catch (Exception e) {
			if (mListener != null) {
				mListener.fragmentError(e);
			}
		}

		return view;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		try {

			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onActivityCreated", " ");
			// set up UI
			setupUI();

			if (this.mListener != null) {
				// When permission is needed the host requests it and answers through onSuccess,
				// which then runs the instruction step; otherwise that step runs directly.
				if (this.mDataProvider.isPermissionCheckNeeded()) {
					String[] permissions = mDataProvider.getPermission();
					this.mListener.RequestPermission(permissions);
				} else {
					this.showInstructionDialog();
				}
			}
		} catch (Exception e) {
			LoggerSDK.getInstance()
					.log(getContext(), Log.INFO, TAG, "onActivityCreated", "Exception " + e.getMessage());
			// TODO: manage other exceptions and take appropriate action
			if (mListener != null) {
				mListener.fragmentError(e);
			}
		}

	}

	private void setupUI() {

		// INVISIBLE rather than GONE, so the skip text keeps its space in the layout.
		if (!jsonUtil.isSkipVisible(getContext())) {
			textView_warehouse_sdk_skip.setVisibility(View.INVISIBLE);
		}
		if (mDataProvider.isLottieImage()) {
			animationView.setAnimation(mDataProvider.getDrawableID());
			animationView.setRepeatCount(LottieDrawable.INFINITE);// Sets a continous loop
		} else {
			animationView.setVisibility(View.GONE);
		}

		// The bottom bar starts hidden; inside it the fingerprint-setup fail button is shown and
		// the pass button removed.
		sdk_bottom.setVisibility(View.INVISIBLE);
		button_warehouse_result_sdk_fail_with_fingerprint_setup.setVisibility(View.VISIBLE);
		button_warehouse_result_sdk_pass.setVisibility(View.GONE);

		textView_sdk_test_title.setText(mDataProvider.getTitle());
		textView_sdk_test_instruction.setText(mDataProvider.getInfoText());
		textView_execution_second_info.setText(getActivity().getString(R.string.sdk__auto_fingerprint_test_checking));
		jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_fail, button_warehouse_result_sdk_pass);
	}

	@Override
	public void showInstructionDialog() {
		// The instructions are spoken through the inherited initializeTTS only when the provider
		// enables text to speech; otherwise this step does nothing.
		if (this.mDataProvider != null && this.mDataProvider.isTTSEnable()) {
			initializeTTS(this.getActivity(), this.mDataProvider.getFirstInstructionMessage());
		}
	}

	/**
	 * Dismisses a shown dialog, stops listening for fingerprints and stops
	 * text to speech.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onPause", " ");
		this.isPause = true;

		if (isDailogShown && dialog != null) {
			dialog.dismiss();
			dialog = null;
		}

		// Stopping the listener here means the next onResume builds a new key and cipher and
		// listens again, unless a result has already arrived.
		finishTest();
		dismissTextToSpeech();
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
		int id = view.getId();
		// Both fail buttons behave alike: stop listening, restyle the fail button as selected and
		// report code 106. Every branch needs mListener, so taps after finishFragment do nothing.
		if (id == R.id.button_warehouse_result_sdk_fail_fingerprint_already_set) {
			if (mListener != null) {
				if (mFingerprintUiHelper != null) {
					mFingerprintUiHelper.stopListening();
				}

				button_warehouse_result_sdk_fail
						.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
				button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
				jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_fail);
				isFailButtonPress = true;
				mListener.actionEFail(106);
			}
		} else if (id == R.id.button_warehouse_result_sdk_fail) {
			if (mListener != null) {
				if (mFingerprintUiHelper != null) {
					mFingerprintUiHelper.stopListening();
				}

				button_warehouse_result_sdk_fail
						.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_fail_button_selected));
				button_warehouse_result_sdk_fail.setTextColor(getResources().getColor(R.color.sdk_generic_white));
				jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_fail);

				isFailButtonPress = true;
				mListener.actionEFail(106);
			}
		} else if (id == R.id.button_warehouse_result_sdk_pass) {
			// This branch stops listening and marks the pass button as selected; it makes no
			// listener call.
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "button_warehouse_result_sdk_pass ");
			if (mListener != null) {
				if (mFingerprintUiHelper != null) {
					mFingerprintUiHelper.stopListening();
				}

				button_warehouse_result_sdk_pass
						.setBackground(getResources().getDrawable(R.drawable.sdk_button_layout_pass_button_selected));
				button_warehouse_result_sdk_pass.setTextColor(getResources().getColor(R.color.sdk_generic_white));
				jsonUtil.setButtonShape(getContext(), button_warehouse_result_sdk_pass);

				isPassButtonPress = true;
			}
		} else if (id == R.id.textView_sdk_skip) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onClick", "textView_sdk_skip ");
			if (mListener != null) {
				if (mFingerprintUiHelper != null) {
					mFingerprintUiHelper.stopListening();
				}
				mListener.actionSkip(117);
			}
		}
	}

	/**
	 * One of three paths is taken: missing permission reports skip 107, a device without the
	 * feature for this test ID gets the no-sensor dialog, and otherwise the key, cipher and
	 * listener are set up.
	 */
	private void startTest() {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "startTest", " ");
		String[] permission = this.mDataProvider.getPermission();
		if (mRequestPermissionHandler.isPermissionGranted(getActivity(), permission)) {
			AppUtils appUtils = new AppUtils(getActivity());
			if (appUtils.isFeatureSupportedOnDevice(getActivity(), mDataProvider.getTestID())) {
				startTestExecution();
			} else {
				this.noSensorAvailableDialog();
			}
		} else {
			// permission not granted
			if (mListener != null) {
				mListener.actionSkip(107);
			}
		}
	}

	/**
	 * The dialog cannot be cancelled, so the user must tap OK, which reports skip 113; the dialog
	 * is kept in a field so onPause can dismiss it.
	 */
	public final void noSensorAvailableDialog() {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "noSensorAvailableDialog", " ");
		isDailogShown = true;
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
		builder.setCancelable(false);
		builder.setTitle(R.string.sdk__auto_fingerprint_test_title);
		builder.setMessage(R.string.sdk__generic_alert_message_feature_not_available);
		builder.setPositiveButton(R.string.sdk__generic_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null)
					mListener.actionSkip(113);
			}
		});
		dialog = builder.show();
	}

	/**
	 * Follows the same pattern as the no-sensor dialog but reports skip 112.
	 */
	public final void versionNotSupportedDialog() {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "versionNotSupportedDialog", " ");
		isDailogShown = true;
		final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.AlertDialogStyle);
		builder.setCancelable(false);
		builder.setTitle(R.string.sdk__auto_fingerprint_test_title);
		builder.setMessage(R.string.sdk__fingerprint_test_os_version_not_supported);
		builder.setPositiveButton(R.string.sdk__generic_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if (mListener != null)
					mListener.actionSkip(112);
			}
		});
		dialog = builder.show();

	}

	@Override
	public void onSuccess() {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "permission onSuccess", " ");
		this.showInstructionDialog();
	}

	@Override
	public void onFailed() {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "permission onFailed", " ");

	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean checkHardwareAvailability() {
		// In API level 23 or higher we can check whether there is a fingerprint
		// scanner or not.
		// Using FingerprintManager tohandle communication between application
		// and fingerprint hardware
		FingerprintManager fingerprintManager = (FingerprintManager) getActivity()
				.getSystemService(Context.FINGERPRINT_SERVICE);

		if (fingerprintManager != null && fingerprintManager.isHardwareDetected()) {
			return true;
		}
		return false;
	}

	private void startTestExecution() {
		isTestStarted = 1;
		setUpCipher();
	}

	/**
	 * generateKey must run before generateCipher because the cipher is initialised from the key
	 * just stored under KEY_NAME. An exception from generateKey lands in the catch and reports
	 * 31002. generateCipher reports 31002 itself and returns false, so listening starts only after
	 * both succeed.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private void setUpCipher() {
		try {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCipher", " ");

			generateKey();
			if (generateCipher()) {
				cryptoObject = new FingerprintManager.CryptoObject(mCipher);
				isTestStarted = 1;
				FingerprintManager fingerprintManager = (FingerprintManager) getActivity()
						.getSystemService(Context.FINGERPRINT_SERVICE);
				// A new FingerprintHandler is made on each start, with this fragment as its
				// callback; finishTest stops it and drops it.
				mFingerprintUiHelper = new FingerprintHandler(this);
				mFingerprintUiHelper.startListening(fingerprintManager, cryptoObject);
			}
		} catch (Exception e) {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setUpCipher", "Exception " + e.getMessage());
			if (mListener != null) {
				mListener.actionEFail(31002);
			}

		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	private void generateKey() throws Exception {

		try {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateKey", " ");

			// The AndroidKeyStore is loaded with no input stream, and it must be loaded before
			// getKey is used.
			keyStore = KeyStore.getInstance("AndroidKeyStore");
			keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
			keyStore.load(null);
			// The purposes, CBC block mode and PKCS7 padding set here must match the
			// transformation string in generateCipher, or cipher.init rejects the key.
			keyGenerator
					.init(new KeyGenParameterSpec.Builder(KEY_NAME,
							KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT).setBlockModes(
									KeyProperties.BLOCK_MODE_CBC).setUserAuthenticationRequired(false).setEncryptionPaddings(
											KeyProperties.ENCRYPTION_PADDING_PKCS7).build());

			keyGenerator.generateKey();
		} catch (Exception e) {
			e.printStackTrace();
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateKey", "excp " + e.getMessage());
			// The exception is rethrown after logging so that setUpCipher reports the failure.
			throw e;

		}

	}

	@TargetApi(Build.VERSION_CODES.M)
	private boolean generateCipher() throws Exception {

		try {
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateCipher", " ");
			Cipher cipher = Cipher.getInstance(KeyProperties.KEY_ALGORITHM_AES + "/"
					+ KeyProperties.BLOCK_MODE_CBC + "/"
					+ KeyProperties.ENCRYPTION_PADDING_PKCS7);
			// Entries in the AndroidKeyStore take no password, hence null.
			SecretKey key = (SecretKey) keyStore.getKey(KEY_NAME, null);
			// ENCRYPT_MODE without an IV lets the provider choose a random IV for CBC.
			cipher.init(Cipher.ENCRYPT_MODE, key);
			this.mCipher = cipher;
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "generateCipher", "Exception " + e.getMessage());
			if (mListener != null) {
				mListener.actionEFail(31002);
			}
		}
		return false;

	}

	/**
	 * Listening stops before pass 31051 is reported, so no further fingerprint callbacks arrive
	 * after the result.
	 */
	private void setResult() {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "setResult", " ");
		isTestStarted = 2;
		this.finishTest();
		if (mListener != null) {
			mListener.actionEPass(31051);
		}

	}

	/**
	 * Starts the test unless it has already completed.
	 */
	@Override
	public void onResume() {
		super.onResume();

		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onResume", "isTestComplete, isDailogShown, isFailButtonPress, isPassButtonPress " + isTestComplete + " " + isDailogShown + " " + isFailButtonPress + " " + isPassButtonPress);
		// A finished test is not restarted, so coming back from the background after a result
		// leaves the screen as it is.
		if (isTestComplete) {
			return;
		}

		isDailogShown = false;
		this.startTest();

	}

	@Override
	public void onAuthenticated() {

		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onAuthenticated", " ");
		// Completion is marked before setResult so that a later onResume does not start another
		// run.
		isTestComplete = true;
		setResult();
	}

	@Override
	public void onAuthenticationFail() {

		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onAuthenticationFail", " ");
		isTestComplete = true;
		setResult();
	}

	@Override
	public void onError(int code, String errorMsg) {

		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "onError ", "Fingerprint error code: " + code + "errorMsg: " + errorMsg);
		// Completion is marked and listening stopped before the switch, so every error code ends
		// the run.
		isTestComplete = true;
		finishTest();
		// Four hardware-related codes map to fail codes 31006 to 31009; for example
		// FINGERPRINT_ERROR_HW_NOT_PRESENT reports 31009. Any other code goes to setResult, which
		// reports 31051.
		switch (code) {
			case FingerprintManager.FINGERPRINT_ERROR_HW_UNAVAILABLE:
				if (mListener != null) {
					mListener.actionEFail(31006);
				}
				break;
			case FingerprintManager.FINGERPRINT_ERROR_UNABLE_TO_PROCESS:
				if (mListener != null) {
					mListener.actionEFail(31007);
				}
				break;
			case FingerprintManager.FINGERPRINT_ERROR_VENDOR:
				if (mListener != null) {
					mListener.actionEFail(31008);
				}
				break;
			case FingerprintManager.FINGERPRINT_ERROR_HW_NOT_PRESENT:
				if (mListener != null) {
					mListener.actionEFail(31009);
				}
				break;

			default:
				setResult();
				break;
		}

	}

	/**
	 * Nulling the helper makes repeated calls harmless, since onPause, setResult, onError and
	 * finishFragment can each reach this method.
	 */
	private void finishTest() {
		if (mFingerprintUiHelper != null) {
			mFingerprintUiHelper.stopListening();
			mFingerprintUiHelper = null;
		}
	}

	/**
	 * Stops text to speech and fingerprint listening and drops the listener.
	 */
	@Override
	public void finishFragment() {
		LoggerSDK.getInstance().log(getContext(), Log.INFO, TAG, "finishFragment", " ");

		try {
			this.dismissTextToSpeech();
			this.finishTest();
			// With mListener dropped, every reporting call in this class skips its null-guarded
			// call, so no outcome reaches the host after this.
			this.mListener = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onComplete(Result result) {
	}

	@Override
	public void terminateExecution() {
	}

}
