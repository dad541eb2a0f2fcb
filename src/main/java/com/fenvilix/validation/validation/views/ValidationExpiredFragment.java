/*
 * Shows the expired-validation screen. Its repeat button clears the expired flag and the stored
 * journey id, then replaces the current scene with the validation flow's start scene, so the
 * journey begins again.
 */
package com.fenvilix.validation.validation.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.healthchecker.session.evaluation.TestResultBus;
import com.fenvilix.validation.R;
import com.fenvilix.validation.ValidationFlow;
import com.fenvilix.validation.ValidationFlowParent;
import com.fenvilix.validation.utils.ClientSettings;

public class ValidationExpiredFragment extends PlayerBaseFragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_expired, container, false);
        // Subscribes this fragment to test results when the view is created, as the completion
        // screen does.
        TestResultBus.subscribeToTestResults(this);

        Button repeatButton = view.findViewById(R.id.repeatButton);
        repeatButton.setOnClickListener(v -> {
            // Both the expired flag and the journey id are cleared before navigating, so the
            // restarted flow begins with no journey id set.
            ClientSettings.setKeyValue(this.context, "validation_journey_id_expired", false);
            Hub.getSettings(context).setJourneyId(null);
            // Restart at the validation flow's start checkpoint
            getPlayer().nav().replace(ValidationFlow.get(context).getSceneForCheckPoint(ValidationFlowParent.CheckPoint.Start));
        });

        return view;
    }
}
