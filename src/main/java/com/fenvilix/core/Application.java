/*
 * Sets up process-wide services when the app starts. attachBaseContext wraps the base context with
 * LocaleHelper's locale, and onCreate applies it again. onCreate then installs a Picasso singleton
 * and registers the battery analyser broadcast receiver. Next it picks the logging setup:
 * AppCenter or debug builds get a debug Timber tree, full HTTP body logging and Stetho, while
 * other builds route warnings and errors to Crashlytics. The Hub singleton is obtained last.
 */
package com.fenvilix.core;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvilix.common.utils.LocaleHelper;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.receivers.BatteryAnalyserNotificationReceiver;
import com.fenvilix.framework.webservices.retrofit.ServiceGenerator;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;
import com.squareup.picasso.OkHttp3Downloader;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Method;

import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.NotNull;

import timber.log.Timber;

public class Application extends MultiDexApplication {
	@Override
	public void onCreate() {
		super.onCreate();

		LocaleHelper.setLocale( this );

		// Picasso.setSingletonInstance throws IllegalStateException if a singleton already exists.
		// Both calls share this try, so a throw from setUpPicasso also skips registering the
		// receiver.
		try {
			setUpPicasso();
			setupBANotificationReceiver();
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
		}

		// The debug branch turns on verbose HTTP logging and debug mode for ServiceGenerator. The
		// other branch only plants the Crashlytics tree.
		if (AppCenterUtils.isAppCenterOrDebugBuild(getApplicationContext())) {
			Timber.plant( new Timber.DebugTree() );
			ServiceGenerator.setLogLevel( HttpLoggingInterceptor.Level.BODY );
			ServiceGenerator.setDebug( true );
			addStetho();

			// Inside the debug branch, AppCenter starts with Analytics and Crashes only when
			// isAppCenter() is true, using the hub__app_identifier string as the app secret.
			if (AppCenterUtils.isAppCenter()) {
				AppCenter.start(this, this.getApplicationContext().getResources()
									.getString(R.string.hub__app_identifier),
							Analytics.class, Crashes.class);
			}
		} else {
			Timber.plant(new CrashReportingTree());
		}

		// This runs after the Timber trees are planted, and its return value is ignored.
		Hub.getInstance( getApplicationContext() );
	}

	/**
	 * The receiver listens only for the "BatteryFGResult" action and is registered on the
	 * application, so it lives as long as the process. The overload that takes flags exists only
	 * from API 26, which is why older devices use the two-argument call.
	 */
	public final void setupBANotificationReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction( "BatteryFGResult" );

		BatteryAnalyserNotificationReceiver baNotificationReceiver = new BatteryAnalyserNotificationReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			registerReceiver( baNotificationReceiver, intentFilter,
					Context.RECEIVER_NOT_EXPORTED );
		} else {
			registerReceiver( baNotificationReceiver, intentFilter );
		}
	}

	/**
	 * OkHttp3Downloader's second argument is the disk cache limit in bytes, so Integer.MAX_VALUE
	 * leaves the cache effectively unbounded. Later Picasso.get() calls, such as the one in
	 * AdvertCard, use this instance.
	 */
	public final void setUpPicasso() {
		Picasso.Builder builder = new Picasso.Builder( this );
		builder.downloader( new OkHttp3Downloader( this, Integer.MAX_VALUE ) );
		Picasso built = builder.build();
		Picasso.setSingletonInstance( built );
	}

	public final void addStetho() {
		// Add Stetho for debug profiling in Chrome browser.
		try {
			// Stetho is looked up by name, so the build compiles and runs without it. If it is
			// missing, ClassNotFoundException is caught below and startup continues.
			Class<?> stethoClass = Class.forName( "com.facebook.stetho.Stetho" );
			Method initialiseWithDefaultsMethod = stethoClass
					.getMethod( "initializeWithDefaults", Context.class );

			// initializeWithDefaults is static, so the receiver argument passed here is ignored.
			initialiseWithDefaultsMethod.invoke( stethoClass, this );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * This runs before onCreate, so resources resolve in LocaleHelper's locale from the very first
	 * use of the context.
	 */
	@Override
	public void attachBaseContext(Context baseContext) {
		super.attachBaseContext( LocaleHelper.setLocale( baseContext ) );
	}

	/**
	 * A tree which logs important information for crash reporting.
	 */
	public class CrashReportingTree extends Timber.Tree {
		public static final String CRASHLYTICS_KEY_PRIORITY = "priority";
		public static final String CRASHLYTICS_KEY_TAG = "tag";
		public static final String CRASHLYTICS_KEY_MESSAGE = "message";

		private CrashReportingTree() {
		}

		/**
		 * VERBOSE, DEBUG and INFO are dropped, so only WARN, ERROR and ASSERT reach Crashlytics.
		 * When no throwable is given, an Exception wrapping the message is created so a non-fatal
		 * can still be recorded. The custom keys are set before recordException so the report
		 * carries them, and each call overwrites the previous values.
		 */
		@Override
		public void log(int priority, String tag, @NotNull String message, Throwable t) {
			if (priority == Log.VERBOSE || priority == Log.DEBUG || priority == Log.INFO) {
				return;
			}
			if (t == null) {
				t = new Exception( message );
			}

			FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
			crashlytics.setCustomKey( CRASHLYTICS_KEY_PRIORITY, priority );
			crashlytics.setCustomKey( CRASHLYTICS_KEY_TAG, tag );
			crashlytics.setCustomKey( CRASHLYTICS_KEY_MESSAGE, message );

			crashlytics.recordException( t );
		}
	}
}
