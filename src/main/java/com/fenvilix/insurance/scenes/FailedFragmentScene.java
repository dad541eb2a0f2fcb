/*
 * Describes a play with a single part that shows FailedFragment in portrait. When more than one
 * feature is configured, the part gets an action-bar back button and is kept on the back stack.
 * With one feature or none, it gets the drawer extension instead. get returns a new scene on every
 * call.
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
import com.fenvilix.insurance.views.FailedFragment;

public class FailedFragmentScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.addPart(getFailedPart(context));
        return playBuilder.build();
    }

    private Part getFailedPart(Context context) {
        boolean hasMoreThanOneFeature = SceneHelper.hasMoreThanOneFeature(context);

        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder.fragment(FailedFragment.class, "Failed Policy State");
        partBuilder.actionBarBack(hasMoreThanOneFeature);
        partBuilder.backStack(hasMoreThanOneFeature);
        partBuilder.orientation(Orientation.Portrait);

        // The drawer and the back options are exclusive here. For example, with a single
        // configured feature the flag is false, so back and back stack are off and the drawer is
        // added.
        if(!hasMoreThanOneFeature) {
            partBuilder.extension(DrawerPlugin.class);
        }

        return partBuilder.build();
    }

    public static IPlay get() {
        return new FailedFragmentScene();
    }
}
