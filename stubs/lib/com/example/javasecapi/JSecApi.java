package com.example.javasecapi;

import org.bouncycastle.crypto.digests.SM3Digest;

/**
 * Stand-in for the ID-card security library (libsecApi) that the card readers call, over BouncyCastle's SM3.
 * RiCalc makes the 8-byte challenge for the card from its basic data, two keys and the scheme bytes;
 * ProtectRiResp binds the server's random, the challenge and the card's answer into 32 bytes;
 * deriveKey makes a 32-byte key from a label and the card id.
 */
public class JSecApi {

    public static int RiCalc(byte[] basicData, byte[] keyA, byte[] keyB, byte[] scheme, byte[] challenge) {
        System.arraycopy(sm3(basicData, keyA, keyB, scheme), 0, challenge, 0, 8);
        return 0;
    }

    public static int ProtectRiResp(byte[] random, byte[] challenge, byte[] cardAnswer, byte[] protectedAnswer) {
        System.arraycopy(sm3(random, challenge, cardAnswer), 0, protectedAnswer, 0, 32);
        return 0;
    }

    public byte[] getHashData(String algorithm, byte[] data) {
        if (!"SM3".equals(algorithm)) {
            throw new IllegalArgumentException("unknown hash " + algorithm);
        }
        return sm3(data);
    }

    public byte[] deriveKey(String label, byte[] cardId) {
        return sm3(label.getBytes(), cardId);
    }

    private static byte[] sm3(byte[]... parts) {
        SM3Digest digest = new SM3Digest();
        for (byte[] part : parts) {
            digest.update(part, 0, part.length);
        }
        byte[] hash = new byte[32];
        digest.doFinal(hash, 0);
        return hash;
    }
}
