package com.fenvilix.tradein;

import static org.junit.Assert.assertEquals;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.start.Waits;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Trade-in quote (feature TradeIn), from Hub.launch("TradeIn"): the journey's tests and providers
 * are loaded, the server's estimate is shown, and Get Started stops at the licence check, which
 * the server refuses.
 */
@RunWith(AppTestRunner.class)
public class TradeInLicenceGateTest {

    @Test
    public void theEstimateIsShownAndGetStartedStopsAtTheRefusedLicence() throws Exception {
        try (TradeStart start = new TradeStart()) {
            // What a licence PIN verified at activation leaves (LicensePinFragment): the PIN and
            // the valid flag. The feature checks it again with the server, which refuses it.
            SettingsAdapter settings = new SettingsAdapter(start.app);
            settings.setLicensePin("1234567890123456");
            settings.setIsLicenceKeyValid(true);

            PlayerActivity player = start.estimate();
            // The operator's price for this model through the one provider's online channel.
            assertEquals("\u00a3120", TradeStart.price(player));

            // The check goes out 2 s after the launch, as the estimate does; the user taps Get
            // Started once it has been answered.
            Waits.until("the licence check's answer", () -> !settings.isLicenceKeyValid());
            player.findViewById(R.id.button).performClick();
            Waits.until("the licence refusal", () -> TradeStart.dialogTitle() != null);
            assertEquals(start.app.getString(com.fenvilix.R.string.registration__pin_required), TradeStart.dialogTitle());
        }
    }
}
