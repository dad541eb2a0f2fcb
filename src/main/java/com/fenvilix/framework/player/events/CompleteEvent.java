package com.fenvilix.framework.player.events;

import android.content.Context;

import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Stops the player when its play ends, whether completed or cancelled.
 */
public class CompleteEvent implements ICompleteEvent {
    @Override
    public void onEvent(Context context, IPlayer player, boolean complete) {
        player.stop();
    }
}
