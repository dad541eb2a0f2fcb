/*
 * Builds a play from the touch intro part, titled with the app name read through SettingsAdapter
 * and showing the action-bar back button. Any NotAvailableException from the try block is logged
 * and makes the result null. The complete event broadcasts TOUCH_TEST_COMPLETE through the
 * application context and completes navigation when the run finished; otherwise it only cancels
 * navigation.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

public class TouchTestScene implements IPlay {
    public static Play get(Context context) {
        return new TouchTestScene().getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();

        try {
            // The intro part is configured inline, so the title and back-button settings are
            // applied to the part before it is added to the builder.
            builder.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_TOUCH)
                            .title(new SettingsAdapter(context).getAppName())
                            .actionBarBack(true)
            );
            if (builder.hasParts()) {
                builder.addEvent(TouchTestSceneCompleteEvent.class);
                return builder.build();
            } else {
                return null;
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class TouchTestSceneCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            // A completed run is announced to the rest of the app before navigation completes;
            // cancellation skips the broadcast.
            if (completed) {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.TOUCH_TEST_COMPLETE");
                context.getApplicationContext()
                        .sendBroadcast(intent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
