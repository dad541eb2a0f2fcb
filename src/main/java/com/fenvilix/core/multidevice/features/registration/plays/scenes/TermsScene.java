/*
 * Shows the terms screen only while a pending terms reminder exists and the settings do not yet
 * record acceptance; otherwise getPlay returns null. The TermsController extension is attached to
 * the part, and on completion TermsComplete receives whether the terms were accepted. Acceptance
 * clears the reminder, records both location agreement and terms acceptance, and launches the
 * Registration hub. The player stops in both outcomes.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.TermsFragment;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class TermsScene implements IPlay {

    /**
     * Reminder key used both to decide whether to show the screen and to clear it after
     * acceptance, so changing it here changes both.
     */
    public static final String TERMS_KEY = "TERMS2";

    @Override
    public Play getPlay(Context context) {

        Reminders reminders = new Reminders(context);
        ISettings settings = Hub.getSettings(context);
        if (reminders.hasReminder(TERMS_KEY) && !settings.getTermsAccepted())
        {

            return PlayBuilder.Builder()
                    .addPart(PartBuilder.Builder().fragment(TermsFragment.class, "Registration/TsAndCsScreen").title(null).orientation(Orientation.Portrait).transition(PagerTransition.None).extension(TermsController.TermsExt.class).build())
                    .addEvent(TermsComplete.class)
                    .build();
        }

        return null;
    }

    public static class TermsComplete implements ICompleteEvent
    {
        @Override
        public void onEvent(Context context, IPlayer player, boolean accepted)
        {

            if (accepted) {

                Reminders reminders = new Reminders(context);
                // The stored acceptance flag alone makes getPlay return null afterwards; the
                // reminder is also set to false.
                reminders.setReminder(TERMS_KEY, Boolean.FALSE);

                ISettings settings = Hub.getSettings(context);
                settings.setLocationAgreed(true).setTermsAccepted(true);

                Hub hub = Hub.getInstance(context);
                hub.launch("Registration");
            }
            // Runs for declined terms too, so a refusal just ends the play without launching
            // anything.
            player.stop();
        }
    }

    public static IPlay get() {
        return new TermsScene();
    }
}
