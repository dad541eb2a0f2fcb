/*
 * Maps a numeric screen ID to an Intent for the Activity that hosts that screen, and manages one
 * broadcast receiver registration on the same Context. getIntent groups many IDs onto a few
 * container Activities and returns null for any ID it does not list, so each caller has to check
 * the result before starting it. The Context given to the constructor is both the package context
 * of every Intent and the owner of the receiver registration.
 */
package com.pelritix.providers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.ui.BackgroundTestActivity;
import com.pelritix.ui.FragmentContainerAgpsNeutralActivity;
import com.pelritix.ui.FragmentContainerAssistedQuickCheckActivity;
import com.pelritix.ui.FragmentContainerAutoRotationActivity;
import com.pelritix.ui.FragmentContainerBackCameraActivity;
import com.pelritix.ui.FragmentContainerBackDeviceActivity;
import com.pelritix.ui.FragmentContainerBackKeyTestActivity;
import com.pelritix.ui.FragmentContainerFMRadioActivity;
import com.pelritix.ui.FragmentContainerLightSensorTestActivity;
import com.pelritix.ui.FragmentContainerLiveCallOneActivity;
import com.pelritix.ui.FragmentContainerManualBackCameraActivity;
import com.pelritix.ui.FragmentContainerNativeBackCameraActivity;
import com.pelritix.ui.FragmentContainerQuickCheckActivityFOH;
import com.pelritix.ui.FragmentContainerSPenTestActivity;
import com.pelritix.ui.FragmentContainerScreenCrackDetectionTest;

public class ContainerProvider {
    public Context mContext;
    public final static String TAG = "ContainerProvider";
    /**
     * Holds the most recent receiver so the next registration call can unregister it first; it is
     * null until the first call.
     */
    private BroadcastReceiver mirrorTestV2CompleteReceiver;


    public ContainerProvider(Context mContext) {
        this.mContext = mContext;
    }


    /**
     * Logs the requested ID, then picks the target Activity purely by switch. IDs in one group of
     * cases all get the same Activity with no extras. For example, 3009 and 20001 both return an
     * Intent for FragmentContainerAutoRotationActivity.
     */
    public Intent getIntent(int screenID) {
        LoggerSDK.getInstance().log(mContext, Log.INFO, TAG, "getIntent ", " screen name " + screenID);
        switch (screenID) {
            case 1006:
            case 1008:
                return new Intent(mContext, FragmentContainerLiveCallOneActivity.class);

            case 1007:
            case 2001:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 2009:
            case 2010:
            case 2012:
            case 3009:
            case 3015:
            case 3019:
            case 4012:
            case 8007:
            case 8008:
            case 8013:
            case 8014:
            case 9001:
            case 20001:
            case 20002:
                return new Intent(mContext, FragmentContainerAutoRotationActivity.class);

            // The only case that sets flags. CLEAR_TOP with SINGLE_TOP reuses an already running
            // FragmentContainerBackDeviceActivity and delivers the new Intent to it, instead of
            // stacking a second instance. NEW_TASK lets the Intent start from a Context that is
            // not an Activity.
            case 2013:
                Intent intent = new Intent(mContext, FragmentContainerBackDeviceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                return intent;

            case 1001:
            case 1002:
            case 1003:
            case 1004:
            case 1005:
            case 3001:
            case 3002:
            case 3003:
            case 3004:
            case 3005:
            case 3006:
            case 3007:
            case 3010:
            case 3011:
            case 3013:
            case 3014:
            case 4008:
            case 4009:
            case 4010:
            case 4013:
            case 4014:
            case 5001:
            case 5002:
            case 5003:
            case 5004:
            case 5005:
            case 5006:
            case 5007:
            case 5008:
            case 5009:
            case 6001:
            case 6002:
            case 6003:
            case 7001:
            case 7002:
            case 8005:
            case 8006:
            case 8012:
                return new Intent(mContext, FragmentContainerLightSensorTestActivity.class);

            case 2002:
                return new Intent(mContext, FragmentContainerScreenCrackDetectionTest.class);

            case 2008:
                return new Intent(mContext, FragmentContainerSPenTestActivity.class);

            case 4001:
            case 4003:
            case 4005:
            case 8001:
            case 8002:
                return new Intent(mContext, FragmentContainerBackCameraActivity.class);

            case 4002:
            case 4004:
                return new Intent(mContext, FragmentContainerBackKeyTestActivity.class);

            case 8003:
            case 8004:
            case 8010:
            case 8011:
                return new Intent(mContext, FragmentContainerManualBackCameraActivity.class);

            case 7003:
                return new Intent(mContext, FragmentContainerAgpsNeutralActivity.class);

            case 4006:
            case 4011:
                return new Intent(mContext, FragmentContainerFMRadioActivity.class);
            case 10001:
                return new Intent(mContext, FragmentContainerQuickCheckActivityFOH.class);
            case 10002:
                return new Intent(mContext, FragmentContainerAssistedQuickCheckActivity.class);
            case 10003:
                return new Intent(mContext, BackgroundTestActivity.class);

            case 8009:
            case 8015:
            case 8016:
                return new Intent(mContext, FragmentContainerNativeBackCameraActivity.class);
            // Any ID not listed, including 0 and negative values, ends here and yields null rather
            // than an exception.
            default:
                return null;
        }
    }

    /**
     * Registers a fresh receiver on mContext every time it is called, first unregistering the
     * one from any earlier call, so only one registration stays active.
     */
    public final void registerMirrorTestBroadcastReceiver() {
        // unregisterReceiver throws IllegalArgumentException if that receiver is no longer
        // registered on mContext. The field must therefore not keep pointing at a receiver that
        // was removed by other means.
        if (mirrorTestV2CompleteReceiver != null) {
            mContext.unregisterReceiver(mirrorTestV2CompleteReceiver);
        }
        mirrorTestV2CompleteReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
            }
        };

        // The filter holds a single action, so only broadcasts carrying exactly that action string
        // reach the receiver.
        IntentFilter filter_mirrorTest = new IntentFilter("com.blancco.devicehealth.com.pelritix.mirrortestv2.complete");
        mContext.registerReceiver(mirrorTestV2CompleteReceiver, filter_mirrorTest);
    }
}
