/*
 * Wraps an Activity as a PermissionHost that is also its own result callback. Subclasses supply
 * the permissions, request code, grant handling and result handling.
 */
package cn.miletro.teeidentify_lib.permission;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.ActivityCompat;

import cn.miletro.teeidentify_lib.util.ViewUtils;

public abstract class ActivityPermissionHost<T extends Activity> implements PermissionHost, PermissionResultCallback {
    protected T activity;

    public ActivityPermissionHost(T activity) {
        this.activity = ViewUtils.checkNotNull(activity);
    }

    @Override
    public void requestPermissions() {
        // Results come back to the activity's onRequestPermissionsResult, which must pass them on
        // to PermissionChecker.
        ActivityCompat.requestPermissions(activity, getPermissions(), getRequestCode());
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public PermissionResultCallback getResultCallback() {
        return this;
    }
}
