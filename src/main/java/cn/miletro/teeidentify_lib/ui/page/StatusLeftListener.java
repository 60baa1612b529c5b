/*
 * Handles a status page's first button: runs btn1Action with the page's activity when one is set,
 * then finishes the activity.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.view.View;

class StatusLeftListener implements View.OnClickListener {
   final StatusPage owner;

   StatusLeftListener(StatusPage owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      if (this.owner.btn1Action != null) {
         this.owner.btn1Action.run(this.owner.activity);
      }

      this.owner.activity.finish();
   }
}
