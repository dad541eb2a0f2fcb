/*
 * Turns a numeric test code into an Intent for the watch activity that hosts that test's fragment.
 * Each call logs the requested code, then a switch picks one of fifteen container activity classes
 * and builds the Intent against the stored Context. Every branch sets the same flags. NEW_TASK
 * lets the Intent be started from a non-activity Context. CLEAR_TOP with SINGLE_TOP brings a
 * running instance of the activity back to the top to receive the Intent, rather than stacking a
 * new copy. Codes not listed fall through the switch and leave the Intent null, so callers must
 * check before starting it.
 */
package com.pelritix.watch.providers;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.watch.ui.FragmentContainerBackKeyTestActivityWatch;
import com.pelritix.watch.ui.FragmentContainerBluetoothActivityWatch;
import com.pelritix.watch.ui.FragmentContainerCompassActivityWatch;
import com.pelritix.watch.ui.FragmentContainerGyroscopeTestActivityWatch;
import com.pelritix.watch.ui.FragmentContainerHeartRateSensorTestActivityWatch;
import com.pelritix.watch.ui.FragmentContainerHomeKeyTestActivityWatch;
import com.pelritix.watch.ui.FragmentContainerLCDColorTestActivityWatch;
import com.pelritix.watch.ui.FragmentContainerLcdBackLightTestActivityWatch;
import com.pelritix.watch.ui.FragmentContainerLoudSpeakerTestActivityWatch;
import com.pelritix.watch.ui.FragmentContainerPixelActivityWatch;
import com.pelritix.watch.ui.FragmentContainerSpeakerMicrophoneTestActivityWatch;
import com.pelritix.watch.ui.FragmentContainerTouchTestActivityWatch;
import com.pelritix.watch.ui.FragmentContainerVibrationActivityWatch;
import com.pelritix.watch.ui.FragmentContainerWifiActivityWatch;
import com.pelritix.watch.ui.FragmentContainerWirelessChargingActivityWatch;

public class TestsContainerProviderWatch {
    public static final String TAG = "TestsContainerProviderWatch";
    /**
     * Context given to the constructor; it is used both for logging and as the package context of
     * every Intent built here.
     */
    public Context mContext;

    public TestsContainerProviderWatch(Context context) {
        this.mContext = context;
    }


    /**
     * Method to get activity to load contained fragment
     *
     * @param testName Test name for which activity is required
     * @return Required Activity
     */
    public Intent getIntent(final int testName) {
        Intent intent = null;
            // Logged before the switch, so codes that match no case also appear in the log even
            // though they yield null.
            LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getIntent ", " screen name " + testName);


            // Each label is distinct and each branch ends in break, so exactly one branch runs per
            // matching code and the order of the cases does not matter.
            switch (testName) {
                case 1001:
                    intent = new Intent(mContext, FragmentContainerWifiActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 1002:
                    intent = new Intent(mContext, FragmentContainerBluetoothActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 2001:
                    intent = new Intent(mContext, FragmentContainerTouchTestActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 4001:
                    intent = new Intent(mContext, FragmentContainerHomeKeyTestActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 2006:
                    intent = new Intent(mContext, FragmentContainerPixelActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 4002:
                    intent = new Intent(mContext, FragmentContainerBackKeyTestActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 5003:
                    intent = new Intent(mContext, FragmentContainerSpeakerMicrophoneTestActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                // 2003 is also the test id that LCDColorSDKActivityWatch sets for itself. Here it
                // opens the LCD color container activity.
                case 2003:
                    intent = new Intent(mContext, FragmentContainerLCDColorTestActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 4006:
                    intent = new Intent(mContext, FragmentContainerLcdBackLightTestActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 5006:
                    intent = new Intent(mContext, FragmentContainerLoudSpeakerTestActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 3005:
                    intent = new Intent(mContext, FragmentContainerGyroscopeTestActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 6003:
                    intent = new Intent(mContext, FragmentContainerWirelessChargingActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                // 4008 and 5006 also have instruction fragments in
                // InstructionFragmentProviderWatch. Here they select the vibration and loudspeaker
                // container activities instead.
                case 4008:
                    intent = new Intent(mContext, FragmentContainerVibrationActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 3003:
                    intent = new Intent(mContext, FragmentContainerCompassActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
                case 3014:
                    intent = new Intent(mContext, FragmentContainerHeartRateSensorTestActivityWatch.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    break;
            }
        // Null when testName matched no case. Otherwise it is a new Intent on each call, so
        // callers can add extras without affecting later calls.
        return intent;
    }
}
