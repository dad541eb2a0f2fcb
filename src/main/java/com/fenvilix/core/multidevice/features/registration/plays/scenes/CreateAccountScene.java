/*
 * Builds the account-creation step of registration as a one-part play, or hands over to the login
 * play when settings forbid sign-up. The single part shows the create-account screen in portrait,
 * with no title or transition, no action-bar padding, and the account, device and
 * skip-registration extensions. The action bar is transparent with black icons. When the play
 * completes, its event either starts device setup with the stored device nickname or cancels
 * navigation on failure.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.fragments.CreateAccountFragment;
import com.fenvilix.core.multidevice.features.registration.services.AccountController;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class CreateAccountScene implements IPlay {
    private static final String TAG = "CreateAccountScene";

    @Override
    public Play getPlay(Context context) {
        RegSettings settings = new RegSettings(context);
        // The sign-up setting is read on every call, so the same scene yields the login play
        // whenever sign-up is disallowed, and callers need not check first.
        if (!settings.isSignUpAllowed()) {
            return new LogInScene().getPlay(context);
        }

        return PlayBuilder.Builder().addPart(PartBuilder.Builder()
                .fragment(CreateAccountFragment.class, "Registration/CreateAccountScreen")
                .title(null)
                .transition(PagerTransition.None)
                .extension(AccountController.AccountServiceExt.class)
                .extension(DeviceController.DeviceServiceExt.class)
                .extension(SkipRegController.SkipRegExt.class)
                .orientation(Orientation.Portrait)
                .padActionBar(false)
                .build()).actionBarColorRes(R.color.transparent).iconColorRes(R.color.black)
                .addEvent(AccountCompleteEvent.class)
                .build();
    }

    public static class AccountCompleteEvent implements ICompleteEvent
    {
        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                RegSettings settings = new RegSettings(context);
                // Passes the application context rather than the event's context, together with
                // the nickname read from settings.
                DeviceController.go(context.getApplicationContext(), settings.getDeviceNickName());
            }
            else {
                // Nothing is stored on failure; only the player's navigation is cancelled.
                player.nav().cancel();
            }
        }
    }

    public static IPlay get()
    {
        return new CreateAccountScene();
    }
}
