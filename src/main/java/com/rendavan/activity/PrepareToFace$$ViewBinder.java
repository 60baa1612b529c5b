/*
 * Wires two views of a PrepareToFace layout to its click methods when ButterKnife.bind runs:
 * btn_back calls BtnBack and btn_toface calls toFaceActivity.
 */
package com.rendavan.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class PrepareToFace$$ViewBinder<T extends PrepareToFace> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws if the id is absent, naming the quoted method in its message; the
    // debouncing listener drops repeat clicks that arrive before the previous one is handled.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'BtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.BtnBack();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_toface, "method 'toFaceActivity'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.toFaceActivity();
      }
    });
  }

  /**
   * Nothing to release: only listeners were set, and no target fields were assigned.
   */
  @Override
  public void unbind(T target) {
  }
}
