/*
 * Shows the terms screen while the TERMS2 reminder is present and the settings do not record
 * acceptance; otherwise it returns null. On completion it sets the reminder to false, launches the
 * Registration feature through the Hub and stops the player.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.diagnostics.features.registration.fragments.TermsFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class TermsScene implements IPlay{
    public static final String TERMS_KEY = "TERMS2";

    @Override
    public Play getPlay(Context context) {
        Reminders reminders = new Reminders(context);
        ISettings settings = Hub.getSettings(context);

        // Either condition suppresses the screen: no reminder, or terms already accepted. Example:
        // a reminder that is present while getTermsAccepted() is true still gives null.
        if(!reminders.hasReminder(TERMS_KEY) || settings.getTermsAccepted())
            return null;

        // The TermsExt extension is attached to this single part, not to the play as a whole.
        return PlayBuilder.Builder().addPart(
                PartBuilder.Builder().fragment(TermsFragment.class, "Registration/TsAndCsScreen")
                        .title(null).orientation(Orientation.Portrait)
                        .transition(PagerTransition.None)
                        .extension(TermsController.TermsExt.class).build()
        ).addEvent(TermsComplete.class).build();
    }

    public static class TermsComplete implements ICompleteEvent{
        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {
            // An incomplete run leaves the TERMS2 reminder as it was and launches nothing; the
            // player is stopped either way.
            if(complete) {
                new Reminders(context).setReminder(TERMS_KEY,false);
                Hub.getInstance(context).launch("Registration");
            }
            player.stop();
        }
    }

    public static IPlay get() {
        return new TermsScene();
    }

}
