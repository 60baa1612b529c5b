/*
 * Runs a local ID-card authentication. It checks the ids and the random number, parses the random
 * number into a CipherPayload and verifies its signature against the certificate source. It then
 * fills an InputAuthIDCard with the payload data, tag, ctid and device details and passes it to
 * one IdCardAuthService call chosen by data.type. Failures return instead of throwing: checks set
 * codes 1, 3 or 5, and caught exceptions put their text in msg.
 */
package cn.galtatix.auth2;

import android.app.Activity;
import android.nfc.Tag;

import cn.galtatix.nfcidentify.IdCardAuthService;
import cn.galtatix.nfcidentify.bean.InputAuthIDCard;
import cn.galtatix.nfcidentify.bean.OutputAuthIDCard;
import cn.galtatix.support.Validator;
import cn.miletro.teeidentify_lib.nfc2.CipherPayload;
import cn.miletro.teeidentify_lib.certificate.CertificateSource;
import cn.miletro.teeidentify_lib.util.DeviceInfo;
import cn.miletro.teeidentify_lib.third.IdCardData;
import cn.miletro.teeidentify_lib.third.Result;

public class IdentifyAuth {

    /**
     * ID 认证本地验证;
     *
     * @param data randomNumber + organizeId + appId 等数据;
     * @return 相见 Result
     *
     * 	0x00000001 – 参数无效或参数为空
     * 	0x00000003 – 验签失败
     * 	0x00000005 – NFC读卡Tag为NULL
     */
    public static Result<String> authenticate(Activity activity, CertificateSource source, Tag tag, byte[] ctid, IdCardData data) {
        Result<String> result = new Result<>();
        // organizeId must be exactly 8 characters and appId exactly 4. A null data, a wrong length
        // or an empty randomNumber all return code 1 before any parsing.
        if (data == null || !Validator.isValidIds(data.organizeId, data.appId) || !Validator.isNonEmpty(data.randomNumber)) {
            Validator.setInvalidParamError(result);
            return result;
        }
        CipherPayload cipherPayload;
        try {
            // A randomNumber that CipherPayload cannot parse ends here with only msg set and code
            // left as the Result was created.
            cipherPayload = new CipherPayload(data.randomNumber);
        } catch (Exception e) {
            result.msg = e.toString();
            return result;
        }
        if (!cipherPayload.verifyWithKey(activity, source)) {
            result.msg = "验签失败";
            // Code 3 marks a failed signature check, and no auth service is created in that case.
            result.code = 3;
            return result;
        }
        try {
            IdCardAuthService authService = new IdCardAuthService(activity);
            InputAuthIDCard idCard = new InputAuthIDCard();
            idCard.randomData = cipherPayload.data;
            if (cipherPayload.data != null) {
                // Lengths are narrowed to short, so they are exact only up to 32767 bytes; a null
                // array leaves the length field at its default.
                idCard.randomDataLen = (short) cipherPayload.data.length;
            }
            idCard.tag = tag;
            idCard.appID = data.appId;
            idCard.organizeID = data.organizeId;
            idCard.deviceID = DeviceInfo.getSerial();
            idCard.packageName = activity.getPackageName();
            idCard.phoneBrand = DeviceInfo.getBrand();
            idCard.phoneMode = DeviceInfo.getModel();
            idCard.ctidcData = ctid;
            if (ctid != null) {
                idCard.ctidcDataLen = (short) ctid.length;
            }
            OutputAuthIDCard retData;
            // Each type has its own preconditions: 0 needs a non-empty ctid, 1 needs both a tag
            // and a ctid, 2 needs a tag, and 3 has no extra check. Any other value returns code 1.
            switch (data.type) {
                case 0: {
                    if (!Validator.hasBytes(ctid)) {
                        Validator.setInvalidParamError(result);
                        return result;
                    }
                    retData = authService.noReadAuth(idCard);
                    break;
                }
                case 2: {
                    if (idCard.tag == null) {
                        Validator.setMissingTagError(result);
                        return result;
                    }
                    retData = authService.downloadAuth(idCard);
                    break;
                }
                case 1: {
                    if (idCard.tag == null) {
                        Validator.setMissingTagError(result);
                        return result;
                    }
                    if (!Validator.hasBytes(ctid)) {
                        Validator.setInvalidParamError(result);
                        return result;
                    }
                    retData = authService.readAuth(idCard);
                    break;
                }
                case 3: {
                    retData = authService.downloadAuthPlain(idCard);
                    break;
                }
                default: {
                    Validator.setInvalidParamError(result);
                    return result;
                }
            }

            // A null service result leaves value, msg and code as they were when the Result was
            // created.
            if (retData != null) {
                result.value = retData.IDVertifyData;
                result.msg = retData.msg;
                result.code = retData.code;
            }
        } catch (Exception e) {
            result.msg = e.toString();
        }
        return result;
    }

    /**
     * 获取二代证sdk版本
     */
    public static String getSdkVersion() {
        return "0400.0001.0101.0007";
    }
}
