package jaltaria.tradein2;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.trade.ui.SingleQuoteFragmentBase;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

import java.util.Locale;
import java.util.Objects;

/**
 * A fragment which is used to display the user's Online quote and options to complete the trade
 * either online or in store.
 */
public class OnlineQuoteFragment extends SingleQuoteFragmentBase
{
	/**
	 * This holds the view from the last quote-button click so the permission callback can relaunch
	 * with it. It stays null until a click happens, and launchOnlineTrade accepts a null view.
	 */
	public View currentView;

	@Override
	public String getButtonText()
	{
		return context.getString(R.string.health_checker__proceed);
	}

	@Override
	public String getFlowType()
	{
		return "ONLINE";
	}

	@Override
	public int getLayoutId()
	{
		return R.layout.fragment_single_quote;
	}

	@Override
	public String getTradeIdFormat()
	{
		return context.getString(R.string.health_checker__online_trade_id);
	}

	@Override
	public String getInstructionsText()
	{
		return context.getString(R.string.trade_in__to_complete);
	}

	@Override
	public void onButtonClick(View view)
	{
		// The view is stored before any early return, because the permission result arrives later
		// without it.
		currentView = view;

		// If we are not performing a Find A Store search
		if (view.getId() != R.id.findAStoreButton)
		{
			// If we don't have a device IMEI
			if (Objects.requireNonNull(DeviceUtils.getSavedDeviceIdentifier(context)).isEmpty())
			{
				// Get the device IMEI
				PlayerActivity.run(view.getContext().getApplicationContext(), new TradeFlow().getImeiPlay(context, getTradeUrl(false), tradeInfo.quoteId));

				// When there is no device identifier, the IMEI play is launched instead and no
				// storage permission is requested. A null identifier makes requireNonNull throw
				// rather than taking this branch.
				return;
			}
		}

		// If we do not have storage permission
		if (!PermissionHelper.hasPermission(context, UserPermission.STORAGE))
		{
			Log.d("OnlineQuoteFragment", "Does not have Storage permission.");

			// Request storage permission
			PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{ UserPermission.STORAGE });
		}
		else
		{
			Log.d("OnlineQuoteFragment", "Has Storage permission.");

			// Launch the online trade
			launchOnlineTrade(view);
		}
	}

	/**
	 * Launch the online trade
	 *
	 * @param view The view from which the online trade was intended to be launched
	 */
	public final void launchOnlineTrade(View view)
	{
		// For this brand, verify the customer first
		if (getResources().getString(R.string.common__brand_id).equalsIgnoreCase("entel"))
		{
			// For this brand, verification opens instead of the trade webview, and the locale and
			// trade URL are not built.
			PlayerActivity.run(context.getApplicationContext(), PlayBuilder.Builder().addPart(PartBuilder.Builder().fragment(
					VerifyExternalIdFragment.class, "HealthChecker/VerifyCustomer")
					.title(new SettingsAdapter(context).getAppName())
					.transition(PagerTransition.None)
					.backStack(false)
					.build()).hasActionBarIcon(true).build());
		}
		else
		{
			// Get device locale
			Locale locale = Locale.getDefault();

			// Append the online trade ID
			String tradeUrl = getTradeUrl(false) + "?LocaleID=" + locale.getLanguage().toLowerCase() + "_" + locale.getCountry() + "&TradeID=" + tradeInfo.quoteId;

			// Use the launching view's context when there is one
			if (view != null)
			{
				// This reassigns the fragment's context field, so later calls also use the view's
				// context.
				context = view.getContext();
			}

			// Launch the trade webview
			PlayerActivity.run(context.getApplicationContext(),
					PlayBuilder.Builder().addPart(PartBuilder.Builder().fragment(WebViewFragment.class, "HealthChecker/OnlineTradeIn")
					.title(new SettingsAdapter(context).getAppName())
					.param("URL", tradeUrl)
					.transition(PagerTransition.None)
					.build()).build());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
	{
		// Only the storage entry matters here. The grant is checked again rather than read from
		// grantResults.
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// Loop through the permissions we requested
		for (String permission : permissions)
		{
			// If we requested storage permission
			if (permission.equalsIgnoreCase(UserPermission.STORAGE.getManifestPermission()))
			{
				// If we have storage permission
				if (PermissionHelper.hasPermission(context, UserPermission.STORAGE))
				{
					// Launch the online trade
					launchOnlineTrade(currentView);
				}
				else
				{
					// Display the permission rationale / settings screen snackbar
					Snackbar snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.STORAGE);

					// The helper may return no snackbar, in which case nothing is shown.
					if (snackbar != null)
					{
						snackbar.show();
					}
				}

				// Only the first storage entry is handled.
				break;
			}
		}
	}
}
