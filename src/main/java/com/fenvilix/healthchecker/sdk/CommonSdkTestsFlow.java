/*
 * Builds the player Play that runs the common SDK tests screen, or first an IMEI capture flow when
 * the device has no saved identifier under the conditions checked in getPlay(String). The
 * showResults and featureId passed to the three-argument getPlay are kept in static fields. That
 * lets ImeiPartCompleteEvent, which the player creates on its own, rebuild the same play once the
 * IMEI parts complete. getPlay(String) reads the instance context, so one of the Context overloads
 * must run before it.
 */
package com.fenvilix.healthchecker.sdk;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.common.state.enums.ConfigFeature;
import com.fenvilix.common.utils.DeviceUtils;
import com.fenvilix.framework.imei.ImeiFromSettingsFragment;
import com.fenvilix.framework.imei.ImeiIntroFragment;
import com.fenvilix.framework.imei.ImeiResultFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.LibraryAllTestsFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;

import java.util.ArrayList;

public class CommonSdkTestsFlow implements IPlay {
  /**
   * Parameter keys under which the tests fragment receives its settings.
   */
  private final static String SHOW_RESULTS = "SHOW_RESULTS";
  private final static String FEATURE_ID = "FEATURE_ID";
  private Context context;
  /**
   * These are static and volatile so the completion event sees the values last set by
   * getPlay(Context, boolean, String). A call through getPlay(Context) alone reuses whatever an
   * earlier call left, which is false and null at first.
   */
  private static volatile boolean showResults;
  private static volatile String featureId;

  private static Part getImeiIntroPart(Context context)
  {
    PartBuilder premiumPartBuilder = new PartBuilder();
    premiumPartBuilder.fragment(ImeiIntroFragment.class, String.valueOf(ConfigFeature.Core) + "/" + "ImeiIntroScreen")
            .title(new SettingsAdapter(context).getAppName())
            .actionBarBack(true)
            .backStack(true)
            .orientation(Orientation.Portrait)
            .transition(PagerTransition.None);

    return premiumPartBuilder.build();
  }

  /**
   * The IMEI play runs the intro, result and settings screens in that order and reports completion
   * to ImeiPartCompleteEvent.
   */
  private static Play getImeiPlay(Context context)
  {
    PlayBuilder playBuilder = new PlayBuilder();
    ArrayList<Part> sdkParts = new ArrayList<Part>();
    sdkParts.add(CommonSdkTestsFlow.getImeiIntroPart(context));
    sdkParts.add(CommonSdkTestsFlow.getImeiResultPart(context));
    sdkParts.add(CommonSdkTestsFlow.getImeiSettingsPart(context));
    playBuilder.addParts(sdkParts);
    playBuilder.addEvent(ImeiPartCompleteEvent.class);
    return playBuilder.build();
  }

  private static Part getImeiResultPart(Context context)
  {
    PartBuilder sdkPartBuilder = new PartBuilder();
    sdkPartBuilder.fragment(ImeiResultFragment.class, String.valueOf(ConfigFeature.Core) + "/" + "ImeiResultScreen")
            .title(new SettingsAdapter(context).getAppName())
            .actionBarBack(true)
            .backStack(true)
            .orientation(Orientation.Portrait)
            .transition(PagerTransition.None);

    return sdkPartBuilder.build();
  }
  private static Part getImeiSettingsPart(Context context)
  {
    PartBuilder premiumPartBuilder = new PartBuilder();
    premiumPartBuilder.fragment(ImeiFromSettingsFragment.class, String.valueOf(ConfigFeature.Core) + "/" + "ImeiDialerScreen")
            .title(new SettingsAdapter(context).getAppName())
            .actionBarBack(true)
            .backStack(true)
            .name("SettingsPart")
            .orientation(Orientation.Portrait)
            .transition(PagerTransition.None);

    return premiumPartBuilder.build();
  }

  public Play getPlay(Context context, boolean showResults, String featureId) {
    CommonSdkTestsFlow.showResults = showResults;
    CommonSdkTestsFlow.featureId = featureId;
    this.context = context;
    return getPlay(context);
  }

  @Override
  public Play getPlay(final Context context) {
    this.context = context;
    return getPlay(new SettingsAdapter(context).getAppName());
  }

  public Play getPlay(String title)
  {

    try
    {
      ConfigFeature configFeature = DiagnosticsSession.get(context).getTestSessionManager().getFeatureInUse();
      // Test results for the feature in use are stored every time this runs, before it decides
      // which play to return.
      UsdkTestResults usdkTestResults = new UsdkTestResults();
      usdkTestResults.storeTestResults(context, configFeature.name());

      final SettingsAdapter settingsAdapter = new SettingsAdapter(context);
      // The IMEI flow is returned only when all four hold: API 29 (Q) or newer, IMEI gathering not
      // set to skip, diagnostics_lib_demo as the feature in use, and no saved device identifier.
      // If any one fails, control falls through to the tests screen.
      if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
              && !settingsAdapter.gatherImeiType().equalsIgnoreCase("skip_imei_gathering")
              && configFeature == ConfigFeature.diagnostics_lib_demo
              && TextUtils.isEmpty(DeviceUtils.getSavedDeviceIdentifier(context))) {
        return CommonSdkTestsFlow.getImeiPlay(context);
      }
    } catch (NullPointerException e)
    {
        e.printStackTrace();
    }

    PlayBuilder playBuilder = new PlayBuilder();

    PartBuilder partBuilderSubTest = PartBuilder.Builder();
    // The tests fragment gets the static showResults and featureId as parameters and, unlike the
    // IMEI parts, is not put on the back stack.
    partBuilderSubTest.fragment(CommonSdkTestsFragment.class, LibraryAllTestsFeature.ID + "/" + "CommonSdkTests")
            .title(title)
            .actionBarBack(true)
            .backStack(false)
            .param(SHOW_RESULTS, showResults)
            .param(FEATURE_ID, featureId)
            .orientation(Orientation.Portrait)
            .transition(PagerTransition.Standard);

    Part part = partBuilderSubTest.build();
    playBuilder.addPart(part);
    playBuilder.hasActionBarIcon(context.getResources().getBoolean(R.bool.use_action_bar_icon));
    return playBuilder.build();
  }

  public static class ImeiPartCompleteEvent implements ICompleteEvent
  {
    @Override
    public void onEvent(Context context, IPlayer player, boolean success)
    {
      if (success)
      {
        player.nav().complete(); // end play
        // The current play is completed before a new PlayerActivity starts with a fresh flow built
        // from the stored static values. On failure the play is cancelled and no tests screen is
        // launched.
        PlayerActivity.run(context, new CommonSdkTestsFlow().getPlay(context, CommonSdkTestsFlow.showResults, CommonSdkTestsFlow.featureId));
      }
      else
      {
        player.nav().cancel();
      }
    }
  }
}
