/*
 * Turns an integer test ID into a newly built DataProvider holding what a test screen shows:
 * title, info and instruction texts, an animation or drawable resource, permission names, and the
 * titles and messages for its dialogs. getBundleData does all the work in one switch. Each case
 * creates its own object, fills it through setters with strings resolved through the stored
 * Context, and breaks. Nothing is cached between calls; only the Context and the log tag persist.
 * Some permission arrays are picked at call time from the running API level, and some camera cases
 * ask BMSPermissionUtils for theirs. An ID without a case gives null, so callers must check the
 * result.
 */
package com.pelritix.providers;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.util.AppUtils;
import com.pelritix.util.BMSPermissionUtils;

/**
 * implements the ExecutionDataProvider Providers.
 *
 */

public class ExecutionDataProvider {

    /**
     * Tag passed to LoggerSDK at the start of every getBundleData call. It is public and static,
     * so other classes can filter or write under the same tag without an instance.
     */
    public static final String TAG = "ExecutionDataProvider";
    /**
     * Every getString lookup, the logger call, and the BMSPermissionUtils and AppUtils helpers
     * created below all go through this Context. It is public and not final, so code outside the
     * class can swap it after construction. Later calls then resolve their strings through the new
     * Context and its configuration, such as its locale.
     */
    public Context mContext;

    /**
     * Only keeps the reference and resolves nothing yet, so a bad Context first shows up when
     * getBundleData runs. Every known test ID calls mContext.getString, so a null Context fails
     * with a NullPointerException on the first such call rather than here.
     */
    public ExecutionDataProvider(Context context) {
        mContext = context;

    }

    /**
     * @param testID its tests ID
     * @return a new DataProvider for the given test, or null if the test ID is unknown
     */
    public DataProvider getBundleData(int testID) {

        // Stays null unless a case label matches. The switch has no default branch, so an unlisted
        // ID falls straight through to the return. For example, getBundleData(1234) logs "testID
        // 1234" and returns null.
        DataProvider mDataProvider = null;
        // Logged before the switch, so every requested ID is recorded, including unknown IDs that
        // end in a null result. The log call is the only work done for such IDs.
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getBundleData ", " testID " + testID);

        // Each case builds its own DataProvider and ends in break. The only labels that share a
        // body are 5006 and 5009. Locals declared inside one case, such as fingerPermission and
        // permissionUtils, belong to the whole switch block. Later cases may assign them but
        // cannot declare a second variable with the same name. Case labels are matched by value,
        // not by their position, so their order here does not affect which entry is returned.
        switch (testID) {
            // Accelerometer entry. It uses an animation resource with the Lottie flag and a
            // test-incomplete confirm dialog. It sets no permission list and never calls the
            // permission-check setter.
            case 3001:
                // A new instance on every call, so two calls with the same ID return two
                // independent objects. A caller that changes one does not affect the next lookup.
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__accelerometer_test_title));
                // The ID is written as a literal rather than copied from testID. Both hold the
                // same value here, so if a case label is changed, this literal must change with
                // it. Otherwise the object reports a different ID from the one requested.
                mDataProvider.setTestID(3001);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__accelerometer_test_executionscreen_primaryinfo));
                // Entries that set the Lottie flag pass an R.raw resource here or set no drawable
                // at all. The key tests below instead pass R.drawable images and leave the flag
                // unset.
                mDataProvider.setDrawableID(R.raw.accelerometer);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__accelerometer_test_alert_title_test_incomplete));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__accelerometer_test_alert_message_test_incomplete));
                mDataProvider.setLottieImage(true);
                break;

            // Fingerprint entry. The primary info string fills both the info text and the first
            // instruction. The title string is reused as the confirm dialog heading. A separate
            // second instruction covers the checking phase.
            case 3010:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__fingerprint_test_title));
                mDataProvider.setTestID(3010);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__fingerprint_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.fingerprint);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__fingerprint_test_executionscreen_primaryinfo));
                mDataProvider.setSecondInstructionMessage(mContext.getString(R.string.sdk__fingerprint_test_checking));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__fingerprint_test_title));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__android_fingerprint_test_alert_message_did_you_use_home_button));
                // Cases that need runtime permissions set this flag and a matching list through
                // setPermission. Case 8009 below is the only case that sets a list without calling
                // this setter.
                mDataProvider.setPermissionCheckNeeded(true);
                // The variable is declared here in the switch scope and assigned again in case
                // 3017. Case 3017 builds its own array before using it. That is required because
                // the compiler's definite-assignment check would reject a read of a value that was
                // only set on this path.
                String[] fingerPermission = {Manifest.permission.USE_FINGERPRINT};
                mDataProvider.setPermission(fingerPermission);
                break;

            // Face ID entry. It asks for the fingerprint and camera permissions together, and its
            // confirm dialog asks whether the phone was held in place. The same instruction-screen
            // string fills both the info text and the first instruction.
            case 3009:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__android_faceid_test_title));
                mDataProvider.setTestID(3009);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__faceid_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.faceid);
                mDataProvider.setLottieImage(true);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__faceid_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__android_faceid_test_alert_title_did_you_hold_the_phone));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__android_faceid_test_alert_message_did_you_hold_the_phone));
                // Two entries, in the order they reach setPermission: USE_FINGERPRINT first, then
                // CAMERA.
                String[] permission = {Manifest.permission.USE_FINGERPRINT,
                        Manifest.permission.CAMERA};
                mDataProvider.setPermission(permission);
                break;

            // Wi-Fi entry. It sets a second instruction for the connection check but no first
            // instruction and no dialogs. Its location permission pair matches the one used by the
            // GPS cases 7001 and 7002, in the same order.
            case 1001:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__wifi_test_title));
                mDataProvider.setTestID(1001);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__wifi_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.wifi);
                mDataProvider.setSecondInstructionMessage(mContext.getString(R.string.sdk__wifi_test_checking_connection));
                mDataProvider.setPermissionCheckNeeded(true);
                // Fine location first, then coarse. The array is rebuilt on every call, so each
                // returned object gets its own copy from this line.
                String[] wifiPermission = {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                mDataProvider.setPermission(wifiPermission);
                break;

            // Bluetooth entry. Its permission list depends on the API level read at call time, so
            // the same ID can produce arrays of different lengths on different devices.
            case 1002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__bluetooth_test_title));
                mDataProvider.setTestID(1002);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__bluetooth_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.bluetooth);
                mDataProvider.setSecondInstructionMessage(mContext.getString(R.string.sdk__bluetooth_test_checking_for));
                mDataProvider.setPermissionCheckNeeded(true);

                // Starts as null only as a placeholder. Both branches of the following if assign a
                // non-null array, so setPermission never receives null from this case.
                String[] mBluetoothPermissions = null;
                // Build.VERSION_CODES.S is API level 31. On 31 or higher the array has six
                // entries, with BLUETOOTH_SCAN and BLUETOOTH_CONNECT appended. A device on API 30
                // takes the else branch and gets the first four, in the same order.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    mBluetoothPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN,
                            Manifest.permission.BLUETOOTH_SCAN,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    // The same first four entries as the newer branch, so the two lists differ
                    // only by the two trailing permissions that exist from API 31.
                    mBluetoothPermissions = new String[]{Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_ADMIN};
                }
                mDataProvider.setPermission(mBluetoothPermissions);
                break;

            // Mobile data entry. A note string serves as the first instruction. The second
            // instruction is taken from the Bluetooth checking string resource, the same one case
            // 1002 uses.
            case 1003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__mobile_data_test_title));
                mDataProvider.setTestID(1003);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__mobile_data_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.mobiledata);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__mobile_data_test_note));
                mDataProvider.setSecondInstructionMessage(mContext.getString(R.string.sdk__bluetooth_test_checking_for));
                mDataProvider.setPermissionCheckNeeded(true);
                // INTERNET and ACCESS_NETWORK_STATE are install-time permissions on Android, while
                // READ_PHONE_STATE is a runtime permission. All three still go into one list, in
                // this order.
                String[] mobileDataPermission = {Manifest.permission.INTERNET,
                        Manifest.permission.ACCESS_NETWORK_STATE,
                        Manifest.permission.READ_PHONE_STATE};
                mDataProvider.setPermission(mobileDataPermission);
                break;

            // First SIM carrier entry. Case 1005 below is built the same way with the
            // second-carrier strings and animation. Both share the SIM checking message as their
            // second instruction and ask only for READ_PHONE_STATE.
            case 1004:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__carrier_signal_one_test_title));
                mDataProvider.setTestID(1004);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__carrier_signal_one_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.carrierone);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__carrier_signal_one_test_note));
                mDataProvider.setSecondInstructionMessage(mContext.getString(R.string.sdk__carrier_signal_sim_test_checking));
                mDataProvider.setPermissionCheckNeeded(true);
                // A one-element list. Cases 1005, 1006 and 1008 also include READ_PHONE_STATE, and
                // the live-call cases add CALL_PHONE in front of it.
                String[] carrierOnePermission = {Manifest.permission.READ_PHONE_STATE};
                mDataProvider.setPermission(carrierOnePermission);
                break;

            case 1005:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__carrier_signal_two_test_title));
                mDataProvider.setTestID(1005);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__carrier_signal_two_test_executionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.carriertwo);
                mDataProvider.setLottieImage(true);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__carrier_signal_two_test_note));
                mDataProvider.setSecondInstructionMessage(mContext.getString(R.string.sdk__carrier_signal_sim_test_checking));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] carrierTwoPermission = {Manifest.permission.READ_PHONE_STATE};
                mDataProvider.setPermission(carrierTwoPermission);
                break;

            // Live call entry. Case 1008 below differs only in its strings and animation resource.
            // Neither sets instruction messages or dialogs, and both set the Lottie flag last,
            // after the permission list.
            case 1006:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__live_call_test_title));
                mDataProvider.setTestID(1006);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__live_call_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.livecall);
                mDataProvider.setPermissionCheckNeeded(true);
                // CALL_PHONE first, then READ_PHONE_STATE. Case 1008 builds an identical array in
                // its own local.
                String[] liveCallPermission = {Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE};
                mDataProvider.setPermission(liveCallPermission);
                mDataProvider.setLottieImage(true);
                break;

            case 1008:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__live_call_2_test_title));
                mDataProvider.setTestID(1008);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__live_call_2_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.live_call_2);
                mDataProvider.setPermissionCheckNeeded(true);
                String[] liveCallTwoPermission = {Manifest.permission.CALL_PHONE,
                        Manifest.permission.READ_PHONE_STATE};
                mDataProvider.setPermission(liveCallTwoPermission);
                mDataProvider.setLottieImage(true);
                break;

            // Hall sensor entry. It sets no permission list, and its first instruction repeats the
            // info text. The confirm dialog asks whether the magnet was moved.
            case 3013:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__hall_sensor_test_title));
                mDataProvider.setTestID(3013);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__hall_sensor_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.hall_sensor);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__hall_sensor_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__hall_sensor_test_alert_title_did_you_move_magnet));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__hall_sensor_test_alert_message_did_you_move_magnet));
                break;

            // Heart rate entry. It is the only case that asks for BODY_SENSORS. It sets its
            // permission list before the confirm dialog strings, and its first instruction repeats
            // the info text.
            case 3014:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__heart_rate_sensor_test_title));
                mDataProvider.setTestID(3014);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__heart_rate_sensor_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.heart_rate);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__heart_rate_sensor_test_executionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] permissionHeartRate = {Manifest.permission.BODY_SENSORS};
                mDataProvider.setPermission(permissionHeartRate);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__heart_rate_sensor_test_alert_title_did_you_place_finger));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__heart_rate_sensor_test_alert_message_did_you_place_finger));
                break;

            // Light sensor entry. It sets no first instruction and no permissions, only the info
            // text, the animation and a confirm dialog about moving a hand over the sensor.
            case 3004:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__light_sensor_test_title));
                mDataProvider.setTestID(3004);
                mDataProvider.setLottieImage(true);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__light_sensor_test_executionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.lightsensor);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__light_sensor_test_alert_title_did_you_move_your_hand));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__light_sensor_test_alert_message_did_you_move_your_hand));
                break;

            // Infrared entry. The info text is repeated as the first instruction. The confirm
            // dialog asks whether the camera of another device was turned on.
            case 3011:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__infrared_test_title));
                mDataProvider.setTestID(3011);
                mDataProvider.setLottieImage(true);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__infrared_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__infrared_test_executionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.infrared);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__infrared_test_alert_title_did_you_turn_on_camera_of_other_device));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__infrared_test_alert_message_did_you_turn_on_camera_of_other_device));
                break;

            // Proximity entry. It has the same shape as the infrared case: repeated info text, an
            // animation, and a confirm dialog about lifting the device to the ear. It sets no
            // permissions.
            case 3002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__proximity_test_title));
                mDataProvider.setTestID(3002);
                mDataProvider.setLottieImage(true);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__proximity_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__proximity_test_executionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.proximity);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__proximity_test_alert_title_you_lift_device_to_ear));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__proximity_test_alert_message_you_lift_device_to_ear));
                break;

            // Gyroscope entry. It and the compass case 3003 are the only cases that call
            // setPermissionCheckNeeded with false. Other cases without permissions simply skip the
            // call.
            case 3005:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__gyroscope_test_title));
                mDataProvider.setTestID(3005);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__gyroscope_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__gyroscope_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.gyroscope);
                mDataProvider.setPermissionCheckNeeded(false);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__gyroscope_test_alert_title_did_you_move_your_device));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__gyroscope_test_alert_message_did_you_move_your_device));
                break;

            // Compass entry. It sets no first instruction, and the confirm dialog asks whether the
            // device was rotated.
            case 3003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__compass_test_title));
                mDataProvider.setTestID(3003);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__compass_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.compass);
                mDataProvider.setPermissionCheckNeeded(false);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__compass_test_alert_title_did_you_rotate));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__compass_test_alert_message_did_you_rotate));
                break;

            // Magnetometer entry. The instruction-screen string fills both the info text and the
            // first instruction. The ID and Lottie flag are set before the title, which changes
            // nothing in the returned content.
            case 3006:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(3006);
                mDataProvider.setLottieImage(true);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__magnetometer_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__magnetometer_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__magnetometer_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.magnetometer);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__magnetometer_test_alert_title_did_you_rotate_phone));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__magnetometer_test_alert_message_did_you_rotate_phone));
                break;


            // Barometer entry. The title string is reused as the confirm dialog heading. The
            // dialog message comes from an execution-screen resource, while the info text comes
            // from an instruction-screen resource.
            case 3007:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(3007);
                mDataProvider.setLottieImage(true);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__barometer_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__barometer_test_instructionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__barometer_test_instructionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.barometer);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__barometer_test_title));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__barometer_test_executionscreen_alert_message));
                break;


            // Stress test entry. It sets the Lottie flag but no drawable ID, and its dialog pair
            // reports that the test is in progress. It sets no permissions.
            case 9001:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(9001);
                mDataProvider.setLottieImage(true);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__stress_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__stress_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__stress_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__stress_test_alert_title_test_in_progress));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__stress_test_alert_message_test_in_progress));
                break;


            // Key tests 4001 to 4005 each take a static image from R.drawable, never set the
            // Lottie flag, and need no permissions. Their confirm dialogs ask whether the key was
            // pressed.
            case 4001:

                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__home_key_test_title));
                mDataProvider.setTestID(4001);
                mDataProvider.setDrawableID(R.drawable.sdk_home_middle);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__home_key_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__home_key_test_alert_title_did_you_press));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__home_key_test_alert_message_did_you_press));
                break;

            case 4002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__back_key_test_title));
                mDataProvider.setTestID(4002);
                mDataProvider.setDrawableID(R.drawable.sdk_back_key_middle);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__back_key_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__back_key_test_alert_title_did_you_press));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__back_key_test_alert_message_did_you_press));
                break;


            case 4003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__power_key_test_title));
                mDataProvider.setTestID(4003);
                mDataProvider.setDrawableID(R.drawable.sdk_lock_key_middle);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__power_key_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__power_key_test_alert_title_did_you_press));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__power_key_test_alert_message_did_you_press));
                break;

            case 4004:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__volume_key_test_title));
                mDataProvider.setTestID(4004);
                // The volume key entry uses a "no action" variant of its drawable as the starting
                // image. The other key cases use their plain "middle" images.
                mDataProvider.setDrawableID(R.drawable.sdk__volume_keys_middle_no_action);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__volume_key_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__volume_key_test_alert_title_did_you_press));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__volume_key_test_alert_message_did_you_press));
                break;

            case 4005:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__recent_app_key_test_title));
                mDataProvider.setTestID(4005);
                mDataProvider.setDrawableID(R.drawable.sdk_recent_apps_middle);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__recent_app_key_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__recent_app_key_test_alert_title_did_you_press));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__recent_app_key_test_alert_message_did_you_press));
                break;

            // Vibration entry. It passes an R.raw resource but does not set the Lottie flag, as do
            // the earpiece, headphone, loudspeaker and top speaker cases below.
            case 4008:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__vibration_test_title));
                mDataProvider.setTestID(4008);
                mDataProvider.setDrawableID(R.raw.vibrate_animation);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__vibration_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__vibration_test_alert_title_did_you_have_trouble));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__vibration_test_alert_message_did_you_have_trouble));
                break;

            // USB entry. It uses an animation and repeats the info text as the first instruction.
            // The confirm dialog asks whether a USB cable was connected.
            case 4009:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(4009);
                mDataProvider.setLottieImage(true);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__usb_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__usb_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__usb_test_executionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.usbportcheck);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__usb_test_alert_title_did_you_connect_usb));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__usb_test_alert_message_did_you_connect_usb));
                break;

            // Performance entry, the smallest in the switch. It sets only the ID, title, info text
            // and first instruction: no drawable, no Lottie flag, no dialogs and no permissions.
            case 4010:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(4010);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__performance_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__performance_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__performance_test_executionscreen_primaryinfo));
                break;

            // FM radio entry. The first instruction comes from the warehouse variant of the info
            // string. The headset-connect title and message are set for both the normal and the
            // warehouse fields, using the same two strings.
            case 4011:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(4011);
                mDataProvider.setLottieImage(true);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__fm_radio_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__fm_radio_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__fm_radio_test_executionscreen_primaryinfo_warehouse));
                mDataProvider.setDrawableID(R.raw.fmradio);
                mDataProvider.setPermissionCheckNeeded(true);
                // Declared without an initializer. Both branches assign it before setPermission,
                // as the compiler requires. On API 31 or higher it holds BLUETOOTH and
                // BLUETOOTH_CONNECT; below that, BLUETOOTH alone.
                String[] fmRadioPermission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    fmRadioPermission = new String[]{Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    fmRadioPermission = new String[]{Manifest.permission.BLUETOOTH};
                }
                mDataProvider.setPermission(fmRadioPermission);
                // The confirm dialog here is a not-available notice. Its message is a generic
                // feature-not-available string rather than one specific to this test.
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__fm_radio_test_alert_title_fm_not_available));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__generic_alert_message_feature_not_available));
                mDataProvider.setHeadsetConnectTitle(mContext.getString(R.string.sdk__fm_radio_test_alert_title_connect_headphone));
                mDataProvider.setHeadsetConnectMessage(mContext.getString(R.string.sdk__fm_radio_test_alert_message_connect_headphone));
                // These two setters get the same resources as the pair just above, so the normal
                // and warehouse headset prompts show identical text.
                mDataProvider.setHeadsetConnectTitleWarehouse(mContext.getString(R.string.sdk__fm_radio_test_alert_title_connect_headphone));
                mDataProvider.setHeadsetConnectMessageWarehouse(mContext.getString(R.string.sdk__fm_radio_test_alert_message_connect_headphone));
                break;

            // SD card entry. It sets an animation, info text and a matching first instruction, and
            // no dialogs or permissions.
            case 4013:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(4013);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.sd_card);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__sd_card_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__sd_card_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__sd_card_test_executionscreen_primaryinfo));
                break;

            // OTG entry. It has the same layout as the USB case: animation, repeated info text,
            // and a confirm dialog about connecting a USB device.
            case 4014:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(4014);
                mDataProvider.setLottieImage(true);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__otg_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__otg_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__otg_test_executionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.otg);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__otg_test_alert_title_did_you_connect_usb));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__otg_test_alert_message_did_you_connect_usb));
                break;

            // NFC entry. The confirm dialog asks whether an NFC tag was tapped. No permission list
            // is set.
            case 1007:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(1007);
                mDataProvider.setLottieImage(true);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__nfc_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__nfc_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__nfc_test_executionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.nfc);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__nfc_test_alert_title_did_you_have_tap_nfc_tag));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__nfc_test_alert_message_did_you_have_tap_nfc_tag));
                break;

            // Backlight entry. Case 2022 below sets the same strings except its title. Both use
            // this case's title resource as the confirm dialog heading, and neither sets a
            // drawable.
            case 4006:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__lcd_back_light_test_title));
                mDataProvider.setTestID(4006);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__lcd_back_light_test_executionscreen_primaryinfo));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__lcd_back_light_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__lcd_back_light_test_title));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__lcd_back_light_test_alert_message_did_you_have_trouble));
                break;

            case 2022:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__lcd_back_light_main_screen_test_title));
                mDataProvider.setTestID(2022);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__lcd_back_light_test_executionscreen_primaryinfo));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__lcd_back_light_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__lcd_back_light_test_title));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__lcd_back_light_test_alert_message_did_you_have_trouble));
                break;

            // Native back camera entry. It and case 8016 share the confirmation message resource
            // and take their low-battery message from the manual front camera resource. Neither
            // sets a permission list.
            case 8015:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__native_back_camera_test_title));
                mDataProvider.setTestID(8015);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.backcamera);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__native_back_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__native_back_camera_test_title));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__native_camera_test_alert_message_confirmation_dialog));
                // Only the camera, video and flash cases call the battery-check setters. Every
                // other entry leaves them untouched.
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__native_back_camera_test_title));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_camera_test_alert_message_low_battery));
                break;

            case 8016:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__native_front_camera_test_title));
                mDataProvider.setTestID(8016);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.frontcamera);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__native_front_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__native_front_camera_test_title));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__native_camera_test_alert_message_confirmation_dialog));
                // The front variant takes its low-battery heading from a main-screen title
                // resource. The back variant above reuses its own test title instead.
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_camera_test_alert_message_low_battery));
                break;

            // Multi camera entry. The permission list comes from BMSPermissionUtils for this ID.
            // No permission-check flag is set in this case.
            case 8009:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__multi_camera_test_title));
                mDataProvider.setTestID(8009);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.multi_camera);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__multi_camera_test_statusscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__multi_camera_test_alert_title));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__multi_camera_test_alert_message));
                // Declared here in the switch scope. Cases 2014, 2015, 8010, 8011, 8004, 8008,
                // 8007 and 8003 assign a new instance to this same variable. Case 2019 declares
                // its own perUtil instead.
                BMSPermissionUtils permissionUtils = new BMSPermissionUtils(mContext);
                // The ID is passed along with the Context, so the helper can return a different
                // array for each camera test. Its result goes straight to setPermission without a
                // check here.
                mDataProvider.setPermission(permissionUtils.getCameraPermissionArray(mContext, 8009));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__multi_camera_test_title));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_camera_test_alert_message_low_battery));
                break;

            // Auto multi camera entry. It sets only the ID, title, confirm dialog and Lottie flag:
            // no drawable ID, info text, permissions or battery dialog. It shares its confirm
            // message resource with case 8009.
            case 8022:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_multi_camera_test_title));
                mDataProvider.setTestID(8022);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__auto_multi_camera_test_alert_title));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__multi_camera_test_alert_message));
                mDataProvider.setLottieImage(true);
                break;

            // Auto fingerprint entry. It mirrors case 3010 with the auto-test strings and the same
            // animation, but has no confirm dialog.
            case 3017:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_fingerprint_test_title));
                mDataProvider.setTestID(3017);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_fingerprint_test_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.fingerprint);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_fingerprint_test_executionscreen_primaryinfo));
                mDataProvider.setSecondInstructionMessage(mContext.getString(R.string.sdk__auto_fingerprint_test_checking));
                mDataProvider.setPermissionCheckNeeded(true);
                // Reuses the variable declared in case 3010 and builds a fresh array here, so this
                // path works even though case 3010 never ran during this call.
                fingerPermission = new String[]{Manifest.permission.USE_FINGERPRINT};
                mDataProvider.setPermission(fingerPermission);
                break;

            // Auto focus entry. It asks for a literal CAMERA permission and sets a low-battery
            // dialog, but no drawable, Lottie flag or confirm dialog.
            case 8012:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_focus_test_title));
                mDataProvider.setTestID(8012);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_focus_test_executionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] autoFocusCameraPermission = new String[]{Manifest.permission.CAMERA};
                mDataProvider.setPermission(autoFocusCameraPermission);
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_focus_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_focus_test_alert_message_low_battery));
                break;

            // Front camera face detection entry. It uses an animation and a confirm dialog about
            // holding the phone, with its permission list supplied by the helper for this ID.
            case 2019:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__front_camera_main_screen_test_title));
                mDataProvider.setTestID(2019);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.frontcamera_face_detection_screen_open);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__front_camera_main_screen_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__front_camera_main_screen_test_alert_title_did_you_hold_the_phone));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__front_camera_main_screen_test_alert_message_did_you_hold_the_phone));
                mDataProvider.setPermissionCheckNeeded(true);
                BMSPermissionUtils perUtil = new BMSPermissionUtils(mContext);
                // Builds its own helper in a separate local rather than reusing permissionUtils.
                // The lookup is keyed by 2019 in the same way as the other helper calls.
                String[] cameraIdPermission = perUtil.getCameraPermissionArray(mContext, 2019);
                mDataProvider.setPermission(cameraIdPermission);
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__front_camera_main_screen_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__front_camera_main_screen_test_alert_message_low_battery));
                break;

            // Native front camera main screen entry. It is built like case 8016 but with
            // main-screen strings and animation, and it sets no permissions.
            case 2018:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_title));
                mDataProvider.setTestID(2018);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.frontcamera_screen_open);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_instructionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_title));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__native_camera_main_screen_test_alert_message_confirmation_dialog));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__native_front_camera_main_screen_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__native_camera_main_screen_test_alert_message_low_battery));
                break;

            // Manual front main camera entry. It reuses permissionUtils for the helper lookup, and
            // its confirm dialog asks about trouble judging image quality. It sets no drawable.
            case 2014:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__manual_front_main_camera_test_title));
                mDataProvider.setTestID(2014);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__manual_front_main_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                permissionUtils = new BMSPermissionUtils(mContext);
                mDataProvider.setPermission(permissionUtils.getCameraPermissionArray(mContext, 2014));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__manual_front_main_camera_test_alert_title_did_you_trouble_judging_quality));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__manual_front_main_camera_test_alert_message_did_you_trouble_judging_quality));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__manual_front_main_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_main_camera_test_alert_message_low_battery));
                break;

            // Auto front camera main screen entry. It sets the permission list before the check
            // flag, the reverse of the manual cases, and has no drawable or confirm dialog.
            case 2015:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_title));
                mDataProvider.setTestID(2015);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_executionscreen_primaryinfo));
                permissionUtils = new BMSPermissionUtils(mContext);
                mDataProvider.setPermission(permissionUtils.getCameraPermissionArray(mContext, 2015));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_front_camera_main_screen_test_alert_message_low_battery));
                break;

            // Back camera entry. It and case 8002 build a literal one-element CAMERA array instead
            // of asking BMSPermissionUtils, and both set an animation and a confirm dialog about
            // holding the phone.
            case 8001:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__back_camera_test_title));
                mDataProvider.setTestID(8001);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.backcamera);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__back_camera_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__back_camera_test_alert_title_did_you_hold_the_phone));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__back_camera_test_alert_message_did_you_hold_the_phone));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] backCameraPermission = new String[]{Manifest.permission.CAMERA};
                mDataProvider.setPermission(backCameraPermission);
                // The low-battery heading reuses the test title. The message comes from the manual
                // front camera resource, as in several other camera cases.
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__back_camera_test_title));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_camera_test_alert_message_low_battery));
                break;

            case 8002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__front_camera_test_title));
                mDataProvider.setTestID(8002);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.frontcamera);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__front_camera_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__front_camera_test_alert_title_did_you_hold_the_phone));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__front_camera_test_alert_message_did_you_hold_the_phone));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] FrontCameraPermission = new String[]{Manifest.permission.CAMERA};
                mDataProvider.setPermission(FrontCameraPermission);
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__front_camera_test_title));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__front_camera_test_alert_message_low_battery));
                break;

            // Manual back camera entry. Case 8011 below is identical apart from its front-camera
            // strings and ID. Both take their permission list from the helper and ask about
            // judging quality.
            case 8010:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__manual_back_camera_test_title));
                mDataProvider.setTestID(8010);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__manual_back_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                permissionUtils = new BMSPermissionUtils(mContext);
                mDataProvider.setPermission(permissionUtils.getCameraPermissionArray(mContext, 8010));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__manual_back_camera_test_alert_title_did_you_trouble_judging_quality));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__manual_back_camera_test_alert_message_did_you_trouble_judging_quality));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__manual_back_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_back_camera_test_alert_message_low_battery));
                break;

            case 8011:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__manual_front_camera_test_title));
                mDataProvider.setTestID(8011);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__manual_front_camera_test_instructionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                permissionUtils = new BMSPermissionUtils(mContext);
                mDataProvider.setPermission(permissionUtils.getCameraPermissionArray(mContext, 8011));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__manual_front_camera_test_alert_title_did_you_trouble_judging_quality));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__manual_front_camera_test_alert_message_did_you_trouble_judging_quality));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__manual_front_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_camera_test_alert_message_low_battery));
                break;

            // Auto front camera entry. Case 8003 below follows the same pattern for the back
            // camera: helper-supplied permissions and a low-battery dialog, with no drawable or
            // confirm dialog.
            case 8004:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_front_camera_test_title));
                mDataProvider.setTestID(8004);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_front_camera_test_executionscreen_primaryinfo));
                permissionUtils = new BMSPermissionUtils(mContext);
                mDataProvider.setPermission(permissionUtils.getCameraPermissionArray(mContext, 8004));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_front_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_front_camera_test_alert_message_low_battery));
                break;

            // Auto front video entry. It and case 8007 set an animation and helper-supplied
            // permissions, and reuse the title as the low-battery heading. Neither sets info text
            // or a confirm dialog.
            case 8008:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_front_video_test_title));
                mDataProvider.setTestID(8008);
                mDataProvider.setDrawableID(R.raw.autofrontvideo);
                mDataProvider.setPermissionCheckNeeded(true);
                permissionUtils = new BMSPermissionUtils(mContext);
                mDataProvider.setPermission(permissionUtils.getCameraPermissionArray(mContext, 8008));
                mDataProvider.setLottieImage(true);
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_front_video_test_title));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_camera_test_alert_message_low_battery));
                break;

            case 8007:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_back_video_test_title));
                mDataProvider.setTestID(8007);
                mDataProvider.setDrawableID(R.raw.autobackvideo);
                mDataProvider.setPermissionCheckNeeded(true);
                permissionUtils = new BMSPermissionUtils(mContext);
                mDataProvider.setPermission(permissionUtils.getCameraPermissionArray(mContext, 8007));
                mDataProvider.setLottieImage(true);
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_back_video_test_title));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__manual_front_camera_test_alert_message_low_battery));
                break;

            case 8003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_back_camera_test_title));
                mDataProvider.setTestID(8003);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_back_camera_test_executionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                permissionUtils = new BMSPermissionUtils(mContext);
                mDataProvider.setPermission(permissionUtils.getCameraPermissionArray(mContext, 8003));
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__auto_back_camera_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__auto_back_camera_test_alert_message_low_battery));
                break;

            // Front flash entry. It and case 8005 pass an inline CAMERA array and set both a
            // see-the-flash confirm dialog and a low-battery dialog.
            case 8006:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__front_camera_flash_test_title));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.frontflash);
                mDataProvider.setTestID(8006);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__front_camera_flash_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__front_camera_flash_test_title));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__front_camera_flash_test_alert_message_did_you_see_flash));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{Manifest.permission.CAMERA});
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__front_camera_flash_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__front_camera_flash_test_alert_message_low_battery));
                break;

            case 8005:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__back_camera_flash_test_title));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.backflash);
                mDataProvider.setTestID(8005);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__back_camera_flash_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__back_camera_flash_test_alert_title_did_you_see_flash));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__back_camera_flash_test_alert_message_did_you_see_flash));
                mDataProvider.setPermissionCheckNeeded(true);
                mDataProvider.setPermission(new String[]{Manifest.permission.CAMERA});
                mDataProvider.setBatterycheckdialogTitle(mContext.getString(R.string.sdk__back_camera_flash_test_alert_title_low_battery));
                mDataProvider.setBatterycheckdialogMessage(mContext.getString(R.string.sdk__back_camera_flash_test_alert_message_low_battery));
                break;

            // Earpiece entry. It picks its Bluetooth permissions by API level and adds a dialog
            // asking the user to remove a headset.
            case 5001:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__earpiece_test_title));
                mDataProvider.setTestID(5001);
                mDataProvider.setDrawableID(R.raw.earpiece);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__earpiece_test_executionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                // A null placeholder. Both branches below replace it, so the list given to
                // setPermission has one or two entries, never null.
                String[] earPiecePermission = null;
                // On API 31 or higher BLUETOOTH_CONNECT is appended. For example, API 33 yields
                // two entries and API 29 yields one.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    earPiecePermission = new String[]{Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    earPiecePermission = new String[]{Manifest.permission.BLUETOOTH};
                }
                mDataProvider.setPermission(earPiecePermission);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__earpiece_test_alert_title_did_you_have_a_problem_hearing));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__earpiece_test_alert_message_did_you_have_a_problem_hearing));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__earpiece_test_alert_message_remove_headset));
                break;

            // Headphone entry. It uses the same Bluetooth list as the earpiece case but sets
            // headset-connect texts, since this test needs a headset plugged in rather than
            // removed.
            case 5002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__headphone_test_title));
                mDataProvider.setTestID(5002);
                mDataProvider.setDrawableID(R.raw.headphones);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__headphone_test_executionscreen_primaryinfo));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] headPhonePermission = null;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    headPhonePermission = new String[]{Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    headPhonePermission = new String[]{Manifest.permission.BLUETOOTH};
                }
                mDataProvider.setPermission(headPhonePermission);
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__headphone_test_alert_title_did_you_have_a_problem_hearing));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__headphone_test_alert_message_did_you_have_a_problem_hearing));
                mDataProvider.setHeadsetConnectTitle(mContext.getString(R.string.sdk__generic_alert_title_connect_headphone));
                mDataProvider.setHeadsetConnectMessage(mContext.getString(R.string.sdk__generic_alert_message_connect_headphone));
                break;

            // Noise cancellation entry. RECORD_AUDIO comes first, followed by the Bluetooth
            // permissions for the API level, and there is a remove-headset dialog.
            case 5008:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__noise_cancellation_test_title));
                mDataProvider.setTestID(5008);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__noise_cancellation_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.noisecancelation);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__noise_cancellation_test_executionscreen_primaryinfo));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__noise_cancellation_test_alert_message_remove_headset));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] noiseCancellationPermission = null;
                // On API 31 or higher the list has three entries (RECORD_AUDIO, BLUETOOTH,
                // BLUETOOTH_CONNECT); below that it has two.
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    noiseCancellationPermission = new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    noiseCancellationPermission = new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH};
                }
                mDataProvider.setPermission(noiseCancellationPermission);
                break;

            // Auto receiver entry. It reuses the earpiece animation resource with the Lottie flag
            // set, repeats the instruction-screen string as the info text, and uses the same
            // RECORD_AUDIO plus Bluetooth pattern.
            case 5016:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__auto_receiver_test_title));
                mDataProvider.setTestID(5016);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__auto_receiver_instructionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.earpiece);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__auto_receiver_instructionscreen_primaryinfo));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__auto_receiver_test_alert_message_remove_headset));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] autoReceiverRecordingPermission = null;
                if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    autoReceiverRecordingPermission = new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    autoReceiverRecordingPermission = new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH};
                }
                mDataProvider.setPermission(autoReceiverRecordingPermission);
                break;

            // Microphone entry. Its permission setup depends on AppUtils.isHMS as well as on the
            // API level. When isHMS is false, this case sets neither the permission list nor the
            // check flag.
            case 5005:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__microphone_test_title));
                mDataProvider.setTestID(5005);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.microphone);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__microphone_test_executionscreen_primaryinfo));
                // A new AppUtils is built on each call to this case. Its answer decides which of
                // the two outcomes below the caller gets.
                AppUtils appUtils = new AppUtils(mContext);
                boolean isHms = appUtils.isHMS();
                // permissions are only requested up front on HMS devices
                if (isHms) {
                    mDataProvider.setPermissionCheckNeeded(true);
                    String[] microPhonePermission;
                    // Inside the HMS branch, the same API split as the other audio cases applies:
                    // three entries on 31 or higher, two below.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        microPhonePermission = new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.BLUETOOTH,
                                Manifest.permission.BLUETOOTH_CONNECT};
                    } else {
                        microPhonePermission = new String[]{Manifest.permission.RECORD_AUDIO,
                                Manifest.permission.BLUETOOTH};
                    }
                    mDataProvider.setPermission(microPhonePermission);
                }
                // These strings are set on both the HMS and non-HMS paths. The confirm dialog gets
                // a title here but no message.
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__microphone_test_alert_message_remove_headset));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__microphone_test_title));
                break;

            // Microphone recording entry. It uses the same arrays as the HMS branch of case 5005
            // but applies them on every device, and it likewise sets a confirm title without a
            // message.
            case 5007:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__microphone_recording_test_title));
                mDataProvider.setTestID(5007);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.microphone);
                mDataProvider.setPermissionCheckNeeded(true);
                String[] microPhoneRecordingPermission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    microPhoneRecordingPermission = new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    microPhoneRecordingPermission = new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH};
                }
                mDataProvider.setPermission(microPhoneRecordingPermission);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__microphone_recording_test_executionscreen_primaryinfo_recording));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__microphone_recording_test_title));
                break;

            // Two labels share one body. The if below records whichever of the two arrived, so
            // getBundleData(5009) returns the loudspeaker strings with test ID 5009.
            case 5006:
            case 5009:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__loudspeaker_test_title));
                // Any ID other than 5006 that reaches this body is recorded as 5009. A third label
                // added to this group would therefore be reported under 5009.
                if (testID == 5006)
                    mDataProvider.setTestID(5006);
                else
                    mDataProvider.setTestID(5009);
                mDataProvider.setDrawableID(R.raw.loudspeaker);
                mDataProvider.setPermissionCheckNeeded(true);
                String[] loudSpeakerPermission;
                // Only Bluetooth permissions, with no RECORD_AUDIO: two entries on API 31 or
                // higher, one below.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    loudSpeakerPermission = new String[]{Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    loudSpeakerPermission = new String[]{Manifest.permission.BLUETOOTH};
                }
                mDataProvider.setPermission(loudSpeakerPermission);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__loudspeaker_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__loudspeaker_test_alert_title_did_you_have_a_problem_hearing));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__loudspeaker_test_alert_message_did_you_have_a_problem_hearing));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__loudspeaker_test_alert_message_remove_headset));
                break;

            // Top speaker entry. It follows the loudspeaker pattern with its own strings and R.raw
            // resource, and does not set the Lottie flag.
            case 5015:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__top_speaker_test_title));
                mDataProvider.setTestID(5015);
                mDataProvider.setDrawableID(R.raw.sdk__top_speaker);
                mDataProvider.setPermissionCheckNeeded(true);
                String[] topSpeakerPermission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    topSpeakerPermission = new String[]{Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    topSpeakerPermission = new String[]{Manifest.permission.BLUETOOTH};
                }
                mDataProvider.setPermission(topSpeakerPermission);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__top_speaker_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__top_speaker_test_alert_title_did_you_have_a_problem_hearing));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__top_speaker_test_alert_message_did_you_have_a_problem_hearing));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__top_speaker_test_alert_message_remove_headset));
                break;

            // Speaker microphone entry. It uses an animation, repeats the info text as the first
            // instruction, sets a remove-headset dialog, and asks for RECORD_AUDIO plus Bluetooth
            // by API level.
            case 5003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__speaker_microphone_test_title));
                mDataProvider.setTestID(5003);
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__speaker_microphone_test_executionscreen_primaryinfo));
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.speakermic);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__speaker_microphone_test_executionscreen_primaryinfo));
                mDataProvider.setHeadsetRemoveTitle(mContext.getString(R.string.sdk__generic_alert_title_disconnect_headphone));
                mDataProvider.setHeadsetRemoveMessage(mContext.getString(R.string.sdk__speaker_microphone_test_alert_message_remove_headset));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] speakerMicrophonePermission;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    speakerMicrophonePermission = new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    speakerMicrophonePermission = new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH};
                }
                mDataProvider.setPermission(speakerMicrophonePermission);
                break;

            // Headset microphone entry. It sets the connect-headset title before the permissions
            // and the message after them, and gives the confirm dialog a title only.
            case 5004:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__headset_microphone_test_title));
                mDataProvider.setTestID(5004);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.headset_microphone);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__headset_microphone_test_executionscreen_primaryinfo));
                mDataProvider.setHeadsetConnectTitle(mContext.getString(R.string.sdk__generic_alert_title_connect_headphone));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] headsetMicropPhonePermission;
                // The same three-or-two entry split as the other recording cases, keyed on API
                // level 31.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    headsetMicropPhonePermission = new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.BLUETOOTH_CONNECT};
                } else {
                    headsetMicropPhonePermission = new String[]{Manifest.permission.RECORD_AUDIO,
                            Manifest.permission.BLUETOOTH};
                }
                mDataProvider.setPermission(headsetMicropPhonePermission);
                mDataProvider.setHeadsetConnectMessage(mContext.getString(R.string.sdk__generic_alert_message_connect_headphone));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__headset_microphone_test_title));
                break;

            // Charging entry. It uses an animation and a confirm dialog asking whether a cable was
            // connected. Case 6003 below does the same for a charging pad. Neither needs
            // permissions.
            case 6001:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__charging_test_title));
                mDataProvider.setTestID(6001);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.batterycharging);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__charging_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__charging_test_alert_title_did_you_connect_charging_cable));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__charging_test_alert_message_did_you_connect_charging_cable));
                break;

            case 6003:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__wireless_charging_test_title));
                mDataProvider.setTestID(6003);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.wirelesscharging);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__wireless_charging_test_executionscreen_primaryinfo));
                mDataProvider.setConfirmDialogTitle(mContext.getString(R.string.sdk__wireless_charging_test_alert_title_device_on_charger));
                mDataProvider.setConfirmDialogMessage(mContext.getString(R.string.sdk__wireless_charging_test_alert_message_did_you_place_your_device_on_charging_pad));
                break;
            // Battery temperature entry. It sets an animation and info text only, with no dialogs
            // or permissions.
            case 6002:
                mDataProvider = new DataProvider();
                mDataProvider.setTitle(mContext.getString(R.string.sdk__battery_temp_test_title));
                mDataProvider.setTestID(6002);
                mDataProvider.setLottieImage(true);
                mDataProvider.setDrawableID(R.raw.batterytempcheck);
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__battery_temp_test_executionscreen_primaryinfo));
                break;
            // GPS entry. It and case 7001 set a second instruction for the checking phase and ask
            // for fine then coarse location, the same pair as the Wi-Fi case.
            case 7002:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(7002);
                mDataProvider.setLottieImage(true);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__gps_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__gps_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__gps_test_executionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.gps);
                mDataProvider.setSecondInstructionMessage(mContext.getString(R.string.sdk__gps_test_checking));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] gpsPermission = {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                mDataProvider.setPermission(gpsPermission);
                break;
            case 7001:
                mDataProvider = new DataProvider();
                mDataProvider.setTestID(7001);
                mDataProvider.setLottieImage(true);
                mDataProvider.setTitle(mContext.getString(R.string.sdk__assisted_gps_test_title));
                mDataProvider.setInfoText(mContext.getString(R.string.sdk__assisted_gps_test_executionscreen_primaryinfo));
                mDataProvider.setFirstInstructionMessage(mContext.getString(R.string.sdk__assisted_gps_test_executionscreen_primaryinfo));
                mDataProvider.setDrawableID(R.raw.agps);
                mDataProvider.setSecondInstructionMessage(mContext.getString(R.string.sdk__assisted_gps_test_checking));
                mDataProvider.setPermissionCheckNeeded(true);
                String[] aGpsPermission = {Manifest.permission.ACCESS_FINE_LOCATION,
                        Manifest.permission.ACCESS_COARSE_LOCATION};
                mDataProvider.setPermission(aGpsPermission);
                break;
        }
        // Returns the object built by the matching case, or null for any ID without one. Because
        // the instance is new on every call, callers own it outright.
        return mDataProvider;
    }

}
