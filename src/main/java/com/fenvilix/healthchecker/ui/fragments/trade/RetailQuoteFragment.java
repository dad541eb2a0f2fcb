/*
 * Retail channel variant of SingleQuoteFragmentBase with the "RETAIL" channel type. For one brand
 * id, the instructions text depends on the IS_EXTERNAL_ID_VERIFIED flag in TradeStateAdapter. A
 * click that is not the find-a-store button, made while no device identifier is saved, goes to the
 * IMEI play. The find-a-store button opens a store-locator web view, and other buttons open either
 * the verification play or the trade-in web view. No permission check is made here, unlike the
 * online and store variants.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

import android.view.View;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.state.TradeStateAdapter;
import com.fenvilix.healthchecker.ui.fragments.trade.verify.VerifyCustomerFragment;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

import java.util.Locale;

public class RetailQuoteFragment extends SingleQuoteFragmentBase
{

    @Override
    public int getQuoteLayout()
    {
        return R.layout.fragment_single_quote;
    }

    @Override
    public String getTradeInInstructions()
    {
        if (getResources().getString(R.string.common__brand_id).equalsIgnoreCase("entel"))
        {
            // For that brand, verified customers see the complete-trade text and others the
            // explore-options text.
            return new TradeStateAdapter(context).getBoolean("IS_EXTERNAL_ID_VERIFIED")
                    ? context.getResources().getString(R.string.trade_in__complete_trade)
                    : context.getResources().getString(R.string.health_checker__explore_options);
        }
        else
        {
            return context.getString(R.string.health_checker__bring_id_to_store);
        }
    }

    @Override
    public String getActionString()
    {
        return context.getString(R.string.health_checker__proceed);
    }

    @Override
    public String getTradeIDString()
    {
        return context.getString(R.string.health_checker__retail_trade_id);
    }

    @Override
    public String getChannelType()
    {
        return "RETAIL";
    }

    @Override
    public void onActionLinkClicked(View view)
    {
        // Same test as the online variant with its branches swapped; the early return leaves the
        // rest of the method only the store button or a saved identifier.
        if (view.getId() != R.id.findAStoreButton
                && DeviceUtils.getSavedDeviceIdentifier(context).isEmpty())
        {
            PlayerActivity.run(view.getContext().getApplicationContext(),
                    new TradeFlow().getImeiPlay(context, getActionURL(false), tradeInfo.quoteId));
            return;
        }
        Locale locale = Locale.getDefault();

        if (view.getId() == R.id.findAStoreButton)
        {
            // The store button passes true to getActionURL, while the other action passes false;
            // both get the same locale and trade id suffix, such as "?LocaleID=en_US&TradeID=42".
            String fullURL = getActionURL(true);
            fullURL += "?LocaleID=" + locale.getLanguage().toLowerCase()
                    + "_" + locale.getCountry()
                    + "&TradeID=" + tradeInfo.quoteId;
            String title = context.getResources().getString(R.string.health_checker__find_a_store_title);
            showWebView(title, fullURL);
        }
        else
        {
            // The same brand check as the online variant; that brand gets the verification play
            // with no back stack.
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
                String fullURL = getActionURL(false);
                fullURL += "?LocaleID=" + locale.getLanguage().toLowerCase()
                        + "_" + locale.getCountry()
                        + "&TradeID=" + tradeInfo.quoteId;
                // This web view is titled with the app name, while the store locator uses the
                // find-a-store title.
                String title = new SettingsAdapter(context).getAppName();
                showWebView(title, fullURL);
            }
        }
    }

    /**
     * Shared by both web view paths, which differ only in title and URL; both use the same screen
     * name.
     */
    private void showWebView(String title, String url)
    {
        Play play = PlayBuilder.Builder()
                .addPart(PartBuilder.Builder().fragment(WebViewFragment.class, "HealthChecker/FindAStore")
                        .title(title)
                        .param("URL", url)
                        .transition(PagerTransition.None)
                        .build())
                .build();
        // Runs with the fragment's own context here rather than an application context.
        PlayerActivity.run(getContext(), play);
    }
}
