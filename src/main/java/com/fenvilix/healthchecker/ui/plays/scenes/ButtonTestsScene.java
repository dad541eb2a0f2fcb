/*
 * Assembles the button test play from four tests: power, volume up, volume down and home. Each
 * test is added only if TestConfigParser reports its key enabled, and the home test also needs
 * TestLauncherChecker to report support. Parts are added in that fixed order. If none end up
 * added, getPlay returns null instead of a play. The completion event broadcasts the button tests
 * action and completes navigation when isSkip is true, and cancels navigation otherwise.
 */
package com.fenvilix.healthchecker.ui.plays.scenes;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncherChecker;

public class ButtonTestsScene implements IPlay {
    public static Play get(Context context){
        return new ButtonTestsScene().getPlay(context);
    }

    @Override
    public Play getPlay(Context context) {

        PlayBuilder builder = new  PlayBuilder();

        // Each test has its own try: a NotAvailableException skips only that test, and the
        // other enabled tests are still added.
        TestConfigParser testName = new TestConfigParser();
        try {
            if (testName.isTestEnabled(context, "button-power")) {
                builder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER));
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        try {
            if (testName.isTestEnabled(context, "button-volume-up")) {
                builder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP));
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        try {
            if (testName.isTestEnabled(context, "button-volume-down")) {
                    builder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN));
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        try {
            if (testName.isTestEnabled(context, "button-home")) {
                // A home test that is enabled but unsupported is left out without any log, just
                // like a disabled one.
                if(TestLauncherChecker.isHomeButtonTestSupported(context))
                    builder.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME));
            }
        } catch (NotAvailableException e) {
            e.printStackTrace();
        }

        // For example, with only volume up and volume down enabled, the play holds their parts in
        // that order; with all four disabled or unavailable, null is returned.
        if (builder.hasParts()) {
            builder.addEvent(ButtonTestsCompleteEvent.class);
            return builder.build();
        }
        return null;
    }

    public static class ButtonTestsCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(Context context, IPlayer player, boolean isSkip) {
            // One broadcast covers the whole play, not each button test, and it is sent only when
            // isSkip is true.
            if (isSkip) {
                Intent MyIntent = new Intent();
                MyIntent.setAction("com.fenvilix.healthchecker.BUTTON_TESTS_COMPLETE");
                context.getApplicationContext().sendBroadcast(MyIntent);
                player.nav().complete();
            } else {
                player.nav().cancel();
            }
        }
    }
}
