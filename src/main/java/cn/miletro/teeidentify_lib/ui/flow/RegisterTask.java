/*
 * Registers a credential and reports the outcome, meant to run off the main thread as a Runnable.
 * It first writes both control versions into the session's InPara. It registers through
 * TeeRegClient, sends the returned JSON to SignService, and copies each stage's code and message
 * into the controller's response and errorMessage. A status page is shown for most outcomes. Each
 * run that returns normally ends the same way: it broadcasts a "CTID$open" intent and releases the
 * "CTID$open" action, matching the coverAction call in OpenNotifier.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import cn.miletro.api.model.SignResponse;
import cn.miletro.api.model.SignResult;
import cn.miletro.api.service.SignService;
import cn.miletro.message.sender.SmsCodeSender;
import cn.miletro.teeidentify_lib.hw_wallet.CtidApi;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.util.VersionUtils;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.ui.page.StatusPage;

import com.galtatix.teeregctid.TeeRegClient;
import com.galtatix.teeregctid.bean.InPara;
import com.galtatix.teeregctid.bean.RetDataReg;
import com.miletro.teeidentify_lib.beans.FactorsEnc;

class RegisterTask implements Runnable {
    final OpenController controller;

    RegisterTask(OpenController controller) {
        this.controller = controller;
    }

    public void run() {
        // Built up front and sent at the end whatever the outcome; the "open" extra is added only
        // on success.
        Intent intent = new Intent("CTID$open");
        InPara inPara = AppSession.getInstance().getRegRequest().inPara;
        // Changes the InPara held in the session's register request, so these versions stay on
        // that shared object.
        inPara.readcardctrl_ver = VersionUtils.getReadCardCtrlVersion(this.controller.activity);
        long startTime = System.currentTimeMillis();
        FactorsEnc factors = new FactorsEnc.Builder().setContent(AppSession.getInstance().getContent()).verImage().build();
        // The processor is cast to CtidApi here, so a session processor of another type fails this
        // run before registration is attempted.
        inPara.photoctrl_ver = ViewUtils.<CtidApi>cast(AppSession.getInstance().processor).getVersion(factors);
        long versionTime = System.currentTimeMillis();
        DebugLog.info("ctcdev", "photoctrl_ver cost: " + (versionTime - startTime));
        TeeRegClient teeRegClient = AppSession.getInstance().teeRegClient;
        boolean opened = false;
        if (teeRegClient != null) {
            RetDataReg retDataReg;
            try {
                // Any exception from register is turned into a null result, so it takes the same
                // path as a missing response.
                retDataReg = teeRegClient.register(inPara);
            } catch (Exception e) {
                e.printStackTrace();
                retDataReg = null;
            }
            if (retDataReg != null) {
                // The registration code and message are recorded first and are overwritten below
                // if the sign call returns a response.
                this.controller.response.code = "" + retDataReg.code;
                this.controller.response.message = retDataReg.msg;
                long registerTime = System.currentTimeMillis();
                DebugLog.info("ctcdev", "buildRegCtidData cost: " + (registerTime - versionTime));
                if (retDataReg.code == 0) {
                    SignResult signResult = new SignResult();
                    // Encodes jsonData with String.getBytes, which uses the platform default
                    // charset.
                    signResult.signature = retDataReg.jsonData.getBytes();
                    SignResponse signResponse = new SignService().sign(signResult);
                    DebugLog.info("ctcdev", "postUrlRequest cost: " + (System.currentTimeMillis() - registerTime));
                    if (signResponse != null) {
                        this.controller.response.code = signResponse.resultCode;
                        this.controller.response.message = signResponse.resultDesc;
                        this.controller.errorMessage = signResponse.resultDesc;
                        // The checks run in order on the replaced text. For example,
                        // "SocketTimeoutException" contains "exception" and becomes the retry
                        // text, and that text no longer contains "timeout", so the exception
                        // wording wins.
                        if (!TextUtils.isEmpty(this.controller.errorMessage)) {
                            if (this.controller.errorMessage.toLowerCase().contains("exception")) {
                                this.controller.errorMessage = "请求异常，请稍后重试。";
                            }
                            if (this.controller.errorMessage.toLowerCase().contains("timeout")) {
                                this.controller.errorMessage = "请求超时。";
                            }
                        }
                        if (signResponse.isSuccess()) {
                            // On success the server's code is replaced by "0000", which is the
                            // success code this library also uses for scans.
                            this.controller.response.code = "0000";
                            intent.putExtra("open", true);
                            AppSession.getInstance().showPage(new StatusPage.Builder().useOpenSuccess().build());
                            opened = true;
                        } else {
                            AppSession.getInstance().showPage(new StatusPage.Builder().useOperationFailed()
                                    .setTitle("凭证开通失败").setMessage("凭证开通异常").build());
                        }
                    } else {
                        // This path sets only errorMessage and shows no status page.
                        this.controller.errorMessage = "开通服务器返回失败";
                    }
                } else {
                    // A nonzero registration code shows a null page rather than a failure page.
                    AppSession.getInstance().showPage(null);
                    this.controller.errorMessage = retDataReg.msg;
                }
            } else {
                // Register threw or returned null.
                this.controller.errorMessage = "获取加密json数据失败";
                AppSession.getInstance().showPage(new StatusPage.Builder().useOperationFailed().setTitle("凭证开通失败")
                        .setMessage("凭证开通异常").build());
            }
        } else {
            // No client in the session, so registration is never attempted.
            this.controller.errorMessage = "开通数据初始化失败";
            AppSession.getInstance().showPage(new StatusPage.Builder().useOperationFailed().setTitle("凭证开通失败")
                    .setMessage("凭证开通异常").build());
        }
        LocalBroadcastManager.getInstance(this.controller.activity).sendBroadcast(intent);
        // Runs after the broadcast, so listeners learn the outcome before the action is released.
        this.controller.releaseAction("CTID$open");
        // The SMS is sent only after a successful open and outside test mode. It comes after the
        // broadcast and release, so it does not delay them.
        if (opened && !OpenController.testMode) {
            "0000".equals(new SmsCodeSender(this.controller.activity, AppSession.getInstance().cardInfo).send().code);
        }
    }
}
