/*
 * Connects a SweepCodeResultActivity to its inflated layout: bind looks up four views by id, casts
 * them into the activity's fields and routes btn_back clicks through a debouncing listener to
 * BtnBack, while unbind sets those fields back to null.
 */
package com.rendavan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class SweepCodeResultActivity$$ViewBinder<T extends SweepCodeResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is not in the layout, so a
    // missing view shows up at bind time rather than as a later null field.
    view = finder.findRequiredView(source, R.id.iv_showCodeResult, "field 'iv_showResult'");
    target.iv_showResult = finder.castView(view, R.id.iv_showCodeResult, "field 'iv_showResult'");
    view = finder.findRequiredView(source, R.id.tv_coderesult, "field 'tvCoderesult'");
    target.tvCoderesult = finder.castView(view, R.id.tv_coderesult, "field 'tvCoderesult'");
    view = finder.findRequiredView(source, R.id.tv_coderesult2, "field 'tvCoderesult2'");
    target.tvCoderesult2 = finder.castView(view, R.id.tv_coderesult2, "field 'tvCoderesult2'");
    view = finder.findRequiredView(source, R.id.tv_sweepResult, "field 'tv_sweepResult'");
    target.tv_sweepResult = finder.castView(view, R.id.tv_sweepResult, "field 'tv_sweepResult'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'BtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.BtnBack();
      }
    });
  }

  /**
   * Only the four fields are cleared; the listener on btn_back is left in place.
   */
  @Override public void unbind(T target) {
    target.iv_showResult = null;
    target.tvCoderesult = null;
    target.tvCoderesult2 = null;
    target.tv_sweepResult = null;
  }
}
