/*
 * Handles a status page's second button: runs btn2Action with the page's activity when one is set,
 * then finishes the activity.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.view.View;

class StatusRightListener implements View.OnClickListener {
   final StatusPage owner;

   StatusRightListener(StatusPage owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      if (this.owner.btn2Action != null) {
         this.owner.btn2Action.run(this.owner.activity);
      }

      this.owner.activity.finish();
   }
}
