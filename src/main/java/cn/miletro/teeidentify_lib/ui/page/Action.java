/*
 * One step run against an Activity, used as a page button's action.
 */
package cn.miletro.teeidentify_lib.ui.page;

import android.app.Activity;

public interface Action {
   void run(Activity activity);
}
