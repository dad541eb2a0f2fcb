/*
 * Builds a one-part play that shows the recommendations summary, titled with the app name. It
 * passes the fragment a parameter saying whether the launch came from the fault check. A drawer
 * extension is added when the shared addNavDrawer flag is set.
 */
package com.fenvilix.healthchecker.recommendations.flows;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.feature.RecommendationsFeature;

import jaltaria.fragment.RecommendationSummaryFragment;

public class RecommendationsFlow implements IPlay {

    /**
     * Static, so a value set through any instance applies to later plays built by every instance
     * until it is set again.
     */
    private static volatile boolean addNavDrawer = false;

    public Play getPlay(Context context, boolean addNavDrawer) {
        // Writes the static field through the instance reference. The flag stays set after this
        // call returns.
        this.addNavDrawer = addNavDrawer;
        return getPlay(context);
    }

    public Play getPlayInvokedByFaultcheck(Context ctx) {
        SettingsAdapter adapter = new SettingsAdapter(ctx);
        String title = adapter.getAppName();
        // The only entry point here that passes true for launchedFromFaultcheck.
        return getPlay(title, true);
    }

    @Override
    public Play getPlay(Context ctx) {
        SettingsAdapter adapter = new SettingsAdapter(ctx);
        String title = adapter.getAppName();
        return getPlay(title, false);
    }

    public Play getPlay (String title, boolean launchedFromFaultcheck) {
        PlayBuilder playbuilder = new PlayBuilder();
        PartBuilder partBuilder = PartBuilder.Builder();

        partBuilder.fragment(RecommendationSummaryFragment.class, RecommendationsFeature.ID + "/RecommendationsSummary")
                .title(title)
                .param("launchedFromFaultcheck", launchedFromFaultcheck)
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.Standard);

        if(addNavDrawer) {
            partBuilder.extension(DrawerPlugin.class);
        }

        playbuilder.addPart(partBuilder.build());
        return playbuilder.build();
    }
}
