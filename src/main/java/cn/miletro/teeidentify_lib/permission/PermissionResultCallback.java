/*
 * Receives the permission request outcome that PermissionChecker forwards through the host's
 * getResultCallback.
 */
package cn.miletro.teeidentify_lib.permission;

import android.support.annotation.NonNull;

/**
 * 权限请求结果回调
 */
public interface PermissionResultCallback {
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                     @NonNull int[] grantResults);
}
