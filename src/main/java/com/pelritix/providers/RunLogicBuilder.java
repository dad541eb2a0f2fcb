/*
 * Maps numeric test IDs to TestClass holders whose behaviour field holds a newly built test object
 * bound to the stored Context. A caller builds a RunLogicBuilder with a Context. It then calls
 * getTestClass for the full set of tests, or getTestClassForQuickCheck for the four quick-check
 * IDs, which hands an install-mode flag to the tests that accept it. Both methods log the
 * requested ID, switch over it, and return null when no case assigns a holder, so callers must
 * check the result. Each call builds new objects and nothing is cached between calls.
 */
package com.pelritix.providers;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.testlogic.AGpsTest;
import com.pelritix.testlogic.AutoReceiverTest;
import com.pelritix.testlogic.BackCameraFlash;
import com.pelritix.testlogic.BarometerTest;
import com.pelritix.testlogic.BatteryChargingTest;
import com.pelritix.testlogic.BluetoothTest;
import com.pelritix.testlogic.FrontCameraFlash;
import com.pelritix.testlogic.GpsTest;
import com.pelritix.testlogic.GyroscopeTest;
import com.pelritix.testlogic.HallSensorTest;
import com.pelritix.testlogic.HeadphoneTest;
import com.pelritix.testlogic.HeadsetMicrophone;
import com.pelritix.testlogic.HeartRateSensorTest;
import com.pelritix.testlogic.InfraredTest;
import com.pelritix.testlogic.LightSensorTest;
import com.pelritix.testlogic.Loudspeaker;
import com.pelritix.testlogic.MagnetometerTest;
import com.pelritix.testlogic.MicrophoneRecording;
import com.pelritix.testlogic.MobileData;
import com.pelritix.testlogic.NoiseCancellation;
import com.pelritix.testlogic.OTGTest;
import com.pelritix.testlogic.ProximityTest;
import com.pelritix.testlogic.ReceiverTest;
import com.pelritix.testlogic.SDCard;
import com.pelritix.testlogic.SimSignalTest;
import com.pelritix.testlogic.SimSignalTestLowerVersion;
import com.pelritix.testlogic.SimSignalTestOldVersion;
import com.pelritix.testlogic.SpeakerMicrophoneTest;
import com.pelritix.testlogic.TestClass;
import com.pelritix.testlogic.TopSpeaker;
import com.pelritix.testlogic.UsbTest;
import com.pelritix.testlogic.Vibration;
import com.pelritix.testlogic.WifiTest;
import com.pelritix.testlogic.WirelessChargingTest;
import com.pelritix.util.AppUtils;

/**
 * class for adapting run logic builder to build respective test class for testing
 */
public class RunLogicBuilder {
    /**
     * Log tag used by both lookup methods when they report the requested test ID.
     */
    public static final String TAG = "RunLogicBuilder";
    /**
     * Context passed to every test constructor, to AppUtils and to the logger; it is public and
     * not final, so reassigning it changes the Context given to tests built afterwards.
     */
    public Context mContext;

    /**
     * Stores the Context as given; every later lookup uses it.
     */
    public RunLogicBuilder(Context context) {
        this.mContext = context;
    }

    /**
     * Method that gets the test class for the given test
     *
     * @param testID Integer indicating the test
     * @param isInstallMode not used by this method
     * @return returns test class parameters, or null for an unknown test
     */
    public TestClass getTestClass(int testID, boolean isInstallMode) {
        // Remains null unless a case below assigns it, which is how an unknown ID becomes a null
        // return.
        TestClass testClass = null;
        // Logged before the switch, so unknown IDs are recorded too; the method label reads the
        // same as in the quick-check method.
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getTestClass ", " Run logic testID " + testID);
        switch (testID) {
            case 1004:
                testClass = new TestClass();
                // The SIM test class is chosen by platform level: API 31 (S) and up uses
                // SimSignalTest, API 24 (N) to 30 uses SimSignalTestLowerVersion, and anything
                // older uses SimSignalTestOldVersion. For example, ID 1004 on an API 29 device
                // yields SimSignalTestLowerVersion(mContext, 1).
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    testClass.behaviour = new SimSignalTest(mContext, 1);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    testClass.behaviour = new SimSignalTestLowerVersion(mContext, 1);
                } else {
                    testClass.behaviour = new SimSignalTestOldVersion(mContext, 1);
                }
                break;
            case 1005:
                testClass = new TestClass();
                // Same version branching as ID 1004, but the second constructor argument is 2
                // instead of 1.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    testClass.behaviour = new SimSignalTest(mContext, 2);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    testClass.behaviour = new SimSignalTestLowerVersion(mContext, 2);
                } else {
                    testClass.behaviour = new SimSignalTestOldVersion(mContext, 2);
                }
                break;
            case 7002:
                testClass = new TestClass();
                testClass.behaviour = new GpsTest(mContext);
                break;
            case 7001:
                // ID 7001 is the only case that can leave the holder null: when isGMS() returns
                // false, no TestClass is created and the caller gets null, just as for an unknown
                // ID.
                AppUtils appUtils = new AppUtils(mContext);
                if (appUtils.isGMS()) {
                    testClass = new TestClass();
                    testClass.behaviour = new AGpsTest(mContext);
                }
                break;
            case 3004:
                testClass = new TestClass();
                testClass.behaviour = new LightSensorTest(mContext);
                break;
            case 3007:
                testClass = new TestClass();
                testClass.behaviour = new BarometerTest(mContext);
                break;
            case 8005:
                testClass = new TestClass();
                testClass.behaviour = new BackCameraFlash(mContext);
                break;
            case 8006:
                testClass = new TestClass();
                testClass.behaviour = new FrontCameraFlash(mContext);
                break;
            case 4009:
                testClass = new TestClass();

                testClass.behaviour = new UsbTest(mContext);
                break;
            case 3013:
                testClass = new TestClass();
                testClass.behaviour = new HallSensorTest(mContext);
                break;
            case 1001:
                testClass = new TestClass();
                testClass.behaviour = new WifiTest(mContext);
                break;
            case 4013:
                testClass = new TestClass();
                testClass.behaviour = new SDCard(mContext);
                break;
            case 5016:
                testClass = new TestClass();
                testClass.behaviour = new AutoReceiverTest(mContext);
                break;
            case 1002:
                testClass = new TestClass();
                testClass.behaviour = new BluetoothTest(mContext);
                break;
            case 6001:
                testClass = new TestClass();
                testClass.behaviour = new BatteryChargingTest(mContext);
                break;
            case 6003:
                testClass = new TestClass();
                testClass.behaviour = new WirelessChargingTest(mContext);
                break;
            case 4014:
                testClass = new TestClass();
                testClass.behaviour = new OTGTest(mContext);
                break;
            case 3006:
                testClass = new TestClass();
                testClass.behaviour = new MagnetometerTest(mContext);
                break;
            case 3005:
                testClass = new TestClass();
                testClass.behaviour = new GyroscopeTest(mContext);
                break;
            case 3002:
                testClass = new TestClass();
                testClass.behaviour = new ProximityTest(mContext);
                break;
            case 3014:
                testClass = new TestClass();
                testClass.behaviour = new HeartRateSensorTest(mContext);
                break;
            case 3011:
                testClass = new TestClass();
                testClass.behaviour = new InfraredTest(mContext);
                break;
            case 1003:
                testClass = new TestClass();
                testClass.behaviour = new MobileData(mContext);
                break;
            case 4008:
                testClass = new TestClass();
                testClass.behaviour = new Vibration(mContext);
                break;
            case 5002:
                testClass = new TestClass();
                testClass.behaviour = new HeadphoneTest(mContext);
                break;
            case 5003:
                testClass = new TestClass();
                testClass.behaviour = new SpeakerMicrophoneTest(mContext);
                break;
            case 5004:
                testClass = new TestClass();
                testClass.behaviour = new HeadsetMicrophone(mContext);
                break;
            case 5007:
                testClass = new TestClass();
                testClass.behaviour = new MicrophoneRecording(mContext);
                break;
            case 5015:
                testClass = new TestClass();
                // TopSpeaker also receives the test ID itself, which here is always 5015.
                testClass.behaviour = new TopSpeaker(mContext, testID);
                break;
            // IDs 5006 and 5009 fall through to one Loudspeaker construction, and the actual ID is
            // passed in, so each built test still carries the ID that was requested.
            case 5006:
            case 5009:
                testClass = new TestClass();
                testClass.behaviour = new Loudspeaker(mContext, testID);
                break;
            case 5001:
                testClass = new TestClass();
                testClass.behaviour = new ReceiverTest(mContext);
                break;
            case 5008:
                testClass = new TestClass();
                testClass.behaviour = new NoiseCancellation(mContext);
                break;
        }

        // Null for an ID with no case, and for 7001 when isGMS() is false.
        return testClass;
    }

    /**
     * Method that get test class for quick check test
     *
     * @param testID Integer indicating the test
     * @param isInstallMode flag passed on to the created test
     * @return returns test class parameters, or null for an unknown test
     */
    public TestClass getTestClassForQuickCheck(int testID, boolean isInstallMode) {
        // Only IDs 1004, 1005, 5003 and 5008 are handled here; any other ID returns null, even if
        // getTestClass supports it.
        TestClass testClass = null;
        // Uses the same log label as getTestClass, so log lines alone do not show which lookup was
        // called.
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getTestClass ", " Run logic testID " + testID);
        switch (testID) {

            case 1004:
                testClass = new TestClass();
                // The version split matches getTestClass, but the SIM tests for API 24 and up also
                // receive isInstallMode. Below API 24 the two-argument SimSignalTestOldVersion is
                // used and the flag is not passed on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    testClass.behaviour = new SimSignalTest(mContext, 1, isInstallMode);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    testClass.behaviour = new SimSignalTestLowerVersion(mContext, 1, isInstallMode);
                } else {
                    testClass.behaviour = new SimSignalTestOldVersion(mContext, 1);
                }
                break;
            case 1005:
                testClass = new TestClass();
                // Same as ID 1004, with second argument 2; again, isInstallMode reaches only the
                // API 24 and later variants.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    testClass.behaviour = new SimSignalTest(mContext, 2, isInstallMode);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    testClass.behaviour = new SimSignalTestLowerVersion(mContext, 2, isInstallMode);
                } else {
                    testClass.behaviour = new SimSignalTestOldVersion(mContext, 2);
                }
                break;
            case 5003:
                testClass = new TestClass();
                // Uses the constructor that takes isInstallMode, unlike the one-argument form that
                // getTestClass uses for the same ID.
                testClass.behaviour = new SpeakerMicrophoneTest(mContext, isInstallMode);
                break;
            case 5008:
                testClass = new TestClass();
                // As with ID 5003, the install-mode flag is passed to NoiseCancellation here but
                // not in getTestClass.
                testClass.behaviour = new NoiseCancellation(mContext, isInstallMode);
                break;

        }
        // Null for any ID outside the four handled cases.
        return testClass;
    }
}
