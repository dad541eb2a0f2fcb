package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;

import androidx.recyclerview.widget.RecyclerView;

import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import jaltaria.diagnostics.AllTestResultsFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The all-tests library, behind its licence check: with what AllTestResultsFragment's
 * verifyLicencePin stores after the server accepted the PIN (the licence response and the valid
 * flag), the list opens its tests; the battery status row runs the battery test, and its result
 * reaches the server.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LibraryTest {

    @Test
    public void aTappedTestsResultReachesTheServer() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            PlayerActivity screen = openLibrary(d);
            assertNull(ShadowDialog.getLatestDialog());

            PlayerActivity test = openRow(d, screen, "DEVICE_BATTERY_HEALTH");
            Waits.idle(Duration.ofSeconds(2));
            assertTrue(Device.findText(test.findViewById(R.id.health_result_view),
                    d.app.getString(R.string.health_checker__battery_status_good)) != null);

            // The list sends the result as it comes; the queued upload then updates the same set.
            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            DeviceTestsTest.assertResult(d, "battery-health", "PASSED");
        }
    }

    /**
     * Opens the list from the Hub, behind its licence check, with the battery good and at 30 °C.
     */
    static PlayerActivity openLibrary(DeviceStart d) throws Exception {
        new GetConfigTask(d.app).doInBackground();
        Waits.until("the library's tests", new SdkTestSettings(d.app)::hasTestConfigsRetrieved);
        // The PIN as the licence capture stores it, and what verifyLicencePin stores once the
        // server has accepted it.
        SettingsAdapter settings = new SettingsAdapter(d.app);
        settings.setLicensePin("4471");
        settings.setLicenceResponse("{\"Pin\":\"4471\"}");
        settings.setIsLicenceKeyValid(true);
        d.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                .putExtra(BatteryManager.EXTRA_TEMPERATURE, 300));

        assertTrue(Hub.getInstance(d.app).launch("diagnostics_lib_demo"));
        PlayerActivity screen = d.nextPlayer().get();
        Waits.idle(Duration.ofSeconds(1));
        return screen;
    }

    /** Taps the list's row of the given evaluation item and returns the screen it opens. */
    static PlayerActivity openRow(DeviceStart d, PlayerActivity screen, String id) throws Exception {
        AllTestResultsFragment list = (AllTestResultsFragment) screen.getFragment();
        int row = 0;
        while (!list.evaluationItems.get(row).id.equals(id))
            row++;
        RecyclerView rows = screen.findViewById(R.id.condition_recycler_view);
        rows.scrollToPosition(row);
        Waits.idle(Duration.ofMillis(300));
        rows.findViewHolderForAdapterPosition(row).itemView.performClick();
        return d.nextPlayer().get();
    }
}
