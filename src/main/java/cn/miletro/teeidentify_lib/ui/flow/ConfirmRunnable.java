/*
 * Runnable posted by ConfirmController's startConfirm() that calls the inherited sendUncover with
 * the controller's action.
 */
package cn.miletro.teeidentify_lib.ui.flow;

class ConfirmRunnable implements Runnable {

    final ConfirmController owner;

    ConfirmRunnable(ConfirmController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.sendUncover(owner.action);
    }
}
