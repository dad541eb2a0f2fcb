/*
 * Builds a single-part play for the generic results summary. The part is named
 * "GenericSummaryFragment", titled with the app name from SettingsAdapter, portrait, with a back
 * arrow and no page transition; the back-stack setting is left at the builder default.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.ui.fragments.GenericResultsFragment;

public class GenericSummaryScene implements IPlay {


	@Override
	public Play getPlay(Context cx) {

		PlayBuilder play = new PlayBuilder();

		final PartBuilder pb = PartBuilder.Builder();

		pb.
			name("GenericSummaryFragment").
			fragment( GenericResultsFragment.class, "HealthChecker/GenericSummaryFragment" ).
			title(new SettingsAdapter(cx).getAppName()).
			orientation(Orientation.Portrait).
			actionBarBack(true).
			transition(PagerTransition.None);

		play.addPart(pb.build());

		return play.build();

	}

}
