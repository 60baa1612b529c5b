/*
 * Binds the back button in ShowCodeResultRecordActivity when ButterKnife.bind runs. bind looks up
 * the required btn_back view and sets a debounced click listener that calls target.BtnBack().
 * unbind releases nothing, because bind keeps no view references.
 */
package com.rendavan.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.brilavex.verprocess.R;

public class ShowCodeResultRecordActivity$$ViewBinder<T extends ShowCodeResultRecordActivity> implements ButterKnife.ViewBinder<T> {

    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {

        View view;
        view = finder.findRequiredView(source, R.id.btn_back, "method 'BtnBack'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View p0) {
                target.BtnBack();
            }
        });
    }

    @Override public void unbind(T target) {
    }
}
