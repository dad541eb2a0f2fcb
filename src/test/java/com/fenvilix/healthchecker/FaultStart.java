package com.fenvilix.healthchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start of the fault-check and recommendations tests: a device registered with the stand-in
 * server (on a free port), whose configuration, read from that server as the app reads it, enables
 * the features.
 */
final class FaultStart implements AutoCloseable {

    final Application app = RuntimeEnvironment.getApplication();
    final SettingsAdapter settings = new SettingsAdapter(app);
    final StubServer server;

    FaultStart() throws Exception {
        Device.online(app);
        server = StubServer.start(0);
        settings.setServerUrl(server.baseUrl());
        // What a finished registration leaves: the checkpoint as RegistrationFlow stores it, the
        // device registered with the server (tag code and keys), and the server's configuration.
        RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
        assertTrue(new TagCodeTask(app).doInBackground(new ITaskHandler() { }));
        settings.setRegistered(true);
        assertTrue(new GetConfigTask(app).doInBackground());
        // The calls the configuration starts (e.g. the all-tests library's test list, whose answer
        // sets the diagnostics session) come back, as they do long before a user opens a feature.
        Device.waitFor(() -> false, 1500);
    }

    /** Launches the feature as its dashboard card does and opens the screen it starts. */
    PlayerActivity launch(String... featureIdAndArgs) {
        assertTrue(Hub.getInstance(app).launch(featureIdAndArgs));
        return follow(PlayerActivity.class);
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

    /** Lets the app's calls to the server come back and the main looper run, until the condition holds. */
    static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out waiting for " + what, Device.waitFor(condition, 15_000));
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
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

    @Override
    public void close() {
        server.stop();
    }
}
