/*
 * Builds the plays for the auto-capture screen test. On Android 10 and above,
 * getAutoCaptureFlowParts first checks for a stored IMEI, and if there is none it returns a
 * three-screen IMEI play instead of the test. When that IMEI play succeeds, ImeiPartCompleteEvent
 * replaces it with a fresh getAutoCaptureFlowParts result, so the check runs again and yields the
 * test once an IMEI is saved. The test play runs the mirror capture, then the image upload, then
 * the result screen, in that order.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.imei.ImeiFromSettingsFragment;
import com.fenvilix.framework.imei.ImeiIntroFragment;
import com.fenvilix.framework.imei.ImeiResultFragment;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.device.HealthCheckDeviceIdentifier;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.AutoCaptureTestResultFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.FiducialMirrorTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.ImageUploadFragment;

import java.util.ArrayList;
import java.util.List;

public class AutoCaptureFlow {

	private static final String TAG = "AutoCaptureFlow";

	// Event publishers
	public static class ImeiPartCompleteEvent implements ICompleteEvent {

		@Override
		public void onEvent(Context cx, IPlayer player, boolean ok) {
			if (ok) {
				// A new instance is enough because getAutoCaptureFlowParts keeps no state between
				// calls.
				player.nav().replace(new AutoCaptureFlow().getAutoCaptureFlowParts(cx));

				// The upload is attempted only when DeviceUtils returns a non-empty IMEI; the
				// navigation swap above happens either way.
				if (!TextUtils.isEmpty(DeviceUtils.getDeviceIMEI(cx)))
					HealthCheckDeviceIdentifier.uploadIMEIToInhancePortal(cx);
			}
			else
				player.nav().cancel();
		}

	}

	private static Part getImeiIntroPart(Context cx) {
		final PartBuilder pb = new PartBuilder();

		// The Core feature's string form is used as the screen-ID prefix for all three IMEI parts.
		String id = String.valueOf(ConfigFeature.Core);

		pb.
				fragment(ImeiIntroFragment.class, id + "/ImeiIntroScreen").
				title(cx.getString(R.string.hub__app_name)).
				actionBarBack(true).
				backStack(true).
				orientation(Orientation.Portrait).
				transition(PagerTransition.None);

		return pb.build();
	}

	/**
	 * Parts go in the order intro, result, settings; only the settings part also carries a name,
	 * "SettingsPart".
	 */
	private static Play getImeiPlay(Context cx) {
		PlayBuilder play = new PlayBuilder();

		ArrayList<Part> parts = new ArrayList<>();

		parts.add(getImeiIntroPart(cx));
		parts.add(getImeiResultPart(cx));
		parts.add(getImeiSettingsPart(cx));

		play.addParts(parts);
		play.addEvent(ImeiPartCompleteEvent.class);

		return play.build();
	}

	private static Part getImeiResultPart(Context cx) {
		final PartBuilder pb = new PartBuilder();

		String id = String.valueOf(ConfigFeature.Core);

		pb.
				fragment(ImeiResultFragment.class, id + "/ImeiResultScreen").
				title(cx.getString(R.string.hub__app_name)).
				actionBarBack(true).
				backStack(true).
				orientation(Orientation.Portrait).
				transition(PagerTransition.None);

		return pb.build();
	}

	private static Part getImeiSettingsPart(Context cx) {
		final PartBuilder pb = new PartBuilder();

		String id = String.valueOf(ConfigFeature.Core);

		pb.
				fragment(ImeiFromSettingsFragment.class, id + "/ImeiDialerScreen").
				title(cx.getString(R.string.hub__app_name)).
				actionBarBack(true).
				backStack(true).
				name("SettingsPart").
				orientation(Orientation.Portrait).
				transition(PagerTransition.None);

		return pb.build();
	}

	public Play getAutoCaptureFlowParts(Context cx) {
		PlayBuilder play = new PlayBuilder();

		// The stored-IMEI check applies only from Android 10; below that the test parts are built
		// directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
			SettingsAdapter settingsAdapter = new SettingsAdapter(cx);
			String imeiNumber = settingsAdapter.getImei();

			if (TextUtils.isEmpty(imeiNumber)) {
				return getImeiPlay(cx);
			}
		}

		// The mirror test and upload parts both set backStack(false), while the result part leaves
		// the builder default.
		play.addPart(
			PartBuilder.Builder()
				.name("MIRROR_TEST")
				.fragment(FiducialMirrorTestFragment.class, "DeviceTests/MIRROR_TEST")
				.title(cx.getString(R.string.hub__app_name))
				.actionBarBack(true)
				.padActionBar(false)
				.backStack(false)
				.orientation(Orientation.Portrait)
				.build()
		);


		play.addPart(
			PartBuilder.Builder()
				.name("MIRROR_UPLOAD")
				.fragment(ImageUploadFragment.class, "DeviceTests/MIRROR_UPLOAD")
				.title(cx.getString(R.string.hub__app_name))
				.orientation(Orientation.Portrait)
				.actionBarBack(true)
				.backStack(false)
				.padActionBar(false)
				.build()
		);

		play.addPart(
			PartBuilder.Builder()
				.name("SCREEN_RESULT")
				.fragment(AutoCaptureTestResultFragment.class, "DeviceTests/SCREEN_RESULT")
				.title(cx.getString(R.string.hub__app_name))
				.orientation(Orientation.Portrait)
				.actionBarBack(true)
				.padActionBar(false)
				.build()
		);

		return play.build();
	}

}
