/*
 * Replaces the trade-in feature's launch when the diagnostics settings enable trade. In that case
 * it installs a trade test manager on the diagnostics session and then runs the trade flow in the
 * player. Otherwise it defers to the parent's launch. The settings adapter is created once,
 * together with the feature.
 */
package com.fenvilix.core.multidevice.features;

import android.content.Context;

import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.healthchecker.feature.TradeInFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.session.TradeTestManager;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.ui.plays.TradeFlow;

public class HealthFeature extends TradeInFeature {

    private DiagnosticsSettingsAdapter settingsAdapter;

    public HealthFeature(Context context) {
        super(context);
        settingsAdapter = new DiagnosticsSettingsAdapter(context);
    }

    @Override
    public boolean launch(String... args) {

        if (settingsAdapter.tradeEnabled()) {
            // The manager is set before the player runs, so it is already in place when the trade
            // flow starts.
            DiagnosticsSession.get(context).setTestSessionManager(new TradeTestManager(context));
            PlayerActivity.run(context, new TradeFlow().getPlay(context));
            return true;
        } else {
            return super.launch(args);
        }
    }


}
