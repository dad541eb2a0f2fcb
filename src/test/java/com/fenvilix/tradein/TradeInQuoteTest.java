package com.fenvilix.tradein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.start.AppTestRunner;

import jaltaria.tradein2.OnlineQuoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The quote step of the trade-in: once the device's tests are done, the quote screen sends the
 * condition answers to the server and shows the quote it gives.
 */
@RunWith(AppTestRunner.class)
public class TradeInQuoteTest {

    @Test
    public void theQuoteScreenShowsTheServersQuote() throws Exception {
        try (TradeStart start = new TradeStart()) {
            start.estimate();
            // Behind the licence gate (Get Started with a licence the server confirms, which this
            // server never does) the device's tests run; when they are done TradeFlow's
            // AllTestsCompleteEvent opens the quote screens, as here.
            PlayerActivity.run(start.app, new TradeFlow().getQuoteScreenPlay(start.app));
            PlayerActivity quote = start.follow();

            TradeStart.until("the quote", () -> quote.getFragment() instanceof OnlineQuoteFragment
                    && TradeStart.shown(quote, R.id.quoteTradeInValueText) != null);
            assertEquals("\u00a3120", TradeStart.shown(quote, R.id.quoteTradeInValueText));
            assertTrue(TradeManager.get(start.app).isTypeQuote());
        }
    }
}
