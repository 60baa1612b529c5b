/*
 * Base ViewProvider that resolves and stores the Activity for subclasses and their click
 * listeners; createView returns null, so subclasses call it first and then build their own view.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.app.Activity;
import android.view.View;

import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.ui.contract.ViewProvider;

public abstract class BasePage implements ViewProvider {
   protected Activity activity;

   public BasePage() {
   }

   @Override
   public View createView(Activity activity) {
      this.activity = ViewUtils.resolveActivity(activity);
      return null;
   }

   @Override
   public void setMessage(CharSequence message) {
   }
}
