package com.fenvilix.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.features.license.LicensePinFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.JourneyStart;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.validation.devicehealth.ValidationHelperClass;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.feature.ValidationFeature;
import com.fenvilix.validation.validation.views.StepsValidationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The validation journey from its launch: the feature, switched on by the server's configuration,
 * checks the licence PIN with the server, which refuses it; the next-steps screen gets the
 * device's validation checks and questions, and Start shows the refusal and offers the PIN screen
 * instead of the checks.
 */
@RunWith(AppTestRunner.class)
public class ValidationTest {

    @Test
    public void theChecksWaitForALicenceTheServerRefuses() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.activatedEarlierWith("4821-7730-1956-0042");
            // The configuration enables Validation, whose initialise sends GET licence/{pin}.
            start.readConfig();
            JourneyStart.waitFor("the licence check", () -> !start.settings.isLicenceKeyValid());

            PlayerActivity player = start.launch(ValidationFeature.ID);
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsValidationFragment);
            // GET validation/device/{tag}/config: the checks are stored and the question step shown.
            JourneyStart.waitFor("the validation checks", () -> new ValidationHelperClass().hasTests(start.app, ValidationTestManager.SHREDPREF_DEVICETESTS));
            JourneyStart.waitFor("the questions step", () -> player.findViewById(R.id.nextStepsQuestions).getVisibility() == View.VISIBLE);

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
