/*
 * Fetches the remote configuration in the background and copies it into local settings: each known
 * feature name is switched on, brand details and colors are stored, optional component settings
 * and intro cards are saved, and a flag records that a configuration has been received. After
 * storing, it starts a second request for the device marketing name and colors, then raises
 * IConfigurationGotEvent without waiting for that request. An unsuccessful response or a transport
 * failure instead raises IFailEvent with a message from ErrorUtils. onEvent must run before
 * getMarketingName, because it sets the context field that both callbacks read.
 */
package com.fenvilix.core.multidevice.features.registration.services.events.bmpwebservices;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.ConfigValues;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.hub.events.category.IEvent;
import com.fenvilix.framework.webservices.core.dto.BrandDto;
import com.fenvilix.framework.webservices.core.dto.ModelColourOption;
import com.fenvilix.framework.webservices.core.dto.ModelDTO;
import com.fenvilix.framework.webservices.core.dto.bmp.ConfigurationDto;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class GetConfiguration implements IEvent, Events.IBackgroundEvent {

    public static final String TAG = GetConfiguration.class.getName();

    /**
     * Raised once the configuration response has been stored; the marketing name and device colors
     * may not be saved yet at that moment.
     */
    public interface IConfigurationGotEvent extends IEvent {}
    /**
     * Value of the insurance_flow string resource, compared ignoring case, that turns a
     * PreSalesInsurance feature into Insurance.
     */
    public static final String PRE_SALES_INSURANCE_FLOW = "pre_sales";
    public final Events events;
    /**
     * Application context set by onEvent and read later by the response callbacks and
     * getMarketingName; it is null until onEvent has run.
     */
    public Context context;

    public GetConfiguration(Events events) {
        this.events = events;
    }

    @Override
    public void onEvent(Context context) {
        Log.d(TAG, "onEvent()");
        // Keeping the application context lets the asynchronous callbacks use it after onEvent
        // returns without holding on to the caller's shorter-lived context.
        this.context = context.getApplicationContext();

        ISettings settings = new SettingsAdapter(this.context);
        SubscriptionCodeVerifyService service = new SubscriptionCodeVerifyService(this.context);
        Call<ConfigurationDto> call = service.getConfigurationApi();

        // enqueue returns at once; Retrofit on Android delivers onResponse or onFailure later, by
        // default on the main thread.
        call.enqueue(new Callback<ConfigurationDto>() {
            @Override
            public void onResponse(@NonNull Call<ConfigurationDto> call,
                                   @NonNull Response<ConfigurationDto> response) {
                if (response.isSuccessful()) {
                    ConfigurationDto dto = response.body();
                    // Features are only ever set to ENABLED here, so a feature missing from the
                    // list keeps whatever state was stored before; names that ConfigFeature.exists
                    // rejects are skipped.
                    for (String featureName: dto.getFeatures()) {
                        if (ConfigFeature.exists(featureName)) {
                            try {
                                ConfigFeature featureObj = ConfigFeature.valueOf(featureName);
                                // When the server reports PreSalesInsurance and the insurance_flow
                                // resource is "pre_sales" in any case, Insurance is enabled in its
                                // place and PreSalesInsurance itself is not enabled.
                                if (featureName.equalsIgnoreCase(ConfigFeature.PreSalesInsurance.name())
                                            && GetConfiguration.this.context.getResources().getString(R.string.insurance_flow).equalsIgnoreCase(PRE_SALES_INSURANCE_FLOW)) {
                                    featureObj = ConfigFeature.Insurance;
                                }
                                settings.setFeatureState(featureObj, ConfigFeatureState.ENABLED);
                            } catch (Exception e) {
                                Log.e(TAG, "Exception: " + e.getMessage());
                            }
                        }
                    }

                    RegSettings regSettings = new RegSettings(GetConfiguration.this.context);
                    BrandDto brandDto = dto.getBrandDto();
                    regSettings.setBrandId(brandDto.getBrandId())
                            .setLogoURL(brandDto.getImage())
                            .setLogoText(brandDto.getTag_line());
                    settings.setPrimaryColor(brandDto.getPrimaryColor());
                    // The touch test color is given the brand primary color rather than a value of
                    // its own.
                    settings.setTouchTestColor(brandDto.getPrimaryColor());
                    settings.setSecondaryColor(brandDto.getSecondaryColor());
                    settings.setTertiaryColor(brandDto.getTertiaryColor());
                    settings.setCheckContrast(brandDto.isCheckContrast());
                    regSettings.setAppName(brandDto.getAppName());
                    // Replaces the static configValues on FirebaseColor with a fresh ConfigValues
                    // built from shared preferences, after the brand settings above have been
                    // written.
                    FirebaseColor.configValues = new ConfigValues().fromSharedPreferences(
                            GetConfiguration.this.context
                    );

                    // Save to shared preferences that we have a configuration
                    SharedPreferences sharedPref = GetConfiguration.this.context.getSharedPreferences(
                            "SuperheroPrefsFile", Context.MODE_PRIVATE);
                    SettingsAdapter settingsAdapter = new SettingsAdapter(GetConfiguration.this.context);
                    SharedPreferences.Editor editor = sharedPref.edit();
                    // apply writes to disk asynchronously but updates the in-memory preferences at
                    // once, so a read in the same process sees true straight away.
                    editor.putBoolean("configuration_got", true);
                    editor.apply();
                    // Only the first entry of the gathering IMEI list is stored; a null or empty
                    // list leaves the stored type unchanged, and the lease block below follows the
                    // same rule.
                    if (dto.getComponentsAndFeatures() != null
                            && dto.getComponentsAndFeatures().getGatheringImei() != null
                            && !dto.getComponentsAndFeatures().getGatheringImei().isEmpty()) {
                        settingsAdapter.setGatherImeiType(dto.getComponentsAndFeatures().getGatheringImei().get(0));
                    }

                    //setting feature flags
                    if (dto.getComponentFeature()!= null && dto.getComponentFeature().getInfogathering() != null && dto.getComponentFeature().getInfogathering().getEnabled()) {
                        settingsAdapter.setExternalIdentifier(true);
                        settingsAdapter.setGatherAgentId(true);
                    }

                    if (dto.getComponentsAndFeatures() != null && dto.getComponentsAndFeatures().getLease() != null && !dto.getComponentsAndFeatures().getLease().isEmpty()) {
                        settingsAdapter.setLeaseFlowType(dto.getComponentsAndFeatures().getLease().get(0));
                    }

                    // The whole fault check field list is stored, but only when it is present and
                    // non-empty.
                    if (dto.getComponentsAndFeatures() != null && dto.getComponentsAndFeatures().getFaultCheckFields() != null && !dto.getComponentsAndFeatures().getFaultCheckFields().isEmpty()) {
                        settingsAdapter.setBMPFaultCheckFieldsConfig(dto.getComponentsAndFeatures().getFaultCheckFields());
                    }

                    if (dto.getLimitCheck() != null) {
                        settingsAdapter.setLimitCheckInfo(dto.getLimitCheck());
                    }


                    // Names are joined with a comma after each one, skipping gathering_imei in any
                    // case; for example [welcome, gathering_imei, scan] gives "welcome,scan," with
                    // a trailing comma, and an empty list stores an empty string.
                    if (dto.getIntro_cards() != null) {
                        List<String> introCards = dto.getIntro_cards();
                        StringBuilder introListBuilder = new StringBuilder();

                        for (String cardName: introCards) {
                            if (cardName.equalsIgnoreCase("gathering_imei")) {
                                continue;
                            }
                            introListBuilder.append(cardName);
                            introListBuilder.append(",");
                        }
                        regSettings.setIntroCards(introListBuilder.toString());
                    }


                    // Starts the marketing name request and then raises the event immediately, so
                    // listeners may run before the marketing data is stored.
                    getMarketingName(dto.getMarketingNameUrl());
                    events.raiseEvent(IConfigurationGotEvent.class);
                } else {
                    Log.d(TAG, " GetConfiguration unsuccessful response");
                    // A non-2xx reply takes its message from the response, while onFailure builds
                    // it from the throwable; both paths store nothing and raise IFailEvent.
                    String errorMessage = ErrorUtils.getFailureMessage(GetConfiguration.this.context, response);
                    events.raiseEvent(IFailEvent.class, errorMessage);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ConfigurationDto> call, @NonNull Throwable t) {
                Log.e(TAG, "GetConfiguration() onFailure: " + t.getMessage());
                String errorMessage = ErrorUtils.getErrorMessage(GetConfiguration.this.context, t);
                Log.e(TAG, errorMessage);
                events.raiseEvent(IFailEvent.class, errorMessage);
            }
        });
    }

    /**
     * Requests device marketing data from the given URL and stores the display name and the colour
     * options as a JSON array; on a non-2xx reply or failure it only logs and raises no event. It
     * reads the context field, so onEvent must have run first.
     */
    public final void getMarketingName(String url) {
        SubscriptionCodeVerifyService service = new SubscriptionCodeVerifyService(context);
        Call<ModelDTO> call = service.getMarketingName(url);
        call.enqueue(new Callback<ModelDTO>() {
            @Override
            public void onResponse(@NonNull Call<ModelDTO> call, @NonNull Response<ModelDTO> response) {
                if (response.isSuccessful()) {
                    ModelDTO dto = response.body();
                    SettingsAdapter settingStore = new SettingsAdapter(context);
                    settingStore.setMarketingName(dto.getDisplayName());

                    List<ModelColourOption> deviceColors = dto.getColours();

                    Gson gson = new Gson();
                    // The TypeToken keeps the List<ModelColourOption> element type so Gson
                    // serializes each option; the resulting string is stored unchanged.
                    String json = gson.toJson(deviceColors, new TypeToken<List<ModelColourOption>>(){}.getType());
                    settingStore.setDeviceColourList(json);
                } else {
                    Log.d(TAG, "getmarketing name unsuccessful response");
                }
            }

            @Override
            public void onFailure(@NonNull Call<ModelDTO> call, @NonNull Throwable t) {
                Log.e(TAG, "getmarketing name() onFailure: " + t.getMessage());
            }
        });
    }
}
