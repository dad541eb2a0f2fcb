/*
 * Builds the two-screen player flow for confirming a phone number: number entry first, then code
 * verification, both in portrait with no page transition. getPlay returns null, skipping the flow,
 * when the repository reports verification done, unless the instance was built to always play.
 * Both screens get the same skip flag from a boolean resource. When the flow ends,
 * ValidationCompleteEvent sends a local broadcast saying whether it completed or was cancelled,
 * then tells the player's navigator to complete or cancel.
 */
package com.fenvilix.phonevalidation;

import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.phonevalidation.state.PhoneNumberRepository;
import com.fenvilix.phonevalidation.ui.PhoneNumEntryFragment;
import com.fenvilix.phonevalidation.ui.VerifyCodeFragment;

public class PhoneValidationPlay implements IPlay {

    /**
     * These local broadcast actions are sent by ValidationCompleteEvent; a listener registers for
     * them to learn the outcome.
     */
    public final static String VALIDATION_CANCELLED_ACTION = "com.fenvilix.phonevalidation.VALIDATION_CANCELLED";
    public final static String VALIDATION_COMPLETE_ACTION = "com.fenvilix.phonevalidation.VALIDATION_COMPLETE";
    /**
     * Parameter key under which each screen receives the skip-allowed flag as a Boolean.
     */
    public final static String SKIP_ALLOWED_KEY = "SKIP_ALLOWED";
    /**
     * When true, the flow is offered even after verification has been recorded.
     */
    private boolean           playAlwaysEnabled;

    /**
     * With the default constructor, the flow is skipped once verification is complete.
     */
    public PhoneValidationPlay()
    {
        playAlwaysEnabled = false;
    }

    public PhoneValidationPlay(boolean playAlwaysEnabled)
    {
        this.playAlwaysEnabled = playAlwaysEnabled;
    }

    @Override
    public Play getPlay(Context context) {

        //if both user has done the validation and playAlways is disabled, return null
        if (!playAlwaysEnabled && new PhoneNumberRepository(context).isVerificationComplete())
            return null;
        // Read once from resources and passed to both parts, so the two screens agree.
        boolean skipAllowed = context.getResources().getBoolean(R.bool.phone_validation_skip_allowed);
        // Part order sets screen order; only the first part turns on the action bar back button.
        return PlayBuilder.Builder()
                       .addPart(PartBuilder.Builder()
                                    .fragment(PhoneNumEntryFragment.class, "EnterPhoneNumberScreen")
                                    .orientation(Orientation.Portrait)
                                    .transition(PagerTransition.None)
                                    .param(SKIP_ALLOWED_KEY,(Boolean)skipAllowed)
                                    .title(context.getResources().getString(R.string.hub__app_name))
                                    .actionBarBack(true)
                                    .build())
                       .addPart(PartBuilder.Builder()
                                    .fragment(VerifyCodeFragment.class, "VerifyCodeScreen")
                                    .orientation(Orientation.Portrait)
                                    .transition(PagerTransition.None)
                                    .param(SKIP_ALLOWED_KEY,(Boolean)skipAllowed)
                                    .title(context.getResources().getString(R.string.hub__app_name))
                                    .build())
                       .addEvent(ValidationCompleteEvent.class)
                       .build();
    }

    /**
     * Registered through addEvent; finishedPlay true sends the complete action and completes
     * navigation, false sends the cancelled action and cancels it.
     */
    public static class ValidationCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean finishedPlay)
        {
            // LocalBroadcastManager keeps one instance per application, so the application context
            // reaches the same manager that listeners register with.
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context.getApplicationContext());
            if (finishedPlay) {
                Intent sessionComplete = new Intent();
                sessionComplete.setAction(VALIDATION_COMPLETE_ACTION);
                // The broadcast goes out before navigation is told to complete, so listeners hear
                // the result first.
                localBroadcastManager.sendBroadcast(sessionComplete);
                player.nav().complete();
            } else {
                Intent sessionCancelled = new Intent();
                sessionCancelled.setAction(VALIDATION_CANCELLED_ACTION);
                localBroadcastManager.sendBroadcast(sessionCancelled);
                player.nav().cancel();
            }
        }
    }
}
