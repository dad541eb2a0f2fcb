/*
 * Drives a skip-registration flow through one app-wide event bus: go reads stored settings and
 * raises the first step still needed, while SkipRegExt, attached to a PlayerActivity, subscribes
 * the handlers that carry the flow forward. An IDeviceCreatedEvent handler marks registration as
 * skipped and raises CreateSubscription, and subscription success raises ISuccessEvent, which
 * opens the home screen and stops the activity. Progress, continue and failure events show the
 * spinner, hide it and move to the next screen, or hide it and show an alert.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.core.multidevice.features.registration.state.RegSettings;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;

public class SkipRegController extends ContextWrapper {
    public static volatile SkipRegController instance;
    public Events events = new Events(this);

    /**
     * Lazily builds the single shared controller with double-checked locking; the volatile field
     * lets the second null check see a fully built object, and wrapping the application context
     * rather than the caller's keeps no activity alive.
     */
    public static SkipRegController instance(Context baseContext) {
        if (instance == null) {
            synchronized (SkipRegController.class) {
                if (instance == null) {
                    instance = new SkipRegController(baseContext.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public static Events events(Context baseContext) {
        return instance(baseContext).events;
    }

    /**
     * Picks the starting step from stored settings. With no tag code it shows progress and raises
     * CreateDevice with the tag. With a tag code but no subscription id it skips device creation
     * and raises IDeviceCreatedEvent so the subscription step runs. With both present it raises
     * ISuccessEvent at once. For example, a device that was created but never subscribed takes the
     * second branch.
     */
    public static void go(Context baseContext, String tag) {

        if (TextUtils.isEmpty(Hub.getSettings(baseContext).getTagCode())) {
            events(baseContext).raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.class, tag);
        } else if (TextUtils.isEmpty(Hub.getSettings(baseContext).getSubscriptionId())) {
            events(baseContext).raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
        } else {
            events(baseContext).raiseEvent(ISuccessEvent.class);
        }

    }

    public SkipRegController(Context base) {
        super(base);
    }

    /**
     * Registers the flow's handlers on the shared Events and reaches the activity only through a
     * weak reference set in bind, so bind must run before any handler fires.
     */
    public static class SkipRegExt implements IExtension {
        private Events events;
        private WeakReference<PlayerActivity> activityWeakReference;

        @Override
        public void add(PlayerActivity playerActivity, Instance instance) {
            events = SkipRegController.events(playerActivity);

            // Returns early when the shared Events already holds a CreateDevice handler, so adding
            // the extension again does not subscribe every handler a second time.
            if (this.events.hasEvent(CreateDevice.class)) return;

            events.subscribe(new CreateDevice(events))
                    .subscribe(new CreateSubscription(events))
                    .subscribe((CreateSubscription.ISubscriptionSuccessEvent) context -> {
                        dismissProgress();
                        events.raiseEvent(ISuccessEvent.class);
                    })
                    .subscribe((IProgressEvent) context -> {
                        PlayerActivity activity = activityWeakReference.get();
                        if (activity != null) {
                            ProgressBar.add(activity.getActivity());
                        }
                    })
                    .subscribe((IContinueEvent) context -> {
                        dismissProgress();
                        PlayerActivity activity = activityWeakReference.get();
                        if (activity != null) {
                            activity.nav().goNext();
                        }
                    })
                    .subscribe((CreateDevice.IDeviceCreatedEvent) context -> {
                        // Whichever branch of go led here, the subscription step is raised and
                        // RegSettings records that registration was skipped.
                        events.raiseEvent(CreateSubscription.class);
                        new RegSettings(context).setSkipped(true);
                    })
                    .subscribe((IFailEvent) (context, message) -> {
                        PlayerActivity activity = activityWeakReference.get();
                        if (activity != null) {
                            dismissProgress();
                            Alerts.alertDialog(activity, "", message);
                        }
                    })
                    .subscribe((ISuccessEvent) context -> {
                        PlayerActivity activity = activityWeakReference.get();
                        if (activity != null) {
                            // Success leaves the flow entirely by opening the hub's home screen
                            // and stopping this activity; if the activity has already been
                            // collected, nothing happens.
                            Hub.getInstance(context).goHome();
                            activity.stop();
                        }
                    });
        }

        @Override
        public void remove(PlayerActivity playerActivity) {
            // Clears every handler from the singleton Events, so a later add finds no CreateDevice
            // handler and subscribes all handlers afresh.
            events.clear();
            dismissProgress();
        }

        @Override
        public void bind(PlayerActivity playerActivity, Instance instance) {
            activityWeakReference = new WeakReference<>(playerActivity);
        }

        @Override
        public IHooks getHooks() {
            return null;
        }

        /**
         * Removes the spinner only while the activity is still reachable, even though
         * ProgressBar.remove takes no activity argument.
         */
        private void dismissProgress() {
            PlayerActivity activity = activityWeakReference.get();
            if (activity != null) {
                ProgressBar.remove();
            }
        }
    }
}
