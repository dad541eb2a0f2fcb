/*
 * Shows the single-quote screen in its voucher-activated state by filling in the text, layout and
 * flow hooks of SingleQuoteFragmentBase. When the page is selected, it shows the trade value,
 * trade ID, expiry note and results button, and hides the subtitle, the two status rows, the
 * instructions title and the action button.
 */
package jaltaria.tradein2;

import android.view.View;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.ui.SingleQuoteFragmentBase;

public class VoucherActivatedFragment extends SingleQuoteFragmentBase {
    @Override
    public String getButtonText() {
        return context.getString(R.string.health_checker__find_a_store_title);
    }

    @Override
    public String getFlowType() {
        // Marks this quote as belonging to the retail flow.
        return "RETAIL";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_store_quote;
    }

    @Override
    public void onButtonClick(final View view) {
    }

    /**
     * Format string the base class uses to show the trade ID on this screen.
     */
    @Override
    public String getTradeIdFormat() {
        return context.getString(R.string.health_checker__voucher_id_android);
    }

    @Override
    public String getInstructionsText() {
        return context.getString(R.string.health_checker__complete_trade_process);
    }

    @Override
    public void selected() {
        super.selected();

        // These changes run on every selection, after the base class sets up the page, so the
        // voucher wording replaces the base text each time the page is shown.
        storeQuoteTitle.setText(context.getString(R.string.health_checker__voucher_activated));
        worthText.setText(context.getString(R.string.health_checker__trade_voucher_worth));
        showTradeValue();
        showTradeIdDetails();
        showUpperLine();
        tradeInValueDescription.setText(context.getString(R.string.health_checker__when_voucher_expires));
        tradeInValueDescription.setVisibility(View.VISIBLE);
        showViewResultsButton();
        storeQuoteSubTitle.setVisibility(View.GONE);
        googleStatusDetails.setVisibility(View.GONE);
        pinLockStatusDetails.setVisibility(View.GONE);
        instructionsTitleText.setVisibility(View.GONE);
        quoteActionButton.setVisibility(View.GONE);
        setActionBarTitle(getResources().getString(R.string.health_checker__voucher_activated));
    }

    @Override
    public void unSelected() {
        super.unSelected();
    }
}
