/*
 * Wires the set-password screen's views to the activity: bind looks up three required views by id,
 * casts them into the target's fields, and attaches debounced click listeners that forward the
 * register and back buttons to the target's methods. unbind clears the three view fields again,
 * but the click listeners stay on the views.
 */
package com.rendavan.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class SetPasswordActivity$$ViewBinder<T extends SetPasswordActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The quoted description is used only in the error ButterKnife reports when the id is not
    // found in the inflated layout.
    view = finder.findRequiredView(source, R.id.setpass_mainTitle, "field 'et_MainTitle'");
    target.et_MainTitle = finder.castView(view, R.id.setpass_mainTitle, "field 'et_MainTitle'");
    view = finder.findRequiredView(source, R.id.et_password, "field 'et_password'");
    target.et_password = finder.castView(view, R.id.et_password, "field 'et_password'");
    view = finder.findRequiredView(source, R.id.et_qrmm, "field 'et_qrmm'");
    target.et_qrmm = finder.castView(view, R.id.et_qrmm, "field 'et_qrmm'");
    view = finder.findRequiredView(source, R.id.btn_register, "method 'btnRegister'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.btnRegister();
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
    target.et_MainTitle = null;
    target.et_password = null;
    target.et_qrmm = null;
  }
}
