/*
 * Decides which in-store trade-in screen to show next and builds it as a Play. getPlay reads the
 * hub provider settings, the TradeTestPrefs progress flags and the TradeManager estimate, then
 * returns one screen: provider reading, provider choice, colour selection, test setup, tests
 * intro, test run or quote. The completion events nested here record progress and then call
 * iPlayer.nav().replace() with a new Play. PartCompleteEvent and TestConfigPlayComplete get that
 * Play by calling getPlay on a new instance, so the next screen depends only on the stored
 * settings. The static addNavDrawer flag is set in getPlay and read in getQuoteScreenPlay.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilix.R;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.features.provider.ProvidersFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.feature.TradeInFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.trade.ui.QuoteSelectFragment;
import com.fenvilix.healthchecker.ui.fragments.ReadProvidersFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.upload.dto.DeviceTradeInfo;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;

import java.util.Hashtable;
import java.util.List;

import jaltaria.store.QuoteIneligibleFragment;
import jaltaria.tracking.HealthEventSender;
import jaltaria.trade.TradeTestPrefs;
import jaltaria.tradein2.ConditionQuestionsFragment;
import jaltaria.tradein2.OnlineQuoteFragment;
import jaltaria.tradein2.StoreQuoteFragment;
import jaltaria.tradein2.TestsConfigFragment;

/**
 * Entry point to the store trade in feature.
 */
public class StoreTradeInFlow implements IPlay {
    private static final String TAG = "StoreTradeInFlow";

    /**
     * Static, so it is shared by every instance, including the new instances that the event
     * handlers create. It stays false until getPlay loads it from the showDrawerNavigation
     * resource. getQuoteScreenPlay reads it to decide whether to attach DrawerPlugin.
     */
    private static boolean addNavDrawer = false;

    /**
     * Checks in a fixed order and returns the first match: provider list missing, provider not
     * chosen, colour selection, test setup, tests intro, unfinished tests, quote, expired quote.
     * Returns null when TestLauncher reports the tests as not configured.
     */
    @Override
    public Play getPlay(Context context) {
        Log.d(TAG, "StoreTradeInFlow getPlay()");
        // Set before anything else so that any quote screen built later in the process uses the
        // current resource value.
        addNavDrawer = context.getResources().getBoolean(com.fenvilix.healthchecker.R.bool.showDrawerNavigation);
        try {
            // Throws NotAvailableException when the tests are not configured
            TestLauncher.isConfigured(context);

            ISettings hubSettings = Hub.getSettings( context );
            boolean singleProvId = context.getResources().getBoolean(com.fenvilix.healthchecker.R.bool.show_single_country_and_provider);
            String providerJson = hubSettings.getTradeProviders();
            List<ProviderDto> providerList = null;
            // Holds the persisted progress flags that the branches below test and update.
            TradeTestPrefs prefs = new TradeTestPrefs( context );

            // A null or empty JSON string leaves providerList null, which sends the flow to the
            // read-providers screen.
            if ( !TextUtils.isEmpty( providerJson ) ) {
                Gson gson = new Gson();
                ProviderList providers = gson.fromJson( providerJson, ProviderList.class );
                providerList = providers.getData();
            }

            Hashtable<String, String> regions = new Hashtable<>();
            if ( providerList != null && !providerList.isEmpty() ) {
                // The picker is shown only while no trade provider id is stored. It also needs
                // either several providers, or exactly one provider with
                // show_single_country_and_provider set. For example, one provider with the flag
                // false skips the picker, while two providers always show it.
                if ( TextUtils.isEmpty( hubSettings.getTradeProviderId() ) && ( ( singleProvId && providerList.size() == 1 ) || providerList.size() > 1 ) ) {
                    boolean regionRepeat = false;
                    Log.d(TAG, "getProviderScreenPlay()");
                    // Maps each region to a provider name, and a later name for the same region
                    // overwrites the earlier one. regionRepeat becomes true if any region occurs
                    // twice. Hashtable rejects null keys and values, so each provider needs a
                    // non-null region and name here.
                    for ( ProviderDto entry : providerList ) {
                        String region = entry.getRegion();
                        String name = entry.getName();
                        if ( regions.containsKey( region ) ) {
                            regionRepeat = true;
                        }
                        regions.put( region, name );
                    }
                    return getProviderScreenPlay(context, regionRepeat);
                }

                // Multiple Colours
                final DeviceColourSelectionPlay selectionPlay = new DeviceColourSelectionPlay();
                selectionPlay.setCompleteEvent(StoreTradeInFlow.PartCompleteEvent.class);
                Play temp = selectionPlay.getPlay( context );
                if ( temp != null && isColourSelectionEnabledForProvider( hubSettings.getTradeProviderId(), providerList ) ) {
                    Log.d(TAG, "selectionPlay");
                    return temp;
                }
                // END Multiple Colours

                if ( prefs.getEnabledTestConfigs().isEmpty() && !prefs.isTestConfigPlayShown() ) {
                    // Config screen for user selection of Test.
                    Log.d(TAG, "getTestConfigScreenPlay()");
                    return getTestConfigScreenPlay( context );
                } else if ( !prefs.isIntroTestsShown() ) {
                    // The flag is stored before the intro is built, so the next pass goes on to
                    // the tests. An estimate is requested only when TradeManager has none.
                    prefs.setIntroTestsShown( true );
                    if ( !TradeManager.get( context ).hasEstimate() ) {
                        Log.d(TAG, "getEstimation()");
                        getEstimation( context );
                    }
                    return getTestsIntroPlay( context );
                } else if ( !prefs.isStoreTestsComplete() ) {
                    return getTestsPlay( context );
                } else if ( TradeManager.get( context ).isTypeQuote() ) {
                    Log.d(TAG, "getQuoteScreenPlay()");
                    return getQuoteScreenPlay( context );
                } else {
                    // device quote has expired
                    Log.d(TAG, "Expired quote -> getTestsIntroPlay()");
                    TradeManager.get( context ).clearEstimate();
                    prefs.setIntroTestsShown( true );
                    prefs.setStoreTestsComplete( false );
                    return getTestsIntroPlay( context );
                }
            } else {
                // Reached when the provider list is null or empty.
                Log.d(TAG, "getReadProviderScreenPlay()");
                return getReadProviderScreenPlay( context );
            }
        } catch ( NotAvailableException ex ) {
            return null;
        }
    }

    // Multiple Device Colours
    // Check if the selected provider has the colour selection enabled
    private boolean isColourSelectionEnabledForProvider(String mTradeProviderId, List<ProviderDto> providerList) {
        // The stored provider id is compared with each provider's name, not with another field.
        // The method returns true at the first matching entry that requires a colour, and keeps
        // searching past matches that do not. A null id matches nothing, but every entry needs a
        // non-null name.
        for ( ProviderDto entry : providerList ) {
            if ( entry.getName().equals( mTradeProviderId ) ) {
                if ( entry.isColourRequired() ) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Turns the enabled test configs into TestTypes and runs them as a TestSequencePlay, which is
     * added only if it has parts. The device condition questions are always appended. clearEvents
     * discards the events collected so far, leaving AllStoreTradeInTestsCompleteEvent as the
     * builder's only event.
     */
    public Play getTestsPlay( Context context ) {
        Log.d(TAG, "getTestsPlay()");
        TradeTestPrefs tradeTestPrefs = new TradeTestPrefs( context.getApplicationContext() );
        PlayBuilder builder = new PlayBuilder();
        List<TestType> tests = new TestConfigParser().parseConfig( context, tradeTestPrefs.getEnabledTestConfigs() );
        Play play = new TestSequencePlay( tests ).getPlay( context );
        if ( play != null && play.hasParts() ) {
            builder.play( play );
        }
        builder.addParts( ( new DeviceConditionScene( ConditionQuestionsFragment.class, null ) ).getPlay( context ) );
        return builder.clearEvents().addEvent( StoreTradeInFlow.AllStoreTradeInTestsCompleteEvent.class ).build();
    }

    /**
     * A single provider-choice screen. On success, PartCompleteEvent runs getPlay again, and on
     * failure it cancels navigation.
     */
    private Play getProviderScreenPlay( Context context, boolean regionRepeat ) {
        PlayBuilder builder = new PlayBuilder();
        builder.addPart( getProviderIdPart( context ) );
        builder.addEvent( StoreTradeInFlow.PartCompleteEvent.class );
        return builder.build();
    }

    private Part getProviderIdPart( Context context ) {

        PartBuilder builder = new PartBuilder();
        builder.fragment(ProvidersFragment.class, TradeInFeature.ID + "/ChooseRegionsScreen")
                .title(context.getString(R.string.hub__app_name))
                .param("FEATURE_TYPE", "TRADE_UP" )
                .actionBarBack(false)
                .backStack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None);

        return builder.build();
    }

    /**
     * Shown when no provider list is stored. Completion goes through PartCompleteEvent, so getPlay
     * re-evaluates the stored providers afterwards.
     */
    private Play getReadProviderScreenPlay( Context context ) {
        PlayBuilder builder = new PlayBuilder();
        builder.addPart(getReadProviderPart( context ) );
        builder.addEvent( StoreTradeInFlow.PartCompleteEvent.class );
        return builder.build();
    }

    private Part getReadProviderPart( Context context ) {

        PartBuilder builder = new PartBuilder();
        builder.fragment(ReadProvidersFragment.class, TradeInFeature.ID + "/ReadProvidersScreen")
                .title(new SettingsAdapter( context ).getAppName())
                .orientation(Orientation.Portrait)
                .backStack(true)
                .transition(PagerTransition.None);
        return builder.build();
    }

    /**
     * Completion goes to TestConfigPlayComplete, which records that this screen was shown.
     */
    private Play getTestConfigScreenPlay( Context context ) {
        PlayBuilder builder = new PlayBuilder();
        builder.addPart( getTestsConfigPart( context ) );
        builder.addEvent( StoreTradeInFlow.TestConfigPlayComplete.class );
        return builder.build();
    }

    private Part getTestsConfigPart(Context context) {
        Log.d(TAG, "getTestsConfigPart()");
        PartBuilder builder = new PartBuilder();
        builder.fragment(TestsConfigFragment.class, TradeInFeature.ID + "/TestsConfigScreen")
                .title(new SettingsAdapter( context ).getAppName() )
                .orientation(Orientation.Portrait)
                .backStack(true)
                .transition(PagerTransition.None);
        return builder.build();
    }

    /**
     * Shared by the provider, read-provider, colour selection and tests intro screens. On success
     * it rebuilds the flow from the stored state with a new StoreTradeInFlow, and on failure it
     * cancels navigation.
     */
    public static class PartCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer iPlayer, boolean success) {
            if (success) {
                Log.d(TAG, "PartCompleteEvent onEvent() success");
                iPlayer.nav().replace( new StoreTradeInFlow().getPlay( context ) );
            }
            else {
                Log.d(TAG, "PartCompleteEvent onEvent() failure");
                iPlayer.nav().cancel();
            }
        }
    }

    /**
     * If IntroLauncher throws NotAvailableException, the stack trace is printed and a Play with no
     * parts is returned.
     */
    private Play getTestsIntroPlay( Context context ) {
        Log.d(TAG, "getTestsIntroPlay()");
        PlayBuilder builder = new PlayBuilder();

        // Test Intro
        try {
            builder.addPart(PartBuilder.Builder()
                    .part(IntroLauncher.getIntro(context, IntroType.DEVICE_TESTS_INTRO, PartCompleteEvent.class))
                    .actionBarBack(true).build());
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        return builder.build();
    }

    /**
     * The IMEI comes from stored settings first. If none is stored and the phone permission is
     * granted, it is read from the device and stored, even when empty. If neither applies,
     * tradeInfo.imei keeps its default. The estimate request is sent in every case.
     */
    private void getEstimation(Context context) {
        Log.d(TAG, "getEstimation()");
        DeviceTradeInfo tradeInfo = new DeviceTradeInfo();
        DiagnosticsSettingsAdapter mSettings = new DiagnosticsSettingsAdapter(context);
        String imei = mSettings.getDeviceImei();
        if(!TextUtils.isEmpty(imei)) {
            tradeInfo.imei = imei;
        } else if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
            imei = DeviceUtils.getDeviceIMEI(context);
            tradeInfo.imei = imei;
            mSettings.setDeviceImei(tradeInfo.imei);
            // The analytics event is sent only when the device returned a non-empty IMEI.
            if(!TextUtils.isEmpty(tradeInfo.imei)) {
                HealthEventSender.sendEvent(context, HealthAnalyticsEvent.IMEI_TEST_COMPLETE);
            }
        }
        TradeWS ws = new TradeWS(context);
        ws.getEstimations(tradeInfo);
    }

    /**
     * Resubmits the current or stored trade info and then shows the quote screen. That screen is
     * built straight away from whatever outcomes TradeManager holds at that moment.
     */
    public void getQuote(IPlayer iPlayer, Context context) {
        Log.d(TAG, "retry quote web service()");
        TradeManager tradeManager = TradeManager.get(context);
        DeviceTradeInfo deviceTradeInfo = DiagnosticsSession.get( context ).getCurrentOrStoredDeviceTradeInfo();
        tradeManager.submitTradeInfo(iPlayer.getActivity(), deviceTradeInfo);
        iPlayer.nav().replace( getQuoteScreenPlay(context) );
    }

    /**
     * No primary outcome shows the ineligible screen. A primary and a secondary outcome show the
     * quote selection screen. A primary outcome alone is checked for its flow type: "RETAIL", in
     * any letter case, gives the store quote, and anything else, including empty or missing, gives
     * the online quote. The flow type value must be a String, or the cast throws
     * ClassCastException.
     */
    public Play getQuoteScreenPlay( Context context ) {
        Log.d(TAG, "getQuoteScreenPlay()");
        Play quoteScreenResultPlay;
        Outcome storedPrimaryOutcome = TradeManager.get(context).getPrimaryOutcome();
        Outcome secondaryOutcome = TradeManager.get(context).getSecondaryOutcome();

        if (storedPrimaryOutcome == null) {
            Log.d(TAG, "The storedPrimaryOutcome is null, show ineligible fragment.");

            PartBuilder builder = PartBuilder.Builder();
            builder.fragment( QuoteIneligibleFragment.class, TradeInFeature.ID + "/RetailQuote")
                    .title(context.getString(com.fenvilix.healthchecker.R.string.health_checker__voucher_value))
                    .actionBarBack( false )
                    .orientation( Orientation.Portrait )
                    .transition( PagerTransition.Standard );

            // The drawer is attached only when getPlay has already loaded the showDrawerNavigation
            // flag as true in this process.
            if (addNavDrawer) {
                builder.extension( DrawerPlugin.class );
            }
            PlayBuilder quoteBuilder = new PlayBuilder();
            quoteBuilder.addPart( builder.build() );
            quoteScreenResultPlay = quoteBuilder.build();
        } else if (secondaryOutcome != null) {
            PartBuilder builder = PartBuilder.Builder();
            builder.fragment( QuoteSelectFragment.class, TradeInFeature.ID + "/QuoteSelect")
                    .title(context.getString(com.fenvilix.healthchecker.R.string.health_checker__trade_summary))
                    .actionBarBack( false )
                    .orientation( Orientation.Portrait )
                    .transition( PagerTransition.Standard );

            if (addNavDrawer) {
                builder.extension( DrawerPlugin.class );
            }
            PlayBuilder quoteBuilder = new PlayBuilder();
            quoteBuilder.addPart( builder.build() );
            quoteScreenResultPlay = quoteBuilder.build();

        } else {
            // Example: a primary outcome with flow type "retail" and no secondary outcome leads to
            // StoreQuoteFragment.
            String tradeInFlowType = (String) storedPrimaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE);
            if (!TextUtils.isEmpty(tradeInFlowType) && tradeInFlowType.equalsIgnoreCase("RETAIL")) {
                PartBuilder builder = PartBuilder.Builder();
                builder.fragment( StoreQuoteFragment.class, TradeInFeature.ID + "/RetailQuote" )
                        .param("FlowPosition", 1)
                        .actionBarBack( false )
                        .orientation( Orientation.Portrait )
                        .transition( PagerTransition.Standard );

                if (addNavDrawer) {
                    builder.extension( DrawerPlugin.class );
                }

                DiagnosticsSettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
                String storePinCode = settingsAdapter.getStorePinCode();
                // The title depends on the store pin code: without one the screen shows the
                // voucher value title, and with one it shows the get-ready-to-trade title.
                if (TextUtils.isEmpty(storePinCode)) {
                    builder.title(context.getString(com.fenvilix.healthchecker.R.string.health_checker__voucher_value));
                } else {
                    builder.title(context.getString(com.fenvilix.healthchecker.R.string.health_checker_get_ready_to_trade));
                }

                PlayBuilder quoteBuilder = new PlayBuilder();
                quoteBuilder.addPart( builder.build() );
                quoteScreenResultPlay = quoteBuilder.build();

            } else {
                PartBuilder builder = PartBuilder.Builder();
                builder.fragment( OnlineQuoteFragment.class, TradeInFeature.ID + "/OnlineQuote" )
                        .param("FlowPosition", 1)
                        .title(context.getString(com.fenvilix.healthchecker.R.string.health_checker__diagnostics_summary))
                        .actionBarBack( false )
                        .orientation( Orientation.Portrait )
                        .transition( PagerTransition.Standard );

                if (addNavDrawer) {
                    builder.extension( DrawerPlugin.class );
                }
                PlayBuilder quoteBuilder = new PlayBuilder();
                quoteBuilder.addPart( builder.build() );
                quoteScreenResultPlay = quoteBuilder.build();
            }
        }
        return quoteScreenResultPlay;
    }

    /**
     * Called when the whole test sequence, including the condition questions, has finished. On
     * failure it only logs and leaves navigation unchanged.
     */
    public static class AllStoreTradeInTestsCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer iPlayer, boolean success) {
            if (success) {
                Log.d(TAG, "AllTestsComplete onEvent() success");
                // MARK store testing as complete. Users wont need to redo them if they navigate away from store test play
                new TradeTestPrefs( context ).setStoreTestsComplete( true );

                // Get quote
                TradeManager manager = TradeManager.get(context);
                DeviceTradeInfo tradeInfo = DiagnosticsSession.get( context ).getCurrentOrStoredDeviceTradeInfo();
                // Submits the session's current or stored trade info before the quote screen is
                // built.
                manager.submitTradeInfo(iPlayer.getActivity(), tradeInfo);

                // An implicit broadcast that carries only an action and no extras, sent through
                // the application context.
                Intent broadcast = new Intent();
                broadcast.setAction("com.fenvilix.healthchecker.TESTS_COMPLETE");
                context.getApplicationContext().sendBroadcast(broadcast);

                // Quotes
                iPlayer.nav().replace( new StoreTradeInFlow().getQuoteScreenPlay( context ) );
            }
            else {
                Log.d(TAG, "AllTestsComplete onEvent() failure");
            }
        }
    }

    /**
     * On success, the shown flag is stored before getPlay runs again, so the setup branch is
     * skipped even if no tests were enabled. On failure, navigation is cancelled.
     */
    public static class TestConfigPlayComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer iPlayer, boolean success) {
            if (success) {
                new TradeTestPrefs( context.getApplicationContext() ).setTestConfigPlayShown( true );
                iPlayer.nav().replace( new StoreTradeInFlow().getPlay( context ) );
            }
            else {
                iPlayer.nav().cancel();
            }
        }
    }

}
