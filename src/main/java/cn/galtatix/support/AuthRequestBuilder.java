/*
 * Holds the user and device fields for one request and turns them into an encrypted string. It
 * checks the fields the given method needs, copies them into a Payload, wraps that with the method
 * and session token in an Envelope, and passes the Envelope to the codec's encrypt.
 */
package cn.galtatix.support;

import android.text.TextUtils;

import cn.miletro.net.api.CipherCodec;

/**
 * <p>
 *    操作用户数据加密代理类
 * <p>
 *
 */

public class AuthRequestBuilder {
    private String sessionToken;// ba接口sessionId一次性令牌

    private String accountId;// 用户ID

    private String deviceId;// 设备ID

    private String phoneModel;// 手机型号

    private String phoneBrand;//手机品牌
    private String packageName;//包名

    private String appKey;// 渠道ID

    private String newPassword;// 用户密码

    private String confirmPassword;// 确认密码或短信密码

    private String resetCode;// 短信验证码

    private String extra1;
    private String extra2;
    private String extra3;
    private String extra4;
    private String extra5;
    private String extra6;


    public String buildAuthRequest(CipherCodec codec, String method, String sessionKey) {
        cn.miletro.net.service.model.AuthRequest.Methods methods = new cn.miletro.net.service.model.AuthRequest.Methods();
        // The modify method needs both a new and a confirm password, and the reset method needs a
        // confirm password and an SMS code; other methods get no check here.
        if (methods.modifyCode().method().key().equals(method)) {
            if (TextUtils.isEmpty(newPassword) || TextUtils.isEmpty(confirmPassword))
                throw new IllegalArgumentException("修改认证码参数错误");
        } else if (methods.resetCode().method().key().equals(method)) {
            if (TextUtils.isEmpty(confirmPassword) || TextUtils.isEmpty(resetCode))
                throw new IllegalArgumentException("重置认证码参数错误");
        }
        Payload data = new Payload();
        data.accountId = accountId;
        data.sessionKey = sessionKey;
        data.deviceId = deviceId;
        data.phoneModel = phoneModel;
        data.phoneBrand = phoneBrand;
        data.packageName = packageName;
        data.appKey = appKey;
        //解析数据
        data.newPassword = !TextUtils.isEmpty(newPassword) && (newPassword.length() == 8) ? codec.decrypt(newPassword) : newPassword;
        data.resetPassword = !TextUtils.isEmpty(confirmPassword) && (confirmPassword.length() == 8) ? codec.decrypt(confirmPassword) : confirmPassword;
        //短信验证码
        data.extra1 = resetCode;
        //二证随机 真实数据
        data.extra2 = extra1;
        //二证ctid
        data.extra3 = extra2;
        //二证json
        data.extra4 = extra3;
        //二证加密data
        data.extra5 = extra4;
        data.extra6 = extra5;
        data.extra7 = extra6;

        Envelope envelope = new Envelope();
        envelope.method = method;
        envelope.sessionToken = sessionToken;
        envelope.payload = data;


        return codec.encrypt(envelope);


    }

    /**
     * Envelope is the single object handed to codec.encrypt and has no behaviour of its own.
     */
    class Envelope {
        String sessionToken;// session
        String method;// Method
        Payload payload;
    }


    class Payload {
        private String accountId;
        private String sessionKey;
        private String deviceId;
        private String phoneModel;
        private String phoneBrand;
        private String packageName;

        private String appKey;
        private String newPassword;
        private String resetPassword;
        private String extra1;
        private String extra2;
        private String extra3;
        private String extra4;
        private String extra5;
        private String extra6;
        private String extra7;
    }
}
