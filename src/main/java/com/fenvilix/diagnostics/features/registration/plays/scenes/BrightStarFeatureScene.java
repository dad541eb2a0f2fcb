/*
 * Builds a three-page intro for the diagnostics registration and ends it through a completion
 * event. The intro is shown only while the FeatureScene.FEATURE_KEY reminder is present. getPlay
 * assembles the pages with Intro.Builder, then wraps the result in a PlayBuilder that adds the
 * device service extension and an action bar color, and returns that Play or null. FEATURE_KEY is
 * state shared with FeatureScene: both scenes gate on it, and both completion events set it to
 * false. A completed run resumes the registration flow at its Start checkpoint, and every run ends
 * by shutting the player's navigation down.
 */
package com.fenvilix.diagnostics.features.registration.plays.scenes;

import android.content.Context;

import com.blancco.core.R;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.diagnostics.features.registration.DiagnosticsController;
import com.fenvilix.diagnostics.features.registration.plays.DiagIntroPlugin;
import com.fenvilix.diagnostics.features.registration.plays.DiagnosticsRegistrationFlow;
import com.fenvilix.framework.intro.Intro;
import com.fenvilix.framework.intro.IntroView;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

public class BrightStarFeatureScene implements IPlay {
    @Override
    public Play getPlay(Context context) {
        // Passes IntroCompleteEvent as the completion handler to the private overload, which hands
        // it to the intro's build call.
        return getPlay(context, BrightStarFeatureScene.IntroCompleteEvent.class);
    }

    private Play getPlay(Context context, Class<?extends ICompleteEvent> onComplete) {

        Reminders reminders = new Reminders(context);
        // Returns null when the feature reminder is absent, so this scene supplies no play. The
        // key is read from FeatureScene, so both scenes test and clear the same flag.
        if(!reminders.hasReminder(com.fenvilix.diagnostics.features.registration.plays.scenes.FeatureScene.FEATURE_KEY))
            return null;


        // Pages appear in the order added: a logo page with the tagline, then two feature pages
        // that also carry the navigation title. Every page shows the terms text and keeps its icon
        // untinted, and DiagIntroPlugin is set as the indicator.
        Play play = Intro.Builder(context)
                .add(
                        IntroView.Builder(context).setApplyIconTint(false)
                                .setIntroSubTitle(context.getString(R.string.health_checker__tagline))
                                .body(context.getString(com.fenvilix.R.string.registration__get_started))
                                .showTAndCsText(true)
                                .tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
                                .image(R.drawable.ic_logo)
                                .build()
                )
                .add(
                        IntroView.Builder(context).setApplyIconTint(false)
                                .partName(context.getString(com.fenvilix.R.string.registration__intro_screen_nav_title))
                                .setIntroSubTitle(context.getString(com.fenvilix.R.string.registration__feature_diagnostics_trade_title))
                                .body(context.getString(com.fenvilix.R.string.registration__feature_diagnostics_trade))
                                .showTAndCsText(true)
                                .tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
                                .image(R.drawable.ic_intro_diagnostics)
                                .build()
                )
                .add(
                        IntroView.Builder(context).setApplyIconTint(false)
                                .partName(context.getString(com.fenvilix.R.string.registration__intro_screen_nav_title))
                                .setIntroSubTitle(context.getString(com.fenvilix.R.string.registration__feature_diagnostics_get_cash))
                                .body(context.getString(com.fenvilix.R.string.registration__feature_diagnostics_questions))
                                .showTAndCsText(true)
                                .tAndCsText(context.getString(com.fenvilix.R.string.registration__agree_to_terms_html))
                                .image(R.drawable.diagnostics_wallet)
                                .build()
                ).indicator(DiagIntroPlugin.class)
                .screenName("Registration/Intro")

                .build(onComplete);

        // The intro Play is nested in an outer builder so that the device service extension and
        // the action bar color can be attached to it.
        PlayBuilder builder = new PlayBuilder();
        builder.play(play);
        builder.addExtension(DiagnosticsController.DeviceServiceExt.class);

        return builder.actionBarColorRes(R.color.action_bar_background).build();


    }

    public static class IntroCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean complete) {
            // Only a completed intro sets the reminder to false and moves the flow on. An
            // abandoned run leaves the reminder unchanged.
            if(complete) {
                Reminders r = new Reminders(context);
                r.setReminder(com.fenvilix.diagnostics.features.registration.plays.scenes.FeatureScene.FEATURE_KEY,false);
                DiagnosticsRegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Start);
            }
            // Runs whether or not the intro completed, so navigation is shut down after every run.
            player.nav().shutDown();
        }
    }

    public static IPlay get() {
        return new BrightStarFeatureScene();
    }

}
