/*
 * Shows the screen for an ineligible quote. Its one button asks StoreTradeInFlow for a new quote,
 * using the current player and this fragment's context.
 */
package jaltaria.store;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatButton;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.StoreTradeInFlow;

public class QuoteIneligibleFragment extends PlayerBaseFragment
{
    public View rootView;

    @Nullable
    @Override
    public View onCreateView(
        @NonNull LayoutInflater layoutInflater,
        @Nullable ViewGroup container,
        @Nullable Bundle savedInstanceState)
    {
        rootView = layoutInflater.inflate(R.layout.fragment_quote_ineligible, container, false);

        // The local is named cancelButton but is bound to the retry_button view. Its click
        // requests the quote again instead of leaving the flow.
        AppCompatButton cancelButton = rootView.findViewById(R.id.retry_button);
        cancelButton.setOnClickListener(view -> {
            new StoreTradeInFlow().getQuote(getPlayer(), context);
        });

        return rootView;
    }

}
