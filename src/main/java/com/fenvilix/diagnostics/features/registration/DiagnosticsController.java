/*
 * Drives device registration through a process-wide event bus. DiagnosticsController is a lazily
 * created singleton that wraps the application context and owns one Events instance. go uses the
 * tag code and subscription id stored in settings to choose where in the registration chain to
 * start. DeviceServiceExt, attached to a PlayerActivity, subscribes the step handlers and the
 * listeners that link them: a created device leads to DefaultPin, then VerifyLicense, then
 * CreateSubscription, and a subscription success ends in ISuccessEvent. Its listeners reach the
 * activity through the reference set in bind, and use it to show and hide progress, show alerts
 * and report completion.
 */
package com.fenvilix.diagnostics.features.registration;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.analytics.RegistrationEvent;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.events.device.AttachDeviceToUser;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.device.DefaultPin;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReadDeviceConfig;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.VerifyLicense;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IContinueEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.permissions.PermissionHelper;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.IExtension;

import java.lang.ref.WeakReference;

public class DiagnosticsController extends ContextWrapper {

    /**
     * Volatile so that a thread reading it outside the lock in instance sees a fully constructed
     * controller, which double-checked locking relies on.
     */
    public static volatile DiagnosticsController instance;
    /**
     * Because the controller is a singleton, this is the one bus shared by go and every
     * DeviceServiceExt.
     */
    public final Events events = new Events(this);

    public DiagnosticsController(Context base) {
        super(base);
    }

    public static Events events(Context context) {
        return instance(context).events;
    }

    /**
     * Creates the controller once, storing the application context rather than the caller's, so
     * the singleton holds no Activity; contexts passed by later callers are ignored.
     */
    public static DiagnosticsController instance(Context context){
        if (instance == null) synchronized(DiagnosticsController.class) {
            if (instance == null) instance = new DiagnosticsController(context.getApplicationContext());
        }

        return instance;
    }

    /**
     * Each branch raises IProgressEvent first, so the progress bar is up before the step runs.
     * With no tag code, the chain starts at device creation and is given the email. With a tag
     * code but no subscription id, raising IDeviceCreatedEvent resumes at DefaultPin as if the
     * device had just been created. With both, the subscription success event leads straight to
     * ISuccessEvent.
     */
    public static void go(Context context, String email){
        if (TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
            events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.class, email);
        } else if (TextUtils.isEmpty(Hub.getSettings(context).getSubscriptionId())) {
            events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
        } else {
            events(context)
                    .raiseEvent(IProgressEvent.class)
                    .raiseEvent(CreateSubscription.ISubscriptionSuccessEvent.class);
        }
    }

    public static class DeviceServiceExt implements IExtension {

        /**
         * Weak so the extension does not keep a finished activity alive; listeners that touch the
         * UI check it for null first.
         */
        private WeakReference<PlayerActivity> activityWeakReference;
        private Events events;

        public DeviceServiceExt() {
        }

        @Override
        public void add(PlayerActivity activity, Instance instance) {
            this.events = events(activity);

            // A CreateDevice registration means an earlier add already subscribed everything;
            // returning avoids a second set of listeners that would run each step twice.
            if (this.events.hasEvent(CreateDevice.class)) {
                return;
            }

            this. events.subscribe(new CreateDevice(events))
                    .subscribe(new DefaultPin(events))
                    .subscribe(new VerifyLicense(events))
                    .subscribe(new CreateSubscription(events))
                    .subscribe(new AttachDeviceToUser(events))
                    .subscribe(new UpdateDevice(events))
                    .subscribe(new ReadDeviceConfig(events))
                    .subscribe((CreateSubscription.ISubscriptionSuccessEvent) context-> {
                        PlayerActivity act = this.activityWeakReference.get();

                        if (act != null) {
                            dismissProgress();
                            this.events.raiseEvent(ISuccessEvent.class);
                        }
                    }).subscribe((CreateSubscription.ISubscriptionExceededEvent) context->{
                        // The message is read through the lambda's own context argument, before
                        // the activity is looked up.
                        final String message = context.getString(R.string.registration__subscription_exceeded);
                        PlayerActivity act = this.activityWeakReference.get();

                        if (act != null) {
                            dismissProgress();
                            Alerts.subscriptionFailureAlert(act, message);
                        }
                    }).subscribe((CreateSubscription.ISubscriptionExpiredEvent) context->{
                        final String message = context.getString(R.string.registration__policy_expired);
                        PlayerActivity act = this.activityWeakReference.get();

                        if (act != null) {
                            dismissProgress();
                            Alerts.subscriptionFailureAlert(act, message);
                        }
                    }).subscribe((IProgressEvent) context->{
                        PlayerActivity act = this.activityWeakReference.get();
                        if (act != null) {
                            ProgressBar.add(act.getActivity());
                        }
                    }).subscribe((IContinueEvent) context->{
                        // dismissProgress does its own activity check, so it is called before the
                        // lookup that guards goNext.
                        dismissProgress();

                        PlayerActivity act = this.activityWeakReference.get();
                        if (act != null){
                            act.goNext();
                        }
                    }).subscribe((DefaultPin.IDefaultPinEvent) context->{
                        this.events.raiseEvent(VerifyLicense.class);
                    }).subscribe((VerifyLicense.IVerifyLicenseEvent) context->{
                        this.events.raiseEvent(CreateSubscription.class);
                    }).subscribe((CreateDevice.IDeviceCreatedEvent) context->{
                        // A created device, whether new or resumed by go, continues at DefaultPin.
                        // The analytics and permission checks below run after that event is
                        // raised.
                        this.events.raiseEvent(DefaultPin.class);

                        AnalyticsTracker.sendAnalyticsEvent(context, "PROCESS_START", RegistrationEvent.TAG_CODE_CREATED, "");

                        // A granted location permission is recorded as agreed in settings. A
                        // denied one is only reported to analytics and leaves the stored value as
                        // it was.
                        if (PermissionHelper.hasPermission(context, UserPermission.LOCATION)) {
                            Hub.getSettings(context).setLocationAgreed(true);
                            AnalyticsTracker.sendAnalyticsEvent(context.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_GRANTED, "LOCATION_PERMISSION_GRANTED");
                        } else {
                            AnalyticsTracker.sendAnalyticsEvent(context.getApplicationContext(), "PROCESS_START", AnalyticsTracker.EventAction.LOCATION_PERMISSION_DENIED, "LOCATION_PERMISSION_DENIED");
                        }
                        // With phone permission, the started and completed IMEI events are sent
                        // back to back, with no work run between them.
                        if (PermissionHelper.hasPermission(context, UserPermission.PHONE)) {
                            AnalyticsTracker.sendCustomEvent(context.getApplicationContext(), "PROCESS_START", "IMEI_TEST_STARTED", "IMEI_TEST_STARTED");
                            AnalyticsTracker.sendCustomEvent(context.getApplicationContext(), "PROCESS_START", "IMEI_TEST_COMPLETED", "IMEI_TEST_COMPLETED");
                        }
                    }).subscribe((AttachDeviceToUser.IDeviceAttachedToUserEvent) context->{
                        // Attaching to a user goes straight to ISuccessEvent, whose listener hides
                        // the progress bar.
                        this.events.raiseEvent(ISuccessEvent.class);
                    }).subscribe((IFailEvent)(context, description)->{
                        PlayerActivity act = this.activityWeakReference.get();

                        if (act != null) {
                            dismissProgress();
                            // The failure description becomes the dialog body, with an empty
                            // title.
                            Alerts.alertDialog(act, "", description);
                        }
                    }).subscribe((ISuccessEvent) context->{
                        PlayerActivity act = this.activityWeakReference.get();

                        if (act != null) {
                            dismissProgress();
                            // Completion is reported on the activity's own event bus, not the
                            // shared registration bus, with true as the result flag.
                            act.getEvents().raiseEvent(ICompleteEvent.class, act, true);
                        }
                    });
        }

        @Override
        public void remove(PlayerActivity activity) {
            // Clearing the shared bus drops every subscription, including the step handlers.
            // hasEvent(CreateDevice.class) is then false, so the next add subscribes everything
            // again.
            this.events.clear();
            dismissProgress();
        }

        @Override
        public void bind(PlayerActivity activity, Instance instance) {
            // Listeners and dismissProgress call get on this field without checking the field
            // itself, so bind must run before any event is handled.
            this.activityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public IHooks getHooks() {
            // No hooks are given to the player.
            return null;
        }

        /**
         * ProgressBar.remove takes no activity; the reference is checked only to skip removal once
         * the activity is gone.
         */
        private void dismissProgress() {
            PlayerActivity activity = this.activityWeakReference.get();

            if (activity != null) {
                ProgressBar.remove();
            }
        }
    }
}
