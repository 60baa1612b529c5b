package cn.miletro.teeidentify_lib.ui;

class SelectDelayRunnable implements Runnable{
    final CheckedChangeListener owner;
    final boolean checked;

    SelectDelayRunnable(CheckedChangeListener owner, boolean checked) {
        this.owner = owner;
        this.checked = checked;
    }

    @Override
    public void run() {
        // Both buttons take the same state, so the download click tests downloadButton alone.
        owner.fragment.openButton.setSelected(checked);
        owner.fragment.downloadButton.setSelected(checked);
    }
}
