package com.pelritix.watch.ui;

import android.util.Log;
import android.widget.TextView;

import com.pelritix.R;
import com.pelritix.common.LoggerSDK;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.ExecutionDataProvider;
import com.pelritix.providers.InstructionDataProvider;
import com.pelritix.providers.StatusDataProvider;
import com.pelritix.ui.SDKContainerActivity;
import com.pelritix.watch.providers.FragmentProviderWatch;

/**
 * Base of the watch test containers: the phone container flow of {@link SDKContainerActivity}
 * with the screens of the watch providers and the test's title in the tool bar.
 */
public class SDKContainerActivityWatch extends SDKContainerActivity {

    public static final String TAG = "SDKContainerActivityWatch";

    @Override
    public void updateFragment(int testId, int fragmentType) {
        showFragment(testId, fragmentType, TAG);
    }

    /**
     * Screen fragmentType (0 instruction, 1 execution, 2 status) of the watch variant of test
     * testId.
     */
    @Override
    protected ParentFragment createFragment(int testId, int fragmentType) {
        return new FragmentProviderWatch(this).getFragment(testId, fragmentType);
    }

    /**
     * The small watch screen has no room for a brand title: the tool bar names the test, taken
     * from the data of screen fragmentType (0 instruction, 1 execution, 2 status).
     */
    public void updateToolBarTitle(int fragmentType) {
        TextView textView_sdk_toolbar_title = findViewById(R.id.textView_sdk_toolbar_title);
        if (textView_sdk_toolbar_title == null) {
            return;
        }
        try {
            DataProvider data;
            switch (fragmentType) {
                case 0:
                    data = new InstructionDataProvider(this).getBundleData(mTestId);
                    break;
                case 1:
                    data = new ExecutionDataProvider(this).getBundleData(mTestId);
                    break;
                default:
                    data = new StatusDataProvider(this).getBundleData(mTestId);
                    break;
            }
            if (data != null && data.getTitle() != null) {
                textView_sdk_toolbar_title.setText(data.getTitle());
            }
        } catch (Exception e) {
            LoggerSDK.getInstance().log(this, Log.ERROR, TAG, "updateToolBarTitle", "exception " + e.getMessage());
        }
    }
}
