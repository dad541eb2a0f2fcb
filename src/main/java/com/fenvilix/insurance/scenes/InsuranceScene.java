/*
 * Describes a play with a single part that shows StepsInsuranceFragment in portrait, titled with
 * the app name from settings. Unlike the status scenes, it always turns on the action-bar back
 * button. Only the back stack and the drawer depend on the feature count.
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
import com.fenvilix.insurance.views.StepsInsuranceFragment;

public class InsuranceScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();
        playBuilder.addPart(getNextStepsPart(context));
        return playBuilder.build();
    }

    public Part getNextStepsPart(Context context) {
        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder.fragment(StepsInsuranceFragment.class, "Next Steps");
        partBuilder.orientation(Orientation.Portrait);
        SettingsAdapter settings = new SettingsAdapter(context);
        partBuilder.title(settings.getAppName());

        // With one configured feature or none, the part stays off the back stack and gets the
        // drawer. With two or more, it is pushed onto the back stack and gets no drawer.
        if (!SceneHelper.hasMoreThanOneFeature(context)) {
            partBuilder.backStack(false);
            partBuilder.extension(DrawerPlugin.class);
        } else {
            partBuilder.backStack(true);
        }

        partBuilder.actionBarBack(true);
        return partBuilder.build();
    }

    public static IPlay get() {
        return new InsuranceScene();
    }

}
