/*
 * Builds the login step as a single part, with the account and skip-registration extensions, no
 * back arrow, no action-bar padding and backStack set to false. The action bar is transparent with
 * black icons. After a successful login, the complete event looks up the device whose tag code is
 * stored in hub settings. If that device exists locally, the hub goes home and the player stops;
 * otherwise navigation is replaced with the registration flow's DeviceManagement scene and the
 * stack is popped. A failed login finishes the player.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.fragments.LogInFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.features.core.database.dao.DeviceDao;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class LogInScene implements IPlay {
    @Override
    public Play getPlay(Context context) {
        PlayBuilder builder = PlayBuilder.Builder().addPart(PartBuilder.Builder()
                .fragment(LogInFragment.class, "Registration/LoginScreen")
                .title(null)
                .transition(PagerTransition.None)
                .extension(AccountController.AccountServiceExt.class)
                .extension(SkipRegController.SkipRegExt.class)
                .actionBarBack(false)
                .padActionBar(false)
                .backStack(false)
                .build()).actionBarColorRes(R.color.transparent).iconColorRes(R.color.black);

        builder.addEvent(LoginCompleteEvent.class);

        return builder.build();
    }

    public static IPlay get()
    {
        return new LogInScene();
    }

    public static class LoginCompleteEvent implements ICompleteEvent
    {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                // TextUtils.isEmpty treats null as empty, so a missing tag code leads to device
                // management just like an unknown one.
                String tag = Hub.getSettings(context).getTagCode();
                DeviceDao deviceDao = new DeviceDao(context);

                // Check if we need to replace with device management
                // If there is a device, go forward, don't replace
                if (!TextUtils.isEmpty(tag) && deviceDao.getDevice(tag) != null) {
                    Hub.getInstance(context).goHome();
                    player.stop();
                }
                else {
                    if (deviceDao.getDevices(0).isEmpty()) {
                        player.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.DeviceManagement));
                    }
                    else {
                        player.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.DeviceManagement));
                    }
                    // Pop to update the back stack
                    player.nav().getStack().pop();
                }
            }
            else {
                // A failed login ends the player through finish, not the cancel used by the other
                // scenes.
                player.finish(true);
            }
        }
    }
}
