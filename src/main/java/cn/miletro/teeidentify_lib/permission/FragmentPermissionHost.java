/*
 * Fragment version of ActivityPermissionHost: requests go through the support Fragment, and the
 * host returns itself as the result callback.
 */
package cn.miletro.teeidentify_lib.permission;

import android.content.Context;
import android.support.v4.app.Fragment;

import cn.miletro.teeidentify_lib.util.ViewUtils;

public abstract class FragmentPermissionHost<T extends Fragment> implements PermissionHost, PermissionResultCallback {
    protected T fragment;

    public FragmentPermissionHost(T fragment) {
        this.fragment = ViewUtils.checkNotNull(fragment);
    }

    @Override
    public void requestPermissions() {
        // The result then arrives in the fragment's own onRequestPermissionsResult.
        fragment.requestPermissions(getPermissions(), getRequestCode());
    }

    @Override
    public Context getContext() {
        // This is null while the fragment is not attached.
        return fragment.getContext();
    }

    @Override
    public PermissionResultCallback getResultCallback() {
        return this;
    }
}
