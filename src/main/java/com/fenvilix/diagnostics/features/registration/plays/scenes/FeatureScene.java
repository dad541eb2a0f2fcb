/*
 * Builds the diagnostics registration onboarding play from the configured intro cards. It is gated
 * by FEATURE_KEY, which BrightStarFeatureScene also reads and which both scenes' completion events
 * set to false. getPlay reads the comma-separated card list and a terms-link flag, then adds an
 * opening screen whose text depends on a single lease card and the lease flow type. After that it
 * adds either an EULA web view, when the link is hidden, or one middle screen per card plus a
 * final screen and an indicator. Every play gets the completion event, the device service
 * extension and an action bar color.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;
import android.util.Log;

import com.blancco.core.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.MiddleRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.diagnostics.features.registration.fragments.DiagOnboardingFragment;
import com.fenvilix.diagnostics.features.registration.fragments.TermsWebviewFragment;
import com.fenvilix.diagnostics.features.registration.plays.DiagnosticsRegistrationFlow;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.controls.IndicatorPluginDarkBackground;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeatureScene implements IPlay {
    public static final String FEATURE_KEY = "FEATURE";
    /**
     * Log tag used when each middle screen is added.
     */
    private String TAG = "DiagFeatureScene";

    @Override
    public Play getPlay(Context context) {
        return getPlay(context, IntroCompleteEvent.class);
    }

    private Play getPlay(Context context, Class<? extends ICompleteEvent> onComplete) {

        Reminders reminders = new Reminders(context);
        // With no reminder, getPlay returns null before any settings are read.
        if (!reminders.hasReminder(FEATURE_KEY))
            return null;

        RegSettings regSettings = new RegSettings(context);
        // Chooses between the two layouts below, and makes the opening screen swipeable only when
        // this is false.
        final boolean hideTermsLink = context.getResources().getBoolean(R.bool.hideTsAndCsLink);
        List<String> introCards = new ArrayList<>();
        // Cards arrive as a comma-separated string, and null or empty leaves the list empty.
        // Example: "General,Trade,Lease" splits into three keys. Values are not trimmed, so "
        // Lease" fails the equals checks but still passes contains("Lease"). Arrays.asList returns
        // a fixed-size list, so nothing may be added to it.
        if (regSettings.getIntroCards() != null && regSettings.getIntroCards().length() > 0) {
            introCards = Arrays.asList(regSettings.getIntroCards().split(","));
        }


        PlayBuilder builder = PlayBuilder.Builder();

        // The lease openings apply only when exactly one card is configured and it contains
        // "Lease". The flow type is then matched ignoring case, so "AUDIT" picks the audit text,
        // and any other flow type falls to the default opening.
        if (introCards.size() == 1 && introCards.get(0).contains("Lease") && regSettings.getLeaseFlowType().equalsIgnoreCase("audit")) {
            builder.addPart(
                    PartBuilder.Builder()
                            .fragment(DiagOnboardingFragment.class, "Registration/Intro")
                            .orientation(Orientation.Portrait)
                            .param("TEXT", context.getString(com.fenvilix.R.string.registration__onboarding_tile_opening_lease_audit))
                            .swipeable(!hideTermsLink)
                            .actionBarClose(false)
                            .build()
            );
        } else if (introCards.size() == 1 && introCards.get(0).contains("Lease") && regSettings.getLeaseFlowType().equalsIgnoreCase("return")) {
            builder.addPart(
                    PartBuilder.Builder()
                            .fragment(DiagOnboardingFragment.class, "Registration/Intro")
                            .orientation(Orientation.Portrait)
                            .param("TEXT", context.getString(com.fenvilix.R.string.registration__onboarding_tile_opening_lease_return))
                            .swipeable(!hideTermsLink)
                            .actionBarClose(false)
                            .build()
            );
        } else {
            builder.addPart(
                    PartBuilder.Builder()
                            .fragment(DiagOnboardingFragment.class, "Registration/Intro")
                            .orientation(Orientation.Portrait)
                            .param("TEXT", context.getString(com.fenvilix.R.string.registration__onboarding_tile_opening))
                            .swipeable(!hideTermsLink)
                            .actionBarClose(false)
                            .build()
            );
        }

        if (hideTermsLink) {
            // adding webview to read & accept EULA(License Agreement) if configured to hide hyperlink for terms & conditions
            AboutContent helpContent = new AboutContent(context);
            // The EULA location comes from the translated help content. This page cannot be swiped
            // past, and this branch skips the card screens and the indicator extension.
            final String EULA_URL = helpContent.getTranslation(R.string.common__path_eula);
            builder.addPart(
                    PartBuilder.Builder()
                            .fragment(TermsWebviewFragment.class, "TermsWebView")
                            .title(context.getString(com.fenvilix.R.string.common__eula_text))
                            .param("URL", EULA_URL)
                            .actionBarClose(false)
                            .swipeable(false)
                            .build()
            );
        } else {
            for (String key : introCards) {
                // General and Diagnostics get no middle screen; any other key, a lease card
                // included, gets one titled with the raw key. Example: "General,Trade,Diagnostics"
                // yields a single middle screen, for Trade.
                if (!key.equals("General") && !key.equals("Diagnostics")) {
                    // one middle screen per configured intro card
                    Log.d(TAG, "Adding " + key + " Intro screen");
                    builder
                            .addPart(
                                    PartBuilder.Builder()
                                            .fragment(
                                                    MiddleRegistrationFragment.class,
                                                    "Registration/Middle"
                                            )
                                            .orientation(Orientation.Portrait)
                                            .param("TITLE", key)
                                            .swipeable(true)
                                            .actionBarClose(false)
                                            .build()
                            );
                }
            }
            // The final screen needs at least one card, so an empty list gives only the opening
            // screen, though the indicator is still added. Its text follows the same single-lease
            // rule as the opening.
            if (introCards.size() > 0) {
                context.getString(com.fenvilix.R.string.registration__onboarding_tile_final);
                String text;
                if (introCards.size() == 1 && introCards.get(0).contains("Lease") && regSettings.getLeaseFlowType().equalsIgnoreCase("audit")) {
                    text = context.getString(com.fenvilix.R.string.registration__onboarding_tile_final_lease_audit);
                } else if (introCards.size() == 1 && introCards.get(0).contains("Lease") && regSettings.getLeaseFlowType().equalsIgnoreCase("return")) {
                    text = context.getString(com.fenvilix.R.string.registration__onboarding_tile_opening_lease_return);// same return text in open and final
                } else {
                    text = context.getString(com.fenvilix.R.string.registration__onboarding_tile_final);
                }
                builder.addPart(
                        PartBuilder.Builder()
                                .fragment(DiagOnboardingFragment.class, "Registration/Final")
                                .orientation(Orientation.Portrait)
                                .param("TEXT", text)
                                .actionBarClose(false)
                                .swipeable(true)
                                .build()
                );
            }

            builder.addExtension(IndicatorPluginDarkBackground.class);
        }


        // Added after both branches, so the completion handling and the device service extension
        // do not depend on the terms setting.
        builder.addEvent(IntroCompleteEvent.class);

        builder.addExtension(DiagnosticsController.DeviceServiceExt.class);

        int color = context.getResources().getColor(R.color.secondary_color);
        // When the color is customisable, the configured secondary color is used; otherwise the
        // secondary_color resource value read above is used.
        return builder.actionBarColorRes(FirebaseColor.isCustomisable(context) ? FirebaseColor.configValues.getSecondaryColor() : color).build();
    }

    public static class IntroCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {
            // Only a completed run sets FEATURE_KEY to false and restarts the registration flow at
            // Start; an abandoned run leaves the reminder as it was. Navigation is shut down in
            // both cases.
            if (complete) {
                Reminders r = new Reminders(context);
                r.setReminder(FEATURE_KEY, false);
                DiagnosticsRegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Start);
            }
            player.nav().shutDown();
        }
    }

    public static IPlay get() {
        return new FeatureScene();
    }

}
