package com.fenvilix.core.multidevice.features.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.fenvilix.core.Launcher;
import com.fenvilix.core.multidevice.features.registration.fragments.InitialRegistrationFragment;
import com.fenvilix.core.multidevice.features.registration.fragments.SplashFragment;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Launcher's first step opens the registration flow at its first screen, which moves on to the
 * intro once the customer settings are in.
 */
@RunWith(AppTestRunner.class)
public class RegistrationStartTest {

    @Test
    public void launcherOpensTheRegistrationSplashScreen() throws Exception {
        Robolectric.buildActivity(Launcher.class).setup();

        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), started.getComponent().getClassName());
        PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, started).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SplashFragment.class, player.getPart().getFragmentClass());
        assertTrue(player.getFragment() instanceof SplashFragment);
        assertEquals(RegistrationFlow.CheckPoint.Splash, RegistrationFlow.get(player).stateAdapter.getState(player).checkPoint);

        // Past the licence check, with the customer settings stored by an earlier fetch.
        player.getSharedPreferences("SuperheroPrefsFile", Context.MODE_PRIVATE).edit().putBoolean("customerSettingsGot", true).apply();
        ((SplashFragment) player.getFragment()).doCustomerSettings();
        Waits.until("the intro", () -> player.getFragment() instanceof InitialRegistrationFragment);
    }
}
