/*
 * Static helpers for Base64 encoding and decoding, hashing a fixed slice of a byte array, and
 * returning fixed version strings.
 */
package cn.galtatix.support;

import android.app.Activity;
import android.util.Base64;

import cn.galtatix.CryptoHelper;
import cn.galtatix.Version;
import cn.miletro.teeidentify_lib.util.HexUtils;

/**
 *<p>
 *    数据base64加密解密
 *<p>
 *
 */
public class Base64Utils {

    /**
     * Base64 acode数据
     */
    public static String encodeBase64(byte[] acode) {
        // NO_WRAP keeps the output on one line with no line breaks.
        return Base64.encodeToString(acode, Base64.NO_WRAP);
    }

    /**
     * 返回解密后的acode数据
     */
    public static byte[] decodeBase64(String acode) {
        return Base64.decode(acode, Base64.DEFAULT);
    }

    public static String dnHash(byte[] baseData, Activity activity) {
        if (baseData != null && activity != null) {
            // 取第 12 字节起的 16 字节
            byte[] dn = new byte[16];
            // baseData must hold at least 28 bytes, since bytes 12 through 27 are copied; shorter
            // input makes arraycopy throw.
            System.arraycopy(baseData, 12, dn, 0, dn.length);
            return HexUtils.toHex(new CryptoHelper(activity, null).hash(dn));
        }
        // A null baseData or a null activity returns null instead of a hash.
        return null;

    }

    /**
     * 返回二证协议版本号
     */
    public static String getProtocolVersion() {
        return "0400.0000.0101.C00026";
    }

    /**
     * 返回二证SDK版本号
     */
    public static String getLibraryVersion() {
        return Version.CODE;
    }


}
