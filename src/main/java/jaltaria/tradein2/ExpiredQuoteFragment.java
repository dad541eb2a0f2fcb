/*
 * Shows the expired-quote message and a restart button for the trade-in flow. The message comes
 * from a markdown string, unless the JOURNEY_ID_EXPIRED test-prefs flag is set, in which case a
 * plain journey-expired string replaces it. Clicking restart clears both trade outcomes, then
 * either starts a new trade flow when the journey expired or goes back one step.
 */
package jaltaria.tradein2;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import jaltaria.trade.TradeTestPrefs;

public class ExpiredQuoteFragment extends PlayerBaseFragment {

    public View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_expired_quote, container, false);

        TextView expiredText = rootView.findViewById(R.id.tradein_quote_expired_text);
        // Converts the markdown resource to HTML and then to styled text for the TextView.
        expiredText.setText(Html.fromHtml(new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.health_checker__tradein_quote_expired_mdown))));

        TradeTestPrefs tradePrefs = new TradeTestPrefs(context);
        if (tradePrefs.getFlag("JOURNEY_ID_EXPIRED"))
        {
            expiredText.setText(context.getResources().getString(R.string.common__journey_id_expired));
        }
        final Button start = rootView.findViewById(R.id.tradein_restart_button);
        // The button is optional in the layout; without it no restart handler is attached.
        if (start != null)
        {
            start.setOnClickListener(view ->
            {
                //User is trying to retry with the same quote, clear the outcomes.
                //If the journey id is expired then restart the trade flow.
                Outcome primaryOutcome = TradeManager.get(context).getPrimaryOutcome();
                Outcome secondaryOutcome = TradeManager.get(context).getSecondaryOutcome();
                TradeManager.get(context).clearOutcome(primaryOutcome);
                TradeManager.get(context).clearOutcome(secondaryOutcome);
                // The flag is read again at click time, so a change made after the view was
                // created is still seen.
                if (tradePrefs.getFlag("JOURNEY_ID_EXPIRED")) {
                    // Resets both prefs so the next run starts fresh, cancels the current
                    // navigation, and launches a new TradeFlow play.
                    tradePrefs.setTestConfigPlayShown(false);
                    tradePrefs.setFlag("JOURNEY_ID_EXPIRED", false);
                    getPlayer().nav().cancel();
                    PlayerActivity.run(context, new TradeFlow().getPlay(context));
                }  else {
                    getPlayer().nav().goBack();
                }
            });
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        requestInitialFocus();
    }

    @Override
    public void selected(){
        super.selected();
        // Calling onResume here requests focus again whenever the page is selected, not only when
        // the fragment resumes.
        onResume();
    }

    @Override
    public void unSelected() {
        super.unSelected();
    }

    public void requestInitialFocus() {
        // The root must be focusable in touch mode for requestFocus to take effect while the
        // device is in touch mode; key events are then passed to AccessibilityOverride.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }
}
