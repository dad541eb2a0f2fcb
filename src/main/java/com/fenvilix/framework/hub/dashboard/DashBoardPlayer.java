/*
 * Player activity for the dashboard: run shows either the default play built by DashBoard or a
 * play the caller supplies, both through PlayerActivity.run.
 */
package com.fenvilix.framework.hub.dashboard;

import android.content.Context;

import com.fenvilix.framework.hub.dashboard.plays.DashBoard;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Play;

public class DashBoardPlayer extends PlayerActivity {

  /**
   * Id of the home feature; DrawerPlugin compares it ignoring case.
   */
  public static final String HOME_FEATURE="Home";

  public static void run(final Context context) {
    PlayerActivity.run(DashBoardPlayer.class, context, new DashBoard().getPlay(context));
  }

  public static void run(final Context context, final Play play) {
    PlayerActivity.run(DashBoardPlayer.class, context, play);
  }
}
