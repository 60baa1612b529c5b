package cn.miletro.teeidentify_lib.ui.flow;

/**
 * Runnable that covers the "CTID$open" action's page on the controller, so it can be posted to a
 * handler or thread.
 */
class OpenNotifier implements Runnable {
    final OpenController controller;

    OpenNotifier(OpenController controller) {
        this.controller = controller;
    }

    public void run() {
        this.controller.coverAction("CTID$open");
    }
}
