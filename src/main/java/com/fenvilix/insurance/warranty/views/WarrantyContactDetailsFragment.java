/*
 * Collects warranty contact details (title, first and last name, email, and a phone number with a
 * country dial code) and persists each value through ClientSettings so it is restored on later
 * visits. onCreateView binds the widgets and the title spinner. selected() attaches text watchers
 * and builds the sorted country list. onResume restores saved values and refreshes the continue
 * button. Once the watchers are attached, every text change re-runs the empty-field check to
 * enable the button and saves all fields, including phone_all. Continue runs the stricter
 * validation, then asks the user to confirm the email before the player advances.
 */
package com.fenvilix.insurance.warranty.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.countryutils.CountryUtils;
import com.fenvilix.insurance.countryutils.NamedCountryDTO;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.KeyboardUtils;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Serves as a step of the player flow: it implements IPlayFragment, and its selected() hook
 * performs the setup that depends on the fragment being the active step.
 */
public class WarrantyContactDetailsFragment extends PlayerBaseFragment implements IPlayFragment {

    public Button continueButton;
    public Spinner countryCodeSpinner;
    public TextInputLayout firstNameInputLayout;
    public TextInputLayout lastNameInputLayout;
    public TextInputLayout phoneInputLayout;
    public TextInputLayout emailInputLayout;
    public TextInputEditText firstNameEditText;
    public TextInputEditText lastNameEditText;
    public TextInputEditText phoneEditText;
    public TextInputEditText emailEditText;
    /**
     * Holds the four text fields that carry watchers. It stays null until wireAllInputListeners
     * runs, and its contents show whether the watchers were already attached.
     */
    public List<TextInputEditText> editTextList;
    /**
     * Countries sorted by name. Row i of the country spinner shows entry i, so the spinner
     * position doubles as an index into this list when phone_all is built.
     */
    public List<NamedCountryDTO> countriesDTOList;
    public Spinner titleSpinner;
    /**
     * Selected country row as a decimal string, or empty before any selection. The dropdown
     * compares it with each row position to highlight the current one.
     */
    public String countryCodeSelectedIndex = "";
    /**
     * Selected title row as a decimal string, or empty before any selection. The title dropdown
     * uses it the same way the country dropdown uses countryCodeSelectedIndex.
     */
    public String titleSelectedIndex = "";

    public View view;

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        view =
                inflater.inflate(R.layout.fragment_warranty_contactdetails, container, false);
        // With adjust-resize the window shrinks above the soft keyboard, so the lower fields and
        // the button stay reachable while typing.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // A touch on the background closes the keyboard. Returning true consumes the event, so the
        // root layout handles nothing further.
        view.findViewById(R.id.root_layout).setOnTouchListener((v, event) -> {
            KeyboardUtils.hideKeyboard(view, context);
            return true;
        });

        countryCodeSpinner = view.findViewById(R.id.countrycode_spinner);
        firstNameEditText = view.findViewById(R.id.warranty_firstname_edittext);
        firstNameInputLayout = view.findViewById(R.id.warranty_firstname);
        lastNameEditText = view.findViewById(R.id.warranty_lastname_edittext);
        lastNameInputLayout = view.findViewById(R.id.warranty_lastname);
        emailEditText = view.findViewById(R.id.warranty_email_edittext);
        emailInputLayout = view.findViewById(R.id.warranty_email);
        phoneEditText = view.findViewById(R.id.warranty_phone_edittext);
        phoneInputLayout = view.findViewById(R.id.warranty_phone);
        titleSpinner = view.findViewById(R.id.title_spinner);

        continueButton = view.findViewById(R.id.submitButton);
        // The button starts disabled; inputFieldsChanged enables it only when none of the four
        // fields is empty.
        continueButton.setEnabled(false);

        continueButton.setOnClickListener(v -> {
            // The error messages are shown only on this explicit tap. The watchers call the
            // quieter empty-field check with errors suppressed.
            if (isFormDataInputIsValid(true)) {
                promptUserToConfirmEmail();
            }
        });

        countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position is stored both in memory for the dropdown highlight and in
                // settings, so saveInputFields, fillFieldWithSavedValues and autoSelectPrefix can
                // reuse it.
                countryCodeSelectedIndex = String.valueOf(position);
                ClientSettings.setKeyValue(context, "phone_prefix_index", position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Row order here fixes the meaning of the stored title_index: 0, 1 and 2 map to these
        // three abbreviations.
        String[] titles = new String[]{
                context.getString(R.string.common__mister_abbreviation),
                context.getString(R.string.common__miss_abbreviation),
                context.getString(R.string.common__missus_abbreviation)
        };

        ArrayAdapter<String> adapter = getStringArrayAdapter(titles);
        titleSpinner.setAdapter(adapter);
        titleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                titleSelectedIndex = String.valueOf(position);
                // Saved here as well, as the text fields' watchers do not run when only the title changes.
                ClientSettings.setKeyValue(context, "title", parent.getItemAtPosition(position).toString());
                // Reselects the row whose index getView last stored. The default of -1 applies
                // when nothing has been stored.
                int titleIndex = ClientSettings.getKeyValue(context, "title_index", -1);
                titleSpinner.setSelection(titleIndex);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        return view;
    }

    @NonNull
    public final ArrayAdapter<String> getStringArrayAdapter(String[] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.spinner_item, items) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = convertView;
                if (view == null) {
                    // No recycled view is available, so a platform spinner row is inflated without
                    // a parent.
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }
                TextView textView = view.findViewById(android.R.id.text1);

                if (textView == null) {
                    // Without a text1 view there is nothing to fill, so the row is returned
                    // unchanged and neither the index save nor the button refresh happens.
                    return view;
                }

                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setText(items[position]);
                // The displayed title is remembered as the chosen one
                ClientSettings.setKeyValue(context, "title_index", position);
                // Each redraw of the closed spinner also refreshes the continue button's enabled
                // state.
                inputFieldsChanged();
                return view;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Each dropdown row is inflated fresh, so the highlight and the hidden check from
                // an earlier row never carry over.
                View view = inflater.inflate(R.layout.fragment_warranty_dropdrown_item, parent, false);
                TextView textView = view.findViewById(R.id.dropdown_item);
                if (textView == null) {
                    return view;
                }

                // Example: with titleSelectedIndex "1", row 1 gets the item background and keeps
                // its check icon, while rows 0 and 2 hide the check.
                if (!titleSelectedIndex.isEmpty() && String.valueOf(position).equals(titleSelectedIndex)) {
                    ConstraintLayout wrapSection = view.findViewById(R.id.wrap_section);
                    wrapSection.setBackgroundColor(getResources()
                               .getColor(R.color.item_background));
                } else {
                    ImageView imageView = view.findViewById(R.id.dropdown_check);
                    imageView.setVisibility(View.INVISIBLE);
                }

                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setText(items[position]);
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }

    public final void promptUserToConfirmEmail() {
        // The entered email is inserted into the localized confirmation text. requireNonNull
        // throws if the field has no Editable.
        String message =
                String.format(context.getString(R.string.insurance__email_confirmation_message),
                        Objects.requireNonNull(emailEditText.getText()));

        // The dialog cannot be cancelled, so the user must choose either to advance or to go back
        // and edit.
        AlertDialog confirmECDOBDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setTitle(context.getString(R.string.insurance__email_confirmation_title))
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__yes),
                        (dialog, whichButton) -> getPlayer().nav().goNext())
                .setNegativeButton(context.getString(R.string.insurance__confirmation_edit),
                        (dialog, whichButton) -> dialog.dismiss())
                .create();
        confirmECDOBDialog.show();

        // Runs after show(), because an AlertDialog creates its buttons when it is shown.
        FirebaseColor.applyColorToAlertButtons(confirmECDOBDialog);
    }

    private void resetErrorMessages() {
        firstNameInputLayout.setErrorEnabled(false);
        lastNameInputLayout.setErrorEnabled(false);
        // The email layout only clears its text, while the other three layouts turn their error
        // display off entirely.
        emailInputLayout.setError(null);
        phoneInputLayout.setErrorEnabled(false);
    }

    /**
     * Performs only presence checks, in the order first name, last name, email, phone. It stops at
     * the first empty field, so at most one error is set. Names are trimmed, so "  " counts as
     * empty, but email and phone are not trimmed.
     */
    private boolean isFormDataInput(boolean setErrorMessage) {
        resetErrorMessages();

        if (TextUtils.isEmpty(Objects.requireNonNull(firstNameEditText.getText()).toString().trim())) {
            if (setErrorMessage) {
                setError(firstNameInputLayout, context.getString(R.string.insurance__contact_firsname_required));
            }
            return false;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(lastNameEditText.getText()).toString().trim())) {
            if (setErrorMessage) {
                setError(lastNameInputLayout, context.getString(R.string.insurance__contact_lastname_required));
            }
            return false;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(emailEditText.getText()).toString())) {
            if (setErrorMessage) {
                setError(emailInputLayout, context.getString(R.string.insurance__contact_email_required));
            }
            return false;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(phoneEditText.getText()).toString())) {
            if (setErrorMessage) {
                setError(phoneInputLayout, context.getString(R.string.insurance__contact_phone_invalid));
            }
            return false;
        }
        return true;
    }

    /**
     * Error display is enabled before the text is set, because resetErrorMessages may have turned
     * it off.
     */
    private void setError(TextInputLayout layout, String errorText) {
        layout.setErrorEnabled(true);
        layout.setError(errorText);
    }

    /**
     * Runs the presence checks, then requires the phone to be at most 15 characters and the email
     * to pass isEmailValid. Example: a 16-character phone fails with the phone error even though
     * it is not empty.
     */
    private boolean isFormDataInputIsValid(boolean setErrorMessage) {

        resetErrorMessages();

        if (!isFormDataInput(setErrorMessage)) {
            return false;
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(phoneEditText.getText()).toString()) ||
                phoneEditText.getText().toString().length() > 15) {
            if (setErrorMessage) {
                setError(phoneInputLayout, context.getString(R.string.insurance__contact_phone_invalid));
            }
            return false;
        }

        if (!isEmailValid(Objects.requireNonNull(emailEditText.getText()).toString())) {
            if (setErrorMessage) {
                setError(emailInputLayout, context.getString(R.string.insurance__contact_email_required));
            }
            return false;
        }

        return true;
    }

    public static boolean isEmailValid(String email) {
        if (TextUtils.isEmpty(email)) {
            return false;
        }
        int lastIndexOfFullStop = email.lastIndexOf(".");
        int lastIndexOfAtChar = email.lastIndexOf("@");

        return lastIndexOfFullStop != -1 &&
                lastIndexOfAtChar != -1 &&
                lastIndexOfAtChar < lastIndexOfFullStop &&
                !TextUtils.isEmpty(email.substring(0, lastIndexOfAtChar));
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restores the saved values first, so the button check that follows sees the refilled
        // fields.
        fillFieldWithSavedValues();
        inputFieldsChanged();
    }

    @Override
    public void selected() {
        super.selected();

        // Both calls run each time the step is selected: the watcher setup guards against adding
        // duplicates, and the country adapter is rebuilt.
        wireAllInputListeners();
        autoSelectPrefix();
    }

    private void fillFieldWithSavedValues() {
        firstNameEditText.setText(ClientSettings.getKeyValue(context, "firstname", ""));
        lastNameEditText.setText(ClientSettings.getKeyValue(context, "lastname", ""));

        String phoneNumber = ClientSettings.getKeyValue(context, "phone", "");
        // Numbers of at least 10 characters are first set with every digit masked except those
        // not followed by four more digits. For example, "0123456789" becomes "******6789".
        // Shorter values are first set to a placeholder text. Either is then replaced by the saved
        // number itself, because the watchers save this field's text as phone and phone_all.
        if (phoneNumber.length() >= 10)  {
            String maskPhoneNumberWithAsterisks = phoneNumber.replaceAll("\\d(?=\\d{4})", "*");
            phoneEditText.setText(maskPhoneNumberWithAsterisks);
        } else {
            phoneEditText.setText(context.getResources().getString(R.string.common__invalid_phone_number));
        }
        phoneEditText.setText(phoneNumber);

        // Restores the prefix row saved by the country spinner listener. The default is -1 when no
        // prefix has been stored.
        countryCodeSpinner.setSelection(ClientSettings.getKeyValue(context, "phone_prefix_index", -1));

        emailEditText.setText(ClientSettings.getKeyValue(context, "email", ""));
        // With no title saved yet the first, which the spinner shows, is selected: saving the
        // fields reads it.
        titleSpinner.setSelection(ClientSettings.getKeyValue(context, "title_index", 0));
    }

    private void wireAllInputListeners() {
        // A repeated selected() would otherwise attach a second set of watchers to each field,
        // doubling every save and check.
        if (editTextList != null && editTextList.contains(firstNameEditText)) {
            return;
        }

        editTextList = new LinkedList<>();

        editTextList.add(firstNameEditText);
        editTextList.add(lastNameEditText);
        editTextList.add(emailEditText);
        editTextList.add(phoneEditText);

        for (TextInputEditText item : editTextList) {
            item.addTextChangedListener(new TextWatcher() {

                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {

                }

                @Override
                public void afterTextChanged(Editable editable) {
                    // The button state is updated before saving, and the save rewrites all fields,
                    // not only the one that changed.
                    inputFieldsChanged();
                    saveInputFields();
                }
            });
        }
    }

    private void inputFieldsChanged() {
        final boolean enabled = isFormDataInput(false);
        continueButton.setEnabled(enabled);
    }

    private void saveInputFields() {
        ClientSettings.setKeyValue(context, "firstname",
                Objects.requireNonNull(firstNameEditText.getText()).toString());
        ClientSettings.setKeyValue(context, "lastname",
                Objects.requireNonNull(lastNameEditText.getText()).toString());
        ClientSettings.setKeyValue(context, "phone",
                Objects.requireNonNull(phoneEditText.getText()).toString());
        ClientSettings.setKeyValue(context, "email",
                Objects.requireNonNull(emailEditText.getText()).toString());
        // The title is read from the spinner's current item, so a title row must be selected when
        // any text field changes.
        ClientSettings.setKeyValue(context, "title",
                titleSpinner.getSelectedItem().toString());

        // Example: if the selected row's dial code is "+44" and the field holds "7700", phone_all
        // becomes "+447700". The dial code and the number are joined with no separator.
        String phone_all = countriesDTOList
                .get(countryCodeSpinner.getSelectedItemPosition())
                .getCountryItemDTO().getDialCode()
                + phoneEditText.getText().toString();
        ClientSettings.setKeyValue(context, "phone_all", phone_all);
    }

    /**
     * Fills the country code spinner and, when no prefix was saved yet,
     * preselects the one matching the SIM country.
     */
    private void autoSelectPrefix() {
        final TelephonyManager tm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);

        // Without a telephony service the method returns before creating the adapter, so the
        // country spinner stays unfilled.
        if (tm == null) {
            return;
        }

        countriesDTOList = CountryUtils.warrantyCountries(context);
        // Sorting by name before the adapter is created keeps spinner rows and list indexes
        // aligned, which phone_all relies on.
        Collections.sort(countriesDTOList,
                (first, second) -> first.getName().compareTo(second.getName()));

        ArrayAdapter<NamedCountryDTO> adapter = new ArrayAdapter<NamedCountryDTO>(context, R.layout.spinner_item, countriesDTOList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                LayoutInflater inflater =
                        (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = convertView;
                if (view == null) {
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }
                TextView textView = view.findViewById(android.R.id.text1);

                if (textView == null) {
                    return view;
                }

                textView.setTextColor(getResources().getColor(R.color.black));
                // The closed spinner shows only the dial code, while the dropdown rows show the
                // country name.
                textView.setText(countriesDTOList.get(position)
                        .getCountryItemDTO().getDialCode());
                return view;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View view = inflater.inflate(R.layout.fragment_warranty_dropdrown_item, parent, false);
                TextView textView = view.findViewById(R.id.dropdown_item);
                if (textView == null) {
                    return view;
                }

                // Highlights the selected country row the same way the title dropdown does,
                // comparing against countryCodeSelectedIndex.
                if (!countryCodeSelectedIndex.isEmpty() && String.valueOf(position).equals(countryCodeSelectedIndex)) {
                    ConstraintLayout wrapSection = view.findViewById(R.id.wrap_section);
                    wrapSection.setBackgroundColor(getResources()
                            .getColor(R.color.item_background));
                } else {
                    ImageView imageView = view.findViewById(R.id.dropdown_check);
                    imageView.setVisibility(View.INVISIBLE);
                }

                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setText(countriesDTOList.get(position).getName());
                return view;
            }
        };
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        countryCodeSpinner.setAdapter(adapter);

        int fromPreferences = ClientSettings.getKeyValue(context,
                "phone_prefix_index", -1);
        // A previously saved prefix takes precedence over the SIM country. The new adapter has
        // reset the selection to the first row, so the saved prefix is selected again here.
        if (fromPreferences != -1) {
            countryCodeSpinner.setSelection(fromPreferences, false);
            return;
        }

        // Reached only when no prefix was saved. The SIM's country code is mapped to a dial
        // prefix, which is then looked up among the list's dial codes.
        final String countryISO = tm.getSimCountryIso();
        if (TextUtils.isEmpty(countryISO)) {
            return;
        }

        final String prefix = CountryCodeUtils.getPhone(countryISO);
        if (TextUtils.isEmpty(prefix)) {
            return;
        }

        // The first row whose dial code equals the prefix is selected. If none matches, the
        // spinner keeps the first row the new adapter selected.
        for (int i = 0; i < countriesDTOList.size(); i++) {
            if (countriesDTOList.get(i).getCountryItemDTO().getDialCode().contentEquals(
                    prefix)) {
                countryCodeSpinner.setSelection(i, false);
                break;
            }
        }
    }
}
