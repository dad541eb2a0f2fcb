/*
 * Builds, for a numeric test id, a DataProvider that describes one test's instruction screen. A
 * filled DataProvider carries the title, the instruction and info texts, an R.raw animation,
 * whether that animation is Lottie, the runtime permissions to request, and optional headset or
 * low-battery dialog texts. The constructor only stores a Context, and every text is resolved
 * through that Context's getString when getBundleData runs. getBundleData switches on the id,
 * fills a new DataProvider and returns it, or returns null for an id with no case. Some permission
 * arrays depend on Build.VERSION.SDK_INT, AppUtils.isHMS or BMSPermissionUtils, so the same id can
 * yield different arrays on different devices.
 */
package com.pelritix.providers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;

/**
 * Keeps no state besides the Context, so one instance can serve any number of getBundleData calls.
 * Each call builds and returns its own DataProvider, which the caller then owns; nothing is cached
 * or shared between results.
 */
public class InstructionDataProvider {
    /**
     * Every case uses this Context for getString, and LoggerSDK, AppUtils and BMSPermissionUtils
     * receive it too. Any case other than default dereferences it, so a null context makes
     * getBundleData throw NullPointerException as soon as a matching case reads a string. The
     * field is public and not final, so reassigning it changes the resources used by later calls.
     */
    public Context mContext;

    /**
     * Log tag passed to LoggerSDK, both for the entry log in getBundleData and for the logs that
     * record which storage-permission branch the stress and camera cases took.
     */
    public static final String TAG = "InstructionDataProvider";

    /**
     * Stores the context without checking or copying it. Nothing is resolved here; strings and
     * permission decisions are read on each getBundleData call, so they follow the context's
     * current configuration at call time.
     */
    public InstructionDataProvider(Context context) {
        mContext = context;
    }

    /**
     * Maps a test id to a newly built DataProvider. Each case creates the object, sets the title
     * and the test id, sets the instruction texts and an R.raw drawable, and may set the
     * permission flag and array or the dialog texts. A case that skips a setter leaves that field
     * at whatever DataProvider defaults to. For example, most sensor and display cases never call
     * setPermission, so callers must not assume a permission array is present.
     */
    public DataProvider getBundleData(int testID) {
        // Starts as null so that an id matching no case still has a defined result; the default
        // branch assigns null again explicitly, and that value is returned.
        DataProvider mDataProvider = null;
        // Runs before the switch, so every requested id is logged, including ids that fall to
        // default and return null. The log message carries only the id, not which case matched.
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getBundleData ", " testID " + testID);
        // The case labels are not in numeric order, and two pairs share a body (2006/2007 and
        // 5006/5009). Each body ends in break; a new case added without one would fall through
        // into the next case's body and overwrite the fields already set.
        switch (testID) {
            case 1001:
                // A new DataProvider per call means two calls with the same id return two separate
                // objects, so a caller that mutates one does not affect the other.
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__wifi_test_title));
                // The id is written as a literal matching the case label rather than copied from
                // the parameter. When a case body is copied to a new id, this literal has to be
                // changed as well, or the returned object will report the old id.
                mDataProvider.setTestID(1001);
                // The first instruction message and the info text both come from the same wifi
                // primaryinfo string, so editing that resource changes both texts on this screen.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__wifi_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.wifi);
                mDataProvider.setPermissionCheckNeeded(true);
                // Only the location pair is requested here. The order differs from the bluetooth
                // case, which lists coarse before fine, so code that reads these arrays should not
                // rely on a fixed position for a given permission.
                mDataProvider.setPermission(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__wifi_test_instructionscreen_primaryinfo));
                break;
            case 1002:
                mDataProvider = new DataProvider();
                // The bluetooth entry is built the same way as the wifi one; only its permission
                // list varies with the platform level.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__bluetooth_test_title));
                mDataProvider.setTestID(1002);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__bluetooth_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.bluetooth);
                mDataProvider.setPermissionCheckNeeded(true);
                // Build.VERSION_CODES.S is API level 31. From that level on, BLUETOOTH_SCAN and
                // BLUETOOTH_CONNECT are runtime permissions, so the array adds them. Example: on
                // an API 30 device the array has four entries (both location permissions,
                // BLUETOOTH, BLUETOOTH_ADMIN); on API 33 it has six.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_SCAN", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.ACCESS_COARSE_LOCATION", "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"});
                }
                // The info text repeats the bluetooth primaryinfo string that is already used as
                // the first instruction message, as in the wifi case.
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__bluetooth_test_instructionscreen_primaryinfo));

                break;
            case 1003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__mobile_data_test_title));
                mDataProvider.setTestID(1003);
                // This first setFirstInstructionMessage call passes the mobile-data primaryinfo
                // string. A second call a few lines down passes the note string, and the same
                // primaryinfo string also becomes the info text.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__mobile_data_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.mobiledata);
                // The Lottie flag is set only in cases that call this method. Cases that skip it,
                // such as wifi and bluetooth, keep DataProvider's default for that flag, whatever
                // the drawable resource is.
                mDataProvider.setLottieImage(true);
                // Second setFirstInstructionMessage call in this case. It runs after the
                // primaryinfo call, so the value passed last is the mobile-data note string.
                // Reordering these two calls changes which string the caller receives.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__mobile_data_test_note));
                mDataProvider.setPermissionCheckNeeded(true);
                // Three permissions with no platform-level split: INTERNET, ACCESS_NETWORK_STATE
                // and READ_PHONE_STATE are passed on every device.
                mDataProvider.setPermission(new String[]{"android.permission.INTERNET", "android.permission.ACCESS_NETWORK_STATE", "android.permission.READ_PHONE_STATE"});
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__mobile_data_test_instructionscreen_primaryinfo));
                break;
            case 1004:
                mDataProvider = new DataProvider();
                // The first carrier-signal entry puts the primaryinfo string in the info text and
                // a separate note string in the first instruction message, unlike the wifi and
                // bluetooth cases, which use one string for both.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__carrier_signal_one_test_title));
                mDataProvider.setTestID(1004);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__carrier_signal_one_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.carrierone);
                mDataProvider.setLottieImage(true);
                // The carrier_signal_one note resource is also the first instruction message for
                // ids 3010 and 3017. Editing that resource changes the first instruction message
                // of all three screens.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__carrier_signal_one_test_note));
                mDataProvider.setPermissionCheckNeeded(true);
                // A single-element array; the test only asks for READ_PHONE_STATE.
                mDataProvider.setPermission(new String[]{"android.permission.READ_PHONE_STATE"});
                break;
            case 1005:
                mDataProvider = new DataProvider();
                // Same shape as the previous case, using the carrier_signal_two title, texts and
                // drawable, and the same single READ_PHONE_STATE permission.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__carrier_signal_two_test_title));
                mDataProvider.setTestID(1005);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__carrier_signal_two_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.carriertwo);
                mDataProvider.setLottieImage(true);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__carrier_signal_two_test_note));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.READ_PHONE_STATE"});
                break;
            case 1006:
                mDataProvider = new DataProvider();
                // Sets no first instruction message, so that field keeps DataProvider's default.
                // The permission pair is CALL_PHONE and READ_PHONE_STATE.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__live_call_test_title));
                mDataProvider.setTestID(1006);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__live_call_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.livecall);
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"});
                // The Lottie flag is set after the permissions here. Order among different setters
                // does not matter; only repeated calls to the same setter depend on order.
                mDataProvider.setLottieImage(true);
                break;
            case 1008:
                mDataProvider = new DataProvider();
                // Built like 1006, with its own title, info text and drawable, and the same
                // CALL_PHONE / READ_PHONE_STATE pair. It also has no first instruction message.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__live_call_2_test_title));
                mDataProvider.setTestID(1008);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__live_call_2_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.live_call_2);
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.CALL_PHONE", "android.permission.READ_PHONE_STATE"});
                mDataProvider.setLottieImage(true);
                break;
            case 1007:
                mDataProvider = new DataProvider();
                // Neither setPermissionCheckNeeded nor setPermission is called, so this screen
                // keeps DataProvider's defaults for both.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__nfc_test_title));
                mDataProvider.setTestID(1007);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__nfc_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__nfc_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.nfc);
                break;
            case 2001:
                mDataProvider = new DataProvider();
                // Touch and gesture cases from here to the pixel cases set no permissions and no
                // Lottie flag. Each of them passes one primaryinfo string as both the first
                // instruction message and the info text.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__touch_test_title));
                mDataProvider.setTestID(2001);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__touch_test_instructionscreen_primaryinfo));
                // The touch_screen_animation drawable is shared with 2011 and 2002, so replacing
                // that raw resource changes all three screens.
                mDataProvider.setDrawableID(R.raw.touch_screen_animation);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__touch_test_instructionscreen_primaryinfo));
                break;
            case 2009:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__touch_main_test_title));
                mDataProvider.setTestID(2009);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__touch_main_test_instructionscreen_primaryinfo));
                // Separate title, strings and drawable from 2001, but the same no-permission
                // shape.
                mDataProvider.setDrawableID(R.raw.touch_screen_open);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__touch_main_test_instructionscreen_primaryinfo));
                break;
            case 2010:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__multitouch_main_test_title));
                mDataProvider.setTestID(2010);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__multitouch_main_test_instructionscreen_primaryinfo));
                // The multitouch_screen_open drawable is used only by this case.
                mDataProvider.setDrawableID(R.raw.multitouch_screen_open);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__multitouch_main_test_instructionscreen_primaryinfo));
                break;
            case 2008:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__s_pen_test_title));
                mDataProvider.setTestID(2008);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__s_pen_test_instructionscreen_primaryinfo));
                // The s_pen entry follows the same pattern: one string for both texts and no
                // permission check.
                mDataProvider.setDrawableID(R.raw.s_pen);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__s_pen_test_instructionscreen_primaryinfo));
                break;
            case 2011:
                mDataProvider = new DataProvider();
                // Uses its title string as the info text and a dedicated instruction string as the
                // first message. CAMERA is the only permission.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__screen_crack_detection_main_test_title));
                mDataProvider.setTestID(2011);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__screen_crack_detection_main_test_instruction));
                mDataProvider.setDrawableID(R.raw.touch_screen_animation);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__screen_crack_detection_main_test_title));
                mDataProvider.setPermissionCheckNeeded(true);
                // A literal single-permission array. This case does not go through
                // BMSPermissionUtils the way several camera cases do, so policy changes made there
                // do not affect it.
                mDataProvider.setPermission(new String[]{"android.permission.CAMERA"});
                break;
            case 2012:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__lcd_color_main_screen_test_title));
                mDataProvider.setTestID(2012);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__lcd_color_main_screen_test_instructionscreen_primaryinfo));
                // The lcd color main-screen variant has its own drawable and strings, and no
                // permissions.
                mDataProvider.setDrawableID(R.raw.lcdcolor_screen_open);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__lcd_color_main_screen_test_instructionscreen_primaryinfo));
                break;
            case 2004:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__multitouch_test_title));
                mDataProvider.setTestID(2004);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__multitouch_test_instructionscreen_primaryinfo));
                // The multitouch_test drawable differs from 2010's multitouch_screen_open,
                // although both cases are multitouch titled.
                mDataProvider.setDrawableID(R.raw.multitouch_test);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__multitouch_test_instructionscreen_primaryinfo));
                break;
            case 2002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__mirror_screen_title));
                mDataProvider.setTestID(2002);
                // The first instruction message comes from the screen crack detection instruction
                // resource, while the title and info text come from the mirror screen title.
                // CAMERA is requested as in 2011.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__screen_crack_detection_test_instruction));
                mDataProvider.setDrawableID(R.raw.touch_screen_animation);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__mirror_screen_title));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.CAMERA"});
                break;
            case 2006:
            case 2007:
                // Shared body for 2006 and 2007. Everything except the test id is identical, so
                // any change here affects both ids.
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__pixel_test_title));
                // Writes back whichever of the two ids arrived. Example: getBundleData(2007) skips
                // the first branch and sets testID 2007, but still gets the pixel title,
                // instruction text and screenpixels drawable.
                if (testID == 2006) {
                    mDataProvider.setTestID(2006);
                } else {
                    mDataProvider.setTestID(2007);
                }
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__pixel_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.screenpixels);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__pixel_test_instructionscreen_primaryinfo));
                break;
            case 2020:
                mDataProvider = new DataProvider();
                // Only the title differs from the 2006/2007 body. The instruction, info text and
                // screenpixels drawable are the same resources, so editing them changes all three
                // ids.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__pixel_main_screen_test_title));
                mDataProvider.setTestID(2020);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__pixel_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.screenpixels);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__pixel_test_instructionscreen_primaryinfo));
                break;
            case 2003:
                mDataProvider = new DataProvider();
                // The lcd color entry has no permissions; the same primaryinfo string serves as
                // first instruction and info text.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__lcd_color_test_title));
                mDataProvider.setTestID(2003);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__lcd_color_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.lcdcolor);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__lcd_color_test_instructionscreen_primaryinfo));
                break;
            case 2005:
                mDataProvider = new DataProvider();
                // 2005 and 2021 share the drag_gesture_test drawable but use separate title and
                // instruction resources.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__drag_gesture_test_title));
                mDataProvider.setTestID(2005);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__drag_gesture_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.drag_gesture_test);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__drag_gesture_test_instructionscreen_primaryinfo));
                break;
            case 2021:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__drag_gesture_main_screen_test_title));
                mDataProvider.setTestID(2021);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__drag_gesture_main_screen_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.drag_gesture_test);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__drag_gesture_main_screen_test_instructionscreen_primaryinfo));
                break;
            case 2022:
                mDataProvider = new DataProvider();
                // 2022 and 4006 share the backlight instruction string and the lcdbacklight
                // drawable. Only the title resource and the id differ between them.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__lcd_back_light_main_screen_test_title));
                mDataProvider.setTestID(2022);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__lcd_back_light_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.lcdbacklight);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__lcd_back_light_test_instructionscreen_primaryinfo));
                break;
            case 4006:
                mDataProvider = new DataProvider();
                // Backlight entry under a 4000-range id. Apart from the title it is identical to
                // 2022.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__lcd_back_light_test_title));
                mDataProvider.setTestID(4006);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__lcd_back_light_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.lcdbacklight);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__lcd_back_light_test_instructionscreen_primaryinfo));
                break;
            case 3001:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__accelerometer_test_title));
                mDataProvider.setTestID(3001);
                // No first instruction message is set, only the info text, so the first
                // instruction field keeps DataProvider's default. The accelerometer drawable is
                // flagged as Lottie.
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__accelerometer_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.accelerometer);
                mDataProvider.setLottieImage(true);
                break;
            case 3002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__proximity_test_title));
                mDataProvider.setTestID(3002);
                // The proximity entry sets both texts from one string, sets no Lottie flag and has
                // no permission check.
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__proximity_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__proximity_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.proximity);
                break;
            case 3003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__compass_test_title));
                mDataProvider.setTestID(3003);
                // Same shape as the accelerometer case: an info text only, a Lottie drawable and
                // no permissions.
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__compass_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.compass);
                mDataProvider.setLottieImage(true);
                break;
            case 3004:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__light_sensor_test_title));
                mDataProvider.setTestID(3004);
                // The light sensor entry sets only an info text; no first instruction message,
                // Lottie flag or permissions.
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__light_sensor_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.lightsensor);
                break;
            case 3005:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__gyroscope_test_title));
                mDataProvider.setTestID(3005);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__gyroscope_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.gyroscope);
                // The only case that calls setPermissionCheckNeeded(false) explicitly. The other
                // no-permission cases skip the call and rely on DataProvider's default, so the two
                // behave alike only if that default is false.
                mDataProvider.setPermissionCheckNeeded(false);
                mDataProvider.setLottieImage(true);
                break;
            case 3006:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__magnetometer_test_title));
                mDataProvider.setTestID(3006);
                // 3006 and 3007 set both texts from one primaryinfo string and request nothing.
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__magnetometer_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__magnetometer_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.magnetometer);
                break;
            case 3007:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__barometer_test_title));
                mDataProvider.setTestID(3007);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__barometer_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__barometer_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.barometer);
                break;
            case 3017:
                mDataProvider = new DataProvider();
                // Built like 3010: same fingerprint drawable, Lottie flag, the carrier_signal_one
                // note as first instruction, and USE_FINGERPRINT. They differ only in title, info
                // text and id.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_fingerprint_test_title));
                mDataProvider.setTestID(3017);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_fingerprint_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.fingerprint);
                mDataProvider.setLottieImage(true);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__carrier_signal_one_test_note));
                mDataProvider.setPermissionCheckNeeded(true);
                // USE_FINGERPRINT is passed on every platform level; this case has no
                // Build.VERSION split.
                mDataProvider.setPermission(new String[]{"android.permission.USE_FINGERPRINT"});
                break;
            case 3013:
                mDataProvider = new DataProvider();
                // 3013 and 3011 are plain entries: one string for both texts, a dedicated drawable
                // and no permission check.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__hall_sensor_test_title));
                mDataProvider.setTestID(3013);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__hall_sensor_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__hall_sensor_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.hall_sensor);
                break;
            case 3011:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__infrared_test_title));
                mDataProvider.setTestID(3011);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__infrared_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__infrared_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.infrared);
                break;
            case 3015:
                mDataProvider = new DataProvider();
                // The iris entry asks for USE_FINGERPRINT, the same permission as the fingerprint
                // cases, and uses the primaryinfo string for both texts.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__iris_test_title));
                mDataProvider.setTestID(3015);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__iris_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.iristest);
                mDataProvider.setLottieImage(true);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__iris_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.USE_FINGERPRINT"});
                break;
            case 3014:
                mDataProvider = new DataProvider();
                // The heart rate entry requests BODY_SENSORS. The drawable is set after the
                // permissions, which does not change the result.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__heart_rate_sensor_test_title));
                mDataProvider.setTestID(3014);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__heart_rate_sensor_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__heart_rate_sensor_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.BODY_SENSORS"});
                mDataProvider.setDrawableID(R.raw.heart_rate);
                break;
            case 4008:
                mDataProvider = new DataProvider();
                // The vibration entry is a plain no-permission case; one primaryinfo string is
                // used for both texts.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__vibration_test_title));
                mDataProvider.setTestID(4008);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__vibration_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.vibrate_animation);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__vibration_test_instructionscreen_primaryinfo));
                break;
            case 4009:
                mDataProvider = new DataProvider();
                // 4009 and 4010 are plain entries with their own titles, strings and drawables,
                // and no permissions.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__usb_test_title));
                mDataProvider.setTestID(4009);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__usb_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__usb_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.usbportcheck);
                break;
            case 4010:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__performance_test_title));
                mDataProvider.setTestID(4010);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__performance_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__performance_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.performance);
                break;
            case 4011:
                mDataProvider = new DataProvider();
                // The fm_radio instruction strings come from resources named without the "_test"
                // part that most other cases use, so search by that name when editing them.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__fm_radio_test_title));
                mDataProvider.setTestID(4011);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__fm_radio_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__fm_radio_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.fmradio);
                mDataProvider.setPermissionCheckNeeded(true);
                // The same split as the audio cases: on API 31 and above BLUETOOTH_CONNECT joins
                // BLUETOOTH (two entries); below it only BLUETOOTH is requested (one entry).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.BLUETOOTH"});
                }
                // Among the cases shown, only 4011, 5002 and 5004 set headset-connect texts. Here
                // the warehouse variants get exactly the same title and message resources as the
                // regular ones.
                mDataProvider.setHeadsetConnectTitle(mContext.getString(R.string.sdk__fm_radio_test_alert_title_connect_headphone));
                mDataProvider.setHeadsetConnectMessage(mContext.getString(R.string.sdk__fm_radio_test_alert_message_connect_headphone));
                mDataProvider.setHeadsetConnectTitleWarehouse(mContext.getString(R.string.sdk__fm_radio_test_alert_title_connect_headphone));
                mDataProvider.setHeadsetConnectMessageWarehouse(mContext.getString(R.string.sdk__fm_radio_test_alert_message_connect_headphone));
                break;
            case 4012:
                mDataProvider = new DataProvider();
                // The auto rotation entry is a plain no-permission case with one string for both
                // texts.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_rotation_test_title));
                mDataProvider.setTestID(4012);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_rotation_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.auto_rotation_test);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_rotation_test_instructionscreen_primaryinfo));
                break;
            case 2013:
                mDataProvider = new DataProvider();
                // The only case that calls setSecondInstructionMessage. The back_device strings
                // are split three ways: primary into the first message, secondary into the second,
                // and tertiary into the info text.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__back_device_test_title));
                mDataProvider.setTestID(2013);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__back_device_test_primaryinfo));
                mDataProvider.setSecondInstructionMessage(mContext.getString(R.string.sdk__back_device_test_secondaryinfo));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__back_device_test_tertiaryinfo));
                mDataProvider.setDrawableID(R.raw.device_back);
                mDataProvider.setPermissionCheckNeeded(true);
                // CAMERA is requested as a literal, as in the other back-of-device and screen
                // crack cases.
                mDataProvider.setPermission(new String[]{"android.permission.CAMERA"});
                break;
            case 4013:
                mDataProvider = new DataProvider();
                // 4013 and 4014 are plain entries: both texts from one string and no permission
                // check.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__sd_card_test_title));
                mDataProvider.setTestID(4013);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__sd_card_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__sd_card_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.sd_card);
                break;
            case 4014:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__otg_test_title));
                mDataProvider.setTestID(4014);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__otg_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__otg_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.otg);
                break;
            case 5001:
                mDataProvider = new DataProvider();
                // Audio cases from here on set headset-remove texts, which pair the shared generic
                // disconnect title with a message specific to each test.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__earpiece_test_title));
                mDataProvider.setTestID(5001);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__earpiece_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.earpiece);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__earpiece_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                // Only bluetooth permissions here, with no RECORD_AUDIO. On API 31 and above the
                // array is BLUETOOTH plus BLUETOOTH_CONNECT; below it BLUETOOTH alone.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.BLUETOOTH"});
                }
                // The generic disconnect-headphone title resource is shared by every case that
                // sets a headset-remove title, so editing it changes all of those dialogs at once.
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__earpiece_test_alert_message_remove_headset));
                break;
            case 5003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__speaker_microphone_test_title));
                mDataProvider.setTestID(5003);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__speaker_microphone_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.speakermic);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__speaker_microphone_test_instructionscreen_primaryinfo));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__speaker_microphone_test_alert_message_remove_headset));
                mDataProvider.setPermissionCheckNeeded(true);
                // RECORD_AUDIO comes first in both branches. The S split adds only
                // BLUETOOTH_CONNECT, giving three entries on API 31+ and two below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH"});
                }
                break;
            case 5005:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__microphone_test_title));
                mDataProvider.setTestID(5005);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__microphone_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.microphone);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__microphone_test_instructionscreen_primaryinfo));
                // The headset-remove texts are set before the HMS check, so they are present on
                // every device even when no permissions are set.
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__microphone_test_alert_message_remove_headset));
                // Permissions are only requested on HMS devices
                if (new AppUtils(mContext).isHMS()) {
                    // On devices where isHMS returns false, neither this call nor setPermission
                    // runs, and the returned object keeps DataProvider's defaults for both the
                    // check flag and the permission array.
                    mDataProvider.setPermissionCheckNeeded(true);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                    } else {
                        mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH"});
                    }
                }
                break;
            case 5006:
            case 5009:
                // Shared body for 5006 and 5009. Only the id written back differs, so title,
                // texts, drawable and permissions change together for both.
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__loudspeaker_test_title));
                // Example: getBundleData(5009) takes the else branch and sets testID 5009, with
                // loudspeaker texts identical to those of 5006.
                if (testID == 5006) {
                    mDataProvider.setTestID(5006);
                } else {
                    mDataProvider.setTestID(5009);
                }
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__loudspeaker_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.loudspeaker);
                mDataProvider.setPermissionCheckNeeded(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.BLUETOOTH"});
                }
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__loudspeaker_test_instructionscreen_primaryinfo));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__loudspeaker_test_alert_message_remove_headset));
                break;
            case 5002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__headphone_test_title));
                mDataProvider.setTestID(5002);
                // The first instruction message reuses the earpiece primaryinfo string, while the
                // info text is the headphone string, so editing the earpiece resource also changes
                // this screen.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__earpiece_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.headphones);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__headphone_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.BLUETOOTH"});
                }
                // The regular connect texts use the generic connect-headphone resources. The
                // warehouse variants set next use the speaker_microphone warehouse resources, so
                // these two pairs differ, unlike in the fm radio case.
                mDataProvider.setHeadsetConnectTitle(mContext.getString(R.string.sdk__generic_alert_title_connect_headphone));
                mDataProvider.setHeadsetConnectMessage(mContext.getString(R.string.sdk__generic_alert_message_connect_headphone));
                mDataProvider.setHeadsetConnectTitleWarehouse(mContext.getString(R.string.sdk__speaker_microphone_test_alert_title_connect_headphone_warehouse));
                mDataProvider.setHeadsetConnectMessageWarehouse(mContext.getString(R.string.sdk__speaker_microphone_test_alert_message_connect_headphone_warehouse));
                break;
            case 5007:
                mDataProvider = new DataProvider();
                // The title resource also serves as the first instruction message; the
                // instructions proper go to the info text.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__microphone_recording_test_title));
                mDataProvider.setTestID(5007);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__microphone_recording_test_title));
                mDataProvider.setDrawableID(R.raw.microphone);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__microphone_recording_test_instructionscreen_primaryinfo));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__microphone_recording_test_alert_message_remove_headset));
                mDataProvider.setPermissionCheckNeeded(true);
                // The only audio case that keeps BLUETOOTH_ADMIN. On API 31 and above it has four
                // entries (RECORD_AUDIO, BLUETOOTH, BLUETOOTH_ADMIN, BLUETOOTH_CONNECT); below it
                // three.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN"});
                }
                break;
            case 5004:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__headset_microphone_test_title));
                mDataProvider.setTestID(5004);
                // As in 5007, the title string doubles as the first instruction message.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__headset_microphone_test_title));
                mDataProvider.setDrawableID(R.raw.headset_microphone);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__headset_microphone_test_instructionscreen_primaryinfo));
                // This case asks for a headset to be connected rather than removed. The regular
                // and warehouse connect texts use the same pair of resources.
                mDataProvider.setHeadsetConnectTitle(mContext.getString(R.string.sdk__headset_microphone_test_alert_title_connect_headset));
                mDataProvider.setHeadsetConnectMessage(mContext.getString(R.string.sdk__headset_microphone_test_alert_message_connect_headset));
                mDataProvider.setPermissionCheckNeeded(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH"});
                }
                mDataProvider.setHeadsetConnectTitleWarehouse(mContext.getString(R.string.sdk__headset_microphone_test_alert_title_connect_headset));
                mDataProvider.setHeadsetConnectMessageWarehouse(mContext.getString(R.string.sdk__headset_microphone_test_alert_message_connect_headset));
                break;
            case 5008:
                mDataProvider = new DataProvider();
                // Built like 5003: headset-remove texts and RECORD_AUDIO with the bluetooth split,
                // giving three entries on API 31+ and two below.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__noise_cancellation_test_title));
                mDataProvider.setTestID(5008);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__noise_cancellation_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.noisecancelation);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__noise_cancellation_test_instructionscreen_primaryinfo));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__noise_cancellation_test_alert_message_remove_headset));
                mDataProvider.setPermissionCheckNeeded(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH"});
                }
                break;
            case 5015:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__top_speaker_test_title));
                mDataProvider.setTestID(5015);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__top_speaker_test_instructionscreen_primaryinfo));
                // This drawable's resource name carries an "sdk__" prefix, unlike most R.raw names
                // referenced here.
                mDataProvider.setDrawableID(R.raw.sdk__top_speaker);
                mDataProvider.setPermissionCheckNeeded(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.BLUETOOTH"});
                }
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__top_speaker_test_instructionscreen_primaryinfo));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__top_speaker_test_alert_message_remove_headset));
                break;
            case 5016:
                mDataProvider = new DataProvider();
                // Reuses the earpiece drawable from 5001 but has its own strings. It adds
                // RECORD_AUDIO to the bluetooth split that 5001 uses.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_receiver_test_title));
                mDataProvider.setTestID(5016);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_receiver_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.earpiece);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_receiver_instructionscreen_primaryinfo));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__auto_receiver_test_alert_message_remove_headset));
                mDataProvider.setPermissionCheckNeeded(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH"});
                }
                break;
            case 9001:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__stress_test_title));
                mDataProvider.setTestID(9001);
                // Both the info text and the first instruction message use the primaryinfo_1
                // string.
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__stress_test_instructionscreen_primaryinfo_1));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__stress_test_instructionscreen_primaryinfo_1));
                mDataProvider.setDrawableID(R.raw.stresstest);
                mDataProvider.setPermissionCheckNeeded(true);
                // Two independent conditions pick one of four arrays. The BMSPermissionUtils
                // result decides whether WRITE_EXTERNAL_STORAGE is included (left out when true),
                // and Build.VERSION_CODES.S decides whether BLUETOOTH_SCAN and BLUETOOTH_CONNECT
                // are added. Example: false on API 30 gives 8 entries; true on API 33 gives 9;
                // true below S gives 7; false on S or later gives 10.
                if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(mContext)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // The storage-free branch starts with CAMERA. On API 31+ it lists coarse
                        // location before fine; the pre-S branch lists fine first.
                        mDataProvider.setPermission(new String[]{"android.permission.CAMERA",
                                "android.permission.INTERNET", "android.permission.ACCESS_COARSE_LOCATION",
                                "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH",
                                "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_SCAN",
                                "android.permission.BLUETOOTH_CONNECT", "android.permission.RECORD_AUDIO"});
                    } else {
                        mDataProvider.setPermission(new String[]{"android.permission.CAMERA", "android.permission.INTERNET",
                                "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH",
                                "android.permission.BLUETOOTH_ADMIN", "android.permission.RECORD_AUDIO"});
                    }
                    // The "33" in this message is a literal that only records which branch ran;
                    // nothing here reads the device or target level to produce it.
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "InstructionDataProvider", "isPermissionChangeRequired for appversion 33");
                } else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        // With the storage permission included, WRITE_EXTERNAL_STORAGE is the
                        // first element in both platform branches, ahead of CAMERA.
                        mDataProvider.setPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.CAMERA",
                                "android.permission.INTERNET", "android.permission.ACCESS_COARSE_LOCATION",
                                "android.permission.ACCESS_FINE_LOCATION", "android.permission.BLUETOOTH",
                                "android.permission.BLUETOOTH_ADMIN", "android.permission.BLUETOOTH_SCAN",
                                "android.permission.BLUETOOTH_CONNECT", "android.permission.RECORD_AUDIO"});
                    } else {
                        mDataProvider.setPermission(new String[]{"android.permission.WRITE_EXTERNAL_STORAGE",
                                "android.permission.CAMERA",
                                "android.permission.INTERNET", "android.permission.ACCESS_FINE_LOCATION",
                                "android.permission.ACCESS_COARSE_LOCATION", "android.permission.BLUETOOTH",
                                "android.permission.BLUETOOTH_ADMIN", "android.permission.RECORD_AUDIO"});
                    }
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "InstructionDataProvider", "isPermissionChangeRequired for appversion < 33");
                }
                break;
            case 3009:
                mDataProvider = new DataProvider();
                // 3009 and 3019 share the title, the faceid drawable, the first instruction
                // message and the permissions. Only the info text and the id differ.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__android_faceid_test_title));
                mDataProvider.setTestID(3009);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__faceid_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.faceid);
                mDataProvider.setLottieImage(true);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__faceid_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                // USE_FINGERPRINT and CAMERA together, on every platform level.
                mDataProvider.setPermission(new String[]{"android.permission.USE_FINGERPRINT", "android.permission.CAMERA"});
                break;
            case 3019:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__android_faceid_test_title));
                mDataProvider.setTestID(3019);
                // The info text comes from the neutral faceid message; it is the only field that
                // sets this case apart from 3009.
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__neutral_faceid_test_instructionscreen_primaryinfo_message));
                mDataProvider.setDrawableID(R.raw.faceid);
                mDataProvider.setLottieImage(true);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__faceid_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.USE_FINGERPRINT", "android.permission.CAMERA"});
                break;
            case 6001:
                mDataProvider = new DataProvider();
                // 6001 and 6003 are plain entries with no permissions; both texts come from one
                // string.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__charging_test_title));
                mDataProvider.setTestID(6001);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__charging_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.batterycharging);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__charging_test_instructionscreen_primaryinfo));
                break;
            case 6003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__wireless_charging_test_title));
                mDataProvider.setTestID(6003);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__wireless_charging_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.wirelesscharging);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__wireless_charging_test_instructionscreen_primaryinfo));
                break;
            case 8001:
                mDataProvider = new DataProvider();
                // Camera cases set a low-battery dialog title and message in addition to the usual
                // fields. Cases 8001, 8002, 8005, 8006 and 8012 use a literal CAMERA array, while
                // most other camera cases ask BMSPermissionUtils.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__back_camera_test_title));
                mDataProvider.setTestID(8001);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__back_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.backcamera);
                // The first instruction message comes from an "_m2" string rather than from a
                // primaryinfo one.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__back_camera_test_m2));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.CAMERA"});
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__back_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__back_camera_test_alert_message_low_battery));

                break;
            case 8002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__front_camera_test_title));
                mDataProvider.setTestID(8002);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__front_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.frontcamera);
                // Note the resource name prefix "sdk__label_" for the first instruction message,
                // which differs from the back camera case.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__label_front_camera_test_m2));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.CAMERA"});
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__front_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__front_camera_test_alert_message_low_battery));
                break;
            case 8003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_back_camera_test_title));
                mDataProvider.setTestID(8003);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_back_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.auto_back_camera);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_back_camera_test_info));
                mDataProvider.setPermissionCheckNeeded(true);
                // The permission array is whatever getCameraPermissionArray returns for the id
                // 8003. The second argument repeats the case label, so it has to be changed along
                // with the label if this body is copied to another id.
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8003));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_back_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_back_camera_test_alert_message_low_battery));

                break;
            case 8004:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_front_camera_test_title));
                mDataProvider.setTestID(8004);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_front_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.auto_front_camera);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_front_camera_test_info));
                mDataProvider.setPermissionCheckNeeded(true);
                // Same delegation as 8003, keyed by 8004, so front and back auto cameras can
                // receive different arrays from BMSPermissionUtils.
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8004));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_front_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_front_camera_test_alert_message_low_battery));
                break;
            case 8005:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__back_camera_flash_test_title));
                mDataProvider.setTestID(8005);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__back_camera_flash_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.backflash);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__back_camera_flash_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                // Flash cases 8005 and 8006 use a literal CAMERA array and their own low-battery
                // texts.
                mDataProvider.setPermission(new String[]{"android.permission.CAMERA"});
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__back_camera_flash_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__back_camera_flash_test_alert_message_low_battery));
                break;
            case 8006:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__front_camera_flash_test_title));
                mDataProvider.setTestID(8006);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__front_camera_flash_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.frontflash);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__front_camera_flash_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.CAMERA"});
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__front_camera_flash_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__front_camera_flash_test_alert_message_low_battery));
                break;
            case 8009:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__multi_camera_test_title));
                mDataProvider.setTestID(8009);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__multi_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__multi_camera_test_instructionscreen_m2));
                mDataProvider.setDrawableID(R.raw.multi_camera);
                mDataProvider.setLottieImage(true);
                mDataProvider.setPermissionCheckNeeded(true);
                // Multi camera delegates its permission array to BMSPermissionUtils with id 8009,
                // unlike 8022, which builds its arrays inline.
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8009));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__multi_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__multi_camera_test_alert_message_low_battery));
                break;
            case 8022:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_multi_camera_test_title));
                mDataProvider.setTestID(8022);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_multi_camera_info));
                mDataProvider.setDrawableID(R.raw.auto_multi_camera);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_multi_camera_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                // No platform-level split here, only the policy check. When it returns true the
                // array is CAMERA alone (1 entry); when false it is CAMERA, WRITE_EXTERNAL_STORAGE
                // and READ_EXTERNAL_STORAGE (3 entries).
                if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(mContext)) {
                    mDataProvider.setPermission(new String[]{"android.permission.CAMERA"});
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "InstructionDataProvider", "isPermissionChangeRequired for appversion 33");
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "InstructionDataProvider", "isPermissionChangeRequired for appversion < 33");
                }
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_multi_camera_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_multi_camera_test_alert_message_low_battery));
                break;
            case 8018:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_front_back_camera_test_title));
                mDataProvider.setTestID(8018);
                // Unlike most camera cases, 8018 and 8019 put the primaryinfo string into the
                // first instruction message and an "_info" string into the info text.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_front_back_camera_instructionscreen_primaryinfo));

                mDataProvider.setDrawableID(R.raw.auto_front_back_camera);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_front_back_camera_info));
                mDataProvider.setPermissionCheckNeeded(true);
                new AppUtils(mContext);
                // The same policy split as 8022: CAMERA alone when the check returns true, and
                // CAMERA plus both storage permissions otherwise.
                if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(mContext)) {
                    mDataProvider.setPermission(new String[]{"android.permission.CAMERA"});
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "InstructionDataProvider", "isPermissionChangeRequired for appversion 33");
                } else {

                    mDataProvider.setPermission(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"});
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "InstructionDataProvider", "isPermissionChangeRequired for appversion < 33");
                }
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_front_back_camera_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_front_back_camera_test_alert_message_low_battery));

                break;
            case 8010:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__manual_back_camera_test_title));
                mDataProvider.setTestID(8010);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__manual_back_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.manul_back_camera);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__manual_back_camera_test_info));
                mDataProvider.setPermissionCheckNeeded(true);
                // Manual back and front camera cases delegate to BMSPermissionUtils with their own
                // ids, 8010 and 8011.
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8010));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__manual_back_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_back_camera_test_alert_message_low_battery));
                break;
            case 8011:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__manual_front_camera_test_title));
                mDataProvider.setTestID(8011);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__manual_front_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.manul_front_camera);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__manual_front_camera_test_info));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8011));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__manual_front_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_camera_test_alert_message_low_battery));
                break;
            case 8007:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_back_video_test_title));
                mDataProvider.setTestID(8007);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_back_video_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.autobackvideo);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_back_video_test_instruction_note));
                mDataProvider.setPermissionCheckNeeded(true);
                // The auto back and front video cases delegate with ids 8007 and 8008, so any
                // audio permission they need has to come from that helper.
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8007));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_back_video_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_back_video_test_alert_message_low_battery));

                break;
            case 8008:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_front_video_test_title));
                mDataProvider.setTestID(8008);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_front_video_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.autofrontvideo);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_front_video_test_instruction_note));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8008));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_front_video_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_front_video_test_alert_message_low_battery));
                break;
            case 8019:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_front_back_video_test_title));
                mDataProvider.setTestID(8019);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_front_back_video_instructionscreen_primaryinfo));

                mDataProvider.setDrawableID(R.raw.auto_front_back_video);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_front_back_video_info));
                mDataProvider.setPermissionCheckNeeded(true);
                new AppUtils(mContext);
                // Video variant of the 8018 split, with RECORD_AUDIO added in both branches. True
                // gives CAMERA and RECORD_AUDIO (2 entries); false inserts both storage
                // permissions between them (4 entries).
                if (new BMSPermissionUtils(mContext).isPlayStorePolicyTargetChangeRequired(mContext)) {
                    mDataProvider.setPermission(new String[]{"android.permission.CAMERA", "android.permission.RECORD_AUDIO"});
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "InstructionDataProvider", "isPermissionChangeRequired for appversion 33");
                } else {

                    mDataProvider.setPermission(new String[]{"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE", "android.permission.RECORD_AUDIO"});
                    LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "InstructionDataProvider", "isPermissionChangeRequired for appversion < 33");
                }
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_front_back_video_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_front_back_video_test_alert_message_low_battery));

                break;
            case 8013:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__manual_back_video_test_title));
                mDataProvider.setTestID(8013);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__manual_back_video_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.manualbackvideo);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__manual_back_video_test_instruction_note));
                mDataProvider.setPermissionCheckNeeded(true);
                // Manual video cases 8013 and 8014 follow the same delegated pattern with their
                // own ids.
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8013));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__manual_back_video_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_back_video_test_alert_message_low_battery));
                break;
            case 8014:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__manual_front_video_test_title));
                mDataProvider.setTestID(8014);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__manual_front_video_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.manual_front_video);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__manual_front_video_test_instruction_note));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8014));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__manual_front_video_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_video_test_alert_message_low_battery));
                break;
            case 8015:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__native_back_camera_test_title));
                mDataProvider.setTestID(8015);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__native_back_camera_test_instructionscreen_primaryinfo));
                // 8015 and 8016 share the native camera info string and the low-battery message,
                // and differ in title, info text and drawable.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__native_camera_test_info));
                mDataProvider.setDrawableID(R.raw.backcamera);
                mDataProvider.setLottieImage(true);
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8015));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__native_back_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__native_camera_test_alert_message_low_battery));
                break;
            case 8016:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__native_front_camera_test_title));
                mDataProvider.setTestID(8016);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__native_front_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__native_camera_test_info));
                mDataProvider.setDrawableID(R.raw.frontcamera);
                mDataProvider.setLottieImage(true);
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 8016));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__native_front_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__native_camera_test_alert_message_low_battery));
                break;
            case 2019:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__front_camera_main_screen_test_title));
                mDataProvider.setTestID(2019);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__front_camera_main_screen_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.frontcamera_face_detection_screen_open);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__label_front_camera_main_screen_test_m2));
                mDataProvider.setPermissionCheckNeeded(true);
                // Main-screen camera and video cases 2014 to 2019 each pass their own id to
                // getCameraPermissionArray, so the array for each is decided by
                // BMSPermissionUtils.
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 2019));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__front_camera_main_screen_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__front_camera_main_screen_test_alert_message_low_battery));
                break;
            case 2014:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__manual_front_main_camera_test_title));
                mDataProvider.setTestID(2014);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__manual_front_main_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.manul_front_camera_screen_open);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__manual_front_main_camera_test_info));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 2014));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__manual_front_main_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_main_camera_test_alert_message_low_battery));
                break;
            case 2015:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_title));
                mDataProvider.setTestID(2015);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.auto_front_camera_screen_open);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_info));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 2015));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_alert_message_low_battery));
                break;
            case 2016:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_front_video_main_screen_test_title));
                mDataProvider.setTestID(2016);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_front_video_main_screen_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.autofrontvideo_screen_open);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_front_video_main_screen_test_instruction_note));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 2016));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_front_video_main_screen_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_front_video_main_screen_test_alert_message_low_battery));
                break;
            case 2017:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__manual_front_video_main_screen_test_title));
                mDataProvider.setTestID(2017);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__manual_front_video_main_screen_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.manual_front_video_screen_main);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__manual_front_video_main_screen_test_instruction_note));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 2017));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__manual_front_video_main_screen_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_video_main_screen_test_alert_message_low_battery));
                break;
            case 2018:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_title));
                mDataProvider.setTestID(2018);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__native_camera_main_screen_test_info));
                mDataProvider.setDrawableID(R.raw.frontcamera_screen_open);
                mDataProvider.setLottieImage(true);
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 2018));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_alert_title_low_battery));
                // The battery message resource is shared with no other case; it uses the
                // native_camera main-screen string, not the front-specific one.
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__native_camera_main_screen_test_alert_message_low_battery));
                break;
            case 8012:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_focus_test_title));
                mDataProvider.setTestID(8012);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_focus_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.auto_focus);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_focus_test_info));
                mDataProvider.setPermissionCheckNeeded(true);
                // Auto focus uses a literal CAMERA array rather than the helper, even though it
                // sits among the delegated 8000-range cases.
                mDataProvider.setPermission(new String[]{"android.permission.CAMERA"});
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_focus_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_focus_test_alert_message_low_battery));
                break;
            case 7002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__gps_test_title));
                mDataProvider.setTestID(7002);
                // The permission flag and array are set before the texts; the order of different
                // setters has no effect on the result.
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__gps_test_instructionscreen_primaryinfo));
                // GPS uses a separate first_intro_info string for the first instruction message,
                // while assisted GPS reuses its primaryinfo string for both texts.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__gps_test_instructionscreen_first_intro_info));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.gps);
                break;
            case 7001:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__assisted_gps_test_title));
                mDataProvider.setTestID(7001);
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_COARSE_LOCATION"});
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__assisted_gps_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__assisted_gps_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.agps);
                break;
            case 7003:
                mDataProvider = new DataProvider();
                // The neutral assisted GPS case sets no permissions, although 7001 requests both
                // location permissions for the same agps drawable.
                mDataProvider.setTitle(mContext.getString(R.string.sdk__assisted_gps_neutral_test_title));
                mDataProvider.setTestID(7003);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__assisted_gps_neutral_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__assisted_gps_neutral_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.agps);
                break;
            case 3010:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__fingerprint_test_title));
                mDataProvider.setTestID(3010);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__fingerprint_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.fingerprint);
                mDataProvider.setLottieImage(true);
                // Shares the carrier_signal_one note resource for the first instruction message
                // with 1004 and 3017.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__carrier_signal_one_test_note));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{"android.permission.USE_FINGERPRINT"});
                break;
            case 30001:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__main_screen_group_test_title));
                mDataProvider.setTestID(30001);
                // The group-screen entry has no permissions and uses the foldable_open drawable.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__main_screen_group_test_instruction_screen_primary_info));
                mDataProvider.setDrawableID(R.raw.foldable_open);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__main_screen_group_test_instruction_screen_primary_info));
                break;
            case 20001:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__touch_speaker_mic_test_title));
                mDataProvider.setTestID(20001);
                // The first of two setFirstInstructionMessage calls in this case. The
                // secondary_info string is passed later, so it is the value passed last.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__touch_speaker_mic_test_instruction_screen_primary_info));
                mDataProvider.setDrawableID(R.raw.sdk_pair_touch_speaker_mic);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__touch_speaker_mic_test_instruction_screen_primary_info));
                // Runs after the primaryinfo call, so the first instruction message ends with the
                // secondary_info string. The primaryinfo string still reaches the info text.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__touch_speaker_mic_test_secondary_info));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__touch_speaker_mic_test_alert_message_remove_headset));
                mDataProvider.setPermissionCheckNeeded(true);
                // RECORD_AUDIO plus the bluetooth split: three entries on API 31 and above, two
                // below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_CONNECT"});
                } else {
                    mDataProvider.setPermission(new String[]{"android.permission.RECORD_AUDIO", "android.permission.BLUETOOTH"});
                }
                break;
            case 20002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__volume_auto_back_camera_test_title));
                mDataProvider.setTestID(20002);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__volume_auto_back_camera_test_instruction_screen_primary_info));
                mDataProvider.setDrawableID(R.raw.sdk__volume_auto_back_camera);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__volume_auto_back_camera_test_instruction_screen_primary_info));
                // Replaces the earlier first instruction value in the same way as 20001; the
                // secondary_info string is passed last.
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__volume_auto_back_camera_test_secondary_info));
                mDataProvider.setPermissionCheckNeeded(true);
                // Delegates to BMSPermissionUtils with id 20002, the only five-digit id passed to
                // that helper in these cases.
                mDataProvider.setPermission(new BMSPermissionUtils(mContext).getCameraPermissionArray(mContext, 20002));
                // The battery dialog title is the test's own title string, and the message reuses
                // the back camera flash low-battery resource from 8005, so editing that resource
                // changes both dialogs.
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__volume_auto_back_camera_test_title));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__back_camera_flash_test_alert_message_low_battery));
                break;
            default:
                // Any id without a case, for example 1009 or 0, ends here, so the result is null
                // and no DataProvider is built.
                mDataProvider = null;
        }
        // Returns the object built by the matching case, or null. Callers must check for null
        // before reading any field, since unknown ids are not reported in any other way.
        return mDataProvider;
    }

}
