/*
 * Turns an integer screen code into an Intent that starts one activity in com.pelritix.ui. A
 * caller builds the provider with a Context and then calls getIntent once for each screen it wants
 * to open. The stored Context is passed to the logger and is also the package source for each
 * Intent. Most codes get the same four launch flags, so an existing instance is reused and brought
 * forward. Thirteen codes in the 2009–2022 range get no flags. Five codes choose between two
 * activity classes by asking JsonUtil.isBOHMode at call time, and any code without a case yields
 * null.
 */
package com.pelritix.providers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.ui.BackgroundTestActivity;
import com.pelritix.ui.FragmentContainerAccelerometerTestActivity;
import com.pelritix.ui.FragmentContainerAgpsActivity;
import com.pelritix.ui.FragmentContainerAgpsNeutralActivity;
import com.pelritix.ui.FragmentContainerAssistedQuickCheckActivity;
import com.pelritix.ui.FragmentContainerAutoBackCameraActivity;
import com.pelritix.ui.FragmentContainerAutoBackVideoActivity;
import com.pelritix.ui.FragmentContainerAutoFocusActivity;
import com.pelritix.ui.FragmentContainerAutoFrontBackCameraTestActivity;
import com.pelritix.ui.FragmentContainerAutoFrontBackVideoTestActivity;
import com.pelritix.ui.FragmentContainerAutoFrontCamMainScreenActivity;
import com.pelritix.ui.FragmentContainerAutoFrontCameraActivity;
import com.pelritix.ui.FragmentContainerAutoFrontVideoActivity;
import com.pelritix.ui.FragmentContainerAutoFrontVideoMainScreenActivity;
import com.pelritix.ui.FragmentContainerAutoMultiCameraTestActivity;
import com.pelritix.ui.FragmentContainerAutoReceiverTestActivity;
import com.pelritix.ui.FragmentContainerAutoRotationActivity;
import com.pelritix.ui.FragmentContainerBackCameraActivity;
import com.pelritix.ui.FragmentContainerBackCameraFlashTestActivity;
import com.pelritix.ui.FragmentContainerBackDeviceActivity;
import com.pelritix.ui.FragmentContainerBackKeyTestActivity;
import com.pelritix.ui.FragmentContainerBarometerTestActivity;
import com.pelritix.ui.FragmentContainerBatteryChargingActivity;
import com.pelritix.ui.FragmentContainerBatteryTempActivity;
import com.pelritix.ui.FragmentContainerBluetoothActivity;
import com.pelritix.ui.FragmentContainerCompassActivity;
import com.pelritix.ui.FragmentContainerDragTestActivity;
import com.pelritix.ui.FragmentContainerDragTestMainScreenActivity;
import com.pelritix.ui.FragmentContainerEarpieceTestActivity;
import com.pelritix.ui.FragmentContainerFMRadioActivity;
import com.pelritix.ui.FragmentContainerFaceIdTestActivity;
import com.pelritix.ui.FragmentContainerFingerprintActivity;
import com.pelritix.ui.FragmentContainerFrontCameraFaceDetectionMainScreenActivity;
import com.pelritix.ui.FragmentContainerFrontCameraFlashTestActivity;
import com.pelritix.ui.FragmentContainerFrontCameraTestActivity;
import com.pelritix.ui.FragmentContainerGpsActivity;
import com.pelritix.ui.FragmentContainerGyroscopeTestActivity;
import com.pelritix.ui.FragmentContainerHallSensorTestActivity;
import com.pelritix.ui.FragmentContainerHeadphoneTestActivity;
import com.pelritix.ui.FragmentContainerHeadsetMicrophoneTestActivity;
import com.pelritix.ui.FragmentContainerHeartRateSensorTestActivity;
import com.pelritix.ui.FragmentContainerHomeKeyTestActivity;
import com.pelritix.ui.FragmentContainerInfraredTestActivity;
import com.pelritix.ui.FragmentContainerIrisActivity;
import com.pelritix.ui.FragmentContainerLCDColorMainScreenActivity;
import com.pelritix.ui.FragmentContainerLCDColorTestActivity;
import com.pelritix.ui.FragmentContainerLcdBackLightMainScreenTestActivity;
import com.pelritix.ui.FragmentContainerLcdBackLightTestActivity;
import com.pelritix.ui.FragmentContainerLightSensorTestActivity;
import com.pelritix.ui.FragmentContainerLiveCallOneActivity;
import com.pelritix.ui.FragmentContainerLiveCallTwoActivity;
import com.pelritix.ui.FragmentContainerLoudSpeakerDummyTestActivity;
import com.pelritix.ui.FragmentContainerLoudSpeakerTestActivity;
import com.pelritix.ui.FragmentContainerMagnetometerTestActivity;
import com.pelritix.ui.FragmentContainerMainScreenGroupActivity;
import com.pelritix.ui.FragmentContainerManualBackCameraActivity;
import com.pelritix.ui.FragmentContainerManualBackVideoActivity;
import com.pelritix.ui.FragmentContainerManualFrontCameraActivity;
import com.pelritix.ui.FragmentContainerManualFrontCameraMainScreenActivity;
import com.pelritix.ui.FragmentContainerManualFrontVideoActivity;
import com.pelritix.ui.FragmentContainerManualFrontVideoMainScreenActivity;
import com.pelritix.ui.FragmentContainerMicrophoneRecordingActivity;
import com.pelritix.ui.FragmentContainerMicrophoneTestActivity;
import com.pelritix.ui.FragmentContainerMobileDataActivity;
import com.pelritix.ui.FragmentContainerMultiCameraActivity;
import com.pelritix.ui.FragmentContainerMultiCameraActivityBOH;
import com.pelritix.ui.FragmentContainerMultiTouchMainScreenActivity;
import com.pelritix.ui.FragmentContainerMultiTouchTestActivity;
import com.pelritix.ui.FragmentContainerNFCTestActivity;
import com.pelritix.ui.FragmentContainerNativeBackCameraActivity;
import com.pelritix.ui.FragmentContainerNativeBackCameraActivityBOH;
import com.pelritix.ui.FragmentContainerNativeFrontCameraActivity;
import com.pelritix.ui.FragmentContainerNativeFrontCameraActivityBOH;
import com.pelritix.ui.FragmentContainerNativeFrontCameraMainScreenActivity;
import com.pelritix.ui.FragmentContainerNativeFrontCameraMainScreenActivityBOH;
import com.pelritix.ui.FragmentContainerNeutralFaceIdTestActivity;
import com.pelritix.ui.FragmentContainerNoiseCancellatonTestActivity;
import com.pelritix.ui.FragmentContainerOTGTestActivity;
import com.pelritix.ui.FragmentContainerPerformanceTestActivity;
import com.pelritix.ui.FragmentContainerPixelActivity;
import com.pelritix.ui.FragmentContainerPixelDummyTestActivity;
import com.pelritix.ui.FragmentContainerPixelMainScreenActivity;
import com.pelritix.ui.FragmentContainerPowerKeyTestActivity;
import com.pelritix.ui.FragmentContainerProximityActivity;
import com.pelritix.ui.FragmentContainerRecentKeyTestActivity;
import com.pelritix.ui.FragmentContainerSDCardTestActivity;
import com.pelritix.ui.FragmentContainerSPenTestActivity;
import com.pelritix.ui.FragmentContainerScreenCrackDetectionTest;
import com.pelritix.ui.FragmentContainerScreenCrackDetectionTestMainScreen;
import com.pelritix.ui.FragmentContainerSignal1Activity;
import com.pelritix.ui.FragmentContainerSignal2Activity;
import com.pelritix.ui.FragmentContainerSpeakerMicrophoneTestActivity;
import com.pelritix.ui.FragmentContainerStressTestActivity;
import com.pelritix.ui.FragmentContainerTopSpeakerTestActivity;
import com.pelritix.ui.FragmentContainerTouchMainScreenActivity;
import com.pelritix.ui.FragmentContainerTouchSpeakerMicTestActivity;
import com.pelritix.ui.FragmentContainerTouchTestActivity;
import com.pelritix.ui.FragmentContainerUsbActivity;
import com.pelritix.ui.FragmentContainerVibrationActivity;
import com.pelritix.ui.FragmentContainerVolumeActivity;
import com.pelritix.ui.FragmentContainerVolumeAutoBackCameraTestActivity;
import com.pelritix.ui.FragmentContainerWifiActivity;
import com.pelritix.ui.FragmentContainerWirelessChargingActivity;
import com.pelritix.ui.QuickCheckBOHActivity;
import com.pelritix.ui.QuickCheckFOHActivity;

/**
 * Holds no state except the Context, so one instance can serve any number of getIntent calls. It
 * only builds Intents. Calling startActivity, and checking for null before doing so, is left to
 * the caller.
 */
public class TestsContainerProvider {
    /**
     * Passed as the tag argument to LoggerSDK on every getIntent call, so this class's log lines
     * can be filtered by it; renaming it changes those log entries.
     */
    public static final String TAG = "TestsContainerProvider";

    /**
     * Public and non-final, so other code may replace it between calls. Every Intent built
     * afterwards takes its package from whichever Context is stored here at that moment. It must
     * be non-null before a case runs, because new Intent(Context, Class) reads the package name
     * from it and throws a NullPointerException on null.
     */
    public Context mContext;

    /**
     * Stores the given Context without a copy or a check. That Context stays referenced for as
     * long as this provider object is reachable.
     */
    public TestsContainerProvider(Context context) {
        this.mContext = context;
    }

    /**
     * Looks the code up in one switch and returns a newly built Intent, or null when no case
     * matches. Each call creates a separate Intent, so a caller may add extras without affecting
     * later calls. Example: getIntent(1001) returns an Intent for FragmentContainerWifiActivity
     * with the four flags. getIntent(2009) returns one for
     * FragmentContainerTouchMainScreenActivity with no flags. getIntent(3008) returns null.
     */
    public Intent getIntent(int screenNuber) {
        // Starts as null and stays null for any code without a case, because the switch has no
        // default branch. Callers must test the result before handing it to startActivity, which
        // fails on a null Intent.
        Intent intent = null;
        // Logs at INFO level before the lookup, so codes that match nothing are logged too. The
        // number is appended to the message text; for example, code 8009 produces " screen name
        // 8009".
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getIntent ", " screen name "+screenNuber);
        // Cases match by value, not by position, so the entries out of numeric order behave
        // exactly as if sorted: 3019 before 3010, 5009 before 5007, and 20001 and 20002 before
        // 5015. Each case value must stay unique or the class will not compile. Codes fall into
        // blocks by thousands from 1000 to 10000, plus 20001, 20002 and 30001.
        switch (screenNuber) {
            // The 1000 block runs without gaps from 1001 to 1008, and every code in it opens one
            // fixed class with the four flags; 1009 and above in this range return null.
            case 1001: {
                intent = new Intent(mContext, FragmentContainerWifiActivity.class);
                // How the four flags work together: NEW_TASK lets the Intent be started from a
                // Context that is not an Activity, such as an application Context. CLEAR_TOP
                // together with SINGLE_TOP means that if this activity already runs in the target
                // task, the activities above it are finished. The existing instance then receives
                // the Intent through onNewIntent instead of a new instance being created. setFlags
                // replaces any flags already on the Intent rather than adding to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                // The break stops control from falling through into the next case, which would
                // overwrite intent with that case's target class and flags. Every case in this
                // switch ends with one.
                break;
            }

            case 1002: {
                intent = new Intent(mContext, FragmentContainerBluetoothActivity.class);
                // Cases 1002–1008 repeat this shape. A new code added anywhere in the switch needs
                // four things: its own case label, a new Intent naming the target class, the flag
                // line if reuse and non-Activity starts are wanted, and a break.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 1003: {
                intent = new Intent(mContext, FragmentContainerMobileDataActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 1004: {
                intent = new Intent(mContext, FragmentContainerSignal1Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 1005: {
                intent = new Intent(mContext, FragmentContainerSignal2Activity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 1006: {
                intent = new Intent(mContext, FragmentContainerLiveCallOneActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 1007: {
                intent = new Intent(mContext, FragmentContainerNFCTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 1008: {
                intent = new Intent(mContext, FragmentContainerLiveCallTwoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // The 2000 block runs without gaps from 2001 to 2022, but flags differ inside it.
            // 2001–2008 and 2013 set the four flags, while the other thirteen codes set none.
            case 2001: {
                intent = new Intent(mContext, FragmentContainerTouchTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 2002: {
                intent = new Intent(mContext, FragmentContainerScreenCrackDetectionTest.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 2003: {
                intent = new Intent(mContext, FragmentContainerLCDColorTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 2004: {
                intent = new Intent(mContext, FragmentContainerMultiTouchTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 2005: {
                intent = new Intent(mContext, FragmentContainerDragTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 2006: {
                intent = new Intent(mContext, FragmentContainerPixelActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 2007: {
                intent = new Intent(mContext, FragmentContainerPixelDummyTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 2008: {
                intent = new Intent(mContext, FragmentContainerSPenTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // First of the thirteen unflagged codes, 2009–2012 and 2014–2022. Without NEW_TASK,
            // this Intent can only be started from an Activity Context, since Android requires
            // that flag for starts from any other Context. An existing instance is also not
            // brought back, so each start can push a new activity unless the manifest launch mode
            // for the class says otherwise.
            case 2009: {
                intent = new Intent(mContext, FragmentContainerTouchMainScreenActivity.class);
                break;
            }

            // Because no flags are set, two successive starts with code 2010 can create two
            // separate instances of this class. Code 2004 opens a different class and sets flags,
            // so starting it twice would reuse one instance.
            case 2010: {
                intent = new Intent(mContext, FragmentContainerMultiTouchMainScreenActivity.class);
                break;
            }

            case 2011: {
                // Code 2011 opens a class distinct from the one for 2002. Only 2002 is flagged, so
                // the two codes behave differently when their activity is already open or when the
                // caller is not an Activity.
                intent = new Intent(mContext, FragmentContainerScreenCrackDetectionTestMainScreen.class);
                break;
            }

            case 2012: {
                intent = new Intent(mContext, FragmentContainerLCDColorMainScreenActivity.class);
                break;
            }

            // 2013 sits inside the unflagged 2009–2022 run but sets the four flags, so unlike its
            // neighbours it can be started from any Context and reuses a running instance. Check
            // this exception before changing flags across the whole range.
            case 2013: {
                intent = new Intent(mContext, FragmentContainerBackDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 2014: {
                intent = new Intent(mContext, FragmentContainerManualFrontCameraMainScreenActivity.class);
                break;
            }

            case 2015: {
                intent = new Intent(mContext, FragmentContainerAutoFrontCamMainScreenActivity.class);
                break;
            }

            case 2016: {
                intent = new Intent(mContext, FragmentContainerAutoFrontVideoMainScreenActivity.class);
                break;
            }

            case 2017: {
                intent = new Intent(mContext, FragmentContainerManualFrontVideoMainScreenActivity.class);
                break;
            }

            // The only unflagged code with a branch. isBOHMode is asked on every call with a new
            // JsonUtil, and its answer is not cached here, so two calls with 2018 can open
            // different classes if that answer changes between them. A true result selects the BOH
            // class, false the other, and neither branch sets flags.
            case 2018: {
                if (new JsonUtil().isBOHMode(mContext)) {
                    intent = new Intent(mContext, FragmentContainerNativeFrontCameraMainScreenActivityBOH.class);
                } else {
                    intent = new Intent(mContext, FragmentContainerNativeFrontCameraMainScreenActivity.class);
                }
                break;
            }

            case 2019: {
                intent = new Intent(mContext, FragmentContainerFrontCameraFaceDetectionMainScreenActivity.class);
                break;
            }

            case 2020: {
                intent = new Intent(mContext, FragmentContainerPixelMainScreenActivity.class);
                break;
            }

            case 2021: {
                intent = new Intent(mContext, FragmentContainerDragTestMainScreenActivity.class);
                break;
            }

            case 2022: {
                intent = new Intent(mContext, FragmentContainerLcdBackLightMainScreenTestActivity.class);
                break;
            }

            // The 3000 block has cases for 3001–3007, 3009–3011, 3013–3015 and 3019. Codes 3008,
            // 3012 and 3016–3018 fall past every case and return null.
            case 3001: {
                intent = new Intent(mContext, FragmentContainerAccelerometerTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 3002: {
                intent = new Intent(mContext, FragmentContainerProximityActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 3003: {
                intent = new Intent(mContext, FragmentContainerCompassActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 3004: {
                intent = new Intent(mContext, FragmentContainerLightSensorTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 3005: {
                intent = new Intent(mContext, FragmentContainerGyroscopeTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 3006: {
                intent = new Intent(mContext, FragmentContainerMagnetometerTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 3007: {
                intent = new Intent(mContext, FragmentContainerBarometerTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 3009: {
                intent = new Intent(mContext, FragmentContainerFaceIdTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            // Placed between 3009 and 3010 in the source, but it is matched only by its own value
            // 3019. Its class differs from the one 3009 opens, and both get the same four flags.
            case 3019: {
                intent = new Intent(mContext, FragmentContainerNeutralFaceIdTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 3010: {
                intent = new Intent(mContext, FragmentContainerFingerprintActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 3011: {
                intent = new Intent(mContext, FragmentContainerInfraredTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 3013: {
                intent = new Intent(mContext, FragmentContainerHallSensorTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 3014: {
                intent = new Intent(mContext, FragmentContainerHeartRateSensorTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 3015: {
                intent = new Intent(mContext, FragmentContainerIrisActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // The 4000 block covers 4001–4006 and 4008–4014, each opening one class with the four
            // flags. getIntent(4007) has no case and returns null.
            case 4001: {
                intent = new Intent(mContext, FragmentContainerHomeKeyTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 4002: {
                intent = new Intent(mContext, FragmentContainerBackKeyTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 4003: {
                intent = new Intent(mContext, FragmentContainerPowerKeyTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            // Code 4004 opens FragmentContainerVolumeActivity. It is separate from 20002, which
            // opens FragmentContainerVolumeAutoBackCameraTestActivity, so changing one mapping
            // leaves the other untouched.
            case 4004: {
                intent = new Intent(mContext, FragmentContainerVolumeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 4005: {
                intent = new Intent(mContext, FragmentContainerRecentKeyTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 4006: {
                intent = new Intent(mContext, FragmentContainerLcdBackLightTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 4008: {
                intent = new Intent(mContext, FragmentContainerVibrationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 4009: {
                intent = new Intent(mContext, FragmentContainerUsbActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 4010: {
                intent = new Intent(mContext, FragmentContainerPerformanceTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 4011: {
                intent = new Intent(mContext, FragmentContainerFMRadioActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 4012: {
                intent = new Intent(mContext, FragmentContainerAutoRotationActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 4013: {
                intent = new Intent(mContext, FragmentContainerSDCardTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 4014: {
                intent = new Intent(mContext, FragmentContainerOTGTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // In the 5000 range, cases exist for 5001–5009, 5015 and 5016. Codes 5010–5014 return
            // null.
            case 5001: {
                intent = new Intent(mContext, FragmentContainerEarpieceTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 5002: {
                intent = new Intent(mContext, FragmentContainerHeadphoneTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 5003: {
                intent = new Intent(mContext, FragmentContainerSpeakerMicrophoneTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 5004: {
                intent = new Intent(mContext, FragmentContainerHeadsetMicrophoneTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 5005: {
                intent = new Intent(mContext, FragmentContainerMicrophoneTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 5006: {
                intent = new Intent(mContext, FragmentContainerLoudSpeakerTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // Written before 5007 and 5008 but matched by value, so its position has no effect. It
            // opens a class distinct from the one for 5006.
            case 5009: {
                intent = new Intent(mContext, FragmentContainerLoudSpeakerDummyTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 5007: {
                intent = new Intent(mContext, FragmentContainerMicrophoneRecordingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 5008: {
                intent = new Intent(mContext, FragmentContainerNoiseCancellatonTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // The five-digit codes 20001 and 20002 sit among the 5000 cases. An int switch
            // compares values only, so where they appear in the source has no effect, and any new
            // five-digit code must still differ from every existing label.
            case 20001: {
                intent = new Intent(mContext, FragmentContainerTouchSpeakerMicTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 20002: {
                intent = new Intent(mContext, FragmentContainerVolumeAutoBackCameraTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 5015: {
                intent = new Intent(mContext, FragmentContainerTopSpeakerTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // 5016 is the last code of the 5000 range with a case; 5017 and higher up to 5999
            // return null.
            case 5016: {
                intent = new Intent(mContext, FragmentContainerAutoReceiverTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // The 6000 and 7000 blocks are contiguous (6001–6003 and 7001–7003), and each code
            // there is a plain class-plus-flags mapping with no mode check.
            case 6001: {
                intent = new Intent(mContext, FragmentContainerBatteryChargingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 6002: {
                intent = new Intent(mContext, FragmentContainerBatteryTempActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 6003: {
                intent = new Intent(mContext, FragmentContainerWirelessChargingActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 7001: {
                intent = new Intent(mContext, FragmentContainerAgpsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 7002: {
                intent = new Intent(mContext, FragmentContainerGpsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 7003: {
                intent = new Intent(mContext, FragmentContainerAgpsNeutralActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            // The 8000 block holds 19 codes: 8001–8016 plus 8018, 8019 and 8022. Codes 8017, 8020
            // and 8021 return null. Three of these codes, 8009, 8015 and 8016, choose their class
            // through isBOHMode.
            case 8001: {
                intent = new Intent(mContext, FragmentContainerBackCameraActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 8002: {
                intent = new Intent(mContext, FragmentContainerFrontCameraTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 8003: {
                intent = new Intent(mContext, FragmentContainerAutoBackCameraActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 8004: {
                intent = new Intent(mContext, FragmentContainerAutoFrontCameraActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 8005: {
                intent = new Intent(mContext, FragmentContainerBackCameraFlashTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 8006: {
                intent = new Intent(mContext, FragmentContainerFrontCameraFlashTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 8007: {
                intent = new Intent(mContext, FragmentContainerAutoBackVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 8008: {
                intent = new Intent(mContext, FragmentContainerAutoFrontVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // Unlike 2018, the branch here only chooses the class. setFlags runs after the
            // if/else, so both classes get the same four flags. Moving setFlags into one branch
            // would leave the other class unflagged.
            case 8009: {
                if (new JsonUtil().isBOHMode(mContext)) {
                    intent = new Intent(mContext, FragmentContainerMultiCameraActivityBOH.class);
                } else {
                    intent = new Intent(mContext, FragmentContainerMultiCameraActivity.class);
                }
                // This line must stay after the if/else. Before it, intent is still null and
                // setFlags would throw a NullPointerException.
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
            case 8010: {
                intent = new Intent(mContext, FragmentContainerManualBackCameraActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 8011: {
                intent = new Intent(mContext, FragmentContainerManualFrontCameraActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 8012: {
                intent = new Intent(mContext, FragmentContainerAutoFocusActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 8013: {
                intent = new Intent(mContext, FragmentContainerManualBackVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 8014: {
                intent = new Intent(mContext, FragmentContainerManualFrontVideoActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // 8015 and 8016 each make their own isBOHMode call with a new JsonUtil. If the answer
            // changes between two getIntent calls, one call can get the BOH variant for 8015 and
            // the other the non-BOH variant for 8016.
            case 8015: {
                if (new JsonUtil().isBOHMode(mContext)) {
                    intent = new Intent(mContext, FragmentContainerNativeBackCameraActivityBOH.class);
                } else {
                    intent = new Intent(mContext, FragmentContainerNativeBackCameraActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }


            // Same shape as 8015: the class is chosen first, then the common flags are applied to
            // whichever Intent was built.
            case 8016: {
                if (new JsonUtil().isBOHMode(mContext)) {
                    intent = new Intent(mContext, FragmentContainerNativeFrontCameraActivityBOH.class);
                } else {
                    intent = new Intent(mContext, FragmentContainerNativeFrontCameraActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // 8018, 8019 and 8022 are plain mappings with no mode check, placed after the gap at
            // 8017.
            case 8018: {
                intent = new Intent(mContext, FragmentContainerAutoFrontBackCameraTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 8019: {
                intent = new Intent(mContext, FragmentContainerAutoFrontBackVideoTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 8022: {
                intent = new Intent(mContext, FragmentContainerAutoMultiCameraTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // 9001 is the only code in its thousand block; 9002 through 9999 return null.
            case 9001: {
                intent = new Intent(mContext, FragmentContainerStressTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // The fifth mode-dependent code. A true result gives QuickCheckBOHActivity and false
            // gives QuickCheckFOHActivity, and both receive the four flags set after the branch.
            case 10001: {
                if (new JsonUtil().isBOHMode(mContext)) {
                    intent = new Intent(mContext, QuickCheckBOHActivity.class);
                } else {
                    intent = new Intent(mContext, QuickCheckFOHActivity.class);
                }
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            case 10002: {
                intent = new Intent(mContext, FragmentContainerAssistedQuickCheckActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // Uses the same flags as most codes. If BackgroundTestActivity is already running in
            // the target task, the Intent goes to that instance's onNewIntent and no new instance
            // is made.
            case 10003: {
                intent = new Intent(mContext, BackgroundTestActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }

            // Highest code handled. Any larger number, and any zero or negative number, falls past
            // every case and leaves intent null.
            case 30001: {
                intent = new Intent(mContext, FragmentContainerMainScreenGroupActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                break;
            }
        }

        // Returns the Intent as built, carrying no extras. Callers add any data they need and must
        // handle null for codes with no case.
        return intent;
    }

}
