/*
 * Small byte helpers for assembling packets. They decode bytes as text by charset name, turn a
 * short into two bytes with the low byte first, and join byte arrays end to end in argument order.
 */
package com.galtatix.crypto;

import java.nio.charset.Charset;

public class ByteUtils {

    public static String bytesToUtf8String(byte[] bytes) {
        return bytesToString(bytes, "UTF-8");
    }

    public static String bytesToString(byte[] bytes, String charset) {
        return new String(bytes, Charset.forName(charset));
    }

    /**
     * The low byte comes first, so 0x1234 gives {0x34, 0x12}. Masking with 0xFF00 before the shift
     * keeps only bits 8 to 15 of the sign-extended int.
     */
    public static byte[] shortToBytes(short value) {
        return new byte[]{
                (byte) (value & 0xFF),
                (byte) ((value & 0xFF00) >> 8)
        };
    }

    /**
     * Every length is summed first, so the result is allocated once. An empty rest returns a copy
     * of first.
     */
    public static byte[] concatArrays(byte[] first, byte[]... rest) {
        int totalLength = first.length;
        for (int i = 0; i < rest.length; i++) {
            totalLength += rest[i].length;
        }

        byte[] result = new byte[totalLength];
        System.arraycopy(first, 0, result, 0, first.length);

        int currentPos = first.length;
        for (int i = 0; i < rest.length; i++) {
            System.arraycopy(rest[i], 0, result, currentPos, rest[i].length);
            currentPos += rest[i].length;
        }

        return result;
    }
}
