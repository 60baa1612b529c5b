/*
 * A variant of the token step. It switches the auth mode to type B and adds the card PIN to the
 * base download request. On success it only posts message -2 to the session handler, instead of
 * calling sendFinish and posting 0.
 */
package cn.miletro.teeidentify_lib.ui.download;

import android.app.Activity;
import android.os.Message;

import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService;
import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService.DownloadParams;
import cn.miletro.teeidentify_lib.ui.flow.model.TypeCode;
import cn.miletro.teeidentify_lib.ui.flow.CtidDownloadController;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

public class RetryTask extends BaseTask {

    public RetryTask(Activity activity, CtidDownloadController callback, String prefsName) {
        super(activity, callback, prefsName);
    }

    @Override
    public DownloadParams buildRequest() {
        WalletCtidService.DownloadParams request = super.buildRequest();
        // Uses the base request, which needs randomResult from a completed execute(), and adds
        // only the PIN.
        request.pinData = AppSession.getInstance().getCardData().data.password;
        return request;
    }

    @Override
    void prepareData() {
        super.prepareData();
        // super.prepareData runs first, so only authMode differs from the base request.
        cplcRequest.authMode = new TypeCode.TypeCodeBuilder().setTypeB().build().getValue();
    }

    @Override
    void notifySuccess() {
        Message msg = AppSession.getInstance().handler.obtainMessage(-2);
        msg.sendToTarget();
    }

}
