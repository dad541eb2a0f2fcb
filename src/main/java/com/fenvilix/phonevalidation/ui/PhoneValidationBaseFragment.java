/*
 * Reads whether the user may skip phone validation: skipping is allowed when there are no
 * arguments, or when the SKIP_ALLOWED argument is true.
 */
package com.fenvilix.phonevalidation.ui;

import android.os.Bundle;

import com.fenvilix.framework.player.PlayerBaseFragment;

public class PhoneValidationBaseFragment extends PlayerBaseFragment {
    public boolean skipOptionAllowed() {
        Bundle args = getArguments();
        return (args == null) || args.getBoolean("SKIP_ALLOWED");
    }
}
