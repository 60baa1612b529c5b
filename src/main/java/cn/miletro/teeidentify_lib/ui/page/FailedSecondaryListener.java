/*
 * Handles the failure page's second button: runs the config's button-2 action with the page's
 * activity when one is set, then finishes that activity.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.view.View;

class FailedSecondaryListener implements View.OnClickListener {
   final FailedPage owner;

   FailedSecondaryListener(FailedPage owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      Action action = this.owner.config.getBtn2Action();
      if (action != null) {
         action.run(this.owner.activity);
      }

      this.owner.activity.finish();
   }
}
