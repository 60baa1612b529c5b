/*
 * Runs the two flows over shared AppSession state: identify runs the download flow, verify runs
 * the open flow with a given card and parameters.
 */
package cn.miletro.teeidentify_lib.identify;

import android.app.Activity;
import android.text.TextUtils;

import cn.miletro.net.model.bean.CardInfo;
import cn.miletro.net.response.ApiResponse;
import cn.miletro.teeidentify_lib.hw_wallet.ResultData;
import cn.miletro.teeidentify_lib.ui.flow.CtidDownloadController;
import cn.miletro.teeidentify_lib.ui.flow.OpenController;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

public class TeeIdentifier {


    public ResultData identify(Activity activity) {

        AppSession.reset();
        CtidDownloadController controller = new CtidDownloadController(activity);
        // Exceptions from start() are printed and swallowed; the result is returned anyway.
        try {
            controller.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return controller.getFlowResult();
    }


    public ApiResponse verify(Activity activity, CardInfo cardInfo, IdentifyParams params) {
        // A null card or a null or empty oid is rejected before the session is touched; params is
        // not checked and may be null.
        if (cardInfo == null || TextUtils.isEmpty(cardInfo.oid) || cardInfo.oid.length() == 0) {
            throw new IllegalArgumentException("传入参数无效，请检查");
        }

        AppSession.reset();
        // OpenController gets only the activity, so the card and parameters must be in the session
        // before start().
        AppSession.getInstance().cardInfo = cardInfo;
        AppSession.getInstance().identifyParams = params;

        OpenController openController = new OpenController(activity);
        try {
            openController.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return openController.getResponse();
    }


    public static class IdentifyParams {

        public String sessionId;

        public String idNumber;

        public String userName;
    }
}
