/*
 * Turns a numeric test id into a ready-to-show instruction screen. getFragment picks a fragment
 * class by the id and asks a fresh InstructionDataProvider, built from the stored Context, for
 * that id's instruction data. Only when that data is non-null does it create the fragment, put the
 * data in a new Bundle under the key "extra_input_action" and set that Bundle as the fragment's
 * arguments. The Context given at construction is the only shared state; each call builds its own
 * provider, bundle and fragment, so calls may come in any order. Ids that match no case, or whose
 * data lookup returns null, give null to the caller.
 */
package com.pelritix.providers;

import android.content.Context;
import android.os.Bundle;

import com.pelritix.fragment.FragmentAudioInstruction;
import com.pelritix.fragment.FragmentAutoCamMainScreenInstruction;
import com.pelritix.fragment.FragmentAutoCameraInstruction;
import com.pelritix.fragment.FragmentAutoFrontBackCameraInstruction;
import com.pelritix.fragment.FragmentAutoRotationInstruction;
import com.pelritix.fragment.FragmentBackDeviceInstruction;
import com.pelritix.fragment.FragmentBluetoothInstruction;
import com.pelritix.fragment.FragmentConnectivityInstruction;
import com.pelritix.fragment.FragmentFaceIDInstruction;
import com.pelritix.fragment.FragmentFingerprintInstruction;
import com.pelritix.fragment.FragmentFirstSetInstruction;
import com.pelritix.fragment.FragmentGroupTestInstruction;
import com.pelritix.fragment.FragmentInstructionCounterTests;
import com.pelritix.fragment.FragmentIrisInstructionScreen;
import com.pelritix.fragment.FragmentLiveCall2InstructionScreen;
import com.pelritix.fragment.FragmentLiveCallInstructionScreen;
import com.pelritix.fragment.FragmentLocationInstruction;
import com.pelritix.fragment.FragmentManualBackCameraInstruction;
import com.pelritix.fragment.FragmentMobileDataInstruction;
import com.pelritix.fragment.FragmentNeutralFaceIDInstruction;
import com.pelritix.fragment.FragmentPairTouchSpeakerMicInstruction;
import com.pelritix.fragment.FragmentPairVolumeAutoBackCameraInstruction;
import com.pelritix.fragment.FragmentSDCardInstruction;
import com.pelritix.fragment.FragmentScreenCrackDetectionTest;
import com.pelritix.fragment.FragmentStressInstruction;
import com.pelritix.fragment.FragmentStressInstructionBOH;
import com.pelritix.fragment.FragmentWifiInstructionScreen;
import com.pelritix.fragment.ParentFragment;

/**
 * Holds one Context and hands out a new fragment instance on each getFragment call; nothing is
 * cached, so asking twice for the same id yields two distinct fragment objects.
 */
public class InstructionFragmentProvider {
    public static final String TAG = "InstructionFragmentProvider";
    /**
     * Context handed to every InstructionDataProvider built in getFragment and, for id 9001, to
     * JsonUtil.isFOHMode; it is set once by the constructor and only read afterwards.
     */
    public Context mContext;

    /**
     * Stores the given Context as is, with no null check; it is first used only when getFragment
     * reaches one of the listed ids.
     */
    public InstructionFragmentProvider(Context context) {
        mContext = context;
    }

    // Returns the instruction screen for a test id, or null for unknown ids or missing instruction data.
    public ParentFragment getFragment(int id) {
        // Built fresh inside each matching branch, so no arguments bundle is shared between
        // fragments returned by different calls.
        Bundle bundle;
        // Starts as null and stays null unless a case both matches the id and receives non-null
        // data; that null is the method's only signal for "no screen", so callers must check for
        // it.
        ParentFragment mParentFragment = null;
        // Declared as DataProvider and passed to putParcelable, so the object returned by
        // getBundleData must be Parcelable for this code to compile.
        DataProvider data;
        // Ids are grouped by case fall-through: each run of labels shares one fragment class, and
        // a given id always maps to the same class except 9001, whose class also depends on a mode
        // check. For example 2002 and 2011 both yield FragmentScreenCrackDetectionTest, while 1001
        // alone yields FragmentWifiInstructionScreen.
        switch (id) {
            // Largest group; every id here, such as 1007 or 7003, gets the generic
            // FragmentFirstSetInstruction, so listing a new id here gives it this screen as long
            // as InstructionDataProvider returns data for it.
            case 1007:
            case 2001:
            case 2003:
            case 2004:
            case 2005:
            case 2006:
            case 2007:
            case 2008:
            case 2009:
            case 2010:
            case 2012:
            case 2020:
            case 2021:
            case 2022:
            case 3001:
            case 3002:
            case 3003:
            case 3004:
            case 3005:
            case 3006:
            case 3007:
            case 3011:
            case 3013:
            case 3014:
            case 4006:
            case 4009:
            case 4010:
            case 4014:
            case 6001:
            case 6003:
            case 7003:
                // A new InstructionDataProvider is built from the stored Context on every call;
                // the lookup runs only for ids listed in a case, so unknown ids never reach it.
                data = new InstructionDataProvider(mContext).getBundleData(id);
                // A null result means there is no instruction data for this id; the fragment is
                // then never created and the method returns null rather than a screen without
                // arguments.
                if(data!=null) {
                    mParentFragment = new FragmentFirstSetInstruction();
                    bundle = new Bundle();
                    // Every branch uses this same key, so each fragment class receives its data
                    // under "extra_input_action"; changing the key here alone would leave the
                    // receiving fragments without their data.
                    bundle.putParcelable("extra_input_action", data);
                    // Arguments are attached before the fragment is returned, so they are already
                    // in place when a caller adds it to a fragment manager.
                    mParentFragment.setArguments(bundle);
                }
                break;
            // Twelve ids, 4011 plus 5001 to 5009, 5015 and 5016, share FragmentAudioInstruction
            // and follow the same null check and bundle steps as the group above.
            case 4011:
            case 5001:
            case 5002:
            case 5003:
            case 5004:
            case 5005:
            case 5006:
            case 5007:
            case 5008:
            case 5009:
            case 5015:
            case 5016:
            data = new InstructionDataProvider(mContext).getBundleData(id);
            if(data!=null) {
                mParentFragment = new FragmentAudioInstruction();
                bundle = new Bundle();
                bundle.putParcelable("extra_input_action", data);
                mParentFragment.setArguments(bundle);
            }
            break;
            case 1003:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentMobileDataInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 1001:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentWifiInstructionScreen();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);;
                }
                break;
            case 1004:
            case 1005:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentConnectivityInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 1006:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentLiveCallInstructionScreen();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 1002:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentBluetoothInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 1008:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentLiveCall2InstructionScreen();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 2014:
            case 8010:
            case 8011:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentManualBackCameraInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 8018:
            case 8019:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentAutoFrontBackCameraInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 2015:
            case 2016:
            case 2017:
            case 2018:
            case 2019:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentAutoCamMainScreenInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 2002:
            case 2011:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentScreenCrackDetectionTest();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            // Thirteen ids, all in the 8000 range, share FragmentAutoCameraInstruction; 8005,
            // 8006, 8010, 8011, 8018 and 8019 are absent here because they are routed to other
            // branches.
            case 8001:
            case 8002:
            case 8003:
            case 8004:
            case 8007:
            case 8008:
            case 8009:
            case 8012:
            case 8013:
            case 8014:
            case 8015:
            case 8016:
            case 8022:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentAutoCameraInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 3010:
            case 3017:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentFingerprintInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 3019:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentNeutralFaceIDInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 2013:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentBackDeviceInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 3009:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentFaceIDInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);;
                }
                break;
            case 4012:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentAutoRotationInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            // The only id whose fragment class is chosen at run time; data is fetched first, and
            // JsonUtil is consulted only when that data is non-null, so a missing-data case skips
            // the mode check entirely.
            case 9001:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    // When isFOHMode returns true for the stored Context,
                    // FragmentStressInstruction is used, and a false result selects
                    // FragmentStressInstructionBOH; both receive the same bundle below under the
                    // same key.
                    if (new JsonUtil().isFOHMode(mContext)) {
                        mParentFragment = new FragmentStressInstruction();
                    } else {
                        mParentFragment = new FragmentStressInstructionBOH();
                    }
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            // 4008 joins the camera ids 8005 and 8006 here, so all three get
            // FragmentInstructionCounterTests rather than the screens their neighbouring ids use.
            case 4008:
            case 8005:
            case 8006:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentInstructionCounterTests();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 4013:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentSDCardInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 3015:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentIrisInstructionScreen();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 7001:
            case 7002:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentLocationInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            // The five-digit ids 20001, 20002 and 30001 each map to a single fragment class and go
            // through the same lookup, null check and bundle steps as the four-digit ids.
            case 20001:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentPairTouchSpeakerMicInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 20002:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentPairVolumeAutoBackCameraInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            case 30001:
                data = new InstructionDataProvider(mContext).getBundleData(id);
                if(data!=null) {
                    mParentFragment = new FragmentGroupTestInstruction();
                    bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", data);
                    mParentFragment.setArguments(bundle);
                }
                break;
            // Any id not listed above, for example 9999, 0 or a negative number, lands here
            // without a data lookup and leaves the fragment null.
            default:
                break;
        }
        // Returns either a new fragment whose arguments carry the "extra_input_action" parcelable,
        // or null when the id is unknown or its data lookup returned null.
        return mParentFragment;
    }
}
