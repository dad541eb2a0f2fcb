/*
 * Builds the play for the validation steps screen, one StepsValidationFragment part tagged
 * VALIDATION_STEPS, portrait, titled with the app name and set with backStack(true). getPlay only
 * forwards to getValidationNextStepsPart, which does all the work and returns a new play each
 * call.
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
import com.fenvilix.validation.validation.views.StepsValidationFragment;

public class ValidationScene implements IPlay {
    @Override
    public Play getPlay(Context context) {
        return getValidationNextStepsPart(context);
    }

    public Play getValidationNextStepsPart(Context context){
        PartBuilder partBuilder = PartBuilder.Builder();
        PlayBuilder playBuilder = PlayBuilder.Builder();

        partBuilder
                .fragment(StepsValidationFragment.class, "VALIDATION_STEPS")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .backStack(true)
                .title(new SettingsAdapter(context).getAppName())
                .build();

        // Applied after the chained settings and before the final build(), so the part added below
        // includes it: DrawerPlugin for exactly one config feature, and an action-bar back button
        // otherwise.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        } else {
            partBuilder.actionBarBack(true);
        }

        return playBuilder
                .addPart(partBuilder.build())
                .build();
    }

    public static IPlay get(){ return new ValidationScene();}

}
