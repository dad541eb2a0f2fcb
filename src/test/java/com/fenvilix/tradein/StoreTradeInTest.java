package com.fenvilix.tradein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;
import com.fenvilix.healthchecker.ui.fragments.IntroFragment;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonParser;

import java.nio.file.Path;

import jaltaria.tradein2.StoreQuoteFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

/**
 * Store trade-in (StoreTradeInFlow, which TradeInFeature.launch queues when the build sets
 * isStoreTradeInFlow): after the providers and the tests config, the tests intro's go runs the
 * journey's tests and the condition question, and the store quote shows the server's quote.
 */
@RunWith(AppTestRunner.class)
public class StoreTradeInTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void theTestsRunAfterTheIntroAndTheStoreQuoteFollows() throws Exception {
        // An operator that takes devices in its stores (a RETAIL channel) and lists only the
        // vibration check, for which the app's own test screens have none (the diagnostics SDK
        // runs it): the tests play is its condition question.
        Path file = TradeStart.operator(folder, t -> {
            t.getAsJsonArray("providers").get(0).getAsJsonObject().getAsJsonArray("Channels").get(0).getAsJsonObject()
                    .addProperty("Type", "RETAIL");
            t.add("tests", JsonParser.parseString("[{\"Name\": \"device-vibration\", \"Enabled\": true}]"));
        });
        try (TradeStart start = new TradeStart(file)) {
            PlayerActivity player = start.storeFlow();
            // The intro asks for the estimate; the user reads it while the answer comes back.
            Waits.until("the tests intro", () -> player.getFragment() instanceof IntroFragment
                    && TradeManager.get(start.app).hasEstimate());
            player.findViewById(R.id.intro_go_button).performClick();

            TradeStart.tap(player, "Cracked");
            Waits.until("the store quote", () -> player.getFragment() instanceof StoreQuoteFragment
                    && TradeStart.shown(player, R.id.quoteTradeInValueText) != null);
            assertEquals("\u00a360", TradeStart.shown(player, R.id.quoteTradeInValueText));
        }
    }

    /**
     * The expired-quote path clears the estimate: with none stored there is nothing to clear, and
     * a stored one is gone from storage afterwards.
     */
    @Test
    public void aClearedEstimateIsNoLongerHeld() {
        TradeManager trade = TradeManager.get(RuntimeEnvironment.getApplication());
        trade.clearEstimate();

        Outcome primary = new Outcome();
        primary.feature = TradeConstants.TRADE_IN_FEATURE_PRIMARY;
        primary.state = Outcome.State.SUCCESS;
        primary.setValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE, "60");
        OutcomeEvent.storeOutcome(trade, primary);
        assertTrue(trade.hasEstimate());
        trade.clearEstimate();
        assertFalse(trade.hasEstimate());
    }
}
