/*
 * Lets the user pick a region from a spinner and, where the region has several providers, a
 * provider from an autocomplete field, then sends the chosen provider id to one of two server
 * endpoints and completes navigation. wireView builds the spinner's country list from the provider
 * JSON cached in FaultCheckSettings, with a placeholder at index 0, and setRegionAdapter and
 * setAutoCompleteAdapter attach listeners that filter providers per region, write REGION_SELECTED
 * and FC_PROVIDER_NAME to the player's scratch pad and enable or disable the continue button. The
 * continue button opens a confirmation dialog whose yes button calls submit, which resolves the
 * provider id and picks the endpoint from a settings flag. When the page is selected again,
 * selected() re-filters the providers from the region stored in the scratch pad.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.provider.SpaceTokenizer;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.dto.bmp.RegisterAssetDto;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.UpdateDeviceService;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCChannelDto;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderList;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCRegionDTO;
import com.fenvilix.healthchecker.utils.CountryCodeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

import jaltaria.tracking.HealthEventSender;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

/**
 * We ask the user for their region here.
 */
public class FaultCheckProvidersFragment extends PlayerBaseFragment {

    /**
     * Root view inflated in onCreateView; showKeyboard looks up its layout through it.
     */
    private View view;
    /**
     * Parsed from the cached provider JSON in wireView; it stays null unless the FEATURE_TYPE
     * argument is "FC_WITH_PROVIDERS" and the cache is non-empty.
     */
    private List<FCProviderDTO> providersList;
    /**
     * Backing list of the region spinner: the placeholder at index 0, followed by the country
     * display names sorted alphabetically.
     */
    private final List<FCRegionDTO> countries = new ArrayList<>();
    private MultiAutoCompleteTextView autoCompleteTextView;
    /**
     * Created only in setAutoCompleteAdapter, so it is null when that method never ran, which
     * updateProviders checks for.
     */
    private ArrayAdapter autoCompleteAdapter;
    private Spinner regionSpinner;
    private TextView providerTitle;
    /**
     * Provider names for the current region, replaced by a new list in each updateProviders call
     * and read by providerNameMatches, setContinueButtonVisibility and submit.
     */
    private List<String> filteredProviders = new ArrayList<>();
    private ImageView providerImageView;
    private Button continueButton;
    /**
     * Spinner position of the last selection, -1 before any; the drop-down highlights it and
     * submit compares it with prePopulatedCountry.
     */
    private int selectedItem = -1;
    /**
     * Spinner index chosen automatically from the telephony country, or -1 when nothing was
     * chosen, in which case submit sends no country-change event.
     */
    private int prePopulatedCountry = -1;

    /**
     * Set when two providers share a region code; together with singleCountryProvider it decides
     * whether setAutoCompleteAdapter is called.
     */
    private boolean regionKeyExistsAlready;
    /**
     * Resource flag; when true the provider field is shown and wired even if a region has a single
     * provider.
     */
    private boolean singleCountryProvider;

    /**
     * Scratch-pad key for the provider name picked from the drop-down.
     */
    private final String FC_PROVIDER_NAME = "FC_PROVIDER_NAME";
    /**
     * Scratch-pad key for the region display name, read back in selected().
     */
    private final String REGION_SELECTED = "REGION_SELECTED";

    private static final String DIALOG_TYPE_REGION = "DIALOG_TYPE_REGION";
    private static final String DIALOG_TYPE_PROVIDER = "DIALOG_TYPE_PROVIDER";
    private static final String DIALOG_TYPE_REGION_CONFIRM = "DIALOG_TYPE_REGION_CONFIRM";
    private static final String DIALOG_TYPE_PROVIDER_CONFIRM = "DIALOG_TYPE_PROVIDER_CONFIRM";

    /**
     * Maps each region code to the last provider name seen for it; wireView uses it only to detect
     * repeated regions.
     */
    private final Hashtable<String, String> providersHashtable = new Hashtable<>();

    /**
     * If we have the users geolocation available via either telephony features, we can pre-populate it here.
     */
    private void autoSelectPrefix(List<FCRegionDTO> countries, Spinner countriesSpinner) {

        // Without a telephony service the method returns without a selection, leaving
        // prePopulatedCountry at -1.
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService( Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) return;
        // The SIM country is preferred; the network country is only tried when the SIM gives an
        // empty value.
        String locale = telephonyManager.getSimCountryIso();

        if (TextUtils.isEmpty(locale)) {
            // there is no sim card, try to get country locale from network
            locale = telephonyManager.getNetworkCountryIso();

            if (TextUtils.isEmpty(locale)) return;
        }

        // No selection is made when no phone prefix is found for the ISO code.
        String phonePrefix = CountryCodeUtils.getPhone(locale);
        if (!TextUtils.isEmpty(phonePrefix)) {
            String[] regions = context.getResources().getStringArray(R.array.common__countries);
            String prefix;
            String countryName = "";

            // Each resource entry is read as a name followed by a space and a parenthesised
            // prefix: for "Name (123)", '(' is at 5, so substring(0, 4) gives "Name" and the text
            // between the parentheses gives "123".
            for (String country : regions) {
                int openParentheses = country.indexOf('(');
                int close = country.indexOf(')');
                countryName = country.substring(0, openParentheses-1);
                prefix = country.substring(openParentheses+1, close);
                if (prefix.contentEquals(phonePrefix)) break; // found it
                // Cleared after each mismatch, so the name survives the loop only when an entry's
                // prefix matched.
                countryName = "";
            }
            // Spinner entries are display names, so matching uses the name from the resource
            // entry; the selection listener is registered before this method runs, so an automatic
            // pick goes through the same handler as a manual one.
            for (int index = 0; index < countries.size(); index++) {
                FCRegionDTO c = countries.get(index);
                if (c.getRegion().contentEquals(countryName)) {
                    countriesSpinner.setSelection(index);
                    prePopulatedCountry = index;
                    break;
                }
            }
        }
    }

    /***
     * User has selected their provider.
     * We update the server with this provider id and put up a progress bar until the
     * response is received.
     */
    private void sendSelectedProviderToServer(String selectedProviderId) {
        // put up progress..
        if (getActivity() != null) ProgressBar.add(getActivity());

        // The tag code from the general settings identifies the device in the update call.
        final ISettings settings = new SettingsAdapter(context);

        DeviceDTO deviceDTO = new DeviceDTO();
        deviceDTO.setFaultCheckProviderId(selectedProviderId);

        UpdateDeviceService updateDeviceService = new UpdateDeviceService(context);
        Call<DeviceAccessDTO> call = updateDeviceService.put(settings.getTagCode(), deviceDTO);
        // Asynchronous; a response of any HTTP status leads to navigateToNextScreen, and only a
        // failed request keeps the user on this screen with a toast.
        call.enqueue(new Callback<DeviceAccessDTO>() {

            @Override
            public void onResponse(@NotNull Call<DeviceAccessDTO> call,
                                   @NotNull Response<DeviceAccessDTO> response) {
                // Guarded because the progress bar is only added when an activity is attached.
                if (getActivity() != null) ProgressBar.remove();

                if (response.isSuccessful()) {
                    Timber.d("providerId sent to server");
                } else {
                    Timber.d("providerId NOT sent to server");
                }
                navigateToNextScreen();
            }

            @Override
            public void onFailure(@NotNull Call<DeviceAccessDTO> call, @NotNull Throwable t) {
                if (getActivity() != null) ProgressBar.remove();
                Toast.makeText(context,context.getResources().getString(R.string.health_checker__slow_internet),Toast.LENGTH_LONG).show();

                // Logged only; the user can press continue and confirm again to retry.
                Timber.d("error sending providerId%s", t.getLocalizedMessage());
            }
        });
    }



/**
 * @param selectedProviderId providerid to send to server
 */
    private void sendSelectedProviderToBMPServer(String selectedProviderId) {
        // put up progress..
        if (getActivity() != null) ProgressBar.add(getActivity());
        // Only the provider id is set on the asset update.
        final RegisterAssetDto bmpdto = new RegisterAssetDto();
        bmpdto.setFaultCheckProviderId(selectedProviderId);

        SubscriptionCodeVerifyService service=new SubscriptionCodeVerifyService(context);
        Call<SubscriptionCodeGlobalDTO>call=service.updateAsset(bmpdto);
        call.enqueue(new Callback<SubscriptionCodeGlobalDTO>() {
            // Any HTTP response, including an error status, removes the progress bar and moves on.
            @Override
            public void onResponse(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Response<SubscriptionCodeGlobalDTO> response) {
                ProgressBar.remove();
                navigateToNextScreen();
            }

            @Override
            public void onFailure(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Throwable t) {
                ProgressBar.remove();
                // The message comes from the failure's throwable; the user stays here and can
                // confirm again.
                String errorMessage = ErrorUtils.getErrorMessage(context, t);
                Toast.makeText(context, errorMessage, Toast.LENGTH_LONG).show();
            }
        });

    }

    /**
     * After updating server, we pass to the next screen.
     */
    private void navigateToNextScreen() {
        if (getActivity() != null) ProgressBar.remove();
        //We're done with launch, update the shared prefs
         SharedPreferences prefs = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        // Set true when this screen completes and set back to false in selected(), so it reads
        // true only after a completion since the page was last shown.
        prefs.edit().putBoolean("default_launched", true).apply();

        // Hands control back to the player's navigation once the server call has answered.
        getPlayer().nav().complete();
    }

    /**
     * Check to see if the entered provider name exists in the role up of providers.
     *
     * @param providerText String value of provider entered.
     * @return boolean    true if existes, false if not.
     */
    private boolean providerNameMatches(String providerText) {
        // Comparison is exact and case-sensitive, unlike getSelectedProviderId: with "Abc" in the
        // list, "abc" does not match and continue stays disabled.
        boolean existsInProviderList = false;
        if (filteredProviders != null) {
            for (String value : filteredProviders) {
                if (value.equals(providerText)) {
                    existsInProviderList = true;
                    break;
                }
            }
        }
        return existsInProviderList;
    }

    /**
     * Get the selected id for the provider name from the device's settings.
     * The provider's region, name and channel type are stored in the settings as well.
     *
     * @param name provider name
     * @return guid as a string
     */
    private String getSelectedProviderId(String name) {
        FCProviderDTO dto;
        final FaultCheckSettings adaptor = new FaultCheckSettings(context);
        String s = adaptor.getFaultCheckProviders();
        // Re-parses the cached JSON instead of using providersList.
        FCProviderList fcProviderList = new Gson().fromJson(s, FCProviderList.class);
        List<FCProviderDTO> providers = fcProviderList.getData();

        if (providers != null) {
            for (FCProviderDTO fcProviderDTO : providers) {
                dto = fcProviderDTO;
                // Name match here ignores case; the first matching provider wins.
                if (dto.getName().equalsIgnoreCase(name)) {
                    // Before returning the id, the provider's region, name and first channel type
                    // are saved to the settings.
                    adaptor.setFaultCheckProviderCountry(dto.getRegion());
                    adaptor.setFaultCheckProviderName(dto.getName());
                    final FCChannelDto fcChannelDto = (FCChannelDto) dto.getChannels().get(0);
                    adaptor.setFaultCheckChannelType(fcChannelDto.getType());
                    return dto.getProviderId();
                }
            }
        }
        // An empty id is returned when no cached provider has the given name.
        return "";
    }

    /**
     * These settings are for the dialog consistency and keep us from duplicating calls.
     *
     * @param type One of DIALOG_TYPE_REGION, DIALOG_TYPE_PROVIDER, DIALOG_TYPE_REGION_CONFIRM, DIALOG_TYPE_PROVIDER_CONFIRM
     */
    private void showDialog(final String type) {
        String title;
        String message;
        // The confirmation variants build their message from the typed provider text and the
        // spinner's selected item text; the info variants use fixed strings.
        switch (type) {
            case DIALOG_TYPE_PROVIDER_CONFIRM:
                title = context.getString(R.string.common__are_you_sure);
                message = String.format(context.getString(R.string.common__country_provider_confirmation), autoCompleteTextView.getText().toString(), regionSpinner.getSelectedItem().toString());
                break;
            case DIALOG_TYPE_REGION_CONFIRM:
                title = context.getString(R.string.common__are_you_sure);
                message = String.format(context.getString(R.string.common__country_confirmation), regionSpinner.getSelectedItem().toString());
                break;
            case DIALOG_TYPE_REGION:
                title = context.getString(R.string.common__location_important);
                message = context.getString(R.string.common__providers_region_dialog_text);
                break;
            case DIALOG_TYPE_PROVIDER:
            default:
                title = context.getString(R.string.common__what_is_provider);
                message = context.getString(R.string.common__providers_mobile_dialog_text);
                break;
        }
        AlertDialog dialog;
        // Only the two confirmation dialogs have a yes button that calls submit; the info dialogs
        // only close. None can be cancelled by back or an outside tap.
        if (type.equals(DIALOG_TYPE_REGION_CONFIRM) || type.equals(DIALOG_TYPE_PROVIDER_CONFIRM)) {
            dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.common__yes), (dialog1, which) -> submit())
                    .setNegativeButton(context.getText(R.string.common__cancel), (dialog12, which) -> dialog12.dismiss())
                    .create();
        } else {
            dialog = new AlertDialog.Builder(requireContext(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getText(R.string.common__ok), (dialog13, which) -> dialog13.dismiss())
                    .create();
        }
        dialog.show();
        // Button colours are applied after show() because an AlertDialog creates its buttons when
        // it is shown.
        FirebaseColor.applyColorToAlertButtons(dialog);
    }

    /**
     * Set the spinner with the contents of the regions list.
     */
    @SuppressLint("ViewHolder")
    private void setRegionAdapter() {
        // The spinner shows the countries list directly; the listener below reads its items back
        // through this adapter.
        final ArrayAdapter countryAdapter = new ArrayAdapter<FCRegionDTO>(context, R.layout.spinner_item, countries) {
            public View getDropDownView(int position, View convertView, @NotNull ViewGroup parent) {
                // Passing null instead of convertView builds each drop-down row anew, so a reused
                // row never keeps another row's background colour.
                View view = super.getDropDownView(position, null, parent);
                // The row at the current selection gets the highlight colour and every other row
                // is white.
                if (position == selectedItem) {
                    view.setBackgroundColor(getResources().getColor(R.color.provider_background_color));
                } else {
                    view.setBackgroundColor(Color.WHITE);
                }
                return view;
            }

            @NonNull
            @Override
            public View getView(final int position, View convertView, @NotNull ViewGroup parent) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                // The closed spinner view is also inflated fresh; position 0, the placeholder,
                // uses the label colour and the rest use the entered-text colour.
                View selectedItemView = inflater.inflate(android.R.layout.simple_spinner_item, null);
                TextView textView = selectedItemView.findViewById(android.R.id.text1);
                if (position == 0) {
                    textView.setTextColor(getResources().getColor(R.color.provider_field_label_color));
                } else {
                    textView.setTextColor(getResources().getColor(R.color.provider_field_user_entered_text_color));
                }
                textView.setText(countries.get(position).getRegion());
                int textSize = 16;
                Log.d("value of text size", "" + textSize);
                textView.setTextSize(textSize);
                return selectedItemView;
            }

            @Override
            public boolean isEnabled(int position) {
                // Position 0 cannot be picked from the drop-down.
                return position != 0;
            }
        };

        countryAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        regionSpinner.setAdapter(countryAdapter);

        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Recorded even for position 0, which the spinner reports on first display.
                selectedItem = position;
                // The placeholder does not filter providers or change the title.
                if (position > 0) {
                    FCRegionDTO region = (FCRegionDTO) countryAdapter.getItem(position);
                    Timber.d("Set REGION_SELECTED: %s", region.getRegion());
                    // The display name is stored so selected() can rebuild the provider list when
                    // the page is shown again.
                    getPlayer().getScratchPad().put(REGION_SELECTED, region.getRegion());
                    // The filter runs before the button check, because setContinueButtonVisibility
                    // reads the new filteredProviders.
                    updateProviders(region.getRegion());
                    setContinueButtonVisibility();

                    String providerValue = getString(R.string.common__providers_mobile_text);
                    // The region is formatted into the title only when the resource text contains
                    // a %1$s placeholder.
                    if(providerValue.contains("%1$s")){
                        providerTitle.setText(String.format(providerValue, region.getRegion()));
                    }
                    else{
                        providerTitle.setText(providerValue);
                    }
                    // A provider typed for the previous region is cleared; with the field visible,
                    // the text watcher then disables continue because the empty text matches no
                    // name.
                    if (!TextUtils.isEmpty(autoCompleteTextView.getText())) {
                        autoCompleteTextView.setText("");
                    }
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // auto select the spinner if a preselect is possible
        autoSelectPrefix(countries, regionSpinner);
    }

    /** based on region chosen, we will have a filtered provider list
     *
     * @param region selected region
     * @return names of the providers in that region
     */
    private List<String> updateProviders(String region) {
        // Region may be a display name; a provider matches when its code's display country equals
        // this locale's display country or equals the region string itself, both ignoring case.
        Locale currentLocation = new Locale("", region);
        // A new list replaces the old one, so the autocomplete adapter has to be refilled below.
        filteredProviders = new ArrayList<>();

        for (FCProviderDTO dto : providersList) {
            String providerRegion = dto.getRegion();
            Locale pl = new Locale("", providerRegion);
            if (pl.getDisplayCountry().equalsIgnoreCase(currentLocation.getDisplayCountry()) || region.equalsIgnoreCase(pl.getDisplayCountry())) {
                String providerName = dto.getName();
                filteredProviders.add(providerName);
            }
        }
        // if the options list has more than one provider, show it... otherwise, don't show
        // not practical if there is only one option to be forced to type in the option
        if (filteredProviders.size() > 1 || singleCountryProvider) {
            autoCompleteTextView.setVisibility(View.VISIBLE);
            providerTitle.setVisibility(View.VISIBLE);
            providerImageView.setVisibility(View.VISIBLE);
            // Refilled only when setAutoCompleteAdapter created the adapter.
            if (null != autoCompleteAdapter) {
                autoCompleteAdapter.clear();
                autoCompleteAdapter.addAll(filteredProviders);
                autoCompleteAdapter.notifyDataSetChanged();
            }
        } else {
            providerTitle.setVisibility(View.GONE);
            providerImageView.setVisibility(View.GONE);
            autoCompleteTextView.setVisibility(View.GONE);
        }

        return filteredProviders;
    }

    /**
     * When the entered value is in the list we allow continue.
     */
    private void setContinueButtonVisibility() {
        String region = null;
        Timber.d("in continue button visibility");
        // A single filtered provider is used directly; otherwise the name picked from the
        // drop-down, stored in the scratch pad, is checked.
        if (filteredProviders != null && filteredProviders.size() == 1) {
            region = filteredProviders.get(0);

        } else {
            Object oRegion = getScratchPad().get(FC_PROVIDER_NAME);
            if (oRegion!= null) region = (String) oRegion;
        }
        Timber.d("in continue button visibility, providerName: %s", region);
        // Continue is enabled only when that name is in the current region's list, so a name
        // picked under an earlier region disables it.
        if (region != null && providerNameMatches(region)) {
            Timber.d("enabled continue");
            continueButton.setEnabled(true);
        } else {
            Timber.d("disabled continue");
            continueButton.setEnabled(false);
        }
        FirebaseColor.detectButton(continueButton);
    }

    /**
     * What to do with auto complete adapter
     */
    private void setAutoCompleteAdapter() {
        // showing hints with completed match option
        final boolean showHintsWithCompleteMatch = context.getResources().getBoolean(R.bool.show_hints_on_complete_match);

        autoCompleteAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1, filteredProviders);
        // Suggestions start after one typed character.
        autoCompleteTextView.setThreshold(1);
        autoCompleteTextView.setAdapter(autoCompleteAdapter);
        // The tokenizer decides which part of the text is completed, since a
        // MultiAutoCompleteTextView completes token by token.
        autoCompleteTextView.setTokenizer(new SpaceTokenizer());
        autoCompleteTextView.setDropDownBackgroundResource(R.color.white);

        autoCompleteTextView.addTextChangedListener(new TextWatcher() {

            public void afterTextChanged(Editable s) {
                if (autoCompleteTextView.getVisibility() == View.VISIBLE) {
                    // While the field is shown, continue follows whether the whole text equals a
                    // provider name exactly.
                    continueButton.setEnabled(providerNameMatches(s.toString()));
                    // With the flag on, onTextChanged closes the drop-down on every edit and this
                    // reopens it only when the text is a full match.
                    if (showHintsWithCompleteMatch) {
                        if (providerNameMatches(s.toString())) {
                            autoCompleteTextView.showDropDown();
                        } else {
                            autoCompleteTextView.dismissDropDown();
                        }
                    }

                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                if (showHintsWithCompleteMatch) {
                    autoCompleteTextView.dismissDropDown();
                } else {
                    // With the flag off, the drop-down opens on every edit while the field is
                    // shown.
                    if (autoCompleteTextView.getVisibility() == View.VISIBLE) {
                        autoCompleteTextView.showDropDown();
                    }
                }
            }

        });

        autoCompleteTextView.setOnItemClickListener((parent, view, position, id) -> {

            // Negative positions are ignored.
            if (position < 0) return;

            // get the adapter
            ArrayAdapter aa = (ArrayAdapter) autoCompleteTextView.getAdapter();
            // The adapter item is read instead of the typed text, so the stored name is an exact
            // list entry.
            String item = (String)aa.getItem(position); // get the selected item

            // Stored for setContinueButtonVisibility, submit and the continue click, which picks
            // the provider confirmation when it is set.
            getPlayer().getScratchPad().put(FC_PROVIDER_NAME, item);

            // just replace selected text with item rather than entire buffer
            autoCompleteTextView.getText().replace(0, autoCompleteTextView.getSelectionEnd(), item);

            // Continue is enabled only once a real region, not the placeholder, is selected.
            if (regionSpinner.getSelectedItemPosition() > 0) {
                continueButton.setEnabled(true);
                FirebaseColor.detectButton(continueButton);
            }
            hideKeyboard();
        });
    }

    /**
     * Do what it takes to wire everything up on this view.
     *
     * @param view View
     */
    private void wireView(View view) {

        continueButton = view.findViewById(R.id.continue_button);
        // Disabled until a valid provider is found for the chosen region.
        continueButton.setEnabled(false);
        continueButton.setOnClickListener(v -> {
            // A provider name in the scratch pad asks to confirm region and provider; otherwise
            // only the region is confirmed.
            if (getPlayer().getScratchPad().get(FC_PROVIDER_NAME) != null) {
                Timber.d(DIALOG_TYPE_PROVIDER_CONFIRM);
                showDialog(DIALOG_TYPE_PROVIDER_CONFIRM);
            } else {
                Timber.d(DIALOG_TYPE_REGION_CONFIRM);
                showDialog(DIALOG_TYPE_REGION_CONFIRM);
            }
        });

        regionSpinner = view.findViewById(R.id.regionSpinner);
        providerImageView = view.findViewById(R.id.providerImageView);
        providerTitle = view.findViewById(R.id.autoCompleteLabelTextView);
        autoCompleteTextView = view.findViewById(R.id.providerMultiAutoTextView);

        ImageView regionImageView = view.findViewById(R.id.regionImageView);
        regionImageView.setOnClickListener(v -> showDialog(DIALOG_TYPE_REGION));

        providerImageView.setOnClickListener(v -> showDialog(DIALOG_TYPE_PROVIDER));
        final FaultCheckSettings adaptor = new FaultCheckSettings(context);

        singleCountryProvider = context.getResources().getBoolean(R.bool.show_single_country_and_provider);
        // Requires arguments carrying FEATURE_TYPE; providers load only for "FC_WITH_PROVIDERS"
        // with a non-empty cache.
        if (getArguments().getString("FEATURE_TYPE").equals("FC_WITH_PROVIDERS") && !TextUtils.isEmpty(adaptor.getFaultCheckProviders())) {
            String s = adaptor.getFaultCheckProviders();

            FCProviderList fcProviderList = new Gson().fromJson(s, FCProviderList.class);
            providersList = fcProviderList.getData();
        }

        if (providersList != null && !providersList.isEmpty()) {
            Timber.d("ProvidersList size: %s", providersList.size());
            providersHashtable.clear();
            // Reset because wireView runs on every onCreateView, and the lists are fields that
            // outlive the view.
            regionKeyExistsAlready = false;
            countries.clear();
            for (FCProviderDTO dto : providersList) {
                String region = dto.getRegion();
                Timber.d("Provider region: %s", region);
                String providerName = dto.getName();
                Timber.d("Provider name: %s", providerName);
                // A repeated region code means the region has several providers, which requires
                // the autocomplete field.
                if (providersHashtable.containsKey(region)) {
                    Timber.d("Region key already exists: %s", region);
                    regionKeyExistsAlready = true;
                }
                providersHashtable.put(region, providerName);
                Locale locale = new Locale("", region);
                // Entries use the country's display name with an empty second value, and the
                // contains check keeps one entry per name.
                FCRegionDTO regionDTO = new FCRegionDTO(locale.getDisplayCountry(), "");
                if (!countries.contains(regionDTO)) {
                    countries.add(regionDTO);
                }
            }
            // Sorted by display name before the placeholder is inserted, so the placeholder stays
            // at index 0.
            Collections.sort(countries, (dto, dto1) -> dto.getRegion().compareTo(dto1.getRegion()));
        } else {
            Timber.e("ProvidersList is null");
        }

        FCRegionDTO pleaseSelectACountryDTO = new FCRegionDTO(context.getString(R.string.common__country_select), "");
        // The placeholder must sit at index 0, where the adapter disables it and the listener
        // skips it.
        if (!countries.contains(pleaseSelectACountryDTO)) {
            countries.add(0, new FCRegionDTO(context.getString(R.string.common__country_select), ""));
        }
        setRegionAdapter();

        Timber.d("singleCountryProvider: %s", singleCountryProvider);
        // The provider field is wired only for repeated regions or when the single-provider flag
        // is set.
        if (regionKeyExistsAlready || singleCountryProvider) {
            setAutoCompleteAdapter();

        } else {
            updateProviderVisibility();
        }
        // The provider field, label and icon start hidden until a region is picked, and
        // updateProviders may then show them.
        updateProviderVisibility();
        // Sets the initial enabled state from any existing provider list and scratch-pad name.
        setContinueButtonVisibility();
    }

    /**
     * Hide the old keyboard and soft input
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput toggles, so the keyboard is hidden only if it was showing.
        imm.toggleSoftInput(0, 0);
    }

    /**
     * Show the keyboard.
     */
    private void showKeyboard() {
        View layout = view.findViewById(R.id.constraintLayout);
        // Posting defers the request until the layout's queued work runs, when the field's window
        // token is available.
        layout.post(() -> {
            InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            // SHOW_FORCED opens the keyboard for the provider field without waiting for a tap.
            mgr.toggleSoftInputFromWindow(autoCompleteTextView.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
            autoCompleteTextView.setFocusable(true);
        });
    }

    /**
     * Hide the provider entry field, its label and its info icon.
     */
    private void updateProviderVisibility() {
        autoCompleteTextView.setVisibility(View.GONE);
        providerTitle.setVisibility(View.GONE);
        providerImageView.setVisibility(View.GONE);
    }

    /**
     * Do what needs to be done when the event is confirmed by user.
     */
    private void submit() {
        String region = null;
        // Resolves the provider name the same way setContinueButtonVisibility does.
        if (filteredProviders != null && filteredProviders.size() == 1) {
            region = filteredProviders.get(0);
        } else {
            Object oRegion = getScratchPad().get(FC_PROVIDER_NAME);
            if (oRegion!= null) region = (String) oRegion;
        }
        // The country-change event is sent only when a country was preselected from telephony and
        // the user then picked another index.
        if (prePopulatedCountry != -1 && prePopulatedCountry != selectedItem) {
            HealthEventSender.sendEvent(context, HealthAnalyticsEvent.FAULT_CHECK_COUNTRY_CHANGE);
        }
        Timber.d("submit() providerName: %s", region);
        // Without a matching name no request is made and the dialog just closes.
        if (region != null && providerNameMatches(region)) {
            // Resolving the id also saves the provider's region, name and channel type to the
            // settings.
            String selectedProviderId = getSelectedProviderId(region);
            // check if bmp is enabled. If bmp enabled call bmp end point else call old code
            final ISettings adaptor = new SettingsAdapter(context);
            // The settings flag chooses between the asset update endpoint and the device update
            // endpoint.
            if(adaptor.isBMPEnabled()){
                sendSelectedProviderToBMPServer(selectedProviderId);
            }else {
                sendSelectedProviderToServer(selectedProviderId);
            }
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // wireView needs the inflated view, and it rebuilds all lists and listeners each time the
        // view is created.
        view = inflater.inflate(R.layout.fragment_provider_details, container, false);
        wireView(view);
        return view;
    }

    @Override
    public void selected() {
        super.selected();

        // When the page is shown again, the stored region re-filters the providers and sets the
        // title.
        String regionSelected = (String) getPlayer().getScratchPad().get(REGION_SELECTED);
        if (regionSelected != null) {
            // updateProviders already assigns the field and returns the same list.
            filteredProviders = updateProviders(regionSelected);
            String providerValue = getString(R.string.common__providers_mobile_text);

            if(providerValue.contains("%1$s")){
                providerTitle.setText(String.format(providerValue, regionSelected));
            }
            else{
                providerTitle.setText(providerValue);
            }
            // The keyboard is opened for the provider field once a region exists.
            showKeyboard();
        }

        SharedPreferences prefs = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
        // The launched flag is cleared while this screen is showing; navigateToNextScreen sets it
        // again on completion.
        prefs.edit().putBoolean("default_launched", false).apply();
    }
}
