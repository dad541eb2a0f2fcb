package jaltaria.tradein2;

import android.view.View;

import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.ui.SingleQuoteFragmentBase;

/**
 * Retail single-quote screen that shows an activated voucher.
 */
public class StoreQuoteFragment2 extends SingleQuoteFragmentBase {
    @Override
    public String getTitleText() {
        return context.getString(R.string.health_checker__find_a_store_title);
    }

    @Override
    public String getFlowType() {
        // This flow type string is handed to the base class.
        return "RETAIL";
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_store_quote;
    }

    @Override
    public void setupExtraViews(final View view) {
    }

    @Override
    public String getVoucherIdLabel() {
        return context.getString(R.string.health_checker__voucher_id_android);
    }

    @Override
    public String getCompleteTradeText() {
        return context.getString(R.string.health_checker__complete_trade_process);
    }

    @Override
    public void selected() {
        // The base selection runs first. Each time the screen is selected, the note, instructions,
        // action button, details and footer are hidden. Only the quote, voucher code, barcode and
        // expiry stay visible.
        super.selected();

        headerText.setText(context.getString(R.string.health_checker__voucher_activated));
        quoteLabelText.setText(context.getString(R.string.health_checker__trade_voucher_worth));
        updateQuoteValue();
        updateVoucherCode();
        updateVoucherBarcode();
        expiryInfoText.setText(context.getString(R.string.health_checker__when_voucher_expires));
        expiryInfoText.setVisibility(View.VISIBLE);
        updateExpiryDate();
        quoteNoteView.setVisibility(View.GONE);
        instructionsView.setVisibility(View.GONE);
        actionButton.setVisibility(View.GONE);
        detailsView.setVisibility(View.GONE);
        footerView.setVisibility(View.GONE);
        updateTitle(getResources().getString(R.string.health_checker__voucher_activated));
    }

    @Override
    public void unSelected() {
        super.unSelected();
    }
}
