/*
 * Inflates a hello layout and, in wireView, either hides its submit button or makes it call
 * goNext, depending on the player's current part.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.fenvilix.core.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

/**
 * Fragment whose submit button, shown only on the last part, proceeds to the next part
 */
public class HelloFragment extends PlayerBaseFragment implements IPlayFragment {

    public View view;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained across configuration changes, so onCreate runs once while the view is rebuilt
        // each time.
        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.proto_hello_fragment, container, false);
        wireView();

        return view;
    }

    private void wireView() {
        View button = view.findViewById(R.id.submit_button);
        // Layouts without a submit button are left alone.
        if (button != null) {
            // Positions are zero-based: with three total parts only position 2 keeps the button
            // active; at 0 or 1 it turns invisible but still occupies its space.
            if (getPlayer().getPlayStats().getCurrentPosition() != getPlayer().getPlayStats().getTotalParts() - 1) {
                button.setVisibility(View.INVISIBLE);
            } else {
                button.setOnClickListener(v -> getPlayer().goNext());
            }
        }


    }
}
