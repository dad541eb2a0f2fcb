package com.fenvilix.home;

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
import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.Launcher;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start of the home tests: a device whose registration is done with the server replacement
 * (on a free port, with the operator file as shipped, keeping what it stores in a file the test
 * reads back), started from Launcher.
 */
final class HomeStart implements AutoCloseable {

    final Application app = RuntimeEnvironment.getApplication();
    final StubServer server;
    final Path store;

    HomeStart() throws Exception {
        Device.online(app);
        // The phone's storage: 64 GB in 4 KB blocks, a quarter free.
        Device.storage();
        store = Files.createTempFile("home-store", ".json");
        Files.delete(store);
        server = StubServer.start(0, Path.of("stubs/data/operator.json"), store);
        ISettings settings = Hub.getSettings(app);
        settings.setServerUrl(server.baseUrl());

        // What a finished registration leaves behind the licence check: the device created on the
        // server (tag code and keys), the checkpoint as RegistrationFlow stores it, the registered
        // flag, and the server's configuration with the feature states it stores.
        assertTrue(new TagCodeTask(app).doInBackground(new ITaskHandler() { }));
        RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
        settings.setRegistered(true);
        assertTrue(new GetConfigTask(app).doInBackground());
        // The calls the configuration starts come back, as they do long before the user goes home.
        Device.waitFor(() -> false, 1500);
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

    /** What the server has stored: devices by tag code, users, uploads. */
    JsonObject stored() throws IOException {
        return JsonParser.parseString(Files.readString(store, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** The feature card on the dashboard whose title reads the given string resource, or null. */
    View findCard(View page, int title) {
        // Not the summary cards above them: a feature's summary card may carry the same title.
        View found = findText(page.findViewById(com.fenvilix.R.id.feature_card_recyclerView), com.fenvilix.R.id.card_title, app.getString(title));
        while (found != null && found.getId() != com.fenvilix.R.id.card_view) {
            found = (View) found.getParent();
        }
        return found;
    }

    /** The text view with the given id and text in the view's tree, or null. */
    static View findText(View view, int id, String text) {
        if (view.getId() == id && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Override
    public void close() throws IOException {
        server.stop();
        Files.deleteIfExists(store);
    }
}
