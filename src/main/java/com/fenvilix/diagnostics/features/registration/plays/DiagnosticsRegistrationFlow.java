/*
 * Picks the diagnostics registration play from the checkpoint in the state adapter. Splash and
 * Start build the splash or the feature intro, CodeVerify builds the verification scene, and any
 * other checkpoint sends the user home. run returns true after launching or going home, and false
 * if the built play has no parts.
 */
package com.fenvilix.diagnostics.features.registration.plays;

import android.content.Context;

import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.plays.scenes.SplashScene;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PlayBuilder;

public class DiagnosticsRegistrationFlow extends RegistrationFlow {

    public DiagnosticsRegistrationFlow(Context context) {
        super(context);
    }

    @Override
    public boolean run() {
        CheckPointState state = stateAdapter.getState(context);
        PlayBuilder builder = PlayBuilder.Builder();

        switch (state.checkPoint) {
            case Splash:
                builder.play(SplashScene.get().getPlay(context));

                // If the splash contributes nothing, control falls through to Start to try the
                // feature intro.
                if (builder.hasParts()) {
                    break;
                }
            case Start:
                builder.play(Hub.getInstance(context).getScene("Registration", "FEATUREINTROSCENE"));

                if (builder.hasParts()) {
                    break;
                } else {
                    // Neither scene produced parts, so the flow is retried from the Home
                    // checkpoint.
                    return run(CheckPoint.Home);
                }
            case CodeVerify:
                builder.play(hub.getScene("Registration", "CODEVERIFY"));

                break;
            default:
                hub.goHome();
                return true;
        }

        if(builder.hasParts()) {
            launch(context, builder.build());
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a new flow on each call; no instance is cached.
     */
    public static DiagnosticsRegistrationFlow get(Context context) {
        return new DiagnosticsRegistrationFlow(context);
    }
}
