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

    HomeStart() {
        // What a finished registration leaves behind the licence check: the checkpoint as
        // RegistrationFlow stores it, and a registered device with its tag code.
        RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
        ISettings settings = Hub.getSettings(app);
        settings.setTagCode("HOMETAG1");
        settings.setRegistered(true);

        // The feature states the server's configuration stores: trade-in enabled, fault check
        // only offered.
        settings.setFeatureState(ConfigFeature.TradeIn, ConfigFeatureState.ENABLED);
        settings.setFeatureState(ConfigFeature.FaultCheck, ConfigFeatureState.AVAILABLE);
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

    /** The feature card on the dashboard whose title reads the given string resource, or null. */
    View findCard(View page, int title) {
        // Not the summary cards above them: a feature's summary card may carry the same title.
        View found = findTitle(page.findViewById(com.fenvilix.R.id.feature_card_recyclerView), app.getString(title));
        while (found != null && found.getId() != com.fenvilix.R.id.card_view) {
            found = (View) found.getParent();
        }
        return found;
    }

    private static View findTitle(View view, String text) {
        if (view.getId() == com.fenvilix.R.id.card_title && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findTitle(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
