/*
 * Wires seven clickable views of the settings screen to the matching SettingActivity methods. A
 * single bind pass looks up each view in source by id and attaches a click listener that calls the
 * target's method, so target must already have its layout inflated.
 */
package com.rendavan.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class SettingActivity$$ViewBinder<T extends SettingActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the id is not in the inflated layout, and the quoted text names
    // the binding in that error; the same view variable is then reused for each of the seven
    // bindings.
    view = finder.findRequiredView(source, R.id.btn_back, "method 'BtnBack'");
    // DebouncingOnClickListener drops rapid repeat clicks, so one quick double tap does not start
    // two actions.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.BtnBack();
      }
    });
    view = finder.findRequiredView(source, R.id.re_about, "method 'startAbout'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.startAbout();
      }
    });
    view = finder.findRequiredView(source, R.id.re_nameverify, "method 'nameVerify'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.nameVerify();
      }
    });
    view = finder.findRequiredView(source, R.id.re_downloadId2Copy, "method 'downloadId2Copy'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.downloadId2Copy();
      }
    });
    view = finder.findRequiredView(source, R.id.re_sweepCode, "method 're_sweepCode'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.re_sweepCode();
      }
    });
    view = finder.findRequiredView(source, R.id.re_sweepRecord, "method 'reSweepRecord'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.reSweepRecord();
      }
    });
    view = finder.findRequiredView(source, R.id.re_exit, "method 'exit'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.exit();
      }
    });
  }

  /**
   * Nothing is released here because bind stores no views or fields on target, only listeners on
   * the views.
   */
  @Override public void unbind(T target) {
  }
}
