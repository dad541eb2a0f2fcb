/*
 * Store voucher variant of SingleQuoteFragmentBase, with its own layout, a find-a-store action
 * label, a voucher id label and the "RETAIL" channel type. Click handling and the storage
 * permission flow match OnlineQuoteFragment: the clicked view is stored, permission is requested
 * if missing, and the web view launches either at once or from onRequestPermissionsResult. The web
 * view always loads the action URL with locale and trade id parameters and shows a close button in
 * the action bar. Unlike the online and retail variants, there is no brand-specific verification
 * path.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;

import com.google.android.material.snackbar.Snackbar;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

import java.util.Locale;

public class StoreQuoteFragment extends SingleQuoteFragmentBase
{
    /**
     * Log tag shared by every Log call in this class.
     */
    private final String TAG = "StoreQuoteFragment";
    /**
     * Clicked view saved in onActionLinkClicked so onRequestPermissionsResult can pass it to
     * launchWebView; it is null before any click.
     */
    private View view;

    @Override
    public int getQuoteLayout()
    {
        return R.layout.fragment_store_quote;
    }

    @Override
    public String getTradeInInstructions()
    {
        return context.getString(R.string.health_checker__complete_trade_process);
    }

    @Override
    public String getActionString()
    {
        return context.getString(R.string.health_checker__find_a_store_title);
    }

    @Override
    public String getTradeIDString()
    {
        return context.getString(R.string.health_checker__voucher_id_android);
    }

    @Override
    public String getChannelType()
    {
        return "RETAIL";
    }

    @Override
    public void onActionLinkClicked(View view)
    {
        this.view = view;
        // The web view needs a find-a-store click or a saved device identifier; any other click
        // starts the IMEI play.
        if (view.getId() == R.id.findAStoreButton || !DeviceUtils.getSavedDeviceIdentifier(context).isEmpty())
        {
            UserPermission permission = UserPermission.STORAGE;
            if (!PermissionHelper.hasPermission(context, permission))
            {
                Log.d(TAG, "Does not have Storage permission.");
                // The launch waits for onRequestPermissionsResult after this request.
                PermissionHelper.requestPermissions(getActivity(), new UserPermission[]{UserPermission.STORAGE});
            }
            else
            {
                Log.d(TAG, "Has Storage permission.");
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

        // Only the storage entry is handled, and the loop breaks at its first match; grantResults
        // is not read, and the permission is checked again instead.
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
                    // Shown only when the helper builds a snackbar, since it may return null.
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
        Locale locale = Locale.getDefault();
        String fullURL = getActionURL(false);
        // getActionURL(false) is always used, even for the find-a-store button; language en with
        // country US and quote id 42 give "?LocaleID=en_US&TradeID=42".
        fullURL += "?LocaleID=" + locale.getLanguage().toLowerCase()
                + "_" + locale.getCountry()
                + "&TradeID=" + tradeInfo.quoteId;

        // The logged URL contains the trade id.
        Log.d(TAG, "fullURl: " + fullURL);
        // The fragment's context is replaced by the clicked view's context
        if (view != null)
        {
            context = view.getContext();
        }
        Play play = PlayBuilder.Builder()
                .addPart(PartBuilder.Builder().fragment(WebViewFragment.class, "HealthChecker/OnlineTradeIn")
                        .title(context.getString(R.string.health_checker__online_trade_title))
                        .param("URL", fullURL)
                        .actionBarClose(true)
                        .transition(PagerTransition.None)
                        .build())
                .build();
        PlayerActivity.run(context.getApplicationContext(), play);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Debug log only; it adds no behaviour to the base onResume.
        Log.d(TAG, "onResume()");
    }
}
