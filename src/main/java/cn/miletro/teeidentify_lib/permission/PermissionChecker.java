/*
 * Drives a PermissionHost. requestPermissionsIfNeeded either asks for permissions or reports them
 * as granted. onRequestPermissionsResult forwards the system's answer to the host's callback, so
 * it must be called from the activity or fragment that receives the results.
 */
package cn.miletro.teeidentify_lib.permission;

import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;

public class PermissionChecker {
    private PermissionHost host;

    public PermissionChecker(PermissionHost host) {
        this.host = host;
    }

    public void requestPermissionsIfNeeded() {
        if (host == null)
            return;
        // 低于Android 6的系统, 默认获取到了权限了
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Only the first permission is checked. getPermissions must therefore return at least
            // one entry, and if the first is granted the rest are treated as granted too.
            if (ContextCompat.checkSelfPermission(host.getContext(), host.getPermissions()[0])
                    != PackageManager.PERMISSION_GRANTED) {
                host.requestPermissions();
                return;
            }
        }
        host.onPermissionsGranted();
    }

    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (host == null)
            return;
        PermissionResultCallback callback = host.getResultCallback();
        if (callback != null) {
            callback.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
