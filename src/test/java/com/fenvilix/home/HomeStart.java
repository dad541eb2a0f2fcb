package com.fenvilix.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.Launcher;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/**
 * The start of the home tests: a device whose registration is done, started from Launcher.
 */
final class HomeStart {

    final Application app = RuntimeEnvironment.getApplication();
    /** Enabled by the server's configuration. */
    final CardFeature tradeIn = new CardFeature(app, ConfigFeature.TradeIn);
    /** Only offered by the server's configuration. */
    final CardFeature faultCheck = new CardFeature(app, ConfigFeature.FaultCheck);

    HomeStart() {
        // What a finished registration leaves behind the licence check: the checkpoint as
        // RegistrationFlow stores it, and a registered device with its tag code.
        RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
        ISettings settings = Hub.getSettings(app);
        settings.setTagCode("HOMETAG1");
        settings.setRegistered(true);

        // Two configured features with dashboard cards, as the health checks (unit U4) make them.
        settings.setFeatureState(ConfigFeature.TradeIn, ConfigFeatureState.ENABLED);
        settings.setFeatureState(ConfigFeature.FaultCheck, ConfigFeatureState.AVAILABLE);
        FeatureCollection.getInstance(app).entries.add(new FeatureCollection.FeatureEntry(tradeIn));
        FeatureCollection.getInstance(app).entries.add(new FeatureCollection.FeatureEntry(faultCheck));
    }

    /** Starts the app as its launcher icon does; registration is done, so it goes home. */
    DashBoardPlayer launch() {
        Robolectric.buildActivity(Launcher.class).setup();
        return follow(DashBoardPlayer.class);
    }

    /** Opens the screen the app asked for last. */
    <T extends Activity> T follow(Class<T> type) {
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
