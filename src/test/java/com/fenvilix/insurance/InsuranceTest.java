package com.fenvilix.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.views.StepsInsuranceFragment;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The insurance journey (standard flow) from its launch: the next-steps screen gets the device's
 * insurance checks and questions from the server, the licence PIN is checked again with the server,
 * which refuses it, so Start shows the refusal and offers the PIN screen instead of the checks.
 */
@RunWith(AppTestRunner.class)
public class InsuranceTest {

    @Test
    public void theChecksWaitForALicenceTheServerRefuses() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.activatedEarlierWith("4821-7730-1956-0042");
            start.readConfig();

            PlayerActivity player = start.launch(InsuranceFeature.ID);
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsInsuranceFragment);
            // GET insurance/device/{tag}/config: the checks are stored and the question step shown.
            JourneyStart.waitFor("the insurance checks", () -> new HelperClass().hasTests(start.app, InsuranceTestManager.SHREDPREF_DEVICETESTS));
            JourneyStart.waitFor("the questions step", () -> player.findViewById(R.id.nextStepsQuestions).getVisibility() == View.VISIBLE);
            // GET licence/{pin} at launch: the server refuses it.
            JourneyStart.waitFor("the licence check", () -> !start.settings.isLicenceKeyValid());

            TextView button = player.findViewById(R.id.nextStepsButton);
            assertEquals(start.app.getString(R.string.next_steps__start), button.getText().toString());
            button.performClick();

            JourneyStart.waitFor("the refusal", () -> JourneyStart.alert() != null);
            assertEquals(start.app.getString(R.string.registration__wrong_pin_error_message), JourneyStart.alertMessage());
            assertFalse(player.getFragment() instanceof LicensePinFragment);
            JourneyStart.alert().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
            JourneyStart.waitFor("the PIN screen", () -> player.getFragment() instanceof LicensePinFragment);
        }
    }
}
