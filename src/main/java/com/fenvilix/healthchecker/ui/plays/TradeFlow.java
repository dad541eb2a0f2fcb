/*
 * Decides which screen of the trade-in journey comes next and builds it as a Play made of one or
 * more fragment Parts. getPlay runs an ordered series of checks over stored test preferences,
 * provider settings, colour options, the saved device identifier, the trade type and telephony
 * support, and returns the first screen whose condition holds. Each nested completion event reacts
 * to its screen finishing by replacing the current play, with the back stack off, by a fresh
 * result from getPlay, getQuoteScreenPlay or getImeiPlay. The journey therefore advances by
 * re-running the checks against whatever state the finished screen left behind. The static
 * addNavDrawer flag, set in getPlay, is also read by getQuoteScreenPlay to choose a navigation
 * drawer over a back arrow.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.features.provider.ProvidersFragment;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.imei.ImeiFromSettingsFragment;
import com.fenvilix.framework.imei.ImeiIntroFragment;
import com.fenvilix.framework.imei.ImeiResultFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.core.dto.ModelColourOption;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.TradeInFeature;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.trade.ui.QuoteSelectFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.utils.GsonUtils;

import java.util.ArrayList;
import java.util.List;

import jaltaria.trade.TradeTestPrefs;
import jaltaria.tradein2.CarrierSelectionFragment;
import jaltaria.tradein2.ConditionQuestionsFragment;
import jaltaria.tradein2.ExpiredQuoteFragment;
import jaltaria.tradein2.OnlineQuoteFragment;
import jaltaria.tradein2.RetailQuoteFragment;
import jaltaria.tradein2.TestsConfigFragment;
import jaltaria.tradein2.TradeEstimationFragment;
import jaltaria.tradein2.WifiTabletFragment;

public class TradeFlow implements IPlay {
    private static final String TAG = "TradeFlow";
    /**
     * Set to true by getPlay when exactly one config feature exists. Being static, once set it
     * stays true for every later instance. getQuoteScreenPlay also reads it, so a quote screen
     * built before any getPlay call gets a back arrow instead of a drawer.
     */
    private static boolean addNavDrawer = false;

    /**
     * Checks whether the device has a telephony radio or reports an IMEI.
     *
     * @param context Context
     * @return True if the phone type is not none or an IMEI is reported.
     */
    private boolean doTelephonyCheck(Context context) {
        // A missing telephony service counts as no radio, which sends getPlay to the Wi-Fi tablet
        // screen.
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (manager == null) {
            return false;
        }

        // Either test is enough: a device whose phone type is none still passes if DeviceUtils
        // reports a non-null IMEI.
        return manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
                || DeviceUtils.getDeviceIMEI(context) != null;
    }

    private Part getExpiredJourneyIDPart(Context context) {
        PartBuilder builder = new PartBuilder();
        // Shown when the JOURNEY_ID_EXPIRED test flag is set. It is built with both the back arrow
        // and the back stack turned off.
        builder.fragment(ExpiredQuoteFragment.class, TradeInFeature.ID + "/ExpireJourneyID").title(new SettingsAdapter(context).getAppName()).param("FEATURE_TYPE", "TRADE_UP").actionBarBack(false).backStack(false).orientation(Orientation.Portrait).transition(PagerTransition.None);
        return builder.build();
    }

    private Part getImeiIntroPart(Context context, String launcher_url, String syncToken) {
        PartBuilder builder = new PartBuilder();
        // The launcher URL and the sync token must both be non-null to use the intro screen that
        // receives them as the actionUrl and tradeId params. If either is null, the other intro
        // screen is used and neither value is passed.
        if (launcher_url != null && syncToken != null) {
            builder.fragment(ImeiIntroFragment.class, ConfigFeature.Core + "/ImeiIntroScreen")
                    .title(new SettingsAdapter(context).getAppName())
                    .param("actionUrl", launcher_url)
                    .param("tradeId", syncToken)
                    .actionBarBack(true)
                    .backStack(true)
                    .orientation(Orientation.Portrait)
                    .transition(PagerTransition.None);
        } else {

            // Both calls to getImeiPlay in this file pass null for both arguments, so getPlay and
            // AllTestsCompleteEvent always reach this branch.
            builder.fragment(ImeiIntroFragment.class, ConfigFeature.Core + "/BBTIImeiIntroScreen")
                    .title(new SettingsAdapter(context).getAppName())
                    .actionBarBack(true)
                    .backStack(true)
                    .orientation(Orientation.Portrait)
                    .transition(PagerTransition.None);
            // Add a drawer if there's just one feature
            if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
                builder.extension(DrawerPlugin.class);
            }
        }
        return builder.build();
    }

    private Part getImeiResultPart(Context context) {
        PartBuilder builder = new PartBuilder();
        builder.fragment(ImeiResultFragment.class, ConfigFeature.Core + "/ImeiResultScreen")
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(true)
                .backStack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None);
        return builder.build();
    }

    private static Part getImeiSettingsPart(Context context) {
        PartBuilder builder = new PartBuilder();
        builder.fragment(ImeiFromSettingsFragment.class, ConfigFeature.Core + "/ImeiDialerScreen")
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(true)
                .backStack(true)
                .name("SettingsPart")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None);
        return builder.build();
    }

    private Part getProviderIdPart(Context context) {
        PartBuilder builder = new PartBuilder();
        builder.fragment(ProvidersFragment.class, TradeInFeature.ID + "/ChooseRegionsScreen").title(new SettingsAdapter(context).getAppName()).param("FEATURE_TYPE", "TRADE_UP").actionBarBack(false).backStack(false).orientation(Orientation.Portrait).transition(PagerTransition.None);
        return builder.build();
    }

    private Play getJourneyIdExpiredPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        builder.addPart(getExpiredJourneyIDPart(context));
        // Finishing the expired-journey screen fires PartCompleteEvent, which rebuilds the journey
        // through getPlay.
        builder.addEvent(PartCompleteEvent.class);
        return builder.build();
    }

    private Play getProviderScreenPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        builder.addPart(getProviderIdPart(context));
        // As with the expired-journey play, PartCompleteEvent re-enters getPlay once a provider
        // screen finishes successfully.
        builder.addEvent(PartCompleteEvent.class);
        return builder.build();
    }

    private Play getTestConfigScreenPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        builder.addPart(getTestsConfigPart(context));
        // TestConfigPlayComplete marks the config screen as shown before re-entering getPlay. That
        // flag is what stops getPlay from returning this play again.
        builder.addEvent(TestConfigPlayComplete.class);
        return builder.build();
    }

    private Part getTestsConfigPart(Context context) {
        PartBuilder builder = new PartBuilder();
        builder.fragment(TestsConfigFragment.class, TradeInFeature.ID + "/TestsConfigScreen")
                .title(new SettingsAdapter(context).getAppName())
                .orientation(Orientation.Portrait)
                .backStack(false)
                .transition(PagerTransition.None);
        return builder.build();
    }

    @Override
    public Play getPlay(Context context) {
        // Exactly one config feature means there is nothing else to navigate to, so later screens
        // carry a drawer; two or more features leave the flag as it was.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            addNavDrawer = true;
        }

        // A NotAvailableException thrown by any call in this block lands in the catch below, and
        // the method returns null instead of a play.
        try {
            TestLauncher.isConfigured(context);

            PlayBuilder builder = new PlayBuilder();

            ISettings settings = Hub.getSettings(context);

            TradeTestPrefs testPrefs = new TradeTestPrefs(context);
            // The test config screen beats every other check. It is shown while no test config is
            // enabled, or while the shown flag is still false. For example, with one enabled
            // config and the flag unset, this branch returns; once TestConfigPlayComplete sets the
            // flag, the expired-journey check runs next.
            if ((testPrefs.getEnabledTestConfigs().isEmpty() || !testPrefs.isTestConfigPlayShown())) {
                Log.d(TAG, "getTestConfigScreenPlay()");
                return getTestConfigScreenPlay(context);
            } else if (testPrefs.getFlag("JOURNEY_ID_EXPIRED")) {
                return getJourneyIdExpiredPlay(context);
            }

            // Providers are stored as a JSON string in the shape of ProviderList; only its data
            // list is used below.
            String providers = settings.getTradeProviders();
            List<ProviderDto> providerList = new ArrayList<>();

            // A null or empty providers string leaves providerList empty.
            if (!TextUtils.isEmpty(providers)) {
                providerList = new Gson().fromJson(providers, ProviderList.class).getData();
            }

            SettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);

            // Resource flag that lets a single provider still get the provider screen.
            boolean showSingleCountryAndProvider = context.getResources().getBoolean(R.bool.show_single_country_and_provider);

            // The provider screen is considered only while no provider ID is stored. With the
            // resource flag on, a list of exactly one provider gets the screen; with it off, only
            // two or more do. For example, one provider with the flag false falls through, and so
            // does an empty list whatever the flag is.
            if (TextUtils.isEmpty(settings.getTradeProviderId())) {
                if (showSingleCountryAndProvider && providerList.size() == 1) {
                    Log.d(TAG, "getProviderScreenPlay()");
                    return getProviderScreenPlay(context);
                } else if (providerList.size() > 1) {
                    Log.d(TAG, "getProviderScreenPlay()");
                    return getProviderScreenPlay(context);
                }
            }

            DeviceColourSelectionPlay deviceColourSelectionPlay = new DeviceColourSelectionPlay();
            String deviceColourListStr = settingsAdapter.getDeviceColourList();
            // An empty or unparsable colour string is expected to give an empty list here; the
            // check below also guards the raw string itself.
            List<ModelColourOption> deviceColourSelectionList = GsonUtils.stringToArrayList(deviceColourListStr, ModelColourOption[].class);
            Play selectColourPlay;

            if (!deviceColourSelectionList.isEmpty() &&
                    deviceColourListStr != null &&
                    !deviceColourListStr.isEmpty()
            ) {
                deviceColourSelectionPlay.setCompleteEvent(PartCompleteEvent.class);
                selectColourPlay = deviceColourSelectionPlay.getPlay(context);

                // Besides a non-null play, the stored provider ID must match the name of a listed
                // provider that requires a colour. Otherwise colour selection is skipped and the
                // checks below continue.
                if (selectColourPlay != null &&
                        isColourSelectionEnabledForProvider(settings.getTradeProviderId(), providerList)
                ) {
                    return selectColourPlay;
                }
            }

            /*
             * Gather the device identifier up front unless it is gathered at the end of the journey.
             */
            if (!context.getResources().getBoolean(R.bool.gatherDeviceIdInTheEnd) &&
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                    !new SettingsAdapter(context).gatherImeiType().equalsIgnoreCase(
                            "skip_imei_gathering") &&
                    TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))
            ) {
                // Reached only when all four conditions hold: the resource says to gather the
                // identifier up front, the device runs Android 10 (API level Q) or later, the
                // gather type is not skip_imei_gathering, and no identifier is saved yet. Once an
                // identifier is saved, this check stops matching.
                return getImeiPlay(context, null, null);
            }


            // Quote-type trades go straight to the quote screens. Other trades use the telephony
            // check to pick between the Wi-Fi tablet screen and the carrier or estimation screens.
            if (TradeManager.get(context).isTypeQuote()) {
                return getQuoteScreenPlay(context);
            } else {
                if (!doTelephonyCheck(context)) {

                    // Devices that fail doTelephonyCheck get a single Wi-Fi tablet screen. Unlike
                    // the carrier branch, this play gets no completion event.
                    PartBuilder partBuilder = PartBuilder.Builder();
                    partBuilder.fragment(WifiTabletFragment.class, TradeInFeature.ID + "/WifiTabletScreen")
                            .title(new SettingsAdapter(context).getAppName())
                            .actionBarBack(true)
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.Standard);
                    builder.addPart(partBuilder.build());
                    return builder.build();

                } else {
                    PartBuilder partBuilder = PartBuilder.Builder();
                    // Carrier selection is shown only for brand IDs containing geo while no
                    // SELECTED_CARRIER attribute is stored. Its PartCompleteEvent re-enters
                    // getPlay, which moves past this check once a carrier is stored.
                    if (settingsAdapter.getBrandId().contains("geo") &&
                            new SettingsAdapter(context).getAttribute("SELECTED_CARRIER").isEmpty()) {
                        partBuilder = PartBuilder.Builder();
                        partBuilder.fragment(CarrierSelectionFragment.class, TradeInFeature.ID + "/CarrierSelectionScreen")
                                .title(new SettingsAdapter(context).getAppName())
                                .actionBarBack(true)
                                .backStack(true)
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.Standard);
                        builder.addPart(partBuilder.build()).addEvent(PartCompleteEvent.class);

                        return builder.build();
                    }
                    // This is the default end of getPlay: the estimation screen, built on the
                    // still-empty builder created above.
                    partBuilder.fragment(TradeEstimationFragment.class, TradeInFeature.ID + "/EstimationScreen");

                    partBuilder.title(new SettingsAdapter(context).getAppName())
                            .actionBarBack(false)
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.Standard);

                    //Logic to add a navigation drawer if needed.
                    if (addNavDrawer) {
                        // With the drawer, actionBarBack stays false as set above; without it, the
                        // back arrow is turned on instead.
                        partBuilder.extension(DrawerPlugin.class);
                    } else {
                        partBuilder.actionBarBack(true);
                    }

                    builder.addPart(partBuilder.build());
                    // The icon resource is applied to the play as a whole, not to the part.
                    if (context.getResources().getBoolean(R.bool.use_action_bar_icon)) {
                        //Logic to add app icon next to the page title.
                        builder.hasActionBarIcon(true);
                    }
                    return builder.build();
                }
            }
        } catch (NotAvailableException e) {
            // Callers get null here. Every completion event in this file passes getPlay's result
            // straight to replace.
            return null;
        }
    }

    /**
     * Builds the three device-identifier screens as one play, in the order intro, result,
     * settings. When the play completes, ImeiPartCompleteEvent decides where to go next.
     */
    public Play getImeiPlay(Context context, String launcher_url, String syncToken) {

        PlayBuilder b1 = new PlayBuilder();

        ArrayList<Part> parts = new ArrayList<>();
        parts.add(getImeiIntroPart(context, launcher_url, syncToken));
        parts.add(getImeiResultPart(context));
        parts.add(getImeiSettingsPart(context));
        b1.addParts(parts);

        b1.addEvent(ImeiPartCompleteEvent.class);

        if (context.getResources().getBoolean(R.bool.use_action_bar_icon)) {
            b1.hasActionBarIcon(true);
        }

        return b1.build();
    }

    /**
     * Returns true at the first provider whose name equals the given value and that requires a
     * colour. An empty list, or no provider that meets both conditions, gives false.
     */
    private boolean isColourSelectionEnabledForProvider(String providerName, List<ProviderDto> providerDtoList) {
        for (ProviderDto providerDto : providerDtoList) {
            if (providerDto.getName().equals(providerName) && providerDto.isColourRequired()) {
                return true;
            }

        }
        return false;
    }

    /**
     * Chooses the quote screen from the outcomes held by TradeManager. With both a primary and a
     * secondary outcome, the user picks between quotes. With only a primary outcome, its
     * TRADE_IN_FLOW_TYPE value picks the retail or the online quote.
     */
    public Play getQuoteScreenPlay(Context context) {
        Outcome primaryOutcome = TradeManager.get(context).getPrimaryOutcome();
        Outcome secondaryOutcome = TradeManager.get(context).getSecondaryOutcome();
        // Starts as an empty play, so a missing primary outcome still returns a non-null value
        // with no parts.
        Play play = new Play();

        if (primaryOutcome != null) {
            if (secondaryOutcome != null) {
                PartBuilder partBuilder = PartBuilder.Builder();
                partBuilder.fragment(QuoteSelectFragment.class, TradeInFeature.ID + "/QuoteSelect")
                        .title(new SettingsAdapter(context).getAppName())
                        .actionBarBack(false)
                        .orientation(Orientation.Portrait)
                        .transition(PagerTransition.Standard);

                //Logic to add a navigation drawer if needed.
                if (addNavDrawer) {
                    partBuilder.extension(DrawerPlugin.class);
                } else {
                    partBuilder.actionBarBack(true);
                }

                PlayBuilder builder = new PlayBuilder();
                builder.addPart(partBuilder.build());
                if (context.getResources().getBoolean(R.bool.use_action_bar_icon)) {
                    //Logic to add app icon next to the page title.
                    builder.hasActionBarIcon(true);
                }
                play = builder.build();

            } else {
                String tradeInFlowValue = (String) primaryOutcome.getValue(TradeConstants.TRADE_IN_FLOW_TYPE);
                // Only RETAIL, in any letter case, selects the retail screen. An empty or null
                // value, or any other value, falls to the online quote. For example, retail gives
                // RetailQuoteFragment, while ONLINE or null gives OnlineQuoteFragment.
                if (!TextUtils.isEmpty(tradeInFlowValue) && tradeInFlowValue.equalsIgnoreCase("RETAIL")) {
                    /* For Retail version of the app
                     * */
                    PartBuilder partBuilder = PartBuilder.Builder();
                    partBuilder.fragment(RetailQuoteFragment.class, TradeInFeature.ID + "/RetailQuote")
                            .param("FlowPosition", 1)
                            .title(new SettingsAdapter(context).getAppName())
                            .actionBarBack(false)
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.Standard);

                    //Logic to add a navigation drawer if needed.
                    if (addNavDrawer) {
                        partBuilder.extension(DrawerPlugin.class);
                    } else {
                        partBuilder.actionBarBack(true);
                    }

                    PlayBuilder builder = new PlayBuilder();
                    builder.addPart(partBuilder.build());
                    if (context.getResources().getBoolean(R.bool.use_action_bar_icon)) {
                        //Logic to add app icon next to the page title.
                        builder.hasActionBarIcon(true);
                    }
                    play = builder.build();
                } else {

                    PartBuilder partBuilder = PartBuilder.Builder();
                    partBuilder.fragment(OnlineQuoteFragment.class, TradeInFeature.ID + "/OnlineQuote")
                            .param("FlowPosition", 1)
                            .title(new SettingsAdapter(context).getAppName())
                            .actionBarBack(false)
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.Standard);

                    //Logic to add a navigation drawer if needed.
                    if (addNavDrawer) {
                        partBuilder.extension(DrawerPlugin.class);
                    } else {
                        partBuilder.actionBarBack(true);
                    }

                    PlayBuilder builder = new PlayBuilder();
                    builder.addPart(partBuilder.build());
                    if (context.getResources().getBoolean(R.bool.use_action_bar_icon)) {
                        //Logic to add app icon next to the page title.
                        builder.hasActionBarIcon(true);
                    }
                    play = builder.build();
                }
            }
        }
        return play;
    }

    /**
     * Assembles the test journey: first the test sequence parsed from the enabled test configs,
     * then the condition questions when TradeManager holds any stored questions.
     */
    public Play getTestsPlay(Context context) {
        TradeTestPrefs testPrefs = new TradeTestPrefs(context.getApplicationContext());
        PlayBuilder builder = new PlayBuilder();
        TestSequencePlay launcher = new TestSequencePlay(new TestConfigParser().parseConfig(context, testPrefs.getEnabledTestConfigs()));
        Play testsPlay = launcher.getPlay(context);
        // A null or part-less test play is left out, so the result can consist of the questions
        // alone.
        if (testsPlay != null && testsPlay.hasParts()) {
            builder.play(testsPlay);
        }
        // A null list and an empty list are both treated as having no questions.
        if (TradeManager.get(context).getStoredQuestions() != null && !TradeManager.get(context).getStoredQuestions().isEmpty()) {
            DeviceConditionScene conditionQuestionsPlay = new DeviceConditionScene(ConditionQuestionsFragment.class, null);
            builder.addParts(conditionQuestionsPlay.getPlay(context));
        }
        // Events gathered so far are cleared so that AllTestsCompleteEvent is the only completion
        // handler. It moves the journey to the identifier screens or the quote screens.
        builder.clearEvents().addEvent(AllTestsCompleteEvent.class);

        return builder.build();
    }

    /**
     * Handles the end of the identifier screens. On success, with BMP enabled and the identifier
     * gathered up front, the journey restarts through getPlay. When gathering at the end and not
     * skipped, it moves to the quote screens, since in this file that case is reached only from
     * AllTestsCompleteEvent. Otherwise it calls getPlay again. On failure it calls complete rather
     * than cancel.
     */
    public static class ImeiPartCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean availableTests) {
            if (availableTests) {
                if (new SettingsAdapter(context).isBMPEnabled() &&
                        !context.getResources().getBoolean(R.bool.gatherDeviceIdInTheEnd)
                ) {
                    //BMP enabled, continue HC journey.
                    player.nav()
                            .backStack(false)
                            .replace(new TradeFlow().getPlay(context));
                } else if (context.getResources().getBoolean(R.bool.gatherDeviceIdInTheEnd)
                        && !new SettingsAdapter(context).gatherImeiType().equalsIgnoreCase("skip_imei_gathering")) {
                    player.nav()
                            .backStack(false) // Clear the back stack so the user can't go back
                            .replace(new TradeFlow().getQuoteScreenPlay(context));
                } else {
                    player.nav()
                            .backStack(false) // Clear the back stack so the user can't go back
                            .replace(new TradeFlow().getPlay(context));
                }
            } else {
                player.nav().complete();
            }
        }
    }

    /**
     * Saves the shown flag before calling getPlay; without that step getPlay would return the
     * config screen again. On failure the player is cancelled.
     */
    public static class TestConfigPlayComplete implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean isSuccessful) {
            if (isSuccessful) {
                TradeTestPrefs testPrefs = new TradeTestPrefs(context.getApplicationContext());
                testPrefs.setTestConfigPlayShown(true);
                player.nav()
                        .backStack(false)
                        .replace(new TradeFlow().getPlay(context));
            } else {
                player.nav().cancel();
            }
        }
    }


    /**
     * Shared by the expired-journey, provider, colour and carrier screens. Success re-runs getPlay
     * with the back stack cleared; failure cancels the player.
     */
    public static class PartCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean availableTests) {
            if (availableTests) {
                player.nav()
                        .backStack(false)
                        .replace(new TradeFlow().getPlay(context));
            } else {
                player.nav().cancel();
            }
        }
    }

    /**
     * After the tests, if the identifier is gathered at the end and not skipped, the identifier
     * screens come first when none is saved, and otherwise the quote screens. In all other cases
     * the quote screens come directly. For example, with gatherDeviceIdInTheEnd true and no saved
     * identifier, getImeiPlay runs, and ImeiPartCompleteEvent then sends the user to
     * getQuoteScreenPlay.
     */
    public static class AllTestsCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean availableTests) {
            if (availableTests) {
                if (player.getActivity().getResources().getBoolean(R.bool.gatherDeviceIdInTheEnd) &&
                        !new SettingsAdapter(context).gatherImeiType().equalsIgnoreCase("skip_imei_gathering")
                ) {
                    //IMEI present or not
                    if (TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))) {
                        // IMEI absent
                        player.nav()
                                .backStack(false)
                                .replace(new TradeFlow().getImeiPlay(context, null, null));
                    } else {
                        // IMEI present
                        player.nav()
                                .backStack(false)
                                .replace(new TradeFlow().getQuoteScreenPlay(context));
                    }
                } else {
                    player.nav()
                            .backStack(false)
                            .replace(new TradeFlow().getQuoteScreenPlay(context));
                }
            } else {
                player.nav().cancel();
            }
        }
    }
}
