/*
 * Static entry points that each return a Result. authenticate parses and signature-checks a QR
 * payload, then runs an auth-code flow to obtain a password. encryptBytes packs content with a
 * user id through SignedPacketBuilder, and encryptString hands the id bytes to the builder's
 * hashToBase64. Each method first rejects bad arguments through Validator, reports parse or build
 * exceptions in msg, and sets code 0 only when it produced a non-empty value.
 */
package cn.galtatix.auth;

import android.app.Activity;
import android.text.TextUtils;

import cn.galtatix.support.Validator;
import cn.miletro.teeidentify_lib.nfc2.CipherPayload;
import cn.miletro.teeidentify_lib.certificate.CertificateSource;
import cn.miletro.teeidentify_lib.third.Result;
import cn.miletro.teeidentify_lib.ui.flow.AuthCodePresenter;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.galtatix.crypto.SignedPacketBuilder;

public class CertAuth {

    /**
     * 验签后执行身份认证, 返回认证得到的密码
     */
    public static Result<byte[]> authenticate(Activity activity, String qrString, CertificateSource sources, int timeout) {
        Result<byte[]> response = new Result<byte[]>();
        if (!Validator.isNonEmpty(qrString) || sources == null) {
            Validator.setInvalidParamError(response);
            return response;
        }

        CipherPayload payload = null;
        try {
            payload = new CipherPayload(qrString);
        } catch (Exception e) {
            response.msg = e.toString();
            return response;
        }

        // 1. 签名验证
        if (!payload.verifyWithKey(activity, sources)) {
            // Code 3 marks a signature failure, the same value ApplyHelper uses for it.
            response.code = 3;
            response.msg = "验签失败";
            return response;
        }

        // 2. 执行身份认证环节
        if (response.code != 0) {
            // The payload header becomes the session token before startAuth, and the password is
            // later read back from the session's auth info, not from the presenter.
            AppSession.getInstance().setToken(payload.header);

            AuthCodePresenter presenter = new AuthCodePresenter(activity);
            presenter.startAuth();
            response.msg = presenter.getResponse().message;
            response.value = AppSession.getInstance().getAuthInfo().data.password;
            // A null or empty password leaves code as it was, while msg still holds the
            // presenter's response message.
            if (response.value != null && response.value.length > 0) {
                response.code = 0;
            }
        }
        return response;
    }

    /**
     * @param activity Activity
     * @param userId   用户唯一标识
     * @param content  被加密内容
     * @return 加密结果
     */
    public static Result<byte[]> encryptBytes(Activity activity, String userId, byte[] content) {
        Result<byte[]> response = new Result<byte[]>();
        if (activity == null || !Validator.isValidOrganizeId(userId) ||
                content == null || content.length == 0) {
            Validator.setInvalidParamError(response);
            return response;
        }

        try {
            // getBytes uses the platform default charset, so the id bytes placed in the packet
            // depend on it.
            byte[] organizeBytes = userId.getBytes();
            SignedPacketBuilder builder = new SignedPacketBuilder(activity);
            // The content length is passed alongside the array; a null or empty packet leaves code
            // as initialized and msg unset.
            byte[] packet = builder.buildPacket(content.length, content, organizeBytes);
            if (null != packet && packet.length > 0) {
                response.value = packet;
                response.code = 0;
            }
        } catch (Exception e) {
            response.msg = e.toString();
        }
        return response;
    }

    /**
     * @param activity Activity
     * @param userId   用户唯一标识
     * @return 处理结果
     */
    public static Result<String> encryptString(Activity activity, String userId) {
        Result<String> response = new Result<String>();
        if (activity == null || !Validator.isValidOrganizeId(userId)) {
            Validator.setInvalidParamError(response);
            return response;
        }

        try {
            byte[] organizeBytes = userId.getBytes();
            SignedPacketBuilder builder = new SignedPacketBuilder(activity);
            // An empty result leaves code as initialized and sets no message.
            String data = builder.hashToBase64(organizeBytes);
            if (!TextUtils.isEmpty(data)) {
                response.value = data;
                response.code = 0;
            }
        } catch (Exception e) {
            response.msg = e.toString();
        }
        return response;
    }
}
