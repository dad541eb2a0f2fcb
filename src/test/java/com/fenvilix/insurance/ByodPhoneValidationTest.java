package com.fenvilix.insurance;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.webservices.core.v5.device.ReadDeviceService;
import com.fenvilix.insurance.byodflow.PhoneValidationFlow;
import com.fenvilix.insurance.views.StepsInsuranceFragment;
import com.fenvilix.phonevalidation.PhoneSteps;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

/**
 * The insurance flow for a phone brought by its owner (InsuranceFeature's "byod" flow) opens with
 * phone validation: the number, the code the server sends (after one wrong code), and only with the
 * number verified at the server the insurance next steps.
 */
@RunWith(AppTestRunner.class)
public class ByodPhoneValidationTest {

    @Test
    public void theNextStepsFollowTheVerifiedNumber() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.activatedEarlierWith("4821-7730-1956-0042");

            // As InsuranceFeature.launch starts the flow when R.string.insurance_flow is "byod".
            assertTrue(new PhoneValidationFlow(start.app).run());
            Intent intent = Shadows.shadowOf(start.app).getNextStartedActivity();
            PlayerActivity player = Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
            PhoneSteps.verify(player, start.server, "07700900123");

            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsInsuranceFragment);
            String tag = Hub.getSettings(start.app).getTagCode();
            assertTrue(new ReadDeviceService(start.app).get(tag).execute().body().getPhoneNumberVerified());
        }
    }
}
