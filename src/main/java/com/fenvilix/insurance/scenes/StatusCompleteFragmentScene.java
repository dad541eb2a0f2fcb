/*
 * Describes a play with a single part that shows StatusCompleteFragment in portrait, with no title
 * set. When more than one feature is configured, the part gets an action-bar back button and
 * back-stack entry. With one feature or none, it gets the drawer extension instead. get returns a
 * new scene on every call.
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
import com.fenvilix.insurance.views.StatusCompleteFragment;

public class StatusCompleteFragmentScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.addPart(getCompletedPart(context));
        return playBuilder.build();
    }

    private Part getCompletedPart(Context context) {
        boolean hasMoreThanOneFeature = SceneHelper.hasMoreThanOneFeature(context);

        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder.fragment(StatusCompleteFragment.class, "Insurance Completed");
        partBuilder.actionBarBack(hasMoreThanOneFeature);
        partBuilder.backStack(hasMoreThanOneFeature);
        partBuilder.orientation(Orientation.Portrait);

        // For example, with one configured feature the flag is false, so the back options above
        // are off and the drawer is attached here.
        if(!hasMoreThanOneFeature) {
            partBuilder.extension(DrawerPlugin.class);
        }

        return partBuilder.build();
    }

    public static IPlay get() {
        return new StatusCompleteFragmentScene();
    }
}
