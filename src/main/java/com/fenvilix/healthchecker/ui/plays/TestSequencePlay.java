/*
 * Turns a list of TestType values into a player Play of test screens and starts it in
 * PlayerActivity. In SDK builds the static runSequence entry point first replaces an ALL entry
 * with the stored SDK test config. getPlay then hands the list to TestSequenceBuilder. The builder
 * orders the list, either by the R.array.testOrder resource or by moving the touch test ahead of
 * the glass test, and maps each type to an intro or fragment part, keeping mostly tests that
 * TestConfigParser reports as enabled. A complete event is attached to the finished Play; the
 * default AllTestsSceneCompleteEvent broadcasts TEST_COMPLETED_BROADCAST_RECEIVER and completes
 * the player on success, or cancels it on failure. The ordering steps can reorder or shrink the
 * caller's list in place.
 */
package com.fenvilix.healthchecker.ui.plays;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.annotation.RequiresApi;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.framework.player.interfaces.IPlay;
import com.fenvilix.framework.player.interfaces.IPlayer;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.state.FaultCheckSettings;
import com.fenvilix.healthchecker.faultcheck.webservices.dto.TestConfigDTO;
import com.fenvilix.healthchecker.faultcheck.ui.AutoTestsFragment;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryStatusTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.ButtonTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.RearCameraCaptureFragment;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.launchers.IntroLauncher;
import com.fenvilix.healthchecker.ui.plays.launchers.TestLauncherChecker;
import com.fenvilix.healthchecker.ui.plays.scenes.ButtonTestsScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class TestSequencePlay implements IPlay {
    /**
     * Used only by AllTestsSceneCompleteEvent; the log helper below writes under a different fixed
     * tag.
     */
    private static String TAG = "TestSequencePlay";

    /**
     * Intent action that AllTestsSceneCompleteEvent broadcasts when the sequence ends
     * successfully; receivers must register for this exact string.
     */
    public static final String TEST_COMPLETED_BROADCAST_RECEIVER = "com.fenvilix.healthchecker.TESTS_COMPLETE";
    private static final long serialVersionUID = 4087955165773499944L;

    /**
     * Leaves testTypeList null, so getPlay falls back to the full test order read from
     * R.array.testOrder.
     */
    public TestSequencePlay() { }

    /**
     * Returns a JSON string holding the tag code and the number of enabled SDK tests, for example
     * {"tagCode":…,"sdkTestConfigSize":3}. If either lookup throws, the exception text is stored
     * under "Exception" next to whatever key was already put. A failure in the SDK test lookup
     * therefore still leaves tagCode in the result, and the method always returns a string.
     */
    public static String getLicenseInformation(final Context context) {
        JSONObject testInfo = new JSONObject();
        try {
            testInfo.put("tagCode", new SettingsAdapter(context).getTagCode());
            testInfo.put("sdkTestConfigSize", new SdkTestSettings(context).getEnabledSdkTests(context).size());
        } catch (Exception e) {
            // JSONObject.put declares a checked JSONException, so this fallback put has its own
            // catch; if it also fails, the error is dropped and the partial object is returned.
            try{
                testInfo.put("Exception", e.toString());
            }catch (Exception e0){}
        }
        return testInfo.toString();
    }

    /**
     * Starts the player for the given tests and returns true only if a Play with at least one part
     * was launched. In SDK builds the list is preprocessed first: an ALL entry is expanded from
     * the stored config, the combined button test is put back at its original index, and an empty
     * result returns false. Outside SDK builds the list goes straight to getPlay, where an empty
     * list means every test in the resource order.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static boolean runSequence(final Context context, List<TestType> testTypeList) {
        log("RunSequence A");
        if (context.getResources().getBoolean(R.bool.isSdk) == true) {
            log("RunSequence B");
            int buttontests = 0;
            int buttontestshouldbeindex = 0;
            // Records where the caller placed the combined button test, because the ALL expansion
            // below replaces the whole list and would lose that position. With
            // [DEVICE_BUTTON_ALL_BUTTONS, ALL] the saved index is 0.
            if (testTypeList.contains(TestType.DEVICE_BUTTON_ALL_BUTTONS)) {
                buttontests = 1;
                buttontestshouldbeindex = testTypeList.indexOf(TestType.DEVICE_BUTTON_ALL_BUTTONS);
            }
            for (TestType item : testTypeList) {
                // The first entry whose enum name matches ALL, ignoring case, swaps the entire
                // list for the parsed stored SDK config. Any other types the caller listed are
                // dropped. The break ends the scan at once, since the loop was iterating the old
                // list.
                if (item.name().equalsIgnoreCase("ALL")) {
                    TestConfigParser parser = new TestConfigParser();
                    SdkTestSettings sdkTestSettings = new SdkTestSettings(context);
                    List<TestConfigDTO> sdktestl = sdkTestSettings.getStoredSdkTestsConfig();
                    // Only the local parameter is reassigned; the caller's own list object is left
                    // as it was.
                    testTypeList = parser.parseConfig(context, sdktestl);
                    break;
                }
            }
            // Reinserts the button test at its saved index, so the caller list
            // [DEVICE_BUTTON_ALL_BUTTONS, ALL] starts with the button test. This happens only when
            // the resulting list has more than one entry. A saved index past the end of the new
            // list appends the test instead, and List.add(index, …) needs a mutable list.
            if ((buttontests == 1) && testTypeList.size() > 1) {
                // When the list held no ALL entry, the button test is already present, so this
                // adds a second copy. The LinkedHashSet in getOrderedTestPlay later keeps only its
                // first occurrence.
                testTypeList.add(Math.min(buttontestshouldbeindex, testTypeList.size()), TestType.DEVICE_BUTTON_ALL_BUTTONS);
            }
            // An expansion that yields nothing, such as a stored config with no enabled tests,
            // ends here with false. Unlike the non-SDK path, an empty list never reaches getPlay,
            // which would otherwise build the full default order.
            if(testTypeList.size()==0){
                return false;
            }


        }
        // getPlay can return a Play with no parts when every requested test is disabled or
        // unavailable. hasParts stops an empty player from being launched, and the method then
        // returns false.
        final Play play = new TestSequencePlay(testTypeList).getPlay(context);
        if (play != null && play.hasParts()) {
            PlayerActivity.run(context, play);
            return true;
        }
        return false;
    }
    /**
     * Writes each trace line at error level under its own fixed tag rather than TAG.
     */
    static private void log (String temp){
        Log.e("Blancco", temp);
    }

    /**
     * Performs the same launch as runSequence but skips all SDK preprocessing: there is no ALL
     * expansion, no button-test reinsertion and no RequiresApi restriction. A null or empty list
     * still produces the full resource order.
     */
    public static boolean runSequenceAnyway(final Context context, List<TestType> testTypeList) {
        final Play play = new TestSequencePlay(testTypeList).getPlay(context);
        if (play != null && play.hasParts()) {
            PlayerActivity.run(context, play);
            return true;
        }
        return false;
    }


    /**
     * Class Data
     */

    private List<TestType> testTypeList;
    /**
     * Event class attached to the built Play. When it is null, getPlay fills in
     * AllTestsSceneCompleteEvent and keeps that value for later calls.
     */
    private Class<? extends ICompleteEvent> completeEvent;

    /**
     * Constructors
     */

    public TestSequencePlay(List<TestType> typeList) {
        // The list is kept by reference. getOrderedTests may later remove entries from it or swap
        // entries in it.
        testTypeList = typeList;
    }

    /**
     * Lets a caller replace the default completion handling with its own ICompleteEvent class.
     */
    public TestSequencePlay(List<TestType> typeList, Class<? extends ICompleteEvent> eventClass) {
        testTypeList = typeList;
        completeEvent = eventClass;
    }

    /**
     * IPlay interface override
     */

    @Override
    public Play getPlay(Context context) {
        // A null or empty list builds every test named in R.array.testOrder. Otherwise only the
        // given types are used, ordered by getOrderedTests.
        PlayBuilder playBuilder = new PlayBuilder();

        if (testTypeList == null || testTypeList.isEmpty()) {
            playBuilder.addParts(new TestSequenceBuilder().getOrderedTestPlay(context));
        } else {
            playBuilder.addParts(new TestSequenceBuilder().getOrderedTests(context, testTypeList));
        }

        // The default is assigned to the field, so any later getPlay call on this instance reuses
        // the same event class.
        if(null == completeEvent) {
            completeEvent = AllTestsSceneCompleteEvent.class;
        }

        return playBuilder.addEvent(completeEvent).build();
    }

    /**
     * Default completion handler for a whole sequence. On success it sends the completion
     * broadcast and then completes the player. On failure it only cancels, and no broadcast is
     * sent.
     */
    public static class AllTestsSceneCompleteEvent implements ICompleteEvent {
        @Override
        public void onEvent(final Context context, final IPlayer player, final boolean success) {
            Log.d(TAG, "onEvent()");

            if (success) {
                Log.d(TAG, "onEvent() success");

                // The Intent carries only the action, with no component and no extras. It is sent
                // through the application context rather than the passed context.
                Intent intent = new Intent();
                intent.setAction(TEST_COMPLETED_BROADCAST_RECEIVER);
                context.getApplicationContext().sendBroadcast(intent);

                // The broadcast is handed to the system before the player is told to complete.
                player.nav().complete();
            } else {
                Log.d(TAG, "onEvent() failure");
                player.nav().cancel();
            }
        }
    }

    /**
     * Play Builder
     */

    public static class TestSequenceBuilder {
        /**
         * Private constructor: only code inside TestSequencePlay, here getPlay, can create a
         * builder.
         */
        private TestSequenceBuilder() {
        }

        /**
         * Maps each type to its parts in list order. The LinkedHashSet first drops repeats, and
         * the first occurrence wins, so [DEVICE_TOUCH, DEVICE_PIXELS, DEVICE_TOUCH] yields touch
         * then pixels. Types with no case in the switch add nothing. Most cases are gated by
         * parser.isTestEnabled with a config key. The automatic tests use a settings check
         * instead, the combined button test has no gate, and the home button test also needs
         * device support.
         */
        public Play getOrderedTestPlay(final Context context, final List<TestType> testTypes) {
            Set<TestType> orderedTestTypes = new LinkedHashSet<>(testTypes);

            PartListBuilder parts = new PartListBuilder();

            TestConfigParser parser = new TestConfigParser();

            Part part;
            // isSdk decides the screen title in nearly every case: a localized string in SDK
            // builds, the app name from SettingsAdapter otherwise.
            boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);

            Orientation orientation = Orientation.Default;
            // Portrait is locked only in SDK builds that also set lockPortrait; everywhere else
            // parts use Orientation.Default. Rear image capture ignores this and always forces
            // portrait.
            if (isSdk && context.getResources().getBoolean(R.bool.lockPortrait)) {
                orientation = Orientation.Portrait;
            }
            String screenTitle = "";
            for (TestType orderedTestType : orderedTestTypes) {
                // Reset on every pass. When getIntro throws, the null checks below then skip the
                // test instead of re-adding the part built for the previous type.
                part = null;
                switch (orderedTestType) {
                    case DEVICE_AUTOMATIC_TESTS: {
                        // Shown when either the stored fault-check setting or the
                        // showAutomaticTests resource allows it. Otherwise continue moves to the
                        // next type, which has the same effect as break because nothing follows
                        // the switch.
                        if (new FaultCheckSettings(context).showAutomatedTestsScreen()
                                || context.getResources().getBoolean(R.bool.showAutomaticTests)) {
                            // The fragment gets FEATURE_TYPE=DIAGNOSTICS as a parameter and is
                            // wrapped in its own one-part Play before being added.
                            PlayBuilder playBuilder = new PlayBuilder();
                            playBuilder.addPart(PartBuilder.Builder()
                                    .fragment(AutoTestsFragment.class, "AutomaticTests")
                                    .orientation(orientation)
                                    .title(isSdk ? context.getString(R.string.health_checker__automated_tests_screen_title) : new SettingsAdapter(context).getAppName())
                                    .param("FEATURE_TYPE", "DIAGNOSTICS")
                                    .actionBarBack(true)
                                    .build());
                            // Added only while the list has no entry under the key
                            // "AutoTestsFragment"; repeated types are already removed by the
                            // LinkedHashSet.
                            if (parts.get("AutoTestsFragment") == null) {
                                parts.add(playBuilder.build());
                            }
                        } else {
                            continue;
                        }
                        break;
                    }

                    case DEVICE_MIRROR:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__screen_damage_title) : new SettingsAdapter(context).getAppName();

                        try {
                            // Pattern shared by the intro-based cases below: getIntro may throw
                            // NotAvailableException, which is only printed. Part then stays null
                            // and the test is silently skipped; otherwise it is added with a title
                            // and back button only if its config key is enabled.
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_MIRROR);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // The glass test is gated by the "display-crack" key and is the only
                            // intro-based test that also pads below the action bar.
                            if (parser.isTestEnabled(context, "display-crack")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true)
                                        .padActionBar(true));
                            }
                        }

                        break;

                    case DEVICE_TOUCH:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__touch_screen_test_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_TOUCH);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }

                        if (part != null) {
                            // Touch test, gated by the "display-touch" key.
                            if (parser.isTestEnabled(context, "display-touch")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }

                        break;

                    case DEVICE_BUTTON_ALL_BUTTONS:
                        // Retail-trade builds reuse the hub's prebuilt "BUTTONTESTSONLY" scene
                        // from "DeviceTests". Other builds wrap the DEVICE_BUTTON_ALL intro in a
                        // new Play that carries ButtonTestsCompleteEvent.
                        boolean isRetailTradeFlow = context.getResources().getBoolean(R.bool.isRetailTradeFlow);
                        Play play = null;

                        if (isRetailTradeFlow) {
                            play = Hub.getInstance(context).getScene("DeviceTests", "BUTTONTESTSONLY");
                        } else {
                            PlayBuilder playBuilder = new PlayBuilder();

                            Log.d("ButtonTestScene", "ButtonTestWithIntroScene used");
                            try {
                                playBuilder.addPart(IntroLauncher.getIntro(context, IntroType.DEVICE_BUTTON_ALL).actionBarBack(true));
                            } catch (NotAvailableException e) {
                                // If the intro is unavailable, the exception is printed and the
                                // Play is built with no parts, so this case then contributes
                                // nothing.
                                e.printStackTrace();
                            }
                            playBuilder.addEvent(ButtonTestsScene.ButtonTestsCompleteEvent.class);

                            play = playBuilder.build();
                        }


                          // Only the parts of the button Play are added to the list, and a null
                          // Play adds nothing.
                          if(play!= null) {
                              parts.add(play.getParts());
                          }
                        break;

                    case DEVICE_BUTTON_HOME:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__powerhome_button_test2) : new SettingsAdapter(context).getAppName();
                        // The part is built before the checks and simply dropped when they fail.
                        // The BUTTON_TEST parameter carries the same key that is used for the
                        // enabled check, and the fragment tag is "DeviceTests/" followed by the
                        // enum's string form.
                        part = PartBuilder.Builder()
                                .name("HOME_BUTTON_TEST")
                                .fragment(ButtonTestFragment.class, "DeviceTests/"+TestType.DEVICE_BUTTON_HOME)
                                .orientation(orientation)
                                .title(screenTitle)
                                .actionBarBack(true)
                                .param("BUTTON_TEST", "button-home")
                                .build();
                        if (parser.isTestEnabled(context, "button-home")) {
                            // The home button test needs both the config flag and
                            // TestLauncherChecker's device support check; the power and volume
                            // tests need only the flag.
                            if (TestLauncherChecker.isHomeButtonTestSupported(context)) {
                                parts.add(part);
                            }
                        }
                        break;

                    case DEVICE_BUTTON_POWER:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__powerhome_button_test) : new SettingsAdapter(context).getAppName();
                        part = PartBuilder.Builder()
                                .name("POWER_BUTTON_TEST")
                                .fragment(ButtonTestFragment.class, "DeviceTests/"+TestType.DEVICE_BUTTON_POWER)
                                .title(screenTitle)
                                .actionBarBack(true)
                                .param("BUTTON_TEST", "button-power")
                                .orientation(orientation)
                                .build();
                        // Power button test, gated by "button-power" alone.
                        if (parser.isTestEnabled(context, "button-power")) {
                                    parts.add(part);
                        }
                        break;

                    case DEVICE_BUTTON_VOLUME_UP:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__button_volume_up_title) : new SettingsAdapter(context).getAppName();

                        part = PartBuilder.Builder()
                                .name("VOLUME_UP_TEST")
                                .fragment(ButtonTestFragment.class, "DeviceTests/"+TestType.DEVICE_BUTTON_VOLUME_UP)
                                .orientation(orientation)
                                .title(screenTitle)
                                .actionBarBack(true)
                                .orientation(orientation)
                                .param("BUTTON_TEST", "button-volume-up")
                                .build();
                        // Volume-up test, gated by "button-volume-up"; its part is likewise built
                        // before the check.
                        if (parser.isTestEnabled(context, "button-volume-up")) {
                                    parts.add(part);
                        }
                        break;

                    case DEVICE_BUTTON_VOLUME_DOWN:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__button_volume_down_title) : new SettingsAdapter(context).getAppName();
                        part = PartBuilder.Builder()
                                .name("VOLUME_DOWN_TEST")
                                .fragment(ButtonTestFragment.class, "DeviceTests/"+TestType.DEVICE_BUTTON_VOLUME_DOWN)
                                .title(screenTitle)
                                .actionBarBack(true)
                                .orientation(orientation)
                                .param("BUTTON_TEST", "button-volume-down")
                                .build();
                        // Volume-down test, gated by "button-volume-down".
                        if (parser.isTestEnabled(context, "button-volume-down"))
                        {
                            parts.add(part);
                        }
                        break;

                    case DEVICE_MICROPHONE:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__microphone_screen_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_MICROPHONE);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Microphone test, gated by "audio-microphone".
                            if (parser.isTestEnabled(context, "audio-microphone")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_AUDIO_SPEAKER:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__loudspeaker_screen_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_SPEAKER);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Loudspeaker test, gated by "audio-speaker".
                            if (parser.isTestEnabled(context, "audio-speaker")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_AUDIO_EARPIECE:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__earpiece_screen_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_EARPIECE);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Earpiece test, gated by "audio-earpiece".
                            if (parser.isTestEnabled(context, "audio-earpiece")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_AUDIO_HEADPHONE:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__headphone_screen_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_AUDIO_HEADPHONE);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Headphone test, gated by "audio-headphone".
                            if (parser.isTestEnabled(context, "audio-headphone")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_CAMERA_FRONT:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__front_camera_screen_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_FRONT);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Front camera test, gated by "camera-front".
                            if (parser.isTestEnabled(context, "camera-front")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_CAMERA_BACK:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__back_camera_screen_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_BACK);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Back camera test, gated by "camera-back".
                            if (parser.isTestEnabled(context, "camera-back")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_CAMERA_FRONT_FLASH:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__front_flash_screen_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_FRONT_FLASH);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Front flash test, gated by "camera-front-flash".
                            if (parser.isTestEnabled(context, "camera-front-flash")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_CAMERA_BACK_FLASH:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__back_flash_screen_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_CAMERA_BACK_FLASH);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Back flash test, gated by "camera-back-flash".
                            if (parser.isTestEnabled(context, "camera-back-flash")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_BATTERY_CHARGING:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__charging_screen_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_CHARGING);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Charging test, gated by "battery-charge".
                            if (parser.isTestEnabled(context, "battery-charge")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_BATTERY_STATUS:
                        screenTitle = isSdk ? context.getResources().getString(R.string.health_checker__battery_status_screen_title) : new SettingsAdapter(context).getAppName();
                        // Battery status opens BatteryStatusTestFragment directly with no intro
                        // screen, so no exception handling is needed here.
                        part = PartBuilder.Builder()
                                .fragment(BatteryStatusTestFragment.class, "BatteryStatusTestFragment")
                                .orientation(orientation)
                                .title(screenTitle)
                                .actionBarBack(true)
                                .build();
                        // Battery status is gated by the "battery-health" key rather than a name
                        // matching the enum.
                        if (parser.isTestEnabled(context, "battery-health")) {
                            parts.add(part);
                        }
                        break;

                    case DEVICE_BATTERY_DRAIN:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__battery_drain_screen_title) : new SettingsAdapter(context).getAppName();

                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_BATTERY_DRAIN);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Battery drain test, gated by "battery-drain".
                            if (parser.isTestEnabled(context, "battery-drain")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_PIXELS:
                        screenTitle = isSdk ? context.getString(R.string.health_checker__pixels_screen_title) : new SettingsAdapter(context).getAppName();
                        try {
                            part = IntroLauncher.getIntro(context, IntroType.DEVICE_PIXELS);
                        } catch (NotAvailableException e) {
                            e.printStackTrace();
                        }
                        if (part != null) {
                            // Pixel test, gated by "display-pixel".
                            if (parser.isTestEnabled(context, "display-pixel")) {
                                parts.add(part
                                        .title(screenTitle)
                                        .actionBarBack(true));
                            }
                        }
                        break;

                    case DEVICE_REAR_IMAGE_CAPTURE:
                        // Rear image capture always uses the app name as its title and portrait
                        // orientation, whatever the build, and is gated by "enclosure-back".
                        part = PartBuilder.Builder()
                                .fragment(RearCameraCaptureFragment.class, "DeviceRearImageTestFragment")
                                .title(new SettingsAdapter(context).getAppName())
                                .orientation(Orientation.Portrait)
                                .actionBarBack(true)
                                .build();
                        if (parser.isTestEnabled(context, "enclosure-back")) {
                            parts.add(part);
                        }
                        break;

                }
            }

            // The collected parts are wrapped in a fresh Play with no event. getPlay adds these
            // parts to its own Play, which carries the completion event.
            return new PlayBuilder()
                    .addParts(parts.build())
                    .build();
        }

        /**
         * Builds the test Play for the given test types, ordered either by R.array.testOrder
         * or with the touch test placed before the glass test.
         *
         * @param context
         * @param testTypes
         * @return
         */
        public Play getOrderedTests(final Context context, final List<TestType> testTypes) {
            // When sortByConfigXML is set, the order comes from R.array.testOrder. Otherwise the
            // caller's order is kept apart from the touch and glass adjustment below.
            if (context.getResources().getBoolean(R.bool.sortByConfigXML)) /*  get order from R.array.testOrder */
            {
                List<TestType> testOrder = new ArrayList<TestType>();
                List<String> order = Arrays.asList(context.getResources().getStringArray(R.array.testOrder));
                // Each name in testOrder pulls the first matching requested type into testOrder,
                // comparing enum names and ignoring case, and removes it from testTypes. The break
                // right after the remove keeps the shifted indexes from mattering. For example,
                // order [DEVICE_TOUCH, DEVICE_MIRROR] with input [DEVICE_MIRROR, DEVICE_PIXELS,
                // DEVICE_TOUCH] gives [DEVICE_TOUCH, DEVICE_MIRROR] here.
                for (int a = 0; a < order.size(); a++) {
                    for (int b = 0; b < testTypes.size(); b++) {
                        if (testTypes.get(b).name().equalsIgnoreCase(order.get(a))) {
                            testOrder.add(testTypes.get(b));
                            testTypes.remove(b);
                            break;
                        }
                    }
                }
                // Requested types not named in the resource follow in their original order, so the
                // example above ends as [DEVICE_TOUCH, DEVICE_MIRROR, DEVICE_PIXELS]. Alias names
                // such as TouchTest never match in this branch, because only name() is compared.
                testOrder.addAll(testTypes);
                return getOrderedTestPlay(context, testOrder);
            } else /* default way - make sure the touch test comes before the glass test */
            {
                // The positions track the latest DEVICE_TOUCH and DEVICE_MIRROR seen. The first
                // time both are known with touch after mirror, the two are swapped in place in the
                // caller's list and the scan stops. For example, [DEVICE_MIRROR, DEVICE_PIXELS,
                // DEVICE_TOUCH] becomes [DEVICE_TOUCH, DEVICE_PIXELS, DEVICE_MIRROR] at i = 2, and
                // the other entries keep their slots.
                int touchPosition = -1;
                int glassPosition = -1;
                int length = testTypes.size();
                for (int i = 0; i < length; i++) {
                    if (testTypes.get(i).equals(TestType.DEVICE_TOUCH)) {
                        touchPosition = i;
                    } else if (testTypes.get(i).equals(TestType.DEVICE_MIRROR)) {
                        glassPosition = i;
                    }
                    if (touchPosition != -1 && glassPosition != -1) {
                        if (touchPosition > glassPosition) {
                            Collections.swap(testTypes, touchPosition, glassPosition);
                            break;
                        }
                    }
                }
                // If touch already comes before mirror and neither repeats later, no swap happens
                // and the list passes through unchanged.
                return getOrderedTestPlay(context, testTypes);
            }
        }


        /**
         * gets order from R.array.testOrder
         *
         * @param context
         * @return ordered Plays depended on R.array.testOrder
         */
        public Play getOrderedTestPlay(final Context context) {
            // Builds the full sequence when no list is given. Each resource entry is compared,
            // ignoring case, with every TestType's toString, and the first hit is added. Entries
            // that match neither an enum nor an alias below are ignored.
            String[] order = context.getResources().getStringArray(R.array.testOrder);
            List<TestType> testOrder = new ArrayList<TestType>();

            for (String value : order) {
                for (TestType type : TestType.values()) {
                    if (value.equalsIgnoreCase(type.toString())) {
                        testOrder.add(type);
                        break;
                    }
                }
                // alternative names for some tests
                if (value.equalsIgnoreCase("TouchTest")) {
                    testOrder.add(TestType.DEVICE_TOUCH);
                }
                if (value.equalsIgnoreCase("ButtonTest")) {
                    testOrder.add(TestType.DEVICE_BUTTON_ALL_BUTTONS);
                }
                if (value.equalsIgnoreCase("GlassTest")) {
                    testOrder.add(TestType.DEVICE_MIRROR);
                }
                if (value.equalsIgnoreCase("RearImageTest")) {
                    testOrder.add(TestType.DEVICE_REAR_IMAGE_CAPTURE);
                }
                if (value.equalsIgnoreCase("EarpieceTest")) {
                    testOrder.add(TestType.DEVICE_AUDIO_EARPIECE);
                }
                if (value.equalsIgnoreCase("MicrophoneTest")) {
                    testOrder.add(TestType.DEVICE_MICROPHONE);
                }
                if (value.equalsIgnoreCase("HeadphoneTest")) {
                    testOrder.add(TestType.DEVICE_AUDIO_HEADPHONE);
                }
                if (value.equalsIgnoreCase("LoudSpeakerTest")) {
                    testOrder.add(TestType.DEVICE_AUDIO_SPEAKER);
                }
                if (value.equalsIgnoreCase("FrontCameraTest")) {
                    testOrder.add(TestType.DEVICE_CAMERA_FRONT);
                }
                if (value.equalsIgnoreCase("RearCameraTest")) {
                    testOrder.add(TestType.DEVICE_CAMERA_BACK);
                }
                if (value.equalsIgnoreCase("BatteryChargingTest")) {
                    testOrder.add(TestType.DEVICE_BATTERY_CHARGING);
                }
            }
            // The gathered order goes through the same part-building and enabled checks as an
            // explicit list, so a type named in the resource but disabled in config still adds
            // nothing.
            return getOrderedTestPlay(context, testOrder);
        }

    }
}
