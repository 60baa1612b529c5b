/*
 * Background job of the confirm flow, run on a pool thread by ConfirmController.startConfirm(). It
 * first writes the image-control version into the session's registration request. It then sends
 * the authentication request from ConfirmInfo, stores the response on the controller and queues a
 * success or failure status page. Finally it broadcasts the controller's action, sends the finish
 * and cover signals, and stops the controller.
 */
package cn.miletro.teeidentify_lib.ui.flow;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import cn.galtatix.support.AuthClient;
import cn.galtatix.support.AuthRequestBuilder;
import cn.miletro.net.service.model.AuthRequest;
import cn.miletro.net.response.ApiResponse;
import cn.miletro.teeidentify_lib.hw_wallet.CtidApi;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.ui.page.StatusPage;

import com.miletro.teeidentify_lib.beans.FactorsEnc;

class ConfirmTask implements Runnable {

    final ConfirmController owner;

    ConfirmTask(ConfirmController owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        Intent intent = new Intent(owner.action);

        // The session processor is cast to CtidApi and asked for the version, using factors built
        // from the session content. The value is stored before authentication starts.
        AppSession.getInstance().getRegRequest().inPara.photoctrl_ver = ViewUtils.<CtidApi>cast(AppSession.getInstance().processor)
                .getVersion(
                        new FactorsEnc.Builder()
                                .setContent(AppSession.getInstance().getContent())
                                .verImage()
                                .build()
                );

        // 业务处理
        AuthRequest authRequest = owner.info.getRequest();
        AuthRequestBuilder builder = owner.info.getRequestBuilder();
        AuthClient authClient = new AuthClient(owner.activity);

        // The response becomes the controller's result, which later handler steps read.
        ApiResponse clientResult = authClient.authenticate(authRequest, builder);
        owner.result = clientResult;
        // Only the code "0000" counts as success; any other code, including null, gets the failure
        // page titled with info's message.
        if ("0000".equals(clientResult.code)) {
            AppSession.getInstance().showPage(
                    new StatusPage.Builder().useDefault()
                            .setTitle(owner.info.getSuccessTitle()).build()
            );

            owner.message = clientResult.message;
        } else {
            owner.message = clientResult.message;
            AppSession.getInstance().showPage(
                    new StatusPage.Builder().useOperationFailed()
                            .setTitle(owner.info.getMessage()).build()
            );
        }

        // The broadcast, finish and cover signals go out after result and message are set, so
        // receivers reading the controller see the final values.
        LocalBroadcastManager.getInstance(owner.activity).sendBroadcast(intent);
        owner.sendFinish(owner.action);
        owner.sendCover(owner.action);

        // stop() is called from this pool thread, not from the UI handler.
        owner.stop();
    }
}
