/*
 * Implements CipherCodec over a CryptoService built from the activity, encrypting values against
 * the first certificate of the held CertificateSource and producing digests. Strings go in as
 * their bytes, and other non-null objects go in as their Gson JSON text. Null input yields null.
 * The certificate source is exposed so ApplyHelper can check payload signatures against the same
 * certificates this codec encrypts to.
 */
package cn.galtatix;

import android.app.Activity;

import cn.miletro.net.api.CipherCodec;
import cn.miletro.teeidentify_lib.certificate.CertificateSource;
import cn.miletro.teeidentify_lib.util.DebugLog;
import cn.miletro.teeidentify_lib.util.ViewUtils;

import com.galtatix.crypto.CryptoService;
import com.google.gson.Gson;

/**
 * SM2 加密与 SM3 摘要的编解码实现, 非字符串对象先转为 JSON
 */
public class CryptoHelper implements CipherCodec {
    private CryptoService crypto;

    private CertificateSource certificates;

    public CryptoHelper(Activity activity, CertificateSource certs) {
        crypto = new CryptoService(ViewUtils.checkNotNull(activity));
        certificates = certs;
    }

    public CertificateSource getCertificates() {
        return certificates;
    }

    /**
     * 使用证书进行 SM2 加密, 输出 Base64
     */
    @Override
    public String encrypt(Object value) {
        if (value instanceof String) {
            // getBytes uses the platform default charset, so the bytes encrypted for a string
            // depend on the device charset.
            byte[] data = ((String) value).getBytes();
            return crypto.encryptToBase64(data, certificates.getFirstCertificate());

        } else if (null != value) {
            // encrypt has no byte[] branch, so an array also lands here and is encrypted as its
            // JSON form.
            String json = new Gson().toJson(value);
            DebugLog.info("ctcdev", "sm2Base64: " + value.getClass().getSimpleName());
            return crypto.encryptToBase64(json.getBytes(), certificates.getFirstCertificate());
        }
        return null;
    }

    /**
     * Unlike encrypt, hash takes a byte[] as is; other objects are hashed as their JSON text, and
     * null gives null.
     */
    public byte[] hash(Object value) {
        if (value instanceof String) {
            byte[] data = ((String) value).getBytes();
            return crypto.hashBytes(data);

        } else if (value instanceof byte[]) {
            return crypto.hashBytes((byte[]) value);

        } else if (null != value) {
            String json = new Gson().toJson(value);
            DebugLog.info("ctcdev", "sm3: " + json);
            return crypto.hashBytes(json.getBytes());
        }
        return null;
    }

    @Override
    public String decrypt(Object value) {
        if (value instanceof String) {
            byte[] data = ((String) value).getBytes();
            return crypto.hashToBase64(data);

        } else if (value instanceof byte[]) {
            return crypto.hashToBase64((byte[]) value);

        } else if (null != value) {
            byte[] data = new Gson().toJson(value).getBytes();
            return crypto.hashToBase64(data);
        }
        return null;
    }
}
