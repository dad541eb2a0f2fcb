/*
 * Builds the sequence of screens ("parts") for one device test, or for the full run, and starts it
 * in PlayerActivity. launchTest applies the SDK gate, then getTestPlay either fetches a ready-made
 * scene from Hub for ALL or calls getTest. getTestPlay then wraps the result with a background
 * colour and a completion event. getTest checks activation first and then picks parts by test
 * type, using the microphone and camera helpers below. Every method is static and re-reads the
 * isSdk and lockPortrait resource flags from the context on each call, so no state is kept between
 * calls. NotAvailableException from any check propagates out to the caller.
 */
package com.fenvilix.healthchecker.ui.plays.launchers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;

import com.fenvilix.common.services.HuaweiServicesCheck;
import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.hub.Hub;
import com.fenvilix.framework.imei.ImeiFromSettingsFragment;
import com.fenvilix.framework.imei.ImeiIntroFragment;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PartListBuilder;
import com.fenvilix.framework.player.data.Play;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.enums.PagerTransition;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.faultcheck.ui.AutoTestsFragment;
import com.fenvilix.healthchecker.sdk.state.SdkTestSettings;
import com.fenvilix.healthchecker.ui.fragments.BatteryConditionFragment;
import com.fenvilix.healthchecker.ui.fragments.HoldDeviceInstructionFragment;
import com.fenvilix.healthchecker.ui.fragments.pixeltest.PixelQuestionFragment;
import com.fenvilix.healthchecker.ui.fragments.pixeltest.PixelTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryChargingTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryDrainTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.BatteryStatusTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.ButtonTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.CombinedButtonTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.TouchTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.TouchTestResultFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.AudioEarpieceTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.AudioHeadphoneTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.AudioSpeakerTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.MicrophoneHuaweiTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.audio.MicrophoneTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraBackFlashTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraBackTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraFrontFlashTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraFrontTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraHuaweiBackTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraHuaweiFrontTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.CameraManualConfirm;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.ManualCameraTest;
import com.fenvilix.healthchecker.ui.fragments.tests.camera.RearCameraCaptureFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.FiducialMirrorTestFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.GreenScreenFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.ImagePreviewFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.ImageUploadFragment;
import com.fenvilix.healthchecker.ui.fragments.tests.screen.ScreenTestResultFragment;
import com.fenvilix.healthchecker.ui.plays.Events.LaunchComplete;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;
import com.fenvilix.healthchecker.utils.FileUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Builds and launches the plays for single device tests
 */
public class TestLauncher {

    /**
     * Convenience overload that fires the default LaunchComplete event when the play finishes. It
     * has the same checks and exceptions as the three-argument form.
     */
    public static void launchTest(Context context, TestType testType) throws NotAvailableException {
        launchTest(context, testType, LaunchComplete.class);
    }

    /**
     * Checks, builds and starts a test play in that order. A NotAvailableException from the SDK
     * gate or from the activation check stops the launch before any activity is started, and the
     * exception reaches the caller.
     */
    public static void launchTest(Context context, TestType testType, Class<? extends ICompleteEvent> completeEvent) throws NotAvailableException {

        // In SDK builds only tests enabled in the SDK settings may be launched
        if (context.getResources().getBoolean(R.bool.isSdk)) {
            // The SDK settings are built fresh from the context on every launch, so a change to
            // the enabled tests applies to the next call without restarting anything.
            SdkTestSettings settings = new SdkTestSettings(context);
            // Asks the settings to filter a one-element list holding only the requested type. The
            // result is therefore either that type or empty, and only emptiness is checked.
            List<TestType> allowedTests = settings.getEnabledSdkTests(context, Collections.singletonList(testType));

            // An empty result means the SDK configuration disables this test. For example, a
            // disabled DEVICE_TOUCH throws "Test not enabled: DEVICE_TOUCH", built from the enum's
            // name().
            if (allowedTests.size() == 0) {
                throw new NotAvailableException("Test not enabled: " + testType.name());
            }
        }

        // Building the play can itself throw NotAvailableException when neither activation
        // identifier is set, through isConfigured.
        Play testPlay = getTestPlay(context, testType, completeEvent);

        // A type with no case in getTest falls to its default branch and yields a play with no
        // parts. Such a play is never launched, and the method returns without any error or
        // feedback.
        if (testPlay.hasParts()) {
            PlayerActivity.run(context, testPlay);
        }
    }

    /**
     * Return a play for a test
     */
    public static Play getTestPlay(Context context, TestType testType, Class<? extends ICompleteEvent> completeEvent) throws NotAvailableException {

        // Holds either the Hub scene for ALL or the single-test play. Both are then wrapped the
        // same way below.
        Play testPlay;
        // ALL has no case in getTest's switch, so it must be handled here. Passing ALL to getTest
        // directly would give an empty play.
        if (testType == TestType.ALL) {
            isConfigured(context);

            // SDK builds run the "CONFIGURED_TESTS" scene and other builds run "ALLTESTS". Both
            // scenes come from the "DeviceTests" group that Hub holds.
            boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);
            testPlay = isSdk ? Hub.getInstance(context).getScene("DeviceTests",
                    "CONFIGURED_TESTS") : Hub.getInstance(context).getScene("DeviceTests",
                    "ALLTESTS");
        } else {
            testPlay = getTest(context, testType);
        }

        // Builds a new play from testPlay with a fixed background colour and the caller's
        // completion event class. This way the completion event is attached whichever branch
        // produced the play.
        PlayBuilder builder = new PlayBuilder()
                .play(testPlay)
                .backgroundColor(R.color.diagnostics_action_background)
                .addEvent(completeEvent);
        // The returned play can have no parts when getTest hit its default case. Callers should
        // check hasParts, as launchTest does.
        return builder.build();

    }


    /**
     * Activation check used by both the ALL path and getTest. It returns normally when at least
     * one identifier is present and throws otherwise.
     */
    public static void isConfigured(Context context) throws NotAvailableException {
        // TextUtils.isEmpty treats both null and "" as empty. The exception is thrown only when
        // the asset id and the Hub tag code are both empty, so either one alone is enough to pass.
        if (TextUtils.isEmpty(new SettingsAdapter(context).getBlanccoAssetId()) && TextUtils.isEmpty(Hub.getSettings(context).getTagCode())) {
            throw new NotAvailableException("Please activate");
        }
    }

    /**
     * Get the Test play based on the type
     */
    @SuppressLint("NewApi")
    public static Play getTest(Context context, TestType testType) throws NotAvailableException {

        // The check runs before any part is built, so an unactivated device gets the exception
        // even for a type that would yield no parts.
        isConfigured(context);

        // Outer builder. At the end it takes the finished part list and produces the play.
        PlayBuilder playBuilder = new PlayBuilder();
        // Collects the parts in the order they are added, and that order is the order the player
        // shows them. Cases add either single parts or, for the fallback camera tests, a list of
        // parts.
        PartListBuilder playListBuilder = new PartListBuilder();
        boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);
        // Parts follow this orientation unless a case forces Portrait. It is Portrait only when
        // the build is SDK and lockPortrait is also true. In a non-SDK build the lockPortrait
        // resource is not even read, because && stops early, so the result is Default.
        Orientation partOrientation = isSdk && context.getResources().getBoolean(R.bool.lockPortrait) ? Orientation.Portrait : Orientation.Default;

        // Every case sets its title the same way. SDK builds get a test-specific string and other
        // builds get the app name string, except the IMEI cases, which always use the app name.
        switch (testType) {
            case DEVICE_MIRROR:
                // Files left from an earlier screen test are deleted before the new mirror flow is
                // built, so the preview and upload steps only see files from this run.
                FileUtils.deleteTestFiles(context);
                // The hold-device instruction screen is added only when the library-tests feature
                // flag is on. In that case it comes first, ahead of the mirror test part that
                // shares its name "MIRROR_TEST".
                if (context.getResources().getBoolean(R.bool.isLibraryTestsFeatureEnabled)) {
                    playListBuilder.add(PartBuilder.Builder().name("MIRROR_TEST")
                            .fragment(HoldDeviceInstructionFragment.class,
                                    "DeviceTests/" + String.valueOf(testType))
                            .title(isSdk ? context.getString(R.string.health_checker__assess_screen_condition) : context.getString(com.fenvilix.R.string.hub__app_name))
                            .actionBarBack(true)
                            .backStack(false)
                            .orientation(Orientation.Portrait)
                            .build());
                }

                // The mirror test itself, fixed to portrait whatever partOrientation is. Its
                // fragment tag is built from the test type's string value.
                playListBuilder.add(PartBuilder.Builder()
                        .name("MIRROR_TEST")
                        .fragment(FiducialMirrorTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .actionBarBack(true)
                        .padActionBar(false)
                        .title(isSdk ? context.getString(R.string.health_checker__assess_screen_condition) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .orientation(Orientation.Portrait)
                        .build());


                // Thank-you screen shown after the mirror capture. Like the instruction screen it
                // is forced to portrait with backStack set to false.
                playListBuilder.add(PartBuilder.Builder()
                        .name("MIRROR_THANK_YOU")
                        .fragment(GreenScreenFragment.class,
                                "DeviceTests/MIRROR_THANK_YOU")
                        .title(isSdk ? context.getString(R.string.health_checker__screen_damage_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .orientation(Orientation.Portrait)
                        .backStack(false)
                        .build());

                // Preview of the captured image. From here on the parts follow partOrientation
                // instead of forced portrait.
                playListBuilder.add(PartBuilder.Builder()
                        .name("MIRROR_PREVIEW")
                        .fragment(ImagePreviewFragment.class,
                                "DeviceTests/MIRROR_PREVIEW")
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__screen_damage_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .backStack(false)
                        .build());

                // Upload step, the only mirror part with actionBarBack set to false, so the player
                // gets no action-bar back flag for it.
                playListBuilder.add(PartBuilder.Builder()
                        .name("MIRROR_UPLOAD")
                        .fragment(ImageUploadFragment.class,
                                "DeviceTests/MIRROR_UPLOAD")
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__screen_damage_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(false)
                        .backStack(false)
                        .padActionBar(false)
                        .build());

                // Result screen, the last of the five or six mirror parts. The count is six when
                // the instruction screen was added.
                playListBuilder.add(PartBuilder.Builder()
                        .name("SCREEN_RESULT")
                        .fragment(ScreenTestResultFragment.class,
                                "DeviceTests/SCREEN_RESULT")
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__screen_damage_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .padActionBar(false)
                        .build());
                break;

            // The paint test is always added. Its result screen follows only in the accessibility
            // case below.
            case DEVICE_TOUCH:
                playListBuilder.add(PartBuilder
                        .Builder()
                        .name("PAINT_TEST")
                        .fragment(TouchTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .build());

                // A separate result screen is added only while TalkBack is enabled. Otherwise the
                // touch test is a single part.
                if (AccessibilityOverride.isTalkBackEnabled(context)) {
                    playListBuilder.add(PartBuilder.Builder()
                            .name("TOUCH_SCREEN_RESULT")
                            .fragment(TouchTestResultFragment.class,
                                    "DeviceTests/TOUCH_SCREEN_RESULT")
                            .orientation(partOrientation)
                            .title(isSdk ? context.getString(R.string.health_checker__touch_screen_test_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                            .actionBarBack(true)
                            .build());
                }
                break;

            // On devices where the phone check in the services-check class returns true, the
            // normal back-camera part is replaced by the two-part manual fallback. The fallback
            // gets Camera.CameraInfo.CAMERA_FACING_BACK as its camera type.
            case DEVICE_CAMERA_BACK:
                // The same check is also made inside getBackCameraTest, but on this path that
                // method runs only after the check has returned false here.
                if (HuaweiServicesCheck.isHuaweiPhone(context)) {
                    playListBuilder.add(getFallbackCameraTest(context, Camera.CameraInfo.CAMERA_FACING_BACK));

                } else {
                    playListBuilder.add(getBackCameraTest(context, testType));
                }
                break;

            case DEVICE_CAMERA_FRONT:
                if (HuaweiServicesCheck.isHuaweiPhone(context)) {
                    playListBuilder.add(getFallbackCameraTest(context, Camera.CameraInfo.CAMERA_FACING_FRONT));

                } else {
                    playListBuilder.add(getFrontCameraTest(context, testType));
                }
                break;

            // The front and back flash tests are single parts that use partOrientation and an
            // SDK-specific title.
            case DEVICE_CAMERA_FRONT_FLASH:
                playListBuilder.add(PartBuilder.Builder()
                        .name("CAMERA_FRONT_FLASH_TEST")
                        .fragment(CameraFrontFlashTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__front_flash_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .build());
                break;

            case DEVICE_CAMERA_BACK_FLASH:
                playListBuilder.add(PartBuilder.Builder()
                        .name("CAMERA_BACK_FLASH_TEST")
                        .fragment(CameraBackFlashTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__back_flash_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .build());
                break;

            // The microphone part and its fragment choice come from getMicrophoneTest, which
            // recomputes its own orientation and SDK flag.
            case DEVICE_MICROPHONE:
                playListBuilder.add(getMicrophoneTest(context, testType));
                break;

            // The speaker, earpiece and headphone tests each add one part whose fragment tag is
            // built from the test type.
            case DEVICE_AUDIO_SPEAKER:
                playListBuilder.add(PartBuilder.Builder()
                        .name("AUDIO_SPEAKER_TEST")
                        .fragment(AudioSpeakerTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__loudspeaker_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .build());
                break;

            case DEVICE_AUDIO_EARPIECE:
                playListBuilder.add(PartBuilder.Builder()
                        .name("AUDIO_EARPIECE_TEST")
                        .fragment(AudioEarpieceTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__earpiece_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .build());
                break;

            case DEVICE_AUDIO_HEADPHONE:
                playListBuilder.add(PartBuilder.Builder()
                        .name("AUDIO_HEADPHONE_TEST")
                        .fragment(AudioHeadphoneTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__headphone_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .build());
                break;

            // The power, home, volume-up and volume-down cases all reuse ButtonTestFragment. The
            // "BUTTON_TEST" param tells them apart, for example "button-power" here.
            case DEVICE_BUTTON_POWER:
                playListBuilder.add(PartBuilder.Builder()
                        .name("POWER_BUTTON_TEST")
                        .fragment(ButtonTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .title(isSdk ? context.getString(R.string.health_checker__button_power_home_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .orientation(partOrientation)
                        .param("BUTTON_TEST", "button-power")
                        .build());
                break;

            // Home button variant. It differs from the power case only in part name, title and the
            // "button-home" param value.
            case DEVICE_BUTTON_HOME:
                playListBuilder.add(PartBuilder.Builder()
                        .name("HOME_BUTTON_TEST")
                        .fragment(ButtonTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__button_power_home_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .param("BUTTON_TEST", "button-home")
                        .build());
                break;

            case DEVICE_BUTTON_VOLUME_UP:
                playListBuilder.add(PartBuilder.Builder()
                        .name("VOLUME_UP_TEST")
                        .fragment(ButtonTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__button_volume_up_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .param("BUTTON_TEST", "button-volume-up")
                        .build());
                break;

            case DEVICE_BUTTON_VOLUME_DOWN:
                playListBuilder.add(PartBuilder.Builder()
                        .name("VOLUME_DOWN_TEST")
                        .fragment(ButtonTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__button_volume_down_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .param("BUTTON_TEST", "button-volume-down")
                        .build());
                break;

            // Tests all buttons in one fragment and passes no "BUTTON_TEST" param.
            case DEVICE_BUTTON_ALL_BUTTONS:
                playListBuilder.add(PartBuilder.Builder()
                        .name("COMBINED_BUTTON_TEST")
                        .fragment(CombinedButtonTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__powerhome_button_test2) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .build());
                break;
            // This part gets no name, and its fragment tag is the literal
            // "BatteryStatusTestFragment" instead of the "DeviceTests/" form.
            case DEVICE_BATTERY_STATUS:
                playListBuilder.add(PartBuilder.Builder()
                        .fragment(BatteryStatusTestFragment.class, "BatteryStatusTestFragment")
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__battery_status_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .build());
                break;

            // Battery condition reuses the charging test title string and sets no actionBarBack
            // flag.
            case DEVICE_BATTERY_CONDITION:
                playListBuilder.add(PartBuilder.Builder()
                        .name("BATTERY_CONDITION_TEST")
                        .title(isSdk ? context.getString(R.string.health_checker__charging_test_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .fragment(BatteryConditionFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .build());
                break;

            case DEVICE_BATTERY_CHARGING:
                playListBuilder.add(PartBuilder.Builder()
                        .name("BATTERY_CHARGING_TEST")
                        .title(isSdk ? context.getString(R.string.health_checker__charging_test_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .fragment(BatteryChargingTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .actionBarBack(true)
                        .build());
                break;

            case DEVICE_BATTERY_DRAIN:
                playListBuilder.add(PartBuilder.Builder()
                        .name("BATTERY_DRAIN_TEST")
                        .fragment(BatteryDrainTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__battery_drain_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .build());
                break;


            // The rear image capture is forced to portrait and, like battery status, uses a
            // literal fragment tag with no part name.
            case DEVICE_REAR_IMAGE_CAPTURE:
                playListBuilder.add(PartBuilder.Builder()
                        .fragment(RearCameraCaptureFragment.class, "RearCameraCaptureFragment")
                        .title(isSdk ? context.getString(R.string.health_checker__back_of_device_check) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .orientation(Orientation.Portrait)
                        .actionBarBack(true)
                        .build());
                break;

            // Both pixel parts derive their tags from the test type. The "/Question" suffix keeps
            // the second tag distinct from the first.
            case DEVICE_PIXELS:
                // Pixel test screen
                playListBuilder.add(PartBuilder.Builder()
                        .name("DEAD_PIXEL_TEST")
                        .fragment(PixelTestFragment.class,
                                "DeviceTests/" + String.valueOf(testType))
                        .orientation(partOrientation)
                        .build());
                // Pixel confirmation question screen
                playListBuilder.add(PartBuilder.Builder()
                        .name("PIXEL_QUESTION_SCREEN")
                        .fragment(PixelQuestionFragment.class,
                                "DeviceTests/" + String.valueOf(testType) + "/Question")
                        .orientation(partOrientation)
                        .title(isSdk ? context.getString(R.string.health_checker__pixels_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .actionBarBack(true)
                        .build());
                break;

            // The automated tests part uses the "DeviceHealth/" tag prefix instead of
            // "DeviceTests/".
            case DEVICE_AUTOMATIC_TESTS:
                playListBuilder.add(PartBuilder.Builder()
                        .name("AutoTestsFragment")
                        .fragment(AutoTestsFragment.class, "DeviceHealth/AutoTestsFragment")
                        .orientation(partOrientation)
                        .actionBarBack(true)
                        .title(isSdk ? context.getString(R.string.health_checker__automated_tests_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                        .build());
                break;

            // In both IMEI cases the title is the app name even in SDK builds. Each is fixed to
            // portrait, has no page transition, sets backStack to true and uses the same value for
            // name and screenName.
            case DEVICE_IMEI_COPY_AND_PAST_CAPTURE:
                playListBuilder.add(
                        PartBuilder.Builder()
                                .fragment(ImeiFromSettingsFragment.class,
                                        "DeviceTests/" + String.valueOf(testType))
                                .title(context.getString(com.fenvilix.R.string.hub__app_name))
                                .actionBarBack(true)
                                .backStack(true)
                                .name("SettingsPart")
                                .screenName("SettingsPart")
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.None)
                                .build());
                break;

            // Work-profile IMEI capture starts at the intro fragment. It is built the same way as
            // the settings-copy case.
            case DEVICE_IMEI_WORK_PROFILE_CAPTURE:
                playListBuilder.add(
                        PartBuilder.Builder()
                                .fragment(ImeiIntroFragment.class,
                                        "DeviceTests/" + String.valueOf(testType))
                                .title(context.getString(com.fenvilix.R.string.hub__app_name))
                                .actionBarBack(true)
                                .backStack(true)
                                .name("ImeiIntroPart")
                                .screenName("ImeiIntroPart")
                                .orientation(Orientation.Portrait)
                                .transition(PagerTransition.None)
                                .build());
                break;

            // Types with no case here, including ALL, add nothing, so the returned play has no
            // parts.
            default:
                // do nothing
                break;

        }
        // Builds the list once and attaches it to the play. The parts keep the exact order the
        // case added them.
        return playBuilder.addParts(playListBuilder.build()).build();
    }


    /**
     * Builds the single microphone part. The phone check picks the fragment, but only in non-SDK
     * builds.
     */
    private static Part getMicrophoneTest(Context context, TestType testType) {
        boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);
        // The same orientation rule as in getTest, repeated so the helper works without taking it
        // as an argument.
        Orientation partOrientation = isSdk && context.getResources().getBoolean(R.bool.lockPortrait) ? Orientation.Portrait : Orientation.Default;

        Part part;
        // In SDK builds the check is skipped, because && stops at !isSdk. SDK builds therefore
        // always get MicrophoneTestFragment with the SDK microphone title, even on devices the
        // check would flag.
        if (!isSdk && HuaweiServicesCheck.isHuaweiPhone(context)) {
            part = PartBuilder.Builder().name("MICROPHONE_TEST")
                    .fragment(MicrophoneHuaweiTestFragment.class,
                            "DeviceTests/" + String.valueOf(testType))
                    .orientation(partOrientation)
                    .title(context.getString(com.fenvilix.R.string.hub__app_name))
                    .actionBarBack(true)
                    .build();


        } else {
            // The standard microphone part keeps the "MICROPHONE_TEST" name, so both branches give
            // a part with the same name and tag.
            part = PartBuilder.Builder().name("MICROPHONE_TEST")
                    .fragment(MicrophoneTestFragment.class,
                            "DeviceTests/" + String.valueOf(testType))
                    .orientation(partOrientation)
                    .title(isSdk ? context.getString(R.string.health_checker__microphone_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                    .actionBarBack(true)
                    .build();
        }
        return part;
    }

    /**
     * The int argument is a camera-facing constant, not a TestType. getTest passes
     * Camera.CameraInfo.CAMERA_FACING_BACK or CAMERA_FACING_FRONT. The list always holds two
     * parts: the manual test, then its confirmation.
     */
    public static ArrayList<Part> getFallbackCameraTest(Context context, int testType) {

        // Initial capacity 2 matches the two parts added below.
        ArrayList<Part> fallbackParts = new ArrayList<>(2);
        // Manual test screen. It receives the camera-facing value under "KEY_CAMERA_TYPE" so it
        // can tell which camera to use. It is forced to portrait with actionBarBack set to false.
        fallbackParts.add(PartBuilder.Builder()
                .name("ManualCameraTest")
                .title(context.getString(com.fenvilix.R.string.hub__app_name))
                .fragment(ManualCameraTest.class,
                        "DeviceTests/FallbackCameraTest")
                .param("KEY_CAMERA_TYPE", testType)
                .actionBarBack(false)
                .backStack(true)
                .orientation(Orientation.Portrait)
                .build());

        // Confirmation screen shown after the manual test. It gets the same "KEY_CAMERA_TYPE"
        // value boxed as an Integer, so both screens refer to the same camera.
        fallbackParts.add(PartBuilder.Builder()
                .name("ManualCameraTestConfirm")
                .title(context.getString(com.fenvilix.R.string.hub__app_name))
                .fragment(CameraManualConfirm.class,
                        "DeviceTests/confirmFallbackCameraTest")
                .param("KEY_CAMERA_TYPE", Integer.valueOf(testType))
                .actionBarBack(false)
                .backStack(true)
                .orientation(Orientation.Portrait)
                .build());

        // The caller adds this list to its PartListBuilder as a whole, keeping test-then-confirm
        // order.
        return fallbackParts;
    }

    /**
     * Builds the single back-camera part. The alternate fragment is used only for non-SDK builds
     * on devices flagged by the phone check.
     */
    public static Part getBackCameraTest(Context context, TestType testType) {
        boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);
        Orientation partOrientation = isSdk && context.getResources().getBoolean(R.bool.lockPortrait) ? Orientation.Portrait : Orientation.Default;

        Part part;
        // When reached from getTest this check has already returned false there. In that case the
        // standard CameraBackTestFragment part is built.
        if (!isSdk && HuaweiServicesCheck.isHuaweiPhone(context)) {
            part = PartBuilder.Builder().name("CAMERA_BACK_TEST")
                    .fragment(CameraHuaweiBackTestFragment.class,
                            "DeviceTests/" + String.valueOf(testType))
                    .orientation(partOrientation)
                    .title(context.getString(com.fenvilix.R.string.hub__app_name))
                    .actionBarBack(true)
                    .build();
        } else {
            part = PartBuilder.Builder().name("CAMERA_BACK_TEST")
                    .fragment(CameraBackTestFragment.class,
                            "DeviceTests/" + String.valueOf(testType))
                    .orientation(partOrientation)
                    .title(isSdk ? context.getString(R.string.health_checker__back_camera_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                    .actionBarBack(true)
                    .build();
        }

        return part;
    }


    /**
     * Front-camera counterpart of getBackCameraTest, with the same branch rule, names and titles
     * for the front camera.
     */
    public static Part getFrontCameraTest(Context context, TestType testType) {
        boolean isSdk = context.getResources().getBoolean(R.bool.isSdk);
        Orientation partOrientation = isSdk && context.getResources().getBoolean(R.bool.lockPortrait) ? Orientation.Portrait : Orientation.Default;

        Part part;
        // SDK builds skip the check and always build the standard front-camera part with the SDK
        // title.
        if (!isSdk && HuaweiServicesCheck.isHuaweiPhone(context)) {
            // Logs at error level under the "TestLauncher" tag whenever the alternate front-camera
            // fragment is chosen, so the choice shows in logcat.
            Log.e("TestLauncher", "running CameraHuaweiFrontTestFragment");
            part = PartBuilder.Builder().name("CAMERA_FRONT_TEST")
                    .fragment(CameraHuaweiFrontTestFragment.class,
                            "DeviceTests/" + String.valueOf(testType))
                    .orientation(partOrientation)
                    .title(context.getString(com.fenvilix.R.string.hub__app_name))
                    .actionBarBack(true)
                    .build();

        } else {
            part = PartBuilder.Builder().name("CAMERA_FRONT_TEST")
                    .fragment(CameraFrontTestFragment.class,
                            "DeviceTests/" + String.valueOf(testType))
                    .orientation(partOrientation)
                    .title(isSdk ? context.getString(R.string.health_checker__front_camera_screen_title) : context.getString(com.fenvilix.R.string.hub__app_name))
                    .actionBarBack(true)
                    .build();

        }

        return part;
    }


}
