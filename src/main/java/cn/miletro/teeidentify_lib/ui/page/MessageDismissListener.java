/*
 * Closes the message page by finishing its activity, without stopping the flow or notifying the
 * session handler.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.view.View;

class MessageDismissListener implements View.OnClickListener {
   final MessagePage owner;

   MessageDismissListener(MessagePage owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      this.owner.activity.finish();
   }
}
