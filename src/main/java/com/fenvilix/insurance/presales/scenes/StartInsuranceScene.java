package com.fenvilix.insurance.presales.scenes;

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
import com.fenvilix.insurance.views.StartInsuranceFragment;

/**
 * Start screen used by the Start checkpoint when the brand id matches, in place of
 * PreSalesStartScene.
 */
public class StartInsuranceScene implements IPlay {

    /**
     * Return play for the Start Insurance screen, used instead of the PreSales start screen for EClaim
     * @param context - context from where called
     * @return - Play
     */
    @Override
    public Play getPlay(Context context) {

        PlayBuilder builder = new PlayBuilder();
        PartBuilder partBuilder = new PartBuilder();

        partBuilder.fragment(StartInsuranceFragment.class, "START_INSURANCE")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(false)
                .backStack(true);
        FeatureCollection dashboard = FeatureCollection.getInstance(context);

        //Display drawer if insurance is the only feature available
        if (dashboard.getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        }
        //if there are different features available show the back arrow to go home
        else {
            partBuilder.actionBarBack(true);
        }
        builder.addPart(partBuilder.build());

        return builder.build();
    }

    /**
     * A new instance is created on every call.
     */
    public static IPlay get() {
        return new StartInsuranceScene();
    }
}
