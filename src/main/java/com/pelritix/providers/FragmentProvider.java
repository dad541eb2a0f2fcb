/*
 * Picks the fragment for a screen by delegating to one of three providers chosen by fragment type,
 * creating a new provider on each call. The execution and status providers also receive
 * isHomeUser, which depends on the execution mode JsonUtil reports for the same Context.
 */
package com.pelritix.providers;

import android.content.Context;

import com.pelritix.fragment.ParentFragment;

public class FragmentProvider {
    public final static String TAG = "FragmentProvider";
    public Context mContext;

    public FragmentProvider(Context mContext) {
        this.mContext = mContext;
    }

    // fragmentType: 0 = instruction, 1 = execution, 2 = status
    public ParentFragment getFragment(int screen, int fragmentType) {
        // A type outside 0 to 2 falls through the empty default and returns null.
        switch (fragmentType) {
            case 0:
                InstructionFragmentProvider instructionFragment = new InstructionFragmentProvider(mContext);
                return instructionFragment.getFragment(screen);
            case 1:
                ExecutionFragmentProvider executionFragment = new ExecutionFragmentProvider(mContext);
                return executionFragment.getFragment(screen, isHomeUser());
            case 2:
                StatusFragmentProvider statusFragment = new StatusFragmentProvider(mContext);
                return statusFragment.getFragment(screen, isHomeUser());
            default:
        }
        return null;
    }

    /**
     * Works like the two-argument form, except that expandedView reaches only the execution
     * provider; the instruction and status branches ignore it.
     */
    public ParentFragment getFragment(int screen, int fragmentType, boolean expandedView) {
        switch (fragmentType) {
            case 0:
                InstructionFragmentProvider instructionFragment = new InstructionFragmentProvider(mContext);
                return instructionFragment.getFragment(screen);
            case 1:
                ExecutionFragmentProvider executionFragment = new ExecutionFragmentProvider(mContext);
                return executionFragment.getFragment(screen, isHomeUser(), expandedView);
            case 2:
                StatusFragmentProvider statusFragment = new StatusFragmentProvider(mContext);
                return statusFragment.getFragment(screen, isHomeUser());
            default:
        }
        return null;
    }

    /**
     * Modes 1, 5 and 6 give false, and every other value, for example 2, gives true. A new
     * JsonUtil is made on each call.
     */
    public final boolean isHomeUser() {
        JsonUtil jsonUtil = new JsonUtil();
        switch (jsonUtil.getExecutionMode(mContext)) {
            case 1:
            case 5:
            case 6: {
                return false;
            }
            default:
                return true;
        }
    }
}
