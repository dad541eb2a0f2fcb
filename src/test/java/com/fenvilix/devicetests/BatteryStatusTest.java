package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The device tests, launch("DeviceTests", "BATTERYSTATUSTESTONLY"): the battery the phone reports
 * (health good, 47.5 °C, over the 45 °C limit) is shown in the screen's two rows, health passed and
 * temperature failed, and both results reach the server.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class BatteryStatusTest {

    @Test
    public void healthAndTemperatureAreShownAndUploaded() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            d.app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                    .putExtra(BatteryManager.EXTRA_HEALTH, BatteryManager.BATTERY_HEALTH_GOOD)
                    .putExtra(BatteryManager.EXTRA_TEMPERATURE, 475));

            assertTrue(Hub.getInstance(d.app).launch("DeviceTests", "BATTERYSTATUSTESTONLY"));
            PlayerActivity player = d.nextPlayer().get();
            Waits.idle(Duration.ofSeconds(1));

            View health = player.findViewById(R.id.health_result_view);
            assertEquals(d.app.getString(R.string.health_checker__battery_status), text(health, R.id.test_result_title));
            assertEquals(d.app.getString(R.string.health_checker__battery_status_good), text(health, R.id.test_result_text));
            View temp = player.findViewById(R.id.temp_result_view);
            assertEquals(d.app.getString(R.string.health_checker__battery_temperature), text(temp, R.id.test_result_title));
            assertEquals(d.app.getString(R.string.health_checker__fail_value_formatted, "47.5 \u2103"), text(temp, R.id.test_result_text));

            // Each result goes to the server on its own: health first, then temperature.
            assertEquals(1, Device.runJobs(ResultsIntentService.class, 1));
            DeviceTestsTest.assertResult(d, "battery-health", "PASSED");
            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            DeviceTestsTest.assertResult(d, "battery-temperature", "FAILED");
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
