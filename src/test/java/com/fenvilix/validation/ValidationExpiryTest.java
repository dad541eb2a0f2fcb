package com.fenvilix.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.fenvilix.R;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.JourneyStart;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.validation.devicehealth.ValidationHelperClass;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.feature.ValidationFeature;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.validation.views.StepsValidationFragment;
import com.fenvilix.validation.validation.views.ValidationExpiredFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * A validation journey the server no longer names in the device's configuration has expired: the
 * app shows the expired screen, and Repeat starts the server's journey.
 */
@RunWith(AppTestRunner.class)
public class ValidationExpiryTest {

    @Test
    public void aJourneyTheServerNoLongerNamesHasExpired() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.readConfig();
            // The id an earlier validation journey's configuration left, where the next-steps
            // screen stores it.
            ClientSettings.setValidationJourneyId(start.app, "0d1e-77-4a21f0");
            Hub.getSettings(start.app).setJourneyId("0d1e-77-4a21f0");

            PlayerActivity player = start.launch(ValidationFeature.ID);
            // GET validation/device/{tag}/config names another journey.
            JourneyStart.waitFor("the expired screen", () -> player.getFragment() instanceof ValidationExpiredFragment);
            assertTrue(ClientSettings.getKeyValue(start.app, ClientSettings.VALIDATION_JOURNEY_ID_EXPIRED));
            String journey = Hub.getSettings(start.app).getJourneyId();
            assertNotEquals("0d1e-77-4a21f0", journey);

            // Repeat starts the new journey: its checks are fetched again and kept under its id.
            player.findViewById(R.id.repeatButton).performClick();
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsValidationFragment);
            JourneyStart.waitFor("the validation checks", () -> new ValidationHelperClass().hasTests(start.app, ValidationTestManager.SHREDPREF_DEVICETESTS));
            assertFalse(ClientSettings.getKeyValue(start.app, ClientSettings.VALIDATION_JOURNEY_ID_EXPIRED));
            assertEquals(journey, Hub.getSettings(start.app).getJourneyId());
        }
    }
}
