/*
 * Builds a one-part play from the back flash intro that IntroLauncher provides, with a completion
 * event attached. A NotAvailableException is printed and swallowed, which leaves the builder empty
 * and makes get and getPlay return null. On completion, a true isSkip broadcasts the back flash
 * test action through the application context and completes navigation; a false isSkip cancels
 * navigation without broadcasting.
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

public class CameraBackFlashTestScene implements IPlay {
    public static Play get(Context context){
        return new CameraBackFlashTestScene().getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new  PlayBuilder();

        try {
            builder.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_BACK_FLASH));
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        // An empty builder means the back flash intro could not be obtained, and callers receive
        // null in that case.
        if (builder.hasParts()) {
            builder.addEvent(CameraBackFlashTestCompleteEvent.class);
            return builder.build();
        }
        return null;
    }

    public static class CameraBackFlashTestCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean isSkip) {
            // The broadcast is sent before navigation completes, and only on this branch.
            if (isSkip) {
                Intent MyIntent = new Intent();
                MyIntent.setAction("com.fenvilix.healthchecker.CAMERA_BACK_FLASH_TEST_COMPLETE");
                context.getApplicationContext().sendBroadcast(MyIntent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
