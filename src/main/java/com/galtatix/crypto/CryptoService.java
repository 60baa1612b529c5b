/*
 * Wraps one sdtVerify instance for SM4_ECB envelope encryption, SM3 hashing and signature checks.
 * The constructor sets the library's environment path to the app's native library directory. The
 * Base64 results use NO_WRAP, so each is a single line with no line breaks.
 */
package com.galtatix.crypto;

import android.app.Activity;
import android.util.Base64;

import com.example.sdtverify.sdtVerify;

/// 功能描述： SDT接口调用
public class CryptoService {

    sdtVerify sdtVerifier = new sdtVerify();

    public CryptoService(Activity activity) {
        android.content.pm.ApplicationInfo info = activity.getApplicationInfo();
        sdtVerify.setEnvPath(info.nativeLibraryDir);
    }

    public String encryptToBase64(byte[] data, byte[] certificate) {
        byte[] encrypted = sdtVerifier.encryptEnvelop("SM4_ECB", certificate, data);
        return Base64.encodeToString(encrypted, Base64.NO_WRAP);
    }

    public String hashToBase64(byte[] data) {
        byte[] hashResult = sdtVerifier.getHashData("SM3", data);
        return Base64.encodeToString(hashResult, Base64.NO_WRAP);
    }

    public byte[] hashBytes(byte[] data){
        return sdtVerifier.getHashData("SM3", data);
    }

    /**
     * The first 18 bytes of packet form the header and the next length - 18 bytes form the body.
     * For example, length 50 gives an 18-byte header and a 32-byte body. A length below 18 makes
     * the body size negative and throws, and bytes past length are ignored.
     */
    public int verifySignature(byte[] packet, int length, byte[] certificate){
        byte[] header = new byte[18];
        int headerLen = header.length;
        byte[] body = new byte[length - 18];
        int bodyLen = body.length;

        System.arraycopy(packet, 0, header, 0, 18);
        System.arraycopy(packet, 18, body, 0, body.length);

        return sdtVerifier.Verify(certificate, header, headerLen, body, bodyLen);
    }
}
