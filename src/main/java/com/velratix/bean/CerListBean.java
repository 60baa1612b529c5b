/*
 * Holds one row of verification record data for display. Its fields are three strings labelled by
 * their comments as business type, verification result and time, plus the yzName and yzID2 strings
 * and the yzImg drawable.
 */
package com.velratix.bean;

import android.graphics.drawable.Drawable;

public class CerListBean {
    //业务类型
    private String ywlx="";
    //验证结果
    private String yzResult="";
    //验证时间
    private String yzTime="";

    /**
     * Unlike the strings, the image starts as null and must be checked before use.
     */
    private Drawable yzImg=null;
    private String yzName="";

    public String getYzID2() {
        return yzID2;
    }

    public void setYzID2(String yzID2) {
        this.yzID2 = yzID2;
    }

    /**
     * This field is declared after its accessors, which Java permits.
     */
    private String yzID2="";

    public String getYzName() {
        return yzName;
    }

    public void setYzName(String yzName) {
        this.yzName = yzName;
    }

    public String getYwlx() {
        return ywlx;
    }

    public void setYwlx(String ywlx) {
        this.ywlx = ywlx;
    }

    public String getYzResult() {
        return yzResult;
    }

    public void setYzResult(String yzResult) {
        this.yzResult = yzResult;
    }

    public String getYzTime() {
        return yzTime;
    }

    public void setYzTime(String yzTime) {
        this.yzTime = yzTime;
    }

    public Drawable getYzImg() {
        return yzImg;
    }

    public void setYzImg(Drawable yzImg) {
        this.yzImg = yzImg;
    }
}
