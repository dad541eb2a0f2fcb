/*
 * Builds a one-part play showing PreSalesIneligibleFragment, which the pre-sales flow launches at
 * its ineligible checkpoint. The back arrow is always shown and the part is kept off the back
 * stack. Unlike the start and final scenes, it does not check how many features are configured.
 */
package com.fenvilix.insurance.presales.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.insurance.presales.views.PreSalesIneligibleFragment;

public class PreSalesIneligibleScene implements IPlay {

    /**
     * return play for the screen of type PreSalesIneligibleFragment
     * @param context - context from where called
     * @return - Play
     */
    @Override
    public Play getPlay(Context context) {

        PlayBuilder builder = new PlayBuilder();
        PartBuilder partBuilder = new PartBuilder();
        // The tag "PRE_SALES_INSURANCE" is the same one PreSalesStartScene uses.
        partBuilder.fragment(PreSalesIneligibleFragment.class, "PRE_SALES_INSURANCE")
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .title(new SettingsAdapter(context).getAppName())
                .actionBarBack(true)
                .backStack(false);
        // A single part is always added, so the flow's empty-play fallback never applies to this
        // scene.
        builder.addPart(partBuilder.build());
        return builder.build();
    }

    /**
     * Each call returns a fresh instance, and the scene holds no state.
     */
    public static IPlay get() {
        return new PreSalesIneligibleScene();
    }
}
