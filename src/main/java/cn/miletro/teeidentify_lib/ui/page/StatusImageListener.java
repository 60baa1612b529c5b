/*
 * Counts taps on the status image. The first tap marks the image selected, resets the counter and
 * schedules the handler's check one second later. Taps made while the image is still selected only
 * increase the counter.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.view.View;

class StatusImageListener implements View.OnClickListener {
   final StatusPage owner;

   StatusImageListener(StatusPage owner) {
      this.owner = owner;
   }

   @Override
   public void onClick(View v) {
      if (!v.isSelected()) {
         this.owner.timeoutHandler.count = 0;
         v.setSelected(true);
         // Drops any earlier pending check, so only one window is open at a time.
         this.owner.timeoutHandler.removeCallbacksAndMessages(null);
         this.owner.timeoutHandler.sendEmptyMessageDelayed(0, 1000L);
      } else {
         ++this.owner.timeoutHandler.count;
      }

   }
}
