/*
 * Opens the battery analyzer when exactly one config feature is present. With zero features, or
 * with two or more, it returns to the hub's home screen instead. Both paths reach the Hub
 * singleton through the application context.
 */
package com.fenvilix.framework.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.framework.hub.FeatureCollection;
import com.fenvilix.framework.hub.Hub;

public class BatteryAnalyserNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (FeatureCollection.getInstance(context).getAllConfigFeatures().size() == 1) {
            Hub.getInstance(context.getApplicationContext()).launch(ConfigFeature.BatteryAnalyzer.toString());
        } else {
            Hub.getInstance(context.getApplicationContext()).goHome();
        }
    }
}
