/*
 * Runs the device registration chain on one application-wide event bus, wired to a player screen
 * by DeviceServiceExt. go() creates the device when no tag code is stored, or otherwise skips
 * straight to the device-created step. From there the route depends on stored registration
 * settings: a default PIN and license check when no email is saved, or attaching the device to a
 * registered user when that link is missing. Each route then requests a subscription. The
 * subscription outcome leads to phone verification, the success scene or an alert, while a
 * reattached device is updated and its configuration read before the play is completed.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fenvilix.common.state.ISettings;
import com.fenvilix.core.R;
import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.plays.RegistrationFlow;
import com.fenvilix.core.multidevice.features.registration.services.events.device.AttachDeviceToUser;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.CreateSubscription;
import com.fenvilix.core.multidevice.features.registration.services.events.device.DefaultPin;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReAttachDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.ReadDeviceConfig;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdateDevice;
import com.fenvilix.core.multidevice.features.registration.services.events.device.UpdatePhoneNumber;
import com.fenvilix.core.multidevice.features.registration.services.events.device.VerifyLicense;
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
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.webservices.core.dto.device.DeviceDTO;

import java.lang.ref.WeakReference;

public class DeviceController extends ContextWrapper
{
	public final Events events;
	/**
	 * Volatile so the double-checked locking in instance() cannot publish a partly built
	 * controller.
	 */
	public static volatile DeviceController instance;

	public static DeviceController instance(Context context)
	{
		if (instance == null)
		{
			synchronized (DeviceController.class)
			{
				if (instance == null) instance = new DeviceController(context.getApplicationContext());
			}
		}
		return instance;
	}

	public static Events events(Context context) { return instance(context).events; }

	public static void go(Context context, String devicenickName)
	{

		ISettings deviceSettings = Hub.getSettings(context);
		// With a stored tag code, the CreateDevice call is skipped and the chain resumes at the
		// created-device reaction; the nickname is only used when creating.
		if (TextUtils.isEmpty(deviceSettings.getTagCode()))
		{
			DeviceController.events(context).raiseEvent(IProgressEvent.class)
				.raiseEvent(CreateDevice.class, devicenickName);
		}
		else
		{
			DeviceController.events(context).raiseEvent(IProgressEvent.class)
				.raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
		}
	}

	public DeviceController(Context context)
	{
		super(context);
		events = new Events(this);
	}

	public static class DeviceServiceExt implements IExtension
	{
		/**
		 * Weak so the long-lived bus subscriptions do not keep a finished activity alive; each
		 * reaction checks it for null.
		 */
		private WeakReference<PlayerActivity> activityWeakReference;
		private Events events;

		@Override
		public void bind(PlayerActivity activity, Instance aInstance)
		{
			activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void add(final PlayerActivity activity, final Instance instance)
		{
			events = events(activity);
			// Handlers are subscribed once per shared bus; CreateDevice being registered marks the
			// chain as present until remove() clears it.
			if (events.hasEvent(CreateDevice.class)) return;

			events
					.subscribe(new CreateDevice(events))
					.subscribe(new DefaultPin(events))
					.subscribe(new VerifyLicense(events))
					.subscribe(new CreateSubscription(events))
					.subscribe(new AttachDeviceToUser(events))
					.subscribe(new ReAttachDevice(events))
					.subscribe(new UpdateDevice(events))
					.subscribe(new ReadDeviceConfig(events))
					.subscribe(new UpdatePhoneNumber(events))


					.subscribe((CreateSubscription.ISubscriptionSuccessEvent) (context) -> {
						RegSettings regSettings = new RegSettings(context);
						// Example: with phone validation on and the phone not yet verified, the
						// screen is replaced by the Verify checkpoint scene instead of raising
						// success.
						if (regSettings.isPhoneValidationOn() && !regSettings.isPhoneVerified())
						{
							PlayerActivity playerActivity = activityWeakReference.get();
							if (playerActivity != null)
							{
								dismissProgress();
								playerActivity.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Verify));
							}
						}
						else
						{
							events.raiseEvent(ISuccessEvent.class);
						}
					})
					.subscribe((CreateSubscription.ISubscriptionExceededEvent) (context) ->
					{
						// Exceeded and expired subscriptions both dismiss the progress bar and
						// show the subscription failure alert, differing only in the message
						// string.
						String message = context.getString(R.string.registration__subscription_exceeded);
						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null)
						{
							dismissProgress();
							Alerts.subscriptionFailureAlert(playerActivity, message);
						}
					})
					.subscribe((CreateSubscription.ISubscriptionExpiredEvent) (context) ->
					{
						String message = context.getString(R.string.registration__policy_expired);
						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null)
						{
							dismissProgress();
							Alerts.subscriptionFailureAlert(playerActivity, message);
						}
					})
					.subscribe((IProgressEvent) (context) ->
					{
						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null) ProgressBar.add(playerActivity.getActivity());
					})
					.subscribe((IContinueEvent) (context) ->
					{
						dismissProgress();
						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null) playerActivity.nav().goNext();
					})
					.subscribe((DefaultPin.IDefaultPinEvent) (context) -> {
						// The default PIN is set, then the license is verified, then the
						// subscription is created; each reaction only raises the next call.
						events.raiseEvent(VerifyLicense.class);
					})
					.subscribe((VerifyLicense.IVerifyLicenseEvent) (context) ->
					{
						events.raiseEvent(CreateSubscription.class);
					})
					.subscribe((CreateDevice.IDeviceCreatedEvent) context -> {

						// Route after device creation: no saved email goes through DefaultPin, a
						// registered account whose device is not yet linked goes through
						// AttachDeviceToUser, and anything else requests the subscription
						// directly. For example, with an email saved, registered true and the
						// device user unset, the device is attached first.
						RegSettings regSettings = new RegSettings(context);
						if(TextUtils.isEmpty(regSettings.getEmail()))
							events.raiseEvent(DefaultPin.class);
						else if (regSettings.getRegistered() && !regSettings.isDeviceUserSet())
							events.raise(AttachDeviceToUser.class);
						else
							events.raiseEvent(CreateSubscription.class);

					})
					.subscribe((UpdatePhoneNumber.IPhoneNoUpdatedEvent) (context) -> {
						// After a phone number update, the post-creation routing above runs again,
						// so the routing and subscription steps repeat.
						events.raiseEvent(CreateDevice.IDeviceCreatedEvent.class);
					})
					.subscribe((AttachDeviceToUser.IDeviceAttachedToUserEvent) context -> {

						events.raiseEvent(CreateSubscription.class);
					})
					.subscribe((ReAttachDevice.IDeviceReAttachedEvent) (context, deviceDTO) ->
					{
						DeviceDTO device = deviceDTO.getData();
						// A null verified flag from the response is treated as unverified, which
						// avoids unboxing a null Boolean.
						boolean phoneVerified = (device.getPhoneNumberVerified() != null && device.getPhoneNumberVerified());
						RegSettings regSettings = new RegSettings(context);
						// The device-user flag is stored before branching, so it is set whether or
						// not phone verification follows.
						regSettings.setDeviceUserSet(true);
						if (regSettings.isPhoneValidationOn() && !phoneVerified)
						{
							PlayerActivity playerActivity = activityWeakReference.get();
							if (playerActivity != null)
							{
								dismissProgress();
								// Here the Verify scene is launched, whereas the subscription path
								// replaces the current scene with it.
								playerActivity.nav().launch(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Verify));
							}
						}
						else
						{
							events.raiseEvent(UpdateDevice.class, device);
						}
					})
					.subscribe((UpdateDevice.IDeviceUpdatedEvent) (context) ->
					{
						events.raiseEvent(ReadDeviceConfig.class);
					})
					.subscribe((ReadDeviceConfig.IConfigReceivedEvent) (context) ->
					{
						PlayerActivity playerActivity = activityWeakReference.get();
						// Completes the play by raising the player's completion event with success
						// true.
						if (playerActivity != null) playerActivity.getEvents().raiseEvent(ICompleteEvent.class, playerActivity, true);
					})
					.subscribe((IFailEvent) (context, message) ->
					{
						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null)
						{
							dismissProgress();
							Alerts.alertDialog(playerActivity, "", message);
						}
					})
					.subscribe((ISuccessEvent) (context) ->
					{
						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null)
						{
							dismissProgress();
							// Success replaces the current scene with the Success checkpoint scene
							// from RegistrationFlow.
							playerActivity.nav().replace(RegistrationFlow.get(context).getSceneForCheckPoint(RegistrationFlow.CheckPoint.Success));
						}
					});
		}

		@Override
		public IHooks getHooks()
		{
			return null;
		}

		@Override
		public void remove(PlayerActivity activity)
		{
			// Clearing removes every subscription on the shared bus, so the next add()
			// re-registers handlers for the new activity.
			events.clear();
			dismissProgress();
		}

		private void dismissProgress()
		{
			// ProgressBar.remove takes no activity, so the reference is checked only to skip
			// removal once the activity is gone.
			PlayerActivity playerActivity = activityWeakReference.get();
			if (playerActivity != null) ProgressBar.remove();
		}
	}
}
