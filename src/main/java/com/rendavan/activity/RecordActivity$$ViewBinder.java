/*
 * Generated ButterKnife binder for RecordActivity. bind finds the required back-button view,
 * stores it in btn_back and sends its debounced clicks to BtnBack; unbind clears the field again.
 */
package com.rendavan.activity;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class RecordActivity$$ViewBinder<T extends com.rendavan.activity.RecordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.btn_back, "field 'btn_back' and method 'BtnBack'");
    // findRequiredView fails if the layout has no btn_back view, and castView fails if that view
    // is not a RelativeLayout.
    target.btn_back = finder.<RelativeLayout>castView(view, R.id.btn_back, "field 'btn_back'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.BtnBack();
      }
    });
  }

  @Override public void unbind(T target) {
    target.btn_back = null;
  }
}
