/*
 * Shows the registration success screen while the REG_SUCCESS reminder is present. On completion
 * it sets that reminder to false and launches the Registration feature through the Hub. The single
 * part has no title and no page transition, and it is kept off the back stack.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.RegistrationSuccessFragment;
import com.fenvilix.framework.hub.Hub;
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
        Reminders reminders = new Reminders(context);

        // Without the reminder the scene returns null and nothing is shown.
        if(!reminders.hasReminder(SUCCESS_KEY))
            return null;

        return PlayBuilder.Builder()
                .addPart(
                    PartBuilder.Builder().
                            fragment(RegistrationSuccessFragment.class, "Registration/RegistrationSuccessScreen").title(null)
                            .orientation(Orientation.Portrait)
                            .transition(PagerTransition.None)
                            .backStack(false).build()
                ).addEvent(RegSuccessEvent.class).build();
    }

    public static class RegSuccessEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {
            // Only a completed screen sets the reminder to false and launches Registration; the
            // player is stopped in every case.
            if(complete) {
                new Reminders(context).setReminder(SUCCESS_KEY,false);
                Hub.getInstance(context).launch("Registration");
            }
            player.stop();
        }
    }

    /**
     * Factory that returns a new scene on each call.
     */
    public static IPlay get() {
        return new RegSuccessScene();
    }

}
