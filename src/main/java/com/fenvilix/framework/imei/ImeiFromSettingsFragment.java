/*
 * Collects a device identifier by hand in a player page: an IMEI, a second IMEI, an MEID or a
 * serial number, picked by the phone type and slot count read when the view is built. bindViews
 * decides which input fields show and rewrites the instruction text, and its text watchers call
 * updateContinueButton, which enables Continue by length and digit rules. Continue runs
 * submitImei, which checks the values, stores them in SettingsAdapter and calls submitDeviceIds;
 * that method either verifies a subscription over the network or polls the Bundle returned by
 * ImeiUtils. On success it broadcasts FETCH_COMPLETE and completes navigation; on failure it
 * enables Continue again and shows an error. The clipboard is checked on selected(), and a
 * plain-text run of 15 or more digits is pasted into the first field.
 */
package com.fenvilix.framework.imei;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.Alerts;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.HtmlUtils;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.dto.ValidateDTO;
import com.fenvilix.framework.webservices.core.v5.ValidateIMEIService;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * {@link com.fenvilix.framework.player.PlayerBaseFragment} that gathers and sets the IMEI.
 */
@SuppressLint("LogNotTimber")
public class ImeiFromSettingsFragment extends PlayerBaseFragment {
	public EditText imeiEditText;
	public EditText serialEditText;
	public EditText imei2EditText;
	public AppCompatButton continueButton;
	public AppCompatButton noImeiButton;
	public TextInputLayout imei1Layout;
	public TextInputLayout serialLayout;
	public TextInputLayout imei2Layout;
	public View rootView;
	/**
	 * Set once in bindViews from DeviceUtils: "NONE" switches to serial entry and "CDMA" to MEID
	 * entry. submitImei and updateContinueButton read it, so they must not run before
	 * onCreateView.
	 */
	public String phoneType;
	public final String logTag = "ImeiSettingsFragment";
	/**
	 * Starts true and is written by the remote IMEI check callback; validateImeiRemotely returns
	 * its current value.
	 */
	public boolean imeiValid = true;
	/**
	 * The last snackbar made by showError; the success paths dismiss it if it is still shown.
	 */
	public Snackbar snackbar;
	public final String auditLabel = "audit";
	/**
	 * Created in bindViews; it holds the entered identifiers and the BMP flag that picks the
	 * submit path.
	 */
	public SettingsAdapter settingsAdapter;

	@Override
	@Nullable
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_imei_from_settings, container, false);
		// bindViews looks every view up in rootView, so the inflate must come first.
		bindViews();
		return rootView;
	}

	@SuppressLint("NewApi")
	private void bindViews() {
		settingsAdapter = new SettingsAdapter(context);
		noImeiButton = rootView.findViewById(R.id.no_imei_button);

		imeiEditText = rootView.findViewById(R.id.imei);
		imeiEditText.setFocusable(true);
		imei1Layout = rootView.findViewById(R.id.imei1_text_input_layout);
		serialLayout = rootView.findViewById(R.id.serial_text_input_layout);
		serialEditText = rootView.findViewById(R.id.serial_number);
		imei2Layout =  rootView.findViewById(R.id.imei2_text_input_layout);
        imeiEditText.setFocusableInTouchMode(true);
		imei2EditText = rootView.findViewById(R.id.imei2);
		imei2EditText.setFocusable(true);
        imei2EditText.setFocusableInTouchMode(true);
        // The first IMEI field gets focus by default; the NONE branch below moves focus to the
        // serial field.
        imeiEditText.requestFocus();

		TextView imeiInstructionStepOne = rootView.findViewById(R.id.imei_instruction_step_one);
		TextView imeiInstructionStepTwo = rootView.findViewById(R.id.imei_instruction_step_two);
		TextView imeiInstructionStepThree = rootView.findViewById(R.id.imei_instruction_step_three);
		TextView imeiInstructionStepFour = rootView.findViewById(R.id.imei_instruction_step_four);
		TextView imeiInstructionHeading = rootView.findViewById(R.id.imei_instruction_heading);
		TextView subTitle = rootView.findViewById(R.id.sub_title);
		TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		// The number of phone slots. More than 1 shows the second IMEI field, and any slot count
		// above 0 re-renders the step texts as HTML.
		int phoneCount = telephonyManager.getPhoneCount();

		phoneType = DeviceUtils.getPhoneType(context);
		Log.d(logTag, "DeviceUtils.getPhoneType(context): " + phoneType);
		Log.d(logTag, "telephonyManager.getPhoneCount(): " + phoneCount);

		// Visibility is set in layers: this slot-count rule comes first, then the NONE and CDMA
		// branches below override it, so their order matters. Example: a CDMA phone with one slot
		// hides the second field here, then the CDMA branch shows it again as the MEID field.
		if (phoneCount > 1) {
			serialLayout.setVisibility(View.GONE);
			imei2Layout.setVisibility(View.VISIBLE);
		} else {
            imei1Layout.setVisibility(View.VISIBLE);
			serialLayout.setVisibility(View.GONE);
			imei2Layout.setVisibility(View.GONE);
		}

		continueButton = rootView.findViewById(R.id.continue_button);

		if (phoneCount > 0) {
			imeiInstructionStepOne.setText(HtmlUtils.fromHtml(context, context.getString(R.string.common__imei_instruction_step_one)));
			// Steps two to four are re-parsed from the text already in the layout, so HTML markup
			// in those strings is rendered.
			imeiInstructionStepTwo.setText(HtmlUtils.fromHtml(context, imeiInstructionStepTwo.getText().toString()));
			imeiInstructionStepThree.setText(HtmlUtils.fromHtml(context, imeiInstructionStepThree.getText().toString()));
			imeiInstructionStepFour.setText(HtmlUtils.fromHtml(context, imeiInstructionStepFour.getText().toString()));
		}

		if (phoneCount > 1) {
			subTitle.setText(context.getString(R.string.common__imeis_entry_only_instruction));
			imeiInstructionHeading.setText(context.getString(R.string.common__imeis_instruction_heading));
		}

		// With no telephony only the serial field shows and it takes free text. The headings and
		// steps have "IMEI" swapped for serial wording. Steps three and four are reloaded from
		// resources and then flattened to plain text by toString before the swap.
		if (phoneType.equalsIgnoreCase("NONE")) {
			serialLayout.setVisibility(View.VISIBLE);
			serialEditText.setFocusable(true);
			serialEditText.setFocusableInTouchMode(true);
			serialEditText.requestFocus();
			imei1Layout.setVisibility(View.GONE);
			imei2Layout.setVisibility(View.GONE);
			serialEditText.setInputType(InputType.TYPE_CLASS_TEXT);
			String label = context.getResources().getString(R.string.common__serial_number);
			serialLayout.setHint(label + "*");
			subTitle.setText(subTitle.getText().toString().replace("IMEI", "serial"));
			imeiInstructionHeading.setText(imeiInstructionHeading.getText().toString().replace("IMEI", "Serial Number"));
			imeiInstructionStepThree.setText(HtmlUtils.fromHtml(context, context.getString(R.string.common__imei_instruction_step_three)));
			imeiInstructionStepThree.setText(imeiInstructionStepThree.getText().toString().replace("IMEI", "Serial"));
			imeiInstructionStepFour.setText(HtmlUtils.fromHtml(context, context.getString(R.string.common__imei_instruction_step_four)));
			imeiInstructionStepFour.setText(imeiInstructionStepFour.getText().toString().replace("IMEI", "Serial"));
		}


		// With a slot count above 0 the second field becomes the MEID field beside the IMEI; with
		// 0 the single first field is relabelled as the MEID. In both cases that field is switched
		// to plain text input, so letters can be typed.
		if (phoneType.equalsIgnoreCase("CDMA")) {
			serialLayout.setVisibility(View.GONE);
			imei1Layout.setVisibility(View.VISIBLE);
			if (phoneCount > 0) {
				imei2Layout.setVisibility(View.VISIBLE);
				imei2EditText.setInputType(InputType.TYPE_CLASS_TEXT);
				imei2Layout.setHint(context.getString(R.string.common__meid));
				subTitle.setText(context.getString(R.string.common__imei_and_meid_entry_only_instruction));	
				imeiInstructionHeading.setText(context.getString(R.string.common__imei_meid_instruction_heading));
				imeiInstructionStepThree.setText(HtmlUtils.fromHtml(context, imeiInstructionStepThree.getText().toString().replace("IMEI", "IMEI/MEID")));
				imeiInstructionStepFour.setText(HtmlUtils.fromHtml(context, imeiInstructionStepFour.getText().toString().replace("IMEI", "IMEI/MEID")));	
			} else {
				imei2Layout.setVisibility(View.GONE);
				imeiEditText.setInputType(InputType.TYPE_CLASS_TEXT);
				imei1Layout.setHint(context.getString(R.string.common__meid));
				subTitle.setText(subTitle.getText().toString().replace("IMEI", "MEID"));
				imeiInstructionHeading.setText(imeiInstructionHeading.getText().toString().replace("IMEI", "MEID"));
				imeiInstructionStepThree.setText(HtmlUtils.fromHtml(context, imeiInstructionStepThree.getText().toString().replace("IMEI", "MEID")));
				imeiInstructionStepFour.setText(HtmlUtils.fromHtml(context, imeiInstructionStepFour.getText().toString().replace("IMEI", "MEID")));	
			}		
		}

		// All three watchers run the same check after every edit, so the Continue state is worked
		// out from all the fields together.
		imeiEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				updateContinueButton();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		imei2EditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				updateContinueButton();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		serialEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable s) {
				updateContinueButton();
			}
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
		});

		// Continue validates and submits; the no-IMEI button opens a serial number prompt instead.
		continueButton.setOnClickListener(view -> submitImei());
		noImeiButton.setOnClickListener(view -> showSerialDialog());	
	}

	/**
	 * Completes the step only on a successful response. Any other outcome removes the progress
	 * bar, enables Continue again and shows the error.
	 */
	public final void verifySubscription() {
			
			SubscriptionCodeVerifyService subscriptionCodeVerifyService = new SubscriptionCodeVerifyService(context);
			// enqueue runs the request asynchronously, and Retrofit on Android delivers the
			// callbacks on the main thread.
			Call<SubscriptionCodeGlobalDTO> postSubscriptionCallVerify = subscriptionCodeVerifyService.updateAssetId();
			final Bundle result = new Bundle();

			postSubscriptionCallVerify.enqueue(new Callback<SubscriptionCodeGlobalDTO>() {
				@Override
				public void onResponse(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Response<SubscriptionCodeGlobalDTO> response) {
					if (response.isSuccessful()) {
						ProgressBar.remove();
						Intent intent = new Intent();
						// Sent through the application context before nav().complete() is called.
						intent.setAction("com.fenvilix.framework.imei.FETCH_COMPLETE");
						getBroadcastContext(ImeiFromSettingsFragment.this).getApplicationContext().sendBroadcast(intent);
						if (getSnackbar(ImeiFromSettingsFragment.this)!= null && getSnackbar(ImeiFromSettingsFragment.this).isShown()) {
							getSnackbar(ImeiFromSettingsFragment.this).dismiss();
						}
						getPlayer().nav().complete();
					} else {
						ProgressBar.remove();
						try {
							result.putBoolean("success", false);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Views are touched only while the fragment is attached to an activity,
						// because the response can arrive after the page is gone.
						if (getActivity() != null) {
							getContinueButton(ImeiFromSettingsFragment.this).setEnabled(true);
							FirebaseColor.detectButton(getContinueButton(ImeiFromSettingsFragment.this));
							showErrorFor(ImeiFromSettingsFragment.this, getResourceContext(ImeiFromSettingsFragment.this).getString(R.string.common__failed_to_connect_error_generic));
						}
					}
				}

				@Override
				public void onFailure(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Throwable t) {
					ProgressBar.remove();
					String err = ErrorUtils.getNetworkErrorString(getErrorContext(ImeiFromSettingsFragment.this));
					try {
						result.putBoolean("success", false);
						result.putString("error", err);
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (getActivity() != null) {
						getContinueButton(ImeiFromSettingsFragment.this).setEnabled(true);
						FirebaseColor.detectButton(getContinueButton(ImeiFromSettingsFragment.this));
						showErrorFor(ImeiFromSettingsFragment.this, err);
					}
				}
			});
	}

	/**
	 * Validates the visible fields for the phone type, stores them in settingsAdapter and calls
	 * submitDeviceIds. When a check fails it disables Continue and shows an error snackbar, and
	 * the next edit in any field works out the button state again.
	 */
	public final void submitImei() {
		String serialNumberString = serialEditText.getText().toString();
		String imeiString = imeiEditText.getText().toString();
		String secondaryImeiString = imei2EditText.getText().toString();
	
		if (!phoneType.equalsIgnoreCase("NONE")) {
			if (imei2Layout.getVisibility() == View.VISIBLE) {
				// Two equal entries are rejected. The comparison ignores case, so MEID letters
				// typed in a different case still count as equal.
				if (imei2EditText.getText().toString().equalsIgnoreCase(imeiEditText.getText().toString())) {
					continueButton.setEnabled(false);
					showError(context.getString(R.string.common__enter_unique_imei));
					return;
				}	
			}
			// On CDMA only the MEID length is checked here: that of the second field when it is
			// visible, else that of the single field, which is then the MEID field.
			if (phoneType.equalsIgnoreCase("CDMA")) {
				if (imei2Layout.getVisibility() == View.VISIBLE) {
					if (isValidMeidLength(secondaryImeiString)) {
						settingsAdapter.setImei(imeiString);
						settingsAdapter.setMeid(secondaryImeiString);
						submitDeviceIds(false);	
					} else {
						continueButton.setEnabled(false);
						showError(context.getString(R.string.common__enter_valid_imei));
					}
				} else if (isValidMeidLength(imeiString)) {
					settingsAdapter.setMeid(imeiString);
					submitDeviceIds(false);
				} else {
					continueButton.setEnabled(false);
					showError(context.getString(R.string.common__enter_valid_imei));
				}
			} else {
				// The first field must be 15 digits that pass the Luhn sum and, unless BMP is on,
				// the remote check. The second field is only checked for digits, and isDigitsOnly
				// returns true for an empty string.
				if (TextUtils.isDigitsOnly(imeiString) && isValidLuhnImei(imeiString)) {
					settingsAdapter.setImei(imeiString);
					if (imei2Layout.getVisibility() == View.VISIBLE) {
						if (TextUtils.isDigitsOnly(secondaryImeiString)) {
							settingsAdapter.setImei2(secondaryImeiString);
							submitDeviceIds(false);
						} else {
							continueButton.setEnabled(false);
							showError(context.getString(R.string.common__enter_valid_imei));
						}
					} else {
						submitDeviceIds(false);
					}	
				} else {
					continueButton.setEnabled(false);
					showError(context.getString(R.string.common__enter_valid_imei));
				}
			}
		} else {
			// Serial mode stores the text as typed, with no length check here;
			// updateContinueButton already requires 5 characters before Continue is enabled.
			settingsAdapter.setSerialNumber(serialNumberString);
			submitDeviceIds(false);
			continueButton.setEnabled(false);
		}
		FirebaseColor.detectButton(continueButton);
	}

	/**
	 * Stores the entered values, marks the gathering method as "Manual" and starts one of two
	 * completion paths. When isSerial is true both IMEIs are cleared, because the serial dialog
	 * supplied the identifier.
	 */
	public final void submitDeviceIds(boolean isSerial) {
		continueButton.setEnabled(false);
		FirebaseColor.detectButton(continueButton);
		// The progress bar stays up until a callback or the timer below removes it.
		ProgressBar.add(requireActivity());
		settingsAdapter.setDeviceIdGatheringMethod("Manual");
		
		if(isSerial) {
			settingsAdapter.setImei("");
			settingsAdapter.setImei2("");
		} else {
			// Stores the trimmed text again: the second IMEI when its field is visible, otherwise
			// the first. Example: on a CDMA phone with the MEID in the second field, that text is
			// also written as imei2.
			if (imei2Layout != null && imei2Layout.getVisibility() == View.VISIBLE) {
					settingsAdapter.setImei2(imei2EditText.getText().toString().trim());
			} else {
					settingsAdapter.setImei(imeiEditText.getText().toString().trim());
			}
		}
		
		if (serialLayout != null && serialLayout.getVisibility() == View.VISIBLE) {
			settingsAdapter.setSerialNumber(serialEditText.getText().toString().trim());
		}
		
		// In BMP mode verifySubscription and its callbacks finish the step, and the timer path
		// below is not used.
		if (settingsAdapter.isBMPEnabled()) {
			verifySubscription();
			return;
		}
		
		final Bundle result = new ImeiUtils().updateDeviceIMEI(context);

		// The result is read 3 s after start, and again every 3 s until the update has reported;
		// onTick does nothing. A null result only removes the progress bar and leaves Continue
		// disabled.
		new CountDownTimer(3000, 1000) {
			public void onTick(long millisUntilFinished) {}
			public void onFinish() {
				if (result != null && !result.containsKey("success")) {
					start();
					return;
				}
				ProgressBar.remove();
				if (result != null && result.getBoolean("success")) {
					Intent intent = new Intent();
					intent.setAction("com.fenvilix.framework.imei.FETCH_COMPLETE");
					getTimerContext(ImeiFromSettingsFragment.this).getApplicationContext().sendBroadcast(intent);
					if (getSnackbar(ImeiFromSettingsFragment.this) != null && getSnackbar(ImeiFromSettingsFragment.this).isShown()) {
						getSnackbar(ImeiFromSettingsFragment.this).dismiss();
					}
					getPlayer().nav().complete();
				} else if(result != null && !result.getBoolean("success") && getActivity() != null) {
						getContinueButton(ImeiFromSettingsFragment.this).setEnabled(true);
						FirebaseColor.detectButton(getContinueButton(ImeiFromSettingsFragment.this));
						showErrorFor(ImeiFromSettingsFragment.this, getResourceContext(ImeiFromSettingsFragment.this).getString(R.string.common__failed_to_connect_error_generic));
						Alerts.alertDialog(ImeiFromSettingsFragment.this.getActivity(), getPlayer(), ImeiFromSettingsFragment.this.getString(R.string.common__error), result.getString("error"));
				}
			}
		}.start();
	}

	/**
	 * Shows an indefinite snackbar on the activity content view, closed only by its OK action or
	 * by the success paths. The field always holds the newest snackbar.
	 */
	public final void showError(String message) {
		snackbar = SnackBarProvider.createSnackBar(requireActivity().findViewById(android.R.id.content), message, Snackbar.LENGTH_INDEFINITE);
		snackbar.setActionTextColor(getResources().getColor(R.color.snackbar_action_text_color));
		snackbar.setAction(requireActivity().getString(R.string.common__ok_upper), view -> {
			snackbar.dismiss();
		});
		snackbar.show();
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Removing the progress bar on pause keeps it from outliving the page; an exception
			// from the removal is only printed.
			ProgressBar.remove();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates the button disabled state.
	 */
	private void updateContinueButton() {
		String serialNumberString = serialEditText.getText().toString();
		String imeiString = imeiEditText.getText().toString();
		String secondaryImeiString = imei2EditText.getText().toString();

		// Thresholds: the first field needs at least 13 digits to enable Continue, and reaching 15
		// digits toggles the keyboard (on CDMA only while the first field is being edited). The
		// second field needs 15 digits, except on CDMA where it is not checked here.
		if (!phoneType.equalsIgnoreCase("NONE")) {
			if (TextUtils.isDigitsOnly(imeiString) && imeiString.length() >= 13) {
				if (imei2Layout.getVisibility() == View.VISIBLE) {
					if (phoneType.equalsIgnoreCase("CDMA")) {
						continueButton.setEnabled(true);
						FirebaseColor.detectButton(continueButton);
						// toggleSoftInput flips the current state, so this hides a keyboard that
						// is showing. It runs again on every edit of the IMEI field while it has
						// 15 or more digits; edits of the MEID field leave the keyboard alone.
						if (imeiString.length() >= 15 && imeiEditText.hasFocus()) {
							toggleKeyboard();
						}	
					} else if (TextUtils.isDigitsOnly(secondaryImeiString) && secondaryImeiString.length() >= 15) {
						continueButton.setEnabled(true);
						FirebaseColor.detectButton(continueButton);
						if (imeiString.length() >= 15) {
							toggleKeyboard();
						}	
					} else {
						continueButton.setEnabled(false);
					}
				} else {
					// With a single field, 13 or more digits enable Continue; on a non-CDMA phone
					// submitImei then also requires exactly 15 digits through the Luhn check.
					continueButton.setEnabled(true);
					if (imeiString.length() >= 15) {
						toggleKeyboard();
					}
				}
			} else {
				continueButton.setEnabled(false);
			}
		} else {
			// A serial needs at least 5 characters to enable Continue.
			if (!TextUtils.isEmpty(serialNumberString) && serialNumberString.length() >= 5) {
				continueButton.setEnabled(true);
			} else {
				continueButton.setEnabled(false);
			}
		}
		FirebaseColor.detectButton(continueButton);
	}

	private void toggleKeyboard() {
		((InputMethodManager)requireContext().getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(0, 0);
	}

	/**
	 * Rejects anything but exactly 15 ASCII digits, then runs the Luhn sum. Digits are taken from
	 * the right while i counts down from 15 to 1, and those at an even i, which are the even
	 * positions from the left, are doubled and their digits summed. Example: 490154203237518 gives
	 * 30 from the doubled digits and 30 from the rest, 60 in total, so it passes; fifteen zeros
	 * sum to 0 and fail. A passing number then goes to validateImeiRemotely.
	 */
	public final boolean isValidLuhnImei(String imei) {
		if(imei.length() != 15) {
			return false;
		}
		if(!imei.matches("[0-9]+")) {
			return false;
		}
		// Fifteen digits fit in a long, so this parse cannot overflow.
		long digitsMultiplied = Long.parseLong(imei);
		int sum = 0;
		for (int i = 15; i >= 1; i--) {
			int last = (int) (digitsMultiplied % 10);
			int position = i;
			if (position % 2 == 0) {
				last = last * 2;
			}
			sum += sumDigits(last);
			digitsMultiplied = digitsMultiplied / 10;
		}
		Log.d(logTag, "Output : Sum = " + sum);
		// The number is valid only when the sum is a nonzero multiple of 10.
		boolean valid = !(sum % 10 != 0 || sum == 0);
		if(valid) {
			try {
				// The remote result replaces the local one, so a number that passes Luhn can still
				// be rejected.
				valid = validateImeiRemotely(imei);
			} catch (JSONException e) {
				e.printStackTrace();
				valid = false;
			}
		}
	 return valid;
	}

	/**
	 * Checks length only: 14 or more characters of any kind, with no digit or check-digit test.
	 */
	public final boolean isValidMeidLength(String meid) {
		return meid.length() >= 14;
	}

	/**
	 * Returns true at once in BMP mode. Otherwise it posts the IMEI with the tag code and returns
	 * imeiValid as it stands at that moment. The callback writes the server's answer into
	 * imeiValid when the response arrives.
	 */
	public final boolean validateImeiRemotely(final String imei) throws JSONException {
		if (settingsAdapter.isBMPEnabled()) {
			return true;
		}
		ProgressBar.add(requireActivity());
		ValidateIMEIService validateIMEIService = new ValidateIMEIService(context);
			String tagCode = Hub.getSettings(context).getTagCode();
			ValidateDTO validateDTO = new ValidateDTO();
			validateDTO.setImei(imei);
			Call<ValidateDTO> post = validateIMEIService.post(tagCode, validateDTO);
			post.enqueue(new Callback<ValidateDTO>() {
				@Override
				public void onResponse(@NotNull Call<ValidateDTO> call, @NotNull Response<ValidateDTO> response) {
					ProgressBar.remove();
					if (response.isSuccessful()) {
						ValidateDTO validateDTOResponse = response.body();
						assert validateDTOResponse != null;
						setImeiValid(ImeiFromSettingsFragment.this, validateDTOResponse.getValid());
					}
				}

				@Override
				public void onFailure(@NotNull Call<ValidateDTO> call, @NotNull Throwable t) {
					ProgressBar.remove();
					// A failed request leaves imeiValid unchanged.
					Log.e(logTag, "update device failed" + t.getLocalizedMessage());
				}

			});
		return imeiValid;
	}

	/**
	 * Sums the decimal digits of n; it is used on doubled Luhn digits, so 18 gives 9 and 14 gives
	 * 5. Zero or negative input gives 0.
	 */
	public final int sumDigits(int n) {
		int sum = 0;
		while (n > 0) {
			sum = sum + n % 10;
			n = n / 10;
		}
		return sum;
	}

	@Override
	public void selected() {
		super.selected();
		Log.d(logTag, "selected()");
		// Every time the page is selected, the clipboard is checked for an IMEI to paste.
		checkClipboard();
	}

	public final void checkClipboard() {
		ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		Log.d(logTag, "doClipboardCheck()");
		assert clipboard != null;
		String pasteData = null;
		// Only a plain-text primary clip is read. Otherwise pasteData stays null and the keyboard
		// is shown instead.
		if (!(clipboard.hasPrimaryClip())) {
			Log.d(logTag, "contains data");
		} else if (!( Objects.requireNonNull(clipboard.getPrimaryClipDescription())).hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN)) {
			Log.d(logTag, "contains data but not plain text()");

		} else {
			Log.d(logTag, "contains data but not plain text()");
			ClipData clip = clipboard.getPrimaryClip();
			Objects.requireNonNull(clip);
			ClipData.Item item = clip.getItemAt(0);
			if (item.getText() != null) {
				// Double quotes are stripped, so a number copied with quotes around it still
				// matches the digit pattern.
				pasteData = item.getText().toString().replace("\"","");
			}
		}
		Log.d(logTag, "selected() pasteData: " + pasteData);
			if(pasteData != null) {
				try{
					// Fifteen or more digits are pasted into the first field. While the second
					// field is visible the user still has to fill it, so no dialog appears;
					// otherwise a dialog offers to submit at once.
					if (pasteData.matches("[0-9]+") && pasteData.length() >= 15) {
						imeiEditText.setText(pasteData);
						if (imei2EditText.getVisibility() == View.VISIBLE) {
							return;
						}
						showAutoPasteDialog();
					} else {
						// Any other clipboard text gets the invalid-IMEI error snackbar.
						showError(context.getString(R.string.common__enter_valid_imei));
					}
				} catch(NumberFormatException e) {
					e.printStackTrace();
					showError(context.getString(R.string.common__enter_valid_imei));
				}
			} else {
			Log.d(logTag, "showKeyboard()");
			showKeyboardOnFocus();
		}
	}

	/**
	 * The dialog cannot be cancelled, so OK is the only way out, and it submits the pasted value
	 * through submitImei. If the fragment is detached the method returns without showing a dialog.
	 */
	public final void showAutoPasteDialog() {
		if (getActivity() == null) return;
		final AlertDialog dialog = new AlertDialog.Builder(getActivity(), R.style.AppCompatAlertDialogStyle)
				.setTitle(context.getString(R.string.common__awesome_text))
				.setMessage(context.getString(R.string.common__imei_auto_pasted))
				.setCancelable(false)
				.setPositiveButton(context.getString(R.string.common__ok), (dialog1, which) -> {
					dialog1.dismiss();
					submitImei();
				})
				.create();
		dialog.show();
		// Colours are applied after show(), because an AlertDialog's buttons exist only once it is
		// shown.
		FirebaseColor.applyColorToAlertButtons((dialog));
	}

	/**
	 * Prompts for a serial number in a dialog and submits it with isSerial true, which clears the
	 * stored IMEIs.
	 */
	public final void showSerialDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle);
		View view = getLayoutInflater().inflate(R.layout.dialog_text_input, null);
		builder.setView(view);
		EditText editText = view.findViewById(R.id.edit_text);
		// This is the layout inside the dialog view, not the serialLayout field, and it is where
		// an empty entry reports its error.
		TextInputLayout serialLayout = view.findViewById(R.id.serial_text_input_layout);
		// The positive listener is null here and is attached in the show listener below, so
		// clicking OK with empty text keeps the dialog open instead of dismissing it.
		AlertDialog dialog = builder.setTitle(this.context.getResources().getString(R.string.common__serial_number))
				.setMessage(HtmlUtils.fromHtml(context, context.getResources().getString(R.string.common__find_serial_number)))
				.setPositiveButton(this.context.getString(R.string.common__ok), null)
				.setNegativeButton(this.context.getString(R.string.common__cancel), (dialogInterface, which) -> {dialogInterface.dismiss();})
				.create();
		dialog.setOnShowListener(dialogInterface -> {
			Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
			// Focus is requested in a post, so it runs after the dialog's view is laid out.
			editText.post(() -> {
				editText.setFocusable(true);
				editText.setFocusableInTouchMode(true);
				editText.requestFocus();
			});
			button.setOnClickListener(clicked -> {
				// Any non-empty text is accepted and stored trimmed. Empty text sets an error on
				// the dialog's layout and the dialog stays open.
				if (!TextUtils.isEmpty(Objects.requireNonNull(editText.getText()).toString())) {
					dialog.dismiss();
					settingsAdapter.setSerialNumber(Objects.requireNonNull(editText.getText()).toString().trim());
					submitDeviceIds(true);
				} else {
					serialLayout.setError(this.context.getResources().getText(R.string.common__enter_valid_imei));
					return;
				}
			});
		});
		dialog.show();
		FirebaseColor.applyColorToAlertButtons(dialog);
	}

	/**
	 * Static accessors used by the callbacks and the timer to reach this fragment's context,
	 * snackbar and Continue button.
	 */
	public static Context getBroadcastContext(ImeiFromSettingsFragment imeiFromSettingsFragment) {
		return imeiFromSettingsFragment.context;
	}

	public static Snackbar getSnackbar(ImeiFromSettingsFragment imeiFromSettingsFragment) {
		return imeiFromSettingsFragment.snackbar;
	}

	public static Context getErrorContext(ImeiFromSettingsFragment imeiFromSettingsFragment) {
		return imeiFromSettingsFragment.context;
	}

	public static Context getTimerContext(ImeiFromSettingsFragment imeiFromSettingsFragment) {
		return imeiFromSettingsFragment.context;
	}

	public static AppCompatButton getContinueButton(ImeiFromSettingsFragment imeiFromSettingsFragment) {
		return imeiFromSettingsFragment.continueButton;
	}

	public static Context getResourceContext(ImeiFromSettingsFragment imeiFromSettingsFragment) {
		return imeiFromSettingsFragment.context;
	}

	public static void showErrorFor(ImeiFromSettingsFragment imeiFromSettingsFragment, String context) {
		imeiFromSettingsFragment.showError(context);
	}

	/**
	 * Sets imeiValid and returns the same value.
	 */
	public static boolean setImeiValid(ImeiFromSettingsFragment imeiFromSettingsFragment, boolean valid) {
		imeiFromSettingsFragment.imeiValid = valid;
		return valid;
	}

	public static void onImeiTextChanged(ImeiFromSettingsFragment imeiFromSettingsFragment) {
		imeiFromSettingsFragment.updateContinueButton();
	}

	private void showKeyboardOnFocus() {
		// Returns without doing anything if the view has not been built yet.
		if (rootView == null || imeiEditText == null) {
			return;
		}

		View view = rootView.findViewById(R.id.constraintLayout);
		// Posted so that it runs after the layout is attached and the window token exists.
		// SHOW_FORCED opens the keyboard even without a user request, and then the first field
		// takes focus.
		view.post(() -> {
			((InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInputFromWindow(imeiEditText.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
			imeiEditText.requestFocus();
		});
		
	}
}
