/*
 * Shows the message for an expired trade-in quote and lets the user start again. A markdown string
 * resource is converted to HTML and then to a Spanned for the text view. The restart button
 * deletes the stored quote id and promo id outcomes through TradeManager before going back in the
 * player. Each resume or selection makes the root view take focus and route key events to
 * AccessibilityOverride.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class ExpiredQuoteFragment extends PlayerBaseFragment
{
    /**
     * Root view from onCreateView; setArrowListeners reads it, so it must not run before the view
     * is created.
     */
    private View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        view = inflater.inflate(R.layout.fragment_expired_quote, container, false);
        TextView expiredQuoteTxt = (TextView) view.findViewById(R.id.tradein_quote_expired_text);
        MarkdownParser markdownParser = new MarkdownParser();
        String markText = markdownParser.getHTMLFromMarkdown(context.getString(R.string.health_checker__tradein_quote_expired_mdown));
        Spanned htmlText = Html.fromHtml(markText);
        expiredQuoteTxt.setText(htmlText);
        android.widget.Button cancelTradeButton = view.findViewById(R.id.tradein_restart_button);
        // The restart button is looked up and null-checked; when it is absent, no restart action
        // is wired.
        if (cancelTradeButton != null)
        {
            cancelTradeButton.setOnClickListener((v) ->
            {
                // Both outcomes are read before either is deleted, and navigation goes back only
                // after both deletions.
                Outcome storedQuoteId = TradeManager.getInstance(context).getQuoteIdOutcome();
                Outcome storedPromoId = TradeManager.getInstance(context).getPromoIdOutcome();
                TradeManager.getInstance(context).deleteOutcome(storedQuoteId);
                TradeManager.getInstance(context).deleteOutcome(storedPromoId);
                getPlayer().nav().goBack();
            });
        }

        return view;
    }

    @Override
    public void onResume()
    {
        super.onResume();
        setArrowListeners();
    }

    @Override
    public void selected()
    {
        super.selected();
        // Calling onResume here repeats the focus and key listener setup whenever the player
        // selects this page, not only on a lifecycle resume.
        onResume();
    }

    public void setArrowListeners()
    {
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // The lambda returns whatever AccessibilityOverride returns, and that value decides
        // whether the key event counts as consumed.
        view.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    @Override
    public void unSelected()
    {
        super.unSelected();
    }
}
