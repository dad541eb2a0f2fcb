/*
 * Builds the trade-in summary card for the hub, or returns null when the TradeIn feature is not
 * enabled or no trade state produces text. It reads the state held by TradeManager in a fixed
 * order: first a primary value, then an estimate value (shown as a quote or as an estimate), then
 * a failed primary outcome. The branch that matches sets the card body and the button label.
 * Tapping the button prepares the diagnostics session for a trade test and starts the trade flow
 * in PlayerActivity.
 */
package jaltaria.tradein;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.state.enums.ConfigFeatureState;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.cardbuilder.types.SummaryCard;
import com.fenvilix.framework.cardbuilder.types.SummaryCardState;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.TradeTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

import java.util.Currency;

import jaltaria.trade.TradeTestPrefs;
import jaltaria.tradeutils.TradeFormatUtils;

public class TradeInCardFactory {

    /**
     * Creates trade-in summary card
     *
     * @param context context
     * @return summary card, or null when there is nothing to show
     */
    @SuppressLint("StringFormatInvalid")
    public static ICardView getCard(Context context) {

        // Default label; the primary-value branch keeps it, and the other branches replace it.
        String buttonText = context.getString(R.string.common__get_started);

        //check is backend has tradein
        if (Hub.getSettings(context).getFeatureState(ConfigFeature.TradeIn) != ConfigFeatureState.ENABLED) {
            return null;
        }

        // If the description is still empty at the end, no state matched and the method returns
        // null instead of a card.
        String description = "";

        // A primary value takes priority over an estimate; the third format argument is passed as
        // an empty string.
        if (!TextUtils.isEmpty(TradeManager.get(context).getPrimaryValue())) {

            //show primary price
            description = String.format(context.getString(R.string.common__engm_trdin_1_title),
                    Hub.getSettings(context).getMarketingName(),
                    TradeManager.get(context).getPrimaryValue(),
                    "");

        } else if (!TextUtils.isEmpty(TradeManager.get(context).getEstimateValue())) {
            // In this branch, a non-quote estimate with no primary outcome leaves the description
            // empty, so no card is shown.
            String priceString = TradeManager.get(context).getEstimateValue();

            if (TradeManager.get(context).isTypeQuote()) {
                // formatRoundedNumber rounds to the nearest whole number, so "1249.6" becomes
                // "1250", and it yields "0" if the text does not parse.
                priceString = TradeFormatUtils.formatRoundedNumber(priceString);
                Currency currency = null;
                try {
                    // Any exception here, such as a missing or unknown currency code or a null
                    // primary outcome, leaves currency null so "$" is used.
                    currency = Currency.getInstance((String) TradeManager.get(context).getPrimaryOutcome().getValue("CURRENCY_CODE"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                description = String.format(context.getString(R.string.health_checker__tradein_actual_price_title),
                        Hub.getSettings(context).getMarketingName(), currency != null ? currency.getSymbol() : "$", priceString);

                buttonText = context.getString(R.string.trade_in__tile_actual_state_button_text);
            } else {
                //show estimate state
                if (TradeManager.get(context).getPrimaryOutcome() != null) {
                    priceString = TradeFormatUtils.formatRoundedNumber(priceString);
                    Currency currency = null;
                    try {
                        currency = Currency.getInstance((String) TradeManager.get(context).getPrimaryOutcome().getValue("CURRENCY_CODE"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    description = String.format(context.getString(R.string.health_checker__tradeinestimate_title),
                            Hub.getSettings(context).getMarketingName(),
                            currency != null ? currency.getSymbol() : "$",
                            priceString);

                    buttonText = context.getString(R.string.trade_in__tile_estimate_state_button_text);
                }
            }
            //show ineligible state
        } else if (TradeManager.get(context).getPrimaryOutcome() != null && TradeManager.get(context).getPrimaryOutcome().state == Outcome.State.FAIL) {
            // Reached only when there is neither a primary value nor an estimate value and the
            // primary outcome state is FAIL.
            description = String.format(context.getString(R.string.trade_in__tile_ineligible_state_description),
                    Hub.getSettings(context).getMarketingName());
            buttonText = context.getString(R.string.trade_in__tile_ineligible_state_button_text);
        }

        if (!TextUtils.isEmpty(description)) {
            // The tertiary color from resources is replaced by the remote config color when
            // FirebaseColor reports it customisable; the same color tints both the notification
            // marker and the title.
            int tertiaryColor = context.getResources().getColor(com.fenvilix.R.color.tertiary_color);
            if (FirebaseColor.isCustomisable(context)) {
                tertiaryColor = FirebaseColor.configValues.getTertiaryColor();
            }

            return new SummaryCard(context)
                    .title(context.getString(R.string.trade_in__tradein_card_title))
                    .body(description)
                    .notifColor(tertiaryColor)
                    .summaryCardState(SummaryCardState.SETUPCOMPLETE)
                    .titleColor(tertiaryColor)
                    .buttonText(buttonText)
                    .addClickEvent(R.id.card_button, (v, card1) -> {
                        // The session setup runs before PlayerActivity.run, so the trade flow
                        // starts with the trade test session id, the TradeTestManager and the
                        // reset config-play-shown flag already in place.
                        new DiagnosticsSettingsAdapter(context).setTestSessionId(
                                new TradeTestPrefs(context).getTestSessionId());
                        DiagnosticsSession.get(context).setTestSessionManager(new TradeTestManager(context));
                        new SettingsAdapter(context).setCurrentFeature(context.getString(R.string.trade_in__tradein_card_title));
                        new TradeTestPrefs(context).setTestConfigPlayShown(false);
                        PlayerActivity.run(card1.getContext(), new TradeFlow().getPlay(card1.getContext()));
                    });
        } else {
            return null;
        }
    }
}
