/*
 * Adds a continue card pinned to the bottom of the player's coordinator layout and shows it only
 * on the last page of the play; tapping its button finishes the activity. add inflates and
 * attaches the card, bind switches its visibility on each page, and remove detaches it. bind and
 * remove rely on add having stored the view in continueView. The indicator is raised by 70
 * converted to pixels.
 */
package com.fenvilix.healthchecker.ui.plays.plugins;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.healthchecker.R;

import java.lang.ref.WeakReference;

public class MoreInfoPlugin extends IndicatorPlugin {

    View continueView;

    /**
     * The click listener reads the activity through this reference, so the listener itself holds
     * no strong reference to the activity.
     */
    WeakReference<PlayerActivity> playerActivityWeakReference;

    @Override
    public void add(PlayerActivity activity, Instance instance) {
        super.add(activity, instance);

        playerActivityWeakReference = new WeakReference<>(activity);

        ViewGroup parent = activity.findViewById(R.id.coordinator_layout);
        if (parent != null) {
            // The card is inflated against the parent without attaching, so it receives layout
            // params made by that parent, which the CoordinatorLayout cast below depends on;
            // addView then attaches it.
            continueView = LayoutInflater.from(activity).inflate(R.layout.card_more_info_continue_button, parent, false);
            View button = continueView.findViewById(R.id.continue_button);
            if (button != null) {
                button.setOnClickListener((v) -> {
                    PlayerActivity playerActivity = playerActivityWeakReference.get();
                    if (playerActivity != null) {
                        playerActivity.finish();
                    }
                });
            }

            parent.addView(continueView);

            CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)continueView.getLayoutParams();
            layoutParams.gravity = Gravity.BOTTOM;

        }
    }

    @Override
    public void bind(PlayerActivity activity, Instance instance) {
        super.bind(activity, instance);

        if (continueView != null) {
            // The card is visible only at the last index: with size 4, position 3 shows it and
            // positions 0 to 2 hide it.
            continueView.setVisibility(instance.position == (instance.size() - 1) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void remove(PlayerActivity activity) {
        super.remove(activity);

        ViewGroup parent = activity.findViewById(R.id.coordinator_layout);
        if (parent != null && continueView != null) {
            parent.removeView(continueView);
        }
    }

    @Override
    public int indicatorFromBottom(Context context) {
        return DimensionUtils.toPx(context, 70);
    }
}
