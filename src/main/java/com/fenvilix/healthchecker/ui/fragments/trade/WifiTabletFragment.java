/*
 * Shows the trade-in screen for a tablet that is only Wi-Fi capable. When the view is created, it
 * decodes the stored provider list from settings and finds the provider whose name matches the
 * stored trade provider id. From that provider it takes the Wi-Fi-only text, plus the store
 * locator URL from its channels. If one of those channels has type RETAIL, the store button opens
 * a web view with that URL; otherwise the button is hidden. Each time the fragment resumes, the
 * root view takes focus and sends key events to an accessibility key handler.
 */
package com.fenvilix.healthchecker.ui.fragments.trade;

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

import jaltaria.a.Analytics;

public class WifiTabletFragment extends PlayerBaseFragment {
    private static final String TAG = "WifiTabletFragment";
    /**
     * Root view kept from onCreateView so that setArrowListeners can give it focus and attach a
     * key listener.
     */
    private View view;
    String storeLocatorUrl;
    int flowPosition;
    /**
     * Stays empty unless the matching provider has extra strings.
     */
    String WifiOnlyText = "";

    /**
     * Walks the channels in order, and each channel with a type overwrites storeLocatorUrl and
     * flowPosition. For channels [ONLINE with URL A, RETAIL with URL B], it returns true and
     * leaves URL B in place. If no channel is RETAIL, the values from the last typed channel
     * remain.
     */
    private boolean isRetailTypeFlow() {
        SettingsAdapter settingsAdapter = new DiagnosticsSettingsAdapter(context);
        String chan = settingsAdapter.getTradeProviderId();
        Gson gson = new Gson();
        ProviderList providerList = gson.fromJson(settingsAdapter.getTradeProviders(), ProviderList.class);

        for (ProviderDto provider : providerList.getData()) {
            String tempName = provider.getName();

            // The provider name is compared case-sensitively, while the channel type below is
            // compared ignoring case, so "retail" also counts.
            if (tempName.equals(chan)) {
                if (provider.getExtraStrings() != null) {
                    // This is set before the channel check, so the text appears whether or not the
                    // flow is retail.
                    WifiOnlyText = provider.getExtraStrings().getWifiOnlyText();
                }
                for (ChannelDto channel : provider.getChannels()) {
                    if (channel.getType() != null) {
                        String flowType = channel.getType();
                        storeLocatorUrl = channel.getStoreLocatorUrl();
                        flowPosition = channel.getPosition();
                        Log.d(TAG, "Channel flow type: " + flowType);
                        Log.d(TAG, "Channel storeLocatorUrl: " + storeLocatorUrl);
                        if (flowType.equalsIgnoreCase("RETAIL")) {
                            return true;
                        }
                    }
                }
            }
        }
        // Also reached when no provider name matches the stored id.
        return false;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_wifi_tablet_estimate, container, false);
        Button fpButton = view.findViewById(R.id.tradein_wifi_tablet_store_button);
        TextView contentText = view.findViewById(R.id.tradein_wifi_tablet_estimate_title);

        // Must run before setText below, because it fills WifiOnlyText and storeLocatorUrl.
        if (isRetailTypeFlow()) {
            if (fpButton != null) {
                fpButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // storeLocatorUrl is read when the button is clicked, not when the
                        // listener is created.
                        PlayerActivity.run(view.getContext().getApplicationContext(), PlayBuilder.Builder()
                                .addPart(PartBuilder.Builder()
                                        .fragment(WebViewFragment.class, "HealthChecker/FindAStore")
                                        .title(context.getString(R.string.health_checker__find_a_store_title))
                                        .param("URL", storeLocatorUrl)
                                        .actionBarClose(true)
                                        .transition(PagerTransition.None)
                                        .build())
                                .build());
                    }
                });
            }
        } else {
            fpButton.setVisibility(View.GONE);
        }
        String tempStr = WifiOnlyText;
        contentText.setText(tempStr);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The key listener is registered again on every resume.
        setArrowListeners();
    }

    @Override
    public void selected() {
        super.selected();
        // Logged every time this page is selected.
        Analytics.logEvent(context, HealthAnalyticsEvent.INELIGIBLE_TABLET);
    }

    public void setArrowListeners() {
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        // The handler's boolean result tells the view whether the key event was consumed.
        view.setOnKeyListener((v, keyCode, event) -> {
            return AccessibilityOverride.setAccessibilityKeyListeners(keyCode, event);
        });
    }
}
