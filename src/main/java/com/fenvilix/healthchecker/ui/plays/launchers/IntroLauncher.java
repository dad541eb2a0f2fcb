/*
 * Builds the intro screen shown before a diagnostic test and carries that test's play inside it as
 * a parameter. getIntro works out the title, caption, layout and graphic for one IntroType and
 * collects the test parts from TestLauncher. It then replaces the play's events with a completion
 * event and picks one of three intro fragments by graphic type. launch either wraps one intro, or
 * for ALL chains the glass selector (when available), touch and button intros into a single play
 * with IntroPlugin and the diagnostics colours. It then hands that play to PlayerActivity.
 */
package com.fenvilix.healthchecker.ui.plays.launchers;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.fenvilix.common.state.SettingsAdapter;
import com.fenvilix.framework.player.PlayerActivity;
import com.fenvilix.framework.player.data.Part;
import com.fenvilix.framework.player.data.PartBuilder;
import com.fenvilix.framework.player.data.PlayBuilder;
import com.fenvilix.framework.player.enums.Orientation;
import com.fenvilix.framework.player.events.ICompleteEvent;
import com.fenvilix.healthchecker.R;
import com.fenvilix.healthchecker.feature.TradeInFeature;
import com.fenvilix.healthchecker.session.DiagnosticsSession;
import com.fenvilix.healthchecker.state.DiagnosticsSettingsAdapter;
import com.fenvilix.healthchecker.state.config.TestConfigParser;
import com.fenvilix.healthchecker.ui.fragments.AnimatedLottieIntroFragment;
import com.fenvilix.healthchecker.ui.fragments.GlassTestSelectorFragment;
import com.fenvilix.healthchecker.ui.fragments.IntroFragment;
import com.fenvilix.healthchecker.ui.fragments.IntroImeiCaptureFragment;
import com.fenvilix.healthchecker.ui.plays.Events.IntroComplete;
import com.fenvilix.healthchecker.ui.plays.Exceptions.NotAvailableException;
import com.fenvilix.healthchecker.ui.plays.enums.IntroType;
import com.fenvilix.healthchecker.ui.plays.enums.TestType;
import com.fenvilix.healthchecker.ui.plays.plugins.IntroPlugin;
import com.fenvilix.healthchecker.utils.AccessibilityOverride;

public class IntroLauncher {

    /**
     * Keys under which getIntro stores values on the Part it builds; the fragment that receives
     * the Part looks its values up by these names.
     */
    public static final String INTRO_CAPTION = "CAPTION";
    public static final String INTRO_LAYOUT = "LAYOUT";
    public static final String INTRO_TITLE = "TITLE_TEXT";
    public static final String INTRO_LAUNCH_PLAY = "LAUNCH_PLAY";
    public static final String INTRO_VIDEO = "VIDEO_ID";
    public static final String INTRO_ICON = "ICON_ID";
    public static final String INTRO_IMEI_CAPTURE_LAYOUT = "IMEI_CAPTURE_LAYOUT";
    public static final String INTRO_GO_BUTTON_CAPTION = "GO_BUTTON_CAPTION";
    public static final String INTRO_PUNCH_OUT_CAPTION = "PUNCH_OUT_CAPTION";
    public static final String INTRO_PUNCH_OUT_PLAY = "PUNCH_OUT_PLAY";
    public static final String INTRO_HIDE_SKIP = "HIDE_SKIP";
    public static final String INTRO_LOTTIE_ANIMATION = "LOTTIE_ANIMATION_ID";

    /**
     * Decides which fragment getIntro builds: LOTTIE_ANIMATION gives AnimatedLottieIntroFragment
     * and IMEI_CAPTURE gives IntroImeiCaptureFragment. NONE, and ICON through the default branch,
     * give IntroFragment.
     */
    public enum IntroGraphicType {
        NONE, ICON, LOTTIE_ANIMATION, IMEI_CAPTURE
    }

    /**
     * Passes a null completion event, which the three-argument getIntro replaces with
     * IntroComplete.
     */
    public static Part getIntro(Context context, IntroType introType) throws
            NotAvailableException {
        return getIntro(context, introType, null);
    }

    /**
     * Builds a play from one or more intro parts and starts PlayerActivity with it, only if at
     * least one part was added.
     */
    public static void launch(Context context, IntroType introType) throws NotAvailableException {

        PlayBuilder play = new PlayBuilder();

        // ALL chains three intros in a fixed order (glass selector, touch, buttons) and adds
        // IntroPlugin plus the diagnostics action bar, icon and background colours to the combined
        // play.
        if (introType == IntroType.ALL) {
            Part intro = getIntro(context, IntroType.DEVICE_GLASS_SELECTOR);
            // The glass selector intro comes back null when neither mirror, buddy nor
            // display-crack is enabled; it is then left out and the play starts with the touch
            // intro.
            if (intro != null) {
                play.addPart(PartBuilder.Builder()
                        .part(intro)
                        .actionBarBack(true)
                        .build());
            }
            play.addPart(PartBuilder.Builder()
                    .part(getIntro(context, IntroType.DEVICE_TOUCH))
                    .actionBarBack(true)
                    .build())
                    .addPart(PartBuilder.Builder()
                            .part(getIntro(context, IntroType.DEVICE_BUTTON_ALL))
                            .actionBarBack(true)
                            .build())
                    .addExtension(IntroPlugin.class)
                    .actionBarColorRes(R.color.diagnostics_action_bar)
                    .iconColorRes(R.color.diagnostics_action_icon)
                    .backgroundColor(R.color.diagnostics_action_background);
        } else {
            // Any other type adds its intro part directly, with no extra PartBuilder wrapping or
            // action bar settings.
            play.addPart(getIntro(context, introType));
        }

        // Keeps PlayerActivity from being started with a play that has no parts.
        if (play.hasParts()) {
            PlayerActivity.run(context, play.build());
        }
    }

    /**
     * Returns a Part that shows an intro and carries the test play to launch, or null when the
     * type has nothing to run. Some types return a different Part early: the glass selector
     * fragment, another intro, or a camera test without an intro. Those early returns skip the
     * completion-event handling further down.
     */
    @SuppressLint("StringFormatInvalid")
    public static Part getIntro(Context context,
                                IntroType introType,
                                Class<? extends ICompleteEvent> completeEvent) throws
            NotAvailableException {

        // Make sure the settings are valid
        TestLauncher.isConfigured(context);

        // A null event falls back to IntroComplete, so the built play always ends up with exactly
        // one completion event class.
        if (completeEvent == null) {
            completeEvent = IntroComplete.class;
        }

        // These locals start at defaults that each case may override. layout starts as the generic
        // intro layout and the graphic as NONE. lottieAnimation is -1 until a case picks an
        // animation resource.
        DiagnosticsSettingsAdapter settings = new DiagnosticsSettingsAdapter(context);
        PlayBuilder play = new PlayBuilder();
        // Nothing is ever added to punchOutPlay, so the NONE branch always receives an empty built
        // play for INTRO_PUNCH_OUT_PLAY.
        PlayBuilder punchOutPlay = new PlayBuilder();
        String title = null;
        String caption = null;
        int layout = R.layout.fragment_intro;
        IntroGraphicType introGraphicType = IntroGraphicType.NONE;
        int lottieAnimation = -1;

        // goButtonCaption defaults to the app name. It is only shown as the action bar title when
        // R.bool.isSdk is true; otherwise the app name is used anyway.
        String goButtonCaption = new SettingsAdapter(context).getAppName();

        // Each case fills play with the test parts or test play to run after the intro. A type
        // with no case, or a case that breaks without adding parts, leaves play empty, and
        // getIntro then returns null.
        switch (introType) {

            case DEVICE_TOUCH:
                title = context.getString(R.string.health_checker__touch_screen_test_title);
                goButtonCaption = new SettingsAdapter(context).getAppName();
                caption = context.getString(R.string.health_checker__touch_test_instructions);
                play.addParts(TestLauncher.getTest(context, TestType.DEVICE_TOUCH));
                layout = R.layout.fragment_intro_trade_touch_test;
                lottieAnimation = R.raw.intro_lottie_touch_test;
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                break;

            case DEVICE_IMEI_CAPTURE:
                layout = R.layout.fragment_intro_imei_capture;
                goButtonCaption = context.getString(R.string.health_checker__list_imei_capture_title);
                introGraphicType = IntroGraphicType.IMEI_CAPTURE;

                // Placeholder part so the intro is always shown
                play.addPart(new Part());
                break;

            // play(...) takes the whole automatic-tests play rather than single parts. The graphic
            // stays NONE, so this intro uses IntroFragment with the tests layout.
            case DEVICE_TESTS_INTRO:
                layout = R.layout.fragment_intro_tests;
                goButtonCaption = context.getString(R.string.health_checker__automated_tests_screen_title);
                play.play(TestLauncher.getTestPlay(context, TestType.DEVICE_AUTOMATIC_TESTS, null));
                break;

            // Decision order: display-crack enabled, or mirror and buddy both enabled, returns the
            // selector fragment directly. Mirror alone goes to the mirror intro and buddy alone to
            // the buddy target intro. Otherwise the case breaks with an empty play and getIntro
            // returns null.
            case DEVICE_GLASS_SELECTOR:
                TestConfigParser parser = new TestConfigParser();

                if (parser.isTestEnabled(context, "display-crack")) {
                    return PartBuilder.Builder()
                            .fragment(GlassTestSelectorFragment.class,
                                    TradeInFeature.ID + '/' + "Intro" + "/" + "GlassTestSelector")
                            .backStack(false)
                            .actionBarBack(true)
                            .padActionBar(false)
                            .orientation(Orientation.Portrait)
                            .build();
                }

                if (settings.isMirrorTestEnabled() && settings.isBuddyEnabled()) {
                    return PartBuilder.Builder()
                            .fragment(GlassTestSelectorFragment.class,
                                    TradeInFeature.ID + '/' + "Intro" + "/" + "GlassTestSelector")
                            .backStack(false)
                            .actionBarBack(true)
                            .padActionBar(false)
                            .orientation(Orientation.Portrait)
                            .build();
                } else if (settings.isMirrorTestEnabled()) {
                    // These recursive calls use the two-argument overload, so the nested intro
                    // gets IntroComplete whatever completeEvent this call received.
                    return getIntro(context, IntroType.DEVICE_MIRROR);
                } else if (settings.isBuddyEnabled()) {
                    return getIntro(context, IntroType.DEVICE_BUDDY_TARGET);
                } else if (parser.isTestEnabled(context, "display-crack")) {
                    return getIntro(context, IntroType.DEVICE_MIRROR);
                }
                break;

            case DEVICE_MIRROR:
                // The mirror intro is only built when display-crack is enabled in the test config;
                // otherwise play stays empty and the result is null.
                if (!new TestConfigParser().isTestEnabled(context, "display-crack")) {
                    break;
                }

                layout = R.layout.fragment_intro_mirror;
                title = context.getString(R.string.health_checker__mirror_test_title);
                caption = context.getString(R.string.health_checker__used_to_determine_screen_health);
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;

                play.play(TestLauncher.getTestPlay(context, TestType.DEVICE_MIRROR, null));

                // The MIRROR_TEST_VERSION integer resource picks the animation: 2 selects the v2
                // animation and any other value the v1 one.
                if (context.getResources().getInteger(R.integer.MIRROR_TEST_VERSION) == 2) {
                    lottieAnimation = R.raw.intro_lottie_mirrortestv2;
                } else {
                    lottieAnimation = R.raw.intro_lottie_mirrortestv1;
                }
                break;

            case DEVICE_BATTERY_DRAIN:
                title = context.getString(R.string.health_checker__battery_drain_intro_title);
                DiagnosticsSession session = DiagnosticsSession.get(context);
                // Converts the configured drain time to whole minutes with half-up rounding, for
                // example 150 s gives 2.5 and then 3, and 600 s gives 10.
                int minutes = Math.round(session.getTestSessionManager().getBatteryConfigValueStorage()
                        .getDrainTimeSeconds() / 60f);

                String minuteCaption;
                // Counts 1 to 4 use localized words (3 becomes the common "three" string); any
                // other count, including 0, is written as digits, for example "10".
                switch (minutes) {
                    case 1:
                        minuteCaption = context.getString(R.string.common__one);
                        break;
                    case 2:
                        minuteCaption = context.getString(R.string.common__two);
                        break;
                    case 3:
                        minuteCaption = context.getString(R.string.common__three);
                        break;
                    case 4:
                        minuteCaption = context.getString(R.string.common__four);
                        break;
                    default:
                        minuteCaption = Integer.toString(minutes);
                        break;
                }

                // The minute text is lowercased so a localized word such as the "three" string
                // fits mid-sentence; the method's StringFormatInvalid suppression covers this
                // format call.
                caption = String.format(context.getString(R.string.health_checker__battery_drain_intro_caption), minuteCaption.toLowerCase());
                play.addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_DRAIN));
                lottieAnimation = R.raw.intro_lottie_battery_drain;
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                break;

            case DEVICE_CHARGING:
                title = context.getString(R.string.health_checker__charging_intro_title);
                caption = context.getString(R.string.health_checker__charging_intro_caption);
                play.addParts(TestLauncher.getTest(context, TestType.DEVICE_BATTERY_CHARGING));
                lottieAnimation = R.raw.intro_lottie_battery_charging;
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                break;

            case DEVICE_CAMERA_FRONT:
                // The animated camera intro is only used when R.bool.isSdk is true and TalkBack is
                // off; otherwise the camera test Part from TestLauncher is returned directly, with
                // no intro and no completion event replacement.
                if (context.getResources().getBoolean(R.bool.isSdk) &&
                        !AccessibilityOverride.isTalkBackEnabled(context)) {
                    title = context.getString(R.string.health_checker__front_camera_intro_title);
                    caption = context.getString(R.string.health_checker__front_camera_caption_intro);
                    play.addParts(TestLauncher.getTest(context, TestType.DEVICE_CAMERA_FRONT));
                    layout = R.layout.camera_test_animated_lottie_intro;
                    lottieAnimation = R.raw.intro_lottie_front_camera;
                    introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                    break;
                } else {
                    return TestLauncher.getFrontCameraTest(context, TestType.DEVICE_CAMERA_FRONT);
                }

            case DEVICE_CAMERA_BACK:
                if (context.getResources().getBoolean(R.bool.isSdk) &&
                        !AccessibilityOverride.isTalkBackEnabled(context)) {
                    title = context.getString(R.string.health_checker__back_camera_intro_title);
                    caption = context.getString(R.string.health_checker__rear_camera_caption_intro);
                    play.addParts(TestLauncher.getTest(context, TestType.DEVICE_CAMERA_BACK));
                    layout = R.layout.camera_test_animated_lottie_intro;
                    lottieAnimation = R.raw.intro_lottie_rear_camera;
                    introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                    break;
                } else {
                    return TestLauncher.getBackCameraTest(context, TestType.DEVICE_CAMERA_BACK);
                }

            case DEVICE_CAMERA_BACK_FLASH:
                title = context.getString(R.string.health_checker__flash_intro_title);
                caption = context.getString(R.string.health_checker__flash_intro_caption);
                play.addParts(TestLauncher.getTest(context, TestType.DEVICE_CAMERA_BACK_FLASH));
                lottieAnimation = R.raw.intro_lottie_camera_flash;
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                break;

            // The front flash intro reuses the same Lottie animation as the back flash intro.
            case DEVICE_CAMERA_FRONT_FLASH:
                title = context.getString(R.string.health_checker__front_flash_intro_title);
                caption = context.getString(R.string.health_checker__front_flash_intro_caption);
                play.addParts(TestLauncher.getTest(context,
                        TestType.DEVICE_CAMERA_FRONT_FLASH));
                lottieAnimation = R.raw.intro_lottie_camera_flash;
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                break;

            case DEVICE_PIXELS:
                title = context.getString(R.string.health_checker__pixels_intro_title);
                caption = context.getString(R.string.health_checker__pixels_intro_caption);
                play.addParts(TestLauncher.getTest(context, TestType.DEVICE_PIXELS));
                lottieAnimation = R.raw.intro_lottie_dead_pixel;
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                break;

            case DEVICE_AUDIO_HEADPHONE:
                title = context.getString(R.string.health_checker__headset_intro_title);
                caption = context.getString(R.string.health_checker__headset_intro_caption_multi);
                play.addParts(TestLauncher.getTest(context, TestType.DEVICE_AUDIO_HEADPHONE));
                lottieAnimation = R.raw.intro_lottie_headset;
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                break;

            case DEVICE_AUDIO_SPEAKER:
                title = context.getString(R.string.health_checker__loudspeaker_intro_title);
                caption = context.getString(R.string.health_checker__loudspeaker_intro_caption_multi);
                play.addParts(TestLauncher.getTest(context, TestType.DEVICE_AUDIO_SPEAKER));
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                lottieAnimation = R.raw.intro_lottie_loudspeaker;
                break;

            case DEVICE_AUDIO_EARPIECE:
                title = context.getString(R.string.health_checker__earpiece_intro_title);
                caption = context.getString(R.string.health_checker__earpiece_intro_caption_multi);
                play.addParts(TestLauncher.getTest(context, TestType.DEVICE_AUDIO_EARPIECE));
                lottieAnimation = R.raw.intro_lottie_earpiece;
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                break;

            // The microphone intro type maps to TestType.DEVICE_MICROPHONE rather than to a name
            // matching the intro type.
            case DEVICE_AUDIO_MICROPHONE:
                title = context.getString(R.string.health_checker__microphone_test);
                caption = context.getString(R.string.health_checker__microphone_instruction_follow_instructions);
                play.addParts(TestLauncher.getTest(context, TestType.DEVICE_MICROPHONE));
                lottieAnimation = R.raw.intro_lottie_microphone;
                introGraphicType = IntroGraphicType.LOTTIE_ANIMATION;
                break;

            // Title stays null because the button layout supplies its own heading. The buttons the
            // stored test config enables (every one when none is stored) run as volume up, volume
            // down, power, then home only where that test is supported.
            case DEVICE_BUTTON_ALL:
                layout = R.layout.fragment_intro_button_test;
                title = null;
                goButtonCaption = context.getString(R.string.health_checker__buttons_test_title);
                caption = context.getString(R.string.health_checker__button_test_intro);
                TestConfigParser buttons = new TestConfigParser();
                if (buttons.isTestEnabled(context, "button-volume-up"))
                    play.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_UP));
                if (buttons.isTestEnabled(context, "button-volume-down"))
                    play.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_VOLUME_DOWN));
                if (buttons.isTestEnabled(context, "button-power"))
                    play.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_POWER));
                // The home button test is added only when TestLauncherChecker also accepts the
                // device's serial and manufacturer.
                if (buttons.isTestEnabled(context, "button-home") && TestLauncherChecker.isHomeButtonTestSupported(context)) {
                    play.addParts(TestLauncher.getTest(context, TestType.DEVICE_BUTTON_HOME));
                }
                break;

        }

        // Returning null here is how callers learn the type has nothing to run; launch relies on
        // this for the glass selector intro.
        if (!play.hasParts()) {
            return null;
        }

        // Clears whatever events the TestLauncher parts or plays carried, so the launched play
        // ends with completeEvent alone.
        play.clearEvents().addEvent(completeEvent);

        Log.d("introGraphicType", "introGraphicType=" + introGraphicType);

        // The graphic type chosen above selects the fragment, and with it which of the collected
        // values are passed on.
        switch (introGraphicType) {

            case LOTTIE_ANIMATION:
                // Unlike the other two branches, the fragment tag here has no TradeInFeature.ID
                // prefix and no fixed orientation is set. The Lottie resource id travels as
                // INTRO_LOTTIE_ANIMATION.
                return PartBuilder.Builder()
                        .fragment(AnimatedLottieIntroFragment.class, "Intro" + "/" + introType)
                        .backStack(true)
                        .title(!context.getResources().getBoolean(R.bool.isSdk) ?
                                new SettingsAdapter(context).getAppName() : goButtonCaption)
                        .actionBarBack(true)
                        .param(INTRO_LAYOUT, layout)
                        .param(INTRO_LOTTIE_ANIMATION, lottieAnimation)
                        .param(INTRO_LAUNCH_PLAY, play.build())
                        .param(INTRO_TITLE, title)
                        .param(INTRO_CAPTION, caption)
                        .build();

            // The layout is passed under INTRO_IMEI_CAPTURE_LAYOUT instead of INTRO_LAYOUT, and no
            // caption is passed; the play holds only the placeholder part added in the IMEI case.
            case IMEI_CAPTURE:
                return PartBuilder.Builder()
                        .fragment(IntroImeiCaptureFragment.class,
                                TradeInFeature.ID + '/' + "Intro" + "/" + introType)
                        .backStack(true)
                        .title(!context.getResources().getBoolean(R.bool.isSdk) ? new SettingsAdapter(context).getAppName() : goButtonCaption)
                        .actionBarBack(true)
                        .param(INTRO_IMEI_CAPTURE_LAYOUT, layout)
                        .param(INTRO_TITLE, title)
                        .param(INTRO_LAUNCH_PLAY, play.build())
                        .orientation(Orientation.Portrait)
                        .build();

            // This branch also serves ICON through default. It sets video to -1, hides skip, and
            // passes a null punch-out caption together with the empty punch-out play.
            case NONE:
            default:
                return PartBuilder.Builder()
                        .fragment(IntroFragment.class,
                                TradeInFeature.ID + '/' + "Intro" + "/" + introType)
                        .backStack(true)
                        .title(!context.getResources().getBoolean(R.bool.isSdk) ?
                                new SettingsAdapter(context).getAppName() : goButtonCaption)
                        .actionBarBack(true)
                        .param(INTRO_LAYOUT, layout)
                        .param(INTRO_TITLE, title)
                        .param(INTRO_CAPTION, caption)
                        .param(INTRO_VIDEO, -1)
                        .param(INTRO_LAUNCH_PLAY, play.build())
                        .param(INTRO_PUNCH_OUT_CAPTION, null)
                        .param(INTRO_PUNCH_OUT_PLAY, punchOutPlay.build())
                        .param(INTRO_HIDE_SKIP, true)
                        .orientation(Orientation.Portrait)
                        .build();
        }
    }
}
