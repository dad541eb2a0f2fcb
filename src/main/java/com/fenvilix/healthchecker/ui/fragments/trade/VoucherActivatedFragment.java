/*
 * Fills the shared single-quote screen with the retail voucher-activated variant. The getters
 * supply the strings, channel and layout, and selected() sets the title and wording and shows
 * price, trade id and summary. It also hides the subtitle, the account and lock status details,
 * the instructions title and the action link.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.view.View;

import com.fenvilix.healthchecker.R;

/**
 * This class is responsible for displaying the voucher activated fragment (fragment_store_quote.xml)
 */
public class VoucherActivatedFragment extends SingleQuoteFragmentBase
{

    @Override
    public String getTradeInInstructions()
    {
        return context.getString(R.string.health_checker__complete_trade_process);
    }

    @Override
    public String getTradeIDString()
    {
        return context.getString(R.string.health_checker__voucher_id_android);
    }

    @Override
    public String getChannelType()
    {
        // A fixed channel value; the other getters read localized resources.
        return "RETAIL";
    }

    @Override
    public String getActionString()
    {
        return context.getString(R.string.health_checker__find_a_store_title);
    }

    @Override
    public int getQuoteLayout()
    {
        return R.layout.fragment_store_quote;
    }

    @Override
    public void onActionLinkClicked(View v)
    {/*no action*/}

    //methods are called when this parent view is going to be displayed
    @Override
    public void selected()
    {
        // The base class must run first, because the fields changed below belong to the base
        // screen.
        super.selected();
        storeQuoteTitle.setText(context.getString(R.string.health_checker__voucher_activated));
        quoteIsWorthText.setText(context.getString(R.string.health_checker__trade_voucher_worth));
        showPrice();
        showTradeId();
        showUpperLine();
        // The description line is made visible here because this variant uses it for voucher
        // expiry wording.
        quoteTradeInValueDescription.setText(context.getString(R.string.health_checker__when_voucher_expires));
        quoteTradeInValueDescription.setVisibility(View.VISIBLE);
        showViewSummaryText();
        storeQuoteSubTitle.setVisibility(View.GONE);
        googleStatusDetails.setVisibility(View.GONE);
        pinLockStatusDetails.setVisibility(View.GONE);
        quoteTradeInInstructionsTitleText.setVisibility(View.GONE);
        quoteAction.setVisibility(View.GONE);
        // The action bar title repeats the screen title.
        setActionBarTitle(getResources().getString(R.string.health_checker__voucher_activated));
    }

    @Override
    public void unSelected()
    {
        super.unSelected();

    }
}
