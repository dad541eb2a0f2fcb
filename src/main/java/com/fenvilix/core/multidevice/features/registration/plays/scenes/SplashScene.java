/*
 * Decides whether the registration splash screen is shown and what follows it. getPlay returns a
 * one-part play only while the private preference flag customerSettingsGot is unset or false, and
 * returns null otherwise. The part carries the BmpController extension so the license,
 * configuration and asset calls can run behind the screen. When the play completes,
 * SplashCompleteEvent launches the Registration hub's FEATUREINTROSCENE on success and otherwise
 * advances the player to its next part.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenvilix.core.multidevice.features.registration.fragments.SplashFragment;
import com.fenvilix.core.multidevice.features.registration.services.BmpController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class SplashScene implements IPlay{

	private static final String TAG = SplashScene.class.getSimpleName();
	
	@Override
	public Play getPlay(Context context) {

		SharedPreferences settings = context.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE);
		// A missing preferences object is handled the same as a false flag, so the splash still
		// appears.
		if (settings == null || !settings.getBoolean("customerSettingsGot", false)) {

			return PlayBuilder.Builder()
					.addPart(PartBuilder.Builder().fragment(SplashFragment.class, "Registration/SplashScreen").title(null).orientation(Orientation.Portrait).transition(PagerTransition.None).extension(BmpController.BmpControllerExt.class).build())
					.addEvent(SplashCompleteEvent.class)
					.build();
		}
		
		return null;
	}

	public static class SplashCompleteEvent implements ICompleteEvent {

		@Override
		public void onEvent(Context context, IPlayer player, boolean success) {

			if(success) {
				player.nav().launch(Hub.getInstance(context).getScene("Registration", "FEATUREINTROSCENE"));
			}
			else
				player.nav().goNext();
		}
	}

	/**
	 * Each call builds a new scene object; the scene holds no state of its own.
	 */
	public static IPlay get() {
		return new SplashScene();
	}
}
