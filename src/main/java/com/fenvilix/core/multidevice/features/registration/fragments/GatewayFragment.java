/*
 * Inflates three buttons and routes each tap by view id: create-account and login launch the
 * matching Registration scenes through the player, and skip runs SkipRegController and then logs a
 * skipped event.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.features.registration.services.SkipRegController;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

/**
 * Gateway screen offering account creation, login or skipping registration
 */
public class GatewayFragment extends PlayerBaseFragment implements IPlayFragment, View.OnClickListener {

    public View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.proto_gateway, container, false);
        wireView();

        return view;
    }

    /**
     * The fragment itself is the listener for all three buttons, so every tap lands in onClick.
     */
    private void wireView() {
        ((Button)view.findViewById(R.id.create_button)).setOnClickListener(this);
        ((Button)view.findViewById(R.id.login_button)).setOnClickListener(this);
        ((Button)view.findViewById(R.id.later_button)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // An id matching none of the three buttons does nothing.
        int id = v.getId();
        if (id == R.id.create_button) {
            // launch opens the scene instead of replacing the current one.
            getPlayer().launch(Hub.getInstance(context).getScene("Registration", "CREATEACCOUNT"));
        } else if (id == R.id.login_button) {
            getPlayer().launch(Hub.getInstance(context).getScene("Registration", "LOGIN"));
        } else if (id == R.id.later_button) {
            // Skipping starts the skip flow first and then records where the skip came from.
            SkipRegController.go(context, "");
            AnalyticsTracker.sendAnalyticsEvent(context, RegistrationEvent.Registration_Skipped, "Skipped from gateway screen");
        }
    }
}
