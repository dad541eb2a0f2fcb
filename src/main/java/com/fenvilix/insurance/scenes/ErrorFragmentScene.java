/*
 * Describes a play with a single part that shows ErrorFragment in portrait. The action-bar back
 * button and the back stack are enabled only when more than one feature is configured. With one
 * feature or none, the drawer extension is attached instead. get returns a new scene each time.
 */
package com.fenvilix.insurance.scenes;

import android.content.Context;

import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.views.ErrorFragment;

public class ErrorFragmentScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.addPart(getErrorPart(context));
        return playBuilder.build();
    }

    private Part getErrorPart(Context context) {
        // Computed once, so the back button, back stack and drawer choices below are all based on
        // the same feature count.
        boolean hasMoreThanOneFeature = SceneHelper.hasMoreThanOneFeature(context);

        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder.fragment(ErrorFragment.class, "Cancelled Policy");
        partBuilder.actionBarBack(hasMoreThanOneFeature);
        partBuilder.backStack(hasMoreThanOneFeature);
        partBuilder.orientation(Orientation.Portrait);

        if(!hasMoreThanOneFeature) {
            partBuilder.extension(DrawerPlugin.class);
        }

        return partBuilder.build();
    }

    public static IPlay get() {
        return new ErrorFragmentScene();
    }
}
