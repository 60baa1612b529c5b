/*
 * Gates the download click on the agreement state: a selected downloadButton queues a
 * DownloadRunnable into the fragment's clickSubject, and otherwise a toast asks the user to read
 * the agreement.
 */
package cn.miletro.teeidentify_lib.ui;

import android.view.View;

import cn.miletro.teeidentify_lib.util.ToastUtils;

import com.miletro.teeidentify_lib.R;

class DownloadClickListener implements View.OnClickListener {
    final CTIDServiceFragment fragment;

    DownloadClickListener(CTIDServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.downloadButton.isSelected()) {
            fragment.clickSubject.onNext(new CTIDServiceFragment.ThrottledAction(true, new DownloadRunnable(this)));
        }else{
            ToastUtils.showToast(fragment.getActivity(),fragment.getString(R.string.tip_read_agreement));
        }
    }
}
