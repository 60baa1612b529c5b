/*
 * Connects an InternetVerActivity's result views to its fields and its back button to btnBack.
 * bind finds each required view by id in the source, casts it to the field's type and assigns it;
 * unbind later sets those fields back to null.
 */
package com.rendavan.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class InternetVerActivity$$ViewBinder<T extends InternetVerActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.iv_cer_result, "field 'iv_cer'");
    target.iv_cer = finder.castView(view, R.id.iv_cer_result, "field 'iv_cer'");
    view = finder.findRequiredView(source, R.id.tv_cer_result, "field 'tv_cer'");
    target.tv_cer = finder.castView(view, R.id.tv_cer_result, "field 'tv_cer'");
    view = finder.findRequiredView(source, R.id.tv_result_name, "field 'tv_name'");
    target.tv_name = finder.castView(view, R.id.tv_result_name, "field 'tv_name'");
    view = finder.findRequiredView(source, R.id.tv_cer_sfzh, "field 'tv_sfzh'");
    target.tv_sfzh = finder.castView(view, R.id.tv_cer_sfzh, "field 'tv_sfzh'");
    // The back button is looked up only to attach a listener and is never stored, so unbind has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'btnBack'");
    // DebouncingOnClickListener filters out rapid repeated taps before btnBack runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.btnBack();
      }
    });
  }

  @Override public void unbind(T target) {
    target.iv_cer = null;
    target.tv_cer = null;
    target.tv_name = null;
    target.tv_sfzh = null;
  }
}
