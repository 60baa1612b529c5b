/*
 * A Runnable that asks the owning DownloadTask's controller to show the cover for that task's
 * prefsName.
 */
package cn.miletro.teeidentify_lib.ui.download;

class DelayedRunner implements Runnable {
    final DownloadTask owner;

    DelayedRunner(DownloadTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        this.owner.callback.showCover(owner.prefsName);
    }
}
