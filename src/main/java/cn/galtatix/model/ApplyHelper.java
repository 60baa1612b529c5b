/*
 * Builds encrypted request strings and runs the QR authentication step for the apply flows, each
 * as a static method returning a Result. The three request builders validate their inputs, fill a
 * request object with ids, the package name and device or payload data, then encrypt it with the
 * given CipherCodec; code becomes 0 only when the ciphertext is non-empty. applyCert,
 * applyByQrCode and authenticate parse a CipherPayload and check its signature first, answering
 * code 3 on failure. In the two builders among them, the payload header is Base64-encoded into
 * randomNumber.
 */
package cn.galtatix.model;

import android.app.Activity;
import android.text.TextUtils;

import cn.galtatix.CryptoHelper;
import cn.galtatix.support.Base64Utils;
import cn.galtatix.support.Validator;
import cn.miletro.net.api.CipherCodec;
import cn.miletro.net.response.ApiResponse;
import cn.miletro.teeidentify_lib.nfc2.CipherPayload;
import cn.miletro.teeidentify_lib.certificate.CertificateSource;
import cn.miletro.teeidentify_lib.third.ApplyData;
import cn.miletro.teeidentify_lib.third.MyApplyData;
import cn.miletro.teeidentify_lib.third.QRCodeData;
import cn.miletro.teeidentify_lib.third.ReqData;
import cn.miletro.teeidentify_lib.third.Result;
import cn.miletro.teeidentify_lib.ui.flow.QrScanController;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.DeviceInfo;

public class ApplyHelper {

    /**
     * 构建加密后的申请数据
     */
    public static Result<String> buildApplyData(Activity activity, CipherCodec codec, ApplyData data, int appType) {
        Result<String> result = new Result<String>();
        if (data == null || !Validator.isValidIds(data.organizeId, data.appId)) {
            Validator.setInvalidParamError(result);
            return result;
        }

        try {
            MyApplyData applyData = new MyApplyData();
            applyData.organizeId = data.organizeId;
            applyData.appId = data.appId;
            applyData.deviceId = DeviceInfo.getSerial();
            // activity is not null-checked; a null here throws inside the try and ends up in msg.
            applyData.packageName = activity.getPackageName();

            // appType 0 adds library version, brand and model; 1 sends only ids, device and
            // package; any other value returns the invalid-parameter error without encrypting.
            switch (appType) {
                case 0:
                    applyData.appVersion = Base64Utils.getLibraryVersion();
                    applyData.phoneBrand = DeviceInfo.getBrand();
                    applyData.phoneModel = DeviceInfo.getModel();
                    break;

                case 1:
                    DebugLog.info("ctcdev", "getAuthApplyData: 验码一包");
                    break;

                default:
                    Validator.setInvalidParamError(result);
                    return result;
            }

            // The whole object goes to the codec; with CryptoHelper that means its Gson JSON
            // encrypted to the first certificate.
            result.value = codec.encrypt(applyData);
            if (!TextUtils.isEmpty(result.value) && result.value.length() > 0) {
                result.code = 0;
            }
        } catch (Exception e) {
            result.msg = e.toString();
        }
        return result;
    }

    /**
     * 验签后构建加密的网证副本请求数据
     */
    public static Result<String> applyCert(Activity activity, CipherCodec codec, CertData certData) {
        Result<String> result = new Result<String>();
        if (certData == null ||
                !Validator.isNonEmpty(certData.qrCode) ||
                !Validator.hasBytes(certData.certBytes) ||
                !Validator.isValidIds(certData.organizeId, certData.appId)) {
            Validator.setInvalidParamError(result);
            return result;
        }

        CipherPayload payload = null;
        try {
            payload = new CipherPayload(certData.qrCode);
        } catch (Exception e) {
            result.msg = e.toString();
            return result;
        }

        // codec must be a CryptoHelper: the cast is outside any try, so another CipherCodec makes
        // this call throw ClassCastException; its certificates are the ones the signature is
        // checked against.
        if (!payload.verifyWithKey(activity, ((CryptoHelper) codec).getCertificates())) {
            // 签名验证
            result.msg = "验签失败";
            result.code = 3;
            return result;
        }

        if (certData.certBytes == null || certData.certBytes.length <= 0) {
            result.msg = "网证副本不存在";
            return result;
        }

        ReqData reqData = new ReqData();
        // Only the header of a payload that passed verification reaches the request,
        // Base64-encoded as randomNumber.
        reqData.randomNumber = Base64Utils.encodeBase64(payload.header);
        reqData.ctidc = Base64Utils.encodeBase64(certData.certBytes);
        reqData.organizeId = certData.organizeId;
        reqData.appId = certData.appId;
        reqData.packageName = activity.getPackageName();

        // This encrypt call is not in a try, so a codec exception reaches the caller; an empty
        // result sets a message instead of code 0.
        result.value = codec.encrypt(reqData);
        if (!TextUtils.isEmpty(result.value) && result.value.length() > 0) {
            result.code = 0;
        } else {
            result.msg = "数据加密异常";
        }
        return result;
    }

    /**
     * 验签后构建加密的二维码请求数据
     */
    public static Result<String> applyByQrCode(Activity activity, CipherCodec codec, QRCodeData data) {
        Result<String> result = new Result<String>();
        if (data == null || !Validator.isValidIds(data.organizeId, data.appId) ||
                TextUtils.isEmpty(data.qrCode) || !Validator.isNonEmpty(data.randomNum)) {
            Validator.setInvalidParamError(result);
            return result;
        }

        CipherPayload payload = null;
        try {
            // The signed payload comes from randomNum, while qrCode is copied into the request as
            // given.
            payload = new CipherPayload(data.randomNum);
        } catch (Exception e) {
            result.msg = e.toString();
            return result;
        }

        // Same CryptoHelper cast and certificates as in applyCert.
        if (!payload.verifyWithKey(activity, ((CryptoHelper) codec).getCertificates())) {
            // 签名验证
            result.msg = "验签失败";
            result.code = 3;
            return result;
        }

        try {
            MyApplyData applyData = new MyApplyData();
            applyData.randomNumber = Base64Utils.encodeBase64(payload.header);
            applyData.qrCode = data.qrCode;
            applyData.appId = data.appId;
            applyData.organizeId = data.organizeId;
            applyData.packageName = activity.getPackageName();
            applyData.deviceId = DeviceInfo.getSerial();

            result.value = codec.encrypt(applyData);
            if (!TextUtils.isEmpty(result.value) && result.value.length() > 0) {
                result.code = 0;
            }
        } catch (Exception e) {
            result.msg = e.toString();
        }
        return result;
    }

    /**
     * 验签后执行扫码认证, 成功时返回认证结果
     */
    public static Result<String> authenticate(Activity activity, CertificateSource certificate, String qrData) {
        Result<String> result = new Result<String>();
        if (!Validator.isNonEmpty(qrData)) {
            Validator.setInvalidParamError(result);
            return result;
        }

        CipherPayload payload = null;
        try {
            payload = new CipherPayload(qrData);
        } catch (Exception e) {
            result.msg = e.toString();
            return result;
        }

        if (!payload.verifyWithKey(activity, certificate)) {
            // 签名验证
            result.msg = "验签失败";
            result.code = 3;
            return result;
        }

        try {
            // startScan runs before getResponse is read; only response code "0000" copies the
            // result into value with code 0, while msg takes the response message in every case
            // that reaches it.
            QrScanController controller = new QrScanController(activity);
            controller.startScan();
            ApiResponse<String> response = controller.getResponse();
            result.msg = response.message;
            if ("0000".equals(response.code)) {
                // 授权成功
                result.value = response.result;
                result.code = 0;
            }
        } catch (Exception e) {
            result.msg = e.toString();
        }
        return result;
    }
}
