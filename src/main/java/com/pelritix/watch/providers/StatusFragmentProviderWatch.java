/*
 * Chooses the watch status-screen fragment for a status code. Codes 2003 and 2006 share the
 * warehouse screen, 2001 gets the first-set screen and 1001 the Wi-Fi screen. In each case
 * StatusDataProvider supplies the data, which is stored under "extra_input_action" in the
 * fragment's arguments. An unknown code, or a code for which the provider returns null, gives a
 * null fragment.
 */
package com.pelritix.watch.providers;

import android.content.Context;
import android.os.Bundle;

import com.pelritix.fragment.FragmentWifiStatusScreen;
import com.pelritix.fragment.ParentFragment;
import com.pelritix.providers.DataProvider;
import com.pelritix.providers.StatusDataProvider;
import com.pelritix.watch.fragment.status.FragmentFirstSetStatusScreenWatch;
import com.pelritix.watch.fragment.status.FragmentScreenStatusWarehouseWatch;

public class StatusFragmentProviderWatch {
    public static final String TAG = "StatusFragmentProvider";
    public Context mContext;

    public StatusFragmentProviderWatch(Context context) {
        this.mContext = context;
    }

    /**
     * Method to get status screen
     *
     * @param status Status screen enum (Constant for status screen )
     * @return Status screen fragment
     */
    public ParentFragment getFragment(int status, boolean showManual) {
        ParentFragment fragment = null;
        DataProvider bundleData;
        switch (status) {
            case 2003:
            case 2006: {

                bundleData = new StatusDataProvider(mContext).getBundleData(status);
                if (bundleData != null) {
                    // Both codes reach the same fragment class, and the code itself is passed to
                    // its constructor. The two cases therefore differ only by this argument and by
                    // the data the provider returns.
                    fragment = new FragmentScreenStatusWarehouseWatch(status);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", bundleData);
                    fragment.setArguments(bundle);
                }

                break;
            }
            case 2001: {

                bundleData = new StatusDataProvider(mContext).getBundleData(status);
                if (bundleData != null) {
                    fragment = new FragmentFirstSetStatusScreenWatch(status);
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", bundleData);
                    fragment.setArguments(bundle);
                }

                break;
            }
            case 1001: {

                bundleData = new StatusDataProvider(mContext).getBundleData(status);
                if (bundleData != null) {
                    // Unlike the other branches, this fragment takes no status code in its
                    // constructor and gets only the bundled data.
                    fragment = new FragmentWifiStatusScreen();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("extra_input_action", bundleData);
                    fragment.setArguments(bundle);
                }
                break;
            }
            default: {
                break;
            }


        }


        // Null when no case matched or when the provider had no data for the code.
        return fragment;
    }
}
