package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The test library as LibraryTest starts it: the battery test run twice from the list. The list
 * sends the results of the second run to the test session the first run made, and leaves no wait
 * dialog up.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class LibraryRetestTest {

    @Test
    public void aSecondRunsResultsReachTheSession() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            PlayerActivity screen = LibraryTest.openLibrary(d);
            // The first run makes the session; the second run's results go to it.
            for (int run = 0; run < 2; run++) {
                LibraryTest.openRow(d, screen, "DEVICE_BATTERY_HEALTH");
                Waits.idle(Duration.ofSeconds(2));
            }

            List<JsonObject> uploads = d.uploads("results");
            assertEquals(1, uploads.size());
            Set<String> sent = new TreeSet<>();
            for (JsonElement result : uploads.get(0).getAsJsonObject("Body").getAsJsonArray("Results"))
                sent.add(result.getAsJsonObject().get("Name").getAsString());
            assertEquals(Set.of("battery-health", "battery-temperature"), sent);
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
        }
    }
}
