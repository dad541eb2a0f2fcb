package com.fenvilix.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.JourneyStart;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.validation.devicehealth.ValidationHelperClass;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.feature.ValidationFeature;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.validation.views.StepsValidationFragment;
import com.fenvilix.validation.validation.views.ValidationCompletedFragment;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The validation journey past its licence check (refused by the server), from the step the app
 * runs after a passed check: the checks and the condition question; Continue completes the
 * journey, whose screen posts the answers for the test session and then asks for its validation,
 * which the server decides from those answers: eligible, with the partner's link to go on.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class ValidationResultTest {

    @Test
    public void theAnswersPostedValidateTheDevice() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.activatedEarlierWith("4821-7730-1956-0042");
            start.readConfig();
            JourneyStart.waitFor("the licence check", () -> !start.settings.isLicenceKeyValid());
            PlayerActivity player = start.launch(ValidationFeature.ID);
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsValidationFragment);
            JourneyStart.waitFor("the validation checks", () -> new ValidationHelperClass().hasTests(start.app, ValidationTestManager.SHREDPREF_DEVICETESTS));

            ((StepsValidationFragment) player.getFragment()).startChecks();
            start.runChecks(player, true);
            JourneyStart.answer(player, "No");
            JourneyStart.waitFor("the checks done", () -> player.getFragment() instanceof StepsValidationFragment);
            player.findViewById(R.id.nextStepsButton).performClick();

            // POST validation/…/results/{session}/validation with the answer, then GET …/validate.
            JourneyStart.waitFor("the result", () -> player.getFragment() instanceof ValidationCompletedFragment
                    && player.findViewById(R.id.buttonLink).getVisibility() == View.GONE);
            assertEquals(View.VISIBLE, player.findViewById(R.id.submitButton).getVisibility());
            JsonObject result = start.saved().getAsJsonObject("validation").getAsJsonObject("result");
            assertTrue(result.get("Eligible").getAsBoolean());
            assertEquals(String.valueOf(ClientSettings.getValidationTestSessionId(start.app)), result.get("SessionId").getAsString());
            assertEquals("No", result.getAsJsonArray("Answers").get(0).getAsJsonObject().get("Answer").getAsString());
            assertEquals(start.app.getString(R.string.validation__final_punchout_button),
                    ((TextView) player.findViewById(R.id.submitButton)).getText().toString());
            assertEquals(null, JourneyStart.alert());
        }
    }
}
