/*
 * Runs a terms step that loads customer settings through one app-wide event bus. go raises a
 * progress event followed by GetCustomerSettings. TermsExt, attached to a PlayerActivity,
 * subscribes the GetCustomerSettings handler together with progress, continue and failure handlers
 * that show the spinner, hide it, or hide it and show an alert. The activity is held only weakly
 * and is set in bind, so bind must run before any event is handled.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.events.customer.GetCustomerSettings;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;

public class TermsController extends ContextWrapper {

    public static volatile TermsController instance;
    public Events events = new Events(this);


    /**
     * Uses the same double-checked lazy singleton as SkipRegController: one instance per process,
     * built around the application context.
     */
    public static TermsController instance(Context baseContext) {
        if (instance == null) {
            synchronized (TermsController.class) {
                if (instance == null) {
                    instance = new TermsController(baseContext.getApplicationContext());
                }
            }
        }

        return instance;
    }

    public static Events events(Context baseContext) {
        return instance(baseContext).events;
    }

    public TermsController(Context base) {
        super(base);
    }

    public static void go(Context baseContext) {

        // Raises progress ahead of GetCustomerSettings so the spinner event comes before the
        // settings request.
        events(baseContext)
                .raiseEvent(IProgressEvent.class)
                .raiseEvent(GetCustomerSettings.class);
    }

    public static class TermsExt implements IExtension {
        private Events events;
        private WeakReference<PlayerActivity> activityWeakReference;

        @Override
        public void add(PlayerActivity playerActivity, Instance instance) {
            events = TermsController.events(playerActivity);

            // Prevents duplicate subscriptions on the shared Events when the extension is added
            // more than once; remove clears the bus so the next add subscribes again.
            if (events.hasEvent(GetCustomerSettings.class)) return;

            events.subscribe(new GetCustomerSettings(events))
                    .subscribe(new IProgressEvent() {
                        @Override
                        public void onEvent(Context context) {
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                ProgressBar.add(activity.getActivity());
                            }
                        }
                    })
                    .subscribe(new IContinueEvent() {
                        @Override
                        public void onEvent(Context context) {
                            // Unlike the skip-registration flow, continuing here only hides the
                            // spinner and does not navigate.
                            dismissProgress();
                        }
                    })
                    .subscribe(new IFailEvent() {
                        @Override
                        public void onEvent(Context context, String message) {
                            // When the activity is gone, the failure is dropped: the spinner is
                            // not dismissed and no alert is shown.
                            PlayerActivity activity = activityWeakReference.get();
                            if (activity != null) {
                                dismissProgress();
                                Alerts.alertDialog(activity, "", message);
                            }
                        }
                    });
        }

        @Override
        public void remove(PlayerActivity playerActivity) {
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

        private void dismissProgress() {
            PlayerActivity activity = activityWeakReference.get();
            if (activity != null) {
                ProgressBar.remove();
            }
        }
    }
}
