/*
 * Builds a play from the microphone intro part and wires a complete event that broadcasts
 * MICROPHONE_TEST_COMPLETE and completes navigation on success, or cancels navigation otherwise.
 * Unlike the scenes that return inside the try, a NotAvailableException is only logged here, and
 * execution falls through to the part check.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

public class MicrophoneTestScene implements IPlay {
    public static Play get(Context context) {
        return new MicrophoneTestScene().getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();

        try {
            builder.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_MICROPHONE));
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        // When the intro could not be fetched nothing was added, so this branch returns null
        // instead of building an empty play.
        if (builder.hasParts()) {
            builder.addEvent(MicrophoneTestCompleteEvent.class);
            return builder.build();
        } else {
            return null;
        }
    }

    public static class MicrophoneTestCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            // The broadcast goes out only for a completed run, and before the player is told to
            // complete; a cancelled run sends nothing.
            if (completed) {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.MICROPHONE_TEST_COMPLETE");
                context.getApplicationContext()
                        .sendBroadcast(intent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
