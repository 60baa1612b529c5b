/*
 * Base support Fragment that adds a public FragmentNavigator callback field and an empty onShow
 * method that subclasses can override; its onViewCreated override only calls the superclass.
 */
package cn.miletro.teeidentify_lib.ui.base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.miletro.teeidentify_lib.ui.fragment.FragmentNavigator;

public class BaseFragment extends Fragment {
   public FragmentNavigator.FragmentCallback callback;

   public BaseFragment() {
   }

   @Override
   public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
   }

   public void onShow() {
   }
}
