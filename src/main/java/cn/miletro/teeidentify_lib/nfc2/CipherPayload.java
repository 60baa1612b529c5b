/*
 * Decodes Base64 data, splits it into an 18-byte header and the body, and checks its signature.
 */
package cn.miletro.teeidentify_lib.nfc2;

import android.app.Activity;

import cn.galtatix.support.Base64Utils;
import cn.miletro.teeidentify_lib.certificate.CertificateSource;
import cn.miletro.teeidentify_lib.ui.fragment.AppSession;

import com.galtatix.crypto.CryptoService;

public class CipherPayload {
    /**
     * -1 until a check runs, then the raw verifySignature code.
     */
    private int lastResult = -1;
    public final byte[] data;
    public final byte[] header;
    public final byte[] body;

    public CipherPayload(String base64) {
        data = Base64Utils.decodeBase64(base64);
        header = new byte[18];
        // Under 18 decoded bytes, arraycopy throws; 50 bytes give an 18-byte header and a 32-byte
        // body.
        System.arraycopy(data, 0, header, 0, header.length);
        body = new byte[data.length - header.length];
        System.arraycopy(data, header.length, body, 0, body.length);
    }

    public boolean verifyWithDefaultKey(Activity context) {
        return verifyWithKey(context, AppSession.getInstance().certificateSource);
    }

    public boolean verifyWithKey(Activity context, CertificateSource source) {
        CryptoService cryptoService = new CryptoService(context);
        // The whole data, header included, is checked against the second certificate; 0 is
        // success.
        lastResult = cryptoService.verifySignature(data, data.length, source.getSecondCertificate());
        return lastResult == 0;
    }


}
