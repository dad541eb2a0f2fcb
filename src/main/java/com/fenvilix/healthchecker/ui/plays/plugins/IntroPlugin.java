/*
 * Restyles the player screen on top of the base indicator plugin. add shrinks the circle
 * indicator, paints the coordinator layout white and gives the main content bottom padding. remove
 * undoes only that padding. Both call the superclass first, so the base plugin's own setup and
 * teardown run before these changes.
 */
package com.fenvilix.healthchecker.ui.plays.plugins;

import android.view.ViewGroup;

import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.IndicatorPlugin;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.framework.player.widgets.CircleIndicator;
import com.fenvilix.healthchecker.R;

public class IntroPlugin extends IndicatorPlugin {

    @Override
    public void add(PlayerActivity activity, Instance instance) {
        super.add(activity, instance);

        CircleIndicator indicator = activity.findViewById(R.id.indicator);
        // The radius is 5 converted to pixels for this activity through DimensionUtils.toPx.
        indicator.setRadius(DimensionUtils.toPx(activity, 5));

        ViewGroup parent = activity.findViewById(R.id.coordinator_layout);
        parent.setBackgroundResource(R.color.white);

        ViewGroup content = activity.findViewById(R.id.main_content);
        if (content != null) {
            content.setPadding(0,0,0, DimensionUtils.toPx(activity, 30));
        }
    }

    @Override
    public void remove(PlayerActivity activity) {
        super.remove(activity);

        ViewGroup content = activity.findViewById(R.id.main_content);
        // Padding goes back to zero on every side, not to whatever the view had before add ran.
        if (content != null) {
            content.setPadding(0,0,0, 0);
        }
    }
}
