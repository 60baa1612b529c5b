package cn.miletro.teeidentify_lib.ui;

import android.view.View;

import cn.miletro.teeidentify_lib.identify.TeeIdentifier;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.util.ToastUtils;

import com.miletro.teeidentify_lib.R;

/**
 * The open button: with the agreement accepted, it opens the credential for the card and
 * parameters that the host put in the session; otherwise it asks the user to read the agreement.
 */
class OpenClickListener implements View.OnClickListener, Runnable {
    final CTIDServiceFragment fragment;

    OpenClickListener(CTIDServiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Selected stands for the accepted agreement, the same rule as the download button.
        if (fragment.openButton.isSelected()) {
            fragment.clickSubject.onNext(new CTIDServiceFragment.ThrottledAction(true, this));
        } else {
            ToastUtils.showToast(fragment.getActivity(), fragment.getString(R.string.tip_read_agreement));
        }
    }

    @Override
    public void run() {
        // The card and parameters are read when the action runs, not at the click, so the host
        // must have set them by then; they start as null.
        AppSession session = AppSession.getInstance();
        new TeeIdentifier().verify(fragment.getActivity(), session.cardInfo, session.identifyParams);
    }
}
