package com.fenvilix.tradein;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.start.AppTestRunner;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;

import jaltaria.tradein2.ConditionQuestionsFragment;
import jaltaria.tradein2.OnlineQuoteFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

/**
 * The quote step of the trade-in: after the estimate, the condition question the estimate came
 * with is answered, and the quote screen sends the answer to the server and shows the quote it
 * gives for it.
 */
@RunWith(AppTestRunner.class)
public class TradeInQuoteTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aCrackedScreenIsQuotedLessThanTheEstimate() throws Exception {
        // An operator whose trade-in lists only the vibration check, for which the app's own test
        // screens have none (TestLauncher; the diagnostics SDK runs it), so the tests play goes
        // straight to the condition question.
        JsonObject operator = JsonParser.parseString(Files.readString(Path.of("stubs/data/operator.json"))).getAsJsonObject();
        operator.getAsJsonObject("tradein").add("tests", JsonParser.parseString("[{\"Name\": \"device-vibration\", \"Enabled\": true}]"));
        Path file = folder.newFile("operator.json").toPath();
        Files.writeString(file, operator.toString());

        try (TradeStart start = new TradeStart(file)) {
            assertEquals("\u00a3120", TradeStart.price(start.estimate()));

            // Behind the licence gate (Get Started with a licence the server confirms, which this
            // server never does) EstimationFragment starts the tests play, as here.
            PlayerActivity.run(start.app, new TradeFlow().getTestsPlay(start.app));
            PlayerActivity questions = start.follow();
            TradeStart.until("the condition question", () -> questions.getFragment() instanceof ConditionQuestionsFragment
                    && find(questions.getWindow().getDecorView(), "Cracked") != null);
            View answer = find(questions.getWindow().getDecorView(), "Cracked");
            while (!answer.isClickable())
                answer = (View) answer.getParent();
            answer.performClick();

            // The last answer completes the tests play, whose AllTestsCompleteEvent opens the quote.
            TradeStart.until("the quote", () -> questions.getFragment() instanceof OnlineQuoteFragment
                    && TradeStart.shown(questions, R.id.quoteTradeInValueText) != null);
            assertEquals("\u00a360", TradeStart.shown(questions, R.id.quoteTradeInValueText));
            assertTrue(TradeManager.get(start.app).isTypeQuote());
        }
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown())
            return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
