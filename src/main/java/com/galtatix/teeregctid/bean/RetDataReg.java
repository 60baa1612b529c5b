package com.galtatix.teeregctid.bean;

/**
 * jsonData is set only when code is 0; otherwise it is null.
 */
public class RetDataReg extends RetData {
    //注册结果
   public String jsonData;
}
