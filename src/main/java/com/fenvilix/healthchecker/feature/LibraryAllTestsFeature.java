/*
 * Wires the complete-check diagnostics into the feature framework. initialise fetches the library
 * test configs once, keyed by the settings' tag code, stores them with a USDK flag taken from the
 * first config, and subscribes a config parser. The dashboard card's click first goes through the
 * register/upsell check. It then either launches this feature through the hub or, when USDK is
 * enabled, sets up the session itself and runs the common SDK flow. launch sets the all-tests
 * session id, may clear device state, installs a DiagnosticsSessionManager and plays the library
 * all-tests flow.
 */
package com.fenvilix.healthchecker.feature;

import android.content.Context;
import android.util.Log;

import com.pelritix.PelriTix;
import com.fenvilix.common.cards.upsell.utils.UpsellRegisterUtils;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.features.base.ConfigFeatureBase;
import com.fenvilix.framework.cardbuilder.CardBuilder;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.cards.FeatureCard;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.library.LibraryAllTestsFlow;
import com.fenvilix.healthchecker.sdk.CommonSdkTestsFlow;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.DemoAllTestsConfigParser;
import com.fenvilix.healthchecker.webservices.LibraryAllTestsWS;

import java.util.List;

import jaltaria.diagnostics.DiagnosticsSessionManager;

import org.jetbrains.annotations.NotNull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LibraryAllTestsFeature extends ConfigFeatureBase {

    private final String TAG = "LibraryAllTestsFeature";
    /**
     * Static but not final. It is built from the enum constant and returned as both the feature id
     * and the page title.
     */
    public static String ID = ConfigFeature.diagnostics_lib_demo.toString();

    public LibraryAllTestsFeature(Context context) {
        super(context);
    }

    @Override
    public List<ICardView> getCards() {
        return new CardBuilder()
                .add(new FeatureCard(context, R.layout.feature_card, getFeatureId(), ConfigFeature.diagnostics_lib_demo)
                        .title(context.getResources().getString(R.string.health_checker__complete_check_card_title))
                        .subTitle(context.getResources().getString(R.string.health_checker__complete_check_card_subtitle))
                        .image(context.getResources().getString(com.fenvilix.R.string.library_sdk_image_url))
                        .imageResId(R.raw.all_tests_feature_card)
                        .addClickEvent(R.id.card_view, (v, t) -> {
                            // When launchRegOrUpsell returns true nothing more happens here; only
                            // a false result goes on to start the tests.
                            if (!UpsellRegisterUtils.launchRegOrUpsell(t, ConfigFeature.diagnostics_lib_demo)) {
                                // Without USDK, the hub launch ends up in launch below. With USDK,
                                // the session manager, all-tests session id and cleared device
                                // state are set right here, and the common SDK flow is played with
                                // true and this feature's id.
                                if (!new SdkTestSettings(context).isUsdkEnabled()) {
                                    Hub.getInstance(context).launch(getFeatureId());
                                } else {
                                    DiagnosticsSession.get(context).setTestSessionManager(new DiagnosticsSessionManager(context));
                                    new DiagnosticsSettingsAdapter(context).setTestSessionId(new SdkTestSettings(context).getAllTestsTestSessionId());
                                    PelriTix.getInstance().clearDeviceState();
                                    PlayerActivity.run(context, new CommonSdkTestsFlow().getPlay(context, true, getFeatureId()));
                                }
                            }
                        }))
                .build();
    }

    @Override
    public List<ICardView> getSummaryCards() {
        // This feature has no summary cards and returns null instead of a list.
        return null;
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public void shutDown() {
        //stub method
    }

    @Override
    public String getPageTitle() {
        return ID;
    }

    @Override
    public ConfigFeature getConfigFeature() {
        return ConfigFeature.diagnostics_lib_demo;
    }

    @Override
    public void initialise() {
        //Get the sdk tests json from webservices
        getSdkTests();
        // getSdkTests only enqueues the request, so the parser is subscribed before any test
        // configs have arrived.
        Hub.getInstance(context).events().subscribe(new DemoAllTestsConfigParser());
    }

    /**
     * Fetches the sdk tests config from the web service, unless it has already been retrieved,
     * and stores it.
     */
    private void getSdkTests() {
        final SdkTestSettings sdkTestSettings = new SdkTestSettings(context);
        // The retrieved flag stops a later initialise from fetching again. It is set only after a
        // successful response is parsed, so a failure leaves it false and the next initialise
        // retries.
        if (!sdkTestSettings.hasTestConfigsRetrieved()) {
            LibraryAllTestsWS allTests = new LibraryAllTestsWS(context);
            Call<List<TestConfigDTO>> call = allTests.getLibraryTests(Hub.getSettings(context).getTagCode());

            call.enqueue(new Callback<List<TestConfigDTO>>() {
                @Override
                public void onResponse(@NotNull Call<List<TestConfigDTO>> call, @NotNull Response<List<TestConfigDTO>> response) {
                    if (response.isSuccessful()) {
                        try {
                            assert response.body() != null;
                            List<TestConfigDTO> testsConfig = response.body();
                            // The USDK flag comes from the first entry only. An empty list makes
                            // get(0) throw, the catch prints the trace, and nothing is stored.
                            boolean isUsdk = testsConfig.get(0).isUsdk();
                            new SdkTestSettings(context).setIsUsdkEnabled(isUsdk);
                            // The session's test manager is replaced before the configs are marked
                            // retrieved and saved.
                            DiagnosticsSession.get(context).setTestSessionManager(new DiagnosticsSessionManager(context));
                            sdkTestSettings.setTestConfigsRetrieved(true);
                            sdkTestSettings.storeSdkTestsConfig(testsConfig);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // A non-success status and a transport failure both only log, leaving the
                        // retrieved flag false.
                        Log.e(TAG, "Sdk tests response not successful");
                    }
                }

                @Override
                public void onFailure(@NotNull Call<List<TestConfigDTO>> call, @NotNull Throwable t) {
                    Log.e(TAG, "Sdk tests response failed");
                }
            });
        }
    }

    @Override
    public boolean launch(String... params) {
        // The settings get the all-tests session id kept in the SDK settings before the play is
        // built.
        new DiagnosticsSettingsAdapter(context).setTestSessionId(new SdkTestSettings(context).getAllTestsTestSessionId());
        try {
            // Device state is cleared only when more than one config feature is registered; a
            // NullPointerException here is ignored.
            if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() > 1) {
                PelriTix.getInstance().clearDeviceState();
            }
        } catch (NullPointerException ignored) {
        }

        DiagnosticsSession.get(context).setTestSessionManager(new DiagnosticsSessionManager(context));
        PlayBuilder builder = new PlayBuilder();
        // Any parameter leaves the builder empty, so launch returns false without starting the
        // player.
        if (params == null || params.length == 0) {
            builder.play(new LibraryAllTestsFlow().getPlay(context));
        }
        if (builder.hasParts()) {
            PlayerActivity.run(context, builder.build());
            return true;
        }

        return false;
    }

}
