/*
 * Wires push messaging into the hub. initialise subscribes an activation listener, and when
 * settings already report the device as activated it runs registerAndSubscribe at once; otherwise
 * that call waits for the activation event. registerAndSubscribe uploads the stored push token on
 * a background task by raising an IUploadEvent with a PushTokenDto, then subscribes PushHandler so
 * incoming push events reach it. shutDown removes both subscriptions from the same hub.
 */
package com.fenvilix.core.multidevice.features.push;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.core.multidevice.features.push.firebase.FirebaseMessageService;
import com.fenvilix.features.metrics.events.interfaces.IUploadEvent;
import com.fenvilix.features.push.retrofit.dto.PushTokenDto;
import com.fenvilix.framework.hub.FeatureBase;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.event.IActivationEvent;

public class PushFeature extends FeatureBase {

    private FirebaseMessageService push;

    /**
     * Kept as a field so shutDown can unsubscribe the same listener instance that initialise
     * subscribed.
     */
    IActivationEvent activationEvent = (activationContext) -> registerAndSubscribe();

    PushHandler pushHandler = new PushHandler();

    @Override
    public String getFeatureId() {
        return "Push";
    }

    public PushFeature(Context context) {
        super(context);
    }

    @Override
    public void initialise() {
        push = new FirebaseMessageService();

        ISettings settings = new SettingsAdapter(context);
        Hub.getInstance(context).events().subscribe(activationEvent);

        // Covers the case where activation already happened, so registration does not depend on a
        // later activation event.
        if(settings.getActivated()) {
            registerAndSubscribe();
        }
    }

    @Override
    public void shutDown() {
        Hub.getInstance(context)
                    .events()
                    .unSubscribe(activationEvent)
                    .unSubscribe(pushHandler);
    }

    private void registerAndSubscribe() {
        new AsyncTask<Void, Void, Void>() {
            @SuppressLint("StaticFieldLeak")
            @Override
            public Void doInBackground(Void... params) {
                ISettings settings = new SettingsAdapter(context);
                String token = settings.getC2dmToken();
                PushTokenDto _PushTokenDto = new PushTokenDto(token);

                Hub.getInstance(context).events().raiseEvent(IUploadEvent.class, _PushTokenDto);
                return null;
            }
        }.execute((Void) null, (Void) null, (Void) null);

        // Subscribes right after starting the task, without waiting for the token upload to
        // finish.
        Hub.getInstance(context)
                .events()
                .subscribe(pushHandler);

    }
}
