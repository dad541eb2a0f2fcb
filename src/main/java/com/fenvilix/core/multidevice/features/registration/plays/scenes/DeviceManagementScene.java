package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.fragments.ChooseDeviceFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

/**
 * Device management after log-in: the user picks one of the account's devices to re-attach this
 * install to, or registers it as a new device. DeviceController runs the steps and completes the
 * play once the device's configuration has been read.
 */
public class DeviceManagementScene implements IPlay {

    @Override
    public Play getPlay(Context context) {
        return PlayBuilder.Builder().addPart(PartBuilder.Builder()
                .fragment(ChooseDeviceFragment.class, "Registration/DeviceManagementScreen")
                .title(new SettingsAdapter(context).getAppName())
                .orientation(Orientation.Portrait)
                .transition(PagerTransition.None)
                .extension(DeviceController.DeviceServiceExt.class)
                .backStack(false)
                .build()).addEvent(DeviceManagementCompleteEvent.class).build();
    }

    /**
     * A re-attached device is registered already, so success ends registration at Home. Failure
     * cancels the player.
     */
    public static class DeviceManagementCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                RegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Home);
                player.stop();
            } else {
                player.nav().cancel();
            }
        }
    }

    public static IPlay get() {
        return new DeviceManagementScene();
    }
}
