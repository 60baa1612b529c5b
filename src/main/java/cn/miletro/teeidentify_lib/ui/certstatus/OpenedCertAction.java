/*
 * Download-now action of the already-opened page. It picks its behaviour from the runtime type of
 * the processor held by the session.
 */
package cn.miletro.teeidentify_lib.ui.certstatus;

import android.app.Activity;

import cn.miletro.teeidentify_lib.identify.TeeIdentifier;
import cn.miletro.teeidentify_lib.util.ToastUtils;
import cn.miletro.teeidentify_lib.hw_wallet.CtidApi;
import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService;
import cn.miletro.teeidentify_lib.processor.DirectDataProcessor;
import cn.miletro.teeidentify_lib.ui.page.Action;
import cn.miletro.teeidentify_lib.ui.flow.OpenController;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.util.ViewUtils;

class OpenedCertAction implements Action {
    final OpenedCertTip owner;

    OpenedCertAction(OpenedCertTip owner) {
        this.owner = owner;
    }

    @Override
    public void run(Activity activity) {
        CtidApi ctidApi = ViewUtils.cast(AppSession.getInstance().processor);
        // A DirectDataProcessor gets a broadcast with a null result through OpenController. A
        // WalletCtidService starts TEE identification on this activity. Any other type, including
        // null (instanceof is false for null), falls through to an "invalid operation" toast.
        if (ctidApi instanceof DirectDataProcessor) {
            OpenController.broadcastResult(activity, null);
        }
        else if (ctidApi instanceof WalletCtidService) {
            // A new identifier is built on every click, so no identification state carries over
            // from one click to the next.
            TeeIdentifier teeIdentifier = new TeeIdentifier();
            teeIdentifier.identify(activity);
        } else {
            ToastUtils.showToast(activity, "无效操作");
        }
    }
}
