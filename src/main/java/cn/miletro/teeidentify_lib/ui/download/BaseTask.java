/*
 * Runs the token-request step of a CTID download as a Callable. execute() first checks
 * ResultBasePresenter.canTransform(service). If it is true, a warning is shown and the controller
 * stops. Otherwise a stored bind flag is cleared after a successful delete, the task waits `delay`
 * ms, and prepareData() fills cplcRequest. A token is then requested, and on success it is stored
 * in AppSession before notifySuccess() runs. State passes through fields: prepareData fills
 * cplcRequest, execute fills randomResult, and buildRequest reads both. Subclasses change the auth
 * mode and what follows the token by overriding those three methods.
 */
package cn.miletro.teeidentify_lib.ui.download;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Message;
import android.text.TextUtils;

import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.VersionUtils;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.hw_wallet.TokenData;
import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService;
import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService.DownloadParams;
import cn.miletro.teeidentify_lib.ui.flow.model.TypeCode;
import cn.miletro.teeidentify_lib.ui.page.StatusPage;
import cn.miletro.teeidentify_lib.ui.flow.CtidDownloadController;
import cn.miletro.teeidentify_lib.ui.flow.ResultBasePresenter;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.miletro.teeidentify_lib.R;
import com.miletro.teeidentify_lib.beans.FactorsEnc;

public class BaseTask implements CtidTask {
    Activity activity;
    CtidDownloadController callback;
    WalletCtidService service;
    WalletCtidService.TokenParams cplcRequest;
    TokenData randomResult;
    /**
     * Names the SharedPreferences file that holds the bind flag. It is also the key passed to the
     * controller's sendFinish, hideCover and showCover.
     */
    final String prefsName;
    /**
     * Milliseconds to sleep before prepareData; 0 skips the sleep. DownloadTask sets it to 3000.
     */
    long delay = 0;

    public BaseTask(Activity activity, CtidDownloadController callback, String prefsName) {
        this.activity = ViewUtils.requireNonNull(activity);
        this.callback = ViewUtils.requireNonNull(callback);
        this.prefsName = prefsName;
        this.cplcRequest = new WalletCtidService.TokenParams();
        this.service = ViewUtils.cast(AppSession.getInstance().processor);
    }

    @Override
    public Boolean call() throws Exception {
        return execute();
    }

    void prepareData() {
        //读取芯片版本号
        cplcRequest.readCardCtrlVersion = VersionUtils.getReadCardCtrlVersion(this.activity);
        cplcRequest.capturePhotoCtrlVersion = service.getVersion(new FactorsEnc.Builder().setContent(AppSession.getInstance().getContent()).verImage().build());
        //获取证件的授权码版本号
        cplcRequest.authCodeCtrlVersion = "0501.0001.0101.0001";
        cplcRequest.authMode = new TypeCode.TypeCodeBuilder().setTypeA().build().getValue();
    }

    /**
     * Tells the controller the step finished for prefsName, then posts message 0 to the session
     * handler.
     */
    void notifySuccess() {
        this.callback.sendFinish(prefsName);
        Message msg = AppSession.getInstance().handler.obtainMessage(0);
        msg.sendToTarget();
    }

    @Override
    public WalletCtidService.DownloadParams buildRequest() {
        DownloadParams request = new WalletCtidService.DownloadParams();
        request.capturePhotoCtrlVersion = service.getVersion(new FactorsEnc.Builder().setContent(AppSession.getInstance().getContent()).verImage().build());
        request.idVerifyData = AppSession.getInstance().cardResult.getData();
        request.serverId = randomResult.serverId;
        request.readCardCtrlVersion = VersionUtils.getReadCardCtrlVersion(activity);
        request.photoData = AppSession.getInstance().getCardData().data.photo;
        request.authMode = cplcRequest.authMode;
        return request;
    }

    public Boolean execute() throws Exception {
        if (!ResultBasePresenter.canTransform(service)) {
            SharedPreferences prefs = activity.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
            // Because of short-circuit &&, deleteData() is only called when the flag is set. The
            // flag is cleared only when the delete returns resultCd "0".
            if (prefs.getBoolean("Cplc_already_bind_ctid", false)
                    && "0".equals(service.deleteData().resultCd)) {
                prefs.edit().putBoolean("Cplc_already_bind_ctid", false).apply();
            }
            this.callback.setMessage("正在获取随机数");
            // Thread.sleep blocks whichever thread runs call().
            if (delay > 0) {
                Thread.sleep(delay);
            }
            prepareData();
            // An empty photo version aborts the step: a failure status is shown, the message is
            // cleared and the controller is stopped. An IllegalArgumentException is then thrown,
            // so call() fails instead of returning true.
            if (TextUtils.isEmpty(cplcRequest.capturePhotoCtrlVersion)) {
                AppSession.getInstance().showStatus(new StatusPage.Builder().useOperationFailed().setTitle("人像版本号获取失败").build());
                this.callback.setMessage("");
                callback.stop();
                throw new IllegalArgumentException("人像版本号获取失败");
            }
            this.randomResult = service.requestToken(cplcRequest);
            DebugLog.info("ctcdev", "获取随机数: " + randomResult.resultCd);
            // If the token request fails, a failure status is shown, the cover is hidden and the
            // controller is stopped. notifySuccess is skipped, but execute still returns true.
            if (randomResult == null || TextUtils.isEmpty(randomResult.serverId) || randomResult.token == null) {
                AppSession.getInstance().showStatus(new StatusPage.Builder().useOperationFailed().setTitle("随机数获取失败").build());
                this.callback.setMessage("");
                callback.hideCover(this.prefsName);
                callback.stop();
            } else {
                AppSession.getInstance().setToken(randomResult.token);
                notifySuccess();
            }
        } else {
            StatusPage status = new StatusPage.Builder().useWarning().setTitle(activity.getString(R.string.ctid_exists)).build();
            AppSession.getInstance().showStatus(status);
            this.callback.setMessage(activity.getString(R.string.tip_download_need_del));
            callback.stop();
        }
        // Every path that does not throw returns true, including failures reported through the
        // status page. The return value therefore does not signal success.
        return true;
    }
}
