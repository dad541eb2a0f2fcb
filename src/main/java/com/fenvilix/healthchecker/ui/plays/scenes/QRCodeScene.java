/*
 * Builds a single-part play from an intro part titled with the fixed text QR code Test, with the
 * action-bar back button off and no action-bar padding. A null intro or a NotAvailableException
 * gives a null play. Its complete event sends a QR_CODE_TEST_COMPLETE broadcast through the
 * application context and completes navigation when the run finished; otherwise it cancels
 * navigation.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

public class QRCodeScene implements IPlay {
    /**
     * Static shortcut over a new instance; callers must handle a null result.
     */
    public static Play get(Context context) {
        return new QRCodeScene().getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();

        try {
            Part part = IntroLauncher.getIntro(context, IntroType.DEVICE_GLASS_SELECTOR);
            if (part != null) {
                builder.addPart(part.title("QR code Test")
                        .actionBarBack(false)
                        .padActionBar(Boolean.FALSE));
            }
            if (builder.hasParts()) {
                builder.addEvent(QRCodeTestCompleteEvent.class);
                return builder.build();
            } else {
                return null;
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class QRCodeTestCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            // Listeners for the action hear nothing when the run is cancelled, since only this
            // branch sends the broadcast.
            if (completed) {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.QR_CODE_TEST_COMPLETE");
                context.getApplicationContext()
                        .sendBroadcast(intent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
