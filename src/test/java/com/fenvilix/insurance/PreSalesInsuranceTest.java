package com.fenvilix.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.InsuranceFlowParent.CheckPoint;
import com.fenvilix.insurance.presales.PreSalesInsuranceFlow;
import com.fenvilix.insurance.presales.views.PreSalesFinalFragment;
import com.fenvilix.insurance.presales.views.PreSalesStartFragment;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.views.StepsInsuranceFragment;
import com.fenvilix.start.AppTestRunner;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The pre-sales insurance flow (another build's R.string.insurance_flow), started as
 * InsuranceFeature starts it: the start screen shows the server's price; its next steps run past
 * the licence check (the device has no valid licence), from the step the app runs after a passed
 * check; the final screen, which the pre-sales next steps open, sends the condition answers for
 * the test session and shows the offer the server made from them.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class PreSalesInsuranceTest {

    @Test
    public void theAnswersGetThePrice() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.readConfig();
            assertFalse(start.settings.isLicenceKeyValid());
            // InsuranceFeature.launchPreSalesInsurance with no scene.
            assertTrue(new PreSalesInsuranceFlow(start.app).run());
            PlayerActivity player = start.nextScreen();
            JourneyStart.waitFor("the start screen", () -> player.getFragment() instanceof PreSalesStartFragment);
            // GET insurance/sales/device/{tag}/price, then the checks and questions.
            JourneyStart.waitFor("the price", () -> ((TextView) player.findViewById(R.id.initialValue)).getText().toString().startsWith("$7.5/"));
            player.findViewById(R.id.submitButton).performClick();
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsInsuranceFragment);

            start.insuranceChecks(player, true);

            // What the pre-sales next steps run once the checks are done.
            player.nav().cancel();
            new PreSalesInsuranceFlow(start.app).run(CheckPoint.PreSalesFinalScene);
            PlayerActivity last = start.nextScreen();
            JourneyStart.waitFor("the offer", () -> last.getFragment() instanceof PreSalesFinalFragment
                    && !ClientSettings.getKeyValue(start.app, "insurance_final_value", "").isEmpty());
            assertEquals(View.VISIBLE, last.findViewById(R.id.presales_eligible_layout).getVisibility());
            JsonObject offer = start.saved().getAsJsonObject("insurance").getAsJsonObject("offer");
            assertTrue(offer.get("Eligible").getAsBoolean());
            assertEquals(String.valueOf(ClientSettings.getInsuranceTestSessionId(start.app)), offer.get("SessionId").getAsString());
            assertEquals("Yes", offer.getAsJsonArray("Answers").get(0).getAsJsonObject().get("Answer").getAsString());
            String price = ((TextView) last.findViewById(R.id.initialValue)).getText().toString();
            assertTrue(price, price.startsWith("$7.5/"));
            assertEquals(price, ClientSettings.getKeyValue(start.app, "insurance_final_value", ""));
        }
    }
}
