package com.fenvilix.healthchecker.lease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.InhanceHttpV2.tasks.TagCodeTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.ui.fragments.tests.ButtonTestFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.function.Consumer;

import jaltaria.evaluation.LeasePrefs;
import jaltaria.lease.EmployeeSignInFragment;
import jaltaria.lease.LeaseCompletedFragment;
import jaltaria.lease.LeaseStepsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * The lease flow from the Hub's launch of Lease: the lease configuration from the server, the store
 * agent's sign-in with the address the operator knows, and the next-steps screen; the feature's
 * own check of the licence PIN, made when the server's config enables Lease, is refused by the
 * server, so Start stops at the licence dialog. Behind that check: the device check and the two
 * condition questions, then the final screen with the server's eligibility answer.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LeaseEligibilityTest {

    @Test
    public void aSignedInAgentsAssessmentInGoodConditionIsEligible() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsAdapter settings = new SettingsAdapter(app);
        // The operator's data with Lease enabled in the device config; what the server stores is
        // kept in a file read back below.
        Path store = Files.createTempFile("lease-store", ".json");
        Files.delete(store);
        StubServer server = startWithLease(store, data -> { });
        try {
            Device.online(app);
            // The phone's storage (the session's usage summary reads it): 64 GB, a quarter free.
            Device.storage();
            settings.setServerUrl(server.baseUrl());
            // What a finished registration leaves: the checkpoint, the device registered with the
            // server (tag code and keys), the customer settings' agent sign-in; and what a real
            // licence activation leaves (LicensePinFragment): the PIN, the licence response and
            // the valid flag.
            RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
            assertTrue(new TagCodeTask(app).doInBackground(new ITaskHandler() { }));
            settings.setRegistered(true);
            settings.setGatherAgentId(true);
            settings.setLicenceResponse("{\"Pin\":\"1234567890123456\"}");
            settings.setIsLicenceKeyValid(true);
            settings.setLicensePin("1234567890123456");

            // The server's config enables Lease and the features initialise: LeaseFeature checks
            // the PIN again with the server, which refuses it (403).
            assertTrue(new GetConfigTask(app).doInBackground());
            assertTrue("the licence re-check's answer", Device.waitFor(() -> !settings.isLicenceKeyValid(), 15_000));

            assertTrue(Hub.getInstance(app).launch(ConfigFeature.Lease.toString()));
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertNotNull("no screen opened", intent);
            ActivityController<PlayerActivity> screen = Robolectric.buildActivity(PlayerActivity.class, intent).setup();
            PlayerActivity player = screen.get();
            Waits.until("the agent sign-in", () -> player.getFragment() instanceof EmployeeSignInFragment);
            String tag = settings.getTagCode();
            assertEquals(saved(store).getAsJsonObject("devices").getAsJsonObject(tag).get("leaseJourneyId").getAsString(),
                    LeasePrefs.getJourneyId(app));

            // The e-mail sign-in takes an address, not an id; the operator's agent address signs in.
            EditText agent = player.findViewById(R.id.employee_id_field);
            agent.setText("E1001");
            assertFalse(player.findViewById(R.id.employee_sign_in).isEnabled());
            agent.setText("agent@store.example");
            player.findViewById(R.id.employee_sign_in).performClick();
            Waits.until("the next-steps screen", () -> player.getFragment() instanceof LeaseStepsFragment);
            assertEquals("agent@store.example", saved(store).getAsJsonObject("devices").getAsJsonObject(tag).get("storeAgent").getAsString());

            // Start: the licence refusal with Enter PIN; Cancel closes it and nothing starts.
            player.findViewById(R.id.nextStepsButton).performClick();
            Waits.idle(Duration.ofSeconds(1));
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(com.fenvilix.R.string.registration__pin_required),
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertTrue(player.getFragment() instanceof LeaseStepsFragment);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

            // Behind the licence check: the check the lease configures (volume up), its results
            // uploaded by the device, then the two condition questions.
            ((LeaseStepsFragment) player.getFragment()).startChecks();
            Waits.idle(Duration.ofSeconds(1));
            player.findViewById(R.id.intro_go_button).performClick();
            Waits.until("the button check", () -> player.getFragment() instanceof ButtonTestFragment);
            while (player.getFragment() instanceof ButtonTestFragment) {
                String instruction = ((TextView) player.getFragment().getView().findViewById(R.id.test_instructions)).getText().toString();
                if (instruction.startsWith("Press the volume up button")) {
                    press(player, KeyEvent.KEYCODE_VOLUME_UP);
                } else if (instruction.startsWith("Press the volume down button")) {
                    press(player, KeyEvent.KEYCODE_VOLUME_DOWN);
                } else {
                    // The power button turns the screen off, and the screen comes back.
                    app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
                    Waits.idle(Duration.ofMillis(300));
                    screen.pause().resume();
                    Waits.idle(Duration.ofSeconds(3));
                }
            }
            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            for (String answer : new String[] {"Yes", "Yes"}) {
                View button = Device.findText(player.getFragment().getView(), answer);
                assertNotNull("no answer " + answer, button);
                button.performClick();
                Waits.idle(Duration.ofSeconds(1));
            }

            // Back on next steps with the checks done; Continue submits the assessment.
            assertTrue(player.getFragment() instanceof LeaseStepsFragment);
            assertEquals(app.getString(R.string.common__continue), ((TextView) player.findViewById(R.id.nextStepsButton)).getText().toString());
            player.findViewById(R.id.nextStepsButton).performClick();
            Waits.until("the final screen", () -> player.getFragment() instanceof LeaseCompletedFragment);
            TextView title = player.findViewById(R.id.screenTitleTxt);
            Waits.until("the server's answer", () -> title.getText().length() > 0);
            assertEquals(app.getString(R.string.common__next_steps_completed), title.getText().toString());
            assertEquals(app.getString(R.string.lease__completed_description), ((TextView) player.findViewById(R.id.subTitleText)).getText().toString());

            JsonObject db = saved(store);
            JsonObject validation = db.getAsJsonObject("devices").getAsJsonObject(tag).getAsJsonObject("leaseValidation");
            assertTrue(validation.get("Eligible").getAsBoolean());
            assertTrue(LeasePrefs.getBoolean(app, "isLeaseEligible"));
            JsonArray assessments = validation.getAsJsonArray("Assessments");
            assertEquals(2, assessments.size());
            assertEquals("yes", assessments.get(1).getAsJsonObject().get("Answer").getAsString());
            // The validation names the test session of the uploaded check results.
            for (JsonElement upload : db.getAsJsonObject("uploads").asMap().values()) {
                if ("results".equals(upload.getAsJsonObject().get("Kind").getAsString()))
                    assertEquals(upload.getAsJsonObject().get("Id").getAsString(), validation.get("SessionId").getAsString());
            }
        } finally {
            server.stop();
        }
    }

    /**
     * The server replacement on the operator's data with Lease enabled in the device config and
     * the given change made to it, keeping what it stores in the given file.
     */
    static StubServer startWithLease(Path store, Consumer<JsonObject> change) throws Exception {
        Path operator = Files.createTempFile("lease-operator", ".json");
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/data/operator.json"))).getAsJsonObject();
        for (JsonElement c : data.getAsJsonArray("components")) {
            if ("Lease".equals(c.getAsJsonObject().get("Name").getAsString()))
                c.getAsJsonObject().addProperty("Enabled", true);
        }
        change.accept(data);
        Files.writeString(operator, data.toString());
        return StubServer.start(0, operator, store);
    }

    private static JsonObject saved(Path store) throws Exception {
        return JsonParser.parseString(Files.readString(store, StandardCharsets.UTF_8)).getAsJsonObject();
    }

    private static void press(PlayerActivity player, int key) throws InterruptedException {
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        Waits.idle(Duration.ofSeconds(3));
    }
}
