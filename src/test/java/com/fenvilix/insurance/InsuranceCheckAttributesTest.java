package com.fenvilix.insurance;

import static org.junit.Assert.assertEquals;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.views.StepsInsuranceFragment;
import com.fenvilix.start.AppTestRunner;
import com.google.gson.JsonArray;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The insurance journey's next steps keep the checks the server sends when each check's attributes
 * come as an empty list.
 */
@RunWith(AppTestRunner.class)
public class InsuranceCheckAttributesTest {

    @Test
    public void checksWithEmptyAttributesAreKept() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.checks("insurance", checks -> checks.forEach(check -> check.getAsJsonObject().add("Attributes", new JsonArray())));
            start.activatedEarlierWith("4821-7730-1956-0042");
            start.readConfig();

            PlayerActivity player = start.launch(InsuranceFeature.ID);
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsInsuranceFragment);
            // GET insurance/device/{tag}/config: the checks are stored.
            JourneyStart.waitFor("the insurance checks", () -> new HelperClass().hasTests(start.app, InsuranceTestManager.SHREDPREF_DEVICETESTS));
            assertEquals(2, new HelperClass().getStoredTestsConfig(start.app, InsuranceTestManager.SHREDPREF_DEVICETESTS).size());
        }
    }
}
