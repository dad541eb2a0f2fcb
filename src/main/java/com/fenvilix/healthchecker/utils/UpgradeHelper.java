package com.fenvilix.healthchecker.utils;

import android.text.TextUtils;

import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.features.metrics.events.OutcomeEvent;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.trade.outcome.TradeConstants;

/**
 * Moves data stored by earlier versions of the app into the current format.
 */
public class UpgradeHelper {

    /**
     * Older versions kept an accepted quote as the stored current value (PRICE, CURRENCY_CODE,
     * QUOTEID, EXPIRY). This stores it as the primary quote outcome that the trade screens read,
     * unless a primary outcome already exists. Returns true when the old value was converted, so
     * the caller can remove it; false when there was nothing to convert.
     */
    public static boolean convertOldQuote(TradeManager tradeManager, Outcome storedOutcome) {
        if (storedOutcome == null || tradeManager.getPrimaryOutcome() != null) {
            return false;
        }
        Object price = storedOutcome.getValue(TradeConstants.TRADE_IN_VALUE_PRICE);
        if (price == null || TextUtils.isEmpty(String.valueOf(price))) {
            return false;
        }

        Outcome primary = new Outcome();
        primary.feature = TradeConstants.TRADE_IN_FEATURE_PRIMARY;
        primary.state = Outcome.State.SUCCESS;
        primary.setValue(TradeConstants.TRADE_IN_VALUE_ESTIMATE, String.valueOf(price));
        primary.setValue(TradeConstants.TRADE_IN_VALUE_QUOTE, String.valueOf(price));
        primary.setValue(TradeConstants.TRADE_IN_VALUE_CURRENCY_CODE, storedOutcome.getValue(TradeConstants.TRADE_IN_VALUE_CURRENCY_CODE));
        primary.setValue(TradeConstants.TRADE_IN_VALUE_EXPIRY, storedOutcome.getValue(TradeConstants.TRADE_IN_VALUE_EXPIRY));
        Object quoteId = storedOutcome.getValue(TradeConstants.TRADE_IN_VALUE_QUOTEID);
        if (quoteId != null) {
            primary.setValue(TradeConstants.TRADE_IN_VALUE_QUOTEID, quoteId);
        }
        Object productName = storedOutcome.getValue(TradeConstants.TRADE_IN_VALUE_PRODUCT_NAME);
        if (productName != null) {
            primary.setValue(TradeConstants.TRADE_IN_VALUE_PRODUCT_NAME, productName);
        }
        primary.setValue(TradeConstants.TRADE_IN_OUTCOME_IS_IN_SYNCH, "TRUE");
        primary.setValue(TradeConstants.TRADE_IN_TYPE_QUOTE, String.valueOf(true));

        OutcomeEvent.storeOutcome(tradeManager, primary);
        return true;
    }
}
