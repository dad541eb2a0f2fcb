package com.fenvilix.common.settings;

import android.app.Dialog;

/**
 * A preference that handles the back press of the settings screen it sits in.
 */
public interface IPreferenceClose {

    /**
     * @param dialog the dialog of the open settings screen.
     * @return true when the back press was used here, false to let the screen close.
     */
    boolean close(Dialog dialog);
}
