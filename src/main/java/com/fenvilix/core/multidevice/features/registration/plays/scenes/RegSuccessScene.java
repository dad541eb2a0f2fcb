/*
 * Finishes registration. When location and camera permissions are granted and at least one
 * location provider is on, it sends the hub home while building and returns an empty play.
 * Otherwise it shows the success screen in portrait, titled with the app name, with no transition
 * and backStack set to false. That screen's complete event goes home on success and stops the
 * player every time.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.location.LocationManager;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.fragments.RegistrationSuccessFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class RegSuccessScene implements IPlay {

	public static final String SUCCESS_KEY = "REG_SUCCESS";

	@Override
	public Play getPlay(Context context) {
		// All three conditions must hold. Example: both permissions granted but the GPS and
		// network providers off still shows the success screen.
		if (PermissionHelper.hasPermission(context,  UserPermission.LOCATION) &&
				PermissionHelper.hasPermission(context,  UserPermission.CAMERA) &&
				locationServicesAreOn(context)) {
			Hub.getInstance(context).goHome();
			// goHome is called during getPlay itself, and an empty built play is returned rather
			// than null.
			return PlayBuilder.Builder().build();
		}
		else {
			return PlayBuilder.Builder().addPart(PartBuilder.Builder()
					.fragment(RegistrationSuccessFragment.class, "Registration/RegistrationSuccessScreen")
					.title(context.getString(R.string.hub__app_name))
					.orientation(Orientation.Portrait)
					.transition(PagerTransition.None)
					.backStack(false)
					.build()).addEvent(RegSuccessScene.RegSuccessEvent.class).build();
		}
	}

	public static class RegSuccessEvent implements ICompleteEvent {

		@Override
		public void onEvent(Context context, IPlayer player, boolean success) {
			if (success) {
				Hub.getInstance(context).goHome();
			}
			player.stop();
		}
	}

	public static IPlay get()
	{
		return new RegSuccessScene();
	}

	/**
	 * Returns true when the GPS or the network provider is enabled, and false only when both are
	 * off or could not be read.
	 */
	private boolean locationServicesAreOn(Context pContext) {
		boolean bReturn = true;
		// A null manager leaves both flags false, so the method returns false.
		final LocationManager manager = (LocationManager) pContext.getSystemService(Context.LOCATION_SERVICE);
		boolean gps_enabled = false;
		boolean network_enabled = false;

		// A NullPointerException during a provider check is treated as that provider being
		// disabled instead of propagating.
		try {
			if (manager != null) {
				gps_enabled = manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
			}
		} catch (NullPointerException ex) {
			gps_enabled = false;
		}

		try {
			if (manager != null) {
				network_enabled = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
			}
		} catch (NullPointerException ex) {
			network_enabled = false;
		}

		// Example: GPS off and network on gives true; only both off gives false.
		if (!gps_enabled && !network_enabled) {
			bReturn = false;
		}
		return bReturn;
	}
}
