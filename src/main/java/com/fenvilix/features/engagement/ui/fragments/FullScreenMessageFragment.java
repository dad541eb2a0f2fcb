/*
 * Builds a full-screen message view from the TITLE and BODY strings in the current player's config
 * params. Each string is rendered as HTML into the title and body text views. A call button, if
 * the layout has one, opens the phone dialer with the call-centre number from settings.
 * MessageHandler's lease path sets params under these same keys.
 */
package com.fenvilix.features.engagement.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.themes.FlatButton;
import com.fenvilix.framework.player.PlayerBaseFragment;

public class FullScreenMessageFragment extends PlayerBaseFragment {

    public View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Both params are cast straight to String, so a non-String value under either key throws
        // ClassCastException here.
        String title = (String) getPlayer().getConfig().getParams().get("TITLE");
        String body = (String) getPlayer().getConfig().getParams().get("BODY");
        rootView = inflater.inflate(R.layout.fragment_full_screen_message, container, false);

        TextView titleText = rootView.findViewById(R.id.message_title);
        if (titleText != null) titleText.setText(Html.fromHtml(title));

        TextView bodyText = rootView.findViewById(R.id.message_body);
        if (bodyText != null) bodyText.setText(Html.fromHtml(body));

        FlatButton callButton = rootView.findViewById(R.id.callButton);
        if(callButton != null)
            callButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_DIAL);
                    // The number is read on each click, so a changed setting takes effect without
                    // rebuilding the view.
                    SettingsAdapter settingsAdapter = new SettingsAdapter(v.getContext());
                    intent.setData(Uri.parse("tel:" + settingsAdapter.getCallCentreNo()));
                    startActivity(intent);
                }
            });

        return rootView;
    }
}
