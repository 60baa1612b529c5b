/*
 * Connects the show-code screen's views to the activity: bind looks up each id in source through
 * the finder, casts the view to the field's type and stores it on target, then routes back-button
 * clicks to BtnBack. unbind nulls the same seven fields, so the activity stops holding those
 * views.
 */
package com.rendavan.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class ShowCode2Activity$$ViewBinder<T extends ShowCode2Activity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // In each findRequiredView and castView pair, the quoted description names the field in the
    // error reported when the id is absent or the view has the wrong type.
    view = finder.findRequiredView(source, R.id.bg_ctid, "field 'bgCtid'");
    target.bgCtid = finder.castView(view, R.id.bg_ctid, "field 'bgCtid'");
    view = finder.findRequiredView(source, R.id.text_ctid_1, "field 'textCtid1'");
    target.textCtid1 = finder.castView(view, R.id.text_ctid_1, "field 'textCtid1'");
    view = finder.findRequiredView(source, R.id.text_ctid_2, "field 'textCtid2'");
    target.textCtid2 = finder.castView(view, R.id.text_ctid_2, "field 'textCtid2'");
    view = finder.findRequiredView(source, R.id.bg_ctid_code, "field 'bgCtidCode'");
    target.bgCtidCode = finder.castView(view, R.id.bg_ctid_code, "field 'bgCtidCode'");
    view = finder.findRequiredView(source, R.id.load_error, "field 'loadError'");
    target.loadError = finder.castView(view, R.id.load_error, "field 'loadError'");
    view = finder.findRequiredView(source, R.id.txt_error, "field 'txtError'");
    target.txtError = finder.castView(view, R.id.txt_error, "field 'txtError'");
    view = finder.findRequiredView(source, R.id.tv_showcode, "field 'tv_showcode'");
    target.tv_showcode = finder.castView(view, R.id.tv_showcode, "field 'tv_showcode'");
    view = finder.findRequiredView(source, R.id.btn_back, "method 'BtnBack'");
    // DebouncingOnClickListener ignores a click that arrives right after one it has just handled,
    // so a rapid double tap calls BtnBack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View p0
      ) {
        target.BtnBack();
      }
    });
  }

  /**
   * Only the field references are released here; the listener set on the back button is left in
   * place.
   */
  @Override public void unbind(T target) {
    target.bgCtid = null;
    target.textCtid1 = null;
    target.textCtid2 = null;
    target.bgCtidCode = null;
    target.loadError = null;
    target.txtError = null;
    target.tv_showcode = null;
  }
}
