package com.fenvilix.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.features.Device;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.ui.fragments.IntroFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.ButtonTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.ConditionFragmentBase;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.views.StepsInsuranceFragment;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.Waits;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start of the insurance and validation tests: a device registered with the stand-in server
 * (on a free port) for an operator whose subscription takes in the insurance and validation
 * journeys, and whose configuration the app reads from that server as it does after registration.
 * Tests that run the journey's checks declare {@code @Config(shadows = Device.QueuedJobs.class)},
 * so that the results the checks upload reach the server.
 */
public final class JourneyStart implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final SettingsAdapter settings = new SettingsAdapter(app);
    public final StubServer server;
    /** What the server stores, as it saves it. */
    public final Path store;
    /** The operator the server reads (again whenever the file changes). */
    public final Path operatorFile;
    /** The player screen opened last. */
    public ActivityController<PlayerActivity> screen;

    public JourneyStart() throws Exception {
        Device.online(app);
        // The phone's storage (the checks' usage summary reads it): 64 GB in 4 KB blocks, a quarter free.
        Device.storage();
        // The project's operator, with the insurance and validation components switched on.
        JsonObject operator = JsonParser.parseString(Files.readString(Path.of("stubs/data/operator.json"))).getAsJsonObject();
        for (JsonElement component : operator.getAsJsonArray("components")) {
            String name = component.getAsJsonObject().get("Name").getAsString();
            if (name.equals("Insurance") || name.equals("Validation"))
                component.getAsJsonObject().addProperty("Enabled", true);
        }
        // Of the journeys' checks, the button check, which a test can go through as a user does
        // (the touch check wants a finger over every cell of the screen); insurance has volume down
        // as well, so that its session holds two results.
        for (String journey : new String[]{"insurance", "validation"}) {
            JsonObject offer = operator.getAsJsonObject("insval").getAsJsonObject(journey);
            JsonArray checks = new JsonArray();
            for (JsonElement check : offer.getAsJsonArray("tests")) {
                if (check.getAsJsonObject().get("Name").getAsString().startsWith("button-"))
                    checks.add(check);
            }
            if (journey.equals("insurance"))
                checks.add(JsonParser.parseString("{\"Name\":\"button-volume-down\",\"Enabled\":true,\"Base\":true,\"Usdk\":false}"));
            offer.add("tests", checks);
        }
        operatorFile = Files.createTempFile("insval-operator", ".json");
        Files.writeString(operatorFile, operator.toString());
        store = Files.createTempFile("insval-store", ".json");
        Files.delete(store);
        server = StubServer.start(0, operatorFile, store);
        settings.setServerUrl(server.baseUrl());
        // What a finished registration leaves: the checkpoint as RegistrationFlow stores it and the
        // device registered with the server (tag code and keys).
        RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
        assertTrue(new TagCodeTask(app).doInBackground(new ITaskHandler() { }));
        settings.setRegistered(true);
    }

    /**
     * What an earlier activation with a licence PIN left (LicensePinFragment after the server
     * granted the PIN): the licence response, the valid flag and the PIN.
     */
    public void activatedEarlierWith(String pin) {
        settings.setLicenceResponse("{\"Pin\":\"" + pin + "\"}");
        settings.setIsLicenceKeyValid(true);
        settings.setLicensePin(pin);
    }

    /** Changes the checks the operator's journey ("insurance" or "validation") offers from now on. */
    public void checks(String journey, Consumer<JsonArray> change) throws Exception {
        JsonObject operator = JsonParser.parseString(Files.readString(operatorFile)).getAsJsonObject();
        change.accept(operator.getAsJsonObject("insval").getAsJsonObject(journey).getAsJsonArray("tests"));
        Files.writeString(operatorFile, operator.toString());
    }

    /** Reads the device's configuration from the server, as the app does; this initialises the features it enables. */
    public void readConfig() {
        assertTrue(new GetConfigTask(app).doInBackground());
    }

    /** Launches the feature as its dashboard card does and opens the screen it starts. */
    public PlayerActivity launch(String featureId) throws InterruptedException {
        assertTrue(Hub.getInstance(app).launch(featureId));
        return nextScreen();
    }

    /** Waits for the app to start its next player screen and opens it (kept in {@link #screen}). */
    public PlayerActivity nextScreen() throws InterruptedException {
        waitFor("the next screen", () -> Shadows.shadowOf(app).peekNextStartedActivity() != null);
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
        ShadowLooper.idleMainLooper();
        return screen.get();
    }

    /**
     * Goes through the checks the journey's next-steps screen started, as a user does, until its
     * condition questions show: each intro's Go, each button pressed as its screen asks; with
     * {@code pass} false the first button is skipped and confirmed as not working. The results go
     * to the server as the app uploads them.
     */
    public void runChecks(PlayerActivity player, boolean pass) throws Exception {
        Object skipped = pass ? player : null;
        for (int i = 0; i < 20 && !(player.getFragment() instanceof ConditionFragmentBase); i++) {
            View page = player.getFragment().getView();
            if (player.getFragment() instanceof IntroFragment) {
                page.findViewById(R.id.intro_go_button).performClick();
            } else if (player.getFragment() instanceof ButtonTestFragment && skipped == null) {
                page.findViewById(R.id.button_test_skip_button).performClick();
                Waits.idle(Duration.ofMillis(300));
                alert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                skipped = player.getFragment();
            } else if (player.getFragment() instanceof ButtonTestFragment && player.getFragment() != skipped) {
                String asked = ((TextView) page.findViewById(R.id.test_instructions)).getText().toString();
                if (asked.startsWith("Press the power button")) {
                    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                    Waits.idle(Duration.ofMillis(300));
                    screen.pause().resume();
                } else {
                    int key = asked.startsWith("Press the volume up button") ? KeyEvent.KEYCODE_VOLUME_UP : KeyEvent.KEYCODE_VOLUME_DOWN;
                    player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
                    player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
                }
            }
            Waits.idle(Duration.ofSeconds(1));
            Device.runJobs(ResultsIntentService.class);
        }
        assertTrue("the condition questions", player.getFragment() instanceof ConditionFragmentBase);
    }

    /**
     * What the insurance next-steps screen runs after a passed licence check: its checks (see
     * {@link #runChecks}), "Yes" to each condition question, and back on the next-steps screen.
     */
    public void insuranceChecks(PlayerActivity player, boolean pass) throws Exception {
        // The screen asks the server for its checks under a spinner; they start once it is gone.
        waitFor("the checks' list", () -> new HelperClass().hasTests(app, InsuranceTestManager.SHREDPREF_DEVICETESTS));
        ((StepsInsuranceFragment) player.getFragment()).startChecks();
        runChecks(player, pass);
        answer(player, "Yes");
        waitFor("the checks done", () -> player.getFragment() instanceof StepsInsuranceFragment);
    }

    /** Taps the answer with this label on each condition question shown, until none is. */
    public static void answer(PlayerActivity player, String label) throws InterruptedException {
        while (player.getFragment() instanceof ConditionFragmentBase) {
            View button = Device.findText(player.getFragment().getView(), label);
            assertNotNull("no answer " + label, button);
            button.performClick();
            Waits.idle(Duration.ofSeconds(1));
        }
    }

    /** The view with this id on the page the player shows (the pages beside it hold the same ids). */
    public static View on(PlayerActivity player, int id) {
        return player.getFragment().getView().findViewById(id);
    }

    /** This device's record as the server saved it. */
    public JsonObject saved() throws Exception {
        JsonObject db = JsonParser.parseString(Files.readString(store, StandardCharsets.UTF_8)).getAsJsonObject();
        return db.getAsJsonObject("devices").getAsJsonObject(settings.getTagCode());
    }

    /** Lets the app's calls to the server come back and the main looper run, until the condition holds. */
    public static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        assertTrue("timed out waiting for " + what, Device.waitFor(condition, 15_000));
    }

    /** The alert showing, or null. */
    public static AlertDialog alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof AlertDialog && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /** The message of the alert showing, or null. */
    public static String alertMessage() {
        AlertDialog alert = alert();
        TextView message = alert != null ? alert.findViewById(android.R.id.message) : null;
        return message != null ? message.getText().toString() : null;
    }

    @Override
    public void close() throws Exception {
        server.stop();
        Files.deleteIfExists(store);
    }
}
