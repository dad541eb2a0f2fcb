/*
 * Broadcast receiver that raises IBootEvent on the hub's events for every intent it is given,
 * without checking the intent's action or extras.
 */
package com.fenvilix.framework.hub.bootup;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IBootEvent;

public class BootReceiver extends BroadcastReceiver {

  public static final String TAG = "BootReceiver";

  @Override
  public void onReceive(final Context context, Intent intent) {
    Log.d(TAG, "onReceive HUB HAS RECEIVED BOOT EVENT");

    Hub.getInstance(context)
      .events()
      .raiseEvent(IBootEvent.class);
  }
}
