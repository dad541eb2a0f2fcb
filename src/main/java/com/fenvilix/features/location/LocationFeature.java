package com.fenvilix.features.location;

import android.content.Context;
import android.content.Intent;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.features.location.push.PushHandler;
import com.fenvilix.features.location.v5.UpdateLocationService;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.event.IActivationEvent;
import com.fenvilix.framework.hub.events.event.IPushEvent;

public class LocationFeature extends FeatureBase {

    public static final String KEY_LOCATION_SENT = "key_locationsent";

    public static String ID = "Location";

    IPushEvent pushEvent = new PushHandler();
    /**
     * Activation only enqueues the location job; the service itself checks consent and permission
     * before it reads any location.
     */
    protected IActivationEvent activationEvent = (context) -> {
        UpdateLocationService.enqueueWork(context, new Intent(context, UpdateLocationService.class));
    };

    public LocationFeature(Context context) {
        super(context);
    }

    @Override
    public String getFeatureId() {
        return ID;
    }

    @Override
    public UserPermission[] getUserPermissions() {
        // Location is the only user permission this feature declares.
        return UserPermission.builder().add(UserPermission.LOCATION).build();
    }

    @Override
    public void initialise() {
        Hub.getInstance(context).events().subscribe(pushEvent)
                .subscribe(activationEvent);
    }

    @Override
    public void shutDown() {
        // Handlers are removed by class here, while initialise subscribes the instances.
        Hub.getInstance(context).events().unSubscribe(pushEvent.getClass())
                .unSubscribe(activationEvent.getClass());
    }

    public boolean isLocationSent(final Context context) {
        // Reads the flag from settings built on the application context, not the caller's context.
        return new SettingsAdapter(context.getApplicationContext()).isLocationSent();
    }
}
