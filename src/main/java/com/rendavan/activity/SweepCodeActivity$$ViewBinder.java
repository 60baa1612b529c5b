/*
 * Binds the btn_back view to SweepCodeActivity.BtnBack through a debouncing click listener.
 * findRequiredView fails when the id is absent from the layout, and unbind does nothing.
 */
package com.rendavan.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class SweepCodeActivity$$ViewBinder<T extends com.rendavan.activity.SweepCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "method 'BtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
          View clickedView
      ) {
        target.BtnBack();
      }
    });
  }

  @Override public void unbind(T target) {
  }
}
