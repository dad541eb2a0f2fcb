/*
 * Shows the hello screen, gated by the "INTRO2" reminder: getPlay returns null when that reminder
 * is absent. Otherwise it builds a single portrait part with no title or transition. The complete
 * event, on success, writes false under the same key and launches the hub's "Registration" entry,
 * and in every case it then stops the player.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.HelloFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class HelloScene implements IPlay {

    public static final String INTRO_KEY = "INTRO2";

    @Override
    public Play getPlay(Context context) {
        Reminders reminders = new Reminders(context);

        if (!reminders.hasReminder(HelloScene.INTRO_KEY)) {
            return null;
        }
        return PlayBuilder.Builder().addPart(PartBuilder.Builder()
                .fragment(HelloFragment.class, "Registration/HelloScreen")
                .title(null)
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .build()).addEvent(HelloScene.StartCompleteEvent.class).build();
    }

    public static class StartCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                Reminders reminders = new Reminders(context);
                // The reminder is written before registration is launched; on failure neither
                // happens.
                reminders.setReminder(HelloScene.INTRO_KEY, Boolean.FALSE);
                Hub.getInstance(context).launch("Registration");

            }
            // Runs on success and failure alike, so this player ends in both outcomes, after
            // registration has been launched in the success case.
            player.stop();
        }
    }

    public static IPlay get()
    {
        return new HelloScene();
    }

}
