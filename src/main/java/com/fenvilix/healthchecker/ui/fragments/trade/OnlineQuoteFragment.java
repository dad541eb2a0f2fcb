/*
 * Online channel variant of SingleQuoteFragmentBase: it supplies the layout, the label strings and
 * the "ONLINE" channel type, and handles the quote action. A find-a-store click, or a click when a
 * device identifier is already saved, needs storage permission before the next screen opens; any
 * other click starts the IMEI play from TradeFlow. The clicked view is kept in a field so the
 * permission result callback can continue the launch. The next screen is either a customer
 * verification play for one brand id or a web view loading the action URL with locale and trade id
 * parameters.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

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
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.fragments.trade.verify.VerifyCustomerFragment;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

import java.util.Locale;

public class OnlineQuoteFragment extends SingleQuoteFragmentBase
{
    /**
     * Set in onActionLinkClicked and read in onRequestPermissionsResult; it stays null until a
     * click happens.
     */
    private View view;


    @Override
    public int getQuoteLayout()
    {
        return R.layout.fragment_single_quote;
    }

    @Override
    public String getTradeInInstructions()
    {
        return context.getString(R.string.trade_in__to_complete);
    }

    @Override
    public String getActionString()
    {
        return context.getString(R.string.health_checker__proceed);
    }

    @Override
    public String getTradeIDString()
    {
        return context.getString(R.string.health_checker__online_trade_id);
    }

    @Override
    public String getChannelType()
    {
        return "ONLINE";
    }

    @Override
    public void onActionLinkClicked(View view)
    {
        this.view = view;
        // The button id is checked first; for any other view, an empty saved device identifier
        // sends the user to the IMEI play instead.
        if (view.getId() == R.id.findAStoreButton || !DeviceUtils.getSavedDeviceIdentifier(context).isEmpty())
        {
            UserPermission permission = UserPermission.STORAGE;
            if (!PermissionHelper.hasPermission(context, permission))
            {
                Log.d("OnlineQuoteFragment", "Does not have Storage permission.");
                // Nothing launches here; the flow continues in onRequestPermissionsResult once the
                // user answers the request.
                PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.STORAGE});
            }
            else
            {
                Log.d("OnlineQuoteFragment", "Has Storage permission.");
                launchWebView(view);
            }
        }
        else
        {
            // The IMEI play gets the non-store action URL and the quote id.
            PlayerActivity.run(view.getContext().getApplicationContext(),
                    new TradeFlow().getImeiPlay(context, getActionURL(false), tradeInfo.quoteId));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only the storage entry matters: the loop stops at its first match, ignores grantResults
        // and checks the permission again directly.
        for (String permission : permissions)
        {
            if (permission.equalsIgnoreCase(UserPermission.STORAGE.getManifestPermission()))
            {
                if (PermissionHelper.hasPermission(context, UserPermission.STORAGE))
                {
                    launchWebView(view);
                }
                else
                {
                    // The helper can return null, so a snackbar is shown only when one is built.
                    Snackbar snackbar = PermissionHelper.permissionAlwaysDeniedSnackbar(getActivity(), UserPermission.STORAGE);
                    if (snackbar != null)
                    {
                        snackbar.show();
                    }
                }
                break;
            }
        }
    }

    private void launchWebView(View view)
    {
        // The brand id is compared, ignoring case, with one fixed value; that brand gets a
        // birth-date verification play with no back stack instead of the web view.
        if (getResources().getString(R.string.common__brand_id).equalsIgnoreCase("entel"))
        {
            Part verifyBirthDatePart = PartBuilder.Builder().fragment(VerifyCustomerFragment.class,
                    "HealthChecker/VerifyCustomer")
                    .title(new SettingsAdapter(context).getAppName())
                            .transition(PagerTransition.None)
                            .backStack(false)
                            .build();
            Play play = PlayBuilder.Builder()
                    .addPart(verifyBirthDatePart)
                    .hasActionBarIcon(true)
                    .build();
            PlayerActivity.run(context.getApplicationContext(), play);
        }
        else
        {
            Locale locale = Locale.getDefault();

            String fullURL = getActionURL(false);

            // With default locale en_US and quote id 42, this appends
            // "?LocaleID=en_US&TradeID=42"; the language is lower-cased and the country is used as
            // given.
            fullURL += "?LocaleID=" + locale.getLanguage().toLowerCase()
                    + "_" + locale.getCountry()
                    + "&TradeID=" + tradeInfo.quoteId;
            // The fragment's context is replaced by the clicked view's context
            if (view != null)
            {
                context = view.getContext();
            }

            Play play = PlayBuilder.Builder()
                    .addPart(PartBuilder.Builder().fragment(WebViewFragment.class, "HealthChecker/OnlineTradeIn")
                            .title(new SettingsAdapter(context).getAppName())
                            .param("URL", fullURL)
                            .transition(PagerTransition.None)
                            .build())
                    .build();
            // Uses the application context of whichever context is current after the replacement
            // above.
            PlayerActivity.run(context.getApplicationContext(), play);
        }
    }
}
