/*
 * Holds the PERMISSIONS reminder key and a completion handler for the permissions step. When the
 * step was swiped through, the handler sets that reminder to false and resumes the diagnostics
 * registration flow at the Home checkpoint. It then stops the player.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.diagnostics.features.registration.plays.DiagnosticsRegistrationFlow;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class DiagnosticsPermissionsScene implements IPlay {
    public static final String PERMISSIONS_KEY = "PERMISSIONS";

    public static IPlay get() {
        return new DiagnosticsPermissionsScene();
    }

    @Override
    public Play getPlay(Context context) {
        return null;

    }

    public static class PermissionIntroComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean isSwiped) {
            // Only a swiped run sets the reminder to false and resumes the flow; the player is
            // stopped either way.
            if(isSwiped) {
                Reminders r = new Reminders(context);
                r.setReminder(PERMISSIONS_KEY,false);
                DiagnosticsRegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Home);
            }
            player.stop();
        }
    }
}
