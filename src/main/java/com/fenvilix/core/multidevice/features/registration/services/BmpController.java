/*
 * Holds one application-wide event bus for the license, configuration and asset registration calls
 * and links it to a player screen through BmpControllerExt. go() either starts the chain with a
 * progress event and license validation or, without terms agreement, completes the play and goes
 * home. Once subscribed, each step raises the next: a validated license requests the
 * configuration, and the configuration requests asset registration. A registered asset initialises
 * the hub and completes the play after a short delay. Success ends by raising the player's
 * completion event with true, and failures show an alert.
 */
package com.fenvilix.core.multidevice.features.registration.services;

import android.content.Context;
import android.content.ContextWrapper;
import android.os.Handler;
import android.util.Log;

import com.fenvilix.core.multidevice.common.dialogs.Alerts;
import com.fenvilix.core.multidevice.features.registration.services.events.bmpwebservices.GetConfiguration;
import com.fenvilix.core.multidevice.features.registration.services.events.bmpwebservices.RegisterAsset;
import com.fenvilix.core.multidevice.features.registration.services.events.bmpwebservices.ValidateLicenseKey;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IFailEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.IProgressEvent;
import com.fenvilix.core.multidevice.features.registration.services.events.interfaces.ISuccessEvent;
import com.fenvilix.framework.dialog.ProgressBar;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.hub.events.Events;
import com.fenvilix.framework.player.Instance;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.extensions.IExtension;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.framework.webservices.core.UpdateAsset;

import java.lang.ref.WeakReference;

public class BmpController  extends ContextWrapper
{

	public static final String TAG = BmpController.class.getName();
	/**
	 * Volatile so the double-checked locking in instance() never hands another thread a partly
	 * built controller.
	 */
	public static volatile BmpController instance;
	public final Events events;

	public static BmpController instance(Context context)
	{
		if (instance == null)
		{
			synchronized (BmpController.class)
			{
				if (instance == null)
				{
					instance = new BmpController(context.getApplicationContext());
				}
			}
		}
		return instance;
	}

	public static Events events(Context context) { return instance(context).events; }


	/*
		If the user agreed to Blancco terms the ValidateLicenseKey service is called
		to obtain an authentication key.
		If the user didn't agree to blancco the play is completed and Home is launched.
	 */
	public static void go(Context context, boolean terms, IPlayer player)
	{
		Log.d(TAG, "go() launch: " + terms);
		if (terms)
		{
			Log.d(TAG, "go() -> ValidateLicenseKey.class");
			// Both events go to the shared bus, so they only take effect if a BmpControllerExt has
			// already subscribed the handlers.
			BmpController.events(context)
					.raiseEvent(IProgressEvent.class)
					.raiseEvent(ValidateLicenseKey.class);
		}
		else{
			Log.d(TAG, "go() -> home");
			player.nav().complete();
			Hub hub = Hub.getInstance(context);
			hub.goHome();
		}
	}

	public BmpController(Context context)
	{
		super(context);
		events = new Events(this);
	}

	public static class BmpControllerExt implements IExtension
	{
		private WeakReference<PlayerActivity> activityWeakReference;
		private Events events;

		@Override
		public void add(final PlayerActivity activity, final Instance instance)
		{
			events = events(activity);
			// Subscribed once per bus; ValidateLicenseKey being present marks the chain as already
			// wired until remove() clears it.
			if (events.hasEvent(ValidateLicenseKey.class)) return;

			events
					.subscribe(new ValidateLicenseKey(events))
					.subscribe(new GetConfiguration(events))
					.subscribe(new RegisterAsset(events))
					.subscribe(new UpdateAsset(events))
					.subscribe((ValidateLicenseKey.ILicenseValidatedEvent) (context) ->
					{
						events.raiseEvent(GetConfiguration.class);
					})
					.subscribe((GetConfiguration.IConfigurationGotEvent) (context) ->
					{
						events.raiseEvent(RegisterAsset.class);
					})
					.subscribe((RegisterAsset.IBlanccoAssetGotEvent) (context) ->
					{
						Hub hub = Hub.getInstance(context);
						hub.initialise();

						// The no-argument Handler posts to the calling thread's looper. Completion
						// waits 1500 ms after hub.initialise() and uses the activity passed to add
						// rather than the weak reference.
						new Handler().postDelayed(() -> activity.nav().complete(), 1500);
					})
					.subscribe((UpdateAsset.IBlanccoUpdateAssetEvent) (context) ->
					{
						// An updated asset only advances to the next part; it does not complete
						// the play.
						activity.nav().goNext();
					})
					.subscribe((ISuccessEvent) (context) ->
					{
						Log.d(TAG, "ISuccessEvent");

						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null)
						{
							Log.d(TAG, "ISuccessEvent -> raiseEvent(ICompleteEvent.class)...");
							dismissProgress();
							// For the splash play this reaches SplashScene.SplashCompleteEvent
							// with success true, which launches the feature intro scene.
							playerActivity.getEvents().raiseEvent(ICompleteEvent.class, playerActivity, true);
						}
					})
					.subscribe((IFailEvent) (context, message) ->
					{
						Log.d(TAG, "IFailureEvent");
						PlayerActivity playerActivity = activityWeakReference.get();
						if (playerActivity != null) Alerts.alertDialog(playerActivity, "", message);
					});
		}

		@Override
		public void bind(PlayerActivity activity, Instance instance)
		{
			activityWeakReference = new WeakReference<>(activity);
		}

		@Override
		public void remove(PlayerActivity activity)
		{
			// Clearing removes every handler on the shared bus, so a later add() subscribes them
			// again.
			events.clear();
			dismissProgress();
		}

		@Override
		public IHooks getHooks()
		{
			return null;
		}

		private void dismissProgress()
		{
			PlayerActivity playerActivity = activityWeakReference.get();
			if (playerActivity != null) ProgressBar.remove();
		}
	}
}
