package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.healthchecker.session.types.EvaluationItem;
import com.fenvilix.healthchecker.ui.fragments.tests.ButtonTestFragment;
import com.fenvilix.start.AppTestRunner;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import jaltaria.diagnostics.AllTestResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * Job 7: the all-tests library (diagnostics_lib_demo). The server's configuration enables it; on
 * initialise it fetches the library's test list; its launch shows the all-tests screen, where a
 * tapped row runs that test, whose result reaches the server.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LibraryAllTestsTest {

    @Test
    public void aTestTappedOnTheAllTestsScreenRunsAndItsResultReachesTheServer() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            // The device's configuration from the server enables the feature, which then fetches
            // the library's test list (not the SDK one: no entry says Usdk).
            assertTrue(new GetConfigTask(d.app).doInBackground());
            assertEquals(ConfigFeatureState.ENABLED, Hub.getSettings(d.app).getFeatureState(ConfigFeature.diagnostics_lib_demo));
            SdkTestSettings sdk = new SdkTestSettings(d.app);
            DeviceStart.until("the library's tests", sdk::hasTestConfigsRetrieved);
            assertFalse(sdk.isUsdkEnabled());
            assertEquals("display-touch", sdk.getStoredSdkTestsConfig().get(0).getName());

            // The screen's rows open tests only with a valid licence PIN, which the server
            // replacement never confirms: the test stores what verifyLicencePin stores after the
            // server has confirmed one.
            new SettingsAdapter(d.app).setIsLicenceKeyValid(true);

            assertTrue(Hub.getInstance(d.app).launch("diagnostics_lib_demo"));
            PlayerActivity screen = d.nextPlayer().get();
            DeviceStart.idle(Duration.ofSeconds(1));
            AllTestResultsFragment allTests = (AllTestResultsFragment) screen.getFragment();
            List<EvaluationItem> items = allTests.getSummaryItems();
            int keys = -1;
            for (int i = 0; i < items.size(); i++) {
                if ("DEVICE_BUTTON_ALL".equals(items.get(i).id))
                    keys = i;
            }
            RecyclerView rows = screen.findViewById(R.id.condition_recycler_view);
            rows.scrollToPosition(keys);
            DeviceStart.idle(Duration.ofMillis(300));
            rows.findViewHolderForAdapterPosition(keys).itemView.performClick();
            DeviceStart.idle(Duration.ofMillis(300));

            // The keys test opens at volume up; the user presses it.
            PlayerActivity test = d.nextPlayer().get();
            assertTrue(test.getFragment() instanceof ButtonTestFragment);
            assertTrue(DeviceTestsTest.visibleInstruction(test).startsWith("Press volume up"));
            DeviceTestsTest.press(test, KeyEvent.KEYCODE_VOLUME_UP);

            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            List<JsonObject> uploads = d.uploads("results");
            assertEquals(1, uploads.size());
            assertEquals(d.tag, uploads.get(0).get("TagCode").getAsString());
            JsonObject result = uploads.get(0).getAsJsonObject("Body").getAsJsonArray("Results").get(0).getAsJsonObject();
            assertEquals("button-volume-up", result.get("Name").getAsString());
            assertEquals("PASSED", result.get("Result").getAsString());
        }
    }
}
