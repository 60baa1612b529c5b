/*
 * Connects CodeVerifyActivity to its layout: bind looks up views by id, stores three of them in
 * the activity's public fields, and attaches click listeners that call the activity's four handler
 * methods. unbind clears the stored fields.
 */
package com.rendavan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class CodeVerifyActivity$$ViewBinder<T extends CodeVerifyActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description if the id is absent, so binding stops
    // instead of leaving a null field. This one view is both a stored field and a click target.
    view = finder.findRequiredView(source, R.id.iv_sweep_question, "field 'iv_sweep_question' and method 'ivSweepQuestion'");
    target.iv_sweep_question = finder.castView(view, R.id.iv_sweep_question, "field 'iv_sweep_question'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a double tap
    // opens one bubble or screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.ivSweepQuestion();
      }
    });
    target.tv_sweep = finder.castView(finder.findRequiredView(source, R.id.tv_sweep, "field 'tv_sweep'"), R.id.tv_sweep, "field 'tv_sweep'");
    target.tv_code = finder.castView(finder.findRequiredView(source, R.id.tv_code, "field 'tv_code'"), R.id.tv_code, "field 'tv_code'");
    view = finder.findRequiredView(source, R.id.iv_code_question, "method 'ivCodeQuestion'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.ivCodeQuestion();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_code, "method 'codeOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.codeOnclick();
      }
    });
    view = finder.findRequiredView(source, R.id.iv_sweep, "method 'sweepOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sweepOnclick();
      }
    });
  }

  /**
   * Only the three stored fields are cleared; the click listeners stay on their views.
   */
  @Override public void unbind(T target) {
    target.iv_sweep_question = null;
    target.tv_sweep = null;
    target.tv_code = null;
  }
}
