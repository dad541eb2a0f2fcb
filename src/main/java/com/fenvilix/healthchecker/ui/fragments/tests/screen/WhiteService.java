/*
 * Shows a full-screen white window over other apps for a screen test, runs as a foreground service
 * while it does so, and then removes itself. onCreate inflates the overlay view once, and the
 * start, hide and remove steps all share that view. onStartCommand goes foreground, reads the
 * extras, adds the overlay, and posts two main-thread callbacks: one hides the text and announces
 * readiness, the other stops the service. onDestroy cancels both callbacks before removing the
 * window, so neither can run after the overlay is gone.
 */
package com.fenvilix.healthchecker.ui.fragments.tests.screen;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.fenvilix.framework.hub.analytics.AnalyticsTracker;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.analytics.HealthAnalyticsEvent;
import com.fenvilix.healthchecker.ui.views.IMirrorTextView;

import timber.log.Timber;

/**
 * Foreground service that lays a full-screen white overlay window over other apps, hides its
 * steady text after 700 ms, announces readiness, and stops itself after the requested "Delay"
 * (FAILSAFE_DELAY by default). It is not
 * bindable.
 */
public class WhiteService extends Service
{
	/**
	 * Milliseconds, because it is passed straight to postDelayed; it is the default both for this
	 * field and for a missing "Delay" extra.
	 */
	public static final int FAILSAFE_DELAY = 10000;

	/**
	 * Overwritten by every start command, so only the latest request's delay is held here.
	 */
	private int delaySafe = FAILSAFE_DELAY;
	/**
	 * Both handlers post to the main looper, so their callbacks run on the UI thread where view
	 * and WindowManager calls belong; onDestroy clears each one separately.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final Handler handlerSafe = new Handler(Looper.getMainLooper());
	private static final int NOTIFICATION_ID = 987015;

	/**
	 * One overlay instance for the service's lifetime; adding, hiding text and removing all
	 * operate on this same view.
	 */
	private ViewGroup whiteView;

	protected IMirrorTextView textView;

	@Nullable
	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();

		LayoutInflater inflater = LayoutInflater.from(this);
		// Inflated with no parent, so the root takes its window layout from the params built in
		// addWhiteView rather than from a container.
		whiteView = (ViewGroup) inflater.inflate(R.layout.white_screen, null);

	}

	@Override
	public void onDestroy()
	{
		// Dropping the pending 700 ms callback here stops a "ready" broadcast from being sent
		// after the service has ended.
		handler.removeCallbacksAndMessages(null);
		handlerSafe.removeCallbacksAndMessages(null);
		removeWhiteView();
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// startForeground needs a notification; this one is ongoing and local-only, posted on the
		// "Device Tests" channel.
		final Notification  notification = new NotificationCompat.Builder(getApplicationContext(), "Device Tests")
			.setWhen(System.currentTimeMillis())
			.setSmallIcon(com.fenvilix.R.drawable.ic_notification)
			.setLocalOnly(true)
			.setOngoing(true)
			.build();

		// From API 33 the three-argument form is used, declaring the camera foreground-service
		// type.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
			startForeground(NOTIFICATION_ID,notification);
		else
			startForeground(NOTIFICATION_ID,notification,ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);

		boolean mirrored = intent.getBooleanExtra("Mirrored", false);
		// Used as the window's screenBrightness; 1f is full brightness, and WindowManager treats
		// values from 0 to 1 as an override.
		float brightness = intent.getFloatExtra("ScreenBrightness", 1f);
		delaySafe = intent.getIntExtra("Delay",FAILSAFE_DELAY);

		// Looked up on every start, so setMirrored applies this request's flag to the text inside
		// the shared overlay.
		textView = whiteView.findViewById(R.id.steadyText);
		textView.setMirrored(mirrored);

		//Inflating white view;
		ViewGroup whiteLayout = (ViewGroup) LayoutInflater.from(getBaseContext()).inflate(R.layout.white_screen, null);

		// Repeated start commands reuse the one overlay, and the guard against adding it twice is
		// the isShown() check inside addWhiteView.
		if (((View) whiteLayout).getWindowToken() == null)
		{
			addWhiteView(brightness);
		}

		//hiding the text view after 0.7 second
		handler.postDelayed(() -> {
			hideTextView();
			// Sent through LocalBroadcastManager, so only receivers in this app process see it.
			Intent brodcastIntent = new Intent("WHITE_SERVICE_IS_READY");
			LocalBroadcastManager.getInstance(getApplicationContext()).
				sendBroadcast(brodcastIntent);
		}, 700);

		//backup safe - remove this service after the requested delay in all event
		// Uses the "Delay" extra (FAILSAFE_DELAY, 10000 ms, when absent); stopping leads to
		// onDestroy, which removes the overlay.
		handlerSafe.postDelayed(() -> {
			// Every start command posts another stop, and any pending stop is still live, so the
			// earliest scheduled one ends the service.
			stopSelf();
		}, delaySafe);
		// If the process is killed, the system does not recreate the service, so the overlay is
		// not redisplayed without a new start.
		return START_NOT_STICKY;
	}

	@Override
	public boolean stopService(Intent name)
	{
		return super.stopService(name);
	}

	/**
	 * INVISIBLE keeps the text's layout space, so the white area does not reflow when the text
	 * disappears.
	 */
	public void hideTextView(){
		textView = whiteView.findViewById(R.id.steadyText);
		textView.setVisibility(View.INVISIBLE);
	}

	public void removeWhiteView()
	{
		Log.d("Default", "removing white screen");
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		if (wm != null)
		{
			try
			{
				// WindowManager throws if the view was never attached (for example, when addView
				// failed), and the catch absorbs that so onDestroy can finish.
				wm.removeViewImmediate(whiteView);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	private void addWhiteView(float brightness)
	{
		int LAYOUT_FLAG = 0;

		// From API 26, overlays from ordinary apps must use TYPE_APPLICATION_OVERLAY; API 25 gets
		// TYPE_SYSTEM_OVERLAY and anything older gets TYPE_TOAST.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
		}
		else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1)
		{
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
		}
		else
		{
			LAYOUT_FLAG = WindowManager.LayoutParams.TYPE_TOAST;
		}

		// Initialize a new instance of LayoutParams
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
			WindowManager.LayoutParams.MATCH_PARENT,
			WindowManager.LayoutParams.MATCH_PARENT,
			LAYOUT_FLAG,
			WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
			PixelFormat.TRANSLUCENT
		);

		params.gravity = Gravity.CENTER;;
		// This assignment replaces the flags given to the constructor, which is why
		// FLAG_NOT_FOCUSABLE is repeated; NOT_TOUCHABLE lets touches pass through to the windows
		// below.
		params.flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_DIM_BEHIND;

		params.screenBrightness = brightness;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		try {
			if(wm != null){
				// Adding a view that is already attached makes WindowManager throw, so a second
				// start skips the add.
				if(!whiteView.isShown()){
					wm.addView(whiteView, params);
				}
			}
		} catch (Exception e) {
			// Any addView failure is only reported and logged; the service keeps running until its
			// failsafe stop fires.
			AnalyticsTracker.sendAnalyticsEvent(
				getApplicationContext(),
				HealthAnalyticsEvent.MIRROR_TEST_COULD_NOT_DISPLAY_WHITE_SCREEN,
				"");
			Timber.e("addWhiteView - %s",e.getMessage());
			e.printStackTrace();
		}

	}

}
