/*
 * Player extension that rebuilds the dashboard play and hands it to the player activity. A rebuild
 * follows a local "snackbar-broadcast" (after showing its "text" extra), an IRedrawEvent on the
 * hub's events, or a resume that follows a pause. The new play comes from a class stored under
 * REFRESH_KEY in the activity's config params, created by reflection. add must run before any of
 * these, since it sets the weak reference the rebuild reads. onStart registers the receiver and
 * the redraw subscription, and onStop removes both.
 */
package com.fenvilix.framework.hub.dashboard.extensions;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvilix.common.utils.SnackBarProvider;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IRedrawEvent;
import com.fenvilix.framework.hub.interfaces.IFeature;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.IPlay;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class DashboardPlugin implements IExtension {

  /**
   * Scratch-pad flag set in onPause, so onResume rebuilds only after an actual pause and not on
   * the first resume.
   */
  private static final String ON_PAUSE_EVENT = "ON_PAUSE_EVENT";

  /**
   * Its value must be a Class implementing IPlay with a no-argument constructor; a missing value
   * makes requireNonNull throw, which the catch below handles.
   */
  public static final String REFRESH_KEY = "REFRESH_KEY";

  /**
   * A weak reference, so each use first checks whether the activity is still there.
   */
  private WeakReference<PlayerActivity> playerActivityWeakReference;

  /**
   * Kept as one field so that onStop unsubscribes the same lambda's class that onStart subscribed.
   */
  private final IRedrawEvent refreshEvent = context -> refreshView();

  private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      final PlayerActivity playerActivity = playerActivityWeakReference.get();

      if (playerActivity == null) {
        return;
      }

      SnackBarProvider.showSnackBar(playerActivity, intent.getStringExtra("text"));

      refreshView();
    }
  };

  private void refreshView() {

    final PlayerActivity playerActivity = playerActivityWeakReference.get();

    if (playerActivity == null) {
      return;
    }

    try {
      // Any failure here (missing key, wrong type, no usable constructor) is logged and shown as a
      // snackbar with the exception message.
      IPlay iPlay = (IPlay) ((Class) Objects.requireNonNull(playerActivity.getConfig()
        .getParams()
        .get(REFRESH_KEY)))
        .newInstance();

      playerActivity.update(iPlay.getPlay(playerActivity));
    } catch (Exception e) {
      Log.e(getClass().getName(), e.getMessage(), e);
      SnackBarProvider.showSnackBar(playerActivity, e.getMessage());
    }
  }

  @Override
  public void add(PlayerActivity playerActivity, Instance instance) {
    playerActivityWeakReference = new WeakReference<>(playerActivity);
  }

  @Override
  public void bind(PlayerActivity playerActivity, Instance instance) {

  }

  @Override
  public void remove(PlayerActivity playerActivity) {

  }

  @Override
  public IHooks getHooks() {
    return new IHooks() {
      @Override
      public void onActivityResult(PlayerActivity playerActivity, int requestCode, int resultCode, Intent intent) {

      }

      @Override
      public boolean onBackPressed(PlayerActivity playerActivity) {
        return true;
      }

      @Override
      public void onCreateOptionsMenu(PlayerActivity playerActivity, Menu menu) {
        // Every feature may add its overflow items to the same menu, in collection order.
        for (IFeature feature : FeatureCollection.getInstance(playerActivity).getFeatures()) {
          feature.setOverflowMenuItems(menu);
        }
      }

      @Override
      public boolean onOptionsItemSelected(PlayerActivity playerActivity, MenuItem menuItem) {
        return false;
      }

      @Override
      public void onPause(PlayerActivity playerActivity) {

        playerActivity.getScratchPad().put(ON_PAUSE_EVENT, true);
      }

      @Override
      public void onResume(PlayerActivity playerActivity) {

        if (!playerActivity.getScratchPad().containsKey(ON_PAUSE_EVENT)) {
          return;
        }

        playerActivity.getScratchPad().removeKey(ON_PAUSE_EVENT);

        // Posting to the main looper runs the rebuild after onResume returns, not inside it.
        new Handler(Looper.getMainLooper()).post(() -> refreshView());
      }

      @Override
      public void onRequestPermissionsResult(PlayerActivity playerActivity, int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

      }

      @Override
      public void onSaveInstanceState(PlayerActivity playerActivity, Bundle bundle) {

      }

      @Override
      public void onStart(PlayerActivity playerActivity) {
        LocalBroadcastManager.getInstance(playerActivity)
          .registerReceiver(messageReceiver, new IntentFilter("snackbar-broadcast"));

        Hub.getInstance(playerActivity)
          .events()
          .subscribe(refreshEvent);
      }

      @Override
      public void onStop(PlayerActivity playerActivity) {
        LocalBroadcastManager.getInstance(playerActivity)
          .unregisterReceiver(messageReceiver);

        Hub.getInstance(playerActivity)
          .events()
          .unSubscribe(refreshEvent.getClass());
      }
    };
  }
}
