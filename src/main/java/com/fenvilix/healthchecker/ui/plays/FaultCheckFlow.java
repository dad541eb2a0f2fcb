/*
 * Builds two alternative single-part plays for fault-check provider screens: one for choosing
 * providers and one for reading them. Both attach FaultCheckPlay.PartCompleteEvent, so completion
 * is handled by that one shared event. Each part is titled with the app name from SettingsAdapter,
 * is portrait, joins the back stack and has no page transition.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.ui.FaultCheckProvidersFragment;
import com.fenvilix.healthchecker.faultcheck.ui.ReadFaultCheckProvidersFragment;
import com.fenvilix.healthchecker.feature.TradeInFeature;

public class FaultCheckFlow {

	private Part getProviderIdPart(Context cx) {
		final PartBuilder pb = new PartBuilder();

		pb.
			fragment( FaultCheckProvidersFragment.class, TradeInFeature.ID + "/ChooseRegionsScreen" ).
			title(new SettingsAdapter(cx).getAppName()).
			param("FEATURE_TYPE", "FC_WITH_PROVIDERS").
			actionBarBack(false).
			backStack(true).
			orientation(Orientation.Portrait).
			transition(PagerTransition.None);

		return pb.build();
	}

	private Part getReadProviderPart(Context cx) {
		final PartBuilder pb = new PartBuilder();

		pb.
			fragment( ReadFaultCheckProvidersFragment.class, TradeInFeature.ID + "/ReadProvidersScreen" ).
			title( new SettingsAdapter( cx ).getAppName() ).
			orientation( Orientation.Portrait ).
			backStack( true ).
			transition( PagerTransition.None );

		return pb.build();
	}

	/**
	 * Returns a new play on each call, containing only the provider-choice part.
	 */
	public Play getProviderScreenPlay(Context cx) {
		PlayBuilder play = new PlayBuilder();

		play.addPart(getProviderIdPart(cx));
		play.addEvent(FaultCheckPlay.PartCompleteEvent.class);

		return play.build();
	}

	/**
	 * Same shape as getProviderScreenPlay, but shows the read-only providers screen.
	 */
	public Play getReadProviderScreenPlay( Context cx )
	{
		PlayBuilder play = new PlayBuilder();

		play.addPart( getReadProviderPart( cx ) );
		play.addEvent( FaultCheckPlay.PartCompleteEvent.class );

		return play.build();
	}

}
