package com.fenvilix.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvilix.R;
import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.views.FailedFragment;
import com.fenvilix.insurance.views.StepsInsuranceFragment;
import com.fenvilix.start.AppTestRunner;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The standard insurance journey with a button that does not work: of its two checks, volume up
 * is skipped as not working and volume down pressed. The session's uploaded results hold both,
 * the failed one too, so the server does not insure the device and the app shows the failed screen.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class InsuranceFailedCheckTest {

    @Test
    public void aFailedCheckIsNotInsured() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.activatedEarlierWith("4821-7730-1956-0042");
            start.readConfig();
            PlayerActivity player = start.launch(InsuranceFeature.ID);
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsInsuranceFragment);
            JourneyStart.waitFor("the licence check", () -> !start.settings.isLicenceKeyValid());

            start.insuranceChecks(player, false);
            player.findViewById(R.id.nextStepsButton).performClick();

            PlayerActivity status = start.nextScreen();
            JourneyStart.waitFor("the result", () -> status.getFragment() instanceof FailedFragment);
            JsonObject policy = start.saved().getAsJsonObject("insurance").getAsJsonObject("policy");
            assertEquals("FAILED", policy.get("Status").getAsString());
            assertFalse(policy.has("PolicyNumber"));
            List<JsonObject> sessions = Device.uploads(start.store, "results");
            assertEquals(1, sessions.size());
            assertEquals(sessions.get(0).get("Id").getAsString(), policy.get("DeviceSession").getAsString());
            assertEquals(2, sessions.get(0).getAsJsonObject("Body").getAsJsonArray("Results").size());
        }
    }
}
