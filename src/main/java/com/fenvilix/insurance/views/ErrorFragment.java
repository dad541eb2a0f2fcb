/*
 * Shows an error screen with a single retry button. Tapping it replaces the player's current scene
 * with the insurance status navigation play, so the user starts the status check again.
 */
package com.fenvilix.insurance.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;
import com.fenvilix.insurance.R;
import com.fenvilix.insurance.scenes.InsuranceStatusNavigationScene;

public class ErrorFragment extends PlayerBaseFragment implements IPlayFragment {

    public Button tryagainButton;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View layout = inflater.inflate(R.layout.fragment_error, container, false);

        tryagainButton = layout.findViewById(R.id.tryagainButton);

        // The play is built at tap time from the fragment's context field, so each retry replaces
        // the scene with a new play.
        tryagainButton.setOnClickListener(view -> {
            getPlayer().nav().replace((InsuranceStatusNavigationScene.get().getPlay(this.context)));
        });

        return layout;
    }
}
