/*
 * BaseDataProcessor with no overrides, for a concrete instance.
 */
package cn.miletro.teeidentify_lib.processor;

import android.app.Activity;

public class DefaultDataProcessor extends BaseDataProcessor {
	public DefaultDataProcessor(Activity activity) {
		super(activity);
	}
}
