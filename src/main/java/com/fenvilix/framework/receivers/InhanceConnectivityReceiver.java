/*
 * Relays system Wi-Fi network state changes and connectivity changes as the app's own broadcasts.
 * Wi-Fi events are compared with the last state this instance saw, so only changes of state are
 * forwarded.
 */
package com.fenvilix.framework.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

public class InhanceConnectivityReceiver extends BroadcastReceiver {
    public static final String CONNECTIVITY_CHANGE_INTENT = "com.fenvilix.CONN_STATE_CHANGE";
    public static final String TAG = "ConnReceiver";
    public static final String WIFI_STATE_CHANGE_INTENT = "com.fenvilix.WIFI_STATE_CHANGE";
    /**
     * Holds the state from the previous Wi-Fi event; it is null until the first event and is kept
     * per receiver instance.
     */
    public NetworkInfo.State lastState;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, intent.getAction());
        if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
            NetworkInfo networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
            // For the states CONNECTED, CONNECTED, DISCONNECTED, the first and third events are
            // rebroadcast and the second is dropped. The first event always passes because
            // lastState starts as null.
            NetworkInfo.State state = this.lastState;
            if (state == null) {
                this.lastState = networkInfo.getState();
            } else if (state.equals(networkInfo.getState())) {
                return;
            }
            this.lastState = networkInfo.getState();
            context.sendBroadcast(new Intent(WIFI_STATE_CHANGE_INTENT));
        } else if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            context.sendBroadcast(new Intent(CONNECTIVITY_CHANGE_INTENT));
        }
    }
}
