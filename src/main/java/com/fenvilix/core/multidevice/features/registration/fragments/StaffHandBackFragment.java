/*
 * Shows the staff hand-back layout and moves the player to the next part when its button is
 * tapped; it stores nothing.
 */
package com.fenvilix.core.multidevice.features.registration.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.fenvilix.core.R;
import com.fenvilix.framework.player.PlayerBaseFragment;
import com.fenvilix.framework.player.interfaces.IPlayFragment;

public class StaffHandBackFragment extends PlayerBaseFragment implements IPlayFragment {

    /**
     * The root view is kept so wireView can look up the button after inflation.
     */
    public View view;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setRetainInstance(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        view = inflater.inflate(R.layout.staff_hand_back_screen, container, false);
        wireView();
        return view;
    }

    private void wireView() {

        // The button is optional: if the layout lacks it, the screen still shows but offers no way
        // forward from here.
        Button btn = view.findViewById(R.id.handback_button);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    getPlayer().goNext();
                }
            });
        }
    }
}
