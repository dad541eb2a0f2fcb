/*
 * Builds a single-part play for the expired-quote screen. The title comes from the health-checker
 * string resource, the screen is portrait with a back arrow, it is not added to the back stack,
 * and there is no page transition.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;

import jaltaria.tradein2.ExpiredQuoteFragment;

public class ExpiredQuotePlay  implements IPlay {


	@Override
	public Play getPlay(Context cx) {

		PlayBuilder play = new PlayBuilder();

		final PartBuilder pb = PartBuilder.Builder();

		// The part is named "QuoteExpiredFragment" and uses the screen ID
		// "HealthChecker/QuoteExpired".
		pb.
			name("QuoteExpiredFragment").
			fragment( ExpiredQuoteFragment.class, "HealthChecker/QuoteExpired" ).
			title(cx.getString( R.string.health_checker__expired_quote_screen_title)).
			orientation(Orientation.Portrait).
			actionBarBack(true).
			backStack(false).
			transition(PagerTransition.None);

		play.addPart(pb.build());

		return play.build();

	}
}
