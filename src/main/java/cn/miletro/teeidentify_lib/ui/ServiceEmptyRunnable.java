/*
 * Opens EmptyFragment through ShowActivity from the fragment's activity when the queued
 * service-empty action runs.
 */
package cn.miletro.teeidentify_lib.ui;

class ServiceEmptyRunnable implements Runnable{
    final ServiceEmptyClickListener parent;

    ServiceEmptyRunnable(ServiceEmptyClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ShowActivity.startFragment(parent.fragment.getActivity(), EmptyFragment.class);
    }
}
