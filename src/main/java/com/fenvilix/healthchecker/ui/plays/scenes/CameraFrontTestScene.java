/*
 * Builds a play that contains no parts, only the completion event, and logs at error level with
 * tag getIntro each time getPlay runs. The event broadcasts the front camera action and completes
 * navigation when isSkip is true, and cancels navigation otherwise.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class CameraFrontTestScene implements IPlay {
    public static Play get(Context context){
        return new CameraFrontTestScene().getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {

        Log.e("getIntro", "CameraFrontTestScene");

        PlayBuilder builder = new  PlayBuilder();
        // There is no hasParts check here, unlike the other scenes, so a play is built and
        // returned even though no part was added.
        builder.addEvent(CameraFrontTestCompleteEvent.class);
        return builder.build();
    }

    public static class CameraFrontTestCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean isSkip) {
            if (isSkip) {
                Intent MyIntent = new Intent();
                MyIntent.setAction("com.fenvilix.healthchecker.CAMERA_FRONT_TEST_COMPLETE");
                context.getApplicationContext().sendBroadcast(MyIntent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
