/*
 * Builds a one-part portrait play showing the ineligible-quote fragment under the trade summary
 * title with an action-bar back button, named by the trade-in feature ID plus
 * IneligibleQuoteScreen. When the app has exactly one configured feature, the part also gets the
 * drawer extension. Unlike the estimate play, it sets no action-bar icon.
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

import jaltaria.store.QuoteIneligibleFragment;

public class QuoteIneligiblePlay implements IPlay {
    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();
        PartBuilder partBuilder = PartBuilder.Builder();
        partBuilder.fragment(QuoteIneligibleFragment.class, TradeInFeature.ID + "/IneligibleQuoteScreen")
                .title(context.getString(R.string.health_checker__trade_summary))
                .actionBarBack(true)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.Standard);

        // The count covers all configured features, so a size of 1 attaches the drawer, and any
        // other size, including 0, takes the back-button branch.
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            partBuilder.extension(DrawerPlugin.class);
        } else {
            partBuilder.actionBarBack(true);
        }

        builder.addPart(partBuilder.build());

        return builder.build();
    }
}
