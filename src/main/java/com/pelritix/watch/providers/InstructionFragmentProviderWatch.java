/*
 * Maps an instruction screen code to a watch fragment. For codes 4008 and 5006 it asks
 * InstructionDataProvider for that screen's data and, if any comes back, creates the matching
 * fragment and stores the data under "extra_input_action" in its arguments. Any other code, or a
 * code whose data is null, yields null, so callers must check the result.
 */
package com.pelritix.watch.providers;

import android.content.Context;
import android.os.Bundle;

import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.InstructionDataProvider;
import com.pelritix.watch.fragment.instruction.FragmentAudioInstructionWatch;
import com.pelritix.watch.fragment.instruction.FragmentInstructionCounterTestsWatch;

public class InstructionFragmentProviderWatch {
    public static final String TAG = "InstructionFragmentProviderWatch";
    public Context mContext;

    public InstructionFragmentProviderWatch(Context context) {
        this.mContext = context;
    }

   public ParentFragment getFragment(int screenName) {
        ParentFragment parentFragment = null;
        DataProvider inputActionData;

        // Each call builds a fresh data provider and a fresh fragment; nothing is cached between
        // calls.
        switch (screenName) {
            case 4008: {
                inputActionData = new InstructionDataProvider(mContext).getBundleData(screenName);
                // Null data means no fragment is built, and the method then returns null for this
                // code.
                if (inputActionData != null) {
                    parentFragment = new FragmentInstructionCounterTestsWatch();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", inputActionData);
                    parentFragment.setArguments(bundle);
                }
                break;
            }
            case 5006: {
                inputActionData = new InstructionDataProvider(mContext).getBundleData(screenName);
                if (inputActionData != null) {
                    parentFragment = new FragmentAudioInstructionWatch();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", inputActionData);
                    parentFragment.setArguments(bundle);
                }
                break;
            }
            default:
                break;
        }
        return parentFragment;
    }
}
