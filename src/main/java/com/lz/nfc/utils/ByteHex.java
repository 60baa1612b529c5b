/*
 * Converts between byte arrays and hex strings; the read handler uses it to turn the SM3 hash into
 * text.
 */
package com.lz.nfc.utils;

public class ByteHex {

    /**
     * 把字节数组转换成16进制字符串
     *
     * @param bArray 字节数组
     * @return 转换后的字符串
     */
    public static String bytesToHexString(byte[] bArray) {
        StringBuilder sb = new StringBuilder("");
        if (bArray == null || bArray.length <= 0) {
            return null;
        }
        for (int i = 0; i < bArray.length; i++) {
            // Masking with 0xFF stops sign extension, so byte -1 gives "ff", and single digits are
            // zero-padded, so 0x0A becomes "0a"; the output is lowercase.
            String hv = Integer.toHexString(bArray[i] & 0xFF);
            if (hv.length() < 2) {
                sb.append(0);
            }
            sb.append(hv);
        }
        return sb.toString();
    }

    /**
     * 把16进制字符串转换成字节数组
     *
     * @param hexString 16进制字符串
     * @return 返回字节数组
     */
    public static byte[] hexStringToBytes(String hexString) {
        byte[] res = null;
        if (hexString == null || hexString.equals("")) {
            return null;
        }
        hexString = hexString.toUpperCase();
        // An odd trailing character is dropped, so "1A2" gives one byte, 0x1A.
        int length = hexString.length() / 2;
        char[] hexChars = hexString.toCharArray();
        res = new byte[length];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            res[i] = (byte) (charToByte(hexChars[pos]) << 4 | charToByte(hexChars[pos + 1]));
        }
        return res;
    }

    private static byte charToByte(char c) {
        // Characters outside 0-9 and A-F give -1, and uppercasing the input first lets lowercase
        // hex work.
        return (byte) "0123456789ABCDEF".indexOf(c);
    }
}
