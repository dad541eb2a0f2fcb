/*
 * SDKPermissionHandler calls these when every requested permission is granted or any is refused.
 */
package com.pelritix.common;

public interface RequestPermissionListener {
    public void onSuccess();

    public void onFailed();
}
