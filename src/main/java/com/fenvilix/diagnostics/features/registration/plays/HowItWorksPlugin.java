/*
 * Adds a continue card under the player's main content while this plugin is active, labelled as a
 * return button that closes the player activity. The card is inflated in add, made visible in bind
 * and detached in remove, unless the activity is already closing.
 */
package com.fenvilix.diagnostics.features.registration.plays;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.blancco.core.R;
import com.fenvilix.common.FirebaseColor;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.IndicatorPluginDarkBackground;
import com.fenvilix.framework.player.utils.DimensionUtils;

public class HowItWorksPlugin extends IndicatorPluginDarkBackground {

    /**
     * Kept so bind can show the card and remove can detach it; it stays null if the main content
     * view was not found.
     */
    private View continueView;

    @Override
    public void add(PlayerActivity context, Instance instance) {

        super.add(context, instance);

        ViewGroup parent = context.findViewById(R.id.main_content);

        if(parent != null) {
            this.continueView = LayoutInflater.from(context).inflate(R.layout.card_intro_continue_button, parent, false);
            Button b = this.continueView.findViewById(R.id.continue_button);
            if (b != null) {

                String button_message = b.getContext().getString( com.fenvilix.R.string.common__return );

                b.setText(button_message);
                b.setAllCaps(true);
                // Finishes the hosting activity rather than moving on to another scene.
                b.setOnClickListener((b1) -> context.finish());
            }

            parent.addView(continueView);
            FirebaseColor.detectButton(b);
        }
    }

    @Override
    public void remove(PlayerActivity context) {
        super.remove(context);

        // While the player is closing, the card is left attached and only super.remove runs.
        if (context.nav().isClosing()) {
            return;
        }

        ViewGroup parent = context.findViewById(R.id.main_content);

        if(parent != null && this.continueView != null) {
            parent.removeView(this.continueView);
        }

    }

    @Override
    public void bind(PlayerActivity context, Instance instance) {
        super.bind(context, instance);
        if(this.continueView != null) {
            this.continueView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int indicatorFromBottom(Context context) {
        // The indicator sits 140 dp above the bottom edge, converted to pixels for the screen
        // density.
        return DimensionUtils.toPx(context, 140);
    }
}
