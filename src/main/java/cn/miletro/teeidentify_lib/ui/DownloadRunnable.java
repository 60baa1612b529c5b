package cn.miletro.teeidentify_lib.ui;

import cn.miletro.teeidentify_lib.identify.TeeIdentifier;

/**
 * Action queued by DownloadClickListener once the agreement is accepted.
 */
class DownloadRunnable implements Runnable{
    /**
     * This holds the listener and, through it, the fragment for as long as the action is queued.
     */
    final DownloadClickListener parent;

    DownloadRunnable(DownloadClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        // Needs the fragment still attached, since it passes getActivity() to the identifier.
        new TeeIdentifier().identify(parent.fragment.getActivity());
    }
}
