/*
 * Shows an expired trade-in quote using values stored on the player scratch pad. It displays the
 * old price and the expiry time, and offers a button that restarts the store trade-in flow. That
 * button first clears the primary and secondary outcomes and the estimate, so the restarted flow
 * begins without stale results. In each onResume, the root view takes focus so its key listener
 * can pass key events to the accessibility handler.
 */
package jaltaria.tradein2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.plays.StoreTradeInFlow;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import jaltaria.tradeutils.TradeFormatUtils;

public class VoucherExpiredFragment extends PlayerBaseFragment {
    public View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_voucher_expired,
                container, false);

        // Get a reference to the text views on the screen
        TextView tradeInValueTextView = rootView.findViewById(R.id.quoteTradeInValueText);
        TextView quoteValidUntilTextView = rootView.findViewById(R.id.quoteValidUntilText);

        // Get the stored data
        String quotedValue = (String)getPlayer().getScratchPad().get("TRADE_INFO_QUOTED_VALUE");
        // The quoted value, currency code and expiry date are read from fixed scratch-pad keys.
        // The casts assume earlier screens stored them as strings.
        String currencyCode = (String)getPlayer().getScratchPad().get("TRADE_INFO_CURRENCY_CODE");
        String expiryDate = (String) getPlayer().getScratchPad().get("TRADE_INFO_EXPIRY_DATE");

        // Update the quote amount on the display
        tradeInValueTextView.setText(TradeFormatUtils.formatPriceWithCurrency(
                context, quotedValue, currencyCode) + "*");

        // Update the expire time on the screen
        String expiryDateFormat = expiryDate.replace(" ", ", ");
        // Every space in the stored expiry string becomes a comma and space, so "A B" shows as "A,
        // B" after the expired label.
        quoteValidUntilTextView.setText(
                context.getString(R.string.health_checker__expired) + " " + expiryDateFormat);

        // Setup the start over button
        Button backButton = rootView.findViewById(R.id.tradein_restart_button);
        // The restart button is wired only if the inflated layout contains it.
        if (backButton != null) {
            backButton.setOnClickListener(v -> {

                // Clear the outcomes
                Outcome primary = TradeManager.get(context).getPrimaryOutcome();
                Outcome secondary = TradeManager.get(context).getSecondaryOutcome();
                // Both outcomes are cleared before the flow is replaced, so the new flow starts
                // without the old test results.
                TradeManager.get(context).clearOutcome(primary);
                TradeManager.get(context).clearOutcome(secondary);

                // Clear the estimate
                TradeManager.get(context).clearEstimate();

                // restart this flow from the beginning
                getPlayer().nav().replace(new StoreTradeInFlow().getPlay(context.getApplicationContext()));
            });
        }

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupKeyListener();
    }

    /**
     * The root view must be focusable in touch mode and hold focus, or key events would not reach
     * this listener.
     */
    public void setupKeyListener() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( (v, keyCode, event) ->
                AccessibilityOverride.setAccessibilityKeyListeners(keyCode,event)
                 );
    }

}
