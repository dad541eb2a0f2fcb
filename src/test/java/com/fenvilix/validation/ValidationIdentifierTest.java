package com.fenvilix.validation;

import static com.fenvilix.insurance.JourneyStart.on;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.fenvilix.R;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.upload.dto.CompletedQuestionnaire;
import com.fenvilix.healthchecker.upload.retrofit.TradeWS;
import com.fenvilix.insurance.JourneyStart;
import com.fenvilix.start.AppTestRunner;
import com.fenvilix.validation.ValidationFlowParent.CheckPoint;
import com.fenvilix.validation.devicehealth.ValidationTestManager;
import com.fenvilix.validation.utils.ClientSettings;
import com.fenvilix.validation.validation.views.ExternalIdentifierFragment;
import com.fenvilix.validation.validation.views.StepsValidationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * Validation's external identifier checkpoint (set by the BMP configuration in other builds), run
 * as ValidationFeature runs it: the identifier is the id of a trade-in quote the server made, which
 * it verifies; with the licence PIN an earlier activation left, the validation goes on to its next
 * steps.
 */
@RunWith(AppTestRunner.class)
public class ValidationIdentifierTest {

    @Test
    public void aQuoteOfTheServerIdentifiesTheDevice() throws Exception {
        try (JourneyStart start = new JourneyStart()) {
            start.activatedEarlierWith("4821-7730-1956-0042");
            // An earlier trade-in's quote (POST tradein/device/{tag}/results/{session}/quote).
            start.settings.setTradeProviderId("Demo Trade");
            DiagnosticsSession.get(start.app).setTestSessionManager(new ValidationTestManager(start.app));
            assertEquals(200, new TradeWS(start.app).post(start.settings.getTagCode(), "online", new CompletedQuestionnaire()).execute().code());
            String quote = start.saved().getAsJsonObject("tradeQuote").get("QuoteId").getAsString();

            // ValidationFeature.launch with the external identifier setting on.
            assertTrue(new ValidationFlow(start.app).run(CheckPoint.ExternalIdentifier));
            PlayerActivity player = start.nextScreen();
            JourneyStart.waitFor("the identifier", () -> player.getFragment() instanceof ExternalIdentifierFragment);
            ((TextView) on(player, R.id.registrationCodeEditText)).setText(quote);
            on(player, R.id.submitButton).performClick();

            // GET infogathering/identifier/verify/{id}.
            JourneyStart.waitFor("the next steps", () -> player.getFragment() instanceof StepsValidationFragment);
            assertTrue(ClientSettings.getKeyValue(start.app, "isExternalIdentifierVerified"));
            assertEquals(quote, ClientSettings.getValue(start.app, "isExternalIdentifier"));
        }
    }
}
