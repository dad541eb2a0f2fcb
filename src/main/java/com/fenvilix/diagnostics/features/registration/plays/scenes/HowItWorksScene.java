/*
 * Builds a swipeable sequence of middle registration screens, one per configured intro card. There
 * is no reminder gating, and the completion event only shuts navigation down. It parses the same
 * comma-separated card setting as FeatureScene and skips the two keys named by the constants.
 * Unlike the other scenes it does not implement IPlay, so callers invoke getPlay on it directly.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.blancco.core.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.core.multidevice.features.registration.fragments.MiddleRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.diagnostics.features.registration.plays.HowItWorksPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class HowItWorksScene {

    public static final String GENERAL_SETTINGS = "General";
    public static final String DIAGNOSTICS = "Diagnostics";

    public Play getPlay(Context context) {

        RegSettings regSettings = new RegSettings(context);
        List<String> introCards = new ArrayList<>();
        // A null or empty setting leaves the list empty. Keys are not trimmed, so " General" would
        // not match the constant and would get its own screen.
        if (regSettings.getIntroCards() != null && regSettings.getIntroCards().length() > 0) {
            introCards = Arrays.asList(regSettings.getIntroCards().split(","));
        }

        PlayBuilder builder = new PlayBuilder();

        for (String key : introCards) {
            // Example: "General,Trade" adds one screen titled Trade. If every key is skipped, the
            // play is built with no parts.
            if (!key.equals(GENERAL_SETTINGS) && !key.equals(DIAGNOSTICS)) {
                // one middle screen per configured intro card

                builder.addPart(
                                PartBuilder.Builder()
                                        .fragment(
                                                MiddleRegistrationFragment.class,
                                                "Registration/HowItWorks"
                                        )
                                        .orientation(Orientation.Portrait)
                                        .param("TITLE", key)
                                        .swipeable(true)
                                        .actionBarClose(false)
                                        .build()
                        );
            }
        }

        int color = context.getResources().getColor(R.color.secondary_color);
        return builder
                .addEvent(PlayCompleteEvent.class)
                .addExtension(HowItWorksPlugin.class)
                .actionBarColorRes(FirebaseColor.isCustomisable(context) ? FirebaseColor.configValues.getSecondaryColor() : color)
                .build();
    }

    /**
     * Ignores the complete flag: whether the run finished or was abandoned, the player's
     * navigation is shut down.
     */
    public static class PlayCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {
            player.nav().shutDown();
        }
    }

}
