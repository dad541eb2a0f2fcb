/*
 * Builds a one-part portrait play that shows the ineligible-estimate fragment under the trade
 * summary title, registered with a screen name prefixed by the trade-in feature ID. The part gets
 * the drawer extension only when the app has exactly one configured feature. The play shows an
 * action-bar icon when the use_action_bar_icon resource is true.
 */
package com.fenvilix.healthchecker.ui.plays.trade;

import android.content.Context;

import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.TradeInFeature;

import jaltaria.tradein2.IneligibleEstimateFragment;

public class EstimateIneligiblePlay implements IPlay {
    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder.fragment(IneligibleEstimateFragment.class, TradeInFeature.ID + "/IneligibleEstimateScreen")
                .title(context.getString(R.string.health_checker__trade_summary))
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.Standard);

        // With one configured feature the drawer plugin is attached; with zero, or with two or
        // more, the part keeps the back button.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        } else {
            partBuilder.actionBarBack(true);
        }

        builder.addPart(partBuilder.build());

        if (context.getResources().getBoolean(R.bool.use_action_bar_icon)) {
            builder.hasActionBarIcon(true);
        }

        return builder.build();
    }
}
