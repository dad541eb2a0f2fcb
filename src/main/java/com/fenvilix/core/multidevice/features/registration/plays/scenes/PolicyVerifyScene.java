package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.fragments.AuthCodeFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Policy verification: the user enters the policy number (auth code) and DeviceController
 * registers the device with it.
 */
public class PolicyVerifyScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        return PlayBuilder.Builder().addPart(PartBuilder.Builder()
                .fragment(AuthCodeFragment.class, "Registration/PolicyVerifyScreen")
                .title(new SettingsAdapter(context).getAppName())
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .extension(DeviceController.DeviceServiceExt.class)
                .backStack(false)
                .build()).addEvent(PolicyCompleteEvent.class).build();
    }

    /**
     * Success moves on to the Success checkpoint's scene. Failure goes home first when skipping is
     * allowed, and cancels the player either way.
     */
    public static class PolicyCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                player.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Success));
            } else {
                if (new RegSettings(context.getApplicationContext()).isSkipAllowed()) {
                    Hub.getInstance(context).goHome();
                }
                player.nav().cancel();
            }
        }
    }

    public static IPlay get() {
        return new PolicyVerifyScene();
    }
}
