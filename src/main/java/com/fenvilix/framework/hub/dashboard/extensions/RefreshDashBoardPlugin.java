/*
 * Swipe-to-refresh plugin on the dashboard's recycler view that fetches the configuration again
 * with GetConfigTask. autoStart allows one automatic refresh per activity, recorded in the scratch
 * pad, and only when BMP is off and settings were never fetched or were last fetched more than an
 * hour ago. The refresh indicator stops when the task reports back, with a snackbar shown on
 * failure.
 */
package com.fenvilix.framework.hub.dashboard.extensions;

import android.content.Context;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.fenvilix.R;
import com.fenvilix.common.InhanceHttpV2.tasks.GetConfigTask;
import com.fenvilix.common.InhanceHttpV2.tasks.ITaskHandler;
import com.fenvilix.common.state.PingTimeStamps;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.controls.AbstractRefreshPlugin;

public class RefreshDashBoardPlugin extends AbstractRefreshPlugin {

  static final String AUTO_REFRESH_DONE = "AUTO_REFRESH_DONE";

  /**
   * 1000 * 60 * 60 = 3,600,000 ms, one hour; the int product fits before widening to long.
   */
  static final long AUTO_REFRESH_INTERVAL_MILLIS = 1000 * 60 * 60;

  @Override
  public boolean autoStart(Context context) {
    final PlayerActivity playerActivity = getPlayerActivity();

    // HTTP is only performed on dashboard when the user has exceeded the hour refresh or not yet run.
    if (new SettingsAdapter(context).isBMPEnabled() || playerActivity == null || playerActivity.getScratchPad().containsKey(AUTO_REFRESH_DONE)) {
      return false;
    }

    // The flag is set before the timestamp check, so even a false answer stops any later autoStart
    // in this activity.
    playerActivity.getScratchPad().put(AUTO_REFRESH_DONE, true);

    final PingTimeStamps pingTimeStamps = new PingTimeStamps(context);

    // A timestamp of 0 means never fetched and refreshes; a fetch 30 minutes ago gives 1,800,000,
    // which is not over 3,600,000, so no refresh.
    return pingTimeStamps.getSettingsTimestamp() == 0 || System.currentTimeMillis() - pingTimeStamps.getSettingsTimestamp() > AUTO_REFRESH_INTERVAL_MILLIS;
  }

  @Override
  public int getDecorateViewId() {
    return R.id.recyclerView;
  }

  @Override
  public void onRefresh() {

    final PlayerActivity playerActivity = getPlayerActivity();

    if (playerActivity == null) {
      return;
    }

    // The task gets the application context, so it holds no reference to the activity through it.
    final Context context = playerActivity.getApplicationContext();

    new GetConfigTask(context).execute(new ITaskHandler() {
      @Override
      public void fail() {
        final SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();

        // With no refresh layout, neither the snackbar nor the indicator reset happens.
        if (refreshLayout != null) {
          SnackBarProvider.showSnackBar(getPlayerActivity(), context.getString(R.string.common__failed_to_connect_error_generic));
          refreshLayout.setRefreshing(false);
        }
      }

      @Override
      public void succeed() {
        final SwipeRefreshLayout refreshLayout = getSwipeRefreshLayout();

        if (refreshLayout != null) {
          refreshLayout.setRefreshing(false);
        }
      }
    });
  }
}
