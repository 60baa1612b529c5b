/*
 * Handles the confirm button: posts message code 10100 to the session handler when one is set,
 * then finishes the page's activity whether or not a handler was present.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.os.Handler;
import android.view.View;

import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

class MessageConfirmListener implements View.OnClickListener {
   final MessagePage owner;

   MessageConfirmListener(MessagePage owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      Handler handler = AppSession.getInstance().handler;
      if (handler != null) {
         // The message is delivered on the handler's own thread.
         handler.obtainMessage(10100).sendToTarget();
      }

      this.owner.activity.finish();
   }
}
