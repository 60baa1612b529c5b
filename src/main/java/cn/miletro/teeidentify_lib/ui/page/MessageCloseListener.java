/*
 * Handles the message page's first button: stops the session's current flow and finishes the
 * page's activity, but only if createView has already stored an activity.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.view.View;

import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

class MessageCloseListener implements View.OnClickListener {
   final MessagePage owner;

   MessageCloseListener(MessagePage owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      if (this.owner.activity != null) {
         AppSession.getInstance().flow.stop();
         this.owner.activity.finish();
      }

   }
}
