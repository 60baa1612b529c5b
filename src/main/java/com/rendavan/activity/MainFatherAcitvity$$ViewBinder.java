/*
 * Generated binding that fills the activity's two RelativeLayout fields from the inflated layout
 * and clears them again. It must run after setContentView, because each lookup is required and
 * fails when the id is absent.
 */
package com.rendavan.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.brilavex.verprocess.R;

public class MainFatherAcitvity$$ViewBinder<T extends MainFatherAcitvity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The quoted field name is what appears in the error raised when the view is missing or is not
    // a RelativeLayout.
    target.sweepCode = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.sweepCode, "field 'sweepCode'"), R.id.sweepCode, "field 'sweepCode'");
    target.showCode = (RelativeLayout) finder.castView((View) finder.findRequiredView(source, R.id.showCode, "field 'showCode'"), R.id.showCode, "field 'showCode'");
  }

  @Override public void unbind(T target) {
    target.sweepCode = null;
    target.showCode = null;
  }
}
