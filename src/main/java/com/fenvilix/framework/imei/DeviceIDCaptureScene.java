/*
 * Builds a Play, an ordered list of fragment parts, that the player shows to capture a device
 * identifier. getPlay delegates to getImeiPlay. That method always adds the settings part and adds
 * the intro and result parts first only under the stated setting and phone-type check. Each part
 * shares the same portrait, back-stack and no-transition setup. The registered
 * ImeiPartCompleteEvent then completes or cancels navigation depending on the play's outcome.
 */
package com.fenvilix.framework.imei;

import android.content.Context;

import com.fenvilix.R;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;

import java.util.ArrayList;

public class DeviceIDCaptureScene implements IPlay
{
	public static IPlay get()
	{
		return new DeviceIDCaptureScene();
	}

	/**
	 * When the isSdk boolean resource is true, the title comes from a string resource; otherwise
	 * it is the app name from settings.
	 */
	private static Part getImeiIntroPart(Context context)
	{
		PartBuilder partBuilder = new PartBuilder();

		boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);
		// String concatenation turns Core into its toString form, which prefixes each part's
		// screen path.
		String pathPrefix = ConfigFeature.Core + "";
		partBuilder.fragment(ImeiIntroFragment.class, pathPrefix + "/ImeiIntroScreen")
				.title(isSdk ? context.getString(R.string.common__whats_next) : new SettingsAdapter(context).getAppName())
				.actionBarBack(true)
				.backStack(true)
				.orientation(Orientation.Portrait)
				.transition(PagerTransition.None);
		return partBuilder.build();
	}

	private static Play getImeiPlay(Context context)
	{
		PlayBuilder builder = new PlayBuilder();

		ArrayList<Part> parts = new ArrayList<>();

		// Intro and result screens are skipped only for copy-and-paste capture on a device with a phone radio
		if (!new SettingsAdapter(context).gatherImeiType().equalsIgnoreCase("CopyAndPaste") || DeviceUtils.getPhoneType(context).equalsIgnoreCase("NONE"))
		{
			parts.add(getImeiIntroPart(context));
			parts.add(getImeiResultPart(context));
		}

		// The settings part is added unconditionally, so the play always ends with it and never
		// has zero parts.
		parts.add(getImeiSettingsPart(context));

		builder.addParts(parts);
		// Registers ImeiPartCompleteEvent so that the play's success or failure decides how
		// navigation ends.
		builder.addEvent(ImeiPartCompleteEvent.class);

		return builder.build();
	}

	private static Part getImeiResultPart(Context context)
	{
		boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);

		PartBuilder partBuilder = new PartBuilder();
		String pathPrefix = ConfigFeature.Core + "";
		partBuilder.fragment(ImeiResultFragment.class, pathPrefix + "/ImeiResultScreen")
				.title(isSdk ? context.getString(R.string.common__whats_next) : new SettingsAdapter(context).getAppName())
				.actionBarBack(true)
				.backStack(true)
				.orientation(Orientation.Portrait)
				.transition(PagerTransition.None);
		return partBuilder.build();
	}


	private static Part getImeiSettingsPart(Context context)
	{
		boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);

		PartBuilder partBuilder = new PartBuilder();
		String pathPrefix = ConfigFeature.Core + "";
		// Only this part is given a name, SettingsPart, and its SDK title uses the
		// identify-your-device string rather than the what's-next string.
		partBuilder.fragment(ImeiFromSettingsFragment.class, pathPrefix + "/ImeiDialerScreen")
				.title(isSdk ? context.getString(R.string.common__identify_your_device) : new SettingsAdapter(context).getAppName())
				.actionBarBack(true)
				.backStack(true)
				.name("SettingsPart")
				.orientation(Orientation.Portrait)
				.transition(PagerTransition.None);
		return partBuilder.build();
	}

	@Override
	public Play getPlay(Context context)
	{
		return getImeiPlay(context);
	}

	public static class ImeiPartCompleteEvent implements ICompleteEvent
	{
		@Override
		public void onEvent(Context context, IPlayer player, boolean success)
		{
			// A successful outcome completes navigation and any other outcome cancels it, so
			// exactly one of the two is called per event.
			if (success)
			{
				player.nav().complete();
			}
			else
			{
				player.nav().cancel();
			}
		}
	}
}
