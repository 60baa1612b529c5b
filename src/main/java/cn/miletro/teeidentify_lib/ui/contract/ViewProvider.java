/*
 * Builds a page's view for an Activity and updates the page's message text.
 */
package cn.miletro.teeidentify_lib.ui.contract;

import android.app.Activity;
import android.view.View;

public interface ViewProvider {
   View createView(Activity activity);

   void setMessage(CharSequence message);
}
