package com.fenvilix.devicetests;

import static com.fenvilix.devicetests.DeviceTestsTest.press;
import static com.fenvilix.devicetests.DeviceTestsTest.visibleInstruction;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.fragments.IntroFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.TouchTestFragment;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.insurance.webservices.InsuranceTestsWebCall;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.Gson;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * The device tests, launch("DeviceTests", "CONFIGURED_TESTS") under a journey's stored
 * configuration: the insurance checks the server names (display-touch and button-volume-up, stored
 * as the next-steps screen stores them) give the touch test and, behind the buttons intro, the
 * volume up test only.
 */
@RunWith(AppTestRunner.class)
public class ConfiguredTestsTest {

    @Test
    public void onlyTheConfiguredButtonIsTested() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            TestConfigDTO config = new InsuranceTestsWebCall(d.app).requestDeviceTests(d.tag).execute().body();
            new HelperClass().storeInsuranceTestsConfig(d.app, config.getTests(), InsuranceTestManager.SHREDPREF_DEVICETESTS);
            // The insurance journey runs its checks under its own test manager.
            DiagnosticsSession.get(d.app).setTestSessionManager(new InsuranceTestManager(d.app));

            assertTrue(Hub.getInstance(d.app).launch("DeviceTests", "CONFIGURED_TESTS"));
            PlayerActivity player = d.nextPlayer().get();
            player.findViewById(R.id.introButton).performClick();
            Waits.until("the touch test", () -> player.getFragment() instanceof TouchTestFragment);
            player.findViewById(R.id.touch_test_skip_button).performClick();
            Waits.until("the buttons intro", () -> player.getFragment() instanceof IntroFragment);
            player.findViewById(R.id.intro_go_button).performClick();
            Waits.idle(Duration.ofMillis(500));

            assertTrue(visibleInstruction(player).startsWith("Press the volume up button"));
            press(player, KeyEvent.KEYCODE_VOLUME_UP);
            // No volume down or power screen follows: the tests are over.
            assertTrue(player.isFinishing());
        }
    }

    /**
     * Names that share a test (both battery checks, both vertical-lines checks) give that test
     * once.
     */
    @Test
    public void namesSharingATestGiveItOnce() {
        TestConfigDTOBase[] config = new Gson().fromJson("[{\"Name\": \"battery-health\", \"Enabled\": true},"
                + " {\"Name\": \"battery-temperature\", \"Enabled\": true},"
                + " {\"Name\": \"display-coloured-vertical-lines\", \"Enabled\": true},"
                + " {\"Name\": \"display-ghost-images\", \"Enabled\": true}]", TestConfigDTOBase[].class);
        assertEquals(Arrays.asList(TestType.DEVICE_BATTERY_STATUS, TestType.DISPLAY_LCD_VERTICAL_LINES),
                new TestConfigParser().parseConfig(RuntimeEnvironment.getApplication(), Arrays.asList(config)));
    }
}
