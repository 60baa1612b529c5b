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

    public static String toHexString(byte[] data) {
        String result = "";
        for (int i = 0; i < data.length; i++) {
            result += String.format("%02X", data[i]);
        }

        return result;
    }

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

    private static byte hexCharValue(char ch) {
        return (byte)"0123456789ABCDEF".indexOf(ch);
    }

    public static String toUtf8String(byte[] data) {
        return decodeString(data, "UTF-8");
    }

    public static String decodeString(byte[] data, String encoding) {
        return new String(data, Charset.forName(encoding));
    }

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

    public static byte[] hexStringToBytes(String hexInput, int length) {
        byte[] tempBuffer = hexInput.getBytes();
        byte[] result = new byte[length / 2];

        // 每次处理两个字符
        for (int i = 0, resultPos = 0; i < length; i++, resultPos++) {
            int char1 = tempBuffer[i];
            int intermediate;

            if (char1 >= 0x30 && char1 <= 0x39) {
                char1 -= 0x30;
                intermediate = char1 * 16;
            } else if (char1 >= 0x41 && char1 <= 0x46) {
                char1 -= 0x37;
                intermediate = char1 * 16;
            } else {
                char1 -= 0x57;
                intermediate = char1 * 16;
            }

            int char2 = tempBuffer[++i];

            if (char2 >= 0x30 && char2 <= 0x39) {
                char2 -= 0x30;
            } else if (char2 >= 0x41 && char2 <= 0x46) {
                char2 -= 0x37;
            } else {
                char2 -= 0x57;
            }

            int combined = intermediate + char2;
            result[resultPos] = (byte) combined;
        }
        return result;
    }
}
