/*
 * Shows a page-position indicator for the player's pager. add creates the indicator and pins it
 * bottom-centre in the coordinator layout. bind sets its page count and current page from the
 * instance, and remove takes it out again. The three methods find the indicator through its id, so
 * bind and remove do nothing if add did not run. Subclasses can override isDarkBackground and
 * indicatorFromBottom to change its look and placement.
 */
package com.fenvilix.framework.player.extensions.controls;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewpager.widget.ViewPager;

import com.fenvilix.R;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.utils.DimensionUtils;
import com.fenvilix.framework.player.widgets.CircleIndicator;

public class IndicatorPlugin implements IExtension {

    public boolean isDarkBackground () {
        return false;
    }

    @Override
    public IExtension.IHooks getHooks () {
        return null;
    }

    @Override
    public void add (PlayerActivity playerActivity, Instance instance) {

        ViewGroup coordinatorLayout = playerActivity.findViewById(R.id.coordinator_layout);
        if (coordinatorLayout == null) return;

        CircleIndicator indicator;
        // The third constructor argument carries the dark-background flag.
        if (isDarkBackground ()) {
            indicator = new CircleIndicator (playerActivity, null, true);
        } else {
            indicator = new CircleIndicator (playerActivity, null, false);
        }
        indicator.setId (R.id.indicator);

        coordinatorLayout.addView(indicator);
        // The params are read back after addView, which gives the child layout params from its
        // parent. The cast assumes that parent is a CoordinatorLayout.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams)indicator.getLayoutParams();

        layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        layoutParams.bottomMargin = indicatorFromBottom (playerActivity);
    }

    public int indicatorFromBottom (Context context) {
        // The value 52 is converted with DimensionUtils.toPx for this context.
        return DimensionUtils.toPx(context, 52);
    }

    @Override
    public void bind (PlayerActivity playerActivity, Instance instance) {

        ViewGroup coordinatorLayout = playerActivity.findViewById(R.id.coordinator_layout);
        if (coordinatorLayout == null) return;

        View indicator = coordinatorLayout.findViewById (R.id.indicator);
        if (indicator != null) {

            ViewPager viewPager = coordinatorLayout.findViewById (R.id.pager);
            int count = viewPager.getAdapter().getCount();

            CircleIndicator circleIndicator = (CircleIndicator) indicator;
            circleIndicator.setCount(count);
            circleIndicator.setCurrent(instance.position);
            // A count of 1 makes it INVISIBLE rather than GONE, so it stays hidden but keeps its
            // space. A count of 3 shows it, with instance.position as the current page.
            circleIndicator.setVisibility((count > 1) ? View.VISIBLE : View.INVISIBLE);
        }
    }

    @Override
    public void remove (PlayerActivity playerActivity) {

        // While navigation is closing, the indicator is left in place rather than removed.
        if (playerActivity.nav().isClosing()) {
            return;
        }

        ViewGroup coordinatorLayout = playerActivity.findViewById(R.id.coordinator_layout);
        if (coordinatorLayout == null) return;

        View indicator = coordinatorLayout.findViewById (R.id.indicator);
        if (indicator != null) {
            coordinatorLayout.removeView(indicator);
        }
    }
}
