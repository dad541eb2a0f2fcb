/*
 * Builds a region-and-provider picker. bindViews reads the provider list from the settings JSON
 * when the FEATURE_TYPE argument is TRADE_UP. It fills the spinner with each provider's region as
 * a sorted display-country name below a placeholder, and sets up the provider auto-complete only
 * when a region code repeats or the single-country flag is on. Picking a region stores its display
 * name in the player's scratch pad and reloads that region's provider names, which decides whether
 * the provider fields show and whether Continue is enabled. Continue opens a confirmation dialog
 * whose Yes writes the provider into the settings and completes navigation.
 */
package com.fenvilix.features.provider;

import android.content.Context;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.fenvilix.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.webservices.core.dto.provider.CountryCodeUtils;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.framework.webservices.core.dto.provider.RegionDTO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * This screen lets the user pick a region from a spinner and, where a region has
 * several providers, type the provider's name into an auto-complete field.
 */
public class ProvidersFragment extends PlayerBaseFragment {

    public static final String logTag = "ProvidersFragment";

    /**
     * Backing list of the region spinner adapter; after bindViews index 0 always holds the
     * non-selectable placeholder and the rest are display-country names in alphabetical order.
     */
    private final List<RegionDTO> regions = new ArrayList<>();
    /**
     * Provider names of the currently selected region; loadProvidersForRegion replaces this with a
     * new list each time, while the auto-complete adapter keeps the list it was given in bindViews
     * and is refreshed by copying.
     */
    private List<String> providerNames = new ArrayList<>();
    private Button continueButton;

    /**
     * Parsed from the settings JSON in bindViews; stays null when the feature is not TRADE_UP or
     * no JSON is stored.
     */
    private List<ProviderDto> providers;

    ImageView providerImage;
    MultiAutoCompleteTextView providerInput;
    TextView regionLabel;

    ArrayAdapter providerAdapter;

    private View rootView;
    private Spinner regionSpinner;
    /**
     * Spinner position last reported by the selection listener, used to highlight that row in the
     * drop-down; -1 until the first callback.
     */
    private int selectedRegionIndex = -1;

    private TextView titleView;

    // Region code mapped to the provider name last seen for it
    private final Hashtable<String, String> regionProviders = new Hashtable<>();

    /**
     * Dialog type keys passed to showDialog; the two CONFIRM types get Yes and Cancel buttons, the
     * others a single OK.
     */
    public static final String dialogTypeRegion = "DIALOG_TYPE_REGION";
    public static final String dialogTypeProvider = "DIALOG_TYPE_PROVIDER";
    public static final String dialogTypeRegionConfirm = "DIALOG_TYPE_REGION_CONFIRM";
    public static final String dialogTypeProviderConfirm = "DIALOG_TYPE_PROVIDER_CONFIRM";
    /**
     * Set in bindViews when two providers share a region code; together with singleCountryProvider
     * it decides whether the provider auto-complete is wired up.
     */
    private boolean duplicateRegionFound;
    /**
     * Read from a boolean resource; when true the provider fields show even for a region with one
     * provider, and Continue stays disabled until a provider is picked from the drop-down.
     */
    private boolean singleCountryProvider;

    public ProvidersFragment() {
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; the view is kept in rootView because showKeyboard later
        // looks up the layout through it.
        rootView = inflater.inflate(R.layout.fragment_provider_details, container, false);

        bindViews(rootView);

        return rootView;
    }

    /**
     * Scratch pad keys: the first holds the provider name picked from the drop-down, the second
     * the display name of the chosen region.
     */
    private final String tradeProviderKey = "TRADE_PROVIDER_ID";
    private final String regionSelectedKey = "REGION_SELECTED";

    @Override
    public void selected() {
        super.selected();

        // The spinner listener stores the region as a display-country name, so
        // loadProvidersForRegion matches it by name rather than by code.
        String region = (String) getPlayer().getScratchPad().get(regionSelectedKey);
        if (region != null) {
            providerNames = loadProvidersForRegion(region);

            String mobileProvider =getString(R.string.common__providers_mobile_text);
            // If the label string has a %1$s placeholder the region name is inserted; otherwise
            // the text is used as it is.
            if (mobileProvider.contains("%1$s")) {
                regionLabel.setText(String.format(mobileProvider, region));
            }
            else {
                regionLabel.setText(mobileProvider);
            }

           showKeyboard();
        }
    }

    /**
     * Toggles the soft keyboard for the provider input once the layout has been laid out.
     */
    private void showKeyboard()
    {
        // View.post defers the toggle until the view is attached and the current UI work is done,
        // so the input's window token is available.
        rootView.findViewById(R.id.constraintLayout).post(new Runnable() {
            @Override
            public void run() {
                InputMethodManager inputMgr =
                        (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
                // This toggles rather than shows, so calling it while the keyboard is already up
                // hides it.
                inputMgr.toggleSoftInputFromWindow(providerInput.getApplicationWindowToken(),
                        InputMethodManager.SHOW_FORCED, 0);

                providerInput.setFocusable(true);
            }
        });

    }

    /**
     * Stores the chosen trade provider in the settings and completes the navigation step.
     */
    private void submit2() {
        String providerId;
        // A region with exactly one provider submits that name without the user typing; otherwise
        // the name picked from the drop-down, stored under tradeProviderKey, is used. The value
        // saved as the trade provider id is therefore a provider name.
        if (providerNames != null && providerNames.size() == 1) {
            providerId = providerNames.get(0);
        } else {
            providerId = (String) getScratchPad().get(tradeProviderKey);
        }
        Log.d(logTag, "submit() providerId: " + providerId);
        com.fenvilix.framework.hub.Hub.getSettings(context).setTradeProviderId(providerId);

        getPlayer().nav().complete();
    }

    private void bindViews(final View rootView) {

        continueButton =  rootView.findViewById(R.id.continue_button);
        // Continue starts disabled; the spinner listener and the drop-down click listener are the
        // only places that enable it.
        disableContinueButton();
        continueButton.setOnClickListener(view -> {
                    // The confirmation wording depends on whether a provider was picked from the
                    // drop-down; either dialog's Yes runs submit2.
                    if (getPlayer().getScratchPad().get(tradeProviderKey) != null) {
                        //The user has chosen a provider
                        Log.d(logTag, dialogTypeProviderConfirm);
                        showDialog(dialogTypeProviderConfirm);
                    } else {
                        //The user has only selected a region
                        Log.d(logTag, dialogTypeRegionConfirm);
                        showDialog(dialogTypeRegionConfirm);
                    }
                }
        );


        regionSpinner = rootView.findViewById(R.id.regionSpinner);
        providerImage = rootView.findViewById(R.id.providerImageView);

        regionLabel = rootView.findViewById(R.id.autoCompleteLabelTextView);
        titleView = rootView.findViewById(R.id.titleTextView);

        ISettings settings = com.fenvilix.framework.hub.Hub.getSettings(context);
        // FEATURE_TYPE selects the data source: only TRADE_UP loads providers from the settings.
        String feature = getArguments().getString("FEATURE_TYPE");
        // When this resource flag is true the drop-down opens only once the typed text fully
        // matches a provider name; otherwise it opens on every keystroke.
        boolean topHits = context.getResources().getBoolean(R.bool.show_hints_on_complete_match);

        // in trade-up mode, load the providers from the stored settings JSON
        if (feature.equals("TRADE_UP") &&
                !TextUtils.isEmpty(settings.getTradeProviders())) {
            String providerJson = settings.getTradeProviders();
            ProviderList providerList = new Gson().fromJson(providerJson, ProviderList.class);
            providers = providerList.getData();
        }

        // Cleared first so that a second bindViews call does not append the regions twice.
        regions.clear();
        if (providers != null && !providers.isEmpty()) {
            // loop through providers and add the regions to the spinner list
            Log.d(logTag, "ProvidersList size: " + providers.size());

            for (ProviderDto provider : providers) {
                String inputRegion = provider.getRegion();
                Log.d(logTag, "Provider region: " + inputRegion);

                String mobileProvider = provider.getName();
                Log.d(logTag, "Provider name: " + mobileProvider);

                // A repeated region code means that region has several providers, which is what
                // makes the provider auto-complete necessary.
                if (regionProviders.containsKey(inputRegion)) {
                    Log.d(logTag, "Region key already exists: " + inputRegion);
                    duplicateRegionFound = true;
                }

                // put overwrites, so the map keeps the last provider name seen for each region.
                regionProviders.put(inputRegion, mobileProvider);
                // The region code becomes a display name in the device's default locale, e.g. code
                // FR gives France on an English device; the spinner and scratch pad work with this
                // name, not the code.
                Locale loc = new Locale("", inputRegion);

                RegionDTO catRegion = new RegionDTO(loc.getDisplayCountry(), "");

                // contains relies on RegionDTO's equals to skip repeated entries.
                if (!regions.contains(catRegion))
                {
                    regions.add(catRegion);
                }
            }
            // sort the list by name
            Collections.sort(regions, (r1, r2) ->
                    r1.getRegion().compareTo(r2.getRegion()));

        } else {
            Log.e(logTag, "ProvidersList is null");
        }


        // always add the placeholder entry to the top of the list
        regions.add(0, new RegionDTO(context.getString(R.string.common__country_select), ""));

        // The placeholder is inserted after sorting so it stays at index 0, which isEnabled, the
        // getView colouring and the listener's position check all treat as no selection.
        final ArrayAdapter<RegionDTO> adapterReg = createRegionAdapter();

        regionSpinner.setAdapter(adapterReg);
        // The listener reads providerInput and singleCountryProvider, which are assigned further
        // down in this method.
        regionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Stored before the placeholder check, so the drop-down highlight also follows
                // position 0.
                selectedRegionIndex = position;

                if (position > 0) { // 0 is reserved for the placeholder entry
                    RegionDTO reg = adapterReg.getItem(position);
                    Log.d(logTag, "Set " + regionSelectedKey + ": " + reg.getRegion());
                    // The display name, not the region code, is stored; selected() reads it back
                    // later.
                    getPlayer().getScratchPad().put(regionSelectedKey, reg.getRegion());

                    providerNames = loadProvidersForRegion(reg.getRegion());
                    // Continue is reset on every region change. With fewer than two providers (0
                    // or 1) and the flag off it is re-enabled at once; with three providers it
                    // waits for a drop-down pick.
                    disableContinueButton();

                    if (providerNames.size() < 2 && !singleCountryProvider)
                        enableContinueButton();

                    // set the provider field label

                    String mobileProvider =getString(R.string.common__providers_mobile_text);
                    if (mobileProvider.contains("%1$s")) {
                        regionLabel.setText(String.format(mobileProvider, reg.getRegion()));
                    }
                    else {
                        regionLabel.setText(mobileProvider);
                    }

                    // Text typed for the previous region is cleared; the check avoids a needless
                    // text change on an already empty field.
                    if (!TextUtils.isEmpty(providerInput.getText()))
                        providerInput.setText("");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // preselect the region matching the country of the SIM card
        selectRegionBySimCountry(regions, regionSpinner);

        ImageView regionImage = rootView.findViewById(R.id.regionImageView);
        // The info icons open explanatory dialogs with only an OK button.
        regionImage.setOnClickListener(clickView -> showDialog(dialogTypeRegion));

        providerImage = rootView.findViewById(R.id.providerImageView);
        providerImage.setOnClickListener(clickView -> showDialog(dialogTypeProvider));

        providerInput = rootView.findViewById(R.id.providerMultiAutoTextView);

        singleCountryProvider = context.getResources().getBoolean(R.bool.show_single_country_and_provider);
        Log.d(logTag, "singleCountryProvider: " + singleCountryProvider);

        // The auto-complete is set up only when some region has more than one provider or the flag
        // forces it. Otherwise the fields stay hidden and no adapter exists, which
        // loadProvidersForRegion allows for by checking providerAdapter for null.
        if (!duplicateRegionFound && !singleCountryProvider) {
            setProviderViewsVisible(false);
        }
        else
        {
            // The adapter keeps the providerNames list present at this moment; later updates reach
            // it through clear and addAll in loadProvidersForRegion.
            providerAdapter = new ArrayAdapter<String>(requireContext(), android.R.layout.simple_list_item_1, providerNames);
            // A threshold of 1 lets suggestions appear after the first typed character.
            providerInput.setThreshold(1);
            providerInput.setAdapter(providerAdapter);
            // Tokens are split on spaces, so suggestions are filtered on the word at the cursor
            // rather than the whole text.
            providerInput.setTokenizer(new SpaceTokenizer());

            providerInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // With the flag on, each keystroke first closes the drop-down and
                    // afterTextChanged reopens it only on an exact match; with it off the title is
                    // hidden and the list is forced open.
                    if (topHits) {
                        providerInput.dismissDropDown();
                    }
                    else {
                        // remove the title text if the user starts typing
                        titleView.setVisibility(View.GONE);
                        providerInput.showDropDown();
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                    String providerName = s.toString();
                    if (topHits) {
                        // containsProvider compares the whole text to the current region's names,
                        // ignoring case; e.g. typing alpha reopens the list when the region has a
                        // provider named Alpha.
                        if (ProvidersFragment.this.containsProvider(providerName)) {
                            providerInput.showDropDown();
                        } else {
                            providerInput.dismissDropDown();
                        }
                    }
                }
            });

            providerInput.setOnItemClickListener((parent, view, position, id) -> {
                // A negative position carries no adapter item, so the click is ignored.
                if (position < 0) {
                    return;
                }

                // Get the selected value from the adapter
                String selectedValue = (String) providerInput.getAdapter().getItem(position);

                Log.d(logTag, "submit() providerId: " + selectedValue);
                // The Continue button checks this value to choose the provider confirmation
                // dialog.
                getPlayer().getScratchPad().put(tradeProviderKey, selectedValue);

                // Replace the text in the MultiAutoCompleteTextView with the selected value
                int cursorPos = providerInput.getSelectionEnd();
                // Replaces everything from the start of the field up to the cursor, dropping
                // earlier words so the field holds only the chosen name; this edit fires the
                // TextWatcher again.
                providerInput.getText().replace(0, cursorPos, selectedValue);

                // if the region has been selected, enable the submit button
                if (regionSpinner.getSelectedItemPosition() > 0) {
                    enableContinueButton();

                    titleView.setVisibility(View.VISIBLE);
                }

                // toggleSoftInput flips the keyboard state, so when it is open after typing this
                // closes it.
                toggleKeyboard();
                
            });
        }

        // Runs in both branches, so the provider fields always start hidden;
        // loadProvidersForRegion shows them once a region qualifies.
        setProviderViewsVisible(false);
    }

    private @NonNull ArrayAdapter<RegionDTO> createRegionAdapter() {
        // Shares the regions list, so the placeholder and sort order set above are what the
        // spinner shows.
        ArrayAdapter<RegionDTO> adapter = new ArrayAdapter<RegionDTO>(context, R.layout.spinner_item, regions) {
            @Override
            public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
                // convertView is ignored, so every drop-down row is a fresh view and no highlight
                // carries over from a recycled row.
                View mView = super.getDropDownView(position, null, parent);

                // background color of selected item.
                if (position == selectedRegionIndex) {
                    mView.setBackgroundColor(getResources().getColor(R.color.provider_background_color));
                }
                else {
                    mView.setBackgroundColor(Color.WHITE);
                }

                return mView;
            }

            @NonNull
            @Override
            public View getView(int position, View convertView, @NonNull ViewGroup parent) {
                View v = null;

                // getView also inflates a new row each time instead of reusing convertView, and
                // takes the text straight from regions.
                v = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate( android.R.layout.simple_spinner_item, null);

                TextView tv = v.findViewById(android.R.id.text1);
                // The placeholder at 0 uses the label colour so it reads as a prompt; real regions
                // use the entered-text colour.
                if(position==0) {
                    tv.setTextColor((getResources().getColor(R.color.provider_field_label_color)));

                }
                else {
                    tv.setTextColor((getResources().getColor(R.color.provider_field_user_entered_text_color)));
                }

                tv.setText(regions.get(position).getRegion());
                // The one-argument setTextSize is in scaled pixels.
                tv.setTextSize(13);


                return v;
            }

            @Override
            public boolean isEnabled(int position) {
                // A disabled placeholder cannot be picked from the drop-down, so it is only ever
                // the initial selection.
                return position != 0; // Disable the first item
            }
        };

        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        return adapter;
    }


    private void enableContinueButton() {
        continueButton.setEnabled(true);
    }

    private void showDialog(final String dialogType) {
        final AlertDialog dialog;

        String title, message;

        // Any type other than the three checked here, including dialogTypeProvider, gets the
        // provider explanation.
        if( dialogType.equals( dialogTypeRegion ) ) {
            title = context.getString(R.string.common__location_important);
            message = context.getString(R.string.common__providers_region_dialog_text);
        } else if( dialogType.equals( dialogTypeRegionConfirm ) ) {
            title = context.getString(R.string.common__are_you_sure);

            // fill in the fields in the text
            final String confirmString = context.getString(R.string.common__country_confirmation);
            String region = regionSpinner.getSelectedItem().toString();
            message = String.format(confirmString, region);
        } else if( dialogType.equals( dialogTypeProviderConfirm ) ) {
            title = context.getString(R.string.common__are_you_sure);

            // fill in the fields in the text
            final String confirmString = context.getString(R.string.common__country_provider_confirmation);
            String region = regionSpinner.getSelectedItem().toString();
            String provider = providerInput.getText().toString();
            // The format arguments are the text in the provider field, then the spinner's current
            // item.
            message = String.format(confirmString, provider, region);
        } else {
            title = context.getString(R.string.common__what_is_provider);
            message = context.getString(R.string.common__providers_mobile_dialog_text);
        }

        // Only the confirm dialogs can submit: Yes runs submit2, and Cancel just dismisses.
        if( dialogType.equals( dialogTypeRegionConfirm ) ||
                dialogType.equals(dialogTypeProviderConfirm) ) {

            dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle)
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getString(R.string.common__yes), (dialog1, which) -> {
                        submit2();
                    })
                    .setNegativeButton(context.getText(R.string.common__cancel ), (dialog12, which) -> dialog12.dismiss()).create();

        } else {
            // Info dialogs have an OK button with a null listener, which still dismisses the
            // dialog.
            dialog = new AlertDialog.Builder(requireActivity(), R.style.AppCompatAlertDialogStyle).setTitle(title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(context.getText(R.string.common__ok ), null).create();
        }

        dialog.show();
        // Styled after show(), since AlertDialog creates its buttons when it is first shown.
        FirebaseColor.applyColorToAlertButtons(dialog);

    }


    /**
     * The three provider views always change visibility together.
     */
    private void setProviderViewsVisible(boolean enabled) {

        if (enabled) {
            providerInput.setVisibility(View.VISIBLE);
            regionLabel.setVisibility(View.VISIBLE);
            providerImage.setVisibility(View.VISIBLE);
        }
        else {
            providerInput.setVisibility(View.GONE);
            regionLabel.setVisibility(View.GONE);
            providerImage.setVisibility(View.GONE);
        }
    }

    private void disableContinueButton()
    {
        continueButton.setEnabled(false);
    }


    /**
     * Select the spinner entry that is associated with a sim card (by using the two character
     * ISO country code).
     *
     * @param regionList
     * @param spinner
     */
    private void selectRegionBySimCountry(List<RegionDTO> regionList, Spinner spinner)
    {
        // Without a TelephonyManager no region is preselected and the spinner stays on the
        // placeholder.
        TelephonyManager tm = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
        if (null == tm) {
            return;
        }

        // The SIM's ISO country code is turned into a phone prefix. The prefix is looked up in the
        // countries array to get a country name, and that name is matched against the spinner
        // labels.
        String countryCode = tm.getSimCountryIso();
        if (!TextUtils.isEmpty(countryCode)) {
            // we have a value
            String phoneNumberPattern = CountryCodeUtils.getPhone(countryCode);
            if (!TextUtils.isEmpty(phoneNumberPattern)) {
                // look-up the country name by the phone prefix

                String targetCountry = "";
                String[] entries = context.getResources().getStringArray(R.array.common__countries);
                for (String combined : entries) {
                    // entries are laid out as "Country (prefix)"
                    int start = combined.indexOf('(');
                    int end = combined.indexOf(')');

                    // Each entry needs a name, one space and a prefix in parentheses: for "France
                    // (33)" start is 7, lhs is substring(0, 6) = France and rhs is 33.
                    int lhsEnd = start - 1;
                    String lhs = combined.substring(0, lhsEnd);

                    String rhs = combined.substring(start + 1, end);
                    // The first entry whose prefix equals the SIM's prefix wins.
                    if (rhs.contentEquals(phoneNumberPattern)) {
                        // we found the prefix, save the country name
                        targetCountry = lhs;
                        break;
                    }
                }


                // now, select the matching label in the spinner
                for (int i = 0; i < regionList.size(); i++) {

                    RegionDTO region = regionList.get(i);
                    // loop through the regions, until we find a match
                    if (region.getRegion().contentEquals(targetCountry)) {
                        // Setting the selection fires the listener, which stores the region and
                        // loads its providers as if the user had chosen it; the array's names must
                        // be spelled like the Locale display names to match.
                        spinner.setSelection(i);
                        break;
                    }
                }

            }
        }
    }


    /**
     * @param s region code or display name
     * @return names of the providers in that region
     */
    private List<String> loadProvidersForRegion(String s) {

    // s may be a region code or a display name, so both tests are tried. Example: s = France and a
    // provider region FR; Locale("", "FR") displays as France, which equals s ignoring case, so
    // that provider's name is added.
    Locale selectedCountry = new Locale("", s);
    // A new list each call, assigned to the field and also returned; callers assign it again.
    providerNames = new ArrayList<>();

    // loop through the providers, to find ones for the provided region
    for (ProviderDto provider: providers) {

        // check if countries match using region code
        Locale LoProvider= new Locale("", provider.getRegion());
        if (LoProvider.getDisplayCountry().equalsIgnoreCase(selectedCountry.getDisplayCountry()) ||
                s.equalsIgnoreCase(LoProvider.getDisplayCountry())) {
            String mobileProvider = provider.getName();
            providerNames.add(mobileProvider);
        }
    }

    // if there are enough provider names, we enable the provider label and auto complete text view
    if (providerNames.size() > 1 || singleCountryProvider) {
        // show the provider fields
        if(providerInput.getVisibility() == View.GONE) {
            // E.g. a region with two providers shows the fields, while one with a single provider
            // hides them unless the flag is set.
            providerInput.setVisibility(View.VISIBLE);
            regionLabel.setVisibility(View.VISIBLE);
            providerImage.setVisibility(View.VISIBLE);
        }

        // providerAdapter is null when bindViews skipped the auto-complete setup. It still holds
        // the list first given to it, a different object from the new providerNames, so clearing
        // it does not empty the names about to be added.
        if(providerAdapter != null) {

            // Remove all existing data from the adapter
            providerAdapter.clear();
            // add the new list of providers
            providerAdapter.addAll(providerNames);
            // Notify the adapter that the data set has changed
            providerAdapter.notifyDataSetChanged();
        }
    }
    else {
        // Hidden for zero or one provider; in that case the spinner listener can enable Continue
        // at once.
        regionLabel.setVisibility(View.GONE);
        providerImage.setVisibility(View.GONE);
        providerInput.setVisibility(View.GONE);
    }

    return providerNames;
}


    /**
     * @param providerName
     * @return whether the name matches a provider of the current region, ignoring case
     */
    private boolean containsProvider(String providerName) {

        // An exact, case-insensitive whole-string match: a null list or a mere prefix gives false.
        if (providerNames != null) {
            for (String storedName : providerNames) {
                if (storedName.equalsIgnoreCase(providerName)) {
                    return true;
                }
            }
        }

        return false;
    }

    private void toggleKeyboard() {
        // Toggles rather than hides, so if the keyboard is already closed this opens it.
        InputMethodManager imm = (InputMethodManager) requireContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(0, 0);
    }


}
