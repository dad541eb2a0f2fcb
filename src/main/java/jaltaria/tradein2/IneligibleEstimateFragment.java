/*
 * Shows the trade-in ineligible message, with an exit button that shuts the player down and, for
 * brands whose id contains "geo", a start-again button. Start again wipes the trade state (both
 * outcomes, test session id, selected colour, carrier, trade providers, device state and stored
 * test results) and replaces the current play with a new TradeFlow. The message is markdown
 * rendered in a colour taken from Firebase config when that is customisable. selected sends the
 * ineligible-estimate analytics event once, recording it in settings so repeat selections do not
 * resend it.
 */
package jaltaria.tradein2;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.pelritix.PelriTix;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.features.metrics.database.model.Outcome;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.sdk.UsdkTestResults;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.interfaces.ITestSessionManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.trade.TradeManager;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import jaltaria.tracking.HealthEventSender;
import jaltaria.trade.TradeTestPrefs;

public class IneligibleEstimateFragment extends PlayerBaseFragment
{
	public View rootView;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.estimation_ineligible_fragment, container, false);


		final Button exit = rootView.findViewById(R.id.tradein_exit_button);
		if (exit != null)
		{
			exit.setOnClickListener(view ->
			{
				getPlayer().nav().shutDown();
			});
		}
		final Button start = rootView.findViewById(R.id.tradein_start_again_button);
		if (start != null)
		{
			SettingsAdapter adapter = new SettingsAdapter(context);
			// Only these brands get the button made visible and a click handler; for others it
			// stays as the layout defines it.
			if (adapter.getBrandId().contains("geo")) {
				start.setVisibility(View.VISIBLE);
				start.setOnClickListener(view -> {
					//User select 'Start Again' option, clear the outcomes and reset the trade state.
					Outcome primaryOutcome = TradeManager.get(context).getPrimaryOutcome();
					Outcome secondaryOutcome = TradeManager.get(context).getSecondaryOutcome();
					TradeManager.get(context).clearOutcome(primaryOutcome);
					TradeManager.get(context).clearOutcome(secondaryOutcome);
					ITestSessionManager tsm = DiagnosticsSession.get(context).getTestSessionManager();
					// Setting -1L clears the current test session id, so the new flow does not
					// carry the old one over.
					tsm.setTestSessionId(-1L);

                    adapter.setSelectedDeviceColour("");
                    TradeTestPrefs tradePrefs = new TradeTestPrefs(context);
                    tradePrefs.setTestConfigPlayShown(false);
					adapter.setAttribute("SELECTED_CARRIER", ""); //Clear the old carrier name.
					adapter.setTradeProviders("");		// clear settings
					adapter.setTradeProviderId("");		// clear settings
                    PelriTix.getInstance().clearDeviceState();
                    // Read before deletion because the feature's name selects which stored test
                    // results are deleted.
                    ConfigFeature configFeature = tsm.getFeatureInUse();
					new UsdkTestResults().deleteStoredTestResults(context, configFeature.name()); // permanently delete any stored test results
					// replace swaps the current play for a fresh TradeFlow rather than pushing one
					// on top of it.
					getPlayer().nav().backStack(false).replace(new TradeFlow().getPlay(context));
                });
			}
		}

		// Initialize the default color for the message
		int messageColor = ContextCompat.getColor(context, R.color.styled_status_text_color);

		// If the config has a Firebase-configurable color for the message
		if (FirebaseColor.isCustomisable(context))
		{
			// Overrides the default colour only when Firebase customisation is enabled; the chosen
			// colour is passed into the markdown-to-HTML conversion.
			messageColor = FirebaseColor.configValues.getSecondaryColor();
		}

		// Markdownify the message, then set it's text
		TextView text = rootView.findViewById(R.id.tradein_ineligible_text);
		text.setText(
				Html.fromHtml(new MarkdownParser().getHTMLFromMarkdown(context.getString(R.string.health_checker__tradein_ineligible),
						messageColor)));

		return rootView;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		requestInitialFocus();
	}

	@Override
	public void selected()
	{
		super.selected();

		DiagnosticsSettingsAdapter adapter = new DiagnosticsSettingsAdapter(context);
		// The event is sent only when the stored state is empty or differs from
		// INELIGIBLE_ESTIMATE. For example, a first selection with an empty state sends the event
		// and stores the value, and a later selection finds the same value and skips it.
		if (TextUtils.isEmpty(adapter.getEstimateAnalyticsState()) || !adapter.getEstimateAnalyticsState().equalsIgnoreCase(HealthAnalyticsEvent.INELIGIBLE_ESTIMATE.toString())) {
			Log.d("IneligibleEstimateFrag", "Analytics sent for Ineligible Estimate");
			HealthEventSender.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_ESTIMATE);
			adapter.setEstimateAnalyticsState(HealthAnalyticsEvent.INELIGIBLE_ESTIMATE.toString());
		}
	}

	public void requestInitialFocus()
	{
		rootView.setFocusableInTouchMode(true);
		rootView.requestFocus();
		// Key events on the focused root go to AccessibilityOverride, whose return value decides
		// whether each event is consumed.
		rootView.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
	}
}
