/*
 * Acts as an entry activity with no UI of its own. It turns on Crashlytics collection, asks Play
 * services to update the security provider, and, when it is the task root, has Hub launch
 * "Registration", falling back to the home screen. It finishes itself in every case.
 */
package com.fenvilix.core;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.security.ProviderInstaller;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.fenvilix.framework.hub.Hub;

public final class Launcher extends AppCompatActivity {
	@Override
	public void onCreate(Bundle sis) {
		super.onCreate(sis);

		FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled( true );

		try {
			// Failures are only printed, and startup continues.
			ProviderInstaller.installIfNeeded( this );
		} catch (GooglePlayServicesRepairableException | GooglePlayServicesNotAvailableException e) {
			e.printStackTrace();
		}

		// When the app's task already exists, this activity is not the root, so it just finishes
		// and leaves the existing screens in place.
		if (isTaskRoot()) {
			if( ! Hub.getInstance( getApplicationContext() ).launch( "Registration" ) ) {
				Hub.getInstance( getApplicationContext() ).goHome();
			}
		}

        finish();
    }
}
