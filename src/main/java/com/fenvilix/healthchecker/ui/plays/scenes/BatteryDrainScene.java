/*
 * Turns the battery drain intro from IntroLauncher into a one-part play with a completion event.
 * If getIntro throws NotAvailableException, the trace is printed, the builder has no parts, and
 * getPlay returns null instead of a play. The event broadcasts the battery drain action on the
 * application context and completes navigation when isSkip is true, or cancels navigation when it
 * is false.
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

public class BatteryDrainScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();

        try {
            builder.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_BATTERY_DRAIN));
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        // The builder is empty only when the intro was unavailable, and in that case the caller
        // gets null.
        if (builder.hasParts()) {
            builder.addEvent(BatteryDrainTestCompleteEvent.class);
            return builder.build();
        }
        return null;
    }

    public static class BatteryDrainTestCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean isSkip) {
            // A false isSkip cancels without any broadcast.
            if (isSkip) {
                Intent MyIntent = new Intent();
                MyIntent.setAction("com.fenvilix.healthchecker.BATTERY_DRAIN_TEST_COMPLETE");
                context.getApplicationContext().sendBroadcast(MyIntent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
