package com.fenvilix.insurance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.insurance.InsuranceFlowParent.CheckPoint;
import com.fenvilix.insurance.feature.InsuranceFeature;
import com.fenvilix.insurance.utils.ClientSettings;
import com.fenvilix.insurance.views.InsuranceStatusNavigationFragment;
import com.fenvilix.insurance.views.StatusCompleteFragment;
import com.fenvilix.insurance.views.StepsInsuranceFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonObject;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The standard insurance journey past its licence check (refused by the server), from the step
 * the app runs after a passed check: the checks, whose results the app uploads, and the condition
 * question; Continue sends the test session, and the server insures the device from that
 * session's results. The result screen shows the policy and the device's phone number.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class InsuranceResultTest {

    @Test
    public void passedChecksInsureTheDevice() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            // The phone number the registration's phone verification left.
            new RegSettings(start.app).setDevicePhoneNo("07700900123");
            start.activatedEarlierWith("4821-7730-1956-0042");
            start.readConfig();
            PlayerActivity player = start.launch(InsuranceFeature.ID);
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsInsuranceFragment);
            JourneyStart.waitFor("the licence check", () -> !start.settings.isLicenceKeyValid());

            start.insuranceChecks(player, true);
            TextView button = player.findViewById(R.id.nextStepsButton);
            assertEquals(start.app.getString(R.string.common__continue), button.getText().toString());
            button.performClick();

            // POST insurance/device/{tag}/tests with the uploaded session; the status screen
            // reads the status and shows the result.
            PlayerActivity status = start.nextScreen();
            JourneyStart.waitFor("the result", () -> status.getFragment() instanceof StatusCompleteFragment);
            JsonObject policy = start.saved().getAsJsonObject("insurance").getAsJsonObject("policy");
            assertEquals("INSURED", policy.get("Status").getAsString());
            assertEquals(String.valueOf(ClientSettings.getInsuranceTestSessionId(start.app)), policy.get("DeviceSession").getAsString());
            String number = policy.get("PolicyNumber").getAsString();
            assertEquals(number, ((TextView) status.findViewById(R.id.policynumberTextView)).getText().toString());
            assertEquals("*******0123", ((TextView) status.findViewById(R.id.phoneNumberTextView)).getText().toString());
            assertFalse(start.settings.isLicenceKeyValid());

            InsuranceStatusNavigationFragment left;
            // Shown again with a server that takes GET …/poll and never answers; the user leaves
            // the status screen, then the call fails, and the app goes on without a crash.
            try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                start.settings.setServerUrl(start.server.baseUrl().replace(":" + start.server.port(), ":" + silent.getLocalPort()));
                assertTrue(new InsuranceFlow(start.app).run(CheckPoint.Eligibility));
                left = (InsuranceStatusNavigationFragment) start.nextScreen().getFragment();
                start.screen.pause().stop().destroy();
                silent.close();
                Waits.idle(Duration.ofSeconds(2));
            }

            // The last test session sent from the screen the user left: its answer, and then a
            // failure, come after it is gone, and the app goes on without a crash.
            start.settings.setServerUrl(start.server.baseUrl());
            left.requestNewTestSessionID();
            Waits.idle(Duration.ofSeconds(2));
            try (ServerSocket silent = new ServerSocket(0, 50, InetAddress.getLoopbackAddress())) {
                start.settings.setServerUrl(start.server.baseUrl().replace(":" + start.server.port(), ":" + silent.getLocalPort()));
                left.requestNewTestSessionID();
                silent.close();
                Waits.idle(Duration.ofSeconds(2));
            }
        }
    }
}
