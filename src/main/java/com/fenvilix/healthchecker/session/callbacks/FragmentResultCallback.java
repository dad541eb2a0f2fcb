package com.fenvilix.healthchecker.session.callbacks;

import android.content.Intent;

import androidx.fragment.app.Fragment;

/**
 * Passes a result from a fragment back to its host.
 **/
public interface FragmentResultCallback {
    /**
     * The fragment argument lets one host tell apart results coming from several fragments.
     */
    void onResult(Fragment fragment, Intent data);
}
