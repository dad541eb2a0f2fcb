package jaltaria.tradein2;

import android.view.View;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.ui.SingleQuoteFragmentBase;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;
import jaltaria.trade.TradeTestPrefs;

import java.util.Locale;
import java.util.Objects;

/**
 * A fragment which is used to display the user's Retail quote and allow them to proceed
 * or find a store.
 */
public class RetailQuoteFragment extends SingleQuoteFragmentBase
{
	/**
	 * This opens the given URL in a webview page titled with appName. It serves both the Find A
	 * Store search and proceeding with the trade.
	 */
	public final void openFindAStore(String appName, String tradeUrl)
	{
		PlayerActivity.run(getContext(), PlayBuilder.Builder().addPart(PartBuilder.Builder().fragment(
				WebViewFragment.class, "HealthChecker/FindAStore")
				.title(appName)
				.param("URL", tradeUrl)
				.transition(PagerTransition.None)
				.build()).build());
	}

	@Override
	public String getFlowType()
	{
		return "RETAIL";
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_single_quote;
	}

	@Override
	public String getTradeIdFormat()
	{
		return context.getString(R.string.health_checker__retail_trade_id);
	}
	@Override
	public String getInstructionsText()
	{
		// Brand with customer verification
		if (getResources().getString(R.string.common__brand_id).equalsIgnoreCase("entel")) {
			// The verification flag is read on each call, so the text follows the current state.
			TradeTestPrefs tradePrefs = new TradeTestPrefs(context);
			// If user is already external ID verified
			if (tradePrefs.getFlag("IS_EXTERNAL_ID_VERIFIED")) {
				return context.getResources().getString(R.string.trade_in__complete_trade);
			} else {
				return context.getResources().getString(R.string.health_checker__explore_options);
			}
		} else {
			return context.getString(R.string.health_checker__bring_id_to_store);
		}
	}

	@Override
	public void onButtonClick(View view)
	{
		// If we are not performing a Find A Store search
		if (view.getId() != R.id.findAStoreButton)
		{
			// If we don't have a device IMEI
			if (Objects.requireNonNull(DeviceUtils.getSavedDeviceIdentifier(context)).isEmpty())
			{
				// Get the device IMEI
				PlayerActivity.run(view.getContext().getApplicationContext(), new TradeFlow().getImeiPlay(context, getTradeUrl(false), tradeInfo.quoteId));

				// Without an identifier the IMEI play runs instead of proceeding. The Find A Store
				// button skips this check.
				return;
			}
		}

		// Get device locale
		Locale locale = Locale.getDefault();

		// If the user wants to perform a Find A Store search
		if (view.getId() == R.id.findAStoreButton)
		{
			// Append the locale and trade ID
			String tradeUrl = getTradeUrl(true) + "?LocaleID=" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry() + "&TradeID=" + tradeInfo.quoteId;

			// Find A Store uses getTradeUrl(true) with the find-a-store title. With locale en_GB
			// the query becomes "?LocaleID=en_GB&TradeID=" followed by the quote id. The language
			// is lowercased and the country is used as given.
			openFindAStore(context.getResources().getString(R.string.health_checker__find_a_store_title), tradeUrl);
		}
		// Otherwise the user wants to proceed with the trade
		else
		{
			// For this brand, verify the customer first
			if (getResources().getString(R.string.common__brand_id).equalsIgnoreCase("entel"))
			{
				// For this brand, verification opens instead of any webview.
				PlayerActivity.run(context.getApplicationContext(), PlayBuilder.Builder().addPart(PartBuilder.Builder().fragment(
						VerifyExternalIdFragment.class, "HealthChecker/VerifyCustomer")
						.title(new SettingsAdapter(context).getAppName())
						.transition(PagerTransition.None)
						.backStack(false)
						.build()).hasActionBarIcon(true).build());
			}
			else
			{
				// Append the locale and trade ID
				String tradeUrl = getTradeUrl(false) + "?LocaleID=" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry() + "&TradeID=" + tradeInfo.quoteId;

				// Proceeding uses getTradeUrl(false) with the app name as the title.
				openFindAStore(new SettingsAdapter(context).getAppName(), tradeUrl);
			}
		}
	}

	@Override
	public String getButtonText()
	{
		return context.getString(R.string.health_checker__proceed);
	}
}
