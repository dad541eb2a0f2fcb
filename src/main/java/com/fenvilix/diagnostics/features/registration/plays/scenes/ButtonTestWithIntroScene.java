/*
 * Builds a play that shows the all-buttons device intro with a back action and ends with the
 * button tests' completion event. It returns null when that intro cannot be obtained.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;
import android.util.Log;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.scenes.ButtonTestsScene;

public class ButtonTestWithIntroScene implements IPlay {
    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = new PlayBuilder();

        Log.d("ButtonTestScene", "ButtonTestWithIntroScene used");

        // If IntroLauncher throws NotAvailableException, the trace is printed and no part is
        // added. The hasParts check below then turns that into a null result.
        try {
            builder.addPart(
                    IntroLauncher.getIntro(context, IntroType.DEVICE_BUTTON_ALL).actionBarBack(true)
            );
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        if (builder.hasParts()) {
            builder.addEvent(ButtonTestsScene.ButtonTestsCompleteEvent.class);
        } else {
            return null;
        }

        return builder.build();
    }
}
