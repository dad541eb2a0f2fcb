/*
 * Fills the drawer from the feature collection. Each feature whose id is non-empty and is not Home
 * (ignoring case) adds its items first. The Home feature's items are added last, if that feature
 * exists.
 */
package com.fenvilix.framework.hub.dashboard.extensions;

import android.content.Context;
import android.text.TextUtils;

import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.dashboard.DashBoardPlayer;
import com.fenvilix.framework.hub.data.drawer.DrawerItem;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.hub.interfaces.IPage;
import com.fenvilix.framework.player.extensions.controls.AbstractDrawerPlugin;

public class DrawerPlugin extends AbstractDrawerPlugin {

  @Override
  public void populate(Context context, DrawerItem.Builder builder) {
    for (IFeature feature : FeatureCollection.getInstance(context).getFeatures()) {
      if (!TextUtils.isEmpty(feature.getFeatureId()) && !feature.getFeatureId().equalsIgnoreCase(DashBoardPlayer.HOME_FEATURE)) {
        builder.add(feature.getDrawerItems());
      }
    }

    // Adding Home after the loop puts its items after every other feature's items.
    IPage home = FeatureCollection.getInstance(context).getFeature(DashBoardPlayer.HOME_FEATURE);
    if (home != null) {
      builder.add(home.getDrawerItems());
    }
  }
}
