/*
 * Describes a play with a single part that shows PendingFragment in portrait, titled with the
 * stored app name. When more than one feature is configured, the part gets an action-bar back
 * button and is kept on the back stack. With one feature or none, it gets the drawer extension
 * instead. get returns a new scene each time.
 */
package com.fenvilix.insurance.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.views.PendingFragment;

public class PendingFragmentScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.addPart(getPendingPart(context));
        return playBuilder.build();
    }

    private Part getPendingPart(Context context) {
        boolean hasMoreThanOneFeature = SceneHelper.hasMoreThanOneFeature(context);

        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder.fragment(PendingFragment.class, "Pending Policy");
        SettingsAdapter settings = new SettingsAdapter(context);
        // Unlike the error, failed and complete scenes, this part also sets its title from
        // settings.
        partBuilder.title(settings.getAppName());
        partBuilder.actionBarBack(hasMoreThanOneFeature);
        partBuilder.backStack(hasMoreThanOneFeature);
        partBuilder.orientation(Orientation.Portrait);

        // Only the single-feature case gets the drawer. In that case the back button and back
        // stack were turned off above.
        if(!hasMoreThanOneFeature) {
            partBuilder.extension(DrawerPlugin.class);
        }

        return partBuilder.build();
    }

    public static IPlay get() {
        return new PendingFragmentScene();
    }

}
