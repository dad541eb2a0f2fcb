package com.fenvilix.features.location.push;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.features.push.FakePush;
import com.fenvilix.framework.hub.events.event.IPushEvent;

/**
 * Uploads a location fix when a push carries the Location command ("YGIB:F TAG:<tag code>") for
 * this device.
 */
public class PushHandler implements IPushEvent {

    @Override
    public void onEvent(Context context, Bundle bundle) {
        String command = FakePush.getCommand(context, bundle.getString("cmd"));
        if (FakePush.Command.Location.getId().equals(command)) {
            UpdateLocationService.enqueueWork(context, new Intent(context, UpdateLocationService.class));
        }
    }
}
