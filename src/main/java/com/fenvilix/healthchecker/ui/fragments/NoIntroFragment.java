package com.fenvilix.healthchecker.ui.fragments;

import com.fenvilix.framework.hub.enums.UserPermission;
import com.fenvilix.framework.permissions.PermissionHelper;

public class NoIntroFragment extends IntroBaseFragment
{
    @Override
    public void selected()
    {
        super.selected();

        // Selection launches the test play straight away, but only while CAMERA permission is
        // granted.
        if (PermissionHelper.hasPermission(context, UserPermission.CAMERA))
            launchTestPlay();
    }
}
