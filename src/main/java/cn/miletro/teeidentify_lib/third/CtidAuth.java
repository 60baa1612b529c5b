/*
 * Implements IauthService on top of CryptoHelper, with certificates from
 * EcCertificateChainProvider. Apply data, QR apply and auth code requests go straight to
 * ApplyHelper and CertAuth with the stored activity and helper. Both ID card methods follow one
 * flow: check the inputs, verify the random number as a CipherPayload, fill an InputAuthIDCard and
 * return the reader's output in a Result. One reads through IdCardReadController, the other
 * through IdCardAuthService with a given NFC tag. Errors come back as a Result message, with code
 * left at -1 when no reader output is reached.
 */
package cn.miletro.teeidentify_lib.third;

import android.app.Activity;
import android.nfc.Tag;
import android.os.Build;
import android.text.TextUtils;

import cn.galtatix.CryptoHelper;
import cn.galtatix.auth.CertAuth;
import cn.galtatix.model.ApplyHelper;
import cn.galtatix.nfcidentify.IdCardAuthService;
import cn.galtatix.nfcidentify.bean.InputAuthIDCard;
import cn.galtatix.nfcidentify.bean.OutputAuthIDCard;
import cn.miletro.teeidentify_lib.nfc2.CipherPayload;
import cn.miletro.teeidentify_lib.certificate.EcCertificateChainProvider;
import cn.miletro.teeidentify_lib.util.DeviceInfo;
import cn.miletro.teeidentify_lib.util.ViewUtils;
import cn.miletro.teeidentify_lib.ui.flow.IdCardReadController;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.miletro.teeidentify_lib.AuthInfo;

/**
 * 外部接口
 *
 */
public class CtidAuth implements IauthService {
    /**
     * 获取认证助手
     */
    private CryptoHelper authHelper;
    /**
     * The activity as resolved by ViewUtils, used for every helper call and as the reader's
     * context.
     */
    private Activity activity;

    /**
     * The activity is resolved through ViewUtils. The helper's certificates are then stored in the
     * shared AppSession, so creating a new CtidAuth replaces the session's certificates.
     */
    public CtidAuth(Activity activity) {
        this.activity = ViewUtils.getActivity(activity);
        authHelper = new CryptoHelper(activity, new EcCertificateChainProvider(activity.getApplicationContext()));
        AppSession.newInstance().certificateSource = authHelper.getCertificates();
    }

    @Override
    public Result<String> getAuthApplyData(ApplyData applyData) {
        return ApplyHelper.buildApplyData(activity, authHelper, applyData, 0);
    }

    @Override
    public Result<String> getAuthQRCodeData(QRCodeData data) {
        return ApplyHelper.applyByQrCode(activity, authHelper, data);
    }

    /**
     * The apply string goes to CertAuth together with the helper's certificates, the same set the
     * constructor stored in AppSession.
     */
    @Override
    public Result<byte[]> getAuthCodeData(String applyData) {
        return CertAuth.authenticate(activity, applyData, authHelper.getCertificates(), 3);

    }

    @Override
    public Result<String> getAuthIdCardData(IdCardData data, IdCardAuthData idCardAuthData) {
        Result<String> retResult = new Result<>();
        // appId, organizeId and randomNumber must all be non-empty and ctidInfo must hold at least
        // one byte. Otherwise the method returns at once with code -1 and no value.
        if (data == null || TextUtils.isEmpty(data.appId)
                || TextUtils.isEmpty(data.organizeId)
                || TextUtils.isEmpty(data.randomNumber)
                || idCardAuthData == null
                || idCardAuthData.ctidInfo == null
                || idCardAuthData.ctidInfo.length == 0
                ) {
            retResult.msg = "参数非法！参数为空";
            return retResult;
        }

        CipherPayload payload = new CipherPayload(data.randomNumber);
        // The random number is decoded and its signature checked with the default key before any
        // card access. A failed check returns a signature failure message with code -1.
        if (payload.verifyWithDefaultKey(activity)) {
            try {
                InputAuthIDCard input = new InputAuthIDCard();
                input.randomData = payload.data;
                // The length fields are shorts, so these lengths are valid only up to 32767 bytes.
                input.randomDataLen = (short) payload.data.length;
                input.appID = data.appId;
                input.organizeID = data.organizeId;
                input.ctidcData = idCardAuthData.ctidInfo;
                input.ctidcDataLen = (short) idCardAuthData.ctidInfo.length;
                IdCardReadController controller = new IdCardReadController(activity);
                controller.input = input;
                // The output is read as soon as startReading returns, so this path relies on the
                // controller having filled output by then.
                controller.startReading();
                OutputAuthIDCard output = controller.output;
                // value, msg and code are copied from the reader's output as they are; this method
                // does not judge whether the read succeeded.
                retResult.value = output.IDVertifyData;
                retResult.msg = output.msg;
                retResult.code = output.code;
                return retResult;
            } catch (Exception e) {
                retResult.msg = "ID验证数据获取失败";
                e.printStackTrace();
            }
        } else {
            retResult.msg = "验签失败";
        }

        return retResult;
    }

    /**
     * Same checks as the method above, but it reads the given NFC tag through IdCardAuthService and
     * also sends device and package details.
     */
    @Override
    public Result<String> getAuthIdCardData(Tag tag, IdCardData data, IdCardAuthData idCardAuthData) {
        Result<String> retResult = new Result<>();
        if (data == null || TextUtils.isEmpty(data.appId)
                || TextUtils.isEmpty(data.organizeId)
                || TextUtils.isEmpty(data.randomNumber)
                || idCardAuthData == null
                || idCardAuthData.ctidInfo == null
                || idCardAuthData.ctidInfo.length == 0
                ) {
            retResult.msg = "参数非法！参数为空";
            return retResult;
        }

        CipherPayload payload = new CipherPayload(data.randomNumber);
        if (payload.verifyWithDefaultKey(activity)) {
            try {
                IdCardAuthService service = new IdCardAuthService(activity);
                InputAuthIDCard input = new InputAuthIDCard();
                input.randomData = payload.data;
                input.randomDataLen = (short) payload.data.length;
                input.tag = tag;
                input.appID = data.appId;
                input.organizeID = data.organizeId;
                // The device serial, package name, brand and model identify the phone to the
                // reader service, alongside the caller's appID and organizeID.
                input.deviceID = DeviceInfo.getSerial();
                input.packageName = activity.getPackageName();
                input.phoneBrand = Build.BRAND;
                input.phoneMode = Build.MODEL;
                input.ctidcData = idCardAuthData.ctidInfo;
                input.ctidcDataLen = (short) idCardAuthData.ctidInfo.length;
                // readAuth is called synchronously, and its output fields are copied as they are.
                OutputAuthIDCard output = service.readAuth(input);
                retResult.value = output.IDVertifyData;
                retResult.msg = output.msg;
                retResult.code = output.code;
                return retResult;
            } catch (Exception e) {
                retResult.msg = "ID验证数据获取失败";
                e.printStackTrace();
            }
        } else {
            retResult.msg = "验签失败";
        }

        return retResult;
    }

    public Result<AuthInfo> acquireAuthInfo(AuthRequest request) {
        return null;
    }
}
