/*
 * Builds a play with one BatteryStatusTestFragment page and a completion event. There is no
 * availability check, so, unlike the scenes built from intros, this method has no null path of its
 * own. The completion event broadcasts the battery status action and completes navigation when
 * isSkip is true, and cancels navigation otherwise.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryStatusTestFragment;

public class BatteryStatusScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();

        // The isSdk resource picks the title: true uses the battery status screen title, and false
        // uses the hub app name from the com.fenvilix framework resources.
        boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);

        builder.addPart(PartBuilder.Builder()
                .fragment(BatteryStatusTestFragment.class, "Test")
                .title(isSdk ? context.getResources().getString(R.string.health_checker__battery_status_screen_title) :
                        context.getResources().getString(com.fenvilix.R.string.hub__app_name))
                .actionBarBack(true)
                .build())
                .addEvent(BatteryStatusTestCompleteEvent.class);

        return builder.build();
    }



    public static class BatteryStatusTestCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean isSkip) {
            // The broadcast goes through the application context rather than the context that was
            // passed in, and only on this branch.
            if (isSkip) {
                Intent MyIntent = new Intent();
                MyIntent.setAction("com.fenvilix.healthchecker.BATTERY_STATUS_TEST_COMPLETE");
                context.getApplicationContext().sendBroadcast(MyIntent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
