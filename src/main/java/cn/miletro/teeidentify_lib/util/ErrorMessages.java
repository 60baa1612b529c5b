/*
 * Holds the three shared code-to-message tables. The constructor arguments are only initial
 * capacities, because SparseArray grows as entries are added.
 */
package cn.miletro.teeidentify_lib.util;

import android.util.SparseArray;

public class ErrorMessages {
    public static final SparseArray<String> commonErrors = new CommonErrorMessages(1);
    public static final SparseArray<String> certificateStatus = new CertificateStatusMessages(5);
    public static final SparseArray<String> readErrors = new ReadErrorMessages(20);
}
