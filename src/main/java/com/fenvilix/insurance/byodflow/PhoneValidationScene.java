/*
 * Wraps the phone-validation play so that its completion is handled by this package's own event.
 * The event then either moves to the NextSteps scene or cancels navigation.
 */
package com.fenvilix.insurance.byodflow;

import android.content.Context;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.insurance.InsuranceFlowParent;
import com.fenvilix.phonevalidation.PhoneValidationPlay;

public class PhoneValidationScene implements IPlay {

	@Override
	public Play getPlay(Context context) {
		// Events are cleared before VerifyCompleteEvent is added, so the wrapped play's own
		// handlers are dropped in favour of this one.
		return PlayBuilder.Builder()
				.play(new PhoneValidationPlay().getPlay(context))
				.clearEvents()
				.addEvent(VerifyCompleteEvent.class)
				.build();
	}

	public static class VerifyCompleteEvent implements ICompleteEvent {

		@Override
		public void onEvent(Context context, IPlayer player, boolean isSuccess) {
			// On success, the current scene is replaced rather than pushed, so the validation
			// screen is not returned to by going back.
			if (isSuccess)
				player.nav().replace(PhoneValidationFlow.get(context).getSceneForCheckPoint(InsuranceFlowParent.CheckPoint.NextSteps));
			else
				player.nav().cancel();
		}
	}

	public static IPlay get() {
		return new PhoneValidationScene();
	}

}
