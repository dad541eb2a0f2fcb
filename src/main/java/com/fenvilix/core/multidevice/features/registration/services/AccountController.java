/*
 * Keeps one application-wide event bus for account operations and wires it to a player screen
 * through AccountServiceExt. The extension subscribes the account service handlers (create user,
 * authenticate, get devices, Google login and Google user creation). It also adds reactions that
 * show or dismiss a progress bar, move to the next part, show failure alerts and go home on
 * success. Authentication feeds straight into the device lookup, and a created user hands over to
 * DeviceController.go with the stored device nickname. The reactions reach the activity only
 * through a weak reference set in bind, so bind has to run before any event fires.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;

import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.events.account.AuthenticateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateGoogleUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.CreateUser;
import com.fenvilix.core.multidevice.features.registration.services.events.account.GetDevices;
import com.fenvilix.core.multidevice.features.registration.services.events.account.LoginWithGoogle;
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

public class AccountController extends ContextWrapper
{

	public static final String TAG = AccountController.class.getSimpleName();
	/**
	 * Volatile so the double-checked locking in instance() never publishes a partly built
	 * controller to another thread.
	 */
	public static volatile AccountController instance;
	public Events events;

	public static AccountController instance(Context context)
	{
		if (instance == null)
		{
			synchronized (AccountController.class)
			{
				if (instance == null)
				{
					// Built from the application context so the singleton does not keep whichever
					// activity first asked for it.
					instance = new AccountController(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public static Events events(Context context) { return instance(context).events; }

	public AccountController(Context context)
	{
		super(context);
		events = new Events(this);
	}

	public static class AccountServiceExt implements IExtension
	{
		private WeakReference<PlayerActivity> activityWeakReference;
		private Events events;

		@Override
		public void bind(final PlayerActivity activity, Instance instance)
		{
			activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void add(final PlayerActivity activity, final Instance instance)
		{
			events = events(activity);
			// The bus outlives activities, so handlers are subscribed only once; the presence of
			// CreateUser is taken to mean the whole chain is already there. remove() clears the
			// bus, letting the next add subscribe again against the new activity.
			if (events.hasEvent(CreateUser.class)) return;

			events
					.subscribe(new CreateUser(events))
					.subscribe(new AuthenticateUser(events))
					.subscribe(new GetDevices(events))
					.subscribe(new LoginWithGoogle(events))
					.subscribe(new CreateGoogleUser(events))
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
					.subscribe((IFailEvent) (context, message) ->
					{
						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null)
						{
							dismissProgress();
							Alerts.alertDialog(playerActivity, "", message);
						}
					})
					.subscribe((AuthenticateUser.IUserAuthenticatedEvent) (context, userDTO) ->
					{
						// A successful authentication immediately requests the user's devices,
						// passing the user DTO along.
						events.raiseEvent(GetDevices.class, userDTO);
					})
					.subscribe((CreateUser.IUserCreatedEvent) (context) ->
					{
						// The account progress bar is dismissed here, and DeviceController.go
						// raises its own progress event for the device steps.
						dismissProgress();
						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null){
							RegSettings regSettings = new RegSettings(context);
							DeviceController.go(context, regSettings.getDeviceNickName());
						}
					})
					.subscribe((ISuccessEvent) (context) ->
					{
						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null)
						{
							Hub hub = Hub.getInstance(context);
							hub.goHome();
							playerActivity.stop();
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
			// Clearing drops every subscription on the shared bus, including the service handlers,
			// so the guard in add() lets a later screen register afresh.
			events.clear();
			dismissProgress();
		}

		private void dismissProgress()
		{
			PlayerActivity playerActivity = activityWeakReference.get();
			if (playerActivity != null) ProgressBar.remove();
		}
	}
}
