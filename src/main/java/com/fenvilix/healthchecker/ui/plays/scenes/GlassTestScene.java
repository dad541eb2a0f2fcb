/*
 * Builds a one-part play around the glass-selector intro, titled with the app name from settings,
 * and returns null when that intro is null or throws NotAvailableException. The attached complete
 * event runs when the play ends: a finished run sends a GLASS_TEST_COMPLETE broadcast through the
 * application context and completes navigation, while an unfinished run only cancels navigation.
 * The class holds no state, so get and getPlay give the same result.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;

public class GlassTestScene implements IPlay {
    /**
     * Convenience entry point that builds the play from a fresh instance; it returns null in the
     * same cases as getPlay.
     */
    public static Play get(Context context) {
        return new GlassTestScene().getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();

        try {
            Part part = IntroLauncher.getIntro(context, IntroType.DEVICE_GLASS_SELECTOR);
            if (part != null) {
                SettingsAdapter settings = new SettingsAdapter(context);
                builder.addPart(part.title(settings.getAppName())
                        .actionBarBack(true)
                        .padActionBar(Boolean.TRUE));
            }
            // This is only true when the intro part was added above, so a null intro gives a null
            // play rather than an empty one.
            if (builder.hasParts()) {
                builder.addEvent(GlassTestSceneCompleteEvent.class);
                return builder.build();
            } else {
                return null;
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static class GlassTestSceneCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean completed) {
            if (completed) {
                Intent intent = new Intent();
                intent.setAction("com.fenvilix.healthchecker.GLASS_TEST_COMPLETE");
                context.getApplicationContext()
                        .sendBroadcast(intent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
