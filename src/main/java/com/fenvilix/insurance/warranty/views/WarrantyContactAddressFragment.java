/*
 * Collects a street, city, state, ZIP code and country for warranty registration, saving each text
 * field to ClientSettings as it changes and restoring them on resume. onCreateView wires the
 * country spinner and submit button, selected() attaches the text watchers and fills the country
 * list (preselecting the SIM country), and onResume restores saved text and re-evaluates the
 * button. Choosing the US swaps the free-text state field for a state spinner; picking a state
 * writes its code into the hidden text field, so validation and saving keep going through the text
 * fields. Submitting builds the request from the saved ClientSettings values, and on success
 * either runs a permission intro or moves on to the insurance scene.
 */
package com.fenvilix.insurance.warranty.views;

import android.content.Context;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.permissions.PermissionsPlugin;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.countryutils.CountryUtils;
import com.fenvilix.insurance.countryutils.NamedCountryDTO;
import com.fenvilix.insurance.scenes.InsuranceScene;
import com.fenvilix.insurance.utils.AlertUtils;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.utils.KeyboardUtils;
import com.fenvilix.insurance.warranty.webservices.RegisterUserContainer;
import com.fenvilix.insurance.warranty.webservices.RegisterUserWebcall;

import java.util.LinkedList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * Fragment for the input of Warranty Address data.
 */
public class WarrantyContactAddressFragment extends PlayerBaseFragment implements IPlayFragment {

    public TextInputEditText zipEditText;
    public TextInputLayout zipInputLayout;

    public TextInputEditText cityEditText;
    public TextInputLayout cityInputLayout;

    public TextInputEditText addressEditText;
    public TextInputLayout addressInputLayout;

    public TextInputEditText stateEditText;
    public TextInputLayout stateInputLayout;

    public Button continueButton;
    public View view;

    public Spinner countrySpinner;
    public Spinner stateSpinner;
    public TextView stateTitleTextView;

    /**
     * Holds the four watched fields; whether it contains the current zipEditText is how
     * wireAllInputListeners tells that listeners are already attached.
     */
    public List<TextInputEditText> editTextList;
    /**
     * Spinner position kept as a string so getDropDownView can compare it with
     * String.valueOf(position); empty means nothing has been selected yet.
     */
    public String countrySelectedIndex = "";
    /**
     * Same convention as countrySelectedIndex, but for the state spinner's dropdown highlight.
     */
    public String stateSelectedIndex = "";

    /**
     * Assigned in autoSelectPrefix before the adapter is set; the country listener indexes into
     * it, so it must be filled before any selection event arrives.
     */
    public List<NamedCountryDTO> countriesDTOList;
    /**
     * Stays null until the US is first selected; once set, it makes setupStateAdapter return
     * early.
     */
    public ArrayAdapter<String> stateAdapter;

    /**
     * Compared case-insensitively against ISO codes from the country list and the SIM.
     */
    public static final String COUNTRY_US = "US";

    @Override
    public @Nullable
    View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_warranty_addressdetails, container, false);

        //hide keyboard when user touch on empty space
        view.findViewById(R.id.root_layout).setOnClickListener(v -> KeyboardUtils.hideKeyboard(view, context));
        // Resizes the activity window when the keyboard opens, so the lower fields and the submit
        // button can stay reachable.
        requireActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        zipEditText = view.findViewById(R.id.warranty_zip_edittext);
        zipInputLayout = view.findViewById(R.id.warranty_zip);

        cityEditText = view.findViewById(R.id.warranty_city_edittext);
        cityInputLayout = view.findViewById(R.id.warranty_city);

        addressEditText = view.findViewById(R.id.warranty_street_edittext);
        addressInputLayout = view.findViewById(R.id.warranty_street);

        countrySpinner = view.findViewById(R.id.countrySpinner);

        stateEditText = view.findViewById(R.id.warranty_state_edittext);
        stateInputLayout = view.findViewById(R.id.warranty_state);

        stateSpinner = view.findViewById(R.id.stateSpinner);
        stateTitleTextView = view.findViewById(R.id.warranty_stateTitle);

        //Country spinner listener
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored before anything else so the dropdown rows drawn next highlight the new
                // position.
                countrySelectedIndex = String.valueOf(position);
                //get selected country iso code
                String selectedCountry = countriesDTOList.get(countrySpinner.getSelectedItemPosition()).getCountryItemDTO().getIsoCode();

                // Persists both the index and the ISO code; getRegisterUserContainer reads
                // "address_country" when submitting.
                ClientSettings.setKeyValue(context, "address_country_index", position);
                ClientSettings.setKeyValue(context, "address_country", selectedCountry);

                //auto switch to state view when user select U.S
                if (selectedCountry.equalsIgnoreCase(COUNTRY_US)) {
                    // Repeated US selections are cheap, because setupStateAdapter builds the
                    // adapter only once.
                    setupStateAdapter();
                }

                // Any country other than the US hides the spinner and shows the free-text state
                // field, which still holds whatever code the spinner last wrote.
                showStateSpinner(selectedCountry.equalsIgnoreCase(COUNTRY_US));


            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        continueButton = view.findViewById(R.id.submitButton);

        // Stays disabled until inputFieldsChanged finds all four fields filled.
        continueButton.setEnabled(false);

        continueButton.setOnClickListener(view -> {
            //try to submit data to backend if is valid input
            if (isFormDataInputIsValid(true)) {
                makeRegisterUserWebcall();
            }
        });

        return view;
    }

    /**
     * Reset error messages for Warranty address fragments.
     */
    public final void resetErrorMessages() {
        // Clears every field's error so a validation pass leaves at most one error visible.
        zipInputLayout.setErrorEnabled(false);
        cityInputLayout.setErrorEnabled(false);
        addressInputLayout.setErrorEnabled(false);
        stateInputLayout.setErrorEnabled(false);
    }

    /**
     * Street, city, state and ZIP code are all required.
     *
     * @param showError show error message if data is not valid.
     * @return is data valid
     */
    public final boolean isFormDataInput(boolean showError) {
        // Checks run in the order street, city, state, ZIP, and only the first empty one gets an
        // error. Only the ZIP is trimmed, so a ZIP of spaces fails, while a city of spaces passes.
        // Example: street "Main", city empty, state empty gives false with an error on city only.
        resetErrorMessages();

        if (TextUtils.isEmpty(addressEditText.getText().toString())) {
            if (showError) {
                setError(addressInputLayout, context.getString(R.string.insurance__street_title_required));
            }
            return false;
        } else if (TextUtils.isEmpty(cityEditText.getText().toString())) {
            if (showError) {
                setError(cityInputLayout, context.getString(R.string.insurance__city_title_required));
            }
            return false;
        } else if (TextUtils.isEmpty(stateEditText.getText().toString())) {
            if (showError) {
                setError(stateInputLayout, context.getString(R.string.insurance__state_title_required));
            }
            return false;
        } else if (TextUtils.isEmpty(zipEditText.getText().toString().trim())) {
            if (showError) {
                setError(zipInputLayout, context.getString(R.string.insurance__zip_title_required));
            }
            return false;
        }

        return true;
    }

    /**
     * Validates the current form input data values.
     * Street, city, state and ZIP are all required.
     *
     * @param showErrors determines if the form needs to show errors to the user
     * @return valid or not status.
     */
    public final boolean isFormDataInputIsValid(boolean showErrors) {
        resetErrorMessages();

        // Errors are shown by isFormDataInput when showErrors is true; this method adds only the
        // untrimmed ZIP check after it.
        if (!isFormDataInput(showErrors)) {
            return false;
        } else if (TextUtils.isEmpty(zipEditText.getText().toString())) {
            if (showErrors) {
                setError(zipInputLayout, context.getString(R.string.insurance__zip_title_required));
            }
            return false;
        }
        return true;
    }

    public final void setError(TextInputLayout textInputLayout, String errorMessage) {
        // The error is enabled before the text is set, matching resetErrorMessages, which turns it
        // off again.
        textInputLayout.setErrorEnabled(true);
        textInputLayout.setError(errorMessage);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the fields first so that the button state computed next reflects the restored
        // values.
        fillFieldWithSavedValues();
        inputFieldsChanged();
        // Runs last, so a set end flag shuts the flow down even after the fields have been
        // refilled.
        endFlowCheck();
    }

    public final void endFlowCheck() {
        // The flag defaults to false when it was never written; when true, the whole player is
        // shut down.
        if (ClientSettings.getKeyValue(context, "ENDFLOWFlag", false)) {
            getPlayer().nav().shutDown();
        }
    }

    @Override
    public void selected() {
        super.selected();
        // The listeners are wired only once per set of views, but the country spinner is rebuilt
        // on every selection of this fragment.
        wireAllInputListeners();
        autoSelectPrefix();
    }

    private void fillFieldWithSavedValues() {
        // The keys match those written by saveInputFields and read by getRegisterUserContainer.
        zipEditText.setText(ClientSettings.getKeyValue(context, "address_zip", ""));

        stateEditText.setText(ClientSettings.getKeyValue(context, "address_state", ""));

        cityEditText.setText(ClientSettings.getKeyValue(context, "address_city", ""));

        addressEditText.setText(ClientSettings.getKeyValue(context, "address_street", ""));
    }

    public final void saveInputFields() {
        // All four fields are saved together on any single change, so ClientSettings always
        // mirrors the current text of every field.
        ClientSettings.setKeyValue(context, "address_zip", zipEditText.getText().toString());
        ClientSettings.setKeyValue(context, "address_city", cityEditText.getText().toString());
        ClientSettings.setKeyValue(context, "address_street", addressEditText.getText().toString());
        ClientSettings.setKeyValue(context, "address_state", stateEditText.getText().toString());
    }

    public final void wireAllInputListeners() {
        //Don't wire twice
        if (editTextList != null && editTextList.contains(zipEditText)) {
            return;
        }

        editTextList = new LinkedList<>();
        editTextList.add(zipEditText);
        editTextList.add(cityEditText);
        editTextList.add(addressEditText);
        editTextList.add(stateEditText);
        for (TextInputEditText editText : editTextList) {
            editText.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    // Re-evaluates the button first and then saves, so the stored values follow
                    // every keystroke.
                    inputFieldsChanged();
                    saveInputFields();
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }
            });
        }
    }

    private void inputFieldsChanged() {
        // Passes false so that typing toggles the button without flashing error messages.
        continueButton.setEnabled(isFormDataInput(false));
    }

    /**
     * Fills the country spinner and preselects the country of the SIM card, if known.
     */
    private void autoSelectPrefix() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a TelephonyManager the method returns before any adapter is set, leaving the
        // country spinner empty.
        if (tm == null) {
            return;
        }
        countriesDTOList = CountryUtils.warrantyCountries(context);
        //create adapter
        ArrayAdapter<NamedCountryDTO> spinnerArrayAdapter = new ArrayAdapter<NamedCountryDTO>(
                context, R.layout.spinner_item, countriesDTOList) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Reuses a recycled view when one is given; otherwise it inflates the platform
                // single-line spinner item.
                if (convertView == null) {
                    convertView = vi.inflate(android.R.layout.simple_spinner_item, null);
                }

                //Customer spinner view selected item
                TextView textView = convertView.findViewById(android.R.id.text1);

                // A layout without text1 is returned unlabelled instead of failing.
                if (textView == null) {
                    return convertView;
                }

                textView.setTextColor(getResources().getColor(R.color.black));
                // Shows the DTO's name taken from the list, not the adapter's default toString
                // text.
                textView.setText(countriesDTOList.get(position).getName());

                return convertView;
            }

            @Override
            public View getDropDownView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                LayoutInflater customLayout = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // A fresh row is inflated for every dropdown position; the recycled row argument
                // is not used.
                LinearLayout spinnerMainItemSelected = (LinearLayout) customLayout
                        .inflate(R.layout.fragment_warranty_dropdrown_item, parent, false);

                //Custom spinner selected item
                TextView textView = spinnerMainItemSelected.findViewById(R.id.dropdown_item);

                if (textView == null) {
                    return spinnerMainItemSelected;
                }

                // Highlight the currently selected item
                if (!countrySelectedIndex.isEmpty() && String.valueOf(position).equals(countrySelectedIndex)) {
                    //set the color to selected item
                    ConstraintLayout cl = spinnerMainItemSelected.findViewById(R.id.wrap_section);
                    cl.setBackgroundColor(getResources()
                            .getColor(R.color.item_background));
                } else {
                    ImageView dropdownCheck = spinnerMainItemSelected.findViewById(R.id.dropdown_check);
                    dropdownCheck.setVisibility(View.INVISIBLE);
                }

                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setText(countriesDTOList.get(position).getName());

                return spinnerMainItemSelected;
            }
        };

        // The resource is registered here, but getDropDownView above inflates its own row layout.
        spinnerArrayAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        countrySpinner.setAdapter(spinnerArrayAdapter);

        // An empty SIM country means no preselection; the spinner keeps its default first item.
        String countryISO = tm.getSimCountryIso();
        if (TextUtils.isEmpty(countryISO)) {
            return;
        }

        // The SIM country is only preselected when a phone prefix is known for its ISO code.
        String phone = CountryCodeUtils.getPhone(countryISO);
        if (TextUtils.isEmpty(phone)) {
            //no phone code known for this ISO
            return;
        }
        // The first entry whose ISO code matches case-insensitively is selected without animation;
        // that selection change reaches the country listener, which stores the index and switches
        // the state view.
        for (int i = 0; i < countriesDTOList.size(); i++) {
            if (countriesDTOList.get(i).getCountryItemDTO().getIsoCode().equalsIgnoreCase(countryISO)) {
                countrySpinner.setSelection(i, false);
                break;
            }
        }
    }

    /**
     * Creating the RegisterUserContainer from the saved values for the webcall.
     * {@see RegisterUserWebcall}
     *
     * @return container of all things register user
     */
    public final RegisterUserContainer getRegisterUserContainer() {
        // Built from ClientSettings rather than from the views, so it includes values saved on
        // earlier screens; middlename and address2 are always sent empty.
        RegisterUserContainer container = new RegisterUserContainer();

        container.pin = ClientSettings.getKeyValue(context, "activationcode", "");
        container.title = ClientSettings.getKeyValue(context, "title", "");
        container.firstname = ClientSettings.getKeyValue(context, "firstname", "");
        container.lastname = ClientSettings.getKeyValue(context, "lastname", "");
        container.middlename = "";
        container.address1 = ClientSettings.getKeyValue(context, "address_street", "");
        container.address2 = "";
        container.city = ClientSettings.getKeyValue(context, "address_city", "");

        container.statecode = ClientSettings.getKeyValue(context, "address_state", "");
        container.zip = ClientSettings.getKeyValue(context, "address_zip", "");

        container.email = ClientSettings.getKeyValue(context, "email", "");
        container.country = ClientSettings.getKeyValue(context, "address_country", "");

        container.phonenumber = ClientSettings.getKeyValue(context, "phone_all", "");

        return container;
    }

    public final void makeRegisterUserWebcall() {
        // Shows progress and disables the button to block repeat submits; each outcome below
        // removes the progress.
        ProgressBar.add(getActivity());
        continueButton.setEnabled(false);
        RegisterUserWebcall webcall = new RegisterUserWebcall(context);

        webcall.registerUser(context, Hub.getSettings(context).getTagCode(), getRegisterUserContainer())
                .enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(@NonNull Call<Void> call, @NonNull Response<Void> response) {
                        // On an unsuccessful HTTP status, inputFieldsChanged re-enables the button
                        // from the current input, and a generic error dialog is shown.
                        if (!response.isSuccessful()) {
                            ProgressBar.remove();
                            inputFieldsChanged();
                            String errorString = ErrorUtils.getGenericErrorString(context);
                            AlertUtils.failureAlertDialog(WarrantyContactAddressFragment.this.getActivity(), "", errorString);
                            return;
                        }
                        ProgressBar.remove();
                        // Only a successful response moves on to the permission step.
                        showPermissionsScreen();
                    }

                    @Override
                    public void onFailure(@NonNull Call<Void> call, @NonNull Throwable t) {
                        // A transport failure gets the network error text instead of the generic
                        // one.
                        ProgressBar.remove();
                        inputFieldsChanged();
                        AlertUtils.failureAlertDialog(WarrantyContactAddressFragment.this.getActivity(), "", ErrorUtils.getNetworkErrorString(context));
                    }
                });
    }

    public final void showPermissionsScreen() {
        // Stays empty when every needed permission is already granted.
        UserPermission[] permissions = {};

        // On Q and later only LOCATION is requested. Before Q, both LOCATION and PHONE are
        // requested when either is missing. Example: API 28 with location granted and phone denied
        // requests both.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {
            permissions = new UserPermission[]{
                    UserPermission.LOCATION
            };
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && (!PermissionHelper.hasPermission(context, UserPermission.LOCATION) || !PermissionHelper.hasPermission(context, UserPermission.PHONE))) {
            permissions = new UserPermission[]{
                    UserPermission.LOCATION,
                    UserPermission.PHONE
            };
        }

        Play play = Intro.Builder(context)
                .screenName("Insurance/PermissionScreen")
                .permissions(permissions)
                .indicator(PermissionsPlugin.class)
                .build(PermissionsCompleteEvent.class);
        // A play with parts runs in a new player activity; otherwise the current player goes
        // straight to the insurance scene.
        if (play.hasParts()) {
            PlayerActivity.run(context, play);
        } else {
            getPlayer().nav().replace(InsuranceScene.get().getPlay(context));
        }

    }

    /**
     * Passed to the intro builder by class, so it holds no fragment state and acts only on the
     * context and player it receives.
     */
    public static class PermissionsCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                // A completed permission flow continues to the insurance scene, and an
                // unsuccessful one shuts the player down.
                player.nav().replace(InsuranceScene.get().getPlay(context));
            } else {
                player.nav().shutDown();
            }
        }
    }

    /*Shows the state spinner and its title, or the state text field instead*/
    public final void showStateSpinner(boolean isSpinnerVisible) {
        if (isSpinnerVisible) {
            // The spinner and its title are toggled together, opposite to the text field; GONE
            // removes the hidden views from the layout entirely.
            stateSpinner.setVisibility(View.VISIBLE);
            stateTitleTextView.setVisibility(View.VISIBLE);
            stateInputLayout.setVisibility(View.GONE);
        } else {
            stateSpinner.setVisibility(View.GONE);
            stateTitleTextView.setVisibility(View.GONE);
            stateInputLayout.setVisibility(View.VISIBLE);
        }
    }

    /*
   This get state/state code from the array for county
   and split it if is in CODE,STATE format and return
  */
    public final String[] getStateFromList(String country, int type) {
        // type picks the column of each entry: setupStateAdapter uses 1 for the names and 0 for
        // the codes. Any other value throws.
        if (type < 0 || type > 1) {
            throw new NumberFormatException("TYPE must be 0 or 1, input= "+type);
        }

        String[] states;

        //Based on country, need to expand with other selections if defined
        if (country.equalsIgnoreCase(COUNTRY_US)) {
            states = context.getResources().getStringArray(R.array.us_states);
        } else {
            states = context.getResources().getStringArray(R.array.us_states);
        }

        //Make the array
        String[] statesArray = new String[states.length];
        for (int i = 0; i < statesArray.length; i++) {
            // Example: an entry "CA,California" gives "CA" for type 0 and "California" for type 1.
            // An entry without a comma throws for type 1.
            statesArray[i] = states[i].split(",")[type];
        }
        return statesArray;
    }

    public final void setupStateAdapter() {
        Timber.d("AddressFF setting up state adapter");

        //don't wire twice
        if (stateAdapter != null) {
            // Built once per fragment instance; later US selections reuse the existing adapter and
            // listener.
            return;
        }

        //create adapter
        stateAdapter = new ArrayAdapter<String>(
                context, R.layout.spinner_item, getStateFromList(COUNTRY_US, 1)) {
            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // Uses the same recycling and text1 fallback as the country adapter's getView.
                if (convertView == null) {
                    convertView = vi.inflate(android.R.layout.simple_spinner_item, null);
                }
                //Customer spinner view selected item
                TextView textView = convertView.findViewById(android.R.id.text1);

                if (textView == null) {
                    return convertView;
                }

                textView.setTextColor(getResources().getColor(R.color.black));
                // Reads the label from the adapter itself, which holds the column 1 strings.
                textView.setText(stateAdapter.getItem(position));

                return convertView;
            }

            @Override
            public View getDropDownView(int position, @Nullable View row, @NonNull ViewGroup parent) {
                LayoutInflater customLayout = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LinearLayout spinnerMainItemSelected = (LinearLayout) customLayout
                        .inflate(R.layout.fragment_warranty_dropdrown_item, parent, false);

                //Custom spinner selected item
                TextView textView = spinnerMainItemSelected.findViewById(R.id.dropdown_item);

                if (textView == null) {
                    return spinnerMainItemSelected;
                }

                // Highlight the currently selected item
                if (!stateSelectedIndex.isEmpty() && String.valueOf(position).equals(stateSelectedIndex)) {
                    //set the color for selected item
                    ConstraintLayout cl = spinnerMainItemSelected.findViewById(R.id.wrap_section);
                    cl.setBackgroundColor(getResources()
                            .getColor(R.color.item_background));
                } else {
                    ImageView dropdownCheck = spinnerMainItemSelected.findViewById(R.id.dropdown_check);
                    dropdownCheck.setVisibility(View.INVISIBLE);
                }

                textView.setTextColor(getResources().getColor(R.color.black));
                textView.setText(stateAdapter.getItem(position));

                return spinnerMainItemSelected;
            }
        };

        stateSpinner.setAdapter(stateAdapter);
        stateAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);

        stateSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stored as a string for the dropdown highlight comparison.
                stateSelectedIndex = String.valueOf(position);

                // The codes are read from the same array as the names, so a position maps to the
                // matching code.
                String[] stateCodes = getStateFromList(COUNTRY_US, 0);

                //set state code in the input state field
                stateEditText.setText(stateCodes[position]);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
