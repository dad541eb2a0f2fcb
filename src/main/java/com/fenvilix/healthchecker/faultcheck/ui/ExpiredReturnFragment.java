/*
 * Shows the screen for an expired return journey and lets the user restart fault check. The
 * message depends on the journeyIdExpired flag in FaultCheckSettings. The restart button resets
 * fault state, marks test configs as not retrieved, clears that flag, then replaces the player's
 * play with a new FaultCheckPlay.
 */
package com.fenvilix.healthchecker.faultcheck.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.fenvilix.common.utils.MarkdownParser;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckTestSettings;

public class ExpiredReturnFragment extends PlayerBaseFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        final View v = inflater.inflate(R.layout.fragment_expired_return, container, false);

        TextView expiredText = v.findViewById(R.id.return_expired_text);
        // A set journeyIdExpired flag selects the journey-id message; otherwise the general
        // return-expired markdown is shown.
        if (new FaultCheckSettings(context).getBoolean("journeyIdExpired")) {
            expiredText.setText(new MarkdownParser().getSpannable(context, R.string.common__journey_id_expired));
        } else {
            expiredText.setText(new MarkdownParser().getSpannable(context, R.string.fault_check__return_expired_text_markdown));
        }

        Button restartButton = v.findViewById(R.id.return_restart_button);

        if (restartButton != null) {
            restartButton.setOnClickListener(view -> {
                // All three resets run before the replace, so the new play starts from cleared
                // settings.
                new FaultCheckSettings(context).resetFaultState();
                new FaultCheckTestSettings(context).setTestConfigsRetrieved(false);
                new FaultCheckSettings(context).setBoolean("journeyIdExpired", false);
                getPlayer().nav().replace(new FaultCheckPlay().getPlay(context.getApplicationContext()));
            });
        }

        return v;
    }
}
