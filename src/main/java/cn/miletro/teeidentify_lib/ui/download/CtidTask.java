/*
 * A Callable<Boolean> step of the CTID download flow that can also build the DownloadParams for
 * its download request.
 */
package cn.miletro.teeidentify_lib.ui.download;

import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService.DownloadParams;

import java.util.concurrent.Callable;

public interface CtidTask extends Callable<Boolean> {
    DownloadParams buildRequest();
}
