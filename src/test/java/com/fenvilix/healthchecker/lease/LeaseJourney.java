package com.fenvilix.healthchecker.lease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.tests.ButtonTestFragment;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;

import stubserver.StubServer;

/**
 * The start of the lease tests: the server replacement on a free port (keeping what it stores in
 * a file the test reads back), a registered device with the Lease feature enabled, and the user's
 * part of the journey: the device checks (the buttons the screens ask for) and the condition
 * questions.
 */
final class LeaseJourney implements AutoCloseable {
    final Application app = RuntimeEnvironment.getApplication();
    final SettingsAdapter settings = new SettingsAdapter(app);
    final StubServer server;
    final Path store;
    ActivityController<PlayerActivity> screen;

    LeaseJourney() throws Exception {
        store = Files.createTempFile("lease-store", ".json");
        Files.delete(store);
        server = StubServer.start(0, Path.of("stubs/data/operator.json"), store);
        // The phone's storage (the session's usage summary reads it): 64 GB, a quarter free.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 16_777_216, 4_194_304, 4_194_304);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 16_777_216, 4_194_304, 4_194_304);
        settings.setServerUrl(server.baseUrl());
        // What a finished registration leaves: the device registered with the server (its tag code
        // and keys), the checkpoint Home, and the feature enabled as the server's config sets it.
        assertTrue(new TagCodeTask(app).doInBackground(new ITaskHandler() { }));
        RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
        settings.setRegistered(true);
        settings.setFeatureState(ConfigFeature.Lease, ConfigFeatureState.ENABLED);
    }

    /** Launches Lease from the Hub and opens the screen it starts. */
    PlayerActivity launch() throws Exception {
        assertTrue(Hub.getInstance(app).launch(ConfigFeature.Lease.toString()));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        idle(Duration.ofSeconds(3));
        return screen.get();
    }

    /** Passes the button checks as the screens ask: volume up, volume down, power. */
    void pressButtons() throws Exception {
        PlayerActivity player = screen.get();
        player.findViewById(R.id.intro_go_button).performClick();
        idle(Duration.ofSeconds(1));
        while (player.getFragment() instanceof ButtonTestFragment) {
            String instruction = ((TextView) player.getFragment().getView().findViewById(R.id.test_instructions)).getText().toString();
            if (instruction.startsWith("Press volume up")) {
                press(KeyEvent.KEYCODE_VOLUME_UP);
            } else if (instruction.startsWith("Press volume down")) {
                press(KeyEvent.KEYCODE_VOLUME_DOWN);
            } else {
                // The power button turns the screen off, and the screen comes back.
                app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                idle(Duration.ofMillis(300));
                screen.pause().resume();
            }
            idle(Duration.ofSeconds(3));
        }
    }

    private void press(int key) {
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        screen.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    /** Answers the condition questions shown one after the other. */
    void answer(String... answers) throws Exception {
        for (String answer : answers) {
            View button = findText(screen.get().getFragment().getView(), answer);
            assertNotNull("no answer " + answer, button);
            button.performClick();
            idle(Duration.ofSeconds(1));
        }
    }

    /** The uploads of the given kind the server has stored, oldest first. */
    List<JsonObject> uploads(String kind) throws Exception {
        List<JsonObject> found = new ArrayList<>();
        if (!Files.exists(store))
            return found;
        JsonObject db = JsonParser.parseString(Files.readString(store, StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : db.getAsJsonObject("uploads").asMap().values()) {
            if (kind.equals(e.getAsJsonObject().get("Kind").getAsString()))
                found.add(e.getAsJsonObject());
        }
        return found;
    }

    /** What the server answered the lease validation with (the last one). */
    JsonObject validation() throws Exception {
        List<JsonObject> validations = uploads("leaseValidation");
        assertEquals(1, validations.size());
        return validations.get(0).getAsJsonObject("Body");
    }

    static void idle(Duration duration) throws InterruptedException {
        for (long waited = 0; waited < duration.toMillis(); waited += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    static String text(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }

    @Override
    public void close() {
        server.stop();
    }
}
