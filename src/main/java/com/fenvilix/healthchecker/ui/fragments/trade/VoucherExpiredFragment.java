/*
 * Shows an expired trade-in quote from values the player's scratch pad holds: the quoted amount
 * with currency and the expiry text. A restart button, when the layout has one, removes the
 * current and other trade outcomes and clears TradeManager. It then replaces the play with a new
 * store trade-in flow. On each resume the root view takes focus and hands key events to the
 * accessibility override.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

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

import jaltaria.c0.PriceFormatter;

/**
 * This class is responsible for displaying the voucher expired fragment (fragment_voucher_expired.xml).
 */
public class VoucherExpiredFragment extends PlayerBaseFragment
{
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_voucher_expired, container, false);
        TextView quoteValue = view.findViewById(R.id.quoteTradeInValueText);
        TextView quoteExpiredDate = view.findViewById(R.id.quoteValidUntilText);

        // The values are cast to String, so they must be stored as strings; the expiry date must
        // be present because replace is called on it.
        String amount = (String) getPlayer().getScratchPad().get("TRADE_INFO_QUOTED_VALUE");
        String currencyCode = (String) getPlayer().getScratchPad().get("TRADE_INFO_CURRENCY_CODE");
        String expiredDate = (String) getPlayer().getScratchPad().get("TRADE_INFO_EXPIRY_DATE");

        //price + currency
        quoteValue.setText(PriceFormatter.format(context, amount, currencyCode) + "*");

        //quote expiration string/date
        String quoteValue2 = expiredDate.replace(" ",", ");
        // Each space in the stored expiry text becomes a comma and space, so "A B C" is shown as
        // "A, B, C" after the expired label.
        quoteExpiredDate.setText(context.getString(R.string.health_checker__expired) + " " + quoteValue2);

        Button restartButton = view.findViewById(R.id.tradein_restart_button);
        // The listener is set only when the inflated layout includes a restart button.
        if (restartButton != null) {
            restartButton.setOnClickListener(v -> {

                Outcome outcome = TradeManager.get(context).getOutcome();
                Outcome otherOutcome = TradeManager.get(context).getOtherOutcome();

                // Both outcomes are removed before clear(), since clear() may drop the state these
                // getters read.
                TradeManager.get(context).removeOutcome(outcome);
                TradeManager.get(context).removeOutcome(otherOutcome);
                TradeManager.get(context).clear();

                // The new flow replaces this play instead of stacking on it, so back does not
                // return to the expired quote.
                getPlayer().nav().replace(new StoreTradeInFlow().getPlay(context.getApplicationContext()));

            });
        }

        return view;
    }

    @Override
    public void onResume () {
        super.onResume();
        setArrowListeners();
    }


    public void setArrowListeners () {
        // Making the view focusable and requesting focus lets it receive the key events the
        // listener below handles.
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        view.setOnKeyListener((v, keyCode, event) ->
                AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }
}
