/*
 * Builds a failure screen from the fragment__huoti_failed layout, filling the title, icon, message
 * and both button texts from a fixed OpenedCertTip. Both button listeners read this page's config
 * and activity fields, so super.createView must run first to store the activity. setMessage is
 * overridden to do nothing, so later message updates leave the failure text unchanged.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galtatix.TitleBarHolder;

import cn.miletro.teeidentify_lib.ui.certstatus.OpenedCertTip;

import com.miletro.teeidentify_lib.R;

public class FailedPage extends BasePage {
   /**
    * Package-visible so FailedPrimaryListener and FailedSecondaryListener can read the button
    * actions from it when clicked.
    */
   OpenedCertTip config = new OpenedCertTip();

   public FailedPage() {
   }

   @Override
   public View createView(Activity activity) {
      super.createView(activity);
      TitleBarHolder holder = new TitleBarHolder(activity.getApplicationContext(), R.layout.fragment__huoti_failed);
      TextView btnView1 = (TextView)holder.findViewById(R.id.btn1);
      btnView1.setText(this.config.getBtn1Text());
      btnView1.setOnClickListener(new FailedPrimaryListener(this));
      TextView btnView2 = (TextView)holder.findViewById(R.id.btn2);
      btnView2.setText(this.config.getBtn2Text());
      btnView2.setOnClickListener(new FailedSecondaryListener(this));
      TextView titleView = (TextView)holder.findViewById(R.id.title2);
      titleView.setText(this.config.getTitle());
      ImageView imageView = (ImageView)holder.findViewById(R.id.imageStatus);
      imageView.setImageResource(this.config.getIconRes());
      TextView descView = (TextView)holder.findViewById(R.id.desc);
      descView.setText(this.config.getMessage());
      ((ViewGroup)descView.getParent()).setVisibility(View.VISIBLE);
      LinearLayout desc2Group = (LinearLayout)holder.findViewById(R.id.desc2Group);
      // The second description block is always hidden on this page.
      desc2Group.setVisibility(View.GONE);
      return holder.getView();
   }

   @Override
   public void setMessage(CharSequence message) {
   }
}
