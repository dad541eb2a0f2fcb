package com.fenvilix.healthchecker.faultcheck.webservices;

import android.content.Context;
import android.content.ContextWrapper;
import android.util.Log;

import com.fenvilix.common.utils.Alerts;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.dialog.ProgressModalDialog;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.plays.FaultCheckPlay;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.events.FaultCheckEvent;
import com.fenvilix.healthchecker.faultcheck.webservices.events.FaultReportEvent;
import com.fenvilix.healthchecker.faultcheck.webservices.events.IProgressEvent;
import com.fenvilix.healthchecker.faultcheck.webservices.events.IServiceFailEvent;

import java.lang.ref.WeakReference;

/**
 * Centralized FaultReportEvent and FaultCheckEvent control services.
 */
public class FaultServicesController extends ContextWrapper {

    /**
     * Built on the application context, so the shared Events object does not keep an activity
     * alive.
     */
    static volatile FaultServicesController instance;

    private final Events events = new Events(this);

    private FaultServicesController(Context context) {
        super(context);
    }

    public static FaultServicesController instance(Context context) {
        if (instance == null) {
            synchronized (FaultServicesController.class) {
                if (instance == null) {
                    instance = new FaultServicesController(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Every caller gets the same Events object. Subscriptions made through it last until they are
     * cleared.
     */
    public static Events events(Context context) {
        return instance(context).events;
    }

    /**
     * Raises the progress event and then the fault report event to submit the fault report.
     *
     * @param context target context for this action
     */
    public static void submitForm(Context context) {
        // The progress event is raised first, so the progress indicator is shown before the report
        // is submitted.
        events(context)
                .raiseEvent(IProgressEvent.class)
                .raiseEvent(FaultReportEvent.class);
    }

    /**
     * Player extension that subscribes to the fault report and fault check events and updates the player
     * (progress, error alert, navigation to the fault check play).
     */
    public static class FaultServiceExt implements IExtension {

        private Events events;

        private WeakReference<PlayerActivity> activityWeakReference;

        private static FaultServiceExt owner;

        /**
         * The UI is touched only if the activity is still reachable. Both the modal dialog and the
         * progress bar are removed.
         */
        private void dismissProgress() {
            PlayerActivity playerActivity = activityWeakReference.get();
            if (playerActivity != null) {
                Log.d("service controller", "before model");
                ProgressModalDialog.remove(playerActivity.getSupportFragmentManager());
                Log.d("service controller", "after model");
                ProgressBar.remove();
            }
        }

        @Override
        public void add(PlayerActivity activity, Instance instance) {

            events = FaultServicesController.events(activity);

            // Handlers are added only once per shared Events. If this extension already subscribed,
            // it adds nothing; handlers of an earlier extension are cleared and replaced.
            if (events.hasEvent(FaultReportEvent.class)) {
                if (owner == this) {
                    return;
                }
                events.clear();
            }
            owner = this;

            events.subscribe(new FaultReportEvent(events))
                    .subscribe(new FaultCheckEvent(events))
                    .subscribe((IServiceFailEvent) (context, message) -> {
                        // The handlers read activityWeakReference when an event arrives, so bind
                        // must run before any event is raised. Progress is dismissed before the
                        // error alert is shown.
                        PlayerActivity player = activityWeakReference.get();
                        if (player != null) {
                            dismissProgress();
                            Alerts.alertDialog(
                                    player.getActivity(),
                                    player,
                                    context.getString(R.string.common__error),
                                    message);
                        }
                    })
                    .subscribe((FaultCheckEvent.IFaultResultReceivedEvent) context -> {
                        // Marks the fault check complete, completes the current play, then
                        // launches FaultCheckPlay. Only the progress bar is removed here, not the
                        // modal dialog.
                        PlayerActivity player = activityWeakReference.get();
                        if (player != null) {
                            ProgressBar.remove();
                            new FaultCheckSettings(context).setFaultCheckComplete(true);
                            // Log navigating to play
                            Log.d("service controller", "navigating to complete play");
                            player.nav().complete();
                            // Launch Complete Play
                            PlayerActivity.run(context,
                                    new PlayBuilder()
                                            .play(new FaultCheckPlay().getPlay(context))
                                            .build()
                            );
                        }
                    })
                    .subscribe((IProgressEvent) context -> {
                        // Any existing progress is dismissed first, so only one progress indicator
                        // is ever shown.
                        PlayerActivity playerActivity = activityWeakReference.get();
                        if (playerActivity != null) {
                            dismissProgress();
                            ProgressBar.add(playerActivity.getActivity());
                        }
                    });
        }

        @Override
        public void bind(PlayerActivity activity, Instance instance) {
            // A weak reference, so handlers held by the long-lived Events do not keep the activity
            // alive. Once the activity is gone, they do nothing.
            activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void remove(PlayerActivity activity) {
            // Clears every subscription on the shared Events, not only this extension's, if this
            // extension made the current subscriptions. The next add therefore subscribes again.
            // events is assigned in add, so add must have run before remove.
            if (owner == this) {
                owner = null;
                events.clear();
            }
        }

        @Override
        public IHooks getHooks() {
            return null;
        }
    }
}
