/*
 * Builds a configurable status screen from the view_status layout. The Builder merges explicit
 * texts, icon and actions with defaults from a PageConfig, and createView applies them and wires
 * both buttons and the status image. The image listener and TimeoutHandler form a hidden tap
 * counter: in debug mode, more than five further taps within one second of the first tap replace
 * the description with the flow result's code and message. setMessage updates the description only
 * after createView has run.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galtatix.TitleBarHolder;

import cn.miletro.net.response.ApiResponse;

import cn.miletro.teeidentify_lib.util.ViewUtils;

import cn.miletro.teeidentify_lib.ui.certstatus.DownloadFailedTip;
import cn.miletro.teeidentify_lib.ui.certstatus.OpenSuccessTip;
import cn.miletro.teeidentify_lib.ui.certstatus.OperationFailedTip;
import cn.miletro.teeidentify_lib.ui.certstatus.OperationSuccessTip;
import cn.miletro.teeidentify_lib.ui.certstatus.UnopenedCertTip;
import cn.miletro.teeidentify_lib.ui.certstatus.WarningTip;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.miletro.teeidentify_lib.R;

import java.lang.ref.WeakReference;

public class StatusPage extends BasePage {
   /**
    * Package-visible so StatusLeftListener and StatusRightListener can run them; either may be
    * null.
    */
   Action btn1Action;
   Action btn2Action;
   /**
    * Kept from createView so setMessage and TimeoutHandler can change them later; null until
    * createView runs.
    */
   private ImageView imageView;
   private TextView descView;
   private int imageRes;
   private String btn2Text;
   private String btn1Text;
   private CharSequence message;
   private CharSequence title;
   /**
    * One handler per page, shared with StatusImageListener through this package-visible field.
    */
   TimeoutHandler timeoutHandler = new TimeoutHandler(this);

   /**
    * Private, so pages are created only through Builder.build.
    */
   private StatusPage() {
   }

   @Override
   public View createView(Activity activity) {
      super.createView(activity);
      TitleBarHolder holder = new TitleBarHolder(activity.getApplicationContext(), R.layout.view_status);
      TextView btnView1 = (TextView)holder.findViewById(R.id.btn1);
      // A missing first-button text makes the button INVISIBLE, which keeps its space, while a
      // missing second-button text below uses GONE, which frees it.
      if (!TextUtils.isEmpty(this.btn1Text)) {
         btnView1.setText(this.btn1Text);
      } else {
         btnView1.setVisibility(View.INVISIBLE);
      }

      // The listener is attached whatever the button's visibility.
      btnView1.setOnClickListener(new StatusLeftListener(this));
      TextView btnView2 = (TextView)holder.findViewById(R.id.btn2);
      if (!TextUtils.isEmpty(this.btn2Text)) {
         btnView2.setText(this.btn2Text);
         btnView2.setVisibility(View.VISIBLE);
      } else {
         btnView2.setVisibility(View.GONE);
      }

      btnView2.setOnClickListener(new StatusRightListener(this));
      this.imageView = (ImageView)holder.findViewById(R.id.imageStatus);
      this.imageView.setImageResource(this.imageRes);
      // Starts unselected, so the first tap on the image opens a new counting window.
      this.imageView.setSelected(false);
      this.imageView.setOnClickListener(new StatusImageListener(this));
      TextView titleView = (TextView)holder.findViewById(R.id.title2);
      titleView.setText(this.title);
      this.descView = (TextView)holder.findViewById(R.id.desc);
      this.descView.setText(this.message);
      return holder.getView();
   }

   @Override
   public void setMessage(CharSequence message) {
      // Before createView, descView is null and the call is ignored; the text is not saved for
      // later.
      if (this.descView != null) {
         this.descView.setText(message);
      }

   }

   /**
    * Main-looper handler that closes a tap-counting window; it holds the page through a weak
    * reference, so a pending message does not keep a discarded page reachable.
    */
   static class TimeoutHandler extends Handler {
      /**
       * Taps after the first one in the current window, written by StatusImageListener and read
       * here, both on the main thread.
       */
      int count = 0;
      private WeakReference<StatusPage> pageRef;

      public TimeoutHandler(StatusPage page) {
         super(Looper.getMainLooper());
         this.pageRef = new WeakReference<>(page);
      }

      @Override
      public void handleMessage(Message msg) {
         StatusPage page = this.pageRef.get();
         // If the page has been collected, all pending messages are dropped.
         if (page == null) {
            this.removeCallbacksAndMessages(null);
         } else if (msg.what == 0) {
            // more than five taps on the image within the delay shows the error details
            if (this.count > 5 && AppSession.getInstance().isDebugMode()) {
               // Assumes that the flow's unwrapped result is an ApiResponse; any other type throws
               // ClassCastException.
               ApiResponse res = ViewUtils.unwrap(AppSession.getInstance().flow.getResult());
               // descView is already set here, because this message is only scheduled from the
               // image's click listener, which createView attaches.
               page.descView.setText("code: " + res.code + " \n " + res.message);
            }

            // Deselecting closes the window, so the next tap resets count and schedules a new
            // check.
            page.imageView.setSelected(false);
         }

      }
   }

   /**
    * Collects overrides for a StatusPage; any unset text, zero icon or null action falls back to
    * the chosen PageConfig.
    */
   public static class Builder {
      CharSequence title;
      CharSequence message;
      int imageRes;
      String btn1Text;
      String btn2Text;
      Action btn1Action;
      Action btn2Action;
      PageConfig config;

      public Builder() {
      }

      public StatusPage build() {
         // Without a use method call, the success tip is used, the same as useDefault().
         if (this.config == null) {
            this.config = new OperationSuccessTip();
         }

         StatusPage page = new StatusPage();
         // Empty strings count as unset; for example, setTitle("") still shows the config's title.
         page.title = TextUtils.isEmpty(this.title) ? this.config.getTitle() : this.title;
         page.message = TextUtils.isEmpty(this.message) ? this.config.getMessage() : this.message;
         page.btn1Text = TextUtils.isEmpty(this.btn1Text) ? this.config.getBtn1Text() : this.btn1Text;
         page.btn2Text = TextUtils.isEmpty(this.btn2Text) ? this.config.getBtn2Text() : this.btn2Text;
         // An icon of 0 means unset, and the config's icon is used instead.
         page.imageRes = this.imageRes == 0 ? this.config.getIconRes() : this.imageRes;
         // Actions fall back only when null; the config's action may itself be null, which the
         // button listeners allow.
         page.btn1Action = this.btn1Action != null ? this.btn1Action : this.config.getBtn1Action();
         page.btn2Action = this.btn2Action != null ? this.btn2Action : this.config.getBtn2Action();
         return page;
      }

      public StatusPage.Builder setTitle(String title) {
         this.title = title;
         return this;
      }

      public StatusPage.Builder setMessage(String message) {
         this.message = message;
         return this;
      }

      /**
       * Each use method replaces any config chosen earlier, so only the last call counts, while
       * values given through the setters take priority over the config whatever the call order.
       */
      public StatusPage.Builder useDefault() {
         this.config = new OperationSuccessTip();
         return this;
      }

      public StatusPage.Builder useOperationFailed() {
         this.config = new OperationFailedTip();
         return this;
      }

      public StatusPage.Builder useWarning() {
         this.config = new WarningTip();
         return this;
      }

      public StatusPage.Builder useOpenSuccess() {
         this.config = new OpenSuccessTip();
         return this;
      }

      public StatusPage.Builder useDownloadFailed() {
         this.config = new DownloadFailedTip();
         return this;
      }

      public StatusPage.Builder useUnopenedCert() {
         this.config = new UnopenedCertTip();
         return this;
      }
   }
}
