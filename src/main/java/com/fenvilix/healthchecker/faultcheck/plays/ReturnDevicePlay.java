/*
 * Builds the play for the return-device screen. It has one part: ReturnDevice_RA_Fragment
 * registered under "FaultCheck/RACodeScreen", titled from a string resource, with an action-bar
 * back button and locked to portrait.
 */
package com.fenvilix.healthchecker.faultcheck.plays;

import android.content.Context;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.ui.ReturnDevice_RA_Fragment;

public class ReturnDevicePlay implements IPlay
{
	public ReturnDevicePlay()
	{
		
	}

	/**
	 * Defines fragment and its action bar
	 */
	@Override
	public Play getPlay(Context context) 
	{	
		// A new builder is made on each call, so every getPlay call returns a separate Play.
		PlayBuilder builder = new PlayBuilder();
		
		builder.addPart(PartBuilder.Builder()
				.fragment(ReturnDevice_RA_Fragment.class, "FaultCheck/RACodeScreen")
				.title(context.getString(R.string.fault_check__hc_reference_screen_title))
				.actionBarBack(true)
				.orientation(Orientation.Portrait)
				.build());

		return builder.build();
	}
}
