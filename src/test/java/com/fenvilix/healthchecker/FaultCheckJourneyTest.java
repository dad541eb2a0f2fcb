package com.fenvilix.healthchecker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.start.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowLooper;

/**
 * Fault check when the server has begun a new journey for the device: the earlier fault check has
 * expired, and a restart begins it again.
 */
@RunWith(AppTestRunner.class)
public class FaultCheckJourneyTest {

    @Test
    public void aNewJourneyFromTheServerEndsTheEarlierFaultCheck() throws Exception {
        try (FaultStart start = new FaultStart()) {
            start.settings.setImei("356938035643809");
            FaultCheckSettings fc = new FaultCheckSettings(start.app);
            // An earlier fault check left its journey behind; the server now gives a new one.
            fc.setFaultCheckJourneyId("FCJ-earlier");
            PlayerActivity player = start.launch("FaultCheck");
            FaultStart.waitFor("the fault-check configuration", () -> fc.getBoolean("journeyIdCalled"));
            ShadowLooper.idleMainLooper();
            TextView expired = player.findViewById(R.id.return_expired_text);
            assertNotNull("no expired-return screen", expired);
            assertEquals("Your session has expired. Please start again.", expired.getText().toString().trim());

            // Restart begins the fault check again on the new journey: the fault form.
            player.findViewById(R.id.return_restart_button).performClick();
            ShadowLooper.idleMainLooper();
            FaultStart.waitFor("the fault form", () -> player.findViewById(R.id.faultCodeSpinner) != null);
            assertTrue(fc.getFaultCheckJourneyId().startsWith("FCJ-"));
            assertNotEquals("FCJ-earlier", fc.getFaultCheckJourneyId());
        }
    }
}
