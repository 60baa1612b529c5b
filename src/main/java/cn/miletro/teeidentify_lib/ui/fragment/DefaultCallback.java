/*
 * The FragmentCallback that FragmentNavigator.show uses when none is given. It hides other
 * BaseFragments, shows the new one, commits without running pending transactions at once, and
 * ignores every lifecycle hook. The handled flag is its only state.
 */
package cn.miletro.teeidentify_lib.ui.fragment;

import android.support.v4.app.FragmentTransaction;

import cn.miletro.teeidentify_lib.ui.base.BaseFragment;

public class DefaultCallback<T extends BaseFragment> implements FragmentNavigator.FragmentCallback<T> {
    /**
     * show sets this to false when it creates a fragment. Once it is true, the next show for the
     * same tag creates a new instance instead of reusing the fragment.
     */
    private boolean handled;

    @Override
    public boolean isHandled() {
        return this.handled;
    }

    @Override
    public void setHandled(boolean value) {
        this.handled = value;
    }

    @Override
    public boolean shouldHideOthers() {
        return true;
    }

    @Override
    public boolean shouldHideNew() {
        return false;
    }

    @Override
    public boolean shouldExecuteNow() {
        return false;
    }

    @Override
    public void onCreated(T fragment) {

    }

    @Override
    public void onShown(T fragment) {

    }

    @Override
    public void onTransaction(FragmentTransaction transaction) {

    }

    @Override
    public void onComplete() {

    }
}
