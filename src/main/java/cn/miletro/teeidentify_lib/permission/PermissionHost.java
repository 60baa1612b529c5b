/*
 * Lists what PermissionChecker needs from a screen: a context, a permission list, a request code,
 * a request action and the result handlers.
 */
package cn.miletro.teeidentify_lib.permission;

import android.content.Context;

public interface PermissionHost {
    void requestPermissions();

    Context getContext();

    PermissionResultCallback getResultCallback();

    void onPermissionsGranted();

    String[] getPermissions();

    int getRequestCode();
}
