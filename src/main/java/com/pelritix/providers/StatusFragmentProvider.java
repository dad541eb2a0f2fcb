/*
 * Maps a numeric screen id, plus a live-call flag, to the status fragment that shows that screen's
 * stored result. For each recognised id, getFragment builds a StatusDataProvider from the held
 * Context and asks it for that id's bundle data. Only a non-null result leads to a fragment: the
 * matching ParentFragment subclass is created and the data is attached as a Parcelable argument
 * under "extra_input_action". Some branches pick between two fragment classes by isLiveCall, and
 * the audio branch asks isSingleFileFlow, which reads a JsonUtil setting for the same id. Any path
 * that builds no fragment returns null, so callers must check the result before showing it.
 */
package com.pelritix.providers;

import android.content.Context;
import android.os.Bundle;

import com.pelritix.fragment.FragmentAccelerometerStatus;
import com.pelritix.fragment.FragmentAgpsStatusScreen;
import com.pelritix.fragment.FragmentAudioMicrophoneStatus;
import com.pelritix.fragment.FragmentAudioStatus;
import com.pelritix.fragment.FragmentAudioStatusFOHSingleFileFlow;
import com.pelritix.fragment.FragmentAutoCameraStatus;
import com.pelritix.fragment.FragmentBatteryTempStatus;
import com.pelritix.fragment.FragmentBluetoothStatusScreen;
import com.pelritix.fragment.FragmentCameraFlashStatus;
import com.pelritix.fragment.FragmentFMRadioStatusScreen;
import com.pelritix.fragment.FragmentFaceIdStatusScreen;
import com.pelritix.fragment.FragmentFingerprintStatus;
import com.pelritix.fragment.FragmentFirstSetStatusScreen;
import com.pelritix.fragment.FragmentGroupStatusScreen;
import com.pelritix.fragment.FragmentHeadsetMicrophoneStatus;
import com.pelritix.fragment.FragmentInfraredStatusScreen;
import com.pelritix.fragment.FragmentKeyTestStatusScreen;
import com.pelritix.fragment.FragmentLCDColorStatus;
import com.pelritix.fragment.FragmentLcdBackLightStatus;
import com.pelritix.fragment.FragmentLiveCallStatusScreen;
import com.pelritix.fragment.FragmentManualBackVideoTestStatus;
import com.pelritix.fragment.FragmentMobileDataStatusScreen;
import com.pelritix.fragment.FragmentNeutralFaceIDStatusScreen;
import com.pelritix.fragment.FragmentNeutralFaceIDStatusScreenWarehouse;
import com.pelritix.fragment.FragmentPairStatusScreen;
import com.pelritix.fragment.FragmentPerformanceStatusScreen;
import com.pelritix.fragment.FragmentSPenTestStatusScreen;
import com.pelritix.fragment.FragmentScreenStatusWarehouse;
import com.pelritix.fragment.FragmentStatusMainScreenLCDColor;
import com.pelritix.fragment.FragmentStatusMainScreenTests;
import com.pelritix.fragment.FragmentWifiStatusScreen;
import com.pelritix.fragment.ParentFragment;

/**
 * Holds no state besides the Context, so one instance can serve many getFragment calls in any
 * order; every call does its own data lookup and creates a new fragment.
 */
public class StatusFragmentProvider {

    public static final String TAG = "StatusFragmentProvider";
    /**
     * Set once by the constructor and passed to each StatusDataProvider and JsonUtil created here,
     * so it must be non-null before getFragment or isSingleFileFlow runs.
     */
    public Context mContext;

    public StatusFragmentProvider(Context context) {
        mContext = context;
    }

    /**
     * Returns the status fragment for the given screen id, or null if the id is unknown, no
     * bundle data is available for it, or it is face ID or iris (3009, 3015) off a live call.
     */
    public ParentFragment getFragment(int screenId, boolean isLiveCall) {
        // Starts as null and is only assigned inside a branch whose data lookup succeeded; the
        // switch has no default, so an id that matches no case, such as 0, comes straight back as
        // null.
        ParentFragment fragment = null;
        // Every branch repeats the same steps: fetch the data for screenId, create a fragment only
        // if the data is non-null, then wrap the data in a new Bundle. The branches differ only in
        // which fragment class they create and whether they pass screenId or isLiveCall on.
        switch (screenId) {
            // All 30 ids in this group share FragmentFirstSetStatusScreen, which receives screenId
            // in its constructor so the one class can tell these screens apart; adding an id here
            // is enough to route it, provided StatusDataProvider returns data for it.
            case 1004:
            case 1005:
            case 1007:
            case 2001:
            case 2004:
            case 2005:
            case 3002:
            case 3003:
            case 3004:
            case 3005:
            case 3006:
            case 3007:
            case 3013:
            case 3014:
            case 4009:
            case 4012:
            case 4013:
            case 4014:
            case 5003:
            case 5008:
            case 6001:
            case 6003:
            case 8001:
            case 8002:
            case 8009:
            case 8010:
            case 8011:
            case 8015:
            case 8016:
            case 9001:
                // A fresh StatusDataProvider is created on every call, so nothing is cached
                // between calls; a null result means no data for this id and leaves fragment null.
                DataProvider mainStatusDataProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (mainStatusDataProvider != null) {
                    fragment = new FragmentFirstSetStatusScreen(screenId);
                    Bundle bundle = new Bundle();
                    // Every branch stores its data under this same key, so a change to the key has
                    // to be made in each branch together.
                    bundle.putParcelable("extra_input_action", mainStatusDataProvider);
                    // Arguments are attached before the fragment is returned, while it is not yet
                    // added to any FragmentManager; Android refuses setArguments once a fragment's
                    // state has been saved.
                    fragment.setArguments(bundle);
                }
                break;

            case 1001:
                DataProvider wifiStatusDataProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (wifiStatusDataProvider != null) {
                    // Unlike the shared group above, this fragment class is created without
                    // screenId, so it serves only id 1001.
                    fragment = new FragmentWifiStatusScreen();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", wifiStatusDataProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 1002:
                DataProvider bluetoothDataProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (bluetoothDataProvider != null) {
                    fragment = new FragmentBluetoothStatusScreen();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", bluetoothDataProvider);
                    fragment.setArguments(bundle);
                }
                break;
            case 1003:
                DataProvider mobileDataProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (mobileDataProvider != null) {
                    fragment = new FragmentMobileDataStatusScreen();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", mobileDataProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 1006:
                DataProvider mobileCallProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (mobileCallProvider != null) {
                    // The same data goes to either fragment; isLiveCall alone decides the class.
                    // For example, id 1006 with isLiveCall false yields
                    // FragmentScreenStatusWarehouse.
                    fragment = isLiveCall ? new FragmentLiveCallStatusScreen() :
                            new FragmentScreenStatusWarehouse();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", mobileCallProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 1008:
                DataProvider smsStatusProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (smsStatusProvider != null) {
                    // Uses the same live-call and warehouse pair as id 1006, so the two ids differ
                    // only in the data StatusDataProvider returns for them.
                    fragment = isLiveCall ? new FragmentLiveCallStatusScreen() :
                            new FragmentScreenStatusWarehouse();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", smsStatusProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 5001:
            case 5002:
            case 5006:
            case 5009:
            case 5015:
            case 5016:
                DataProvider audioStatusProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (audioStatusProvider != null) {
                    // isSingleFileFlow is consulted only after data was found, so the JsonUtil
                    // lookup is skipped for ids with no data. If JsonUtil reports multiple sounds
                    // disabled for id 5002, the call returns true and
                    // FragmentAudioStatusFOHSingleFileFlow is used; otherwise FragmentAudioStatus.
                    fragment = isSingleFileFlow(screenId) ? new FragmentAudioStatusFOHSingleFileFlow() : new FragmentAudioStatus();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", audioStatusProvider);
                    fragment.setArguments(bundle);
                }
                break;


            case 5004:
            case 5007:
                DataProvider headsetLoopProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (headsetLoopProvider != null) {
                    // Ids 5004 and 5007 both map to the same fragment class with no screenId, so
                    // the attached data is what separates them.
                    fragment = new FragmentHeadsetMicrophoneStatus();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", headsetLoopProvider);
                    fragment.setArguments(bundle);
                }
                break;
            case 5005:
                DataProvider micProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (micProvider != null) {
                    fragment = new FragmentAudioMicrophoneStatus();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", micProvider);
                    fragment.setArguments(bundle);
                }
                break;
            case 3019:
                DataProvider neutralFaceIdDataProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (neutralFaceIdDataProvider != null) {
                    // Both variants take screenId, and the choice between them follows isLiveCall
                    // the same way as the other two-way branches, so a non-live call still gets a
                    // fragment here.
                    fragment = isLiveCall ? new FragmentNeutralFaceIDStatusScreen(screenId) :
                            new FragmentNeutralFaceIDStatusScreenWarehouse(screenId);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action",
                            neutralFaceIdDataProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 3009:
            case 3015:
                DataProvider faceIDDataProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (faceIDDataProvider != null) {
                    // This branch has no alternative for isLiveCall false: the data is fetched and
                    // then dropped, and fragment stays null even though data exists.
                    if (isLiveCall) {
                        fragment = new FragmentFaceIdStatusScreen(screenId);
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("extra_input_action", faceIDDataProvider);
                        fragment.setArguments(bundle);
                    }
                }
                break;
            case 2022:
            case 4006:
                DataProvider lcdBackLightProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (lcdBackLightProvider != null) {
                    // Ids 2022 and 4006 share this fragment class and pass no screenId to its
                    // constructor.
                    fragment = new FragmentLcdBackLightStatus();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", lcdBackLightProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 2017:
            case 8013:
            case 8014:
                DataProvider backLightFabriqDataProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (backLightFabriqDataProvider != null) {
                    // Ids from two ranges, 2017 and 8013/8014, share one fragment class, so a
                    // change to it affects all three screens.
                    fragment = new FragmentManualBackVideoTestStatus();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action",
                            backLightFabriqDataProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 4008:
            case 8005:
            case 8006:
                DataProvider touchScreenDataProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (touchScreenDataProvider != null) {
                    // Ids 4008, 8005 and 8006 all get FragmentCameraFlashStatus; only the attached
                    // data differs between them.
                    fragment = new FragmentCameraFlashStatus();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action",
                            touchScreenDataProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 2003:
            case 2006:
            case 2007:
            case 7003:
                DataProvider lcdColorProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (lcdColorProvider != null) {
                    // Follows the same rule as ids 1006 and 1008: a live call gets the LCD colour
                    // fragment, anything else gets the warehouse screen with the same data.
                    fragment = isLiveCall ? new FragmentLCDColorStatus() :
                            new FragmentScreenStatusWarehouse();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", lcdColorProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 8003:
            case 8004:
            case 8007:
            case 8008:
            case 8012:
            case 8018:
            case 8019:
            case 8022:
                DataProvider autoCameraProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (autoCameraProvider != null) {
                    // The eight ids in this group share FragmentAutoCameraStatus without passing
                    // screenId, so the fragment tells them apart only through the attached data.
                    fragment = new FragmentAutoCameraStatus();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", autoCameraProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 3010:
            case 3017:
                DataProvider fingerPrintProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (fingerPrintProvider != null) {
                    // Ids 3010 and 3017 share this class and are told apart only by their data.
                    fragment = new FragmentFingerprintStatus();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", fingerPrintProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 4001:
            case 4002:
            case 4003:
            case 4004:
            case 4005:
                DataProvider keysProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (keysProvider != null) {
                    // The five ids 4001 to 4005 share one class, and the constructor's screenId
                    // argument is what tells them apart.
                    fragment = new FragmentKeyTestStatusScreen(screenId);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", keysProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 4010:
                DataProvider performanceProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (performanceProvider != null) {
                    // screenId is passed even though this branch matches only one id, matching the
                    // other single-id branches that take it, such as 4011 and 3011.
                    fragment = new FragmentPerformanceStatusScreen(screenId);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", performanceProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 4011:
                DataProvider fmRadioProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (fmRadioProvider != null) {
                    fragment = new FragmentFMRadioStatusScreen(screenId);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", fmRadioProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 3001:
                DataProvider accelerometerProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (accelerometerProvider != null) {
                    // Handles only id 3001, and the fragment gets no screenId, so its data is its
                    // only input.
                    fragment = new FragmentAccelerometerStatus();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", accelerometerProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 6002:
                DataProvider batteryTempProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (batteryTempProvider != null) {
                    // Handles only id 6002, with the data bundle as the fragment's only input.
                    fragment = new FragmentBatteryTempStatus();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", batteryTempProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 2008:
                DataProvider spenProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (spenProvider != null) {
                    // Handles only id 2008, and the isLiveCall flag has no effect here.
                    fragment = new FragmentSPenTestStatusScreen();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", spenProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 20001:
            case 20002:
                DataProvider historyProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (historyProvider != null) {
                    // The five-digit ids 20001 and 20002 are kept apart from the four-digit test
                    // screens and share one fragment class, told apart by screenId.
                    fragment = new FragmentPairStatusScreen(screenId);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", historyProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 30001:
                DataProvider groupHistoryProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (groupHistoryProvider != null) {
                    // Handles only id 30001, and the fragment gets no screenId.
                    fragment = new FragmentGroupStatusScreen();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", groupHistoryProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 3011:
                DataProvider infraredProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (infraredProvider != null) {
                    // screenId is passed even though only id 3011 reaches this branch.
                    fragment = new FragmentInfraredStatusScreen(screenId);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", infraredProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 7001:
            case 7002:
                DataProvider agpsProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (agpsProvider != null) {
                    // Ids 7001 and 7002 share one class and are told apart only by their data.
                    fragment = new FragmentAgpsStatusScreen();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", agpsProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 2009:
            case 2010:
            case 2014:
            case 2015:
            case 2016:
            case 2018:
            case 2019:
            case 2021:
                DataProvider mainScreenProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (mainScreenProvider != null) {
                    // The eight ids in this group share one fragment class without screenId and
                    // ignore isLiveCall.
                    fragment = new FragmentStatusMainScreenTests();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", mainScreenProvider);
                    fragment.setArguments(bundle);
                }
                break;

            case 2012:
            case 2020:
                DataProvider mainScreenColorProvider =
                        new StatusDataProvider(mContext).getBundleData(screenId);
                if (mainScreenColorProvider != null) {
                    // Same two-way choice as the LCD colour branch: a live call gets the
                    // main-screen colour fragment, otherwise the warehouse screen. Both use the
                    // data for id 2012 or 2020.
                    fragment = isLiveCall ? new FragmentStatusMainScreenLCDColor() :
                            new FragmentScreenStatusWarehouse();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action",
                            mainScreenColorProvider);
                    fragment.setArguments(bundle);
                }
                break;

        }

        // Non-null only when a case matched, its data lookup returned non-null, and, for ids 3009
        // and 3015, isLiveCall was true.
        return fragment;
    }

    /**
     * Single file flow is used when multiple sounds are disabled for the screen.
     */
    public final boolean isSingleFileFlow(int screenId) {
        // A new JsonUtil is created on each call and asked about this screenId with the held
        // Context; the result is negated, so a setting of true gives false and the multi-file
        // audio fragment.
        return !new JsonUtil().isMultipleSoundEnable(mContext, screenId);
    }
}
