/*
 * Base support FragmentActivity whose only override is the onCreate variant that takes a
 * PersistableBundle, and that override only calls the superclass.
 */
package cn.miletro.teeidentify_lib.ui.base;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
   public BaseFragmentActivity() {
   }

   @Override
   public void onCreate(@Nullable Bundle savedInstanceState, @Nullable PersistableBundle persistentState) {
      super.onCreate(savedInstanceState, persistentState);
   }
}
