/*
 * Shows a text message on the shared failure layout, with a first button that stops the session
 * flow and closes the page, an optional confirm button and an optional cancel link. The
 * constructors and setCancelText only store values that createView reads later, so they have to be
 * set before the view is built.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtatix.TitleBarHolder;

import com.miletro.teeidentify_lib.R;

public class MessagePage extends BasePage {
   private CharSequence message;
   /**
    * When false, createView hides the confirm button and the second description group.
    */
   private boolean showConfirm;
   private CharSequence cancelText;

   /**
    * Takes effect only if called before createView; a null or empty text leaves the cancel view as
    * the layout defines it.
    */
   public void setCancelText(CharSequence cancelText) {
      this.cancelText = cancelText;
   }

   public MessagePage(CharSequence message, boolean showConfirm) {
      this.message = message;
      this.showConfirm = showConfirm;
   }

   public MessagePage(CharSequence message) {
      // The confirm button is shown by default.
      this(message, true);
   }

   @Override
   public View createView(Activity activity) {
      super.createView(activity);
      TitleBarHolder holder = new TitleBarHolder(activity.getApplicationContext(), R.layout.fragment__huoti_failed);
      TextView btn1View = (TextView)holder.findViewById(R.id.btn1);
      btn1View.setOnClickListener(new MessageCloseListener(this));
      LinearLayout desc2Group = (LinearLayout)holder.findViewById(R.id.desc2Group);
      TextView descView = (TextView)holder.findViewById(R.id.desc);
      descView.setText(this.message);
      ((ViewGroup)descView.getParent()).setVisibility(TextUtils.isEmpty(this.message) ? View.GONE : View.VISIBLE);
      TextView btn2View = (TextView)holder.findViewById(R.id.btn2);
      if (this.showConfirm) {
         btn2View.setOnClickListener(new MessageConfirmListener(this));
      } else {
         // The button and the second description group are both hidden, so no empty space is left.
         btn2View.setVisibility(View.GONE);
         desc2Group.setVisibility(View.GONE);
      }

      // Only a non-empty cancelText makes the cancel view visible and clickable; that view then
      // just finishes the activity.
      if (!TextUtils.isEmpty(this.cancelText)) {
         TextView cancelView = (TextView)holder.findViewById(R.id.cancel);
         cancelView.setText(this.cancelText);
         cancelView.setVisibility(View.VISIBLE);
         cancelView.setOnClickListener(new MessageDismissListener(this));
      }

      return holder.getView();
   }
}
