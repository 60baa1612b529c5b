/*
 * Holds a name and an ID number that SweepCodeResultActivity fills by parsing JSON.
 */
package com.rendavan.bean.ctid;

//认证返回的人员信息
public class GetPerson {
    public String idname;
    public String idnum;
}
