/*
 * Package-private holder of request fields: identity card data, account credentials, phone number
 * and two control version strings.
 */
package com.galtatix.teeregctid;

public class JsonRequestParams {

    String user_info = "0000000000000000";

    String name;
    String dn;
    String idNumber;
    String portraits;
    String idStartDate;
    String idEndDate;

    String identifyingCode; //识别码
    String newPassword;
    String password;
    String phoneNumber;
    String readcardctrl_ver;
    String photoctrl_ver ;

}
