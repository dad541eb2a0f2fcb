package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;

import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Completion events of the plays the test and intro launchers build.
 */
public class Events {

    /**
     * Ends a test play launched on its own (TestLauncher.launchTest): completed or cancelled, the
     * play's instance is closed and the player goes back to what was before it.
     */
    public static class LaunchComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            if (completed) {
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }

    /**
     * Ends a test play that an intro screen launched (IntroLauncher): the player goes back to the
     * intro's play and, when the test completed, moves on past the intro. A cancelled test leaves
     * the user on the intro.
     */
    public static class IntroComplete implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            player.nav().getStack().pop();
            if (completed) {
                player.nav().goNext();
            }
        }
    }
}
