/*
 * Builds, for one numeric test ID, a new DataProvider that holds that test's status-screen text
 * and artwork, with every string read through the Android Context given to the constructor. The
 * Context sits in a public field and must be set before getBundleData runs, because the log call
 * and every getString in a matched case read it. Each call logs the requested ID and runs a single
 * switch. The matched branch fills only the fields it names and the filled object is returned, or
 * null when no branch matches. Nothing is cached, so two calls with the same ID give two separate
 * objects.
 */
package com.pelritix.providers;

import android.content.Context;
import android.util.Log;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;

/**
 * The Context is the only state the class holds, so one instance can serve any number of
 * getBundleData calls. Replacing mContext between calls changes which resources and which
 * configuration the next call reads its strings from.
 */
public class StatusDataProvider {
    /**
     * Passed as the tag argument on every LoggerSDK call made here, so log lines from
     * getBundleData carry this class name.
     */
    public static final String TAG = "StatusDataProvider";
    /**
     * Public and not final, so any code holding the instance can replace it. If it is null, any
     * matched case throws NullPointerException at its first getString call.
     */
    public Context mContext;

    /**
     * Stores the Context without any check. A null is accepted here and only shows up as a failure
     * later, inside getBundleData.
     */
    public StatusDataProvider(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Returns a new DataProvider whose fields come from string and raw or drawable resources
     * picked by testID, or null when testID matches no case. For example, 4004 yields an object
     * with test ID 4004, the Lottie flag false, an R.drawable image and confirm-dialog texts. An
     * ID such as 1234 is logged and then returned as null, so callers must check for null before
     * using the result.
     */
    public DataProvider getBundleData(int testID) {
        // Logging happens before the switch, so unknown IDs are logged too. For testID 8018 the
        // message argument is the concatenation " testID 8018", with a leading space.
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getBundleData ", " testID " + testID);
        // The switch has no default branch, so this initial null is the result for any unlisted
        // ID.
        DataProvider stub = null;
        // Java rejects duplicate int case labels at compile time, so each ID reaches at most one
        // branch. Adding a case for an ID that is already listed will not build, and the order of
        // the cases has no effect on which one matches.
        switch (testID) {
            // Each case starts with its own new DataProvider, so no values carry over from an
            // earlier call. 8018 sets a title, a Lottie animation and pass-status info text, and
            // leaves the confirm-dialog fields unset.
            case 8018:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_front_back_camera_test_title));
                // Wherever the Lottie flag is set to true, the image ID passed next comes from
                // R.raw. The cases that pass false (4004, 4001, 4002, 4003, 4005) use R.drawable
                // instead, so in those cases the flag and the resource type change together.
                stub.setLottieImage(true);
                // The stored ID is the same constant as the case label, so in every matched case
                // the returned object's test ID equals the argument.
                stub.setTestID(8018);
                stub.setDrawableID(R.raw.auto_front_back_camera);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_front_back_camera_test_pass_statusscreen_primaryinfo));
                break;
            // 8019 follows the same shape as 8018, with the video title, animation and pass-status
            // text, and no confirm dialog.
            case 8019:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_front_back_video_test_title));
                stub.setLottieImage(true);
                stub.setTestID(8019);
                stub.setDrawableID(R.raw.auto_front_back_video);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_front_back_video_test_pass_statusscreen_primaryinfo));
                break;
            // 8022 also sets only the title, the Lottie animation and the pass-status info text.
            case 8022:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_multi_camera_test_title));
                stub.setLottieImage(true);
                stub.setTestID(8022);
                stub.setDrawableID(R.raw.auto_multi_camera);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_multi_camera_test_pass_statusscreen_primaryinfo));
                break;
            // 4004 sets the flag to false with an R.drawable image, and it is the first case here
            // that also fills the confirm-dialog title and message.
            case 4004:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__volume_key_test_title));
                stub.setTestID(4004);
                stub.setLottieImage(false);
                stub.setDrawableID(R.drawable.sdk__volume_keys_middle_no_action);
                stub.setInfoText(mContext.getString(R.string.sdk__volume_key_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__volume_key_test_alert_title_did_you_press));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__volume_key_test_alert_message_did_you_press));
                break;
            // 3010 uses the same R.raw.fingerprint animation as 3017, so changing that raw
            // resource changes both screens. It sets no confirm-dialog texts.
            case 3010:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__fingerprint_test_title));
                stub.setTestID(3010);
                stub.setInfoText(mContext.getString(R.string.sdk__fingerprint_test_statusscreen_primaryinfo));
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.fingerprint);

                break;
            // 8005 calls neither setLottieImage nor setDrawableID, so those fields keep whatever
            // value a new DataProvider starts with. It does fill both confirm-dialog strings.
            case 8005:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__back_camera_flash_test_title));
                stub.setTestID(8005);
                stub.setInfoText(mContext.getString(R.string.sdk__back_camera_flash_test_pass_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__back_camera_flash_test_alert_title_did_you_see_flash));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__back_camera_flash_test_alert_message_did_you_see_flash));
                break;
            // 8006 mirrors 8005 with the front-camera strings. It likewise sets no image and no
            // Lottie flag.
            case 8006:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__front_camera_flash_test_title));
                stub.setTestID(8006);
                stub.setInfoText(mContext.getString(R.string.sdk__front_camera_flash_test_pass_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__front_camera_flash_test_alert_title_did_you_see_flash));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__front_camera_flash_test_alert_message_did_you_see_flash));
                break;
            // 1006 fills all five common fields: title, Lottie flag, animation, info text and both
            // confirm-dialog strings.
            case 1006:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__live_call_test_title));
                stub.setTestID(1006);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.livecall);
                stub.setInfoText(mContext.getString(R.string.sdk__live_call_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__live_call_test_alert_title_did_call_connect));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__live_call_test_alert_message_did_call_connect));
                break;
            // 1008 has the same field set as 1006, with its own live_call_2 strings and animation.
            // Only the order of the setter calls differs.
            case 1008:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__live_call_2_test_title));
                stub.setTestID(1008);
                stub.setInfoText(mContext.getString(R.string.sdk__live_call_2_test_statusscreen_primaryinfo));
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.live_call_2);
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__live_call_2_test_alert_title_did_call_connect));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__live_call_2_test_alert_message_did_call_connect));
                break;
            // 7002 sets the title, the animation and the info text only, with no confirm dialog.
            case 7002:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__gps_test_title));
                stub.setTestID(7002);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.gps);
                stub.setInfoText(mContext.getString(R.string.sdk__gps_test_statusscreen_primaryinfo));
                break;
            // 7001 shares R.raw.agps with 7003 and, unlike 7003, sets no confirm-dialog strings.
            case 7001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__assisted_gps_test_title));
                stub.setTestID(7001);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.agps);
                stub.setInfoText(mContext.getString(R.string.sdk__assisted_gps_test_statusscreen_primaryinfo));
                break;
            // 7003 reuses the R.raw.agps animation and adds a confirm-dialog title and message.
            case 7003:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__assisted_gps_neutral_test_title));
                stub.setTestID(7003);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.agps);
                stub.setInfoText(mContext.getString(R.string.sdk__assisted_gps_neutral_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__assisted_gps_neutral_test_alert_title_did_map_show));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__assisted_gps_neutral_test_alert_message_did_map_show));
                break;
            // 8001 shares R.raw.backcamera with 8015. Both set confirm-dialog texts, but from
            // different string resources.
            case 8001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__back_camera_test_title));
                stub.setTestID(8001);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.backcamera);
                stub.setInfoText(mContext.getString(R.string.sdk__back_camera_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__back_camera_test_alert_title_did_you_hold_the_phone));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__back_camera_test_alert_message_did_you_hold_the_phone));
                break;
            // 8010 takes its info text from an instructionscreen string rather than a statusscreen
            // one. The raw name manul_back_camera is used as it stands.
            case 8010:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__manual_back_camera_test_title));
                stub.setTestID(8010);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.manul_back_camera);
                stub.setInfoText(mContext.getString(R.string.sdk__manual_back_camera_test_instructionscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__manual_back_camera_test_alert_title_did_you_trouble_judging_quality));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__manual_back_camera_test_alert_message_did_you_trouble_judging_quality));
                break;
            // 8011 mirrors 8010 for the front camera, also using an instructionscreen info string
            // and confirm texts.
            case 8011:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__manual_front_camera_test_title));
                stub.setTestID(8011);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.manul_front_camera);
                stub.setInfoText(mContext.getString(R.string.sdk__manual_front_camera_test_instructionscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__manual_front_camera_test_alert_title_did_you_trouble_judging_quality));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__manual_front_camera_test_alert_message_did_you_trouble_judging_quality));
                break;
            // 8013 has the same field set as 8010, with the back-video strings and the
            // manualbackvideo animation.
            case 8013:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__manual_back_video_test_title));
                stub.setTestID(8013);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.manualbackvideo);
                stub.setInfoText(mContext.getString(R.string.sdk__manual_back_video_test_instructionscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__manual_back_video_test_alert_title_did_you_trouble_judging_quality));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__manual_back_video_test_alert_message_did_you_trouble_judging_quality));
                break;
            // 8014 has the same field set as 8013, with the front-video strings and animation.
            case 8014:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__manual_front_video_test_title));
                stub.setTestID(8014);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.manual_front_video);
                stub.setInfoText(mContext.getString(R.string.sdk__manual_front_video_test_instructionscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__manual_front_video_test_alert_title_did_you_trouble_judging_quality));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__manual_front_video_test_alert_message_did_you_trouble_judging_quality));
                break;
            // 8003 sets the title, the animation and the info text only, with no confirm dialog.
            case 8003:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_back_camera_test_title));
                stub.setTestID(8003);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.auto_back_camera);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_back_camera_test_statusscreen_primaryinfo));
                break;
            // 8002 shares R.raw.frontcamera with 8016 and fills confirm texts from its own
            // front_camera resources.
            case 8002:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__front_camera_test_title));
                stub.setTestID(8002);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.frontcamera);
                stub.setInfoText(mContext.getString(R.string.sdk__front_camera_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__front_camera_test_alert_title_did_you_hold_the_phone));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__front_camera_test_alert_message_did_you_hold_the_phone));
                break;
            // 9001 sets the title, the Lottie animation and the status info text only.
            case 9001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__stress_test_title));
                stub.setTestID(9001);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.stresstest);
                stub.setInfoText(mContext.getString(R.string.sdk__stress_test_statusscreen_primaryinfo));
                break;
            // 3001 passes the info text before the image and the flag. The same four fields are
            // still filled as in the cases that call the setters in another order.
            case 3001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__accelerometer_test_title));
                stub.setTestID(3001);
                stub.setInfoText(mContext.getString(R.string.sdk__accelerometer_test_statusscreen_primaryinfo));
                stub.setDrawableID(R.raw.accelerometer);
                stub.setLottieImage(true);
                break;
            // 3005 has the same field set as 3001, with the gyroscope title, text and animation.
            case 3005:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__gyroscope_test_title));
                stub.setTestID(3005);
                stub.setInfoText(mContext.getString(R.string.sdk__gyroscope_test_statusscreen_primaryinfo));
                stub.setDrawableID(R.raw.gyroscope);
                stub.setLottieImage(true);
                break;
            // 3003 has the same field set as 3001, with the compass resources.
            case 3003:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__compass_test_title));
                stub.setTestID(3003);
                stub.setInfoText(mContext.getString(R.string.sdk__compass_test_statusscreen_primaryinfo));
                stub.setDrawableID(R.raw.compass);
                stub.setLottieImage(true);
                break;
            // 3004 sets the title, the Lottie animation and the info text, with no confirm dialog.
            case 3004:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__light_sensor_test_title));
                stub.setTestID(3004);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.lightsensor);
                stub.setInfoText(mContext.getString(R.string.sdk__light_sensor_test_statusscreen_primaryinfo));
                break;
            // 3002 has the same field set as 3004, with the proximity resources.
            case 3002:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__proximity_test_title));
                stub.setTestID(3002);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.proximity);
                stub.setInfoText(mContext.getString(R.string.sdk__proximity_test_statusscreen_primaryinfo));
                break;
            // 3007 reads its info text from a resultscreen string, where most cases use a
            // statusscreen string.
            case 3007:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__barometer_test_title));
                stub.setTestID(3007);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.barometer);
                stub.setInfoText(mContext.getString(R.string.sdk__barometer_test_resultscreen_primaryinfo));
                break;
            // 3015 sets the title, the Lottie animation and the status info text only.
            case 3015:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__iris_test_title));
                stub.setTestID(3015);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.iristest);
                stub.setInfoText(mContext.getString(R.string.sdk__iris_test_statusscreen_primaryinfo));
                break;
            // 2003 reads its info text from the lcd_color_main_screen string that 2012 also uses,
            // so editing that one string changes both screens. Its confirm texts come from the
            // non-main lcd_color strings.
            case 2003:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__lcd_color_test_title));
                stub.setTestID(2003);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.lcdcolor);
                stub.setInfoText(mContext.getString(R.string.sdk__lcd_color_main_screen_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__lcd_color_test_alert_title_did_you_notice));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__lcd_color_test_alert_message_did_you_notice));
                break;
            // 2006 passes the same title string again as the confirm-dialog title. 2007 builds an
            // identical object apart from its test ID.
            case 2006:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__pixel_test_title));
                stub.setTestID(2006);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.screenpixels);
                stub.setInfoText(mContext.getString(R.string.sdk__pixel_test_pass_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__pixel_test_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__pixel_test_alert_message_did_you_notice_defect));
                break;
            // 5001 fills all five common fields. Its status info string is also read by 5002, and
            // its R.raw.earpiece animation is also used by 5016.
            case 5001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__earpiece_test_title));
                stub.setTestID(5001);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.earpiece);
                stub.setInfoText(mContext.getString(R.string.sdk__earpiece_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__earpiece_test_alert_title_did_you_have_a_problem_hearing));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__earpiece_test_alert_message_did_you_have_a_problem_hearing));
                break;
            // This empty label falls through into the 5009 body, so both IDs get the same title,
            // animation, info text and confirm strings.
            case 5006:
            case 5009:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__loudspeaker_test_title));
                // Picks the stored ID from the label that matched. With testID 5009 the else
                // branch runs and stores 5009, the same result as passing testID directly.
                if (5006 == testID)
                    stub.setTestID(5006);
                else
                    stub.setTestID(5009);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.loudspeaker);
                stub.setInfoText(mContext.getString(R.string.sdk__loudspeaker_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__loudspeaker_test_alert_title_did_you_have_a_problem_hearing));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__loudspeaker_test_alert_message_did_you_have_a_problem_hearing));
                break;
            // 5002 takes its info text from the earpiece status string, shared with 5001, while
            // its title, image and confirm texts come from headphone resources.
            case 5002:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__headphone_test_title));
                stub.setTestID(5002);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.headphones);
                stub.setInfoText(mContext.getString(R.string.sdk__earpiece_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__headphone_test_alert_title_did_you_have_a_problem_hearing));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__headphone_test_alert_message_did_you_have_a_problem_hearing));
                break;
            // 5005 sets the title, the R.raw.microphone animation and the info text only.
            case 5005:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__microphone_test_title));
                stub.setTestID(5005);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.microphone);
                stub.setInfoText(mContext.getString(R.string.sdk__microphone_test_statusscreen_primaryinfo));
                break;
            // 5007 reuses the R.raw.microphone animation from 5005 and adds confirm-dialog texts.
            case 5007:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__microphone_recording_test_title));
                stub.setTestID(5007);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.microphone);
                stub.setInfoText(mContext.getString(R.string.sdk__microphone_recording_test_pass_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__microphone_recording_test_alert_title_did_you_have_trouble));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__microphone_recording_test_alert_message_did_you_have_trouble));
                break;
            // 5008 also fills the first instruction message, taken from an executionscreen string
            // that is separate from its status info text.
            case 5008:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__noise_cancellation_test_title));
                stub.setTestID(5008);
                stub.setFirstInstructionMessage(mContext.getString(R.string.sdk__noise_cancellation_test_executionscreen_primaryinfo));
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.noisecancelation);
                stub.setInfoText(mContext.getString(R.string.sdk__noise_cancellation_test_statusscreen_primaryinfo));
                break;
            // 5003 passes the same statusscreen string both as the first instruction message and
            // as the info text.
            case 5003:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__speaker_microphone_test_title));
                stub.setTestID(5003);
                stub.setFirstInstructionMessage(mContext.getString(R.string.sdk__speaker_microphone_test_statusscreen_primaryinfo));
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.speakermic);
                stub.setInfoText(mContext.getString(R.string.sdk__speaker_microphone_test_statusscreen_primaryinfo));
                break;
            // 5005's field pattern applies here. 2005 shares R.raw.drag_gesture_test with 2021,
            // which reads different title and info strings.
            case 2005:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__drag_gesture_test_title));
                stub.setTestID(2005);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.drag_gesture_test);
                stub.setInfoText(mContext.getString(R.string.sdk__drag_gesture_test_statusscreen_primaryinfo));
                break;
            // 2004 sets the title, the Lottie animation and the status info text, with no confirm
            // dialog.
            case 2004:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__multitouch_test_title));
                stub.setTestID(2004);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.multitouch_test);
                stub.setInfoText(mContext.getString(R.string.sdk__multitouch_test_statusscreen_primaryinfo));
                break;
            // 2001 has the same field set as 2004, with the touch resources.
            case 2001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__touch_test_title));
                stub.setTestID(2001);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.touch_screen_animation);
                stub.setInfoText(mContext.getString(R.string.sdk__touch_test_statusscreen_primaryinfo));
                break;
            // 4001 uses the R.drawable image with the flag false, and fills its home-key confirm
            // texts.
            case 4001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__home_key_test_title));
                stub.setTestID(4001);
                stub.setLottieImage(false);
                stub.setDrawableID(R.drawable.sdk_home_middle);
                stub.setInfoText(mContext.getString(R.string.sdk__home_key_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__home_key_test_alert_title_did_you_press));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__home_key_test_alert_message_did_you_press));
                break;
            // 4002 follows the 4001 pattern: flag false, an R.drawable image and back-key confirm
            // texts.
            case 4002:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__back_key_test_title));
                stub.setTestID(4002);
                stub.setLottieImage(false);
                stub.setDrawableID(R.drawable.sdk_back_key_middle);
                stub.setInfoText(mContext.getString(R.string.sdk__back_key_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__back_key_test_alert_title_did_you_press));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__back_key_test_alert_message_did_you_press));
                break;
            // 4003 follows the 4001 pattern with the lock-key drawable and power-key strings.
            case 4003:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__power_key_test_title));
                stub.setTestID(4003);
                stub.setLottieImage(false);
                stub.setDrawableID(R.drawable.sdk_lock_key_middle);
                stub.setInfoText(mContext.getString(R.string.sdk__power_key_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__power_key_test_alert_title_did_you_press));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__power_key_test_alert_message_did_you_press));
                break;
            // 4005 follows the 4001 pattern with the recent-apps drawable and strings.
            case 4005:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__recent_app_key_test_title));
                stub.setTestID(4005);
                stub.setLottieImage(false);
                stub.setDrawableID(R.drawable.sdk_recent_apps_middle);
                stub.setInfoText(mContext.getString(R.string.sdk__recent_app_key_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__recent_app_key_test_alert_title_did_you_press));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__recent_app_key_test_alert_message_did_you_press));
                break;
            // 6001 sets the title, the Lottie animation and the info text only.
            case 6001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__charging_test_title));
                stub.setTestID(6001);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.batterycharging);
                stub.setInfoText(mContext.getString(R.string.sdk__charging_test_statusscreen_primaryinfo));
                break;
            // 6002 has the same field set as 6001, with the battery temperature resources.
            case 6002:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__battery_temp_test_title));
                stub.setTestID(6002);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.batterytempcheck);
                stub.setInfoText(mContext.getString(R.string.sdk__battery_temp_test_statusscreen_primaryinfo));
                break;
            // 6003 has the same field set as 6001, with the wireless charging resources.
            case 6003:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__wireless_charging_test_title));
                stub.setTestID(6003);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.wirelesscharging);
                stub.setInfoText(mContext.getString(R.string.sdk__wireless_charging_test_statusscreen_primaryinfo));
                break;
            // 4006 passes an R.raw image but makes no setLottieImage call, so the flag keeps the
            // value a new DataProvider starts with. 2022 builds its object the same way.
            case 4006:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__lcd_back_light_test_title));
                stub.setTestID(4006);
                stub.setDrawableID(R.raw.backflash);
                stub.setInfoText(mContext.getString(R.string.sdk__lcd_back_light_test_pass_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__lcd_back_light_test_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__lcd_back_light_test_alert_message_did_you_have_trouble));
                break;
            // 4008 sets no image and no Lottie flag. Its info text comes from an executionscreen
            // string, and it fills both confirm-dialog texts.
            case 4008:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__vibration_test_title));
                stub.setTestID(4008);
                stub.setInfoText(mContext.getString(R.string.sdk__vibration_test_executionscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__vibration_test_alert_title_did_you_have_trouble));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__vibration_test_alert_message_did_you_have_trouble));
                break;
            // 4009 sets the title, the Lottie animation and the status info text only.
            case 4009:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__usb_test_title));
                stub.setTestID(4009);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.usbportcheck);
                stub.setInfoText(mContext.getString(R.string.sdk__usb_test_statusscreen_primaryinfo));
                break;
            // 4010 fills only the title, the ID and the info text. Every other field stays as a
            // new DataProvider has it.
            case 4010:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__performance_test_title));
                stub.setTestID(4010);
                stub.setInfoText(mContext.getString(R.string.sdk__performance_test_statusscreen_primaryinfo));
                break;
            // 1001 sets the info text before the flag and the image, and fills no confirm dialog.
            case 1001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__wifi_test_title));
                stub.setTestID(1001);
                stub.setInfoText(mContext.getString(R.string.sdk__wifi_test_statusscreen_primaryinfo));
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.wifi);
                break;
            // 1002 has the same field set as 1001, with the bluetooth resources.
            case 1002:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__bluetooth_test_title));
                stub.setTestID(1002);
                stub.setInfoText(mContext.getString(R.string.sdk__bluetooth_test_statusscreen_primaryinfo));
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.bluetooth);
                break;
            // 4011 passes the title string again as the confirm title and the pass-status string
            // both as the info text and as the confirm message.
            case 4011:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__fm_radio_test_title));
                stub.setTestID(4011);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.fmradio);
                stub.setInfoText(mContext.getString(R.string.sdk__fm_radio_test_pass_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__fm_radio_test_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__fm_radio_test_pass_statusscreen_primaryinfo));
                break;
            // 4013 calls the image setters before the title, but fills the same four fields as
            // 4009.
            case 4013:
                stub = new DataProvider();
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.sd_card);
                stub.setTitle(mContext.getString(R.string.sdk__sd_card_test_title));
                stub.setTestID(4013);
                stub.setInfoText(mContext.getString(R.string.sdk__sd_card_test_statusscreen_primaryinfo));
                break;
            // 8016 shares its confirm message resource with 8015 and its R.raw.frontcamera
            // animation with 8002.
            case 8016:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__native_front_camera_test_title));
                stub.setTestID(8016);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.frontcamera);
                stub.setInfoText(mContext.getString(R.string.sdk__native_front_camera_test_instructionscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__native_front_camera_test_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__native_camera_test_alert_message_confirmation_dialog));
                break;
            // 8015 reuses R.raw.backcamera from 8001 and the confirm message resource from 8016.
            case 8015:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__native_back_camera_test_title));
                stub.setTestID(8015);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.backcamera);
                stub.setInfoText(mContext.getString(R.string.sdk__native_back_camera_test_instructionscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__native_back_camera_test_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__native_camera_test_alert_message_confirmation_dialog));
                break;
            // 1007 sets the title, the Lottie animation and the status info text only.
            case 1007:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__nfc_test_title));
                stub.setTestID(1007);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.nfc);
                stub.setInfoText(mContext.getString(R.string.sdk__nfc_test_statusscreen_primaryinfo));
                break;
            // 4012 sets the info text before the image and the flag, and fills no confirm dialog.
            case 4012:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_rotation_test_title));
                stub.setTestID(4012);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_rotation_test_statusscreen_primaryinfo));
                stub.setDrawableID(R.raw.auto_rotation_test);
                stub.setLottieImage(true);
                break;
            // 2007 uses exactly the same resources as 2006 and differs only in its stored test ID.
            case 2007:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__pixel_test_title));
                stub.setTestID(2007);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.screenpixels);
                stub.setInfoText(mContext.getString(R.string.sdk__pixel_test_pass_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__pixel_test_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__pixel_test_alert_message_did_you_notice_defect));
                break;
            // 8009 fills all five common fields from its multi_camera resources.
            case 8009:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__multi_camera_test_title));
                stub.setTestID(8009);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.multi_camera);
                stub.setInfoText(mContext.getString(R.string.sdk__multi_camera_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__multi_camera_test_alert_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__multi_camera_test_alert_message));
                break;
            // 1004 also fills the first instruction message, from a note string, after the info
            // text.
            case 1004:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__carrier_signal_one_test_title));
                stub.setTestID(1004);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.carrierone);
                stub.setInfoText(mContext.getString(R.string.sdk__carrier_signal_one_test_statusscreen_primaryinfo));
                stub.setFirstInstructionMessage(mContext.getString(R.string.sdk__carrier_signal_one_test_note));
                break;
            // 1005 mirrors 1004 with the carrier_signal_two resources, including its own note
            // string.
            case 1005:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__carrier_signal_two_test_title));
                stub.setTestID(1005);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.carriertwo);
                stub.setInfoText(mContext.getString(R.string.sdk__carrier_signal_two_test_statusscreen_primaryinfo));
                stub.setFirstInstructionMessage(mContext.getString(R.string.sdk__carrier_signal_two_test_note));
                break;

            // 2014 uses an instructionscreen info string and the manul_front_camera_screen_open
            // animation, plus confirm texts.
            case 2014:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__manual_front_main_camera_test_title));
                stub.setTestID(2014);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.manul_front_camera_screen_open);
                stub.setInfoText(mContext.getString(R.string.sdk__manual_front_main_camera_test_instructionscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__manual_front_main_camera_test_alert_title_did_you_trouble_judging_quality));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__manual_front_main_camera_test_alert_message_did_you_trouble_judging_quality));
                break;
            // 2019 fills all five common fields from the front_camera_main_screen resources.
            case 2019:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__front_camera_main_screen_test_title));
                stub.setTestID(2019);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.frontcamera_face_detection_screen_open);
                stub.setInfoText(mContext.getString(R.string.sdk__front_camera_main_screen_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__front_camera_main_screen_test_alert_title_did_you_hold_the_phone));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__front_camera_main_screen_test_alert_message_did_you_hold_the_phone));
                break;
            // 2015 sets the title, the animation and the info text, with no confirm dialog.
            case 2015:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_title));
                stub.setTestID(2015);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.auto_front_camera_screen_open);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_statusscreen_primaryinfo));
                break;
            // 2016 has the same field set as 2015, with the front-video main-screen resources.
            case 2016:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_front_video_main_screen_test_title));
                stub.setTestID(2016);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.autofrontvideo_screen_open);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_front_video_main_screen_test_statusscreen_primaryinfo));
                break;
            // 2021 shares its animation with 2005 but reads its own main-screen title and info
            // strings.
            case 2021:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__drag_gesture_main_screen_test_title));
                stub.setTestID(2021);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.drag_gesture_test);
                stub.setInfoText(mContext.getString(R.string.sdk__drag_gesture_main_screen_test_statusscreen_primaryinfo));
                break;
            // 2012 reads the same info string as 2003, but its confirm texts come from the
            // main-screen strings.
            case 2012:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__lcd_color_main_screen_test_title));
                stub.setTestID(2012);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.lcdcolor_screen_open);
                stub.setInfoText(mContext.getString(R.string.sdk__lcd_color_main_screen_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__lcd_color_main_screen_test_alert_title_did_you_notice));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__lcd_color_main_screen_test_alert_message_did_you_notice));
                break;

            // 2010 sets the title, the animation and the info text only.
            case 2010:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__multitouch_main_test_title));
                stub.setTestID(2010);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.multitouch_screen_open);
                stub.setInfoText(mContext.getString(R.string.sdk__multitouch_main_test_statusscreen_primaryinfo));
                break;
            // 2009 has the same field set as 2010, with the touch main-screen resources.
            case 2009:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__touch_main_test_title));
                stub.setTestID(2009);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.touch_screen_open);
                stub.setInfoText(mContext.getString(R.string.sdk__touch_main_test_statusscreen_primaryinfo));
                break;
            // 5016 passes one instructionscreen string both as the first instruction message and
            // as the info text, and shares R.raw.earpiece with 5001.
            case 5016:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_receiver_test_title));
                stub.setTestID(5016);
                stub.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_receiver_instructionscreen_primaryinfo));
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.earpiece);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_receiver_instructionscreen_primaryinfo));
                break;
            // 8004 sets the title, the animation and the status info text, with no confirm dialog.
            case 8004:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_front_camera_test_title));
                stub.setTestID(8004);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.auto_front_camera);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_front_camera_test_statusscreen_primaryinfo));
                break;
            // 5015 uses the R.raw.sdk__top_speaker animation and fills all five common fields.
            case 5015:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__top_speaker_test_title));
                stub.setTestID(5015);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.sdk__top_speaker);
                stub.setInfoText(mContext.getString(R.string.sdk__top_speaker_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__top_speaker_test_alert_title_did_you_have_a_problem_hearing));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__top_speaker_test_alert_message_did_you_have_a_problem_hearing));
                break;
            // 20002 sets the title, the Lottie animation and the info text only.
            case 20002:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__volume_auto_back_camera_test_title));
                stub.setTestID(20002);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.sdk__volume_auto_back_camera_no_key_action);
                stub.setInfoText(mContext.getString(R.string.sdk__volume_auto_back_camera_test_statusscreen_primaryinfo));
                break;
            // 30001 sets the flag before the test ID. It fills the same four fields as 20002.
            case 30001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__main_screen_group_test_title));
                stub.setLottieImage(true);
                stub.setTestID(30001);
                stub.setDrawableID(R.raw.foldable_close);
                stub.setInfoText(mContext.getString(R.string.sdk__main_screen_group_test_status_screen_primary_info));
                break;
            // 20001 sets the title, the Lottie animation and the info text, with no confirm
            // dialog.
            case 20001:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__touch_speaker_mic_test_title));
                stub.setTestID(20001);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.sdk_pair_touch_speaker_mic);
                stub.setInfoText(mContext.getString(R.string.sdk__touch_speaker_mic_test_status_screen_primaryinfo));
                break;
            // 3009 shares R.raw.faceid with 3019 and, unlike 3019, has no confirm dialog.
            case 3009:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__android_faceid_test_title));
                stub.setTestID(3009);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.faceid);
                stub.setInfoText(mContext.getString(R.string.sdk__faceid_test_statusscreen_primaryinfo));
                break;
            // 3019 reuses the faceid animation and adds confirm-dialog texts.
            case 3019:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__neutral_faceid_test_title));
                stub.setTestID(3019);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.faceid);
                stub.setInfoText(mContext.getString(R.string.sdk__neutral_faceid_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__neutral_faceid_test_alert_title_confirmation_dialog));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__neutral_faceid_test_alert_message_confirmation_dialog));
                break;
            // 3017 reuses R.raw.fingerprint from 3010 and sets only the title, the ID, the info
            // text and the image fields.
            case 3017:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_fingerprint_test_title));
                stub.setTestID(3017);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_fingerprint_test_statusscreen_primaryinfo));
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.fingerprint);
                break;
            // 1003 sets the info text before the flag and the image, and fills no confirm dialog.
            case 1003:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__mobile_data_test_title));
                stub.setTestID(1003);
                stub.setInfoText(mContext.getString(R.string.sdk__mobile_data_test_statusscreen_primaryinfo));
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.mobiledata);
                break;
            // 2017 uses an instructionscreen info string and main-screen confirm texts.
            case 2017:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__manual_front_video_main_screen_test_title));
                stub.setTestID(2017);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.manual_front_video_screen_main);
                stub.setInfoText(mContext.getString(R.string.sdk__manual_front_video_main_test_instructionscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__manual_front_video_main_test_alert_title_did_you_trouble_judging_quality));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__manual_front_video_main_test_alert_message_did_you_trouble_judging_quality));
                break;
            // 2018 passes its title string again as the confirm title, and its confirm message
            // comes from a main-screen confirmation string.
            case 2018:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_title));
                stub.setTestID(2018);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.frontcamera_screen_open);
                stub.setInfoText(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_instructionscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__native_camera_main_screen_test_alert_message_confirmation_dialog));
                break;
            // 2020 takes its info text and confirm message from the same strings as 2006 and 2007,
            // but uses a main-screen title for both titles.
            case 2020:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__pixel_main_screen_test_title));
                stub.setTestID(2020);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.screenpixels);
                stub.setInfoText(mContext.getString(R.string.sdk__pixel_test_pass_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__pixel_main_screen_test_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__pixel_test_alert_message_did_you_notice_defect));
                break;
            // 2022 reads the same info and confirm strings as 4006, and its confirm title is
            // 4006's title rather than its own main-screen title.
            case 2022:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__lcd_back_light_main_screen_test_title));
                stub.setTestID(2022);
                stub.setDrawableID(R.raw.backflash);
                stub.setInfoText(mContext.getString(R.string.sdk__lcd_back_light_test_pass_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__lcd_back_light_test_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__lcd_back_light_test_alert_message_did_you_have_trouble));
                break;
            // 8007 sets the title, the animation and the status info text only.
            case 8007:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_back_video_test_title));
                stub.setTestID(8007);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.autobackvideo);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_back_video_test_statusscreen_primaryinfo));
                break;
            // 8008 has the same field set as 8007, with the front-video resources.
            case 8008:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_front_video_test_title));
                stub.setTestID(8008);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.autofrontvideo);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_front_video_test_statusscreen_primaryinfo));
                break;
            // 8012 sets the title, the Lottie animation and the info text only.
            case 8012:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__auto_focus_test_title));
                stub.setTestID(8012);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.auto_focus);
                stub.setInfoText(mContext.getString(R.string.sdk__auto_focus_test_statusscreen_primaryinfo));
                break;
            // 2008 takes its info text from a pass_statusscreen string and sets no confirm dialog.
            case 2008:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__s_pen_test_title));
                stub.setTestID(2008);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.s_pen);
                stub.setInfoText(mContext.getString(R.string.sdk__s_pen_test_pass_statusscreen_primaryinfo));
                break;
            // 3006 sets the title, the Lottie animation and the status info text only.
            case 3006:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__magnetometer_test_title));
                stub.setTestID(3006);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.magnetometer);
                stub.setInfoText(mContext.getString(R.string.sdk__magnetometer_test_statusscreen_primaryinfo));
                break;
            // 3011 uses its title again as the confirm title. Its confirm message comes from the
            // pass_statusscreen string, which differs from the statusscreen string used as the
            // info text.
            case 3011:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__infrared_test_title));
                stub.setTestID(3011);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.infrared);
                stub.setInfoText(mContext.getString(R.string.sdk__infrared_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__infrared_test_title));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__infrared_test_pass_statusscreen_primaryinfo));
                break;
            // 3013 sets the title, the Lottie animation and the info text only.
            case 3013:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__hall_sensor_test_title));
                stub.setTestID(3013);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.hall_sensor);
                stub.setInfoText(mContext.getString(R.string.sdk__hall_sensor_test_statusscreen_primaryinfo));
                break;
            // 3014 has the same field set as 3013, with the heart_rate resources.
            case 3014:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__heart_rate_sensor_test_title));
                stub.setTestID(3014);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.heart_rate);
                stub.setInfoText(mContext.getString(R.string.sdk__heart_rate_sensor_test_statusscreen_primaryinfo));
                break;
            // 4014 sets the title, the animation and the info text, with no confirm dialog.
            case 4014:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__otg_test_title));
                stub.setTestID(4014);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.otg);
                stub.setInfoText(mContext.getString(R.string.sdk__otg_test_statusscreen_primaryinfo));
                break;
            // 5004 is the only case that fills the headset-connect fields, in addition to all five
            // common ones.
            case 5004:
                stub = new DataProvider();
                stub.setTitle(mContext.getString(R.string.sdk__headset_microphone_test_title));
                stub.setTestID(5004);
                stub.setLottieImage(true);
                stub.setDrawableID(R.raw.headset_microphone);
                stub.setInfoText(mContext.getString(R.string.sdk__headset_microphone_test_statusscreen_primaryinfo));
                stub.setConfirmDialogTitle(mContext.getString(R.string.sdk__headset_microphone_test_alert_title_trouble_completing_recording));
                stub.setConfirmDialogMessage(mContext.getString(R.string.sdk__headset_microphone_test_alert_message_trouble_completing_recording));
                // The headset-connect title reuses the test title string, and the message comes
                // from a generic alert string.
                stub.setHeadsetConnectTitle(mContext.getString(R.string.sdk__headset_microphone_test_title));
                stub.setHeadsetConnectMessage(mContext.getString(R.string.sdk__generic_alert_message_connect_headphone));
                break;
        }
        // Returns null for any ID without a case, so callers that dereference the result without a
        // check would throw NullPointerException.
        return stub;
    }


}
