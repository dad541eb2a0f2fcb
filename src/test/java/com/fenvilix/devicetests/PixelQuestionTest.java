package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTOBase;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.ui.fragments.pixeltest.PixelQuestionFragment;
import com.fenvilix.insurance.devicehealth.HelperClass;
import com.fenvilix.insurance.devicehealth.InsuranceTestManager;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The dead pixel test under a journey's configuration that names only display-pixel: after
 * the colours, the question shows before the answer, and Yes (a clean screen) reaches the server
 * as PASSED.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class PixelQuestionTest {

    @Test
    public void theQuestionShowsFirstAndYesPasses() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            PlayerActivity player = startPixelTest(d).get();
            player.findViewById(R.id.introButton).performClick();
            Waits.until("the pixel question", () -> player.getFragment() instanceof PixelQuestionFragment);

            View page = player.getFragment().getView();
            TextView question = page.findViewById(R.id.captionText);
            assertTrue(question.isShown());
            assertEquals("Was the screen free of any dots or lines?", question.getText().toString());
            page.findViewById(R.id.positiveBtn).performClick();
            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            DeviceTestsTest.assertResult(d, "display-pixel", "PASSED");
        }
    }

    /** The device tests under a configuration that names only display-pixel, on their intro. */
    static ActivityController<PlayerActivity> startPixelTest(DeviceStart d) throws Exception {
        TestConfigDTOBase pixels = new TestConfigDTOBase();
        pixels.setName("display-pixel");
        pixels.setEnabled(true);
        new HelperClass().storeInsuranceTestsConfig(d.app, List.of(pixels), InsuranceTestManager.SHREDPREF_DEVICETESTS);
        DiagnosticsSession.get(d.app).setTestSessionManager(new InsuranceTestManager(d.app));

        assertTrue(Hub.getInstance(d.app).launch("DeviceTests", "CONFIGURED_TESTS"));
        return d.nextPlayer();
    }
}
