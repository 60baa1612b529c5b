/*
 * Shows fragments by tag in one container. show() reuses the fragment already tagged fragmentName
 * unless its callback is marked handled. Otherwise it creates a fragment by reflection from the
 * class name, taking the text before any '@' so one class can appear under several tags. One
 * transaction then optionally hides all BaseFragments, adds the target if needed, shows or hides
 * it, and commits allowing state loss. The FragmentCallback steers each choice and receives
 * onCreated or onShown, then onTransaction before the add, then onComplete.
 */
package cn.miletro.teeidentify_lib.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import cn.miletro.teeidentify_lib.ui.EmptyFragment;
import cn.miletro.teeidentify_lib.ui.base.BaseFragment;

import java.util.List;

public abstract class FragmentNavigator {
    private FragmentManager fragmentManager;
    private int containerId;

    public FragmentNavigator(int containerId, FragmentManager fragmentManager) {
        this.containerId = containerId;
        this.fragmentManager = fragmentManager;
    }

    public final void show(String fragmentName, FragmentCallback callback) {
        show(fragmentName, callback, null);
    }

    public final void show(String fragmentName, FragmentCallback callback, Bundle arguments) {
        // An empty name does nothing, and no callback hook runs.
        if (TextUtils.isEmpty(fragmentName)) {
            return;
        }
        if (callback == null) {
            callback = new DefaultCallback();
        }
        Fragment fragment = this.fragmentManager.findFragmentByTag(fragmentName);
        if (fragment instanceof BaseFragment) {
            BaseFragment baseFragment = (BaseFragment) fragment;
            if (baseFragment.callback != null) {
                // A handled callback means the existing fragment is not reused, and a new instance
                // is created below under the same tag.
                if (baseFragment.callback.isHandled()) {
                    fragment = null;
                } else {
                    // When an existing fragment's callback is not handled and the new callback
                    // asks to execute now, show returns without any change.
                    if (callback.shouldExecuteNow()) {
                        return;
                    }
                }
            }
        }
        FragmentTransaction transaction = this.fragmentManager.beginTransaction();
        if (fragment == null) {
            // For example, "com.x.MyFragment@2" creates com.x.MyFragment, while the tag stays the
            // full "com.x.MyFragment@2".
            fragment = this.createFragment(fragmentName.contains("@") ? fragmentName.split("@")[0] : fragmentName);
            // Only newly created fragments get the new callback, reset to not handled. A reused
            // fragment keeps its old callback.
            callback.setHandled(false);
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).callback = callback;
            }
        }
        // Arguments are set only before the fragment is added, so a reused fragment keeps its
        // earlier arguments.
        if (!fragment.isAdded()) {
            fragment.setArguments(arguments);
        }
        if (callback.shouldHideOthers()) {
            List<Fragment> fragments = this.fragmentManager.getFragments();
            if (fragments != null) {
                // This also hides the target if it is already added. The show() later in the same
                // transaction makes it visible again.
                for (Fragment one : fragments) {
                    if (one instanceof BaseFragment) {
                        transaction.hide(one);
                    }
                }
            }
        }
        if (!fragment.isAdded()) {
            callback.onCreated(fragment);
        } else {
            callback.onShown(fragment);
        }
        callback.onTransaction(transaction);
        if (!fragment.isAdded()) {
            // The tag is the full fragmentName, including any '@' suffix, so findFragmentByTag
            // matches it on the next call.
            transaction.add(this.containerId, fragment, fragmentName);
        }
        if (callback.shouldHideNew()) {
            transaction.hide(fragment);
        } else {
            transaction.show(fragment);
        }
        // commitAllowingStateLoss lets this run after the activity has saved its state, at the
        // cost of the change possibly being lost on restore.
        transaction.commitAllowingStateLoss();
        if (callback.shouldExecuteNow()) {
            // Runs the committed transaction synchronously, so the fragment is attached before
            // onComplete.
            this.fragmentManager.executePendingTransactions();
        }
        callback.onComplete();
    }

    /**
     * An empty name gives an EmptyFragment. Any other name is treated as a fully qualified class
     * name.
     */
    public Fragment createFragment(String fragmentName) {
        if(TextUtils.isEmpty(fragmentName)) {
            return new EmptyFragment();
        }
        return FragmentNavigator.newInstanceByName(fragmentName);
    }

    /**
     * Calls onShow on the first visible BaseFragment in the manager's list, then stops.
     */
    public void notifyVisibleFragment() {
        List<Fragment> fragments = this.fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment instanceof BaseFragment) {
                    if (fragment.isVisible()) {
                        ((BaseFragment) fragment).onShow();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Needs a class with an accessible no-argument constructor. A lookup, access or instantiation
     * failure is printed, and null is returned.
     */
    public static <T> T newInstanceByName(String fragmentName) {
        if (TextUtils.isEmpty(fragmentName)) {
            return null;
        }
        try {
            Class<T> fragmentClass = (Class<T>) Class.forName(fragmentName);
            return fragmentClass.newInstance();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Flags read by show() steer hiding and immediate execution. Hooks are called in the order
     * onCreated or onShown, then onTransaction, then onComplete.
     */
    public interface FragmentCallback<T extends Fragment> {
        boolean isHandled();

        void setHandled(boolean value);

        boolean shouldHideNew();

        boolean shouldHideOthers();

        boolean shouldExecuteNow();

        void onCreated(T fragment);

        void onShown(T fragment);

        void onTransaction(FragmentTransaction transaction);

        void onComplete();
    }
}
