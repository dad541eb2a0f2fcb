/*
 * Home feature base that supplies the navigation drawer entries for home, settings, support help
 * and about. It has no cards and opens the dashboard when launched. Each drawer entry's action
 * runs later, with the context handed to it at tap time.
 */
package com.fenvilix.features.base;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.help.AboutContent;
import com.fenvilix.common.help.HelpContent;
import com.fenvilix.common.settings.SettingsHelper;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.ICardView;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.mikepenz.google_material_typeface_library.GoogleMaterial;

import java.util.List;

public abstract class HomeFeatureBase extends FeatureBase
{
    /**
     * Static but not final, so getFeatureId returns whatever this holds at call time.
     */
    public static String ID = "Home";

    public HomeFeatureBase(Context applicationContext)
    {
        super(applicationContext);
    }

    /**
     * Returns null rather than an empty list.
     */
    @Override public List<ICardView> getCards() { return null; }

    @Override
    public List<DrawerItem> getDrawerItems() {
        DrawerItem.Builder builder = new DrawerItem.Builder();

        // Inside each lambda, context is the parameter passed at tap time, not the feature's
        // field. If that context is a player, playback stops before the hub returns home.
        builder.add(DrawerItem.Builder.drawerItem(context.getString(R.string.hub__nav_drawer_home), GoogleMaterial.Icon.gmd_home)
            .run(context -> { if (context instanceof IPlayer) {((IPlayer) context).stop();} Hub.getInstance(context).goHome(); }));

        builder.add(DrawerItem.Builder.drawerItem(context.getString(R.string.common__settings), GoogleMaterial.Icon.gmd_settings)
            .run(context -> { (new SettingsHelper()).launch(context); } ));

        builder.add(HelpContent.getSupportHelp(context));

        builder.add(DrawerItem.Builder.drawerItem(context.getString(R.string.hub__nav_drawer_about), GoogleMaterial.Icon.gmd_info)
            .run(context -> { new AboutContent(context).getContent(); }));

        return builder.build();
    }

    @Override public String getFeatureId() { return ID; }

    @Override public String getPageTitle() { return context.getString(R.string.hub__home_tab); }

    @Override public void initialise() {}

    /**
     * Always reports success, and does not check whether the dashboard actually started.
     */
    @Override public boolean launch(String... path) {
        DashBoardPlayer.run(context);
        return true;
    }

    @Override public void shutDown() {}
}
