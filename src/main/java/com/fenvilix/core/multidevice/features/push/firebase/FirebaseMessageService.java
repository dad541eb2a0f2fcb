/*
 * Receives Firebase Cloud Messaging callbacks. onNewToken stores a changed token in settings,
 * where PushFeature later reads it for upload. onMessageReceived flattens each message into a
 * Bundle and hands it to FirebaseIntentService, so hub events are raised from that background work
 * rather than here. Notification messages become display fields, while data-only messages become a
 * single cmd string, the value PushHandler checks for its re-sync prefix.
 */
package com.fenvilix.core.multidevice.features.push.firebase;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;

import java.util.Date;
import java.util.Iterator;
import java.util.Map;

public class FirebaseMessageService extends FirebaseMessagingService {

    public final String TAG = "FirebaseMessageService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Firebase Messaging Service token: " + token);
        // Unless Google Play services reports SUCCESS, the token is not stored.
        if(!checkPlayServices()) {
            return;
        }
        ISettings settings = new SettingsAdapter(getApplicationContext());
        //Check if current token does not match incoming token
        if(token.compareTo( settings.getC2dmToken()) != 0) {
            settings.setC2dmToken(token);
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "Remote message from: " + remoteMessage.getFrom());
        Log.d(TAG, "Remote message senderId: " + remoteMessage.getSenderId());
        Log.d(TAG, "Remote message data: " + remoteMessage.getData());

        String message = "";

        Bundle push = new Bundle();

        // A message with a notification part never sets cmd, so none of its data values are passed
        // on.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification Message Body: " + remoteMessage.getNotification().getBody());

            push.putString("displayType", "FULL");
            push.putString("priority",  String.valueOf(remoteMessage.getPriority()));
            push.putString("msgTitle", remoteMessage.getNotification().getTitle());
            push.putString("msgBody", remoteMessage.getNotification().getBody());
            push.putString("type", remoteMessage.getMessageType());
            // Current time in milliseconds, as text.
            push.putString("engagementId", ""+new Date().getTime());

        } else if (remoteMessage.getData() != null) {
            // Each pass overwrites message and removes the entry, so with data {a=x, b=y} only the
            // value of the entry visited last survives as cmd, and keys are dropped.
            for(Iterator<Map.Entry<String, String>> iter = remoteMessage.getData().entrySet().iterator(); iter.hasNext();) {
                Map.Entry<String, String> operation = iter.next();
                Object value = operation.getValue();
                message = value.toString();
                iter.remove();
            }

            Log.d(TAG, "message: " + message);

            push.putString("cmd", message);
        }

        Intent work = new Intent();
        work.putExtras(push);
        FirebaseIntentService.enqueueWork(getApplicationContext(), work);
    }

    public final void handleOther(String extra) {
        ISettings settings = new SettingsAdapter(getApplicationContext());
        AnalyticsTracker.sendException(getApplicationContext(), "Error receiving push", settings.getTagCode(), new Exception(extra));
        Log.e(TAG, extra);
    }

    public final boolean checkPlayServices() {
        int result = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getApplicationContext());
        Log.d(TAG, "checkPlayServices() result: " + result);
        // Only the exact SUCCESS code counts as available; every other result returns false.
        return result == ConnectionResult.SUCCESS;
    }
}
