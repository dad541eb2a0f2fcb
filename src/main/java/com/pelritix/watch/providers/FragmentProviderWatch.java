/*
 * Routes a test ID and screen type to the matching provider: 0 instruction, 1 execution, 2 status.
 * The two-argument form works out the home-user flag from the configured execution mode. Any other
 * view type returns null.
 */
package com.pelritix.watch.providers;

import android.content.Context;

import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.JsonUtil;

public class FragmentProviderWatch {

    public static final String TAG = "FragmentProvider";
    public Context mContext;
    public FragmentProviderWatch(Context context) {
        this.mContext = context;
    }



    public ParentFragment getFragment(int testID, int viewType){

       // The home-user flag is read again from configuration on every call.
       return getFragment(testID,viewType,isHomeUser());
    }

    public ParentFragment getFragment(int testID,int viewType,boolean isHomeUser){
        ParentFragment parentFragment = null;
        switch (viewType){
            // Instruction screen
            case 0:
                // The instruction provider receives only the test ID; isHomeUser has no effect on
                // this screen.
                InstructionFragmentProviderWatch instructionFragmentProviderWatch = new InstructionFragmentProviderWatch(mContext);
                parentFragment = instructionFragmentProviderWatch.getFragment(testID);
                break;

            // Execution screen
            case 1:
                ExecutionFragmentProviderWatch executionFragmentProvider = new ExecutionFragmentProviderWatch(mContext);
                parentFragment = executionFragmentProvider.getFragment(testID,isHomeUser);

                break;

            // Status screen
            case 2:
                StatusFragmentProviderWatch statusFragmentProvider = new StatusFragmentProviderWatch(mContext);
                parentFragment = statusFragmentProvider.getFragment(testID,isHomeUser);
                break;
        }
        return parentFragment;
    }
    /**
     * Execution modes 1, 5 and 6 mean a warehouse user; any other mode, including 0, counts as a
     * home user, so mode 5 gives false and mode 2 gives true.
     */
    public final boolean isHomeUser(){
        boolean homeUser = true;
        JsonUtil jsonUtil = new JsonUtil();
        int mode = 0;
        mode = jsonUtil.getExecutionMode(mContext);
        switch (mode){
            case 1:
            case 5:
            case 6:
                homeUser = false;
                break;
        }
        return homeUser;
    }
}
