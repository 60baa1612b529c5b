package com.velratix.tools;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The password as the server takes it: Base64 of its MD5.
 */
public class MD5Util {

    public static String EncoderByMd5(String text) {
        try {
            // UTF-8 bytes make the hash independent of the device's default charset. The 16 digest
            // bytes give 24 Base64 characters.
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            // NO_WRAP keeps the line terminator off the result.
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
