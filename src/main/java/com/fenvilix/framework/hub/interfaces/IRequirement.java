package com.fenvilix.framework.hub.interfaces;

import com.fenvilix.framework.hub.enums.Attribute;
import com.fenvilix.framework.hub.enums.UserPermission;

/**
 * What a feature needs before it can run: attributes such as an account, and permissions.
 */
public interface IRequirement {
    Attribute[] getAttributes();

    UserPermission[] getUserPermissions();
}
