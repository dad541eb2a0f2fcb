/*
 * Builds a single-part play for the diagnostics results screen, portrait, with a back arrow.
 * TestLauncher.isConfigured acts as a gate: if it throws NotAvailableException, getPlay returns
 * null and no play is offered.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import androidx.annotation.Nullable;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.feature.TradeInFeature;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.fragments.DiagnosticsResultFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;

public class Diagnostics implements IPlay {

	@Nullable
	@Override
	public Play getPlay( Context context ) {

		try {
			// Its return value is ignored; only whether it throws decides if the play is built.
			TestLauncher.isConfigured( context );
			DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter( context );

			PlayBuilder play = new PlayBuilder();

			play.addPart(PartBuilder.Builder()
				.fragment( DiagnosticsResultFragment.class, TradeInFeature.ID + "/DiagnosticsResults")
				.actionBarBack(true)
				.orientation( Orientation.Portrait )
				.build()
			);

			return play.build();
		}
		catch ( NotAvailableException e )
		{
			// Null is the signal to the caller that diagnostics are unavailable.
			return null;
		}

	}
}
