/*
 * Binds ShowCodeResultActivity's views once its layout is set. Four TextViews (name, ID number,
 * time and result) are found by id and cast into their fields, and the result ImageView into
 * iv_showcode_result. btn_back is wired to BtnBack through a debouncing click listener so rapid
 * repeat taps are ignored. Each lookup is required, so a layout missing any of these ids fails at
 * bind time.
 */
package com.rendavan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class ShowCodeResultActivity$$ViewBinder<T extends ShowCodeResultActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_showcode_name, "field 'tv_showcode_name'");
    target.tv_showcode_name = finder.castView(view, R.id.tv_showcode_name, "field 'tv_showcode_name'");
    view = finder.findRequiredView(source, R.id.tv_showcode_idnum, "field 'tv_showcode_idnum'");
    target.tv_showcode_idnum = finder.castView(view, R.id.tv_showcode_idnum, "field 'tv_showcode_idnum'");
    view = finder.findRequiredView(source, R.id.tv_showcode_time, "field 'tv_showcode_time'");
    target.tv_showcode_time = finder.castView(view, R.id.tv_showcode_time, "field 'tv_showcode_time'");
    view = finder.findRequiredView(source, R.id.tv_showcode_result, "field 'tv_showcode_result'");
    target.tv_showcode_result = finder.castView(view, R.id.tv_showcode_result, "field 'tv_showcode_result'");
    // The field name iv_showcode_result differs from its view id iv_showCodeResult; both names
    // must stay in step with the activity and the layout.
    view = finder.findRequiredView(source, R.id.iv_showCodeResult, "field 'iv_showcode_result'");
    target.iv_showcode_result = finder.castView(view, R.id.iv_showCodeResult, "field 'iv_showcode_result'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'BtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.BtnBack();
      }
    });
  }

  /**
   * Nulls all five view fields so the activity holds no views after unbinding; the btn_back
   * listener is not removed.
   */
  @Override public void unbind(T target) {
    target.tv_showcode_name = null;
    target.tv_showcode_idnum = null;
    target.tv_showcode_time = null;
    target.tv_showcode_result = null;
    target.iv_showcode_result = null;
  }
}
