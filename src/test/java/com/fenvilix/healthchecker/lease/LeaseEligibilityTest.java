package com.fenvilix.healthchecker.lease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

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
import com.fenvilix.start.AppTestRunner;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import jaltaria.evaluation.LeasePrefs;
import jaltaria.lease.LeaseStepsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/**
 * Job 16 from the Hub's launch of Lease: the lease configuration from the server and the next-steps
 * screen; the feature's own check of the licence PIN, made when the server's config enables Lease,
 * is refused by the server, so Start stops at the licence dialog and nothing is assessed.
 */
@RunWith(AppTestRunner.class)
public class LeaseEligibilityTest {

    @Test
    public void startStopsAtTheRefusedLicence() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SettingsAdapter settings = new SettingsAdapter(app);
        // The operator's data with Lease enabled in the device config; what the server stores is
        // kept in a file read back below.
        Path operator = Files.createTempFile("lease-operator", ".json");
        Path store = Files.createTempFile("lease-store", ".json");
        Files.delete(store);
        JsonObject data = JsonParser.parseString(Files.readString(Path.of("stubs/data/operator.json"))).getAsJsonObject();
        for (JsonElement c : data.getAsJsonArray("components")) {
            if ("Lease".equals(c.getAsJsonObject().get("Name").getAsString()))
                c.getAsJsonObject().addProperty("Enabled", true);
        }
        Files.writeString(operator, data.toString());
        StubServer server = StubServer.start(0, operator, store);
        try {
            Device.online(app);
            settings.setServerUrl(server.baseUrl());
            // What a finished registration leaves: the checkpoint, the device registered with the
            // server (tag code and keys); and what a real licence activation leaves
            // (LicensePinFragment): the PIN, the licence response and the valid flag.
            RegistrationFlow.get(app).setState(RegistrationFlow.CheckPoint.Home);
            assertTrue(new TagCodeTask(app).doInBackground(new ITaskHandler() { }));
            settings.setRegistered(true);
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
            PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
            assertTrue("the next-steps screen", Device.waitFor(() -> player.getFragment() instanceof LeaseStepsFragment, 15_000));

            // The server was asked for the device's lease config (its journey id is the server's).
            String tag = settings.getTagCode();
            JsonObject device = saved(store).getAsJsonObject("devices").getAsJsonObject(tag);
            assertEquals(device.get("leaseJourneyId").getAsString(), LeasePrefs.getJourneyId(app));

            // Start: the licence refusal with Enter PIN; no checks start and nothing is validated.
            player.findViewById(R.id.nextStepsButton).performClick();
            Device.waitFor(() -> false, 1000);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertNotNull("no licence dialog", dialog);
            assertTrue(dialog.isShowing());
            assertEquals(app.getString(com.fenvilix.R.string.registration__pin_required),
                    ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
            assertTrue(player.getFragment() instanceof LeaseStepsFragment);
            assertNull(shadowOf(app).getNextStartedActivity());
            JsonObject db = saved(store);
            assertFalse(db.getAsJsonObject("devices").getAsJsonObject(tag).has("leaseValidation"));
            for (JsonElement upload : db.getAsJsonObject("uploads").asMap().values())
                assertFalse("leaseValidation".equals(upload.getAsJsonObject().get("Kind").getAsString()));
        } finally {
            server.stop();
        }
    }

    private static JsonObject saved(Path store) throws Exception {
        return JsonParser.parseString(Files.readString(store, StandardCharsets.UTF_8)).getAsJsonObject();
    }
}
