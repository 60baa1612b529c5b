/*
 * Hex and byte helpers. They format bytes as uppercase hex or as spaced lowercase hex, parse hex
 * text back to bytes in two ways, decode bytes by charset name and join arrays. The formatters
 * build their strings by repeated concatenation, one byte per step.
 */
package com.galtatix.nfc;

import java.nio.charset.Charset;

public class HexUtils {
    //将二进制数据转换为带空格的小写16进制字符串
    public static String toLowerHexSpaced(byte[] data) {
        String result = "";
        for (int i = 0; i < data.length; i++) {
            result += String.format("%02x ", data[i]);
        }

        return result;
    }

    /**
     * Uppercase digits with no separator, so {0x0A, 0xFF} gives "0AFF".
     */
    public static String toHexString(byte[] data) {
        String result = "";
        for (int i = 0; i < data.length; i++) {
            result += String.format("%02X", data[i]);
        }

        return result;
    }

    /**
     * Null or empty input returns null. Input is uppercased so either case parses, and an odd last
     * character is dropped because the size is length / 2. For example, "1a" becomes "1A", and 1
     * << 4 = 0x10 OR 0x0A = 0x1A.
     */
    public static byte[] hexToBytes(String input) {
        if (input == null || input.equals("")) {
            return null;
        }

        input = input.toUpperCase();
        byte[] result = new byte[input.length() / 2];
        char[] hexChars = input.toCharArray();
        
        for (int i = 0; i < result.length; i++) {
            byte high = (byte) (hexCharValue(hexChars[i * 2]) << 4);
            result[i] = (byte) (high | hexCharValue(hexChars[i * 2 + 1]));
        }

        return result;
    }

    /**
     * Returns the character's position in the digit table, or -1 for a non-hex character.
     */
    private static byte hexCharValue(char ch) {
        return (byte)"0123456789ABCDEF".indexOf(ch);
    }

    public static String toUtf8String(byte[] data) {
        return decodeString(data, "UTF-8");
    }

    public static String decodeString(byte[] data, String encoding) {
        return new String(data, Charset.forName(encoding));
    }

    /**
     * Same joining as ByteUtils.concatArrays. The total length is computed first, then each array
     * is copied in argument order.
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

    /**
     * Parses the first length characters, two per output byte. The loop's i++ and the inner ++i
     * together take one pair per pass. Digits map by ASCII: '0' to '9' minus 0x30, 'A' to 'F'
     * minus 0x37, and anything else minus 0x57, which gives 10 to 15 for 'a' to 'f'. For example,
     * "3f" gives 3*16=48, plus 0x66-0x57=15, making 63.
     */
    public static byte[] hexStringToBytes(String hexInput, int length) {
        byte[] hexBytes = hexInput.getBytes();
        byte[] result = new byte[length / 2];

        // 每次处理两个字符
        for (int i = 0, resultPos = 0; i < length; i++, resultPos++) {
            int highDigit = hexBytes[i];
            int highValue;

            if (highDigit >= 0x30 && highDigit <= 0x39) {
                highDigit -= 0x30;
                highValue = highDigit * 16;
            } else if (highDigit >= 0x41 && highDigit <= 0x46) {
                highDigit -= 0x37;
                highValue = highDigit * 16;
            } else {
                highDigit -= 0x57;
                highValue = highDigit * 16;
            }

            int lowDigit = hexBytes[++i];

            if (lowDigit >= 0x30 && lowDigit <= 0x39) {
                lowDigit -= 0x30;
            } else if (lowDigit >= 0x41 && lowDigit <= 0x46) {
                lowDigit -= 0x37;
            } else {
                lowDigit -= 0x57;
            }

            int combined = highValue + lowDigit;
            result[resultPos] = (byte) combined;
        }
        return result;
    }
}
