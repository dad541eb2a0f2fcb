/*
 * Builds a single-part play for the IMEI capture screen. The part is titled with the app name, has
 * no back arrow, is portrait and has no page transition.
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
import com.fenvilix.healthchecker.ui.fragments.ImeiCaptureFragment;

public class ImeiCapturePlay implements IPlay
{
	@Override
	public Play getPlay( Context cx )
	{
		PlayBuilder playBuilder = new PlayBuilder();

		// Unlike most parts built this way, it sets no part name and no back-stack flag, so both
		// stay at the builder defaults.
		playBuilder.addPart( PartBuilder.Builder()
			.fragment( ImeiCaptureFragment.class, "ImeiCapture")
			.actionBarBack( false )
			.title( new SettingsAdapter( cx ).getAppName() )
			.orientation( Orientation.Portrait )
			.transition( PagerTransition.None )
			.build() );

		return playBuilder.build();
	}
}
