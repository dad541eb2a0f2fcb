package com.fenvilix.tradein;

import static org.junit.Assert.assertEquals;

import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonParser;

import jaltaria.trade.TradeTestPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The tests the estimate screen runs in the background: with the cellular and Wi-Fi checks on and
 * the magnetometer check off, the run still ends, is recorded as done, and shows the price.
 */
@RunWith(AppTestRunner.class)
public class TradeInBackgroundTestsTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theBackgroundTestsAreRecordedDoneWhenTheMagnetometerCheckIsOff() throws Exception {
        try (TradeStart start = new TradeStart(TradeStart.operator(folder, t -> {
            for (String name : new String[]{"network-cellular", "network-wifi"})
                t.getAsJsonArray("tests").add(JsonParser.parseString(
                        "{ \"Name\": \"" + name + "\", \"Enabled\": true, \"Base\": true, \"Usdk\": false }"));
        }))) {
            Device.storage();
            PlayerActivity player = start.estimate();
            TradeTestPrefs prefs = new TradeTestPrefs(start.app);
            Waits.until("the background tests", prefs::isBackgroundTestsCompleted);
            assertEquals("\u00a3120", TradeStart.price(player));
        }
    }
}
