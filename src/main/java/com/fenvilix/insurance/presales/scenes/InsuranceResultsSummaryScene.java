/*
 * Builds a one-part play that shows InsuranceResultsFragment in portrait, with the app name as the
 * title, a back arrow and no page transition.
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
import com.fenvilix.insurance.views.InsuranceResultsFragment;

public class InsuranceResultsSummaryScene implements IPlay
{
    /**
     * return play for the screen
     * @param context - context from where called
     * @return - Play
     */
    @Override
    public Play getPlay(Context context)
    {

        PlayBuilder builder = new PlayBuilder();
        // This scene uses the static PartBuilder factory and, unlike the other scenes, also gives
        // the part a name.
        PartBuilder partBuilder = PartBuilder.Builder().
                name("InsuranceResultsFragment")
                .fragment(InsuranceResultsFragment.class, "Insurance/InsuranceResultsFragment")
                .title(new SettingsAdapter(context).getAppName())
                .orientation(Orientation.Portrait)
                .actionBarBack(true)
                .transition(PagerTransition.None);
        // Exactly one part is added, so the play always has parts.
        builder.addPart(partBuilder.build());

        return builder.build();
    }
}
