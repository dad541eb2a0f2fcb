package com.fenvilix.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start of the insurance and validation tests: a device registered with the stand-in server
 * (on a free port) for an operator whose subscription takes in the insurance and validation
 * journeys, and whose configuration the app reads from that server as it does after registration.
 */
public final class JourneyStart implements AutoCloseable {

    public final Application app = RuntimeEnvironment.getApplication();
    public final SettingsAdapter settings = new SettingsAdapter(app);
    public final StubServer server;

    public JourneyStart() throws Exception {
        Device.online(app);
        // The project's operator, with the insurance and validation components switched on.
        JsonObject operator = JsonParser.parseString(Files.readString(Path.of("stubs/data/operator.json"))).getAsJsonObject();
        for (JsonElement component : operator.getAsJsonArray("components")) {
            String name = component.getAsJsonObject().get("Name").getAsString();
            if (name.equals("Insurance") || name.equals("Validation"))
                component.getAsJsonObject().addProperty("Enabled", true);
        }
        Path operatorFile = Files.createTempFile("insval-operator", ".json");
        Files.writeString(operatorFile, operator.toString());
        server = StubServer.start(0, operatorFile, null);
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

    /** Reads the device's configuration from the server, as the app does; this initialises the features it enables. */
    public void readConfig() {
        assertTrue(new GetConfigTask(app).doInBackground());
    }

    /** Launches the feature as its dashboard card does and opens the screen it starts. */
    public PlayerActivity launch(String featureId) {
        assertTrue(Hub.getInstance(app).launch(featureId));
        Intent intent = Shadows.shadowOf(app).getNextStartedActivity();
        assertNotNull("no screen opened", intent);
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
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
    public void close() {
        server.stop();
    }
}
