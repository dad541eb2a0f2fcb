/*
 * Builds the feature-introduction pager, but only while the "FEATURE" reminder is present;
 * otherwise getPlay returns null. The pager starts with an initial intro page. It then adds one
 * middle page for each card name in the stored comma-separated intro-card setting, skipping the
 * General and Diagnostics names. It ends with a final page that carries the device and
 * skip-registration extensions, and the whole play gets an indicator and terms extension. On
 * success the completion event stores false under the reminder key. It then either starts the
 * account registration flow or goes straight to device setup, depending on a boolean resource.
 */
package com.fenvilix.core.multidevice.features.registration.plays.scenes;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.common.state.Reminders;
import com.fenvilix.core.multidevice.features.registration.fragments.FinalRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.InitialRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.MiddleRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.DeviceController;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.core.multidevice.features.registration.services.TermsController;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.controls.IndicatorPluginDarkBackground;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FeatureScene implements IPlay {

    /**
     * getPlay builds the play only while this reminder is present, and FeatureIntroComplete writes
     * false under it after success.
     */
    public static final String FEATURE_KEY = "FEATURE";

    private static final String TAG = "FeatureScene";

    /**
     * Passed as the TITLE param of the first page, while middle pages use the card name itself as
     * their TITLE.
     */
    private static final String INITIAL_SCREEN = "INITIAL_SCREEN";

    private static final String FINAL_SCREEN = "FINAL_SCREEN";

    /**
     * These two card names never get a middle page, even when they appear in the intro-card
     * setting.
     */
    private static final String GENERAL_SETTINGS = "General";

    private static final String DIAGNOSTICS = "Diagnostics";

    @Override
    public Play getPlay(Context context) {
        Reminders reminders = new Reminders(context);

        if (!reminders.hasReminder(FeatureScene.FEATURE_KEY)) {
            return null;
        }

        RegSettings regSettings = new RegSettings(context);
        // Starts empty, so an empty or missing intro-card setting yields only the initial and
        // final pages.
        List<String> cards = new ArrayList<>();
        if (!TextUtils.isEmpty(regSettings.getIntroCards())) {
            // The split does no trimming, so "Security, Backup" gives the card " Backup" with a
            // leading space. Example: "Security,General,Backup" gives four pages in all: initial,
            // Security, Backup and final.
            String[] values = regSettings.getIntroCards().split(",");
            // Arrays.asList gives a fixed-size list backed by the array, which is only read here.
            cards = Arrays.asList(values);
        }

        PlayBuilder builder = PlayBuilder.Builder();

        builder.addPart(PartBuilder.Builder().fragment(InitialRegistrationFragment.class, "Registration/Intro")
                .orientation(Orientation.Portrait)
                .param("TITLE", FeatureScene.INITIAL_SCREEN)
                .swipeable(true)
                .actionBarClose(false)
                .build());

        if (!cards.isEmpty()) {
            for (String card : cards) {
                // Exact, case-sensitive comparison, so "general" would still get a page.
                if (!card.equals(GENERAL_SETTINGS) && !card.equals(DIAGNOSTICS)) {
                    Log.d(TAG, "Adding " + card + " Intro screen");
                    builder.addPart(PartBuilder.Builder().fragment(MiddleRegistrationFragment.class, "Registration/Middle")
                            .orientation(Orientation.Portrait)
                            .param("TITLE", card)
                            .swipeable(true)
                            .actionBarClose(false)
                            .build());
                }
            }
        }
        builder.addPart(PartBuilder.Builder().fragment(FinalRegistrationFragment.class, "Registration/Final")
                .orientation(Orientation.Portrait)
                .param("TITLE", FeatureScene.FINAL_SCREEN)
                .actionBarClose(false)
                .swipeable(true)
                .extension(DeviceController.DeviceServiceExt.class)
                .extension(SkipRegController.SkipRegExt.class)
                .build());

        builder.addEvent(FeatureScene.FeatureIntroComplete.class);
        builder.offScreenPages(1);
        builder.addExtension(IndicatorPluginDarkBackground.class);


        return builder
                .addExtension(TermsController.TermsExt.class)
                .build();
    }

    public static class FeatureIntroComplete implements ICompleteEvent {

        @Override
        public void onEvent(Context context, IPlayer player, boolean success) {
            if (success) {
                Reminders reminders = new Reminders(context);
                // The same key gates getPlay, so this write after success is what getPlay reads on
                // later calls.
                reminders.setReminder(FeatureScene.FEATURE_KEY, Boolean.FALSE);
                // The branch is chosen by a boolean resource, not by stored settings.
                if (context.getApplicationContext().getResources().getBoolean(R.bool.accountUsedInFlow)) {
                    //Go to account registration
                    RegistrationFlow.get(context).run(RegistrationFlow.CheckPoint.Start);
                    // The registration flow is started at its Start checkpoint before this player
                    // is shut down.
                    player.nav().shutDown();
                } else {
                    // Device setup starts with an empty nickname here, whereas the create-account
                    // path passes the stored one.
                    DeviceController.go(context.getApplicationContext(), "");
                }
            } else {
                player.nav().cancel();
            }
        }
    }

    public static IPlay get() {
        return new FeatureScene();
    }
}
