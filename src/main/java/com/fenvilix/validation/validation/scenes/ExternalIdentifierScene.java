/*
 * Builds the play for the external-identifier screen: a single portrait ExternalIdentifierFragment
 * part tagged EXTERNAL_IDENTIFIER, with no transition, the app name as title and no back-stack
 * entry. Each getPlay call creates fresh part and play builders, so nothing carries over between
 * calls.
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
import com.fenvilix.validation.validation.views.ExternalIdentifierFragment;

public class ExternalIdentifierScene implements IPlay {
    @Override
    public Play getPlay(Context context) {
        PartBuilder partBuilder = new PartBuilder();
        PlayBuilder playBuilder = PlayBuilder.Builder();
        partBuilder.fragment(ExternalIdentifierFragment.class, "EXTERNAL_IDENTIFIER")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .title(new SettingsAdapter(context).getAppName())
                .backStack(false);

        // With a feature count of 1 the part gets DrawerPlugin; for any other count, including 0,
        // it shows a back arrow in the action bar.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        } else {
            partBuilder.actionBarBack(true);
        }

        playBuilder
                .addPart(partBuilder.build());

        return playBuilder.build();
    }

    /**
     * Static factory that hands out a new scene instance on every call.
     */
    public static IPlay get(){ return new ExternalIdentifierScene();}
}
