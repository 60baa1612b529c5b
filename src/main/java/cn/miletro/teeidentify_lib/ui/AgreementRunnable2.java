package cn.miletro.teeidentify_lib.ui;

import cn.miletro.teeidentify_lib.identify.TeeIdentifier;

/**
 * Action queued by AgreementClickListener2 once the agreement is accepted.
 */
class AgreementRunnable2 implements Runnable{
    final AgreementClickListener2 parent;

    AgreementRunnable2(AgreementClickListener2 parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Needs the fragment still attached, since it passes getActivity() to the identifier.
        new TeeIdentifier().identify(parent.fragment.getActivity());
    }
}
