/*
 * Extends the token step into a full download. execute() schedules a DelayedRunner to show the
 * cover after 50 ms, then runs the base flow after a 3000 ms delay. Once a token arrives,
 * notifySuccess has the session's TEE registration client download with that token. It builds
 * DownloadParams from the returned id data plus the card photo and PIN, sends them through
 * CtidDownloadController.requestResult, and copies resultCd and msg into the controller's flow
 * result. The final message is the server's msg, or the download_failed text when nothing comes
 * back.
 */
package cn.miletro.teeidentify_lib.ui.download;

import android.app.Activity;

import cn.miletro.teeidentify_lib.hw_wallet.ResultData;
import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService;
import cn.miletro.teeidentify_lib.hw_wallet.WalletCtidService.DownloadParams;
import cn.miletro.teeidentify_lib.ui.flow.model.TypeCode;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.flow.CtidDownloadController;
import cn.miletro.teeidentify_lib.util.DebugLog;

import com.galtatix.teeregctid.RetDataDownload;
import com.miletro.teeidentify_lib.R;
import com.miletro.teeidentify_lib.beans.FactorsEnc;

public class DownloadTask extends BaseTask {

    public DownloadTask(Activity activity, CtidDownloadController callback, String prefsName) {
        super(activity, callback, prefsName);
        // Three seconds pass between the cover being scheduled and the token request in
        // BaseTask.execute.
        delay=3000;
    }

    /**
     * Reads the card control version from the session's TEE registration client instead of
     * VersionUtils; the auth code version and type A auth mode match the base task.
     */
    @Override
    void prepareData() {
        cplcRequest.readCardCtrlVersion = AppSession.getInstance().teeRegClient.getVersion();

        cplcRequest.capturePhotoCtrlVersion = service.getVersion(new FactorsEnc.Builder().setContent(AppSession.getInstance().getContent()).verImage().build());

        cplcRequest.authCodeCtrlVersion = "0501.0001.0101.0001";
        cplcRequest.authMode = new TypeCode.TypeCodeBuilder().setTypeA().build().getValue();
    }

    @Override
    void notifySuccess() {
        this.callback.setMessage("正在下载");
        // This default text stays unless requestResult returns data.
        String msg = activity.getString(R.string.download_failed);
        DownloadParams request = buildRequest();
        // buildRequest returns null when the TEE download fails; in that case no request is sent and
        // the failure text is shown.
        if (request != null) {
            // Times the server round trip for the debug log only.
            long start = System.currentTimeMillis();
            ResultData data = CtidDownloadController.requestResult(service, request);
            // A null result leaves the flow result unchanged and keeps the failure text.
            if (data != null) {
                callback.getFlowResult().resultCd = data.resultCd;
                callback.getFlowResult().msg = data.msg;
                msg = data.msg;
            }
            DebugLog.info("ctcdev", "download: " + (System.currentTimeMillis() - start));
        }
        this.callback.setMessage(msg);
        // The cover is hidden on every path through this method, whether the download succeeded or
        // failed.
        callback.hideCover(this.prefsName);
    }


    @Override
    public WalletCtidService.DownloadParams buildRequest() {
        byte[] photo = AppSession.getInstance().getCardData().data.photo;
        // Passes the token's length together with the token. Only a result code of 0 produces a
        // request; any other code makes this method return null.
        RetDataDownload downloaded = AppSession.getInstance().teeRegClient.download(this.randomResult.token.length, randomResult.token);

        if (downloaded.code == 0) {
            DownloadParams request = new WalletCtidService.DownloadParams();
            request.photoData = photo;
            request.idVerifyData = downloaded.idData;
            // The version values are reused from cplcRequest, as filled by prepareData, instead of
            // being queried again as the base buildRequest does.
            request.capturePhotoCtrlVersion = cplcRequest.capturePhotoCtrlVersion;
            request.readCardCtrlVersion = cplcRequest.readCardCtrlVersion;
            request.serverId = randomResult.serverId;
            request.pinData = AppSession.getInstance().getCardData().data.password;
            request.authMode = cplcRequest.authMode;
            return request;
        }
        return null;
    }


    @Override
    public Boolean execute() throws Exception {
        // The cover is posted before super.execute, so it can appear during the base task's 3000
        // ms sleep. The runnable runs on the session handler's thread, not the task's thread.
        AppSession.getInstance().handler.postDelayed(new DelayedRunner(this), 50);
        return super.execute();
    }
}
