package cn.miletro.sms.client;

import android.content.Context;

import cn.miletro.net.http.api.ApiRequest;
import cn.miletro.net.model.bean.AuthToken;
import cn.miletro.net.model.bean.CardInfo;
import cn.miletro.net.model.bean.VcodeParams;
import cn.miletro.net.response.ApiResponse;
import cn.miletro.net.task.VcodeSendTask;
import cn.miletro.net.task.VcodeVerifyTask;
import cn.miletro.network.BaseRequest;

/**
 * Sends an SMS code to a phone and verifies the code typed for it; the card info's oid is the
 * token of the calls. A failed call answers a response whose code is not "0000".
 */
public class SmsCodeSender {
    private final AuthToken token;

    public SmsCodeSender(Context context, CardInfo cardInfo) {
        // Only the card info's oid is kept, as the token of both calls.
        this.token = new AuthToken(cardInfo.oid);
    }

    public ApiResponse requestCode(ApiRequest request) {
        return call(new VcodeSendTask(params(request), token));
    }

    public ApiResponse verify(ApiRequest request) {
        return call(new VcodeVerifyTask(params(request), token));
    }

    /**
     * Both calls send phone and vcode exactly as the request holds them.
     */
    private static VcodeParams params(ApiRequest request) {
        VcodeParams params = new VcodeParams();
        params.phone = request.phone;
        params.vcode = request.vcode;
        return params;
    }

    /** The task's answer, or a failed one when the call gives none. */
    public static ApiResponse call(BaseRequest<?, ? extends ApiResponse> task) {
        ApiResponse response = null;
        try {
            response = task.execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (response == null) {
            response = new ApiResponse();
            response.code = "-1";
            response.message = "网络请求失败";
        }
        return response;
    }
}
