/*
 * Converts bytes to uppercase hex with two digits per byte. For example, {0x0A, (byte) 0xFF} gives
 * "0AFF", an empty array gives "", and null gives null.
 */
package cn.miletro.teeidentify_lib.util;

import java.util.Locale;

public class HexUtils {
    /**
     * 字节数组转化为16进制字符串
     */
    public static String toHex(byte[] bytes) {
        if (bytes != null) {
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b).toUpperCase(Locale.US));
            }
            return hex.toString();
        }
        return null;
    }
}
