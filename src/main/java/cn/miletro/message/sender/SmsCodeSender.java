package cn.miletro.message.sender;

import android.app.Activity;

import cn.miletro.net.model.bean.AuthToken;
import cn.miletro.net.model.bean.CardInfo;
import cn.miletro.net.response.ApiResponse;
import cn.miletro.net.task.OpenTask;

/**
 * Sends the open call, with the card info's oid as its token, once the credential is registered;
 * the server answers the user by SMS.
 */
public class SmsCodeSender {
    private final AuthToken token;

    public SmsCodeSender(Activity activity, CardInfo cardInfo) {
        // Only the card info's oid is kept, as the token.
        this.token = new AuthToken(cardInfo.oid);
    }

    /**
     * Goes through the SMS client's call, so a failure returns code "-1" instead of throwing.
     */
    public ApiResponse send() {
        return cn.miletro.sms.client.SmsCodeSender.call(new OpenTask(token));
    }
}
