/*
 * Maps a numeric test code to the fragment that runs that test, with the test's input data already
 * attached. Each getFragment call first asks ExecutionDataProvider for the DataProvider of that
 * code and builds nothing when none comes back. Otherwise it picks one ParentFragment subclass and
 * stores the data in it as a Parcelable argument. Most codes choose the subclass by the isHomeUser
 * flag; some camera codes use the BOH mode from JsonUtil, and the auto and manual camera codes
 * match the stored market name, Build.MANUFACTURER and Build.MODEL against device lists in
 * LibConstants. A three-argument overload covers only codes 2014, 8010 and 8011, and
 * isSingleFileFlow lets the audio codes branch on the multiple-sound setting.
 */
package com.pelritix.providers;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.pelritix.common.LoggerSDK;
import com.pelritix.fragment.FragAutoMultiCameraHomeUser;
import com.pelritix.fragment.FragAutoMultiCameraWarehouse;
import com.pelritix.fragment.FragmentAccelerometerExecution;
import com.pelritix.fragment.FragmentAccelerometerExecutionWarehouse;
import com.pelritix.fragment.FragmentAudioExecution;
import com.pelritix.fragment.FragmentAudioExecutionFOHSingleFileFlow;
import com.pelritix.fragment.FragmentAudioExecutionWarehouse;
import com.pelritix.fragment.FragmentAudioMicrophoneSetExecution;
import com.pelritix.fragment.FragmentAudioMicrophoneSetExecutionWarehouse;
import com.pelritix.fragment.FragmentAutoCameraOldApiExecution;
import com.pelritix.fragment.FragmentAutoCameraXSetExecution;
import com.pelritix.fragment.FragmentAutoFingerprintExecution;
import com.pelritix.fragment.FragmentAutoFingerprintExecutionWarehouse;
import com.pelritix.fragment.FragmentAutoFocusCameraXExecution;
import com.pelritix.fragment.FragmentAutoFocusExecution;
import com.pelritix.fragment.FragmentAutoFrontCameraOldApiExecution;
import com.pelritix.fragment.FragmentAutoFrontCameraXSetExecution;
import com.pelritix.fragment.FragmentAutoReceiverExeWarehouse;
import com.pelritix.fragment.FragmentAutoReceiverExecution;
import com.pelritix.fragment.FragmentBatteryTempExecution;
import com.pelritix.fragment.FragmentBluetoothExecutionWarehouse;
import com.pelritix.fragment.FragmentCameraFaceDetectionExecution;
import com.pelritix.fragment.FragmentCameraFaceDetectionExecutionWarehouse;
import com.pelritix.fragment.FragmentCameraFlashExecution;
import com.pelritix.fragment.FragmentCameraFlashExecutionWarehouse;
import com.pelritix.fragment.FragmentCarrierSignalCheckExecutionWareHouse;
import com.pelritix.fragment.FragmentCarrierSignalExecutionHomeUser;
import com.pelritix.fragment.FragmentCompassExecution;
import com.pelritix.fragment.FragmentCompassExecutionWarehouse;
import com.pelritix.fragment.FragmentConnectivitySetHomeUserExecution;
import com.pelritix.fragment.FragmentFMRadioExecution;
import com.pelritix.fragment.FragmentFMRadioExecutionWarehouse;
import com.pelritix.fragment.FragmentFingerprintExecution;
import com.pelritix.fragment.FragmentFingerprintExecutionWarehouse;
import com.pelritix.fragment.FragmentHeadsetMicrophoneExecution;
import com.pelritix.fragment.FragmentHeadsetMicrophoneExecutionWarehouse;
import com.pelritix.fragment.FragmentHomeKeyExecution;
import com.pelritix.fragment.FragmentHomeKeyExecutionWarehouse;
import com.pelritix.fragment.FragmentInfraredExecution;
import com.pelritix.fragment.FragmentInfraredExecutionWarehouse;
import com.pelritix.fragment.FragmentKeySetExecution;
import com.pelritix.fragment.FragmentKeySetExecutionWarehouse;
import com.pelritix.fragment.FragmentLcdBackLightExecution;
import com.pelritix.fragment.FragmentLcdBackLightWarehouseExecution;
import com.pelritix.fragment.FragmentLiveCall2Execution;
import com.pelritix.fragment.FragmentLiveCallExecution;
import com.pelritix.fragment.FragmentLocationExecutionWarehouse;
import com.pelritix.fragment.FragmentLogicClassSetOneExecutionWarehouse;
import com.pelritix.fragment.FragmentLogicClassSetOneFragmentExecution;
import com.pelritix.fragment.FragmentLogicClassSetTwoExecutionWarehouse;
import com.pelritix.fragment.FragmentLogicSpeakerSetExecution;
import com.pelritix.fragment.FragmentLogicSpeakerSetExecutionWarehouse;
import com.pelritix.fragment.FragmentManualBackCameraExecution;
import com.pelritix.fragment.FragmentManualBackCameraTestStatusWarehouse;
import com.pelritix.fragment.FragmentManualCameraExecutionUserSelection;
import com.pelritix.fragment.FragmentManualCameraFOH;
import com.pelritix.fragment.FragmentManualCameraOldAPIExecution;
import com.pelritix.fragment.FragmentManualFrontCameraMainScreenBOH;
import com.pelritix.fragment.FragmentManualFrontCameraMainScreenFOH;
import com.pelritix.fragment.FragmentMobileDataExecutionWarehouse;
import com.pelritix.fragment.FragmentMultiCameraTestExecution;
import com.pelritix.fragment.FragmentMultiCameraTestExecutionOld;
import com.pelritix.fragment.FragmentMultiCameraTestExecutionWarehouse;
import com.pelritix.fragment.FragmentNativeBackCameraExecutionBoh;
import com.pelritix.fragment.FragmentNativeCameraTestExecution;
import com.pelritix.fragment.FragmentPerformanceExecution;
import com.pelritix.fragment.FragmentPowerKeyExecution;
import com.pelritix.fragment.FragmentPowerKeyExecutionWarehouse;
import com.pelritix.fragment.FragmentRecentAppKeyExecution;
import com.pelritix.fragment.FragmentRecentAppKeyExecutionWarehouse;
import com.pelritix.fragment.FragmentSdCardExecution;
import com.pelritix.fragment.FragmentVibrationExecutionWarehouse;
import com.pelritix.fragment.FragmentWifiExecutionWareHouse;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.util.AppUtils;
import com.pelritix.util.LibConstants;

/**
 * One instance can serve any number of getFragment calls. Each call builds its own
 * ExecutionDataProvider, JsonUtil and AppUtils from mContext, so nothing computed for one test
 * code carries over to the next call or the next code.
 */
public class ExecutionFragmentProvider {
    public static final String TAG = "ExecutionFragmentProvider";

    /**
     * Set by the constructor and handed to every ExecutionDataProvider, JsonUtil and AppUtils
     * created in getFragment and isSingleFileFlow. The field is public, so it can be replaced
     * later, and every call made after that uses the new context.
     */
    public Context mContext;
    public AppUtils appUtils;

    /**
     * Only stores the context and creates an AppUtils for it; no test data, preference or device
     * list is read until getFragment runs.
     */
    public ExecutionFragmentProvider(Context context) {
        this.mContext = context;
        appUtils = new AppUtils(mContext);
    }

    /**
     * Returns the execution fragment for the given test code, or null when the code is unknown
     * or no input data is available for it.
     */
    public ParentFragment getFragment(int testID, boolean isHomeUser) {
        DataProvider dataProvider;
        // Starts as null and is replaced only once a case has non-null data. An unknown code and a
        // code without data therefore both end with this null being returned.
        ParentFragment parentFragment = null;
        // A new Bundle is made inside each case that has data, and it holds exactly one entry.
        Bundle bundle;

        // Codes that share a fragment choice are grouped into one case. Every case follows the
        // same order: fetch the data, return null if it is missing, choose the fragment class,
        // then attach the data. A code with no case falls straight to the final return with null
        // and never calls ExecutionDataProvider.
        switch (testID) {
            case 2014:
                // The data lookup comes before any fragment is built, so no fragment is ever
                // created without its arguments. A null result means this test has no input, and
                // the method returns null instead of a fragment.
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    // For this code isHomeUser is not read. The mode that JsonUtil reads through
                    // the context alone picks the BOH or FOH front-camera screen.
                    if (new JsonUtil().isBOHMode(mContext)) {
                        parentFragment = new FragmentManualFrontCameraMainScreenBOH();
                    } else {
                        parentFragment = new FragmentManualFrontCameraMainScreenFOH();
                    }
                    // Each call builds its own Bundle, so two fragments returned for the same code
                    // never share one argument object.
                    bundle = new Bundle();
                    // Every case stores the data under this same key. A fragment class used by
                    // several codes therefore finds its input under one name, whichever code chose
                    // it.
                    bundle.putParcelable("extra_input_action", dataProvider);
                    // The arguments are attached here, before the caller adds the fragment,
                    // because Fragment.setArguments fails once the fragment has been added and its
                    // state saved.
                    parentFragment.setArguments(bundle);
                } else {
                    // This early return gives the same null result as breaking out of the switch;
                    // it only skips the remaining steps of the case. The same holds for every
                    // matching else branch below.
                    return parentFragment;
                }
                break;
            // Auto front-camera codes. The camera API is chosen from device properties alone;
            // neither isHomeUser nor BOH mode is read.
            case 2015:
            case 8004:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    // A fresh AppUtils reads the stored market name. When the preference is absent
                    // the value is "NA", and that value goes through the same list lookups as a
                    // real name.
                    String marketName = new AppUtils(mContext).getPrefString("MARKET_NAME", "NA");
                    // Logs the market name that drives the lookup below, so a camera choice can be
                    // traced back to the stored value.
                    LoggerSDK.getInstance().debugIssue("ActivityIntentBuilder getIntent marketName" + marketName);
                    // Any one match selects the old camera API: market name first, then
                    // manufacturer. The manufacturer is lowercased before the lookup, the same
                    // as in the back-camera branch, so it matches lowercase make list entries.
                    if (LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(marketName.trim()) || LibConstants.list_of_old_camera_api_supported_devices_with_make.contains(Build.MANUFACTURER.toLowerCase())) {
                        parentFragment = new FragmentAutoFrontCameraOldApiExecution();
                    } else {
                        // Reached only when neither the market name nor the manufacturer matched.
                        // Build.MODEL is looked up exactly as reported, with no trimming or case
                        // change, so a model entry must match letter for letter. Example: market
                        // name not listed, manufacturer not listed, model listed gives the old-API
                        // fragment; none listed gives FragmentAutoFrontCameraXSetExecution.
                        if (LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL)) {
                            parentFragment = new FragmentAutoFrontCameraOldApiExecution();
                        } else {
                            parentFragment = new FragmentAutoFrontCameraXSetExecution();
                        }
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            // Auto-focus code. Unlike the auto front and back camera codes, this case does not
            // check the manufacturer list, so only a listed market name or a listed model selects
            // FragmentAutoFocusExecution.
            case 8012:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    String marketName = new AppUtils(mContext).getPrefString("MARKET_NAME", "NA");
                    LoggerSDK.getInstance().debugIssue("ActivityIntentBuilder getIntent marketName" + marketName);
                    // The lookup uses the trimmed market name, so leading or trailing spaces in
                    // the stored preference do not stop a match, while the log line above prints
                    // the value untrimmed. Example: a stored name with a trailing space still
                    // matches its list entry.
                    if (LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(marketName.trim())) {
                        parentFragment = new FragmentAutoFocusExecution();
                    } else {
                        if (LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL)) {
                            parentFragment = new FragmentAutoFocusExecution();
                        } else {
                            parentFragment = new FragmentAutoFocusCameraXExecution();
                        }
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            // Auto back-camera code. It uses the same three device checks, in the same order, as
            // codes 2015 and 8004, but chooses between the back-camera fragments.
            case 8003:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    String marketName = new AppUtils(mContext).getPrefString("MARKET_NAME", "NA");
                    LoggerSDK.getInstance().debugIssue("ActivityIntentBuilder getIntent marketName" + marketName);
                    // The manufacturer is lowercased before the lookup here. This branch therefore
                    // matches only lowercase entries in the make list, as the front-camera
                    // branch above does.
                    if (LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(marketName.trim()) || LibConstants.list_of_old_camera_api_supported_devices_with_make.contains(Build.MANUFACTURER.toLowerCase())) {
                        parentFragment = new FragmentAutoCameraOldApiExecution();
                    } else {
                        if (LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL)) {
                            parentFragment = new FragmentAutoCameraOldApiExecution();
                        } else {
                            parentFragment = new FragmentAutoCameraXSetExecution();
                        }
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            // Manual camera codes. Only the market name and the model are checked here, not the
            // manufacturer. A listed device gets FragmentManualCameraOldAPIExecution in both
            // modes. For an unlisted device, the BOH mode from JsonUtil picks the fallback.
            // Example: FOH mode gives FragmentManualCameraFOH, and BOH mode on the same device
            // gives FragmentManualBackCameraExecution.
            case 8010:
            case 8011:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (new JsonUtil().isBOHMode(mContext)) {
                        String marketName = new AppUtils(mContext).getPrefString("MARKET_NAME", "NA");
                        LoggerSDK.getInstance().debugIssue("ActivityIntentBuilder getIntent marketName" + marketName);
                        if (LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(marketName.trim())) {
                            parentFragment = new FragmentManualCameraOldAPIExecution();
                        } else if (LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL)) {
                            parentFragment = new FragmentManualCameraOldAPIExecution();
                        } else {
                            parentFragment = new FragmentManualBackCameraExecution();
                        }
                    } else {
                        // This FOH branch repeats the market-name and model lookups of the BOH
                        // branch; only the fallback class differs. A change to the device checks
                        // must therefore be made in both branches to keep the modes consistent.
                        String marketName = new AppUtils(mContext).getPrefString("MARKET_NAME", "NA");
                        LoggerSDK.getInstance().debugIssue("ActivityIntentBuilder getIntent marketName" + marketName);
                        if (LibConstants.list_of_old_camera_api_supported_devices_with_market_name.contains(marketName.trim())) {
                            parentFragment = new FragmentManualCameraOldAPIExecution();
                        } else if (LibConstants.list_of_old_camera_api_supported_devices_with_models.contains(Build.MODEL)) {
                            parentFragment = new FragmentManualCameraOldAPIExecution();
                        } else {
                            parentFragment = new FragmentManualCameraFOH();
                        }
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }

                break;
            // From here on most codes choose between a home-user fragment and a warehouse fragment
            // by isHomeUser alone; device lists and BOH mode play no part.
            case 8005:
            case 8006:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentCameraFlashExecution();
                    } else {
                        parentFragment = new FragmentCameraFlashExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;

            // The two codes share one fragment pair. Because the DataProvider is the only argument
            // set, it is the only place the chosen fragment receives anything tied to the specific
            // code.
            case 1004:
            case 1005:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentCarrierSignalExecutionHomeUser();
                    } else {
                        parentFragment = new FragmentCarrierSignalCheckExecutionWareHouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            // Like 1008, 4013, 4010 and 6002 below, this code maps to a single fragment and does
            // not read isHomeUser, so home and warehouse users get the same class.
            case 1006:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    parentFragment = new FragmentLiveCallExecution();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 1008:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    parentFragment = new FragmentLiveCall2Execution();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 2019:
            case 8001:
            case 8002:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentCameraFaceDetectionExecution();
                    } else {
                        parentFragment = new FragmentCameraFaceDetectionExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            // Warehouse users get the BOH native back-camera fragment straight from isHomeUser.
            // JsonUtil's BOH mode, which codes 2014, 8010 and 8011 use, is not read here.
            case 2018:
            case 8015:
            case 8016:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentNativeCameraTestExecution();
                    } else {
                        parentFragment = new FragmentNativeBackCameraExecutionBoh();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 3010:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentFingerprintExecution();
                    } else {
                        parentFragment = new FragmentFingerprintExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 3011:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentInfraredExecution();
                    } else {
                        parentFragment = new FragmentInfraredExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            // These four codes and the seven codes in the next case all give home users
            // FragmentLogicClassSetOneFragmentExecution. Only warehouse users are split between
            // the SetOne and SetTwo warehouse fragments.
            case 4009:
            case 4014:
            case 6001:
            case 6003:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentLogicClassSetOneFragmentExecution();
                    } else {
                        parentFragment = new FragmentLogicClassSetOneExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 3002:
            case 3004:
            case 3005:
            case 3006:
            case 3007:
            case 3013:
            case 3014:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentLogicClassSetOneFragmentExecution();
                    } else {
                        parentFragment = new FragmentLogicClassSetTwoExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 4013:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    parentFragment = new FragmentSdCardExecution();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            // Codes 1001, 1002, 1003, 7001 and 7002 all give home users
            // FragmentConnectivitySetHomeUserExecution, while warehouse users get a separate
            // fragment per connection type. The shared home fragment gets only the DataProvider of
            // the code that was requested.
            case 1001:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentConnectivitySetHomeUserExecution();
                    } else {
                        parentFragment = new FragmentWifiExecutionWareHouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 1002:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentConnectivitySetHomeUserExecution();
                    } else {
                        parentFragment = new FragmentBluetoothExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 1003:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentConnectivitySetHomeUserExecution();
                    } else {
                        parentFragment = new FragmentMobileDataExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 4001:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentHomeKeyExecution();
                    } else {
                        parentFragment = new FragmentHomeKeyExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 4002:
            case 4004:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentKeySetExecution();
                    } else {
                        parentFragment = new FragmentKeySetExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 4003:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentPowerKeyExecution();
                    } else {
                        parentFragment = new FragmentPowerKeyExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 4005:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentRecentAppKeyExecution();
                    } else {
                        parentFragment = new FragmentRecentAppKeyExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 4010:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    parentFragment = new FragmentPerformanceExecution();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 4011:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentFMRadioExecution();
                    } else {
                        parentFragment = new FragmentFMRadioExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 3017:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentAutoFingerprintExecution();
                    } else {
                        parentFragment = new FragmentAutoFingerprintExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }

                break;
            case 5016:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentAutoReceiverExecution();
                    } else {
                        parentFragment = new FragmentAutoReceiverExeWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 5004:
            case 5007:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentHeadsetMicrophoneExecution();
                    } else {
                        parentFragment = new FragmentHeadsetMicrophoneExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 5005:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentAudioMicrophoneSetExecution();
                    } else {
                        parentFragment = new FragmentAudioMicrophoneSetExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 4008:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentCameraFlashExecution();
                    } else {
                        parentFragment = new FragmentVibrationExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 6002:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    parentFragment = new FragmentBatteryTempExecution();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 2022:
            case 4006:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {

                    if (isHomeUser) {
                        parentFragment = new FragmentLcdBackLightExecution();

                    } else {
                        parentFragment = new FragmentLcdBackLightWarehouseExecution();

                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }

                break;
            case 5003:
            case 5008:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentLogicSpeakerSetExecution();
                    } else {
                        parentFragment = new FragmentLogicSpeakerSetExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            // Audio codes. Warehouse users always get FragmentAudioExecutionWarehouse, and for
            // them the multiple-sound setting is never read. Home users get one of two fragments,
            // chosen by isSingleFileFlow for this exact code.
            case 5001:
            case 5002:
            case 5006:
            case 5009:
            case 5015:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        // Example: a home user with code 5002 and multiple sound disabled gets
                        // isSingleFileFlow true and so FragmentAudioExecutionFOHSingleFileFlow;
                        // with multiple sound enabled the result is FragmentAudioExecution.
                        if (isSingleFileFlow(testID)) {
                            parentFragment = new FragmentAudioExecutionFOHSingleFileFlow();
                        } else {
                            parentFragment = new FragmentAudioExecution();
                        }
                    } else {
                        parentFragment = new FragmentAudioExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }

                break;
            case 7001:
            case 7002:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentConnectivitySetHomeUserExecution();
                    } else {
                        parentFragment = new FragmentLocationExecutionWarehouse();

                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 3001:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentAccelerometerExecution();
                    } else {
                        parentFragment = new FragmentAccelerometerExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 3003:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentCompassExecution();
                    } else {
                        parentFragment = new FragmentCompassExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 8022:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                // This log line is written before the null check, so it appears even when no data
                // exists and null is returned. The warehouse branch writes a second line after it.
                Log.d("LOG**", "TEST_AUTO_MULTI_CAMERA_TEST exc frag");
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragAutoMultiCameraHomeUser();
                    } else {
                        Log.d("LOG**", "TEST_AUTO_MULTI_CAMERA_TEST exc frag wh");
                        parentFragment = new FragAutoMultiCameraWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
            case 8009:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        // Build.VERSION_CODES.S_V2 is API level 32, so this strict comparison
                        // sends API 33 and above to FragmentMultiCameraTestExecution and API 32 or
                        // below to FragmentMultiCameraTestExecutionOld. Example: a home user on
                        // API 33 gets the first and one on API 31 gets the second. Warehouse users
                        // get the warehouse fragment on any API level.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                            parentFragment = new FragmentMultiCameraTestExecution();
                        } else {
                            parentFragment = new FragmentMultiCameraTestExecutionOld();
                        }
                    } else {
                        parentFragment = new FragmentMultiCameraTestExecutionWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
        }
        // Reached by every case that breaks after attaching arguments, and by any code with no
        // case, where the value is still null. Callers must handle a null result before adding the
        // fragment.
        return parentFragment;
    }

    /**
     * Handles only codes 2014, 8010 and 8011 and returns null for every other code, including
     * codes the two-argument version supports. It does not read BOH mode or the device lists:
     * isHomeUser alone picks between the user-selection fragment and the warehouse status
     * fragment. The data lookup, the null return and the argument key are the same as in the
     * two-argument version, so the chosen fragment gets its input the same way.
     */
    public ParentFragment getFragment(int testID, boolean isHomeUser, boolean isOldAPIForTest) {
        DataProvider dataProvider;
        ParentFragment parentFragment = null;
        Bundle bundle;

        switch (testID) {
            case 2014:
            case 8010:
            case 8011:
                dataProvider = new ExecutionDataProvider(mContext).getBundleData(testID);
                if (dataProvider != null) {
                    if (isHomeUser) {
                        parentFragment = new FragmentManualCameraExecutionUserSelection();
                    } else {
                        parentFragment = new FragmentManualBackCameraTestStatusWarehouse();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", dataProvider);
                    parentFragment.setArguments(bundle);
                } else {
                    return parentFragment;
                }
                break;
        }
        return parentFragment;
    }


    /**
     * Returns true when JsonUtil reports that multiple sounds are not enabled for this test code.
     * A new JsonUtil reads the setting through mContext on every call, so the answer reflects the
     * setting at the moment of the call. Being final, the method cannot be overridden to change
     * how getFragment chooses the audio fragment.
     */
    public final boolean isSingleFileFlow(int testCode) {
        return !new JsonUtil().isMultipleSoundEnable(mContext, testCode);
    }


}
