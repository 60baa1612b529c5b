/*
 * Handles the failure page's first button: runs the config's button-1 action with the page's
 * activity when one is set, then finishes that activity.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.view.View;

class FailedPrimaryListener implements View.OnClickListener {
   final FailedPage owner;

   FailedPrimaryListener(FailedPage owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      Action action = this.owner.config.getBtn1Action();
      if (action != null) {
         action.run(this.owner.activity);
      }

      // Runs whether or not an action was set.
      this.owner.activity.finish();
   }
}
