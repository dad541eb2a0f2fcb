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
import com.fenvilix.insurance.presales.views.PreSalesStartFragment;

/**
 * Start screen of the pre-sales flow and also the play returned for init.
 */
public class PreSalesStartScene implements IPlay {

    /**
     * return play for the screen
     * @param context - context from where called
     * @return - Play
     */
    @Override
    public Play getPlay(Context context) {

        PlayBuilder builder = new PlayBuilder();
        PartBuilder partBuilder = new PartBuilder();

        partBuilder.fragment(PreSalesStartFragment.class, "PRE_SALES_INSURANCE")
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

    public static IPlay get() {
        return new PreSalesStartScene();
    }
}
