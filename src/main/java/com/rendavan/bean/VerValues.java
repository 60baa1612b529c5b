/*
 * Holds static app type and subtype codes and, in FINAL_PAGE, an activity's fully qualified class
 * name as plain text that a rename of that class will not update.
 */
package com.rendavan.bean;

public class VerValues {
    public static String APPTYPE ="SSDZ";
    public static String CODE_SUBTYPE_SMRZ ="SSDZ_SMSM_RZ";
    public static String CODE_SWEEP_RESULT = "";

    public static String SUBTYPE_SSDZ_RZTY ="SSDZ_RZTY";
    public static String SUBTYPE_SSDZ_SMRZ ="SSDZ_SMRZ";
    public static String SUBTYPE_SSDZ_RXRZ ="SSDZ_RXRZ";
    public static String FINAL_PAGE = "com.rendavan.activity.InternetVerActivity";
}
