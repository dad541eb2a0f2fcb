/*
 * Picks the execution-screen fragment for a test ID and user type. Each case loads that test's
 * DataProvider through ExecutionDataProvider.getBundleData and, only when data exists, chooses
 * between a home-user fragment and a warehouse watch fragment. The final step attaches the data
 * under "extra_input_action", the key that FragmentWifiStatusScreenWatch reads back in
 * onCreateView. A null result means the ID is not handled here or it has no execution data.
 */
package com.pelritix.watch.providers;

import android.content.Context;
import android.os.Bundle;

import com.pelritix.fragment.FragmentAudioExecution;
import com.pelritix.fragment.FragmentAudioExecutionFOHSingleFileFlow;
import com.pelritix.fragment.FragmentCompassExecution;
import com.pelritix.fragment.FragmentConnectivitySetHomeUserExecution;
import com.pelritix.fragment.FragmentHomeKeyExecution;
import com.pelritix.fragment.FragmentKeySetExecution;
import com.pelritix.fragment.FragmentLcdBackLightExecution;
import com.pelritix.fragment.FragmentLogicClassSetOneFragmentExecution;
import com.pelritix.fragment.FragmentLogicSpeakerSetExecution;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.ExecutionDataProvider;
import com.pelritix.providers.JsonUtil;
import com.pelritix.util.AppUtils;
import com.pelritix.watch.fragment.execution.FragmentAudioExecutionWarehouseWatch;
import com.pelritix.watch.fragment.execution.FragmentBluetoothExecutionWarehouseWatch;
import com.pelritix.watch.fragment.execution.FragmentCompassExecutionWarehouseWatch;
import com.pelritix.watch.fragment.execution.FragmentHomeKeyExecutionWarehouseWatch;
import com.pelritix.watch.fragment.execution.FragmentKeySetExecutionWarehouseWatch;
import com.pelritix.watch.fragment.execution.FragmentLcdBackLightWarehouseExecutionWatch;
import com.pelritix.watch.fragment.execution.FragmentLogicClassSetOneExecutionWarehouseWatch;
import com.pelritix.watch.fragment.execution.FragmentLogicClassSetTwoExecutionWarehouseWatch;
import com.pelritix.watch.fragment.execution.FragmentLogicSpeakerSetExecutionWarehouseWatch;
import com.pelritix.watch.fragment.execution.FragmentVibrationExecutionWarehouseWatch;
import com.pelritix.watch.fragment.execution.FragmentWifiExecutionWareHouseWatch;

public class ExecutionFragmentProviderWatch {

    public static final String TAG ="ExecutionFragmentProviderWatch" ;
    public Context mContext;
    public AppUtils appUtils;
    public ExecutionFragmentProviderWatch(Context context) {
        this.mContext = context;
        appUtils = new AppUtils(this.mContext);
    }


    /**
     * Example: getFragment(5006, true) with multiple sounds disabled makes isSingleFileFlow true
     * and returns FragmentAudioExecutionFOHSingleFileFlow with the 5006 data bundled;
     * getFragment(9999, false) matches no case and returns null.
     */
    public ParentFragment getFragment(int testID,boolean isHomeUser){
        ParentFragment parentFragment = null;
        DataProvider bundledata = null;

        switch (testID) {
            // Home users get FragmentConnectivitySetHomeUserExecution for 1001, 1002 and 6003;
            // only the bundled data differs between those tests.
            case 1001:

                ExecutionDataProvider executionDataProviderWifi = new ExecutionDataProvider(mContext);
                bundledata = executionDataProviderWifi.getBundleData(testID);
                // With no data for the ID the fragment is never created, so parentFragment stays
                // null and the method returns null.
                if (bundledata != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentConnectivitySetHomeUserExecution();
                    } else {
                        parentFragment = new FragmentWifiExecutionWareHouseWatch();
                    }
                }
                break;

            case 1002:

                ExecutionDataProvider executionDataProvider = new ExecutionDataProvider(mContext);
                bundledata = executionDataProvider.getBundleData(testID);
                if (bundledata != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentConnectivitySetHomeUserExecution();
                    } else {
                        parentFragment = new FragmentBluetoothExecutionWarehouseWatch();
                    }
                }
                break;

            case 3003:
                ExecutionDataProvider magnetExecutionDataProvider = new ExecutionDataProvider(mContext);
                bundledata = magnetExecutionDataProvider.getBundleData(testID);
                if ( bundledata != null ) {
                    if ( isHomeUser ) {
                       parentFragment = new FragmentCompassExecution();
                    } else {
                        parentFragment = new FragmentCompassExecutionWarehouseWatch();
                    }
                }
                break;

            // 3005 falls through to 3014, so both IDs share the same pair of fragments and load
            // their own data by testID.
            case 3005:
                case 3014:
                    ExecutionDataProvider executionDataProviderLight = new ExecutionDataProvider(mContext);
                    bundledata = executionDataProviderLight.getBundleData(testID);
                    if (bundledata != null) {
                        if (isHomeUser) {
                            parentFragment = new FragmentLogicClassSetOneFragmentExecution();
                        } else {
                            parentFragment = new FragmentLogicClassSetTwoExecutionWarehouseWatch();
                        }
                    }
                    break;

            case 4006:

                ExecutionDataProvider executionDataProviderLcd = new ExecutionDataProvider(mContext);
                bundledata = executionDataProviderLcd.getBundleData(testID);
                if (bundledata != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentLcdBackLightExecution();
                    } else {
                        parentFragment = new FragmentLcdBackLightWarehouseExecutionWatch();
                    }
                }
                break;
            case 4001:
                ExecutionDataProvider executionDataProviderHome = new ExecutionDataProvider(mContext);
                bundledata = executionDataProviderHome.getBundleData(testID);
                if (bundledata != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentHomeKeyExecution();
                    } else {
                        parentFragment = new FragmentHomeKeyExecutionWarehouseWatch();
                    }
                }
                break;
            case 4002:
                ExecutionDataProvider executionDataProviderVolume = new ExecutionDataProvider(mContext);
                bundledata = executionDataProviderVolume.getBundleData(testID);
                if (bundledata != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentKeySetExecution();
                    } else {
                        parentFragment = new FragmentKeySetExecutionWarehouseWatch();
                    }
                }
                break;
            case 5006:
                ExecutionDataProvider executionDataProviderAudio = new ExecutionDataProvider(mContext);
                bundledata = executionDataProviderAudio.getBundleData(testID);
                if (bundledata != null) {
                    if (isHomeUser) {
                        // Home-user audio uses the single-file flow unless JsonUtil enables
                        // multiple sounds for this test ID.
                        parentFragment = (isSingleFileFlow(testID)) ? new FragmentAudioExecutionFOHSingleFileFlow() : new FragmentAudioExecution();
                    } else {
                        parentFragment = new FragmentAudioExecutionWarehouseWatch();
                    }
                }
                break;
            // Home users get FragmentLogicSpeakerSetExecution here, the same class used for 5003;
            // only warehouse users get a vibration-specific fragment.
            case 4008:
                    ExecutionDataProvider executionDataProviderVibration = new ExecutionDataProvider(mContext);
                    bundledata = executionDataProviderVibration.getBundleData(testID);
                    if (bundledata != null) {
                        if (isHomeUser) {
                            parentFragment = new FragmentLogicSpeakerSetExecution();
                        } else {
                            parentFragment = new FragmentVibrationExecutionWarehouseWatch();
                        }
                    }
                    break;
            case 5003:

                    ExecutionDataProvider executionDataProviderSpeaker = new ExecutionDataProvider(mContext);
                    bundledata = executionDataProviderSpeaker.getBundleData(testID);
                    if (bundledata != null) {
                        if (isHomeUser) {
                            parentFragment = new FragmentLogicSpeakerSetExecution();
                        } else {
                            parentFragment = new FragmentLogicSpeakerSetExecutionWarehouseWatch();
                        }
                    }
                    break;
            case 6003:
                    ExecutionDataProvider connectivityExecution = new ExecutionDataProvider(mContext);
                    bundledata = connectivityExecution.getBundleData(testID);
                    if (bundledata != null) {
                        if (isHomeUser) {
                            parentFragment = new FragmentConnectivitySetHomeUserExecution();
                        } else {
                            parentFragment = new FragmentLogicClassSetOneExecutionWarehouseWatch();
                        }
                    }
                    break;


        }
        // Arguments are attached only when both a fragment and its data exist; otherwise null is
        // returned.
        if (parentFragment != null && bundledata != null){
            Bundle bundle = new Bundle();
            // A fresh Bundle is set on the new fragment, so each call hands out its own arguments.
            bundle.putParcelable("extra_input_action",bundledata);
            parentFragment.setArguments(bundle);
        } else {
            parentFragment = null;
        }

        return parentFragment;
    }

    /**
     * True when JsonUtil reports multiple sounds disabled for the given test, which selects the
     * single-file audio fragment.
     */
    public final boolean isSingleFileFlow(int testId){
        JsonUtil jsonUtil = new JsonUtil();
        return !jsonUtil.isMultipleSoundEnable(mContext,testId);
    }
}
