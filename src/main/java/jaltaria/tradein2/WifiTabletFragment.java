/*
 * Shows the screen for a Wi-Fi-only tablet that cannot be traded in. It offers a find-a-store
 * button only when the selected trade provider has a retail channel. hasRetailChannel reads the
 * provider list JSON from settings, finds the provider whose name matches the saved provider id,
 * and records that provider's Wi-Fi-only text and its channel store-locator URL. onCreateView
 * reads those fields afterwards to set the message and the button target. Selecting the page sends
 * an ineligible-tablet analytics event.
 */
package jaltaria.tradein2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.provider.ProviderList;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.components.webview.WebViewFragment;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.webservices.core.dto.provider.ChannelDto;
import com.fenvilix.framework.webservices.core.dto.provider.ProviderDto;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

import jaltaria.tracking.HealthEventSender;

public class WifiTabletFragment extends PlayerBaseFragment {

    public static final String TAG = "WifiTabletFragment";

    /**
     * Set by hasRetailChannel; if it returns true, this is the store-locator URL of the first
     * retail channel found.
     */
    public String storeLocatorUrl;
    public int position;
    public View rootView;
    /**
     * Starts empty and stays empty unless the matching provider has extra strings, so the message
     * view shows an empty string by default.
     */
    public String wifiOnlyText = "";

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_wifi_tablet_estimate, container, false);

        Button btn = rootView.findViewById(R.id.tradein_wifi_tablet_store_button);
        TextView eligibilityInfo = rootView.findViewById(R.id.tradein_wifi_tablet_estimate_title);

        // This call must come before the message is set below, because it also fills wifiOnlyText.
        if (hasRetailChannel()) {

            if (btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a new player with a web view on the store-locator URL. The view
                        // has a close button and no transition.
                        PlayerActivity.run(v.getContext().getApplicationContext(),
                                PlayBuilder.Builder().addPart(
                                        PartBuilder.Builder().fragment(WebViewFragment.class, "HealthChecker/FindAStore")
                                                .title(context.getString(R.string.health_checker__find_a_store_title))
                                                .param("URL", storeLocatorUrl).actionBarClose(true)
                                                .transition(PagerTransition.None).build()).build());
                    }
                });
            }

        } else {
            btn.setVisibility(View.GONE);
        }

        eligibilityInfo.setText(wifiOnlyText);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        setupKeyListener();
    }

    public void setupKeyListener() {
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener((v, keyCode, event) -> AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event));
    }

    @Override
    public void selected() {
        super.selected();
        // The event is sent on each selection of the page, not once per view creation.
        HealthEventSender.sendEvent(context, HealthAnalyticsEvent.INELIGIBLE_TABLET);
    }

    public final boolean hasRetailChannel() {
        SettingsAdapter settings = new DiagnosticsSettingsAdapter(context);

        String tradeProvider = settings.getTradeProviderId();
        String tradeProviderList = settings.getTradeProviders();
        // Gson parses the saved provider list JSON; each provider is matched by name against the
        // saved provider id.
        ProviderList providers = new Gson().fromJson(tradeProviderList, ProviderList.class);

        for (ProviderDto provider : providers.getData()) {
            if (provider.getName().equals(tradeProvider)) {
                //use the provider's wifi-only text if it has extra strings
                if (provider.getExtraStrings() != null){
                    wifiOnlyText = provider.getExtraStrings().getWifiOnlyText();
                }
                // Every typed channel visited overwrites storeLocatorUrl and position, so when the
                // method returns false they hold the last typed channel's values, or their
                // previous values if there were none.
                for (ChannelDto channel : provider.getChannels()) {
                    //check if a flow type is specified
                    if (channel.getType() != null) {

                        String channelType = channel.getType();
                        storeLocatorUrl = channel.getStoreLocatorUrl();
                        position = channel.getPosition();

                        Log.d(TAG, "Channel flow type: " + channelType);
                        Log.d(TAG, "Channel storeLocatorUrl: " + storeLocatorUrl);

                        // If we have at least one retail flow, we show the button
                        if (channelType.equalsIgnoreCase("RETAIL")) {
                            // Returns at the first retail channel, case-insensitive, so later
                            // channels and providers are not checked.
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

}
