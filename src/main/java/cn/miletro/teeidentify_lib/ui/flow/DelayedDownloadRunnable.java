/*
 * Runnable posted 50 ms after download() starts that calls the inherited showCover on the download
 * controller.
 */
package cn.miletro.teeidentify_lib.ui.flow;

class DelayedDownloadRunnable implements Runnable {

    final CtidDownloadController owner;

    DelayedDownloadRunnable(CtidDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.showCover("");
    }
}
