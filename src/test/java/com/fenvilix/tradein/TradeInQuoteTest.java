package com.fenvilix.tradein;

import static org.junit.Assert.assertEquals;

import android.view.KeyEvent;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.Device;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.collection.services.ResultsIntentService;
import com.fenvilix.healthchecker.ui.fragments.AnimatedLottieIntroFragment;
import com.fenvilix.healthchecker.ui.fragments.IntroFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.ButtonTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.TouchTestFragment;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;

import jaltaria.tradein2.OnlineQuoteFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;

/**
 * The trade-in quote behind the licence check on Get Started: from the estimate, the journey's
 * tests as the estimate screen starts them after a passed check, their results uploaded as the
 * system runs queued work, the condition question, and the online quote with the server's price,
 * which the server made for the uploaded test session.
 */
@RunWith(AppTestRunner.class)
@Config(shadows = Device.QueuedJobs.class)
public class TradeInQuoteTest {

    @Test
    public void theTestedDeviceIsQuotedForItsUploadedSession() throws Exception {
        try (TradeStart start = new TradeStart()) {
            // The phone's storage (the session's usage summary reads it): 64 GB, a quarter free.
            Device.storage();
            PlayerActivity estimate = start.estimate();
            // What EstimationFragment runs after a passed licence check, once its device update is answered.
            PlayerActivity.run(estimate, new TradeFlow().getTestsPlay(estimate));
            PlayerActivity player = start.follow();

            // The operator's tests: the touch test, which the user skips, then volume up.
            Waits.until("the touch intro", () -> player.getFragment() instanceof AnimatedLottieIntroFragment);
            player.findViewById(R.id.introButton).performClick();
            Waits.until("the touch test", () -> player.getFragment() instanceof TouchTestFragment);
            player.findViewById(R.id.touch_test_skip_button).performClick();
            Waits.until("the buttons intro", () -> player.getFragment() instanceof IntroFragment);
            player.findViewById(R.id.intro_go_button).performClick();
            Waits.until("the volume up test", () -> player.getFragment() instanceof ButtonTestFragment);
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            player.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_UP));
            Waits.idle(Duration.ofSeconds(1));
            assertEquals(2, Device.runJobs(ResultsIntentService.class));

            TradeStart.tap(player, "Cracked");
            Waits.until("the online quote", () -> player.getFragment() instanceof OnlineQuoteFragment
                    && TradeStart.shown(player, R.id.quoteTradeInValueText) != null);
            assertEquals("\u00a360", TradeStart.shown(player, R.id.quoteTradeInValueText));

            // The quote names the test session the upload's answer gave.
            JsonObject saved = start.saved();
            String session = null;
            for (JsonElement upload : saved.getAsJsonObject("uploads").asMap().values()) {
                if ("results".equals(upload.getAsJsonObject().get("Kind").getAsString()))
                    session = upload.getAsJsonObject().get("Id").getAsString();
            }
            JsonObject quote = saved.getAsJsonObject("devices").getAsJsonObject(new SettingsAdapter(start.app).getTagCode())
                    .getAsJsonObject("tradeQuote");
            assertEquals("60.00", quote.get("Value").getAsString());
            assertEquals(session, quote.get("Session").getAsString());
        }
    }
}
