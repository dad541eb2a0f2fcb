/*
 * Sets up a device detail screen inside a player activity. add installs a custom app bar layout,
 * creates the map view and reads an optional device from the part parameters. It then registers an
 * offset listener that recolours toolbar icons as the app bar scrolls. The listener is kept in a
 * field so remove can unregister it from the same app bar and drop the reference. bind does
 * nothing, and getHooks returns null, so the plugin supplies no lifecycle hooks.
 */
package com.fenvilix.core.multidevice.player.plugins;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.google.android.gms.maps.MapView;
import com.google.android.material.appbar.AppBarLayout;
import com.fenvilix.core.R;
import com.fenvilix.features.core.database.model.Device;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.utils.ActionBarUtils;

public class DeviceDetailPlugin implements IExtension
{
    /**
     * Held between add and remove so the exact listener instance can be unregistered later; it is
     * null before add and after remove.
     */
    private AppBarLayout.OnOffsetChangedListener appBarListener;

    public DeviceDetailPlugin()
    {
    }

    @Override
    public void add(PlayerActivity playerActivity, Instance instance)
    {
        ActionBarUtils.setActionBar(playerActivity, R.layout.device_detail_appbar, new AppBarLayout.ScrollingViewBehavior());


        ViewGroup rootView = playerActivity.findViewById(R.id.coordinator_layout);
        // Without the coordinator layout the method returns before the map is created or any
        // listener is set up.
        if (rootView == null)
        {
            return;
        }

        MapView mapView = rootView.findViewById(R.id.map_view);
        // A MapView needs its owner to forward onCreate to it; null is passed because no saved map
        // state is kept here.
        mapView.onCreate(null);


        Device device = null;
        // The device is optional: if the part parameters lack the DEVICE key it stays null, and
        // when present the value is cast without a type check.
        if (instance.getPart().getParams().containsKey("DEVICE"))
        {
            device = (Device)instance.getPart().getParams().get("DEVICE");
        }

        AppBarLayout appBarLayout = playerActivity.findViewById(R.id.appbar);
        if (appBarLayout == null)
        {
            return;
        }

        appBarListener =
                (appBarLayout1, verticalOffset) -> {

                    int totalScrollRange = appBarLayout1.getTotalScrollRange();
                    // The visible height is totalScrollRange plus verticalOffset, because the
                    // offset runs from 0 when fully expanded down to minus the range when
                    // collapsed. With a 600 px range and a 112 px action bar height, the threshold
                    // is 224: an offset of -300 leaves 300 and picks black icons, while -400
                    // leaves 200 and picks the themed collapsed colour.
                    if ((totalScrollRange + verticalOffset) > ((int) appBarLayout1.getContext().getResources().getDimension(R.dimen.abc_action_bar_default_height_material) * 2))
                    {
                        int iconColor = Color.BLACK;

                        //Expanded toolbar
                        Toolbar toolbar = appBarLayout1.findViewById(R.id.toolbar);
                        if(toolbar.getNavigationIcon() != null)
                        {
                            // SRC_IN keeps the icon's shape and alpha but replaces its colours
                            // with the tint; invalidateSelf asks the drawable to redraw.
                            toolbar.getNavigationIcon().setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                            toolbar.getNavigationIcon().invalidateSelf();
                        }

                        // Each menu item icon gets the same tint as the navigation icon, so the
                        // whole toolbar switches colour together.
                        for(int i=0; i<toolbar.getMenu().size();i++)
                        {
                            Drawable drawable = toolbar.getMenu().getItem(i).getIcon();
                            drawable.setColorFilter(iconColor, PorterDuff.Mode.SRC_IN);
                            drawable.invalidateSelf();
                        }
                    }
                    else
                    {
                        // Resolved on every offset change through the current theme, so theme
                        // attributes apply to the collapsed colour.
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

        // Registration comes last, so a listener exists only when both the coordinator and the app
        // bar were found.
        appBarLayout.addOnOffsetChangedListener(appBarListener);
    }

    @Override
    public void bind(PlayerActivity playerActivity, Instance instance)
    {

    }

    @Override
    public void remove(PlayerActivity playerActivity)
    {
        // The app bar is looked up again rather than stored, and a missing app bar leaves the
        // field untouched.
        AppBarLayout appBarLayout = playerActivity.findViewById(R.id.appbar);
        if (appBarLayout == null)
        {
            return;
        }

        appBarLayout.removeOnOffsetChangedListener(appBarListener);
        // Reset so a later add starts without a stale listener.
        appBarListener = null;
    }

    @Override
    public IExtension.IHooks getHooks() {
        return null;
    }

}
