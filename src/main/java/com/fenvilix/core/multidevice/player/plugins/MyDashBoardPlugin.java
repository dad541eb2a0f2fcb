/*
 * Extends the dashboard plugin with a branded collapsing app bar. After the parent's add runs, it
 * inflates the feature appbar layout and loads the logo into the app bar image. It then registers
 * an offset listener that tints toolbar icons black while the bar is mostly expanded and in the
 * themed icon colour once it nears collapse. remove calls the parent first, then unregisters that
 * listener and clears the field, so add and remove are expected in pairs on the same activity.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.appbar.AppBarLayout;
import com.fenvilix.core.R;
import com.fenvilix.framework.hub.dashboard.extensions.DashboardPlugin;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.utils.ActionBarUtils;
import com.squareup.picasso.Picasso;

public class MyDashBoardPlugin extends DashboardPlugin
{
    /**
     * The current listener; it is replaced on each add and cleared on remove.
     */
    private AppBarLayout.OnOffsetChangedListener appBarListener;
    public void add(PlayerActivity playerActivity, Instance instance)
    {
        // Parent setup runs first; the app bar work below builds on top of it.
        super.add(playerActivity, instance);

        ActionBarUtils.setActionBar(playerActivity, R.layout.feature_appbar, new AppBarLayout.ScrollingViewBehavior());
        ImageView appBarImageView = playerActivity.findViewById(R.id.appbar_image);
        // The image is optional in the layout; when it is absent the logo step is skipped, but the
        // listener is still installed.
        if (appBarImageView != null)
        {
            // Picasso loads the drawable resource with no fade and no placeholder; fit() scales it
            // to the view's measured size, and centerInside keeps the whole logo visible.
            Picasso.get()
                   .load(R.drawable.ic_logo)
                   .noFade()
                   .noPlaceholder()
                   .fit()
                   .centerInside()
                   .into(appBarImageView);
        }

        AppBarLayout appBarLayout = playerActivity.findViewById(R.id.appbar);
        if (appBarLayout == null)
        {
            return;
        }

        // Drops any listener left on this app bar by an earlier add before a new one is made, so
        // repeated add calls do not stack listeners.
        appBarLayout.removeOnOffsetChangedListener(appBarListener);
        appBarListener =
                (appBarLayout1, verticalOffset) -> {

                    int totalScrollRange = appBarLayout1.getTotalScrollRange();
                    // The visible height is range plus offset, where the offset is 0 when expanded
                    // and minus the range when collapsed. With a 500 px range and a 112 px bar
                    // height, the threshold is 224, so an offset of -200 leaves 300 and gives
                    // black icons, while -350 leaves 150 and gives the collapsed colour.
                    if ((totalScrollRange + verticalOffset) > ((int) appBarLayout1.getContext().getResources().getDimension(R.dimen.abc_action_bar_default_height_material) * 2))
                    {
                        int iconColor = Color.BLACK;

                        //Expanded toolbar
                        Toolbar toolbar = appBarLayout1.findViewById(R.id.toolbar);
                        if(toolbar.getNavigationIcon() != null)
                        {
                            // SRC_IN recolours the icon while keeping its alpha mask;
                            // invalidateSelf triggers the redraw.
                            toolbar.getNavigationIcon().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                            toolbar.getNavigationIcon().invalidateSelf();
                        }

                        for(int i=0; i<toolbar.getMenu().size();i++)
                        {
                            Drawable drawable = toolbar.getMenu().getItem(i).getIcon();
                            drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                            drawable.invalidateSelf();
                        }
                    }
                    else
                    {
                        // Looked up through the context theme on each call, so the collapsed
                        // colour follows the current theme.
                        int collapsedIconColor = ResourcesCompat.getColor(appBarLayout1.getContext().getResources(),
                                R.color.action_bar_icon_color,
                                appBarLayout1.getContext().getTheme());

                        Toolbar toolbar = appBarLayout1.findViewById(R.id.toolbar);
                        if(toolbar.getNavigationIcon() != null)
                        {
                            toolbar.getNavigationIcon().setColorFilter(collapsedIconColor, PorterDuff.Mode.SRC_IN);
                            toolbar.getNavigationIcon().invalidateSelf();
                        }

                        for(int i=0; i<toolbar.getMenu().size();i++)
                        {
                            Drawable drawable = toolbar.getMenu().getItem(i).getIcon();
                            drawable.setColorFilter(collapsedIconColor, PorterDuff.Mode.SRC_IN);
                            drawable.invalidateSelf();
                        }
                    }
                };

        appBarLayout.addOnOffsetChangedListener(appBarListener);
    }

    public void remove(PlayerActivity playerActivity)
    {
        // Parent teardown runs before the listener is detached, and it runs even when the app bar
        // is gone.
        super.remove(playerActivity);

        AppBarLayout appBarLayout = playerActivity.findViewById(R.id.appbar);
        if (appBarLayout == null)
        {
            return;
        }

        appBarLayout.removeOnOffsetChangedListener(appBarListener);
        appBarListener = null;
    }
}
