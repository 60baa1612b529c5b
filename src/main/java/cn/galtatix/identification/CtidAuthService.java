package cn.galtatix.identification;

import android.app.Activity;

import cn.galtatix.CryptoHelper;
import cn.galtatix.auth.CertAuth;
import cn.galtatix.auth2.IdentifyAuth;
import cn.galtatix.ctid.CtidParser;
import cn.galtatix.model.ApplyHelper;
import cn.galtatix.model.CertData;
import cn.miletro.teeidentify_lib.certificate.EcCertificateChainProvider;
import cn.miletro.teeidentify_lib.third.CtidNum;
import cn.miletro.teeidentify_lib.third.Result;

/**
 * The app's CTID auth service: apply data, QR-code data, the auth code and ID-card data for the
 * app's servers, sealed to the platform's certificates.
 */
public class CtidAuthService implements IctidAuthService {
    private final Activity activity;
    private final CryptoHelper helper;

    public CtidAuthService(Activity activity) {
        this.activity = activity;
        // One helper per service, built on the application context, supplies the certificates to
        // every call.
        helper = new CryptoHelper(activity, new EcCertificateChainProvider(activity.getApplicationContext()));
    }

    /**
     * This is static and needs no activity, since parsing uses only the credential bytes.
     */
    public static Result<CtidNum> getCtidNum(byte[] ctid) {
        return CtidParser.parseCtid(ctid);
    }

    /** type 0 is the full apply data, type 1 that of a code check. */
    public Result<String> getApplyData(ApplyData data) {
        // Null data passes a null apply and type 0 on to ApplyHelper.
        cn.miletro.teeidentify_lib.third.ApplyData apply = null;
        if (data != null) {
            apply = new cn.miletro.teeidentify_lib.third.ApplyData();
            apply.organizeId = data.organizeId;
            apply.appId = data.appId;
        }
        return ApplyHelper.buildApplyData(activity, helper, apply, data == null ? 0 : data.type);
    }

    public Result<String> getAuthQRCodeData(String random, QRCodeData data) {
        // Null data passes null QR data. Otherwise the random goes in as the third argument,
        // between appId and the QR code.
        return ApplyHelper.applyByQrCode(activity, helper, data == null ? null
                : new cn.miletro.teeidentify_lib.third.QRCodeData(data.organizeId, data.appId, random, data.qrCode));
    }

    public Result<String> getReqQRCodeData(String random, ReqCodeData data) {
        CertData cert = null;
        if (data != null) {
            cert = new CertData();
            // The random is carried in the qrCode field of the cert data.
            cert.qrCode = random;
            cert.certBytes = data.ctid;
            cert.organizeId = data.organizeId;
            cert.appId = data.appId;
        }
        return ApplyHelper.applyCert(activity, helper, cert);
    }

    /** The auth code typed on the PIN page, sealed, as Base64. */
    public Result<String> getAuthCodeData(String random) {
        // Code and message are copied even on failure, and the value stays null when nothing was
        // sealed.
        Result<byte[]> sealed = CertAuth.authenticate(activity, random, helper.getCertificates(), 3);
        Result<String> result = new Result<>();
        result.code = sealed.code;
        result.msg = sealed.msg;
        if (sealed.value != null) {
            // The sealed bytes become text in the platform's default charset.
            result.value = new String(sealed.value);
        }
        return result;
    }

    public Result<String> getAuthIDCardData(String random, IdCardData data) {
        cn.miletro.teeidentify_lib.third.IdCardData card = null;
        if (data != null) {
            card = new cn.miletro.teeidentify_lib.third.IdCardData();
            card.randomNumber = random;
            card.type = data.type;
            card.organizeId = data.organizeId;
            card.appId = data.appId;
        }
        // Null data passes null tag, ctid and card together.
        return IdentifyAuth.authenticate(activity, helper.getCertificates(), data == null ? null : data.tag,
                data == null ? null : data.ctid, card);
    }
}
