package com.fenvilix.healthchecker.lease;

import static org.junit.Assert.assertEquals;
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
 * Job 16 from the Hub's launch of Lease: the lease configuration from the server, the next-steps
 * screen, the device checks and condition questions, and the server's eligibility answer to the
 * assessment.
 */
@RunWith(AppTestRunner.class)
public class LeaseEligibilityTest {

    @Test
    public void aDeviceInGoodConditionIsEligible() throws Exception {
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
            lease.answer("Yes", "Yes");

            // Back on next steps with the checks done; Continue submits the assessment.
            assertTrue(player.getFragment() instanceof LeaseStepsFragment);
            assertEquals(lease.app.getString(R.string.common__continue), LeaseJourney.text(player, R.id.nextStepsButton));
            player.findViewById(R.id.nextStepsButton).performClick();
            LeaseJourney.idle(java.time.Duration.ofSeconds(3));

            assertTrue(player.getFragment() instanceof LeaseCompletedFragment);
            assertEquals(lease.app.getString(R.string.common__next_steps_completed), LeaseJourney.text(player, R.id.screenTitleTxt));
            assertEquals(lease.app.getString(R.string.lease__completed_description), LeaseJourney.text(player, R.id.subTitleText));
            JsonObject validation = lease.validation();
            assertTrue(validation.get("Eligible").getAsBoolean());
            JsonArray assessments = validation.getAsJsonArray("Assessments");
            assertEquals(2, assessments.size());
            assertEquals("lease-screen", assessments.get(0).getAsJsonObject().get("QuestionId").getAsString());
            assertEquals("yes", assessments.get(0).getAsJsonObject().get("Answer").getAsString());
            assertTrue(LeasePrefs.getBoolean(lease.app, "isLeaseUpdateComplete"));
            assertTrue(LeasePrefs.getBoolean(lease.app, "isLeaseEligible"));
        }
    }
}
