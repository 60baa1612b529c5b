/*
 * Maps certificate status codes 80 to 84 to Chinese text; ErrorMessages holds the shared instance.
 */
package cn.miletro.teeidentify_lib.util;

import android.util.SparseArray;

final class CertificateStatusMessages extends SparseArray<String> {
    CertificateStatusMessages(int length) {
        super(length);

        put(80, "未开通凭证");
        put(81, "已经开通凭证");
        put(82, "凭证已冻结");
        put(83, "凭证已注销");
        put(84, "凭证未激活");
    }
}
