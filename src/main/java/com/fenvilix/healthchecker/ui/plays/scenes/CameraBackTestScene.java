/*
 * Builds a play holding the back camera test from TestLauncher.getBackCameraTest, plus a
 * completion event, and returns null if that call throws. The event broadcasts the back camera
 * action and completes navigation when isSkip is true; otherwise it cancels navigation.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;

public class CameraBackTestScene implements IPlay {
    public static Play get(Context context){
        return new CameraBackTestScene().getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new  PlayBuilder();

        try {
            builder.addPart(TestLauncher.getBackCameraTest(context, TestType.DEVICE_CAMERA_BACK));
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (builder.hasParts()) {
            builder.addEvent(CameraBackTestCompleteEvent.class);
            return builder.build();
        }
        return null;
    }

    public static class CameraBackTestCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean isSkip) {
            // The broadcast is sent through the application context, and only on the true branch.
            if (isSkip) {
                Intent MyIntent = new Intent();
                MyIntent.setAction("com.fenvilix.healthchecker.CAMERA_BACK_TEST_COMPLETE");
                context.getApplicationContext().sendBroadcast(MyIntent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
