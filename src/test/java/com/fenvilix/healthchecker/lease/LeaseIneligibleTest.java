package com.fenvilix.healthchecker.lease;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import jaltaria.evaluation.LeasePrefs;
import jaltaria.lease.LeaseCompletedFragment;
import jaltaria.lease.LeaseStepsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

import com.fenvilix.start.AppTestRunner;

/**
 * The lease rule the server applies to the assessment: one condition answer the operator does not
 * count as positive (a cracked screen) makes the device ineligible.
 */
@RunWith(AppTestRunner.class)
public class LeaseIneligibleTest {

    @Test
    public void aCrackedScreenMakesTheDeviceIneligible() throws Exception {
        try (LeaseJourney lease = new LeaseJourney()) {
            // What a real activation leaves behind the next-steps licence check: the licence PIN
            // and the flag that the server found it valid (this server refuses every licence).
            lease.settings.setLicensePin("1234567890123456");
            lease.settings.setIsLicenceKeyValid(true);

            PlayerActivity player = lease.launch();
            // The configuration is fetched and stored; the next-steps screen follows.
            assertTrue(player.getFragment() instanceof LeaseStepsFragment);
            assertTrue(LeasePrefs.getJourneyId(lease.app).startsWith("lease-"));
            player.findViewById(R.id.nextStepsButton).performClick();
            LeaseJourney.idle(java.time.Duration.ofSeconds(1));
            lease.pressButtons();
            lease.answer("No", "Yes");

            // Back on next steps with the checks done; Continue submits the assessment.
            assertTrue(player.getFragment() instanceof LeaseStepsFragment);
            assertEquals(lease.app.getString(R.string.common__continue), LeaseJourney.text(player, R.id.nextStepsButton));
            player.findViewById(R.id.nextStepsButton).performClick();
            LeaseJourney.idle(java.time.Duration.ofSeconds(3));

            assertTrue(player.getFragment() instanceof LeaseCompletedFragment);
            assertEquals(lease.app.getString(R.string.common__next_steps_completed), LeaseJourney.text(player, R.id.screenTitleTxt));
            assertEquals(lease.app.getString(R.string.lease__completed_description), LeaseJourney.text(player, R.id.subTitleText));
            JsonObject validation = lease.validation();
            assertFalse(validation.get("Eligible").getAsBoolean());
            JsonArray assessments = validation.getAsJsonArray("Assessments");
            assertEquals(2, assessments.size());
            assertEquals("lease-screen", assessments.get(0).getAsJsonObject().get("QuestionId").getAsString());
            assertEquals("no", assessments.get(0).getAsJsonObject().get("Answer").getAsString());
            assertTrue(LeasePrefs.getBoolean(lease.app, "isLeaseUpdateComplete"));
            assertFalse(LeasePrefs.getBoolean(lease.app, "isLeaseEligible"));
        }
    }
}
