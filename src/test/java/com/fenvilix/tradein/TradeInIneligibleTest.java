package com.fenvilix.tradein;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.healthchecker.R;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import jaltaria.tradein2.IneligibleEstimateFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * An operator that pays nothing for this device: its estimate comes back ineligible, and the
 * trade-in shows the ineligible screen instead of a price.
 */
@RunWith(AppTestRunner.class)
public class TradeInIneligibleTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aDeviceWithNoTradeInValueIsToldItIsIneligible() throws Exception {
        try (TradeStart start = new TradeStart(TradeStart.operator(folder, t -> t.getAsJsonObject("prices").addProperty("default", 0)))) {
            assertTrue(Hub.getInstance(start.app).launch("TradeIn"));
            PlayerActivity player = start.follow();

            Waits.until("the ineligible screen", () -> player.getFragment() instanceof IneligibleEstimateFragment
                    && TradeStart.shown(player, R.id.tradein_ineligible_text) != null);
            assertNull(TradeStart.price(player));
        }
    }
}
