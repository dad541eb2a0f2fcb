/*
 * Runs the trade-in journey when its config feature is enabled. It copies session and journey ids
 * from the trade prefs into the shared settings, installs a trade test manager, and picks the
 * store or standard trade-in play from a boolean resource before handing it to PlayerActivity.
 * Alongside the play it does two async jobs whose results are written back to settings: a one-time
 * device identifier upload, and a licence pin check that starts two seconds later and retries at
 * most twice. initialise and shutDown subscribe and unsubscribe the config parser on the hub's
 * event bus, and the card methods build the dashboard and summary cards.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.pelritix.PelriTix;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.common.utils.StorageUtils;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.cards.FeatureCard;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.webservices.core.dto.ModelColourOption;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeDTO;
import com.fenvilix.framework.webservices.core.dto.SubscriptionCodeGlobalDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceAccessDTO;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;
import com.fenvilix.framework.webservices.core.v5.subscription.SubscriptionCodeVerifyService;
import com.fenvilix.framework.webservices.retrofit.ErrorUtils;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.faultcheck.webservices.UpdateDeviceService;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.TradeTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.DeviceHealthConfigParser;
import com.fenvilix.healthchecker.ui.plays.StoreTradeInFlow;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

import java.lang.reflect.Type;
import java.util.List;

import jaltaria.tracking.HealthEventSender;
import jaltaria.tradein.TradeInCardFactory;
import jaltaria.trade.TradeTestPrefs;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class TradeInFeature extends ConfigFeatureBase {
    public static final String TAG = "TradeInFeature";

    /**
     * Counts licence checks that have been retried; verifyLicenceKey raises it before each
     * recursive retry and marks the key invalid once it has reached 2. It lives on the instance,
     * so its value carries over between launches of the same object.
     */
    private int verifyCount = 0;

    @Override
    public boolean launch(String... requiredTests) {

        // A feature that is not ENABLED returns false before any setting is changed or any play is
        // built.
        if (!settingsAdapter.getFeatureState(getConfigFeature()).equals(ConfigFeatureState.ENABLED)) {
            Log.d(TAG, "launch() -> disabled");
            return false;
        }

        // Device state is cleared only when more than one config feature is registered; a
        // NullPointerException along the way is swallowed so launch still goes on.
        try {
            if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() > 1)
                PelriTix.getInstance().clearDeviceState();
        } catch (NullPointerException ignored) {
        }

        // Set before the required-tests branch, so the trade flag is on even when a single device
        // test is launched.
        diagnosticsSettingsAdapter.setTradeEnabled(true);

        PlayBuilder builder = new PlayBuilder();

        // Only the first requested test name is passed to the DeviceTests feature, and its result
        // is returned; none of the session setup, device upload or licence check below runs on
        // this path.
        if (requiredTests != null && requiredTests.length > 0) {
            // Below is to load up particular tests i.e. front camera, button tests, etc...
            return Hub.getInstance(context).launch("DeviceTests", requiredTests[0]);
        }

        Log.d(TAG, "inside tradeEnabled()");

        // The trade prefs hold the session and journey ids, and they are copied into the adapters
        // the rest of the session reads from.
        settingsAdapter.setCurrentFeature(context.getString(com.fenvilix.healthchecker.R.string.trade_in__tradein_card_title));
        diagnosticsSettingsAdapter.setTestSessionId(tradeTestSettings.getTestSessionId());
        settingsAdapter.setJourneyId(tradeTestSettings.getJourneyId());

        // Clearing this lets the test config play be shown again in the new session.
        tradeTestSettings.setTestConfigPlayShown(false);

        DiagnosticsSession.get(context).setTestSessionManager(new TradeTestManager(context));

        // The build's resource value decides which of the two trade-in plays runs.
        boolean isStoreTradeInFlow = context.getResources().getBoolean(com.fenvilix.healthchecker.R.bool.isStoreTradeInFlow);

        if (isStoreTradeInFlow) {
            builder.play(new StoreTradeInFlow().getPlay(context));
        } else {
            DiagnosticsSession.get(context).setTestSessionManager(new TradeTestManager(context));
            builder.play(new TradeFlow().getPlay(context));
        }

        // If BMP is enabled there is no need to call /update-device
        if (!settingsAdapter.isBMPEnabled()) {
            // An upload happens only on a launch where no IMEI has been stored yet; see the method
            // below.
            checkAndUpdateImeiAndMeid();
        }

        // Verify the licence key after a delay, only if the build configuration requires it.
        Handler handler = new Handler();
        // Handler() with no arguments posts to the calling thread's looper. BMP is checked again
        // when the 2000 ms delay ends, so enabling it during that wait skips the check.
        handler.postDelayed(() -> {
            if (!settingsAdapter.isBMPEnabled() && context.getResources().getBoolean(com.fenvilix.healthchecker.R.bool.showLicenceKeyScreen))
                verifyLicenceKey();
        }, 2000);

        // Returns true only when the builder holds a part to run.
        if (builder.hasParts()) {
            PlayerActivity.run(context, builder.build());
            return true;
        }

        return false;
    }

    @Override
    public void initialise() {
        Log.d(TAG, "initialise()");
        // Paired with shutDown, which removes the subscriber by its class rather than by this
        // instance.
        Hub.getInstance(context).events().subscribe(new DeviceHealthConfigParser());
    }

    @Override
    public void shutDown() {
        Log.d(TAG, "shutDown()");
        Hub.getInstance(context).events().unSubscribe(DeviceHealthConfigParser.class);
    }

    @Override
    public UserPermission[] getUserPermissions() {
        // PHONE is not in this list, so the identifier upload only runs if that permission has
        // already been granted.
        return UserPermission.builder()
                .add(UserPermission.CAMERA)
                .add(UserPermission.STORAGE)
                .build();
    }

    @Override
    public String getPageTitle() {
        return context.getString(com.fenvilix.healthchecker.R.string.common__trade_in);
    }

    @Override
    public List<ICardView> getCards() {
        // The card carries both a bundled raw image and an image URL from resources.
        return new CardBuilder().add(new FeatureCard(context, com.fenvilix.healthchecker.R.layout.feature_card, getFeatureId(), ConfigFeature.TradeIn)
                .title(context.getResources().getString(com.fenvilix.healthchecker.R.string.trade_in__tradein_card_title))
                .imageResId(com.fenvilix.healthchecker.R.raw.trade_in_feature_card)
                .subTitle(context.getString(com.fenvilix.healthchecker.R.string.trade_in__find_out))
                .image(context.getResources().getString(R.string.trade_in_image_url))).build();
    }

    @Override
    public List<ICardView> getSummaryCards() {
        return new CardBuilder().add(TradeInCardFactory.getCard(context)).build();
    }

    /**
     * Serves as the feature id and also as the log tag in the update-device failure callback.
     */
    public static String ID = ConfigFeature.TradeIn.toString();

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public ConfigFeature getConfigFeature() {
        return ConfigFeature.TradeIn;
    }

    public static final String BUTTON_TESTS_SCENE = "BUTTONTESTSONLY";
    public static final String GENERIC_RESULTS_SCENE = "RESULTS";

    /**
     * The final adapter fields are declared below but must be assigned here, before any launch
     * uses them.
     */
    public TradeInFeature(Context context) {
        super(context);
        this.diagnosticsSettingsAdapter = new DiagnosticsSettingsAdapter(context);
        this.tradeTestSettings = new TradeTestPrefs(context);
    }

    private final DiagnosticsSettingsAdapter diagnosticsSettingsAdapter;
    private final TradeTestPrefs tradeTestSettings;

    /* checkAndUpdateImeiAndMeid method checks if no IMEI is present within the DiagnosticsSettings
        and we have phone permission. If so get IMEI , IMEI2 , MEID , RAM and then
        submit them on the update device api.
        Depending on whether BMP is enabled the asset id is updated instead.
    */
    private void checkAndUpdateImeiAndMeid() {

        // A stored IMEI marks the upload as done. Only a successful update-device reply stores it,
        // so a failed or non-2xx reply leads to another attempt on the next launch.
        if (TextUtils.isEmpty(diagnosticsSettingsAdapter.getDeviceImei())) {

            if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
                // The DTO is sent only in the update-device branch; updateAssetId takes no
                // arguments.
                DeviceDTO deviceDTO = new DeviceDTO();

                String deviceIMEI = DeviceUtils.getDeviceIMEI(context);
                deviceDTO.setIMEI(deviceIMEI);

                String deviceIMEI2 = DeviceUtils.getDeviceIMEI2(context);
                deviceDTO.setIMEI2(deviceIMEI2);

                String deviceMEID = DeviceUtils.getDeviceMEID(context);
                deviceDTO.setMEID(deviceMEID);

                String totalRAM = StorageUtils.getTotalRAM(context);
                deviceDTO.setRAM(totalRAM);

                // Final because the anonymous callback below captures it.
                final SettingsAdapter settings = new SettingsAdapter(context);

                if (settings.isBMPEnabled()) {

                    SubscriptionCodeVerifyService service = new SubscriptionCodeVerifyService(context);
                    service.updateAssetId().enqueue(new Callback<SubscriptionCodeGlobalDTO>() {

                        @Override
                        public void onResponse(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Response<SubscriptionCodeGlobalDTO> response) {
                            // The asset id is stored only for a 2xx reply with a body; any other
                            // reply is just logged and the stored value stays as it was.
                            if (response.isSuccessful() && response.body() != null) {

                                Log.d(TAG, "/update-asset success");

                                String blanccoAssetIdentifier = response.body().getBlancco_asset_id();
                                Log.d(TAG, "assetIdentifier: " + blanccoAssetIdentifier);
                                settings.setBlanccoAssetId(blanccoAssetIdentifier);

                            } else {
                                Log.d(TAG, "/update-asset failure");
                            }
                        }

                        @Override
                        public void onFailure(@NonNull Call<SubscriptionCodeGlobalDTO> call, @NonNull Throwable t) {
                            Log.e(TAG, "/update-asset onFailure: " + t.getMessage());
                            Log.e(TAG, ErrorUtils.getErrorMessage(context, t));
                        }
                    });
                } else {

                    UpdateDeviceService updateDeviceService = new UpdateDeviceService(context);
                    // Sends the tag code with the identifiers. Retrofit's enqueue runs the request
                    // off the calling thread and delivers the callbacks on Android's main thread
                    // by default.
                    Call<DeviceAccessDTO> call = updateDeviceService.put(settingsAdapter.getTagCode(), deviceDTO);
                    call.enqueue(new Callback<DeviceAccessDTO>() {
                        @Override
                        public void onResponse(@NotNull Call<DeviceAccessDTO> call, @NotNull Response<DeviceAccessDTO> response) {
                            // Retrofit calls onResponse for any HTTP status, so only a
                            // successful reply stores the IMEI and ends future uploads.
                            if (!response.isSuccessful()) {
                                return;
                            }
                            // These are the local values read before the call, captured by the
                            // callback, not values read again from the device.
                            diagnosticsSettingsAdapter.setDeviceImei(deviceIMEI);
                            diagnosticsSettingsAdapter.setDeviceImei2(deviceIMEI2);
                            HealthEventSender.sendEvent(context, HealthAnalyticsEvent.IMEI_TEST_COMPLETE);

                            // Since we have the device colour option list from the the response of the update device api
                            // we can check if we have values present to save it in the settings for later.
                            DeviceAccessDTO deviceAccessDTO = response.body();
                            // A null body or an empty or null colour list leaves any stored colour
                            // list unchanged.
                            if (deviceAccessDTO != null) {
                                List<ModelColourOption> modelColourOptionList = deviceAccessDTO.getModelColourOptionList();
                                if (modelColourOptionList != null && !modelColourOptionList.isEmpty()) {
                                    Gson gson = new Gson();
                                    // The TypeToken keeps the generic element type, so Gson
                                    // serialises the list as a list of ModelColourOption.
                                    Type responseType = new TypeToken<List<ModelColourOption>>() {
                                    }.getType();
                                    String colourResult = gson.toJson(modelColourOptionList, responseType);
                                    SettingsAdapter settings = new SettingsAdapter(context);
                                    settings.setDeviceColourList(colourResult);
                                }
                            }
                        }

                        @Override
                        public void onFailure(@NotNull Call<DeviceAccessDTO> call, @NotNull Throwable throwable) {
                            Log.e(ID, throwable.toString());
                        }
                    });
                }
            }
        }
    }

    /* verifyLicenceKey method verifies the stored licence pin when BMP is not enabled,
    retrying up to two more times on an unsuccessful response.
    */
    private void verifyLicenceKey() {

        // Settings are read afresh on each call, including each retry.
        SettingsAdapter settings = new SettingsAdapter(context);
        String licencePin = settings.getLicensePin();

        if (settings.isBMPEnabled())
            return;

        // An empty or null pin marks the key invalid without any network call.
        if (!TextUtils.isEmpty(licencePin)) {

            SubscriptionCodeVerifyService service = new SubscriptionCodeVerifyService(context);
            service.verifySubscriptionCode(licencePin).enqueue(new Callback<SubscriptionCodeDTO>() {

                @Override
                public void onResponse(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Response<SubscriptionCodeDTO> response) {

                    // Only status 200 counts; another 2xx code such as 201 goes to the retry
                    // branch like an error.
                    if (response.isSuccessful() && response.code() == 200) {

                        Gson gson = new Gson();
                        String serialized = gson.toJson(response.body());
                        // The whole body is stored as JSON before the validity flag is set.
                        settings.setLicenceResponse(serialized);

                        assert response.body() != null;

                        // The key counts as valid exactly when the returned body has a non-null
                        // pin.
                        settings.setIsLicenceKeyValid(response.body().getPin() != null);

                    } else {

                        // Trace of the retries: the first failed reply moves verifyCount from 0 to
                        // 1 and retries, the second moves it to 2 and retries, and the third marks
                        // the key invalid. That makes at most three requests, sent back to back
                        // with no delay.
                        if (verifyCount < 2) {
                            verifyCount++;

                            verifyLicenceKey();
                        } else {
                            settings.setIsLicenceKeyValid(false);
                        }
                    }
                }

                @Override
                public void onFailure(@NotNull Call<SubscriptionCodeDTO> call, @NotNull Throwable throwable) {
                    // A transport failure is only logged; there is no retry and the validity flag
                    // keeps its earlier value.
                    Log.d(TAG, ErrorUtils.getErrorMessage(context, throwable));
                }
            });

        } else {
            settings.setIsLicenceKeyValid(false);
        }
    }
}
