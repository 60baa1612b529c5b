/*
 * Builds a length-prefixed record from device info and a payload. The payload's SM3 hash, in
 * Base64, is joined with the first 16 bytes of device info read as text. That text is enveloped
 * with SM4_ECB and Base64-encoded again. The record is then framed as a two-byte length, the data
 * and a two-byte zero tag. Any exception prints its stack trace and yields null.
 */
package com.galtatix.crypto;

import android.app.Activity;
import android.util.Base64;

import com.example.sdtverify.sdtVerify;

import java.util.Arrays;

// 功能描述：  字节数组拼装
public class SignedPacketBuilder {
    sdtVerify sdtVerifier = new sdtVerify();

    public SignedPacketBuilder(Activity activity) {
        android.content.pm.ApplicationInfo info = activity.getApplicationInfo();
        sdtVerify.setEnvPath(info.nativeLibraryDir);
    }

    public byte[] buildPacket(int expectedLength, byte[] deviceInfo, byte[] payload) {
        // expectedLength must equal deviceInfo.length, otherwise the result is null.
        if (expectedLength != deviceInfo.length) {
            return null;
        }

        try {
            // copyOfRange pads with zero bytes when deviceInfo has fewer than 16 bytes.
            byte[] identityHeader = Arrays.copyOfRange(deviceInfo, 0, 16);
            // The payload passes through the platform default charset and back to bytes before SM3
            // hashing.
            byte[] payloadHash = hashString(new String(payload));

            // Base64.DEFAULT ends with a line break. The plaintext is therefore the hash's Base64,
            // a newline, then the 16 identity bytes decoded as UTF-8.
            byte[] encryptedBody = encryptToBase64(new String(Base64.encode(payloadHash, Base64.DEFAULT)) + ByteUtils.bytesToUtf8String(identityHeader));

            // The prefix counts only the encrypted body, with the low byte first, so 300 bytes
            // gives {0x2C, 0x01}. The short cast keeps only the low 16 bits.
            return ByteUtils.concatArrays(
                    //结构长度2字节，不包括本身
                    ByteUtils.shortToBytes((short) encryptedBody.length),
                    //结构数据
                    encryptedBody,
                    //标签
                    ByteUtils.shortToBytes((short) 0)
            );
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }

    //功能描述：SM3杂凑接口
    //参    数： data 需要杂凑的原始数据
    //返 回 值： base64编码的杂凑
    public String hashToBase64(byte[] data) {
        byte[] hashResult = sdtVerifier.getHashData("SM3", data);
        return Base64.encodeToString(hashResult, Base64.NO_WRAP);
    }

    private byte[] hashString(String input) {
        return sdtVerifier.getHashData("SM3", input.getBytes());
    }

    /**
     * Uses its own CertificateHolder and sdtVerify on each call. It returns Base64 text bytes with
     * DEFAULT line breaks, not raw ciphertext.
     */
    private byte[] encryptToBase64(String plainText) throws Exception {
        // 获取加密证书
        CertificateHolder certs = new CertificateHolder();
        byte[] encCert = certs.getEncipherCertificate();

        sdtVerify encryptor = new sdtVerify();
        byte[] encrypted = encryptor.encryptEnvelop("SM4_ECB", encCert, plainText.getBytes());

        return Base64.encode(encrypted, Base64.DEFAULT);
    }

}
