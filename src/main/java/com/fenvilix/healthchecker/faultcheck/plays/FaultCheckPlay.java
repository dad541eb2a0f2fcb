/*
 * Chooses the screen sequence (play) for the fault-check feature. getPlay reads flags from
 * FaultCheckSettings and returns, in order of precedence: the licence-consumption play until a
 * journey has been started, the expired-return play once the journey has expired, the complete
 * play when the check is done, and otherwise either the provider chooser or the fault form,
 * depending on a resource flag. On API 29 and later, unless IMEI gathering is configured as
 * skipped, a missing saved device identifier replaces the form with a three-screen IMEI play.
 * PartCompleteEvent closes the loop: after a successful play it reruns getPlay on a new instance
 * and swaps in the result.
 */
package com.fenvilix.healthchecker.faultcheck.plays;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.utils.DeviceUtils;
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
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.ui.ConsumeFeatureLicenceFragment;
import com.fenvilix.healthchecker.faultcheck.ui.ExpiredReturnFragment;
import com.fenvilix.healthchecker.faultcheck.ui.FaultCheckCompleteFragment;
import com.fenvilix.healthchecker.faultcheck.ui.FaultFormFragment;
import com.fenvilix.healthchecker.faultcheck.ui.USDKFaultFormFragment;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.FCProviderList;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.FaultCheckFlow;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

public class FaultCheckPlay extends FaultCheckFlow implements IPlay {

    private static final String TAG = "FaultCheckFlow";
    /**
     * Set by getPlay, getFaultCheckCompletePlay and getFaultCheckFormPlay.
     * getFaultCheckProvidersPlay reads it without setting it, so that method depends on getPlay
     * having run first.
     */
    private FaultCheckSettings fcSettings;

    /**
     * Picks one of four results from the saved provider list: getProviderScreenPlay, the IMEI
     * play, the fault form or getReadProviderScreenPlay. It returns null when TestLauncher reports
     * the feature unavailable.
     */
    private Play getFaultCheckProvidersPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        boolean showDrawer = context.getResources().getBoolean(R.bool.showDrawerNavigation);
        try {
            // Called only for its exception: a NotAvailableException skips everything below, and
            // the catch returns null, which getPlay passes on to its caller.
            TestLauncher.isConfigured(context);
            final String json = fcSettings.getFaultCheckProviders();
            List<FCProviderDTO> providers = null;
            // Blank or missing JSON leaves providers null, which falls through to the
            // getReadProviderScreenPlay branch, and so does a list that parses but is empty.
            if (!TextUtils.isEmpty(json))
                providers = new Gson().fromJson(json, FCProviderList.class).getData();

            Hashtable<String, String> ht = new Hashtable<>();
            if (providers != null && !providers.isEmpty()) {
                /** Show providers screen even if there is only one provider **/
                boolean showSingleProvider = context.getResources().getBoolean(R.bool.show_single_country_and_provider);
                // The chooser appears only while no provider name is saved and there are at least
                // two providers, or exactly one with show_single_country_and_provider on. For
                // example, one provider with the flag off and no name saved goes to the form, and
                // three providers with a name already saved also go to the form.
                if (TextUtils.isEmpty(fcSettings.getFaultCheckProviderName())
                        && ((showSingleProvider && providers.size() == 1)
                        || providers.size() > 1)) {
                    Log.d(TAG, "getProviderScreenPlay()");

                    for (FCProviderDTO dto : providers) {
                        ht.put(dto.getRegion(), dto.getName());
                    }
                    return getProviderScreenPlay(context);
                } else {
                    PartBuilder formBuilder = new PartBuilder();
                    // Only this path adds the drawer extension, while getFaultCheckFormPlay builds
                    // the same form without it.
                    if (showDrawer) {
                        formBuilder.extension(DrawerPlugin.class);
                    }
                    // This is the IMEI gate. On API 29 or later, unless the gather type equals
                    // skip_imei_gathering ignoring case, an empty saved identifier returns the
                    // IMEI play instead of the form. Below API 29 the form is always built here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            !(new SettingsAdapter(context).gatherImeiType()
                                    .equalsIgnoreCase("skip_imei_gathering"))) {
                        if (TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))) {
                            return getImeiPlay(context);
                        }
                    }
                    // The USDK setting picks FaultFormFragment or USDKFaultFormFragment. The two
                    // parts differ only in fragment class and screen tag, so keep their other
                    // builder settings matched when editing either one.
                    if (!fcSettings.isUsdkEnabled())
                        playBuilder.addPart(formBuilder
                                .fragment(FaultFormFragment.class, "FaultCheck/FaultFormScreen")
                                .title(new SettingsAdapter(context).getAppName())
                                .actionBarBack(true)
                                .backStack(false)
                                .orientation(Orientation.Portrait)
                                .extension(FaultServicesController.FaultServiceExt.class)
                                .build());
                    else
                        playBuilder.addPart(formBuilder
                                .fragment(USDKFaultFormFragment.class, "FaultCheck/USDKFaultFormScreen")
                                .title(new SettingsAdapter(context).getAppName())
                                .actionBarBack(true)
                                .backStack(false)
                                .orientation(Orientation.Portrait)
                                .extension(FaultServicesController.FaultServiceExt.class)
                                .build());
                    return playBuilder.build();
                }
            } else {
                Log.d(TAG, "getReadProviderScreenPlay()");
                return getReadProviderScreenPlay(context);
            }
        } catch (NotAvailableException e) {
            return null;
        }
    }

    /**
     * The three IMEI parts share the title, back button, back stack on, portrait orientation and
     * no transition. They differ in fragment class and in the screen tag under the
     * ConfigFeature.Core prefix.
     */
    private static Part getImeiIntroPart(@NonNull Context context){
        PartBuilder builder = new PartBuilder();
        String tag = String.valueOf(ConfigFeature.Core);
        builder.fragment(ImeiIntroFragment.class, tag + "/ImeiIntroScreen")
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(true)
                .backStack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None);
        return builder.build();
    }

    /**
     * The parts run intro, result, settings in that order. PartCompleteEvent makes a successful
     * finish rerun getPlay, which repeats every check, so this play comes back if the route again
     * reaches the form while no identifier is saved.
     */
    private static Play getImeiPlay(@NonNull Context context){
        PlayBuilder mBuilder = new PlayBuilder();
        ArrayList<Part> parts = new ArrayList<>();
        parts.add(getImeiIntroPart(context));
        parts.add(getImeiResultPart(context));
        parts.add(getImeiSettingsPart(context));
        mBuilder.addParts(parts);
        mBuilder.addEvent(PartCompleteEvent.class);
        return mBuilder.build();
    }

    private static Part getImeiResultPart(@NonNull Context context){
        PartBuilder builder = new PartBuilder();
        String tag = String.valueOf(ConfigFeature.Core);
        builder.fragment(ImeiResultFragment.class, tag + "/ImeiResultScreen")
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(true)
                .backStack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None);
        return builder.build();
    }

    /**
     * Unlike the other two IMEI parts, this one is given a name, SettingsPart.
     */
    private static Part getImeiSettingsPart(@NonNull Context context){
        PartBuilder builder = new PartBuilder();
        String tag = String.valueOf(ConfigFeature.Core);
        builder.fragment(ImeiFromSettingsFragment.class, tag + "/ImeiDialerScreen")
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(true)
                .backStack(true)
                .name("SettingsPart")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None);
        return builder.build();
    }

    /**
     * Shown while journeyIdCalled is false. Its completion event reruns getPlay on success, so
     * what follows depends on the settings flags as they stand after this screen.
     */
    public Play getConsumeFeatureLicencePlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.addEvent(PartCompleteEvent.class);
        Part part = PartBuilder.Builder()
                .name("ConsumeFeatureLicencePlay")
                .fragment(ConsumeFeatureLicenceFragment.class, "Faultcheck/ConsumeFeatureLicence")
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .build();
        playBuilder.addPart(part);
        return playBuilder.build();
    }

    /**
     * Titled with the app name and carrying PartCompleteEvent. A successful finish reruns getPlay,
     * which returns this play again as long as the expiry condition that selected it still holds.
     */
    public Play getExpiredReturnPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        builder.addEvent(PartCompleteEvent.class);
        Part part = PartBuilder.Builder()
                .name("ReturnExpiredFragment")
                .fragment(ExpiredReturnFragment.class, "Faultcheck/ReturnExpired")
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .build();
        builder.addPart(part);
        return builder.build();
    }

    public Play getFaultCheckCompletePlay(Context context, boolean onStartReturnDelay, boolean provideResult) {
        PlayBuilder builder = new PlayBuilder();
        fcSettings = new FaultCheckSettings(context);
        long returnExpDate = fcSettings.getReturnExpiryDate();
        // A negative returnExpDate disables the return-expiry check, and otherwise a time already
        // past gives the expired-return play. For example, returnExpDate -1 always yields the
        // complete screen, while a date one hour ago yields getExpiredReturnPlay.
        if (returnExpDate >= 0) {
            if (System.currentTimeMillis() > returnExpDate)
                return getExpiredReturnPlay(context);
        }
        // The complete screen carries the fault service extension but registers no completion
        // event.
        builder.addPart(PartBuilder.Builder()
                .fragment(FaultCheckCompleteFragment.class, "FaultCheck/FaultCompleteScreen")
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(true)
                .extension(FaultServicesController.FaultServiceExt.class)
                .orientation(Orientation.Portrait)
                .build());
        return builder.build();
    }

    /**
     * Runs the same IMEI gate as getFaultCheckProvidersPlay before fcSettings is created, so an
     * IMEI play can be returned without building the settings object.
     */
    public Play getFaultCheckFormPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                !(new SettingsAdapter(context).gatherImeiType()
                        .equalsIgnoreCase("skip_imei_gathering"))) {
            if (TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))) {
                Log.e(TAG, "inside imei");
                return getImeiPlay(context);
            }
            Log.e(TAG, "imei empty");
        }
        Log.e(TAG, "inside fault check form play");
        // Assigned here so the USDK check below works even when this public method is called
        // without getPlay.
        fcSettings = new FaultCheckSettings(context);
        if (!fcSettings.isUsdkEnabled()) {
            playBuilder.addPart(PartBuilder.Builder()
                    .fragment(FaultFormFragment.class, "FaultCheck/FaultFormScreen")
                    .title(new SettingsAdapter(context).getAppName())
                    .actionBarBack(true)
                    .backStack(false)
                    .orientation(Orientation.Portrait)
                    .extension(FaultServicesController.FaultServiceExt.class)
                    .build());
        } else {
            playBuilder.addPart(PartBuilder.Builder()
                    .fragment(USDKFaultFormFragment.class, "FaultCheck/USDKFaultFormScreen")
                    .title(new SettingsAdapter(context).getAppName())
                    .actionBarBack(true)
                    .backStack(false)
                    .orientation(Orientation.Portrait)
                    .extension(FaultServicesController.FaultServiceExt.class)
                    .build());
        }
        return playBuilder.build();
    }

    /**
     * Checks run in a fixed precedence: licence first, then expiry, then completion, then provider
     * or form. An expired journey therefore never reaches the complete or form screens, and
     * nothing past the licence check runs until journeyIdCalled is true.
     */
    @Override
    public Play getPlay(Context context) {
        fcSettings = new FaultCheckSettings(context);
        boolean isJourneyCalled = fcSettings.getBoolean("journeyIdCalled");
        if (!isJourneyCalled) {
            return getConsumeFeatureLicencePlay(context);
        } else {
            boolean isExpired = fcSettings.getBoolean("journeyIdExpired");
            if (isExpired) {
                return getExpiredReturnPlay(context);
            } else {
                if (fcSettings.isFaultCheckComplete()) {
                    return getFaultCheckCompletePlay(context, true, false);
                } else {
                    // This resource flag chooses between the provider path, which can return null,
                    // and going straight to the form.
                    boolean showProviders = context.getResources().getBoolean(R.bool.showProvidersForFaultCheck);
                    if (showProviders)
                        return getFaultCheckProvidersPlay(context);
                    else {
                        Log.e(TAG, "fault check form play");
                        return getFaultCheckFormPlay(context);
                    }
                }
            }
        }
    }

    /**
     * Completion event registered on the IMEI, licence and expired-return plays built in this
     * class. On success it builds a fresh FaultCheckPlay, whose getPlay creates its own settings,
     * and replaces the current play with the result. On failure it cancels navigation.
     */
    public static class PartCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean isSuccess) {
            if (isSuccess) {
                Log.e(TAG, "imei part complete");
                player.nav().replace(new FaultCheckPlay().getPlay(context));
            } else {
                player.nav().cancel();
            }
        }
    }
}
