/*
 * Collects a user's first name, last name, email, zip code and phone number, plus a country dial
 * code, validates them, and posts them with a stored activation code to a registration service.
 * Building the view finds the fields and fills the dial-code spinner sorted by country name. It
 * preselects the entry that matches the SIM country, then attaches text watchers and the continue
 * handler. Continue runs isAllFieldsFilled and only then registerUser, whose callback either
 * records completion and moves to the product selection scene or shows an alert offering retry or
 * cancel. countryCodeSelectedIndex, written by the spinner listener, is read both by the dropdown
 * rendering and by the phone number sent.
 */
package com.fenvilix.validation.feature.Registration;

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
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.features.utils.CountryUtils;
import com.fenvilix.features.utils.NamedCountryDTO;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.validation.R;
import com.fenvilix.validation.ValidationFlow;
import com.fenvilix.validation.ValidationFlowParent;
import com.fenvilix.validation.utils.AlertUtils;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.webservices.UserRegistrationApi;
import com.fenvilix.validation.webservices.dto.Customer;
import com.fenvilix.validation.webservices.dto.User;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs as a scene of the player framework; context and getPlayer are not declared here, so they
 * come from PlayerBaseFragment.
 */
public class UserRegistrationFragment extends PlayerBaseFragment implements IPlayFragment {

    public TextInputEditText firstNameEditText, lastNameEditText, emailEditText, zipCodeEditText, phoneEditText;
    public TextInputLayout firstNameInputLayout, lastNameInputLayout, emailInputLayout, zipCodeInputLayout, phoneInputLayout;
    public Button continueButton;
    public Spinner countryCodeSpinner;
    /**
     * Filled once by wireAllInputListeners; while it is non-null, that method returns at once and
     * adds no further watchers.
     */
    public List<TextInputEditText> editTextList;
    public List<NamedCountryDTO> countriesDTOList;
    /**
     * Position in countriesDTOList last reported by the spinner listener, -1 until one is
     * reported; registerUser reads the dial code at this position and getDropDownView highlights
     * this row.
     */
    public int countryCodeSelectedIndex = -1;
    public View view;

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment machinery adds the returned view to the
        // container itself.
        view = inflater.inflate(R.layout.fragment_user_registration, container, false);
        wireViews();
        return view;
    }

    @SuppressLint("ClickableViewAccessibility")
    private void wireViews() {
        // Resizing the window for the keyboard keeps the lower fields and the continue button
        // reachable while typing.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // Touching empty space hides the keyboard; returning true consumes the touch so it goes no
        // further.
        view.findViewById(R.id.root_layout).setOnTouchListener((v, event) -> {
            hideKeyboard(view, context);
            return true;
        });

        firstNameEditText = view.findViewById(R.id.registration_firstName_editText);
        firstNameInputLayout = view.findViewById(R.id.registration_first_name);

        lastNameEditText = view.findViewById(R.id.registration_lastName_editText);
        lastNameInputLayout = view.findViewById(R.id.registration_lastName);

        emailEditText = view.findViewById(R.id.registration_email_editText);
        emailInputLayout = view.findViewById(R.id.registration_email);

        zipCodeEditText = view.findViewById(R.id.registration_zipCode_editText);
        zipCodeInputLayout = view.findViewById(R.id.registration_zipCode);

        phoneEditText = view.findViewById(R.id.registration_phone_editText);
        phoneInputLayout = view.findViewById(R.id.registration_phone);

        continueButton = view.findViewById(R.id.continue_button);

        countryCodeSpinner = view.findViewById(R.id.country_code_spinner);

        // Needs countryCodeSpinner to be found first, since it installs the adapter and listener
        // on it.
        autoSelectPrefix();

        wireAllInputListeners();

        // Registration starts only when every field passes; otherwise the failing fields keep the
        // errors set during validation.
        continueButton.setOnClickListener(view -> {
            if (isAllFieldsFilled())
                registerUser();
        });
    }

    /**
     * Clears all five layouts so each validation pass starts with no stale message.
     */
    private void resetErrorMessages() {
        firstNameInputLayout.setError(null);
        firstNameInputLayout.setErrorEnabled(false);

        lastNameInputLayout.setError(null);
        lastNameInputLayout.setErrorEnabled(false);

        emailInputLayout.setError(null);
        emailInputLayout.setErrorEnabled(false);

        zipCodeInputLayout.setError(null);
        zipCodeInputLayout.setErrorEnabled(false);

        phoneInputLayout.setError(null);
        phoneInputLayout.setErrorEnabled(false);
    }

    /**
     * The email layout always gets the message; any other layout shows it only while its text is
     * shorter than 2 characters and is cleared otherwise, e.g. zip "9" shows the error, "90"
     * clears it.
     */
    private void setError(TextInputLayout textInputLayout, String errorMsg) {
        if (textInputLayout == emailInputLayout) {
            textInputLayout.setErrorEnabled(true);
            textInputLayout.setError(errorMsg);
        } else {
            // Throws NullPointerException if the layout has no edit text attached, before
            // getEditText is dereferenced.
            Objects.requireNonNull(textInputLayout.getEditText());
            int size = textInputLayout.getEditText().getText().toString().length();
            if ((size < 2)) {
                textInputLayout.setErrorEnabled(true);
                textInputLayout.setError(errorMsg);
            } else {
                textInputLayout.setError(null);
                textInputLayout.setErrorEnabled(false);
            }
        }
    }

    /**
     * Checks every field instead of stopping at the first failure, so all invalid fields show
     * their errors together; returns true only if none failed.
     */
    public final boolean isAllFieldsFilled() {
        resetErrorMessages();

        boolean shouldHandleRequest = true;

        // A name fails when it is blank after trimming or shorter than 2 raw characters: "  "
        // fails on the trim, "A" on length, " A" passes since its raw length is 2.
        if (TextUtils.isEmpty(Objects.requireNonNull(firstNameEditText.getText()).toString().trim()) || firstNameEditText.getText().toString().length() < 2) {
            shouldHandleRequest = false;
            firstNameInputLayout.setErrorEnabled(true);
            firstNameInputLayout.setError(context.getString(R.string.common__invalid_entry));
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(lastNameEditText.getText()).toString().trim()) || lastNameEditText.getText().toString().length() < 2) {
            shouldHandleRequest = false;
            lastNameInputLayout.setErrorEnabled(true);
            lastNameInputLayout.setError(context.getString(R.string.common__invalid_entry));
        }

        // The email must be non-empty and match Android's Patterns.EMAIL_ADDRESS regex.
        if (TextUtils.isEmpty(Objects.requireNonNull(emailEditText.getText()).toString()) || !isEmailValid(emailEditText.getText().toString())) {
            shouldHandleRequest = false;
            setError(emailInputLayout, context.getString(R.string.common__invalid_email));
        }

        // Zip and phone go through setError, whose own length-under-2 test matches this condition,
        // so the message is shown whenever this branch is taken.
        if (TextUtils.isEmpty(Objects.requireNonNull(zipCodeEditText.getText()).toString()) || zipCodeEditText.getText().toString().length() < 2) {
            shouldHandleRequest = false;
            setError(zipCodeInputLayout, context.getString(R.string.common__invalid_entry));
        }

        if (TextUtils.isEmpty(Objects.requireNonNull(phoneEditText.getText()).toString()) || phoneEditText.getText().toString().length() < 2) {
            shouldHandleRequest = false;
            setError(phoneInputLayout, context.getString(R.string.common__invalid_entry));
        }

        return shouldHandleRequest;
    }

    /**
     * Whole-string match, so text around an otherwise valid address makes it fail.
     */
    private boolean isEmailValid(String email) {
        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Attaches one watcher per field; the early return keeps a repeat call from stacking duplicate
     * watchers.
     */
    private void wireAllInputListeners() {

        if (editTextList != null) return;

        editTextList = new LinkedList<>();
        editTextList.add(firstNameEditText);
        editTextList.add(lastNameEditText);
        editTextList.add(emailEditText);
        editTextList.add(phoneEditText);
        editTextList.add(zipCodeEditText);

        // Each watcher captures its own editText, letting the shared body branch on which field
        // changed.
        for (TextInputEditText editText : editTextList) {
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }

                @Override
                public void afterTextChanged(Editable editable) {

                    if (editText == firstNameEditText) {
                        setError(firstNameInputLayout, context.getString(R.string.common__invalid_entry));
                    }

                    if (editText == lastNameEditText) {
                        setError(firstNameInputLayout, context.getString(R.string.common__invalid_entry));
                    } else if (editText == emailEditText) {
                        setError(lastNameInputLayout, context.getString(R.string.common__invalid_entry));
                    } else if (editText == zipCodeEditText) {
                        if (!isEmailValid(Objects.requireNonNull(emailEditText.getText()).toString())) {
                            setError(emailInputLayout, context.getString(R.string.common__invalid_email));
                        }

                    } else if (editText == phoneEditText) {
                        setError(zipCodeInputLayout, context.getString(R.string.common__invalid_entry));
                        // Holds the length of the phone text that just changed.
                        int zipcodeLength = Objects.requireNonNull(editText.getText()).toString().length();
                        // Under 8 characters shows the invalid phone message, e.g. "1234567"; at 8
                        // or more, e.g. "12345678", the full validation runs, resetting and
                        // re-marking every field, and continue is enabled only if all pass.
                        if (zipcodeLength < 8) {
                            phoneInputLayout.setErrorEnabled(true);
                            phoneInputLayout.setError(context.getText(R.string.common__invalid_phone_number));
                        } else {
                            if (isAllFieldsFilled()) {
                                continueButton.setEnabled(true);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Returns with no list, adapter or listener set when the telephony service is unavailable.
     */
    private void autoSelectPrefix() {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (manager == null) {
            return;
        }

        countriesDTOList = CountryUtils.warrantyCountries(context);
        // Sorted by name before the adapter is built, so adapter positions, the selected index and
        // the preselect loop below all refer to the same ordering.
        Collections.sort(countriesDTOList, (o1, o2) -> o1.getName().compareTo(o2.getName()));

        // The collapsed spinner shows only the dial code, while the drop-down rows show the
        // country name.
        ArrayAdapter<NamedCountryDTO> adapter = new ArrayAdapter<NamedCountryDTO>(context, R.layout.spinner_item, countriesDTOList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {

                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                View view = convertView;
                // Reuses the recycled view when one is passed, inflating a new one only when none
                // is.
                if (view == null) {
                    view = inflater.inflate(android.R.layout.simple_spinner_item, null);
                }

                TextView textView = view.findViewById(android.R.id.text1);

                if (textView == null) {
                    return view;
                }

                textView.setTextColor(getResources().getColor(R.color.main_body_text_color));
                // Reads the same list the adapter was built on, so position maps straight to a
                // country.
                textView.setText(countriesDTOList.get(position).getCountryItemDTO().getDialCode());

                return view;
            }

            @Override
            public View getDropDownView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
                LayoutInflater inflater =
                        (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // A fresh row is inflated for every drop-down entry; convertView is not reused
                // here.
                LinearLayout rowView = (LinearLayout) inflater.inflate(R.layout.dropdrown_item, parent, false);

                TextView textView = rowView.findViewById(R.id.dropdown_item);

                if (textView == null) {
                    return rowView;
                }

                // The row at the stored selection gets the divider-colored background; every other
                // row hides its check mark.
                if (countryCodeSelectedIndex != -1 && position == countryCodeSelectedIndex) {
                    ConstraintLayout constraintLayout = rowView.findViewById(R.id.wrap_section);

                    constraintLayout.setBackgroundColor(getResources().getColor(R.color.line_divider_color));
                } else {
                    rowView.findViewById(R.id.dropdown_check).setVisibility(View.INVISIBLE);
                }
                textView.setTextColor(getResources().getColor(R.color.main_body_text_color));
                textView.setText(countriesDTOList.get(position).getName());

                return rowView;
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        countryCodeSpinner.setAdapter(adapter);

        // Registered before the automatic selection below, so that programmatic setSelection also
        // updates countryCodeSelectedIndex.
        countryCodeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                countryCodeSelectedIndex = position;

            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Empty when no SIM country is known, in which case the spinner keeps its default entry.
        String countryISOPrefix = manager.getSimCountryIso();

        if (TextUtils.isEmpty(countryISOPrefix)) return;

        // Maps the ISO country code to a dial code; no match ends the preselection.
        String dialCode = CountryCodeUtils.getPhone(countryISOPrefix);

        if (TextUtils.isEmpty(dialCode)) return;

        // Stops at the first dial-code match, so when several countries share one code the
        // alphabetically first is chosen.
        for (int index = 0; index < countriesDTOList.size(); index++) {
            if ((countriesDTOList.get(index).getCountryItemDTO().getDialCode()).contentEquals(dialCode)) {
                countryCodeSpinner.setSelection(index, false);

                break;
            }
        }
    }

    /**
     * Shows a progress bar, builds the request from the current field values and sends it
     * asynchronously; both callbacks remove the progress bar before doing anything else.
     */
    public final void registerUser() {

        // call user registration API
        ProgressBar.add(requireActivity());

        User user = new User();
        // The registration number is the activation code stored earlier under the "activationCode"
        // key.
        user.setRegistrationNumber(ClientSettings.getValue(context, "activationCode"));

        Customer customer = new Customer();
        // First and last name are joined with one space, e.g. "Ann" and "Lee" become "Ann Lee".
        customer.setName(String.valueOf(Objects.requireNonNull(firstNameEditText.getText())) + " " + Objects.requireNonNull(lastNameEditText.getText()));
        customer.setEmail(Objects.requireNonNull(emailEditText.getText()).toString());
        customer.setZip(Objects.requireNonNull(zipCodeEditText.getText()).toString());
        // Dial code and typed number are concatenated with no separator, e.g. "+44" and
        // "7700900123" become "+447700900123".
        customer.setPhone(countriesDTOList.get(countryCodeSelectedIndex).getCountryItemDTO().getDialCode() + Objects.requireNonNull(phoneEditText.getText()));

        user.setCustomer(customer);

        UserRegistrationApi userRegistrationApi = new UserRegistrationApi(context);

        // enqueue returns at once; Retrofit on Android delivers the callbacks on the main thread,
        // so they can touch views and dialogs directly.
        userRegistrationApi.userRegistration(Hub.getSettings(context).getTagCode(), user).enqueue(new Callback<User>() {
            @Override
            public void onResponse(@NotNull Call<User> call, @NotNull Response<User> response) {
                ProgressBar.remove();

                // Both tests must pass: a 201 counts as successful for Retrofit but fails the 200
                // check, so it falls to the else branch and gets ErrorUtils' message.
                if (response.isSuccessful() && response.code() == 200) {
                    // A user id containing "error" is taken as rejected input; this alert has no
                    // retry, unlike the other failures.
                    if (!response.body().getUserId().contains("error")) {
                        // Completion is persisted under "isUserRegistrationComplete" before moving
                        // to the product selection scene.
                        ClientSettings.setKeyValue(context, "isUserRegistrationComplete", true);

                        // proceed
                        getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.ProductSelection));
                    } else {
                        AlertUtils.failureAlertDialog(getActivity(), context.getString(R.string.common__error), context.getString(R.string.common__check_fields_error_message));
                    }
                } else {

                    // A 404 gets the dedicated registration-failed text; any other status uses
                    // ErrorUtils' message for the response.
                    if (response.code() == 404) {
                        alertDialog(context.getString(R.string.validation__user_registration_failed));
                    } else {
                        alertDialog(ErrorUtils.getFailureMessage(context, response));
                    }
                }
            }

            @Override
            public void onFailure(@NotNull Call<User> call, @NotNull Throwable t) {
                // Network or conversion failures land here, with the message derived from the
                // throwable.
                ProgressBar.remove();
                alertDialog(ErrorUtils.getErrorMessage(context, t));
            }
        });
    }

    /**
     * Does nothing for a null view or a missing input method service.
     */
    private void hideKeyboard(View view, Context context) {

        if (view == null) return;

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

        if (imm != null) imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Not cancelable, so the user must choose: retry runs registerUser again with the fields as
     * they are now, skipping validation, while cancel asks the player navigation to cancel.
     */
    private void alertDialog(String message) {
        AlertDialog alertDialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                .setTitle(context.getString(R.string.common__error))
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton(context.getString(R.string.common__retry), (dialog, which) -> {
                    dialog.dismiss();
                    registerUser();
                })
                .setNegativeButton(context.getString(R.string.common__cancel), (dialog, which) -> {
                    dialog.dismiss();
                    getPlayer().nav().cancel();
                })
                .create();

        alertDialog.show();
        // The button colors are applied after show.
        FirebaseColor.applyColorToAlertButtons(alertDialog);
    }

    /**
     * Adds nothing to the base class behavior.
     */
    @Override
    public void selected() {
        super.selected();
    }
}
