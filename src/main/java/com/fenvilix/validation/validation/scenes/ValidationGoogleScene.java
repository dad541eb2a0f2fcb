/*
 * Configures the screen shown once an external identifier has been validated: one portrait
 * ValidationExternalIdentifierCompletedFragment part under the tag VALIDATION_GOOGLE_COMPLETED,
 * with the app name as title, no back-stack entry and the close button disabled.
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
import com.fenvilix.validation.validation.views.ValidationExternalIdentifierCompletedFragment;

public class ValidationGoogleScene implements IPlay {

    private static final String TAG = "ValidationGoogleScene";

    @Override
    public Play getPlay(Context context) {
        // The play builder comes from the constructor and the part builder from the static
        // Builder(), the reverse of the activation and registration scenes.
        PlayBuilder playBuilder = new PlayBuilder();

        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder
                .name("ValidationExternalIdentifierCompletedFragment")
                .fragment(ValidationExternalIdentifierCompletedFragment.class, "VALIDATION_GOOGLE_COMPLETED")
                .title(new SettingsAdapter(context).getAppName())
                .orientation(Orientation.Portrait)
                .backStack(false)
                .actionBarClose(false)
                .transition(PagerTransition.None);

        // A single registered config feature gives the part the drawer; with none or several it
        // gets a back arrow.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        } else {
            partBuilder.actionBarBack(true);
        }

        playBuilder.addPart(partBuilder.build());

        return playBuilder.build();
    }

    /**
     * Static factory in which each call returns a new scene.
     */
    public static IPlay get(){ return new ValidationGoogleScene();}
}
