/*
 * Describes the activation-code screen as a single-part play: one portrait ActivationCodeFragment
 * under the tag ACTIVATION, titled with the app name and kept off the back stack. The navigation
 * control for that part depends on how many config features are registered.
 */
package com.fenvilix.validation.validation.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.validation.feature.Registration.ActivationCodeFragment;

public class ActivationScene implements IPlay {
    @Override
    public Play getPlay(Context context) {
        PartBuilder partBuilder = new PartBuilder();
        PlayBuilder playBuilder = PlayBuilder.Builder();
        partBuilder.fragment(ActivationCodeFragment.class, "ACTIVATION")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .title(new SettingsAdapter(context).getAppName())
                .backStack(false);

        // Exactly one config feature gets the drawer extension, while zero or two or more get an
        // action-bar back button instead, so this code never sets both on the same part.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        } else {
            partBuilder.actionBarBack(true);
        }
        playBuilder
                .addPart(partBuilder.build());

        return playBuilder.build();
    }

    public static IPlay get(){ return new ActivationScene();}
}
