package com.galtatix.teeregctid.bean;

/**
 * Public string fields without defaults; each stays null unless set.
 */
public class JsonEncInfoM {
    //业务标识
    public String cmd;
    //授权方式
    public String authenticationMode;
    //查询方式
    public String queryMode;
    //查询标识
    public String requestParams;
}
