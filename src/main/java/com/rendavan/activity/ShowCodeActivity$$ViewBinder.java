/*
 * Binds ShowCodeActivity's views once its layout is set. The view with id tv_showcode is stored in
 * tv_showcode, and btn_back is wired to BtnBack through a debouncing click listener. Butter
 * Knife's findRequiredView fails if either view is absent from the layout.
 */
package com.rendavan.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class ShowCodeActivity$$ViewBinder<T extends ShowCodeActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.tv_showcode, "field 'tv_showcode'");
    target.tv_showcode = finder.castView(view, R.id.tv_showcode, "field 'tv_showcode'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'BtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.BtnBack();
      }
    });
  }

  /**
   * Clears only the bound field; the click listener set on btn_back stays on that view.
   */
  @Override public void unbind(T target) {
    target.tv_showcode = null;
  }
}
