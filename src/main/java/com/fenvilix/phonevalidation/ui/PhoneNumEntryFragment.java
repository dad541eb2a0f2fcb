/*
 * Lets the user type a mobile number and pick a country prefix, and passes both to the
 * activity-scoped PhoneValidationViewModel, whose validation status it observes to show a progress
 * dialog or an error, or to move the player flow on. onCreateView wires up the views.
 * autoSelectPrefix then sorts the country list, binds it to the spinner and preselects the SIM
 * country's prefix. Next, useExistingPhoneNumber restores a stored entry and selects the prefix
 * that entry implies. The next button submits through the view model only after checkPhoneNumber
 * accepts both the number and the prefix.
 */
package com.fenvilix.phonevalidation.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.phonevalidation.R;
import com.fenvilix.phonevalidation.model.CountryDTO;
import com.fenvilix.phonevalidation.model.Event;
import com.fenvilix.phonevalidation.model.PhoneValidationViewModel;
import com.fenvilix.phonevalidation.model.ValidationStatus;
import com.fenvilix.phonevalidation.ui.utils.Alerts;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Handle input of mobile phone number.
 *
 */

public class PhoneNumEntryFragment extends PhoneValidationBaseFragment {

	public PhoneValidationViewModel mViewModel;
	public View view;
	public AppCompatButton nextBtn;
	public Spinner countrySpinner;
	public EditText phoneNumberTxt;
	public List<CountryDTO> countries;

	/**
	 * A stored entry that starts with this digit is treated as carrying one extra leading
	 * character when the country prefix is derived.
	 */
	public static final String PREFIX_BEGIN = "0";
	/**
	 * Both keys are read from the same preferences file that PhoneValidationSettings uses;
	 * PHONE_NUMBER is the same key that it uses for the stored number.
	 */
	public static final String USER_ENTERED_PHONE_NUMBER = "userEnteredPhoneNo";
	public static final String PHONE_NUMBER = "phoneNo";

	public final Observer<Event<ValidationStatus>> validationStatusObserver = (Event<ValidationStatus> event) -> {
		// Events are ignored while isSelected() is false.
		if (event == null || !isSelected())
			return;
		ValidationStatus status = event.getContentIfNotHandled();
		if (status == null || TextUtils.isEmpty(status.getCurrentStatus())) {
			return;
		}
		// The dialog is removed for every status, so WEBCALL_IN_PROGRESS adds it again and any
		// other status leaves it closed.
		ProgressModalDialog.remove(requireActivity().getSupportFragmentManager());
		switch (status.getCurrentStatus()) {
			case "WEBCALL_IN_PROGRESS":
				ProgressModalDialog.add(context.getResources().getString(R.string.common__please_wait), requireActivity().getSupportFragmentManager());
				break;
			case "CODE_REQUESTED":
				getPlayer().nav().goNext();
				break;
			case "ERROR":
				// Any error code other than 401 shows a generic error dialog, while 401 advances
				// the flow just like CODE_REQUESTED. An error with no ErrorResponse does nothing.
				if (status.getErrorResponse() != null
						&& !status.getErrorResponse().getErrorCode().equals("401")) {
					String error = ErrorUtils.getGenericErrorString(context);
					Alerts.showErrorDialog(getActivity(), error);
				} else if (status.getErrorResponse() != null && status.getErrorResponse().getErrorCode().equals("401")) {
					getPlayer().nav().goNext();
				}
				break;
			case "CODE_VALIDATED":
                getPlayer().nav().complete();
				break;
		}
	};

	@SuppressLint("ClickableViewAccessibility")
	@Nullable
	@Override
	public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.phone_number_fragment, container, false);
		// Scoped to the activity, so the same view model instance is shared with other fragments
		// of that activity.
		mViewModel = ViewModelProviders.of(requireActivity()).get(PhoneValidationViewModel.class);
		// Bound to the view lifecycle, so the observer is detached when the view is destroyed.
		mViewModel.phoneNumValidationStatus.observe(getViewLifecycleOwner(), validationStatusObserver);

		countries = CountryDTO.createCountryList(context.getResources().getStringArray(R.array.common__countries));

		// Hides the keyboard on any touch of the background and consumes the event.
		view.findViewById(R.id.root_layout).setOnTouchListener((View v, MotionEvent event) -> {
			VerifyCodeFragment.hideKeyboard(view, context);
			return true;
		});

		Button skipButton = view.findViewById(R.id.skip_button);
		if (skipButton != null) {
			// Arguments decide whether the skip button is hidden or cancels the flow.
			if (!skipOptionAllowed()) {
				skipButton.setVisibility(View.GONE);
			} else {
				skipButton.setOnClickListener(view -> getPlayer().nav().cancel());
			}
		}

        nextBtn =  view.findViewById(R.id.next_button);
		if (nextBtn != null) {
			nextBtn.setOnClickListener(view -> {
                // The number is submitted only when checkPhoneNumber passes; otherwise that method
                // has already marked the error on the form.
                if (checkPhoneNumber()) {
                    mViewModel.submitPhoneNumberClicked();
                }
			});
		}
		phoneNumberTxt = view.findViewById(R.id.phone_num_edittext);
		countrySpinner = view.findViewById(R.id.countrycode_spinner);

		phoneNumberTxt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any earlier error on the wrapper is cleared while the user types.
				TextInputLayout phoneNoWrapper = view.findViewById(R.id.phone_num_wrapper);
				if (phoneNoWrapper != null) {
					phoneNoWrapper.setErrorEnabled(false);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Every edit reaches the view model, whether it is valid or not.
				mViewModel.setPhoneNumber(s.toString());
				if (phoneNumberTxt != null && !TextUtils.isEmpty(phoneNumberTxt.getText().toString())) {
					// checkPhoneNumber also demands at least 10 characters and a + or 00 prefix,
					// so the button is enabled only when both hold. When the field is empty, the
					// button state is left unchanged.
					if (phoneNumberTxt.getText().toString().length() >= 7 && checkPhoneNumber()) {
						nextBtn.setEnabled(true);
						nextBtn.setBackgroundColor(context.getResources().getColor(R.color.primary_color));
						nextBtn.setTextColor(context.getResources().getColor(R.color.intro_button_text_color));
					} else {
						nextBtn.setEnabled(false);
						nextBtn.setBackgroundColor(context.getResources().getColor(R.color.disabled_button_border_color));
						nextBtn.setTextColor(context.getResources().getColor(R.color.main_body_text_color));
					}
				}
			}
		});

		countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
				CountryDTO item = (CountryDTO) parent.getItemAtPosition(pos);
				// Entries with an empty prefix do not overwrite the prefix already held by the
				// view model.
				if (!TextUtils.isEmpty(item.getPrefix())) {
					mViewModel.setPrefix(item.getPrefix());
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				// do nothing
			}
		});
		// This must run first because it sorts countries and binds them to the spinner, and
		// useExistingPhoneNumber selects positions in that sorted list.
		autoSelectPrefix();
		useExistingPhoneNumber();
		return view;
	}

	/**
	 * If user has entered a number before replace characters and set as default
	 */
	public final void useExistingPhoneNumber() {
		SharedPreferences sp = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
		String enteredPhoneNo = sp.getString(USER_ENTERED_PHONE_NUMBER, "");
		if(enteredPhoneNo.length() >= 10) {
			// Each digit followed by at least four more digits becomes an asterisk, so 0123456789
			// becomes ******6789.
			String phoneNo = enteredPhoneNo.replaceAll("\\d(?=\\d{4})", "*");
			phoneNumberTxt.setText(phoneNo);
		} else {
			phoneNumberTxt.setText(context.getResources().getString(R.string.common__invalid_phone_number));
		}
		phoneNumberTxt.setText(enteredPhoneNo);
		// Set to 1 when the entry starts with 0, so that digit is counted as part of the prefix
		// rather than the number.
		int startSubString = enteredPhoneNo.startsWith(PREFIX_BEGIN) ? 1 : 0;
		String phoneNumberFromService = sp.getString(PHONE_NUMBER, "");
		if (phoneNumberFromService.length() > enteredPhoneNo.length()) {
			// Takes the characters the stored number has beyond the entry. For example, a stored
			// +441234567890 (13 characters) with the entry 01234567890 (11 characters) and
			// startSubString 1 gives substring(0, 3), which is +44.
			String prefix = phoneNumberFromService.substring(0,(phoneNumberFromService.length() - enteredPhoneNo.length() + startSubString));
			int i = 0;
			// Case is ignored in the comparison, the first matching country is selected, and
			// nothing changes if none matches.
			for (CountryDTO country : countries) {
				if (country.getPrefix().equalsIgnoreCase(prefix)) {
					countrySpinner.setSelection(i);
					break;
				}
				i++;
			}
		}
	}

	/**
	 * Verify that the phone number is valid and country prefix is set.
	 */
	private boolean checkPhoneNumber() {
		TextInputLayout phoneNumWrapper = view.findViewById(R.id.phone_num_wrapper);
		TextView selectedText	= (TextView) countrySpinner.getSelectedView();
		if (phoneNumberTxt != null) {
			String phoneNumber = phoneNumberTxt.getText().toString();
			// Numbers shorter than 10 characters are rejected before the prefix is checked.
			if (TextUtils.isEmpty(phoneNumber) || phoneNumber.length() < 10) {
				if (phoneNumWrapper != null) {
					phoneNumWrapper.setError(context.getString(R.string.registration__invalid_phone_no));
				}
				return false;
			}
		}

		String prefix = mViewModel.getPrefix();
		if (countrySpinner != null) {
			// A missing prefix puts the error on the selected spinner text.
			if (TextUtils.isEmpty(prefix)) {
				if (selectedText != null) {
					selectedText.setError(getString(R.string.registration__no_prefix_error));
				}
				return false;
			}
			// Only prefixes in international form, starting with + or 00, are accepted; any other
			// prefix falls through to the invalid prefix error and returns false.
			if (prefix.startsWith("+") || prefix.startsWith("00")) {
				phoneNumWrapper.setErrorEnabled(false);
				return true;
			}
			if (selectedText != null) {
				selectedText.setError(getString(R.string.registration__invalid_prefix_error));
			}
		}
        return false;
	}

	/**
	 * Automatically chose the prefix from a sim card if available.
	 */
	private void autoSelectPrefix() {
		TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (manager == null) {
			return;
		}

		// Comparator.comparing needs API 24 (N), so older devices sort with an equivalent lambda
		// comparing names.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			Collections.sort(countries, Comparator.comparing(CountryDTO::getName));
		} else {

			Collections.sort(countries, (o1, o2) -> o1.getName().compareTo(o2.getName()));
		}

		ArrayAdapter<CountryDTO> dataAdapter = new ArrayAdapter<CountryDTO>(context,
				R.layout.spinner_item, countries) {

			@NonNull
			@Override
			public View getView(int position, View convertView, @NonNull ViewGroup parent) {
				LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
				if (convertView == null) {
					convertView = inflater.inflate(android.R.layout.simple_spinner_item, null);
				}
				TextView tv = convertView.findViewById(android.R.id.text1);
				if (tv == null) {
					return convertView;
				}
				tv.setTextColor(getResources().getColor(R.color.black));
				tv.setText(countries.get(position).getPrefix());
				return convertView;
			}
		};
		dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
		countrySpinner.setAdapter(dataAdapter);
		// An empty SIM country ISO code leaves the spinner on its first entry and the view model
		// prefix unset.
		String countryCode = manager.getSimCountryIso();

		if (TextUtils.isEmpty(countryCode)) {
			return;
		}
		// CountryCodeUtils maps the ISO code to a phone prefix, which must exactly equal a
		// country's prefix for a match.
		String prefix = CountryCodeUtils.getPhone(countryCode);

		if (!TextUtils.isEmpty(prefix)) {
			for (int i = 0; i < countries.size(); i++) {
				if (countries.get(i).getPrefix().contentEquals(prefix)) {
					mViewModel.setPrefix(countries.get(i).getPrefix());
					// The prefix is stored in the view model here, in addition to being selected
					// in the spinner, and the selection is made without animation.
					countrySpinner.setSelection(i,false);
					break;
				}
			}
		}
	}
}
