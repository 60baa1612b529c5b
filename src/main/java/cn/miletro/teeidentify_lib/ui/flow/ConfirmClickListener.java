/*
 * Click listener that asks the OpenController's UI handler to process message code 10101 each time
 * the view is clicked.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.view.View;

class ConfirmClickListener implements View.OnClickListener {
    final OpenController controller;

    ConfirmClickListener(OpenController controller) {
        this.controller = controller;
    }

    public void onClick(View view) {
        this.controller.uiHandler.obtainMessage(10101).sendToTarget();
    }
}
