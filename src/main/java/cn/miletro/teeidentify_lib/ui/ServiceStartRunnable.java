/*
 * Opens EmptyFragment through ShowActivity, exactly as ServiceEmptyRunnable does, when the
 * service-start action runs.
 */
package cn.miletro.teeidentify_lib.ui;

class ServiceStartRunnable implements Runnable{
    final ServiceStartClickListener parent;

    ServiceStartRunnable(ServiceStartClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ShowActivity.startFragment(parent.fragment.getActivity(), EmptyFragment.class);
    }
}
