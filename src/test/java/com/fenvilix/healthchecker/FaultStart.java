package com.fenvilix.healthchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.FaultServicesController;
import com.google.gson.JsonObject;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The start of the fault-check and recommendations tests: a device registered with the stand-in
 * server (on a free port, keeping what it stores in a file the tests read back), whose
 * configuration, read from that server as the app reads it, enables the features. Tests that go
 * through the fault check declare {@code @Config(shadows = Device.QueuedJobs.class)}: the device
 * runs the results uploads the app queues.
 */
final class FaultStart implements AutoCloseable {

    final Application app = RuntimeEnvironment.getApplication();
    final SettingsAdapter settings = new SettingsAdapter(app);
    final StubServer server;
    final Path store;

    FaultStart() throws Exception {
        Device.online(app);
        // The phone's storage (the test session's usage summary reads it): 64 GB, a quarter free.
        Device.storage();
        store = Files.createTempFile("fault-store", ".json");
        Files.delete(store);
        server = StubServer.start(0, Path.of("stubs/data/operator.json"), store);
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

    /**
     * The fault form launched from the Hub and filled in with the server's fault code at the given
     * place in the list, once the feature's licence check, two seconds after the launch, has been
     * refused by the server. The device's IMEI and the licence are as the app keeps them after the
     * identifier capture and a verified PIN.
     */
    PlayerActivity filledForm(int code) throws InterruptedException {
        settings.setImei("356938035643809");
        settings.setLicensePin("1234567890123456");
        settings.setIsLicenceKeyValid(true);
        PlayerActivity player = launch("FaultCheck");
        FaultCheckSettings fc = new FaultCheckSettings(app);
        waitFor("the fault-check configuration", () -> fc.getBoolean("journeyIdCalled"));
        ShadowLooper.idleMainLooper();
        ((Spinner) player.findViewById(R.id.faultCodeSpinner)).setSelection(code);
        ShadowLooper.idleMainLooper();
        ((EditText) player.findViewById(R.id.issueText)).setText("The battery is empty by noon");
        player.findViewById(R.id.purchaseDateText).performClick();
        ShadowLooper.idleMainLooper();
        DialogFragment picker = (DialogFragment) player.getSupportFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog date = (DatePickerDialog) picker.getDialog();
        date.updateDate(2025, 2, 14);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        waitFor("the licence check", () -> !settings.isLicenceKeyValid());
        return player;
    }

    /**
     * Behind the licence check: what the form does once a check has passed
     * (FaultFormFragment.submitForm), the report it sends, the test the fault code links to (the
     * battery status, whose results the device uploads), and the screen the outcome opens.
     */
    PlayerActivity submitted(PlayerActivity form) throws Exception {
        new FaultCheckSettings(app).setFaultDescription(((EditText) form.findViewById(R.id.issueText)).getText().toString());
        FaultServicesController.submitForm(form);
        PlayerActivity test = next();
        Device.runJobs(ResultsIntentService.class);
        test.findViewById(R.id.continue_button).performClick();
        return next();
    }

    /** Waits for the next screen the app asks for and opens it. */
    PlayerActivity next() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor("the next screen", () -> (next[0] = Shadows.shadowOf(app).getNextStartedActivity()) != null);
        assertEquals(PlayerActivity.class.getName(), next[0].getComponent().getClassName());
        PlayerActivity activity = Robolectric.buildActivity(PlayerActivity.class, next[0]).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /** The uploads of the given kind the server has stored, oldest first. */
    List<JsonObject> uploads(String kind) throws Exception {
        return Device.uploads(store, kind);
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

    @Override
    public void close() throws Exception {
        server.stop();
        Files.deleteIfExists(store);
    }
}
