package com.fenvilix.devicetests;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;

import androidx.appcompat.app.AlertDialog;

import com.fenvilix.features.Device;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.upload.dto.UsageSummary;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * One single device test, launch("DeviceTests", "BUTTONTESTSONLY"). The user presses
 * power, volume up and volume down as the screens ask; each result goes into DiagnosticsSession
 * and ResultsIntentService sends it to the server (a new result set, then updates of it).
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class DeviceTestsTest {

    @Test
    public void buttonTestsPassAndReachTheServer() throws Exception {
        try (DeviceStart d = new DeviceStart()) {
            assertTrue(Hub.getInstance(d.app).launch("DeviceTests", "BUTTONTESTSONLY"));
            ActivityController<PlayerActivity> screen = d.nextPlayer();
            PlayerActivity player = screen.get();
            assertTrue(visibleInstruction(player).startsWith("Press the power button"));

            // The power button turns the screen off, and the screen comes back.
            d.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            Waits.idle(Duration.ofMillis(300));
            screen.pause().resume();
            Waits.idle(Duration.ofSeconds(3));
            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            assertResult(d, "button-power", "PASSED");
            long resultId = d.uploads("results").get(0).get("Id").getAsLong();

            // Volume up, then volume down, on the screens that follow; each updates the same set.
            assertTrue(visibleInstruction(player).startsWith("Press the volume up button"));
            press(player, KeyEvent.KEYCODE_VOLUME_UP);
            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            assertResult(d, "button-volume-up", "PASSED");
            assertTrue(visibleInstruction(player).startsWith("Press the volume down button"));
            press(player, KeyEvent.KEYCODE_VOLUME_DOWN);
            assertEquals(1, Device.runJobs(ResultsIntentService.class));
            assertResult(d, "button-volume-down", "PASSED");
            assertEquals(resultId, d.uploads("results").get(0).get("Id").getAsLong());

            // The session holds all three, and the play ends.
            UsageSummary summary = DiagnosticsSession.get(d.app).getUsageResults();
            assertEquals("PASS", summary.getPowerButtonFunctional());
            assertEquals("PASS", summary.getVolumeUpButtonFunctional());
            assertEquals("PASS", summary.getVolumeDownButtonFunctional());
            assertTrue(player.isFinishing());
            assertTrue(shadowOf(d.app).getBroadcastIntents().stream()
                    .anyMatch(i -> "com.fenvilix.healthchecker.BUTTON_TESTS_COMPLETE".equals(i.getAction())));
        }
    }

    static void press(PlayerActivity player, int key) throws InterruptedException {
        assertTrue(player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key)));
        player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
        Waits.idle(Duration.ofSeconds(3));
    }

    /** The latest result of the one session the server holds for this device, as the last upload left it. */
    static void assertResult(DeviceStart d, String name, String state) throws Exception {
        List<JsonObject> uploads = d.uploads("results");
        assertEquals(1, uploads.size());
        assertEquals(d.tag, uploads.get(0).get("TagCode").getAsString());
        JsonArray results = uploads.get(0).getAsJsonObject("Body").getAsJsonArray("Results");
        JsonObject result = results.get(results.size() - 1).getAsJsonObject();
        assertEquals(name, result.get("Name").getAsString());
        assertEquals(state, result.get("Result").getAsString());
    }

    /** The instruction on the button test page the player shows now. */
    static String visibleInstruction(PlayerActivity player) {
        android.view.View page = player.getFragment().getView();
        return ((android.widget.TextView) page.findViewById(R.id.test_instructions)).getText().toString().trim();
    }

    static String message(AlertDialog dialog) {
        return ((android.widget.TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
