package com.fenvilix.insurance;

import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.presales.PreSalesInsuranceFlow;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.views.StepsInsuranceFragment;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The pre-sales insurance flow for an operator whose journey has condition questions and no
 * checks: the start screen shows the price, takes the journey's configuration and goes on to the
 * next steps.
 */
@RunWith(AppTestRunner.class)
public class PreSalesNoChecksTest {

    @Test
    public void aJourneyWithNoChecksGoesOn() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.readConfig();
            start.checks("insurance", checks -> { while (checks.size() > 0) checks.remove(0); });
            // InsuranceFeature.launchPreSalesInsurance with no scene.
            assertTrue(new PreSalesInsuranceFlow(start.app).run());
            PlayerActivity player = start.nextScreen();
            JourneyStart.waitFor("the price", () -> ((TextView) player.findViewById(R.id.initialValue)).getText().toString().startsWith("$7.5/"));
            // GET insurance/device/{tag}/config follows the price.
            JourneyStart.waitFor("the journey's configuration", () -> ClientSettings.getInsuranceJourneyId(start.app) != null);
            player.findViewById(R.id.submitButton).performClick();
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsInsuranceFragment);
        }
    }
}
