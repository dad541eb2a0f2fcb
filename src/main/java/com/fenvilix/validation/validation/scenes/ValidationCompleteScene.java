/*
 * Defines the screen shown after validation completes: a single portrait
 * ValidationCompletedFragment part, named and tagged, titled with the app name, kept off the back
 * stack and with the action-bar close button turned off. Its back-or-drawer control follows the
 * same feature-count rule as the other scenes here.
 */
package com.fenvilix.validation.validation.scenes;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.validation.validation.views.ValidationCompletedFragment;

public class ValidationCompleteScene implements IPlay {

    private static final String TAG = "ValidationTestsScene";

    @Override
    public Play getPlay(Context context) {
        // Debug log written on every build, under the TAG constant above.
        Log.d(TAG, "getPlay: ");
        PlayBuilder playBuilder = new PlayBuilder();

        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder
                .name("ValidationCompletedFragment")
                .fragment(ValidationCompletedFragment.class, "VALIDATION_COMPLETED")
                .title(new SettingsAdapter(context).getAppName())
                .orientation(Orientation.Portrait)
                .backStack(false)
                .actionBarClose(false)
                .transition(PagerTransition.None);

        // Exactly one config feature gives the drawer; any other number gives a back arrow. Close
        // stays disabled in both cases.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        } else {
            partBuilder.actionBarBack(true);
        }

        playBuilder.addPart(partBuilder.build());

        return playBuilder.build();
    }

    public static IPlay get(){ return new ValidationCompleteScene();}
}
