/*
 * Describes the validation results summary as a one-part play showing ValidationResultsFragment in
 * portrait, titled with the app name. It has no static get() factory, unlike its neighbours, so
 * callers instantiate it directly.
 */
package com.fenvilix.validation.validation.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.validation.validation.views.ValidationResultsFragment;

public class ValidationResultsSummaryScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder playBuilder = new PlayBuilder();

        PartBuilder partBuilder = PartBuilder.Builder();

        // No feature-count check here: the part always gets an action-bar back button and never
        // the drawer, and the back-stack and close flags are left at whatever PartBuilder defaults
        // to.
        partBuilder
                .name("ValidationResultsFragment")
                .fragment(ValidationResultsFragment.class, "Validation/ValidationResultsFragment")
                .title(new SettingsAdapter(context).getAppName())
                .orientation(Orientation.Portrait)
                .actionBarBack(true)
                .transition(PagerTransition.None);
        playBuilder
                .addPart(partBuilder.build());
        return playBuilder.build();
    }
}
