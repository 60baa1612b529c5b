/*
 * Background step of a download, submitted by CtidDownloadController.download(). It builds the
 * parameters from the controller's current task and runs requestResult synchronously. It then
 * copies a non-null result and its message onto the controller and logs the elapsed time. Last, it
 * broadcasts, hides the cover and counts down.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.miletro.teeidentify_lib.hw_wallet.ResultData;
import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService;
import cn.miletro.teeidentify_lib.util.DebugLog;

import java.util.concurrent.Callable;

class DownloadCallable implements Callable {

    final CtidDownloadController owner;

    DownloadCallable(CtidDownloadController owner) {
        this.owner = owner;
    }

    @Override
    public Object call() throws Exception {
        return downloadAndNotify();
    }

    public Boolean downloadAndNotify() throws Exception {
        WalletCtidService.DownloadParams params = owner.task.buildRequest();
        long start = System.currentTimeMillis();

        ResultData result = CtidDownloadController.requestResult(owner.hwWallet, params);
        // A null result, returned for an unopened certificate, leaves the previous result and
        // message on the controller.
        if (result != null) {
            owner.result = result;
            owner.message = result.msg;
        }

        DebugLog.info("ctcdev", "download: " + (System.currentTimeMillis() - start));

        Intent intent = new Intent("");
        LocalBroadcastManager.getInstance(owner.activity).sendBroadcast(intent);
        owner.hideCover("");
        owner.countDown();
        // Always returns true. An exception thrown earlier skips the broadcast, hideCover and
        // countDown.
        return true;
    }
}
