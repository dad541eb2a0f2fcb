/*
 * Wraps the phone-validation play, clearing its complete events and adding this scene's own. On
 * success, if settings say the phone number doubles as the auth code and the phone is verified,
 * the device phone number is stored as the auth code. The device controller then raises a progress
 * event followed by a subscription-creation event. Otherwise navigation is replaced with the
 * registration flow's Success scene. On failure the hub goes home when skipping is allowed, and
 * navigation is cancelled either way.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.util.Log;

import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.phonevalidation.PhoneValidationPlay;

public class PhoneVerifyScene implements IPlay {

    private static final String TAG = "PhoneVerifyScene";

    @Override
    public Play getPlay(Context context) {
        new RegSettings(context);

        // The phone validation play, finished by this scene's own complete event.
        return PlayBuilder.Builder().play(new PhoneValidationPlay().getPlay(context)).clearEvents().addEvent(VerifyCompleteEvent.class).build();
    }

    public static class VerifyCompleteEvent implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            // Built from the application context and read on both branches.
            RegSettings settings = new RegSettings(context.getApplicationContext());

            if (success) {
                Log.d(TAG, "VerifyCompleteEvent success");
                // Both settings must hold; a verified phone without the auth-code option goes to
                // the Success scene instead.
                if (settings.usePhoneAsAuthCode() && settings.isPhoneVerified()) {
                    settings.setAuthCode(settings.getDevicePhoneNo());
                    // Events are raised on the application context, progress first and then
                    // subscription creation; this branch leaves the player's navigation untouched.
                    DeviceController.events(context.getApplicationContext())
                            .raiseEvent(IProgressEvent.class)
                            .raiseEvent(CreateSubscription.class);
                }
                else {

                    player.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Success));
                }
            }
            else {
                // Going home depends on the skip setting, but the cancel below runs regardless.
                if (settings.isSkipAllowed()) {
                    // Go to the home screen
                    Hub.getInstance(context).goHome();
                }

                // Cancel
                player.nav().cancel();
            }
        }
    }

    public static IPlay get()
    {
        return new PhoneVerifyScene();
    }
}
