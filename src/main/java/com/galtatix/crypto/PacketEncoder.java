/*
 * Turns a PacketData into a 112-byte clear header followed by an SM4_ECB envelope. The envelope
 * holds the 18-byte header field plus the payload, encrypted under the enciphering certificate
 * from CertificateHolder. buildPacketBase64 returns the same bytes as single-line Base64.
 */
package com.galtatix.crypto;

import android.app.Activity;
import android.util.Base64;

import com.example.sdtverify.sdtVerify;

public class PacketEncoder {

    public PacketEncoder(Activity activity) {
        android.content.pm.ApplicationInfo info = activity.getApplicationInfo();
        sdtVerify.setEnvPath(info.nativeLibraryDir);
    }

    public byte[] buildPacket(PacketData data) {

        // Scratch buffer of 0x19000 (102400) bytes. An envelope longer than 102400 - 112 bytes
        // makes the copy at offset 112 throw.
        byte[] packetBuffer = new byte[0X19000];
        sdtVerify sdtVerifier = new sdtVerify();
        CertificateHolder certs = new CertificateHolder();
        if (data.payload == null) {
            return null;
        }

        // Header layout: the magic text at 0 to 8, sender at 8 to 26, signTime at 26 to 30, flags
        // at 30 to 32, nonce at 32 to 40, iv at 40 to 48, digest at 48 to 80 and signature at 80
        // to 112.
        System.arraycopy("CTID0001".getBytes(), 0, packetBuffer, 0, 8);
        System.arraycopy(data.sender, 0, packetBuffer, 8, 18);
        System.arraycopy(data.signTime, 0, packetBuffer, 26, 4);
        System.arraycopy(data.flags, 0, packetBuffer, 30, 2);
        System.arraycopy(data.nonce, 0, packetBuffer, 32, 8);
        System.arraycopy(data.iv, 0, packetBuffer, 40, 8);
        System.arraycopy(data.digest, 0, packetBuffer, 48, 32);
        System.arraycopy(data.signature, 0, packetBuffer, 32 + 48, 32);


        // The plaintext is data.header followed by payload, so a 10-byte payload gives 28 bytes.
        byte[] plainBody = new byte[data.payload.length + 18];
        System.arraycopy(data.header, 0, plainBody, 0, 18);
        System.arraycopy(data.payload, 0, plainBody, 18, data.payload.length);

        //使用证书加密数据
        byte[] certificate = certs.getEncipherCertificate();
        byte[] encData = sdtVerifier.encryptEnvelop("SM4_ECB", certificate, plainBody);

        System.arraycopy(encData, 0, packetBuffer, 112, encData.length);

        // Trims the buffer to the 112 header bytes plus the envelope length.
        byte[] result = new byte[112 + encData.length];
        System.arraycopy(packetBuffer, 0, result, 0, result.length);

        return result;
    }

    public String buildPacketBase64(PacketData data) {
        return Base64.encodeToString(buildPacket(data), Base64.NO_WRAP);
    }
}
