/*
 * Shared parameter checks, plus helpers that stamp the error codes and messages used by the
 * authentication entry points.
 */
package cn.galtatix.support;

import android.text.TextUtils;

import cn.miletro.teeidentify_lib.third.Result;

public class Validator {
    public static void setInvalidParamError(Result result) {
        if (result != null) {
            result.msg = "参数无效或参数为空";
            // Code 1 means an invalid or empty parameter, and a null result is left untouched.
            result.code = 0x00000001;
        }
    }

    public static void setMissingTagError(Result result) {
        if (result != null) {
            result.msg = "NFC读卡Tag为NULL";
            result.code = 0x00000005;
        }
    }

    public static boolean isValidIds(String organizeId, String appId) {
        // Both lengths must match exactly, so an 8-character organizeId with a 5-character appId
        // fails.
        return ((!TextUtils.isEmpty(organizeId)) && (organizeId.length() == 8) && (!TextUtils.isEmpty(appId)) && (appId.length() == 4));
    }

    public static boolean isValidOrganizeId(String id) {
        return ((!TextUtils.isEmpty(id)) && (id.length() == 8));
    }

    public static boolean isNonEmpty(String value) {
        return (!TextUtils.isEmpty(value) && (value.length() > 0));
    }

    public static boolean hasBytes(byte[] array) {
        // Null and zero-length arrays both return false.
        return array != null && array.length > 0;
    }
}
