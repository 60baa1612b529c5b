/*
 * Generated ButterKnife binder for RegisterActivity. bind finds six required views by id, casts
 * each one to TextView or EditText and stores it in the activity's fields. It then attaches
 * debounced click listeners that call regNexOnclick and BtnBack. unbind clears only the six
 * fields, and the listeners stay on the views.
 */
package com.rendavan.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class RegisterActivity$$ViewBinder<T extends com.rendavan.activity.RegisterActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The field tv_sendYzm is filled from the btn_sendYzm id, so that view must be a TextView or a
    // subclass of it, or castView fails.
    view = finder.findRequiredView(source, R.id.btn_sendYzm, "field 'tv_sendYzm'");
    target.tv_sendYzm = finder.<TextView>castView(view, R.id.btn_sendYzm, "field 'tv_sendYzm'");
    view = finder.findRequiredView(source, R.id.tv_mainTitle, "field 'tv_mainTitle'");
    target.tv_mainTitle = finder.<TextView>castView(view, R.id.tv_mainTitle, "field 'tv_mainTitle'");
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = finder.<TextView>castView(view, R.id.tv_title, "field 'tv_title'");
    view = finder.findRequiredView(source, R.id.tv_title2, "field 'tv_title2'");
    target.tv_title2 = finder.<TextView>castView(view, R.id.tv_title2, "field 'tv_title2'");
    view = finder.findRequiredView(source, R.id.et_phoneNum, "field 'et_phoneNum'");
    target.et_phoneNum = finder.<EditText>castView(view, R.id.et_phoneNum, "field 'et_phoneNum'");
    view = finder.findRequiredView(source, R.id.et_yzm, "field 'et_yzm'");
    target.et_yzm = finder.<EditText>castView(view, R.id.et_yzm, "field 'et_yzm'");
    // These two views are looked up only to attach listeners. No field holds them, so unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.btn_regNext, "method 'regNexOnclick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.regNexOnclick();
      }
    });
    view = finder.findRequiredView(source, R.id.btn_back, "method 'BtnBack'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.BtnBack();
      }
    });
  }

  @Override public void unbind(T target) {
    target.tv_sendYzm = null;
    target.tv_mainTitle = null;
    target.tv_title = null;
    target.tv_title2 = null;
    target.et_phoneNum = null;
    target.et_yzm = null;
  }
}
