/*
 * Produces a one-screen play for picking the device colour, or null when that step is not needed.
 * The play is built only when a colour list is stored and no colour has been selected yet. A
 * completion event set through setCompleteEvent beforehand is attached to the play.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.extensions.DrawerPlugin;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.ui.fragments.DeviceColourFragment;

public class DeviceColourSelectionPlay implements IPlay {

	private static final long serialVersionUID = -1668691890606062095L;

	/**
	 * Stays null unless setCompleteEvent is called before getPlay; when null, the play has no
	 * completion event.
	 */
	private Class<? extends ICompleteEvent> completeEvent;

	@Override
	public Play getPlay(Context cx) {
		SettingsAdapter settingsAdapter = new SettingsAdapter(cx);

		// Example: an empty list returns null; a list with a selected colour "Black" also returns
		// null; only a stored list with an empty selection goes on to build the play.
		if(TextUtils.isEmpty(settingsAdapter.getDeviceColourList()) || !settingsAdapter.getSelectedDeviceColour().isEmpty())
		{
			Log.d("DeviceColourSelectionPlay", "Device colour list is " + settingsAdapter.getDeviceColourList() + settingsAdapter.getSelectedDeviceColour());
			return null;
		}

		PlayBuilder play = new PlayBuilder();
		final PartBuilder pb = PartBuilder.Builder();
		pb.fragment(DeviceColourFragment.class, "DeviceColourSelectionScreen").
			actionBarBack(false).
			backStack(false).
			title(new SettingsAdapter(cx).getAppName()).
			orientation(Orientation.Portrait).
			transition(PagerTransition.None);

		// With exactly one config feature, the part gets the drawer extension and keeps
		// actionBarBack(false); otherwise the back arrow is switched back on.
		if(FeatureCollection.getInstance(cx).getAllConfigFeatures().size() == 1)
			pb.extension(DrawerPlugin.class);
		else
			pb.actionBarBack(true);

		play.addPart(pb.build());

		if (this.completeEvent != null) {
			play.addEvent(this.completeEvent);
		}

		return play.build();
	}

	public void setCompleteEvent(Class<? extends ICompleteEvent> completeEvent) {
		this.completeEvent = completeEvent;
	}

}
