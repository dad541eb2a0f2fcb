/*
 * Builds a one-part play for the library-code verification screen in portrait, titled with the app
 * name from the settings adapter, with no transition and backStack set to false. getPlay has no
 * gate, so it returns a play on every call. On success the complete event starts the diagnostics
 * registration flow at the Start checkpoint and then cancels this player's navigation; on failure
 * it only cancels.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.fragments.LibraryCodeFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.diagnostics.features.registration.plays.DiagnosticsRegistrationFlow;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Shows the library code verification screen.
 */
public class LibraryCodeVerifyScene implements IPlay {

    private static final String TAG = "LibraryCodeVerifyScreen";

    @Override
    public Play getPlay(Context context) {
        Log.d(TAG, "Policy verification scene");

        return PlayBuilder.Builder().addPart(PartBuilder.Builder()
                .fragment(LibraryCodeFragment.class, "Registration/LibraryCodeVerifyScreen")
                .title(new SettingsAdapter(context).getAppName())
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .backStack(false)
                .build()).addEvent(VerifyCompleteEvent.class).build();
    }

    public static class VerifyCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                Log.d(TAG, "VerifyCompleteEvent success");
                // Passes the core registration flow's Start checkpoint to the diagnostics flow,
                // which is started before this player's navigation is cancelled.
                DiagnosticsRegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Start);
                // Both branches end in cancel; success differs only by logging and starting the
                // diagnostics flow.
                player.nav().cancel();
            }
            else {
                player.nav().cancel();
            }
        }
    }

    public static IPlay get()
    {
        return new LibraryCodeVerifyScene();
    }
}
