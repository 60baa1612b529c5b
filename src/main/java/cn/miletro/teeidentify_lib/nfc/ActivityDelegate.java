/*
 * Lets a presenter receive an activity's lifecycle callbacks and new intents; attach is expected
 * before the others, which use the stored activity.
 */
package cn.miletro.teeidentify_lib.nfc;

import android.content.Intent;

import cn.miletro.teeidentify_lib.ui.base.BaseFragmentActivity;

/**
 * 分发Activity的生命周期的方法和事件
 *
 */
public interface ActivityDelegate<T extends BaseFragmentActivity> {

	void attach(T activity);

	void onCreate();

	void onDestroy();

	void onResume();

	void onPause();

	void onNewIntent(Intent intent);

}
